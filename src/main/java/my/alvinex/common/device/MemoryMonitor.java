/*
 * Reads memory figures for this app and device through ActivityManager and /proc/meminfo. Each
 * constructor stores the context, the ActivityManager and one reusable MemoryInfo. Every instance
 * getter refreshes that MemoryInfo before reading it and converts bytes to kilobytes. When the
 * constructor gets null, the fields stay null, so the getters fall back to 0 or false.
 */
package my.alvinex.common.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryMonitor {
    private Context context;
    private ActivityManager activityManager = null;
    ActivityManager.MemoryInfo memoryInfo;

    public MemoryMonitor(Activity activity) {
        if (activity == null) {
            return;
        }
        this.context = activity;
        this.activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        this.memoryInfo = new ActivityManager.MemoryInfo();
    }

    public MemoryMonitor(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.memoryInfo = new ActivityManager.MemoryInfo();
    }

    // Parses the value of the first line of /proc/meminfo (in kB); 0 on failure.
    public static long readTotalMemory() {
        BufferedReader reader = null;
        String line = null;
        int result;
        try {
            try {
                // Opens the file with an 8-character buffer; only the first line is needed.
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
                line = reader.readLine();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Takes the text between ':' and 'k', for example "MemTotal:  3809648 kB" gives
            // 3809648. A null line or a value beyond int range makes this throw, and the catch
            // returns 0.
            result = Integer.parseInt(line.substring(line.indexOf(':') + 1, line.indexOf('k')).trim());
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the pid of the running process whose name equals this package name; the default
     * process matches, and 0 means none was found.
     */
    public int getOwnPid() {
        if (this.context == null) {
            return 0;
        }
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                String processName = appProcess.processName;
                if (this.context.getPackageName().equals(processName)) {
                    return appProcess.pid;
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 1 if any entry's package name equals packageName, else 0; a null list or entry also
     * gives 0 through the catch.
     */
    public int isPackageInList(String packageName, List<AppInfo> list) {
        if (this.context == null) {
            return 0;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                if (packageName.equals(list.get(i).getPackageName())) {
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public long getDalvikPrivateDirty(int pid) {
        if (this.context == null) {
            return 0;
        }
        try {
            int[] procIds = {pid};
            // getProcessMemoryInfo returns one entry per requested pid, so index 0 belongs to this
            // pid.
            return activityManager.getProcessMemoryInfo(procIds)[0].dalvikPrivateDirty;
        } catch (Exception e) {
            return 0;
        }
    }

    public long getUsableMemory() {
        if (this.activityManager == null) {
            return 0;
        }
        this.activityManager.getMemoryInfo(this.memoryInfo);
        // Subtracts the system low-memory threshold from available memory, so the result is
        // negative when available memory is below the threshold.
        return (this.memoryInfo.availMem - this.memoryInfo.threshold) / 1024;
    }

    public long getLowMemoryThreshold() {
        if (this.activityManager == null) {
            return 0;
        }
        this.activityManager.getMemoryInfo(this.memoryInfo);
        return this.memoryInfo.threshold / 1024;
    }

    public long getAvailableMemory() {
        if (this.activityManager == null) {
            return 0;
        }
        this.activityManager.getMemoryInfo(this.memoryInfo);
        return this.memoryInfo.availMem / 1024;
    }

    public boolean isLowMemory() {
        if (this.activityManager == null) {
            return false;
        }
        this.activityManager.getMemoryInfo(this.memoryInfo);
        return this.memoryInfo.lowMemory;
    }
}
