/*
 * Static front end for logging: every v, d, i, w, e and wtf call, with or without a tag, goes
 * straight to one shared Printer built on the global LogConfig, and objToString turns objects into
 * text through ObjectUtil. Settings are changed by calling the config that getLogConfig returns.
 */
package com.zalvorix.logutils;

import me.pqpo.librarylog4a.appender.Appender;

/**
 * 日志工具类，静态方法通过全局配置输出日志
 */
public class LogUtil {

    /**
     * Created once when the class loads and never replaced; getLogConfig returns this very object,
     * not a copy.
     */
    private static final LogConfig logConfig = new LogConfigImpl();
    /**
     * Uses the global config itself, so later changes to it apply here; LogUtil's class name makes
     * the stack search report the caller of these static methods.
     */
    private static final Printer printer = new Logger(logConfig, 5, LogUtil.class.getName());

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static String objToString(Object obj) {
        return ObjectUtil.getInstance().objectToString(obj);
    }

    public static void v(String tag, Object obj) {
        printer.v(tag, obj);
    }

    public static void d(String tag, Object obj) {
        printer.d(tag, obj);
    }

    public static void i(String tag, Object obj) {
        printer.i(tag, obj);
    }

    public static void w(String tag, Object obj) {
        printer.w(tag, obj);
    }

    public static void e(String tag, Object obj) {
        printer.e(tag, obj);
    }

    public static void wtf(String tag, Object obj) {
        printer.wtf(tag, obj);
    }

    /**
     * The tag-less forms call the Printer's tag-less methods; no tag is chosen here.
     */
    public static void v(Object obj) {
        printer.v(obj);
    }

    public static void d(Object obj) {
        printer.d(obj);
    }

    public static void i(Object obj) {
        printer.i(obj);
    }

    public static void w(Object obj) {
        printer.w(obj);
    }

    public static void e(Object obj) {
        printer.e(obj);
    }

    public static void wtf(Object obj) {
        printer.wtf(obj);
    }

    /**
     * 日志配置
     */
    public interface LogConfig extends Cloneable {
        /**
         * Each config method returns a LogConfig, so settings can be written as one chained
         * expression.
         */
        LogConfig configAllowLog(boolean enable);

        LogConfig configTagPrefix(String tag);

        LogConfig configEnableTrack(boolean enable);

        LogConfig configLevel(int level);

        LogConfig configWriteLevel(int level);

        LogConfig setLogFileWriteImpl(Appender impl);

        LogConfig configLogPrinter(LogPrinter logPrinter);

        Appender getLogFileWriteImpl();

        boolean isEnable();

        boolean isEnableTrack();

        String getTagPrefix();

        int getLogLevel();

        int getLogWriteLevel();

        LogPrinter getLogPrinter();

        /**
         * Redeclared public with a LogConfig return type, so callers can copy a config without a
         * cast; the interface extends Cloneable for this.
         */
        LogConfig clone();
    }

    /**
     * 日志输出
     */
    public interface Printer {
        void v(String tag, Object object);

        void d(String tag, Object object);

        void i(String tag, Object object);

        void w(String tag, Object object);

        void e(String tag, Object object);

        void wtf(String tag, Object object);

        void v(Object object);

        void d(Object object);

        void i(Object object);

        void w(Object object);

        void e(Object object);

        void wtf(Object object);

        /**
         * Gives access to the config the printer logs with.
         */
        LogConfig getLogConfig();
    }
}
