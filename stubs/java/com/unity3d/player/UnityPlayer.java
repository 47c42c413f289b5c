// Stand-in for the Unity engine host (not rebuilt): a plain view that records UnitySendMessage calls.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unlike Unity, which delivers this to a script method on the named game object, this stub
     * only prints the message and records it.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("[Unity] " + obj + "." + method + "(" + msg + ")");
        messages.add(new String[] {obj, method, msg});
    }

    public static String lastMessage(String method) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (m[1] != null && m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
