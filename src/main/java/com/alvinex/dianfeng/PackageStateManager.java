/*
 * A broadcast receiver whose onReceive does nothing, plus two helpers: one reads a whole file into
 * a UTF-8 string, the other replaces a file's contents with a given string.
 */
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
		byte[] buffer = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		// readFully waits for exactly f.length() bytes and throws EOFException if the file ends
		// sooner.
		new DataInputStream(in).readFully(buffer);
		in.close();
		return new String(buffer, "UTF-8");
	}
	
	
	public void writeFileContent(String content, File file) throws IOException {
		// Opening without append truncates the file at once, so the empty write adds nothing and
		// the old content is gone even if writing fails; the platform default charset is used.
		FileWriter writer = new FileWriter(file);
		try {
			writer.write("");
			writer.write(content);
			writer.flush();
		} finally {
			writer.close();
		}
	}

}
