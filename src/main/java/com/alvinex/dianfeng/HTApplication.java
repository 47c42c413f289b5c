/*
 * Wraps a second Application named by realApplicationName. attachBaseContext sets the platform id,
 * turns logging off, hands that name to AppBootstrap and keeps the application AppBootstrap
 * returns. onCreate prepares AppBootstrap, forwards onCreate to the kept application, then
 * initialises the MCApi SDK with this wrapper.
 */
package com.alvinex.dianfeng;

import android.app.Application;
import android.content.Context;

import com.weldatra.open.MCApiFactory;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.Logger;
import my.alvinex.common.update.AppBootstrap;

public class HTApplication extends Application {
	Application realApplication;
	public String realApplicationName = "com.alvinex.dianfeng.MYApplication";

	// 初始化及启动真实的Application
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		GameConfig.platformId = 74;
		Logger.enabled = false;
		AppBootstrap.init(this, realApplicationName);
		realApplication=AppBootstrap.getApplication();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppBootstrap.prepare();
		// If AppBootstrap returned no application, only the SDK initialisation below runs.
		if(realApplication!=null){
			realApplication.onCreate();
		}

		MCApiFactory.getMCApi().initApplication(this);
	}

}
