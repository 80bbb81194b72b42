/*
 * Formats an object into text and routes it by level to the console printer and the file appender,
 * both taken from a LogConfig. Every level method funnels into logObject. logObject applies the
 * enable switch and the two thresholds and converts non-string values through ObjectUtil. It can
 * also prefix the caller's class, method and source position, found by walking the thread's stack.
 * It then hands long text to printLog in pieces and the whole text to the appender.
 */
package com.zalvorix.logutils;

import java.util.List;

import me.pqpo.librarylog4a.appender.Appender;

public class Logger implements LogUtil.Printer {

    private LogUtil.LogConfig mLogConfig;
    /**
     * Used whenever the config has no printer or its printer declines a message.
     */
    private LogPrinter defPrint = new DefaultLogPrinter();
    /**
     * The stack search starts at this index to skip the frames of the stack walk itself. The first
     * findStackClassName frame found from there is taken as the logging call, and the frame after
     * it as the caller.
     */
    private int stackOffset = 5;
    /**
     * Class whose frames mark the logging call. The package-private constructor can set another
     * class, so that the frame after that class is reported instead.
     */
    private String findStackClassName = Logger.class.getName();

    public Logger() {
        // Uses a clone of the global config, so later changes to the global settings don't reach
        // this logger. The file appender and printer are whatever their own clone returns.
        this.mLogConfig = LogUtil.getLogConfig().clone();
    }

    public Logger(String mTagPrefix) {
        this.mLogConfig = LogUtil.getLogConfig().clone();
        this.mLogConfig.configTagPrefix(mTagPrefix);
    }

    public Logger(LogUtil.LogConfig logConfig) {
        // The given config is used as is, not copied.
        this.mLogConfig = logConfig;
    }

    Logger(LogUtil.LogConfig logConfig, int stackOffset, String findStackClassName) {
        this.mLogConfig = logConfig;
        this.stackOffset = stackOffset;
        this.findStackClassName = findStackClassName;
    }

    private void logString(int logType, String logTag, String logContent) {
        // Text over 3072 characters is printed as the separate pieces that
        // ObjectUtil.largeStringToList returns; the file appender still receives it whole.
        if (logContent.length() > 3 * 1024) {
            List<String> childStringList = ObjectUtil.getInstance().largeStringToList(logContent);
            //对于超长文本通过调用该方法进行截取，防止超过限制
            for (String it : childStringList) {
                printLog(logType, logTag, it);
            }
        } else {
            printLog(logType, logTag, logContent);
        }
    }

    private void logObject(int logType, String logTag, Object logContent) {
        if (!mLogConfig.isEnable()) {
            return;
        }
        int outLevel = mLogConfig.getLogLevel();
        int fileLevel = mLogConfig.getLogWriteLevel();
        // Example: with console level 3 and file level 5, a debug call (2) stops here. A warning
        // (4) is printed but not written, and an error (5) does both.
        if (logType < outLevel && logType < fileLevel) {//低于输出等级和存文件等级就不需要处理了
            return;
        }
        String outContent;
        if (logContent instanceof String) {
            //对于字符串来说不需要额外格式化，格式化会导致一些特殊字符被转换
            outContent = logContent.toString();
        } else {
            outContent = ObjectUtil.getInstance().objectToString(logContent);
        }
        //是否拼接相关类信息
        if (mLogConfig.isEnableTrack()) {
            //这里只是为了拼接类信息
            outContent = getTopStackInfo() + ": " + outContent;
        }
        //满足等级才输出
        if (logType >= outLevel) {
            logString(logType, logTag, outContent);
        }
        Appender appender;
        //满足等级且存在日志文件才写入
        if ((appender = mLogConfig.getLogFileWriteImpl()) != null && (logType >= fileLevel)) {
            appender.append(logType, logTag, outContent);
        }
    }

    /**
     * 获取当前调用者堆栈信息
     *
     * @return 当前调用者堆栈信息
     */
    private StackTraceElement getCurrentStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = getSstackOffset(stackTrace);
        if (index == -1) {
            return null;
        }
        return stackTrace[index];
    }

    /**
     * 获取堆栈位置
     *
     * @param trace 调用栈
     * @return 位置
     */
    private int getSstackOffset(StackTraceElement[] trace) {
        // Returns the index just after the first matching frame at or beyond stackOffset, or -1 if
        // no frame matches.
        for (int i = stackOffset; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if (name.equals(findStackClassName)) {
                return ++i;
            }
        }
        return -1;
    }

    /**
     * 获取相关信息
     *
     * @return 相关信息
     */
    private String getTopStackInfo() {
        StackTraceElement caller = getCurrentStackTrace();
        if (null == caller) {
            return "Null Stack Trace";
        }
        String stackTrace = caller.toString();
        stackTrace = stackTrace.substring(stackTrace.lastIndexOf('('));
        String className = caller.getClassName();
        return String.format("%s.%s%s",
                className.substring(className.lastIndexOf(".") + 1),
                caller.getMethodName(), stackTrace);
    }

    /**
     * Level numbers are v 1, d 2, i 3, w 4, e 5 and wtf 6, matching DefaultLogPrinter.
     */
    @Override
    public void d(String tag, Object object) {
        logObject(2, tag, object);
    }

    @Override
    public void e(String tag, Object object) {
        logObject(5, tag, object);
    }

    @Override
    public void w(String tag, Object object) {
        logObject(4, tag, object);
    }

    @Override
    public void i(String tag, Object object) {
        logObject(3, tag, object);
    }

    @Override
    public void v(String tag, Object object) {
        logObject(1, tag, object);
    }

    @Override
    public void wtf(String tag, Object object) {
        logObject(6, tag, object);
    }

    /**
     * Without a tag, the config's prefix is used, which falls back to "LogUtils".
     */
    @Override
    public void d(Object object) {
        logObject(2, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public void e(Object object) {
        logObject(5, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public void w(Object object) {
        logObject(4, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public void i(Object object) {
        logObject(3, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public void v(Object object) {
        logObject(1, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public void wtf(Object object) {
        logObject(6, mLogConfig.getTagPrefix(), object);
    }

    @Override
    public LogUtil.LogConfig getLogConfig() {
        return mLogConfig;
    }

    private void printLog(int logType, String logTag, String logContent) {
        LogPrinter logPrinter;
        // A custom printer that returns true has handled the message; otherwise the message also
        // goes to DefaultLogPrinter.
        if ((logPrinter = mLogConfig.getLogPrinter()) != null) {
            if (logPrinter.printLog(logType, logTag, logContent)) {
                return;
            }
        }
        defPrint.printLog(logType, logTag, logContent);
    }

}
