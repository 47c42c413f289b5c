// Stand-in for the channel sign-in and billing SDK (not rebuilt): real-name check result.
package com.weldatra.open;

public class AuthenticationResult {
    public static int AgeStatus;
    public static String UserBirthday;
}
