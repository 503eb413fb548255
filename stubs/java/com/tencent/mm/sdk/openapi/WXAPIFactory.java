package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * STAND-IN for the WeChat SDK's factory. The API it makes opens no app: sendReq keeps the last
 * request, readable through lastRequest(), and answers whether registerApp was called for the
 * API's app id.
 */
public class WXAPIFactory {

    private static volatile SendMessageToWX.Req sLastRequest;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean fRegistered;

            @Override
            public boolean registerApp(String id) {
                fRegistered = fRegistered || appId.equals(id);
                return fRegistered;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                sLastRequest = req;
                return fRegistered;
            }
        };
    }

    public static SendMessageToWX.Req lastRequest() {
        return sLastRequest;
    }
}
