package ru.cyvavo.core.log;

/**
 * Logs an uncaught throwable at ERROR through TLog, then hands it on to the default handler that
 * was in place before this one, when there is one.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;

    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler previousHandler)
    {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        TLog.e("Uncaught exception in thread " + thread.getName() + ":", TLog.getStackTraceString(e));
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, e);
    }
}
