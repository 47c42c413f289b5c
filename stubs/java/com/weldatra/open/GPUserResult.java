// Stand-in for the channel sign-in and billing SDK (not rebuilt): sign-in result (errCode 1 signed in, -1 failed).
package com.weldatra.open;

public class GPUserResult {
    private final int mErrCode;
    private final String accountNo;
    private final String token;

    public GPUserResult(int errCode, String accountNo, String token) {
        this.mErrCode = errCode;
        this.accountNo = accountNo;
        this.token = token;
    }

    public int getmErrCode() {
        return mErrCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getToken() {
        return token;
    }

    public int getAgeStatus() {
        return 0;
    }

    public String getBirthday() {
        return "";
    }

    public String getExtra_param() {
        return "";
    }
}
