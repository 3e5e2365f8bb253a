/*
 * Static logging front end. The d, i, w and e methods apply the level threshold, build one message
 * string from their arguments and pass it to messageOut. messageOut optionally adds a
 * level-and-time prefix, then hands the text to every registered target. The global active and
 * withTime flags, the target list and the threshold are shared static state. Nothing is written
 * until addTarget has been called at least once.
 */
package ru.cyvavo.core.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TLog {
    private static final String TAB_CHAR = "\t";

    private static Boolean active = true;
    public static Boolean withTime = true;
    public static int OBJECT_FIELDS_CNT = 1000;
    /**
     * Threshold compared against Android Log priorities. For example, with level set to Log.WARN,
     * d and i are skipped while w and e still log.
     */
    public static int level = Log.DEBUG;
    private static ArrayList<ILoggerTarget> targets;

    public static void addTarget(ILoggerTarget target)
    {
        // The list is created on first use, so it stays null until a target is added.
        if(targets==null)
            targets = new ArrayList<ILoggerTarget>();

        targets.add(target);
    }

    public static void removeTarget(ILoggerTarget target)
    {
        if(targets!=null)
            targets.remove(target);
    }

    /**
     * Returns the live list itself, or null if no target was ever added.
     */
    public static ArrayList<ILoggerTarget> getTargets()
    {
        return  targets;
    }

    public static void i(Object... args) {
        if(level<=Log.INFO)
        messageOut(argsToMsg(args), Log.INFO);
    }

    public static void d(Object... args) {
        if(level<=Log.DEBUG)
        messageOut(argsToMsg(args), Log.DEBUG);
    }

    public static void e(Object... args) {
        if(level<=Log.ERROR)
        messageOut(argsToMsg(args), Log.ERROR);
    }

    public static void w(Object... args) {
        if(level<=Log.WARN)
        messageOut(argsToMsg(args), Log.WARN);
    }

    // Format message with arguments list

    private static String argsToMsg(Object[] arr) {
        String msg = "";
        if (arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                // An Exception adds its full stack trace with no trailing space. Any other value
                // adds its text or a type tag, followed by a space.
                if(arr[i] instanceof Exception)
                    msg += Log.getStackTraceString((Exception)arr[i]);
                else {
                    // For example, ("x", 5, new int[0]) gives "x 5 <int[]> ".
                    msg += isSimple(arr[i]) ? String.valueOf(arr[i]) : "<" + getType(arr[i]) + ">";
                    msg += " ";
                }
            }
        }
        return msg;
    }



    /**
     * Matched by simple class name only, so a passed Class such as ExceptionRegistrator.class is
     * printed as "<ExceptionRegistrator>".
     */
    private final static List<String> simpleTypes = Arrays.asList(
            "Integer", "Byte", "Short", "Long", "Boolean", "null", "XML", "void", "Double", "Character", "Float", "String", "Exception");
    private static boolean isSimple(Object o) {
        return simpleTypes.indexOf(getType(o)) >= 0;
    }
    private static String getType(Object o) {
        String type = "null";
        try {
            if (o != null) {
                // A Class argument is named after the class itself rather than after Class.
                if (o instanceof Class<?>)
                    type = ((Class<?>) o).getSimpleName();
                else if (o.getClass().isAnonymousClass()) {
                    // anonymous classes have an empty simple name, use the last part of the full name
                    String[] tmp = o.getClass().getName().split("\\.");
                    // For example, "a.b.Outer$1" becomes "Outer$1".
                    if (tmp.length > 0)
                        type = tmp[tmp.length - 1];
                } else
                    type = o.getClass().getSimpleName();
            }
        } catch (Error e) {
            // class metadata may be unavailable; keep the default type name
        }
        return type;
    }


    // Message output
    private static void messageOut(String message, int level) {
        // With no target list, messages are dropped silently.
        if (active && targets!=null) {
            String logTime=null;
            if (withTime)
            {
                switch (level){
                    case Log.DEBUG:
                        logTime = "[D] ";
                        break;
                    case Log.INFO:
                        logTime = "[i] ";
                        break;
                    case Log.WARN:
                        logTime = "[W] ";
                        break;
                    case Log.ERROR:
                        logTime = "[E] ";
                        break;
                }

                // Produces text such as "[D] " followed by the day, month and time with
                // milliseconds, then two tabs.
                logTime = logTime+getLogTimeString()+
                        TAB_CHAR + TAB_CHAR;
            }

            for (int i=0;i<targets.size();i++){

                // The prefix is added only when both the global flag and the target's own flag are
                // set.
                if(withTime && targets.get(i).getWithTime()) {
                    targets.get(i).internalLog(logTime+message, level);
                }else{
                    targets.get(i).internalLog(message, level);
                }

            }

        }
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.ROOT);

    /**
     * SimpleDateFormat keeps internal state, so access to the shared instance is serialised here.
     */
    private static synchronized String getLogTimeString() {
        return dateFormat.format(new Date());
    }


    /**
     * When the throwable's own trace text is empty, the cause's trace is used instead. A non-empty
     * message is then put on the first line.
     */
    public static Object getStackTraceString(Throwable e) {
        String result = Log.getStackTraceString(e);
        if (result != null && result.isEmpty()) {
            result = Log.getStackTraceString(e.getCause());
        }

        if (e.getMessage() != null && !e.getMessage().isEmpty()) {
            result = e.getMessage() + "\n" + result;
        }

        return result;
    }
}
