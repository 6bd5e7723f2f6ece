/*
 * Drives a floating-buoy download flow for an activity. attach keeps the activity weakly, fills a
 * BuoyConfig with the market package, version code, app id, title and the intent's SDK version,
 * launches it and hides the buoy. onActivityResult handles only request code 1000: it either opens
 * the update screen through launchUpdate or shows the buoy again, then finishes the activity.
 * After detach, currentActivity returns null and results are ignored.
 */
package priteRa;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

public class BuoyCircleCallback implements ActivityCallback {
	public WeakReference<Activity> activityRef;

	@Override
	public void onDestroy() {
	}

	@Override
	public void onKey(int keyCode, KeyEvent keyEvent) {
	}

	@Override
	public void attach(Activity mainActivity) {
		activityRef = new WeakReference<>(mainActivity);
		BuoyConfig config = new BuoyConfig();
		config.setEnabled(true);
		config.setPackageName("com.huawei.appmarket");// 下载应用包名
		config.setVersionCode(90000000);// 下载版本号
		config.setAppId(BuoyManager.getInstance().getAppId());// AppID
		config.setTitle(ResourceUtils.getString("c_buoycircle_appmarket_name"));// 下载应用的名字

		String version = null;

		// Without an intent the SDK version stays null in the config.
		if (mainActivity != null && mainActivity.getIntent()!= null) {
			version = mainActivity.getIntent().getStringExtra("sdkVersionCode");
		}

		config.setSdkVersion(version);// SDK版本号

		// Request code 1000 must match the check in onActivityResult; changing one means changing
		// the other.
		BuoyLauncher.launch(mainActivity, 1000, config);
		// 隐藏Buoy浮窗
		BuoyManager.getInstance().setVisible(false);

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = currentActivity();
		if (activity == null) {
			return true;
		}

		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				// A missing result intent counts as 0, which leads to the update screen.
				int result = data == null ? 0 : data.getIntExtra("intent.extra.RESULT", 0);
				if (result == 0) {
					launchUpdate(activity);
				} else {
					// 显示Buoy浮窗
					BuoyManager.getInstance().setVisible(true);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel, the installed market's version code decides: at or above the
				// configured 90000000 the update screen opens, below it the buoy is shown again.
				int versionCode = new AppChecker(activity).getVersionCode("com.huawei.appmarket");
				if (versionCode >= 90000000) {
					launchUpdate(activity);
				} else {
					BuoyManager.getInstance().setVisible(true);
				}
			}

			activity.finish();
		}

		return true;
	}
	
	public final void launchUpdate(Activity activity) {
		int orientation;
		// 获取当前屏幕显示方向
		int currentOrientation = activity.getResources().getConfiguration().orientation;
		// Any orientation other than landscape, including undefined, is passed on as portrait.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		BuoyManager.getInstance().showUpdate(activity, orientation);
	}


	public final Activity currentActivity() {
		if (activityRef == null) {
			return null;
		} else {
			return activityRef.get();
		}
	}

	@Override
	public void detach() {
		activityRef = null;
	}
}
