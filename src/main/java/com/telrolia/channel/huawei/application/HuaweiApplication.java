/*
 * Registers the application with the Huawei Mobile Services utility when the process starts.
 */
package com.telrolia.channel.huawei.application;

import android.app.Application;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class HuaweiApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		HuaweiMobileServicesUtil.setApplication(this);
	}
}
