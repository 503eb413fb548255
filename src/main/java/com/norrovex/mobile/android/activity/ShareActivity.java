/*
 * Offers three ways to share a link handed in through intent extras: a WeChat chat, WeChat
 * Moments, or an SMS. onCreate copies the extras into fields, prepares the thumbnail bitmap, sets
 * up the click listeners and registers the app ID with the WeChat API. onClick then sends each tap
 * to a handler. weiXinShare builds a webpage message from the stored fields and sends it through
 * fWeiXinApi, so it relies on onCreate having run first.
 */
package com.norrovex.mobile.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norrovex.mobile.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareActivity extends BaseActivity implements View.OnClickListener{

    private static String TAG = ShareActivity.class.getSimpleName();
    private String fShareUrl;
    private String fWeiXinTitle;
    private String fWeiXinBody;
    private String fSmsBody;
    private IWXAPI fWeiXinApi;
    private Bitmap fWeiXinImage;

    /**
     * Scene 0 goes to a chat session and any other value goes to the Moments timeline. The
     * thumbnail is whatever bitmap fWeiXinImage holds at the moment of the tap. The transaction
     * tag is taken from the current time in milliseconds.
     */
    private void weiXinShare(int aScene){
        WXWebpageObject objSubject = new WXWebpageObject();
        objSubject.webpageUrl = fShareUrl;
        WXMediaMessage msg = new WXMediaMessage(objSubject);
        msg.title = fWeiXinTitle;
        msg.description = fWeiXinBody;
        msg.setThumbImage(fWeiXinImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = aScene==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        fWeiXinApi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The container and the cancel button both close the screen without sharing anything.
        if (id == R.id.share_container) {
            finish();
        } else if (id == R.id.share_cancel) {
            finish();
        } else if (id == R.id.share_weixin) {
            weiXinShare(0);
        } else if (id == R.id.share_weixin_quan) {
            weiXinShare(1);
        } else if (id == R.id.share_sms) {
            // "smsto:" has no recipient, so the messaging app opens with the recipient empty and
            // the body filled from the sms_body extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", fSmsBody);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        fShareUrl = intent.getStringExtra("share_url");
        fWeiXinTitle = intent.getStringExtra("wei_xin_title");
        fWeiXinBody = intent.getStringExtra("wei_xin_body");
        fSmsBody = intent.getStringExtra("sms_body");
        String imageUrl = intent.getStringExtra("wei_xin_image");
        // If the image extra is missing or empty, only the bundled icon is used and nothing is
        // loaded.
        if(TextUtils.isEmpty(imageUrl)){
            fWeiXinImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_prod);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The bundled image is shared until the remote one has loaded in the background, and
            // stays if it fails.
            fWeiXinImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_prod);
            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    fWeiXinImage = loadedImage;
                }
            });
        }

        findViewById(R.id.share_container).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_weixin_quan).setOnClickListener(this);
        findViewById(R.id.share_sms).setOnClickListener(this);

        // The same app ID is used to create the API object and to register it, and sendReq in
        // weiXinShare depends on both steps.
        String appId = this.getString(R.string.wei_xin_app_id);
        fWeiXinApi = WXAPIFactory.createWXAPI(this, appId, false);
        fWeiXinApi.registerApp(appId);

    }
}
