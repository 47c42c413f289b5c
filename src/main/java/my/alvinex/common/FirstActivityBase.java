/*
 * Gates entry into the game behind runtime permission checks, and handles the activity results of
 * the update and install flow. onCreate may go fullscreen and then calls CheckPermissions. On
 * Android 6.0 and later it requests any entries of PrivacyPermissions not yet granted, under
 * request code 321. The answer comes back to onRequestPermissionsResult, which either calls
 * EnterGame or shows a non-cancelable dialog with confirm and cancel buttons. Returning from the
 * settings screen (code 123) re-checks the storage and phone-state permissions in
 * onActivityResult. Code 101 sets beginInstallNewApk, which onResume consumes to post an
 * InstallResumeTask two seconds later.
 */
package my.alvinex.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ApkInstallManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public abstract class FirstActivityBase extends Activity {

	/**
	 * Subclass entry point, reached once the permission checks pass; below Android 6.0 it is
	 * reached without any checks.
	 */
	public abstract void EnterGame();

	/**
	 * Holds the most recently shown dialog so onActivityResult can dismiss it once permissions are
	 * granted; each new dialog replaces the reference.
	 */
	private AlertDialog dialog;

	/***
	 *  权限
	 */
	protected String[] PrivacyPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * Filled by CheckPermissions with the entries of PrivacyPermissions that are not yet granted;
	 * it stays null below Android 6.0.
	 */
	private List<String> permissionList = null;

	/**
	 * Opens this app's system details page with request code 123, so returning from it lands in
	 * the 123 branch of onActivityResult.
	 */
	final void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 123);
	}

	/**
	 * The dialog is non-cancelable, so the exit button is the only way to dismiss it.
	 */
	final void showDialogTipApkInstallFailed() {
		dialog = new AlertDialog.Builder(this).setTitle("更新失败").setMessage("应用安装失败，请手动重启应用后再试")
				.setNegativeButton("退出", new ExitOnInstallFailedListener(this)).setCancelable(false).show();
	}

	private void showDialogTipUserGoToAppSetting(String title, String message) {

		dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("立即开启", new OpenAppSettingListener(this))
				.setNegativeButton("取消", new CancelAppSettingListener(this)).setCancelable(false).show();
	}

	/**
	 * Has three outcomes: with everything granted it calls EnterGame, with some permissions
	 * missing it requests them under code 321, and below Android 6.0 it calls EnterGame directly.
	 * Fullscreen is applied here only when onCreate skipped it.
	 */
	public void CheckPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查是否有必要的权限
			permissionList = new LinkedList<String>();
			for (int i = 0; i < PrivacyPermissions.length; i++) {
				if (ContextCompat.checkSelfPermission(this,
						PrivacyPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(PrivacyPermissions[i]);
				}
			}
			if (permissionList.size() <= 0) {
				if (!isOnCreateFullScene)
					CommonUtils.setFullscreen(this);
				EnterGame();
			} else {
				// The array is sized to the list, so toArray fills it in place; for example, two
				// missing permissions give a two-element request.
				String[] permissions = new String[permissionList.size()];
				ActivityCompat.requestPermissions(this,
						permissionList.toArray(permissions), 321);
			}
		} else {
			if (!isOnCreateFullScene)
				CommonUtils.setFullscreen(this);
			EnterGame();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
			// Below Android 6.0, a return from the settings screen is ignored. The two storage
			// checks are summed: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so 0 + -1 =
			// -1, and any denial makes the sum non-zero.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 检查是否有必要的权限
				if ((ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						+ ContextCompat.checkSelfPermission(this,
								Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					showDialogTipUserGoToAppSetting("存储权限不可用",
							"请开启存储权限");
				} else if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					showDialogTipUserGoToAppSetting("无法获取设备信息",
							"请开启设备信息权限");
				}
				else {
					// Closes the settings prompt that may still be on screen before entering the
					// game.
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					EnterGame();
				}
			}
		} else if (requestCode == 100)
		{
			// Code 100 passes the install outcome to ApkInstallManager, but only when both
			// singletons exist.
			if (UpdateManager.getInstance() != null && ContextualSingleton.getInstance(ApkInstallManager.class) != null)
				ContextualSingleton.getInstance(ApkInstallManager.class).handleInstallResult();
		} else if (requestCode == 101) // 从未知来源应用安装授权界面取消返回
		{
			Logger.log("REQUEST_CODE_UNKNOWN_APP_CANCEL");
			// Consumed by onResume, which runs after this callback when the activity returns to
			// the foreground.
			beginInstallNewApk = true;
		}
	}

	@Override
	// 返回键按下操作
	public void onBackPressed() {
		// super is not called, so back never closes this activity; it only reveals the quit window
		// when one exists.
		if (UpdateProgressPanel.getInstance().quitGameWindow != null) {
			UpdateProgressPanel.getInstance().quitGameWindow
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Read in onCreate and CheckPermissions. When true, fullscreen is set before the checks; when
	 * false, it is set just before EnterGame.
	 */
	public boolean isOnCreateFullScene = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.isOnCreateFullScene) {
			CommonUtils.setFullscreen(this);
		}
		CheckPermissions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UpdateManager.getInstance().stopPatchManager();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// An interrupted request answers with empty arrays: ask again.
			if (grantResults.length == 0) {
				CheckPermissions();
				return;
			}
			// Stops at the first denied storage or phone-state permission; a denied permission
			// outside those three names is passed over and EnterGame still runs.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (permissions[i]
							.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							|| permissions[i]
									.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						showDialogTipUserGoToAppSetting("存储权限不可用",
								"请开启存储权限");
						return;
					} else if (permissions[i]
							.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
						showDialogTipUserGoToAppSetting("无法获取设备信息",
								"请开启设备信息权限");
						return;
					}
				}
			}
			EnterGame();
		}
	}

	boolean beginInstallNewApk = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before posting, so a later resume does not schedule a second task.
		if (beginInstallNewApk) {
			beginInstallNewApk = false;
			new Handler().postDelayed(new InstallResumeTask(this), 2000); // 延时2秒
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Fullscreen is reapplied each time the window regains focus, for example after a
			// dialog closes.
			CommonUtils.setFullscreen(this);
		}
	}


}
