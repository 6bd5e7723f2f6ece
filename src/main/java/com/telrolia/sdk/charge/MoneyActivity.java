/*
 * Recharge amount page where the user picks a preset amount from three radio groups or types one,
 * and submit validates it before handing it to the charge flow. Picking a preset writes its value
 * into the text field, and the three groups keep a single checked button between them. A valid
 * amount goes into TelroliaCharge.amount, startChargeSDK is called and the page closes. The close
 * button or back sends an exit-recharge callback to the SDK controller instead.
 */
package com.telrolia.sdk.charge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaCharge;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.util.Validator;

public class MoneyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	public RadioGroup money_small;
	public RadioGroup money_middle;
	public RadioGroup money_large;
	public EditText moneyValue;
	public Button submitButton;
	/**
	 * Set in onCreate; doSubmit and the listeners post toasts and finish through it.
	 */
	public static MoneyActivity context;
	/**
	 * True while one group's change clears the other two, so their callbacks don't start clearing
	 * in turn.
	 */
	public Boolean changeGroup = false;

	private boolean checkString(String money) {
		// Accepts 1 to 4 digits with no leading zero, i.e. 1 to 9999; "0100" and "12.5" fail.
		return money.matches("^[1-9]\\d{0,3}$");
	}

	private void doSubmit() {
		String money = moneyValue.getText().toString();
		if (Validator.isBlank(money)) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "请选择或输入金额。", Toast.LENGTH_SHORT).show();

				}
			});
			return;
		}

		if (!checkString(money.trim())) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "您输入的金额格式不正确。", Toast.LENGTH_SHORT).show();

				}
			});
			return;
		}

		// The regex allows up to 9999, so this range check is what rejects amounts such as 5000.
		int moneyValue_int = Integer.parseInt(money.trim());
		if(moneyValue_int<1 || moneyValue_int>4999){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "单笔充值金额最低1元，最高4999元。", Toast.LENGTH_SHORT).show();
				}
			});
			return ;
		}
		// Stores the trimmed text, so " 50 " is passed on as "50"; it is set before startChargeSDK
		// is called.
		TelroliaCharge.amount = money.trim();
		TelroliaCharge.startChargeSDK();
		context.finish();
	}

	private void initUI() {
		// Views are looked up by resource name at run time; the close button is only wired if the
		// layout has it.
		ImageButton btn_close = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_close", "id", getPackageName()));
		if (btn_close != null) {
			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tells the SDK controller the recharge page was closed, then finishes it;
					// onBackPressed does the same.
					SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_EXIT_RECHARGE, "关闭充值页面");
					TelroliaSDK.getController().sendMSG(callback);
					context.finish();
				}
			});
		}
		money_small = (RadioGroup) findViewById(getResources().getIdentifier("telrolia_charge_money_small", "id",getPackageName()));
		money_middle = (RadioGroup) findViewById(getResources().getIdentifier("telrolia_charge_money_middle", "id", getPackageName()));
		money_large = (RadioGroup) findViewById(getResources().getIdentifier("telrolia_charge_money_large", "id",getPackageName()));

		money_small.setOnCheckedChangeListener(this);
		money_middle.setOnCheckedChangeListener(this);
		money_large.setOnCheckedChangeListener(this);

		moneyValue = (EditText) findViewById(getResources().getIdentifier("telrolia_charge_money_value", "id",getPackageName()));
		String moneyValueStr = moneyValue.getText().toString();
		if(!Validator.isBlank(moneyValueStr)){
			// Puts the cursor after any text already in the field.
			moneyValue.setSelection(moneyValueStr.length());
		}
		submitButton = (Button) findViewById(getResources().getIdentifier("telrolia_charge_money_submit", "id",getPackageName()));
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_EXIT_RECHARGE, "关闭充值页面");
		TelroliaSDK.getController().sendMSG(callback);
		context.finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck on another group calls back here with -1, which skips this block.
		if(group!=null && checkedId>-1){
			if(!changeGroup){
				if(group==money_small){
					changeGroup = true;
					money_middle.clearCheck();
					money_large.clearCheck();
					changeGroup = false;
				}else if(group==money_middle){
					changeGroup = true;
					money_small.clearCheck();
					money_large.clearCheck();
					changeGroup = false;
				}else if(group==money_large){
					changeGroup = true;
					money_small.clearCheck();
					money_middle.clearCheck();
					changeGroup = false;
				}
			}
		}
		// Unmatched ids, including the -1 from a cleared group, fall back to "10". Those nested
		// calls run inside the outer call's clearCheck, so the outer call writes last: checking
		// the 500 button clears the other groups, each writing "10", then the field gets "500".
		String moneyStr = "10";
		if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_10", "id", getPackageName())) {
			moneyStr = "10";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_30", "id", getPackageName())) {
			moneyStr = "30";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_50", "id", getPackageName())) {
			moneyStr = "50";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_100", "id", getPackageName())) {
			moneyStr = "100";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_200", "id", getPackageName())) {
			moneyStr = "200";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_500", "id", getPackageName())) {
			moneyStr = "500";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_1000", "id", getPackageName())) {
			moneyStr = "1000";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_2000", "id", getPackageName())) {
			moneyStr = "2000";
		} else if (checkedId == getResources().getIdentifier("telrolia_charge_money_id_3000", "id", getPackageName())) {
			moneyStr = "3000";
		}
		moneyValue.setText(moneyStr);
		moneyValue.setSelection(moneyStr.length());
	}

	
	@Override  
    public void onClick(View v) {  
        doSubmit();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(getResources().getIdentifier("telrolia_charge_money", "layout",getPackageName()), null);
		setContentView(view);
		// Finishes an older recharge page that is still open, so only one is shown at a time.
		if (MoneyActivity.context != null && !MoneyActivity.context.isFinishing()) {
			MoneyActivity.context.finish();
		}
		MoneyActivity.context = this;
		// initUI finds views in the content view, so it must follow setContentView.
		this.initUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static reference lets go of the closed page unless a newer one has taken it.
		if (MoneyActivity.context == this) {
			MoneyActivity.context = null;
		}
	}
}
