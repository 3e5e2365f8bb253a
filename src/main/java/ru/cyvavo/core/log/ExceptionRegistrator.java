/*
 * Installs a process-wide uncaught exception handler from a separate thread, so register returns
 * immediately and the check and install run later on that thread. The handler already in place is
 * logged and handed to the new DefaultExceptionHandler. The instanceof test keeps repeated calls
 * from wrapping one DefaultExceptionHandler inside another.
 */
package ru.cyvavo.core.log;

import android.content.Context;

public class ExceptionRegistrator {

    public static void register(Context con) {

        TLog.d(ExceptionRegistrator.class, "Registering default exceptions handler");

        new Thread() {

            @Override
            public void run() {
                Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (currentHandler != null) {
                    TLog.d(ExceptionRegistrator.class,  "current handler class=" + currentHandler.getClass().getName());
                }
                // don't register again if already registered
                if (!(currentHandler instanceof DefaultExceptionHandler)) {
                    // Register default exceptions handler
                    Thread.setDefaultUncaughtExceptionHandler(
                            new DefaultExceptionHandler(currentHandler));
                }
            }


        }
                .start();
    }
}
