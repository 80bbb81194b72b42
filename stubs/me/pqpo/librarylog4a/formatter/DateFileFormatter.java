// Stand-in for the Log4a library's DateFileFormatter (not served): one line
// "yyyy-MM-dd HH:mm:ss.SSS LEVEL/tag: msg" per call, the level named by LevelUtil.
package me.pqpo.librarylog4a.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.pqpo.librarylog4a.LevelUtil;

public class DateFileFormatter implements Formatter {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private final Date date = new Date();

    @Override
    public synchronized String format(int logLevel, String tag, String msg) {
        date.setTime(System.currentTimeMillis());
        return dateFormat.format(date) + " " + LevelUtil.getShortLevelName(logLevel) + "/" + tag + ": " + msg + "\n";
    }
}
