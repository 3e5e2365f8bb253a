/*
 * Logs mixed arguments at each of the four levels through one logcat target tagged "Example", then
 * registers the crash handler and lets a worker thread die, so the handler's ERROR entry shows up
 * in the same output.
 */
package ru.cyvavo.core.log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What an app does with the library, with logcat printed to the console. It asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class LogExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        TLog.addTarget(new LogCatTarget("Example"));

        TLog.d("started", 42, 'c', true);
        TLog.i("user", "anna", "items", new java.util.ArrayList<>());
        TLog.w("slow answer", 1.5, "s", LogExample.class);
        TLog.e("failed", new IllegalStateException("no connection"));

        ExceptionRegistrator.register(RuntimeEnvironment.getApplication());
        // The handler can be installed after register returns, so this polls every 10 ms until it
        // is the default; a worker started sooner could die before DefaultExceptionHandler is in
        // place.
        while (!(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler))
            Thread.sleep(10);
        Thread worker = new Thread(() -> { throw new RuntimeException("worker crashed"); }, "worker");
        worker.start();
        worker.join();
    }
}
