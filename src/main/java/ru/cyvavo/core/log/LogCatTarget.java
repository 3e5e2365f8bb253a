/*
 * Writes TLog messages to Android Logcat under a fixed tag, mapping each level to the matching Log
 * call.
 */
package ru.cyvavo.core.log;

import android.util.Log;

public class LogCatTarget extends AbstractLoggerTarget implements ILoggerTarget {

    private String tag;

    public LogCatTarget(String tag)
    {
        super();
        this.tag = tag;
        // TLog then sends this target the bare message, without its level-and-time prefix.
        setWithTime(false);
    }

    @Override
    public void internalLog(String message, int level){
        if(getActive()) {
            switch (level) {
                case Log.DEBUG:
                    Log.d(tag, message);
                    break;
                case Log.INFO:
                    Log.i(tag, message);
                    break;
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.ERROR:
                    Log.e(tag, message);
                    break;
                // Other levels, such as Log.VERBOSE or Log.ASSERT, are dropped.
                default:
                    break;
            }
        }
    }

}
