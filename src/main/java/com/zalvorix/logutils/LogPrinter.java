package com.zalvorix.logutils;

/**
 * 允许自定义日志打印实现
 */
public interface LogPrinter extends Cloneable {

    /**
     * 打印日志
     *
     * @param level 日志等级
     * @param tag   日志标签
     * @param log   数据
     * @return 是否已处理，返回false时继续使用默认的打印
     */
    boolean printLog(int level, String tag, String log);

    /**
     * 复制一个相同的实例
     *
     * @return 返回一个相同对象
     */
    LogPrinter clone();
}
