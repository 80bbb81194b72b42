/*
 * Mutable holder for one logger's settings: an on/off switch, caller tracking, a tag prefix,
 * separate level thresholds for console output and file writing, an optional file Appender and an
 * optional LogPrinter. Each config method stores its value and returns the same object, so calls
 * can be chained. Logger reads the values back on every log call.
 */
package com.zalvorix.logutils;

import me.pqpo.librarylog4a.appender.Appender;

class LogConfigImpl implements LogUtil.LogConfig {

    //是否允许打印日志
    private boolean enable = true;
    //在Log中拼接类信息
    private boolean enableTrack = false;
    //Log默认的前缀TAG
    private String tagPrefix;
    /**
     * Levels run from 1 (verbose) to 6 (wtf). A message prints when its level is at least logLevel
     * and goes to the file when it is at least logWriteLevel, so the default of 1 lets every level
     * through.
     */
    private int logLevel = 1;
    private int logWriteLevel = 1;
    private Appender fileInterface;
    /**
     * When this is null, or when its printLog returns false, Logger falls back to
     * DefaultLogPrinter.
     */
    private LogPrinter logPrinter;

    LogConfigImpl() {

    }

    /**
     * Appender and printer go through their own clone(); LogProvide returns itself, so a Logger
     * built from the copy writes to the same file buffer. Null stays null.
     */
    @Override
    public LogConfigImpl clone() {
        LogConfigImpl logConfig = new LogConfigImpl();
        logConfig.enable = enable;
        logConfig.enableTrack = enableTrack;
        logConfig.tagPrefix = tagPrefix;
        logConfig.logLevel = logLevel;
        logConfig.logWriteLevel = logWriteLevel;
        logConfig.fileInterface = fileInterface == null ? null : fileInterface.clone();
        logConfig.logPrinter = logPrinter == null ? null : logPrinter.clone();
        return logConfig;
    }

    @Override
    public LogUtil.LogConfig configAllowLog(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public LogUtil.LogConfig configTagPrefix(String tag) {
        this.tagPrefix = tag;
        return this;
    }

    @Override
    public LogUtil.LogConfig configEnableTrack(boolean enable) {
        this.enableTrack = enable;
        return this;
    }

    @Override
    public LogUtil.LogConfig configLevel(int level) {
        this.logLevel = level;
        return this;
    }

    @Override
    public LogUtil.LogConfig configWriteLevel(int level) {
        this.logWriteLevel = level;
        return this;
    }

    @Override
    public LogUtil.LogConfig setLogFileWriteImpl(Appender impl) {
        this.fileInterface = impl;
        return this;
    }

    @Override
    public LogUtil.LogConfig configLogPrinter(LogPrinter logPrinter) {
        this.logPrinter = logPrinter;
        return this;
    }

    @Override
    public Appender getLogFileWriteImpl() {
        return fileInterface;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public boolean isEnableTrack() {
        return enableTrack;
    }

    @Override
    public String getTagPrefix() {
        // An unset prefix, or one that ObjectUtil.isEmpty reports as empty, yields the tag
        // "LogUtils".
        if (ObjectUtil.isEmpty(tagPrefix))
            return "LogUtils";
        return tagPrefix;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public int getLogWriteLevel() {
        return logWriteLevel;
    }

    @Override
    public LogPrinter getLogPrinter() {
        return logPrinter;
    }
}
