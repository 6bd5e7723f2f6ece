/*
 * Lets the user set a password for the locally saved account and send it to the server through
 * MarbleUtil.bind. The extras bundle decides the mode. With non-empty extras the call carries
 * User.token and leaving just closes the screen. With null or empty extras an empty token is sent,
 * the on-screen back button opens LoginActivity and the system back key reports exit-login. bind
 * validates the fields on the UI thread, then a worker thread fills User and posts the result to
 * businessHandler, which closes the screen, moves on to CodeActivity or ActiveActivity, or shows
 * the error text.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaSetting;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

/**
 * 修改密码界面
 */
@SuppressLint("HandlerLeak")
public class BindingActivity extends BaseActivity {
    /**
     * Set to the newest instance in onCreate; the handler and listeners start and finish
     * activities through it.
     */
    public static BindingActivity context;

    public TextView userName;
    public EditText   password;
    public EditText   repeatPassword;

    /**
     * Extras of the launching intent. Null or empty selects the empty token on bind and the login
     * fallback on back.
     */
    public Bundle data;


    /**
     * Every result hides the progress bar first, and on success "rememberPwd" is saved as "1"
     * before the screen closes. HANDLE_WHAT_20203 moves to CodeActivity with cmd "login", which
     * logs in again using the name and password that bind stored in User. HANDLE_WHAT_20218 passes
     * msg.obj on as the activation URL. Any other code shows msg.obj, which must be a String or
     * null.
     */
    public Handler businessHandler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            hideProgressBar();
            if(code == GameboxConfig.HANDLE_WHAT_SUCCESS){
                MBTipShowUtil.showTextDialog("密码修改成功");

                TelroliaSetting.put("rememberPwd", "1");

                if(context != null){
                    context.finish();
                }
            }else{
                if(code == GameboxConfig.HANDLE_WHAT_20203){
                    Intent intent = new Intent();
                    intent.setClass(context, CodeActivity.class);
                    intent.putExtra("cmd", "login");
                    context.startActivity(intent);
                    if(context != null){
                        context.finish();
                    }
                }else if(code == GameboxConfig.HANDLE_WHAT_20218){
                    Intent intent = new Intent();
                    intent.setClass(context, ActiveActivity.class);
                    intent.putExtra("activeUrl", (String)msg.obj);
                    context.startActivity(intent);
                    if(context != null){
                        context.finish();
                    }
                }else {
                    if(!Validator.isBlank((String)msg.obj)){
                        MBTipShowUtil.showTextDialog((String)msg.obj);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_account_binding", "layout", getPackageName()), null));
        context = this;
        TelroliaSDK.addActivity(this);
        initUI();
        initProcessBar();

        data = context.getIntent().getExtras();

    }

    private void initUI(){
        userName = (TextView) findViewById(getResources().getIdentifier("telrolia_account_username", "id", getPackageName()));

        //读取本地账号
        String[] gameboxAcc = GameboxAcc.getGameboxAcc();
        // The first element is shown as the user name; nothing is shown without a saved account.
        String tempName = gameboxAcc != null ? gameboxAcc[0] : "";
        userName.setText(tempName);

        password  = (EditText) findViewById(getResources().getIdentifier("telrolia_account_password", "id", getPackageName()));
        repeatPassword  = (EditText) findViewById(getResources().getIdentifier("telrolia_account_repeatpassword", "id", getPackageName()));
        // 返回按钮事件
        ImageButton btnBack = (ImageButton)findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Without extras the user is sent to the login screen; with extras the screen just
                // closes.
                if (data == null || data.size() <= 0) {
                    Intent intent = new Intent(TelroliaSDK.getContext(), LoginActivity.class);
                    TelroliaSDK.getContext().startActivity(intent);
                }

                if(context != null){
                    context.finish();
                }

            }
        });
        // 绑定按钮事件
        Button bindButton = (Button) findViewById(getResources().getIdentifier("telrolia_account_bind", "id", getPackageName()));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bind();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(data == null || data.size() == 0) {
            SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
            TelroliaSDK.getController().sendMSG(callback);
        }
        context.finish();
    }





    /**
     * Checks run in this order and stop at the first failure, which focuses the field and shows a
     * toast: password not blank, password 6 to 12 characters inclusive, repeat not blank, both
     * equal. For example, a 5-character password fails the length check and a 12-character one
     * passes it. Length is measured on the raw text, so spaces count.
     */
    private void bind(){
        if(Validator.isBlank(password.getText().toString())){
            context.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    password.requestFocus();
                    Toast.makeText(context, "请输入密码。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if(password.getText().toString().length() < 6 || password.getText().toString().length() > 12){
            context.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    password.requestFocus();
                    Toast.makeText(context, "密码长度不对，长度为6到12位。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if(Validator.isBlank(repeatPassword.getText().toString())){
            context.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    repeatPassword.requestFocus();
                    Toast.makeText(context, "请输入重复密码。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if(!password.getText().toString().equals(repeatPassword.getText().toString())){
            context.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    repeatPassword.requestFocus();
                    Toast.makeText(context, "密码与重复密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The network call runs off the UI thread, and its result returns through businessHandler.
        new Thread(){
            public void run(){
                showProgressBar();
                // User is filled before the request so later steps such as CodeActivity can reuse
                // these credentials. Guest is set to 0, so CodeActivity treats a later
                // HANDLE_WHAT_20218 as an account that can be activated rather than showing the
                // guest dialog.
                User.setUsername(userName.getText().toString());
                User.setPwd(password.getText().toString());
                User.setGuest(0);
                // The token is sent only when extras were passed; otherwise an empty string is
                // used.
                MarbleUtil.bind(data != null && data.size() > 0 ? User.token : "", userName.getText().toString(), password.getText().toString(), businessHandler);
            }
        }.start();

    }


}
