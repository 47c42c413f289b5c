/*
 * A plain static counter shared by all callers, with no locking and no bounds check.
 */
package my.alvinex.common.config;

/**
 * Number of startup tasks still holding the launch; onStateChanged waits while it is above zero.
 */
public class TaskCounter {
    public static int count = 0;
}
