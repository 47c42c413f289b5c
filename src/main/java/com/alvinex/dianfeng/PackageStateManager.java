package com.alvinex.dianfeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class PackageStateManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	public String readFileContent(File f) throws IOException {
		byte[] buffer = new byte[Long.valueOf(f.length()).intValue()];
		FileInputStream in = new FileInputStream(f);
		new DataInputStream(in).readFully(buffer);
		in.close();
		String s = new String(buffer, "UTF-8");
		return s;

	}
	
	
	public void writeFileContent(String pass, File file) throws IOException {
		FileWriter fw1 = new FileWriter(file);
		try {
			fw1.write("");
			fw1.write(pass);
			fw1.flush();
		} finally {
			fw1.close();
		}
	}

}
