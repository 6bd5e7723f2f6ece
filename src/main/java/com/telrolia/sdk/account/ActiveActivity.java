/*
 * Shows the account activation screen, which receives an "activeUrl" extra from BindingActivity or
 * CodeActivity when their handlers get HANDLE_WHAT_20218. The activate button passes that URL to
 * the controller's openWindow. The on-screen back and login buttons start LoginActivity and close
 * this screen, while the system back key reports exit-login instead. The handler and listeners
 * close the screen through the static context field set in onCreate.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

@SuppressLint("HandlerLeak")
public class ActiveActivity extends BaseActivity {
    /**
     * Overwritten by each onCreate, so it always refers to the newest instance; finish calls go
     * through it.
     */
    public static  ActiveActivity context;

    public  String activeUrl;


    /**
     * Handles results posted by other code. The progress bar is hidden first for every outcome,
     * success closes the screen, and any other code shows msg.obj as a dialog unless it is blank.
     * msg.obj must be a String or null, since it is cast without a check.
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
        super.setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_account_active", "layout", getPackageName()), null));
        context = this;
        TelroliaSDK.addActivity(this);
        initUI();
        initProcessBar();
        // Read after initUI, which is harmless because the activate listener reads the field only
        // at click time. The field stays null when the extra is absent.
        activeUrl = context.getIntent().getStringExtra("activeUrl");

    }


    private void initUI(){
        ImageButton btnBack = (ImageButton)findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // LoginActivity is started before finishing, so the login screen replaces this
                // one.
                login();
                context.finish();


            }
        });
        Button activeButton = (Button)findViewById(getResources().getIdentifier("telrolia_account_active_active", "id", getPackageName()));
        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TelroliaSDK.getController().openWindow(activeUrl);
            }
        });
        // 使用已有账号登录按钮事件
        Button loginButton = (Button)findViewById(getResources().getIdentifier("telrolia_account_active_login", "id", getPackageName()));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                login();
                context.finish();

            }
        });

    }

    private void login(){
        Intent intent = new Intent(TelroliaSDK.context, LoginActivity.class);
        TelroliaSDK.context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Unlike the on-screen back button, the system back key only reports exit-login through
        // the controller and does not open LoginActivity.
        SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
        TelroliaSDK.getController().sendMSG(callback);
        context.finish();
    }

}
