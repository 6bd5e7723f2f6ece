/*
 * Stand-in for the SDK's outside WeChat plugin (WechatSPInsertImpl, loaded by the gamebox config as
 * a non-channel sdk): the pay passage "wechat" and the share class. It is a billing stand-in and
 * answers unpaid: startPay reports a failed recharge (SPCallback type 2, code -2) for the order it
 * got. share hands the text, the URL and the image to Android's share chooser (ACTION_SEND; the
 * image through the media store, text alone when it cannot be stored). The WeChat entry's
 * callbacks (TelroliaSDK.callbackCreate / callbackNewIntent) only report that they finished.
 */
package com.telrolia.channel.wechat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.spInsert.TelroliaCallbackHandler;
import com.telrolia.sdk.spInsert.TelroliaCallbckFinish;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;

public class WechatSPInsertImpl implements SPInsertAPI, TelroliaCallbackHandler {

    /** The config's init method: the stand-in has no WeChat app to register with. */
    public void initWechat() {
        Log.i("WechatSPInsertImpl", "init");
    }

    @Override
    public void startPay(MsgBundle data) {
        String order = data.getString("order");
        TelroliaSDK.getController().sendMSG(new SPCallback(2, -2, "微信支付未完成：订单" + order + "未支付"));
    }

    @Override
    public void share(MsgBundle data) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, data.getString("shareText") + "\n" + data.getString("shareUrl"));
        String image = null;
        try {
            image = MediaStore.Images.Media.insertImage(TelroliaSDK.getContext().getContentResolver(),
                    BitmapFactory.decodeFile(data.getString("shareImagePath")), "share", null);
        } catch (Exception e) {
            Log.e("WechatSPInsertImpl", "share image", e);
        }
        if (image != null) {
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        } else {
            send.setType("text/plain");
        }
        TelroliaSDK.getContext().startActivity(Intent.createChooser(send, "分享"));
    }

    @Override
    public void callbackCreate(Intent intent, TelroliaCallbckFinish callbackFinish) {
        callbackFinish.finish();
    }

    @Override
    public void callbackNewIntent(Intent intent, TelroliaCallbckFinish callbackFinish) {
        callbackFinish.finish();
    }

    @Override
    public void logoAfter() {
    }

    @Override
    public void checkUpdate() {
    }

    @Override
    public void startLogin(MsgBundle data) {
    }

    @Override
    public void loginOff() {
    }

    @Override
    public void startServer() {
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(MsgBundle data) {
    }

    @Override
    public void showToolbar() {
    }

    @Override
    public void extend(Object param) {
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public void startPayList(MsgBundle data) {
    }
}
