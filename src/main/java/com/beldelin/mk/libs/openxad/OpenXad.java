/*
 * Entry point for the host app: the constructor registers itself in Const and sizes the ad from
 * screen density, Start sets whether, how often and for which package ads are fetched, and Destory
 * turns fetching off and restores the defaults.
 */
package com.beldelin.mk.libs.openxad;

import android.app.Activity;

public class OpenXad {

	/* OpenXadのインスタンス生成 */
	public OpenXad (Activity mainActivity){
		Const.mainActivity = this;

		Const.setDensity(mainActivity);
	}

	/* 広告取得の設定を行う */
	public void Start(String app_package_name, boolean ad_run, int ad_interval){
		Const.AD_RUN = ad_run;
		Const.AD_INTERVAL = ad_interval;
		Const.APP_PACKAGE = app_package_name;
	}

	/* 広告取得を終了する */
	public void Destory() {
		Const.AD_RUN = false;
		Const.AD_INTERVAL = 5000;
		Const.APP_PACKAGE = "";
	}
}
