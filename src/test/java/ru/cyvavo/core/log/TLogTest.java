/*
 * Checks TLog against the logcat entries Robolectric's ShadowLog captures under the tag "app".
 * TLog keeps its targets, level and time flag in static state, so each test starts with one
 * LogCatTarget added before it, and afterwards the targets are cleared and DEBUG level and the
 * time flag are restored. Every argument is written followed by a space, and a level-and-time
 * prefix appears only under both time flags.
 */
package ru.cyvavo.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class TLogTest {
    private static final String TAG = "app";
    /**
     * Matches the "dd-MM HH:mm:ss.SSS" stamp and the two tabs that follow the level tag in a
     * prefixed message.
     */
    private static final String TIME = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\t\t";

    /**
     * Its own time flag starts off, which is why the first message in the time test has no prefix.
     */
    private final LogCatTarget logcat = new LogCatTarget(TAG);

    @Before
    public void addLogcat() {
        TLog.addTarget(logcat);
    }

    @After
    public void restoreTLog() {
        // getTargets hands back the list TLog writes to, since clearing it here is what lets the
        // next test count exactly its own targets.
        TLog.getTargets().clear();
        TLog.level = Log.DEBUG;
        TLog.withTime = true;
    }

    private static List<LogItem> logs() {
        return ShadowLog.getLogsForTag(TAG);
    }

    private static String lastMessage() {
        return logs().get(logs().size() - 1).msg;
    }

    @Test
    public void eachLevelReachesLogcatUnderTheTag() {
        TLog.d("d");
        TLog.i("i");
        TLog.w("w");
        TLog.e("e");
        int[] types = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        assertEquals(4, logs().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], logs().get(i).type);
            // Each message is the argument plus a trailing space, so "d" arrives as "d ".
            assertEquals("diwe".charAt(i) + " ", logs().get(i).msg);
        }
    }

    @Test
    public void callsBelowTheLevelAreSkipped() {
        int[] levels = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};
        for (int i = 0; i < levels.length; i++) {
            ShadowLog.clear();
            TLog.level = levels[i];
            TLog.d("d");
            TLog.i("i");
            TLog.w("w");
            TLog.e("e");
            // Level index i drops the i calls below it: DEBUG keeps all 4, ERROR keeps only e,
            // ASSERT keeps none.
            assertEquals(4 - i, logs().size());
        }
    }

    @Test
    public void argumentsFormatByKind() {
        TLog.d(1, 2L, true, 1.5, 'c', "s", null, new ArrayList<>(), TLogTest.class, new Object() {});
        // Values print as their text and null as "null"; other objects and classes print as the
        // simple class name in angle brackets, the anonymous class as TLogTest$1.
        assertEquals("1 2 true 1.5 c s null <ArrayList> <TLogTest> <TLogTest$1> ", lastMessage());

        TLog.e("failed", new IOException("disk"));
        // A throwable argument expands into its full stack trace.
        assertTrue(lastMessage().startsWith("failed java.io.IOException: disk\n\tat "));
    }

    @Test
    public void timePrefixNeedsBothTheGlobalAndTheTargetFlag() {
        TLog.i("plain");
        // The global flag is on but this target's flag is off, so no prefix is written.
        assertEquals("plain ", lastMessage());

        logcat.setWithTime(true);
        TLog.d("x");
        TLog.i("x");
        TLog.w("x");
        TLog.e("x");
        String[] tags = {"\\[D\\] ", "\\[i\\] ", "\\[W\\] ", "\\[E\\] "};
        for (int i = 0; i < 4; i++)
            assertTrue(logs().get(i + 1).msg.matches(tags[i] + TIME + "x "));

        TLog.withTime = false;
        TLog.e("plain");
        assertEquals("plain ", lastMessage());
    }

    @Test
    public void timeStaysRightWhenThreadsLogTogether() throws InterruptedException {
        TLog.removeTarget(logcat);
        ThreadLocal<String> time = new ThreadLocal<>();
        // A bare AbstractLoggerTarget writes the prefix without setWithTime, so substring(4, 22)
        // skips "[D] " and keeps the 18-character stamp, stored per thread.
        TLog.addTarget(new AbstractLoggerTarget() {
            @Override
            public void internalLog(String message, int level) {
                time.set(message.substring(4, 22));
            }
        });
        AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                int count = 100000;
                long[] before = new long[count], after = new long[count];
                String[] times = new String[count];
                for (int i = 0; i < count; i++) {
                    before[i] = System.currentTimeMillis();
                    TLog.d();
                    after[i] = System.currentTimeMillis();
                    times[i] = time.get();
                }
                // SimpleDateFormat is not thread-safe, so each thread checks with its own
                // instance.
                SimpleDateFormat own = new SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.ROOT);
                for (int i = 0; i < count; i++) {
                    boolean right = false;
                    // A stamp counts as right if it formats some millisecond between the readings
                    // taken around its call; over 4 threads of 100000 calls, any stamp mixed up
                    // between threads makes the count nonzero.
                    for (long ms = before[i]; ms <= after[i] && !right; ms++)
                        right = own.format(new Date(ms)).equals(times[i]);
                    if (!right)
                        wrong.incrementAndGet();
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads)
            thread.join();
        assertEquals(0, wrong.get());
    }

    @Test
    public void targetsAreListedSilencedRemovedAndWrittenByTheApp() {
        List<String> own = new ArrayList<>();
        AbstractLoggerTarget app = new AbstractLoggerTarget() {
            @Override
            public void internalLog(String message, int level) {
                own.add(level + message);
            }
        };
        TLog.addTarget(app);
        assertEquals(2, TLog.getTargets().size());
        // Targets keep insertion order: logcat from the setup, then app.
        assertSame(app, TLog.getTargets().get(1));

        TLog.w("both");
        // The level number comes first, so Log.WARN gives "5[W] ...".
        assertTrue(own.get(0).matches(Log.WARN + "\\[W\\] " + TIME + "both "));

        // An inactive target stays listed but receives nothing, so "own only" reaches app alone
        // and "nobody" reaches no target, leaving app 2 entries and logcat 1.
        logcat.setActive(false);
        TLog.w("own only");
        TLog.removeTarget(app);
        TLog.w("nobody");
        assertEquals(2, own.size());
        assertEquals(1, logs().size());
    }

    @Test
    public void stackTraceStringPutsTheMessageFirstAndFallsBackToTheCause() {
        String trace = (String) TLog.getStackTraceString(new IllegalStateException("boom"));
        // With a message, the result starts with that message on its own line, then the trace.
        assertTrue(trace.startsWith("boom\njava.lang.IllegalStateException: boom\n\tat "));

        assertTrue(((String) TLog.getStackTraceString(new RuntimeException()))
                .startsWith("java.lang.RuntimeException\n\tat "));

        // Android prints no trace for a chain with an UnknownHostException in it.
        UnknownHostException host = new UnknownHostException("no host");
        // For this chain TLog falls back to the cause, so the output starts with the host message
        // and then the IOException trace.
        host.initCause(new IOException("offline"));
        assertTrue(((String) TLog.getStackTraceString(host))
                .startsWith("no host\njava.io.IOException: offline\n\tat "));
    }

    @Test
    public void uncaughtExceptionsAreLoggedOnceAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler stands in as the previous default, and the finally block puts the
        // real one back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            ExceptionRegistrator.register(RuntimeEnvironment.getApplication());
            awaitLogs(2);
            // Registering twice must not stack handlers; the single ERROR entry checked below
            // proves it.
            ExceptionRegistrator.register(RuntimeEnvironment.getApplication());
            awaitLogs(4);

            RuntimeException thrown = new RuntimeException("worker failed");
            Thread worker = new Thread(() -> { throw thrown; }, "worker-1");
            worker.start();
            worker.join();

            List<LogItem> errors = new ArrayList<>();
            for (LogItem item : logs())
                if (item.type == Log.ERROR)
                    errors.add(item);
            assertEquals(1, errors.size());
            assertTrue(errors.get(0).msg.contains("worker-1"));
            assertTrue(errors.get(0).msg.contains("worker failed\njava.lang.RuntimeException: worker failed\n\tat "));
            assertEquals(List.of(thrown), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** The registrator logs twice, the second time from the thread that installs the handler. */
    private static void awaitLogs(int count) throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s for the entries, then 50 ms more so the installing thread
        // can finish after its log.
        for (int i = 0; i < 500 && logs().size() < count; i++)
            Thread.sleep(10);
        Thread.sleep(50);
    }
}
