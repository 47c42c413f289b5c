// Stand-in for the channel sign-in and billing SDK (not rebuilt): short toast helper.
package com.weldatra.open;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }
}
