/*
 * The application HTApplication names in realApplicationName; its onCreate only defers to
 * BaseApplication.
 */
package com.alvinex.dianfeng;

import my.alvinex.common.BaseApplication;

public class MYApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
