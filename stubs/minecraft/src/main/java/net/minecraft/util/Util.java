// Stand-in for the game: its shared I/O pool and the platform, which prints the address it is asked to open.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {

    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    public static ExecutorService nonCriticalIoPool() {
        return IO_POOL;
    }

    /**
     * This stub always gives Linux, while the game detects the system it runs on.
     */
    public static OS getPlatform() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openUri(String uri) {
            System.out.println("Opening in the browser: " + uri);
        }
    }
}
