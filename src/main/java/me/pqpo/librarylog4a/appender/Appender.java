package me.pqpo.librarylog4a.appender;

/**
 * interface of log appenders
 */
public interface Appender extends Cloneable {

    /**
     * handle the logs
     *
     * @param level   log level
     * @param tag     log tag
     * @param content log content
     */
    void append(int level, String tag, String content);

    /**
     * flush all the logs
     */
    void flush();

    /**
     * flush
     */
    void flushAsync();

    /**
     * release
     */
    void release();

    /**
     * clone a new Appender
     *
     * @return cloned appender
     */
    Appender clone();
}
