/*
 * Output destination that TLog sends formatted messages to, together with their level.
 */
package ru.cyvavo.core.log;

public interface ILoggerTarget{

    void setActive(boolean value);
    boolean getActive();

    void setWithTime(boolean value);
    boolean getWithTime();

    void internalLog(String message, int level);
}
