/*
 * Shows a captcha image and, once the user enters the code, retries the login, registration, quick
 * login or area change named by the "cmd" extra. A key made in onCreate is sent both with the
 * image request and with the chosen action, pairing the two, and refreshing the image reuses that
 * same key. Credentials come from the shared User fields filled by earlier screens. Results reach
 * businessHandler, which closes the screen, sends non-guest accounts to ActiveActivity, or shows
 * the error text.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.DisplayUtil;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

/**
 * 输入验证码界面
 */
@SuppressLint("HandlerLeak")
public class CodeActivity extends BaseActivity {
    /**
     * Newest instance; worker threads and the handler reach views and start activities through it.
     */
    public static CodeActivity context;

    public EditText   checkCode;
    public ImageView  code;
    public String     cmd;
    /**
     * Fixed for the life of the activity, so every refreshed image and the final request share it.
     */
    public String     iKey;

    /**
     * Every result hides the progress bar first. For HANDLE_WHAT_20218, a guest account
     * (User.guest equal to 1) only gets a dialog, while any other account moves to ActiveActivity
     * with msg.obj as the URL. Other failures show msg.obj, which must be a String or null.
     */
    public Handler businessHandler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            hideProgressBar();
            if(code == GameboxConfig.HANDLE_WHAT_SUCCESS){

                if(context != null){
                    context.finish();
                }
            }else if(code == GameboxConfig.HANDLE_WHAT_20218){
                if(User.guest == 1){
                    MBTipShowUtil.showTextDialog("亲，此试玩帐号无法激活， 请注册正式帐号进行激活体验游戏，谢谢。");
                }else {
                    Intent intent = new Intent();
                    intent.setClass(context, ActiveActivity.class);
                    intent.putExtra("activeUrl", (String)msg.obj);
                    context.startActivity(intent);
                    if(context != null){
                        context.finish();
                    }
                }
            }else{
                if(!Validator.isBlank((String)msg.obj)){
                    MBTipShowUtil.showTextDialog((String)msg.obj);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_account_code", "layout", getPackageName()), null));
        context = this;
        TelroliaSDK.addActivity(this);
        // Built before initUI because initUI fetches the first captcha at once and that request
        // needs the key. The key is the MD5 of the current milliseconds joined with this object's
        // hash code.
        iKey = Security.md5("" + System.currentTimeMillis() + hashCode());
        // Null when the extra is absent; doCmd then checks the code but sends nothing.
        cmd  = context.getIntent().getStringExtra("cmd");
        initUI();
        initProcessBar();
    }

    private void initUI(){

        checkCode = (EditText) findViewById(getResources().getIdentifier("telrolia_account_code", "id", getPackageName()));

        Button btn = (Button)findViewById(getResources().getIdentifier("telrolia_account_code_button", "id", getPackageName()));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doCmd();
            }
        });

        code = (ImageView)findViewById(getResources().getIdentifier("telrolia_account_code_icon", "id", getPackageName()));
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getCode();
            }
        });

        // The first image loads as soon as the screen is built, before the hint dialog appears.
        getCode();

        MBTipShowUtil.showTextDialog("亲，您可以点击验证码图片更换验证码。");

    }

    private void getCode(){
        new Thread(){
            public void run(){
                showProgressBar();
                // Requests a 150 by 34 dp image with a 22 dp value, each converted to pixels and
                // sent as a decimal string along with iKey.
                final Bitmap pic = MarbleUtil.getCode("" + DisplayUtil.dip2px(context, 150.0F), "" + DisplayUtil.dip2px(context, 34.0F), "" + DisplayUtil.dip2px(context, 22.0F), iKey);
                hideProgressBar();
                // A null bitmap leaves the previous image in place; the progress bar is already
                // hidden by this point.
                if(pic == null){
                    return ;
                }
                context.runOnUiThread(new Runnable(){
                    public void run(){
                        code.setImageBitmap(pic);
                    }
                });
            }
        }.start();
    }

    /**
     * Only a blank code is rejected locally. After that, a supported cmd value matches exactly one
     * of the four branches, and each branch runs its MarbleUtil call on a new thread with the same
     * key.
     */
    private void doCmd(){
        if(Validator.isBlank(checkCode.getText().toString())){
            context.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    checkCode.requestFocus();
                    Toast.makeText(context, "请输入验证码。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if("login".equals(cmd)){
            new Thread(){
                public void run(){
                    showProgressBar();
                    MarbleUtil.login(User.getUsername(), User.getPwd(), checkCode.getText().toString(), iKey, businessHandler, true);
                }
            }.start();
        }

        if("register".equals(cmd)){
            new Thread(){
                public void run(){
                    showProgressBar();
                    MarbleUtil.register(User.getUsername(), User.getPwd(), User.getGuest(), checkCode.getText().toString(), iKey, businessHandler, User.getRealName(), User.getIdCard());
                }
            }.start();
        }

        if("quickLogin".equals(cmd)){
            new Thread(){
                public void run(){
                    showProgressBar();
                    MarbleUtil.quickLogin(User.getUsername(), User.getPwd(),User.getAreaKey(), checkCode.getText().toString(), iKey, businessHandler);
                }
            }.start();
        }

        if("changeArea".equals(cmd)){
            new Thread(){
                public void run(){
                    showProgressBar();
                    MarbleUtil.changeArea(User.getUsername(), User.getPwd(), checkCode.getText().toString(), iKey, businessHandler);
                }
            }.start();
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key reports exit-login to the controller before the screen closes.
        SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
        TelroliaSDK.getController().sendMSG(callback);
        context.finish();
    }

}
