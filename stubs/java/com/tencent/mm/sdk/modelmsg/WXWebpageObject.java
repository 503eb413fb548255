package com.tencent.mm.sdk.modelmsg;

/**
 * STAND-IN for the WeChat SDK's web page object.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
