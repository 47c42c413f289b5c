/*
 * Mutable holder for one app's package name, used by scanner and memory monitor.
 */
package my.alvinex.common.device;

public class AppInfo {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
