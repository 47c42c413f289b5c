/*
 * Older Unity-callable entry points layered on BaseMethod: starting an update through a
 * main-looper handler, forwarding download and progress percentages to Unity, copying a file
 * described by JSON, measuring a file's size and building a hashed device identifier. copyFile
 * hands the target path to CopyFileCallback, which calls GetFileSize back once the copy succeeds,
 * so the size Unity receives is that of the destination.
 */
package my.alvinex.common.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;

public class OldMethod extends BaseMethod{
	
	@Override
	public void init() {
	}
	
	/**
	 * Url and version travel as one string joined by "#" (e.g. "u" and "1.2" become "u#1.2"),
	 * which the handler receives on the main looper.
	 */
	public void onUpdateClick(String url, String version) {
		Handler handler = new UpdateHandler(this, getMainLooper());
		Message msg = new Message();
		msg.obj = url + "#" + version;
		handler.sendMessage(msg);
	}
	
	public static void DownLoadingAPK(float percent) {
		UnityMessages.sendMessage(UnityMessages.gameObjectName, UnityMessages.downloadingApkMethod, String.valueOf(percent));
	}
	
	/**
	 * Expects the keys SourcePath and TargetPath; a malformed string or a missing key only logs
	 * and starts no copy.
	 */
	public void copyFile(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String src = json.getString("SourcePath");
			String dest = json.getString("TargetPath");
			AsyncJob job = AsyncJob.getInstance(this);
			job.copy(src, dest);
			job.setCopyListener(new CopyFileCallback(this, dest));
		} catch (JSONException e) {
			Log.e("ActivityZ", "++++++++++++++++++++++进入游戏exception+++++++++++++++++++++++++++" + e.getMessage());
		}
	}
	
	/**
	 * Returns 0 when the file is missing or cannot be opened, so 0 does not tell an empty file
	 * from an unreadable one.
	 */
	public long GetFileSize(String path) {
		File f = new File(path);
		long size = 0L;
		if (f.exists()){
			try (FileInputStream fis = new FileInputStream(f)) {
				size = f.length();
			} catch (FileNotFoundException e) {
				Logger.error(path + "未找到", e);
			} catch (IOException e) {
				Logger.error("获取文件大小异常" + path, e);
			}
		}
		return size;
	}
	
	public static void SendPercentCallback(float percent) {
		UnityMessages.sendMessage(UnityMessages.gameObjectName, UnityMessages.percentMethod, String.valueOf(percent));
	}
	
	/**
	 * MD5 of IMEI, build property digits and ANDROID_ID, as uppercase hex.
	 */
	public String getAndroidID(){
		// A refused device-id read leaves only the IMEI part empty; any other exception below
		// leaves this empty, so callers get "" rather than an error.
		String androidId = "";
		byte[] bytes ;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = "";
			int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			if(hasPermission == PackageManager.PERMISSION_GRANTED){
				try {
					imei = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					Logger.error("获取设备号异常", e);
				}
			}
			// Thirteen single digits, each a build field's length modulo 10, follow a fixed
			// prefix; e.g. a BOARD of length 17 adds the digit 7.
			String devIdShort = "35" +
					Build.BOARD.length()%10+ Build.BRAND.length()%10 +
					Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
					Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
					Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
					Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
					Build.TAGS.length()%10 + Build.TYPE.length()%10 +
					Build.USER.length()%10 ; //13 digits
			// The hashed input is the IMEI (empty without permission), then the digit string, then
			// ANDROID_ID, concatenated.
			String str = imei + devIdShort + Settings.Secure.getString(this.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
			
			MessageDigest alg = null;
			try {
				alg = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				Logger.error("没有转换md5方法异常",e);
			} 
			alg.update(str.getBytes(), 0, str.length());
			bytes = alg.digest();
			String hexstr = "";
			int temp;
			// Each byte is masked to 0–255 and written as two hex digits, with values up to 15
			// padded by a leading zero (e.g. 0x0A becomes "0a"), so MD5's 16 bytes give 32
			// characters.
			for (int i = 0; i < bytes.length; i++) {
				temp = bytes[i] & 0xff;
				if (temp <= 0XF) {
					hexstr = hexstr + "0";
				}

				hexstr = hexstr + Integer.toHexString(temp);
			}

			androidId = hexstr.toUpperCase();

			
		} catch (Exception ex) {
		}
		return androidId;
	}
	
}
