/*
 * Device and system queries exposed to Unity, plus the lifecycle wiring that keeps them fed. init
 * creates the TelephonyManager and MemoryMonitor and registers the battery receiver and the
 * ambient-temperature listener that onDestroy later unregisters. The memory queries return 0 or
 * false until init has created the monitor. onStart and onStop enable and disable a
 * PortraitOrientationListener, which calls isScreenPortrait so that landscape changes reach Unity
 * through sendCallback. The temperature getters round the stored Celsius value to one decimal and
 * scale it by 100.
 */
package my.alvinex.common.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.AppInfo;
import my.alvinex.common.device.DeviceInfo;
import my.alvinex.common.device.MemoryMonitor;
import my.alvinex.common.device.UserAppScanner;

public class SystemMethod extends OldMethod{
	public enum ScreenSide { None, Left, Right };
	
	private float temperatureC;
	final void setTemperatureC(float temperatureC){ this.temperatureC =temperatureC; }
	
	MemoryMonitor memoryUtility;
	public int Pid;
	TelephonyManager tm;	
	
	OrientationEventListener mOrEventListener;
	public ScreenSide CurSwitch = ScreenSide.None; 
	public ScreenSide LastSwitch = ScreenSide.None; 
	
	private float lastOrientation = -1.0f;
	public static boolean IsSupportGLES3Value = true;
	
	/**
	 * 检测进程是否存在
	 */
	public int CheckProgress(String packageName) {
		// Scans the installed user apps on each call; without a memory monitor (init not yet run)
		// it returns 0 instead of asking it.
		final PackageManager pm = this.getPackageManager();
		final List<AppInfo> userApps = new UserAppScanner().listUserApps(pm);
		if (memoryUtility != null) {
			return memoryUtility.isPackageInList(packageName, userApps);
		} else {
			return 0;
		}
	}
	
	/**
	 * 检测是否为刘海屏
	 */
	public boolean DisplayCutout() {
		return DeviceInfo.hasDisplayCutout(this);
	}
	
	/**
	 * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower, e.g.
	 * 0x30002 for 3.2; 0 is returned when no info is available.
	 */
	public int GetDeviceConfigurationInfo() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		if (configurationInfo != null) {
			return configurationInfo.reqGlEsVersion;
		} else {
			return 0;
		}
	}

	public long GetProcessMemoryInfo() {
		if (memoryUtility == null) {
			return 0;
		}
		return memoryUtility.getDalvikPrivateDirty(Pid);
	}

	public long GetSystemeMemoryTotalSize() {
		if (memoryUtility == null) {
			return 0;
		}
		return MemoryMonitor.readTotalMemory();
	}

	public void InitOrientationListener() {
		this.mOrEventListener = new PortraitOrientationListener(this, this);
	}
	
	public void InitPhoneOrientation() {
		this.isScreenPortrait();
	}

	public void InitTemperatureListener() {
	}

	/**
	 * 是否支持Gles3.0
	 */
	public int IsSupportGLES3() {
		// Maps the static flag to 0 for supported and -1 for unsupported; the flag starts true.
		if (IsSupportGLES3Value) {
			return 0;
		} else {
			return -1;
		}
	}

	public long SystemAvaialbeMemorySize() {
		if (memoryUtility == null) {
			return 0;
		}
		return memoryUtility.getAvailableMemory();
	}

	public int checkSHSelfPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission);
	}
	
	public int getBattery() {
		return intLevel;
	}

	/**
	 * 获取手机品牌
	 */
	public String getDeviceBrand() {
		return DeviceInfo.getDeviceBrand();
	}

	/**
	 * Fetches the TelephonyManager lazily when init has not set it; any failure, including a
	 * refused permission, yields an empty string.
	 */
	@SuppressLint("MissingPermission")
	public String getDeviceId_2() {
		try {
			if (tm == null) {
				tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			}
			return tm.getDeviceId();
		} catch (Exception ex) {
			return "";
		}
	}

	public long getMemoryLimitResidue() {
		if (memoryUtility == null) {
			return 0;
		}
		return memoryUtility.getUsableMemory();
	}

	public long getMemoryThreshold() {
		if (memoryUtility == null) {
			return 0;
		}
		return memoryUtility.getLowMemoryThreshold();
	}

	public int getSelfAPI() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public int getStatusBarHeight() {
		return DeviceInfo.getStatusBarHeight(this);
	}

	public String getSystemLanguage() {
		return DeviceInfo.getSystemLanguage();
	}

	public String getSystemModel() {

		return DeviceInfo.getSystemModel();
	}

	/**
	 * 取系统版本
	 */
	public String getSystemVersion() {

		return DeviceInfo.getSystemVersion();
	}

	/*
	 * 获取当前温度
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * Rounds to one decimal, then scales by 100, e.g. 36.47 becomes 36.5 and then 3650.
	 */
	public int getTemperatureC() {
		return (int) (getFloatOne(temperatureC) * 100);
	}

	/**
	 * Converts with C × 9/5 + 32 before the same rounding and scaling; the int cast drops any
	 * fraction before the float is returned.
	 */
	public float getTemperatureF() {
		return (int) (getFloatOne(temperatureC * 9 / 5 + 32) * 100);
	}

	public int getVoiceVersion() {
		return GameConfig.voiceVersion;
	}

	@Override
	public void init() {
		super.init();
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Pid is read right after the monitor exists; GetProcessMemoryInfo depends on both.
		memoryUtility = new MemoryMonitor(this);
		Pid = memoryUtility.getOwnPid();
		// Failures from here on are swallowed, so tm, memoryUtility and Pid stay set even if
		// screen, battery or sensor setup fails.
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.getSensorList(Sensor.TYPE_ALL);
			// Devices without an ambient temperature sensor register no listener.
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
			if (sensor != null) {
				sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorEventListener);
		try {
			unregisterReceiver(mBatInfoReceiver);
		} catch (IllegalArgumentException ex) {
			// init did not register it.
		}
	}

	public boolean isLowMemory() {
		if (memoryUtility == null) {
			return false;
		}
		return memoryUtility.isLowMemory();
	}

	/**
	 * lastOrientation starts at -1.0f, so the first call counts as a change unless the requested
	 * orientation is itself -1. Only landscape (sends "1") and reverse landscape (sends "2")
	 * notify Unity. Any other value updates lastOrientation and returns silently, so a later
	 * return to landscape notifies again.
	 */
	public void isScreenPortrait() {
		int curOrientation = this.getRequestedOrientation();
		boolean isChange = false;
		if (lastOrientation != curOrientation) {
			isChange = true;
			lastOrientation = curOrientation;
		}
		
		if (isChange) {
			String strValue = "";
			switch(curOrientation){
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					strValue = "1";
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					strValue = "2";
					break;
				default:
					return;
			}
			sendCallback("onOrientationChanged", strValue);
		}
	}

	/**
	 * Returns 1 only when the Wi-Fi network reports connected; any exception, such as one from a
	 * null NetworkInfo, gives 0.
	 */
	public int isWifiConnect() {
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo.isConnected()) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Creates the listener lazily so that enable never runs on null.
		if (mOrEventListener == null) {
			this.InitOrientationListener();
		}
		this.mOrEventListener.enable();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// When no listener exists yet, it is created but left disabled until onStart enables it.
		if (mOrEventListener != null) {
			this.mOrEventListener.disable();
		} else
			this.InitOrientationListener();
	}

	public void requestSHPermissions(String permission) {
		List<String> permissions = new LinkedList<String>();
		permissions.add(permission);
		String[] values = new String[permissions.size()];
		// Results come back to onRequestPermissionsResult tagged with request code 321.
		ActivityCompat.requestPermissions(this,
				permissions.toArray(values), 321);
	}
	
	/**
	 * -1 is what getBattery reports while no level has been stored.
	 */
	int intLevel = -1;

	//MSG: Battery Receiver 
	private BroadcastReceiver mBatInfoReceiver = new BatteryReceiver(this);
	
	int intScale;
	private float getFloatOne(float value) {
		// Rounds to the nearest tenth, e.g. 36.47 → 364.7 → 365 → 36.5.
		int tenths = Math.round(value * 10);
		return (float) tenths / 10;
	}
	
	
	int temperature;
	
	private final SensorEventListener mSensorEventListener = new TemperatureSensorListener(this);
	
}
