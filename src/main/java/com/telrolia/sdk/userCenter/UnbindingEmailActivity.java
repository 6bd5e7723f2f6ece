/*
 * Removes the email bound to the account in two steps: the user requests a verification code for
 * the email passed in the intent, then submits that code. Both server calls run on a new thread
 * through MarbleUtil and report back through businessHandler. The message kind picks the outcome:
 * success closes the activity, code-sent starts the resend countdown in getCodeSuccess, and any
 * other kind shows the message text. The countdown runs on mTimer, which onDestroy cancels.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送解绑邮箱验证码／填写验证码
 *
 */
@SuppressLint("HandlerLeak")
public class UnbindingEmailActivity extends UserCenterBaseActivity {

    public TextView mEmailAccount;
    public EditText mCertificationCode;
    public TextView mMessageLayout, mSendCode;
    public Timer mTimer;
    public int mCount;
    public String mBindingEmailAccount;

    @Override
    public String getTitleText() {
        return getText("telrolia_uc_binding_email");
    }

    @Override
    public View getLayout(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(getResources().getIdentifier("telrolia_uc_unbinding_email", "layout", getPackageName()), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The email comes only from this intent extra; the view displays it, and the checks and
        // the code request read it back from the view.
        mBindingEmailAccount = getIntent().getStringExtra("com.telrolia.sdk.userCenter.email_account_key");
        mEmailAccount = (TextView) findViewById(getId("telrolia_uc_email", "id"));
        mEmailAccount.setText(mBindingEmailAccount);

        mEmailAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkEmailAccount();
                }
            }
        });
        mCertificationCode = (EditText) findViewById(getId("telrolia_uc_vertification_code", "id"));
        mCertificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkCertificationCode();
                }
            }
        });

        // Tapping anywhere in the code row focuses the code field and toggles the soft keyboard.
        LinearLayout linearLayout = (LinearLayout) findViewById(getId("telrolia_uc_code_layout", "id"));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCertificationCode.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mCertificationCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        mMessageLayout = (TextView) findViewById(getId("telrolia_uc_mssage_layout", "id"));

        mSendCode = (TextView) findViewById(getId("telrolia_uc_send", "id"));
        mSendCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCode();
            }
        });

        TextView okButton = (TextView) findViewById(getId("telrolia_uc_ok", "id"));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both checks must pass before the unbind call is made. The first failing field
                // gets focus, and each check shows its own toast.
                if (!checkEmailAccount()) {
                    mEmailAccount.requestFocus();
                    return;
                }
                if (!checkCertificationCode()) {
                    mCertificationCode.requestFocus();
                    return;
                }
                new Thread() {
                    public void run() {
                        showProgressBar();
                        MarbleUtil.unbindEmailCode(mCertificationCode.getText().toString(), businessHandler);
                    }
                }.start();
            }
        });
        TextView cancelButton = (TextView) findViewById(getId("telrolia_uc_cancal", "id"));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    /**
     * Cancelling here stops the countdown from posting further ticks after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * This handler is created while the activity is constructed, so the no-argument constructor
     * ties it to the main looper, where views can be changed. The progress bar is hidden before
     * the switch, so every message ends the spinner.
     */
    public Handler businessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            hideProgressBar();

            switch (what) {
            case GameboxConfig.HANDLE_WHAT_SUCCESS:
                MBTipShowUtil.showTextDialog("解绑邮箱成功！");
                if (mContext != null) {
                    mContext.finish();
                }
                break;
            case GameboxConfig.HANDLE_WHAT_EMAIL_CODE:
                getCodeSuccess();
                break;
            default:
                // For any other message kind, msg.obj is read as error text; blank text shows
                // nothing.
                if (!Validator.isBlank((String) msg.obj)) {
                    MBTipShowUtil.showTextDialog((String) msg.obj);
                }
                break;
            }
        };
    };

    private boolean checkEmailAccount() {
        String emailAccount = mEmailAccount.getText().toString();
        if (Validator.isBlank(emailAccount)) {
            Toast.makeText(mContext, "请输入邮箱账号。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkCertificationCode() {
        String code = mCertificationCode.getText().toString();
        if (Validator.isBlank(code)) {
            Toast.makeText(mContext, "请输入邮箱验证码。", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The code must be 4 to 8 characters long, inclusive: "123" is rejected and "12345678" is
        // accepted.
        if (code.length() < 4 || code.length() > 8) {
            Toast.makeText(mContext, "请输入4-8位邮箱验证码。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getCode() {
        if (!checkEmailAccount()) {
            mEmailAccount.requestFocus();
            return;
        }

        new Thread() {
            public void run() {
                showProgressBar();
                MarbleUtil.getUnbindEmailCode(mEmailAccount.getText().toString(), businessHandler);
            }
        }.start();

    }

    /**
     * Removing the listener stops the send button from firing during the countdown; the last tick
     * puts a listener back.
     */
    private void getCodeSuccess() {
        mSendCode.setOnClickListener(null);
        String email = mEmailAccount.getText().toString();
        if (email.length() > 6) {
            email = email.substring(0, 3) + "***" + email.substring(6);
        }
        mMessageLayout.setText("邮箱验证码已经发送到您的邮箱" + email + "，验证码有效期30分钟");
        // With a 1 ms start delay and a 1000 ms period, the ticks show 59 down to 1. The tick that
        // reaches 0 restores the button, about 59 seconds after the code was sent.
        mCount = 60;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Each tick shows the count it made, and the tick that makes 0 is the last.
                final int count = --mCount;
                if (count == 0) {
                    cancel();
                }
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mSendCode.setText("(" + count + ")重新发送");
                        mSendCode.setBackgroundDrawable(getResources().getDrawable(getId("telrolia_uc_resend_disable", "drawable")));
                        if (count == 0) {
                            mSendCode.setText("重新发送");
                            mSendCode.setBackgroundDrawable(getResources().getDrawable(getId("telrolia_button_bg", "drawable")));
                            mSendCode.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getCode();
                                }
                            });
                            if (mTimer != null) {    // onDestroy may have cleared it already
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    }
                });

            }
        }, 1, 1 * 1000);
    }
}
