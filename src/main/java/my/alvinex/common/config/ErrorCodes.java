/*
 * A single shared static that keeps the last value written until something sets it again.
 */
package my.alvinex.common.config;

/**
 * base is the HTTP code of the failed version config request (0 when it failed with an exception);
 * CommonUtils.checkUpdateStatus reports it as 1001000 + base.
 */
public class ErrorCodes {
    public static int base = 0;
}
