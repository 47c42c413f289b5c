// Stand-in for the channel sign-in and billing SDK (not rebuilt): role upload callback.
package com.weldatra.open;

public interface UploadRoleCallBack {
    void onUploadComplete(String s);
}
