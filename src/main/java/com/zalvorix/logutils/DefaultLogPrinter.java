/*
 * Fallback LogPrinter that sends each message straight to android.util.Log at the matching
 * priority and always reports it as handled.
 */
package com.zalvorix.logutils;

import android.util.Log;

/**
 * 默认的打印实现
 */
class DefaultLogPrinter implements LogPrinter {
    /**
     * 实现类直接调用Log输出日志
     */
    @Override
    public boolean printLog(int level, String tag, String log) {
        // Levels 1 to 6 map to v, d, i, w, e and wtf; any other value prints as verbose.
        switch (level) {
            case 1:
                Log.v(tag, log);
                break;
            case 2:
                Log.d(tag, log);
                break;
            case 5:
                Log.e(tag, log);
                break;
            case 4:
                Log.w(tag, log);
                break;
            case 3:
                Log.i(tag, log);
                break;
            case 6:
                Log.wtf(tag, log);
                break;
            default:
                Log.v(tag, log);
                break;
        }
        return true;
    }

    @Override
    public LogPrinter clone() {
        // Holds no state, so the same instance serves as its own copy.
        return this;
    }
}
