/*
 * A static list guarded by the class monitor, since both methods are static and synchronized.
 */
package my.alvinex.common.device.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the download and unzip threads that are started, so they can be stopped together.
 */
public class TaskTracker {
    private static final List<Thread> threads = new ArrayList<>();

    public static synchronized void track(Thread thread) {
        // Finished threads are removed through the iterator, which avoids a
        // ConcurrentModificationException and keeps the list from growing with every download.
        for (Iterator<Thread> it = threads.iterator(); it.hasNext(); ) {
            if (it.next().getState() == Thread.State.TERMINATED) {
                it.remove();
            }
        }
        threads.add(thread);
    }

    /** Interrupts every tracked thread that is still running and forgets them all. */
    public static synchronized void stopAll() {
        for (Thread t : threads) {
            if (t.isAlive()) {
                // interrupt only sets a flag; a thread stops only if its own code reacts to it.
                t.interrupt();
            }
        }
        // After the list is cleared, a thread that ignored the interrupt can no longer be reached
        // by a later stopAll.
        threads.clear();
    }
}
