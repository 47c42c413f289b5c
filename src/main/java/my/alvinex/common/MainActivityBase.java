/*
 * Base activity built on UnityUpdate that exposes device, config and account hooks as plain
 * methods. onCreate records the common library version, runs the inherited init, goes fullscreen,
 * calls the subclass hook initOnCreate and posts a DelayedStartTask 100 ms later. ExcuteInt,
 * ExcuteString and ExcuteVoid dispatch on string keys to the getters and actions below.
 * checkVoicePermission pairs with onRequestPermissionsResult to report the microphone permission
 * through sendCallback. Most getters read static GameConfig fields, while login, payment and
 * channel details are left to subclasses.
 */
package my.alvinex.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import my.alvinex.common.base.UnityUpdate;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.version.VersionManager;

public abstract class MainActivityBase extends UnityUpdate {

	ImageView splash;

	abstract public void initOnCreate();

	public void Transferred() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before super.init() runs, and later reported by getCommonLibVersion.
		GameConfig.commonLibVersion = 3;
		super.init();
		CommonUtils.setFullscreen(this);
		initOnCreate();
		// Deferred by 100 ms, so the start task runs after onCreate has returned.
		new Handler().postDelayed(new DelayedStartTask(this), 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; held-key repeats fall straight through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			// Both flags are inherited. logout runs only when both are set; otherwise the quit
			// window is shown if present.
			if (IsFinishAndroid && IsFinishUnity) {
				logout();
			} else {
				if (UpdateProgressPanel.getInstance().quitGameWindow != null) {
					UpdateProgressPanel.getInstance().quitGameWindow
							.setVisibility(View.VISIBLE);
				}
			}
		}
		// Every key event, including back, still reaches super.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 321 is the RECORD_AUDIO request from checkVoicePermission. The first result goes
		// out as text: "0" when granted, "-1" when denied or when the request was interrupted.
		if (requestCode == 321){
			sendCallback(UnityMessages.voicePermissionResult,(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED)+"");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			CommonUtils.setFullscreen(this);
		}
	}

	/**
	 * Reports the unzip progress index from the shared ResourceUnzipManager.
	 */
	public int CheckAssestUnZiping() {
		return ContextualSingleton.getInstance(ResourceUnzipManager.class).getCurrentIndex();
	}

	public String getVersionCode() {
		return GameConfig.versionName;
	}

	abstract public int getApkChannelID();

	abstract public int getApkPlatformID();

	/***
	 * 重启应用
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void restartApplication() {
		// Builds the app's own launch intent marked with a REBOOT extra and schedules it with
		// FLAG_ONE_SHOT on an RTC alarm 10 ms ahead. It then kills this process, so the alarm must
		// be set before the kill.
		Intent intent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.putExtra("REBOOT", "reboot");
		PendingIntent restartIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10,
				restartIntent); // 10毫秒后启动
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void killProcess() {
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	/**
	 * Created on the first copy and reused afterwards, so repeated copies reshow one toast instead
	 * of creating new ones.
	 */
	Toast toast;

	/***
	 * 复制信息到剪贴板
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyToClipBoard(String text) {
		// Null or empty text is ignored without touching the clipboard or showing the toast.
		if (text == null || text.isEmpty())
			return;

		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		clip.setPrimaryClip(ClipData.newPlainText("text", text));
		if (toast == null) {
			toast = Toast.makeText(this, "文本成功复制到粘贴板", Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public abstract void login();

	abstract public void login(String data);

	abstract public void logout();

	abstract public void logoutAccount();

	abstract public void changeAccount();

	abstract public void pay(String payData);

	abstract public void submitExtendData(String data);

	/**
	 * Returns true only when RECORD_AUDIO is already granted. Otherwise it returns false at once;
	 * with openDialog set, it also fires the request under code 321, whose answer arrives later
	 * through onRequestPermissionsResult.
	 */
	public boolean checkVoicePermission(boolean openDialog) {
		// 检查是否有必要的权限
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);
		Log.e("Unity", "checkVoicePermission :" + result);
		if (result == PackageManager.PERMISSION_GRANTED)
			return true;
		else {
			// 未授权时按需请求权限
			if (openDialog)
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.RECORD_AUDIO },
						321);
			return false;
		}
	}

	/**
	 * Keys are matched exactly; an unknown key yields 0.
	 */
	public int ExcuteInt(String key) {
		if (key.equals("GetUseFrame")) {
			return GetUseFrame();
		}
		return 0;
	}

	/**
	 * Keys are case-sensitive; an unknown key yields an empty string.
	 */
	public String ExcuteString(String key) {
		if (key.equals("GetAppName")) {
			return GetAppName();
		} else if (key.equals("getAndroidID")) {
			return getAndroidID();
		}else if (key.equals("GetLastLoginData")) {
			return GetLastLoginData();
		}
		return "";
	}

	public void ExcuteVoid(String key) {

		// Keys carry their argument after '#': "RunningIL2CPPBackdown#1.2.0" splits into the
		// command and "1.2.0". Unknown commands are ignored.
		String[] parts = key.split("\\#");
		// An empty key splits into one empty part, so it is rejected here before the switch.
		if(key.length() == 0)return;

		switch (parts[0]){
			case "RunningIL2CPPBackdown":
				// Without an argument, the download command does nothing.
				if(parts.length>1) {
					RunningIL2CPPBackdown(parts[1]);
				}
				break;
			case "ClearLastLoginData":
				ClearLastLoginData();
				break;
			case "ForceAndroidLoadingPanel":
				ForceAndroidLoadingPanel();
				break;
		}


	}

	/**
	 * Resolves the application's label resource. An exception, such as a label given as literal
	 * text with labelRes 0, is printed and yields an empty string.
	 */
	public String GetAppName() {
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getPackageInfo(getPackageName(), 0).applicationInfo;
			int labelRes = applicationInfo.labelRes;
			return getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String GetServerConfigData() {
		return GameConfig.serverConfigData;
	}

	public int GetUseFrame() {
		return GameConfig.useFrame;
	}

	/**
	 * Returns the package name, not the label; GetAppName returns the label.
	 */
	public String getApplicationName() {
		return getPackageName();
	}

	public int getCommonLibVersion() {
		return GameConfig.commonLibVersion;
	}

	public String getDefaultPackageName()
	{
		return GameConfig.defaultPackageName;
	}

	public String getCurABI()
	{
		return GameConfig.cpuAbi;
	}

	//获取当前使用的APK包的版本号
	public String getCurAPKVersion()
	{
		return  GameConfig.versionName;
	}

	public void RunningIL2CPPBackdown(String version){// 直接触发本地数据IL2CPP
		VersionManager updateStatus = AppBootstrap.updateStatus;
		if(updateStatus!=null){
			// A download starts when compareVersions returns -1 for either the lib-so or the
			// assets version against the argument. Nothing happens while AppBootstrap.updateStatus is
			// null.
			if(CommonUtils.compareVersions(updateStatus.libSoVersion.newVersion,
					version)==-1||CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion,
					version)==-1){
				// The argument is stored as both the target assets and lib version before the download starts.
				GameConfig.targetAssetsVersion = version;
				GameConfig.targetLibVersion = version;
				// The download uses the hot APK URL and version from the remote config, not the
				// version argument.
				ContextualSingleton.getInstance(ApkPatchManager.class).startBackgroundDownload(
						this,
						UpdateManager.getInstance().updateController.remoteConfig.hotApkUrl,
						UpdateManager.getInstance().updateController.remoteConfig.hotApkVersion
						);
			}
		}
	}

	@Override
	public int getVoiceVersion() {
		return GameConfig.voiceVersion;
	}
}
