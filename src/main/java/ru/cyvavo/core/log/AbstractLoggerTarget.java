/*
 * Base logger target that keeps the active and timestamp flags, both on by default, and discards
 * messages in internalLog.
 */
package ru.cyvavo.core.log;

public class AbstractLoggerTarget  implements ILoggerTarget {

    private boolean _active = true;

    @Override
    public void setActive(boolean value) {
        _active = value;
    }

    @Override
    public boolean getActive() {
        return _active;
    }

    private boolean _withTime = true;

    @Override
    public void setWithTime(boolean value) {
        _withTime = value;
    }

    @Override
    public boolean getWithTime() {
        return _withTime;
    }

    /**
     * Subclasses override this to send the message to their own output.
     */
    @Override
    public void internalLog(String message, int level){
        // no output by default; subclasses write the message somewhere
    }
}
