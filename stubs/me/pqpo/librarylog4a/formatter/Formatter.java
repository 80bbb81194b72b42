// Stand-in for the Log4a library's Formatter (not served): turns one log call into the text
// written to the log file.
package me.pqpo.librarylog4a.formatter;

public interface Formatter {

    String format(int logLevel, String tag, String msg);
}
