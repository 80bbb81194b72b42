/*
 * Writes log lines into one file per day under the app's external files directory. The
 * ContentProvider lifecycle serves only to register this object as the global file Appender when
 * the app starts. Files are opened lazily: the first append, a backward clock jump, or a full day
 * passing since the current file's start of day runs InitLogUtilFile. That method prunes old logs,
 * creates today's file and a cache file, and sets up or redirects the single LogBuffer. flush,
 * flushAsync and release act on that buffer, and release forces the next append to reopen
 * everything.
 */
package com.zalvorix.logutils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.pqpo.librarylog4a.LogBuffer;
import me.pqpo.librarylog4a.appender.Appender;
import me.pqpo.librarylog4a.formatter.DateFileFormatter;
import me.pqpo.librarylog4a.formatter.Formatter;

public class LogProvide extends ContentProvider implements Appender {

    public static final String LOG_INIT_KEY = "log_init";
    private static final String dayType = "yyyy_MM_dd";
    private static final long dayTime = 1000L * 60 * 60 * 24;

    private final Formatter formatter = new DateFileFormatter();
    private final SimpleDateFormat day = new SimpleDateFormat(dayType, Locale.getDefault());
    private final Date date = new Date();

    /**
     * Start of the current file's day in epoch milliseconds; -1 means no file is open yet.
     */
    private long currentFileTime = -1;

    private LogBuffer logBuffer;
    private Context context;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        this.context = context;
        boolean success = true;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle metaData = ai.metaData;
                if (metaData != null) {
                    // Missing meta-data or a missing log_init key leaves the default of true, so
                    // only an explicit false stops self-registration.
                    success = metaData.getBoolean(LOG_INIT_KEY, true);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (success) {
            if (LogUtil.getLogConfig().getLogFileWriteImpl() == null) {
                LogUtil.getLogConfig().setLogFileWriteImpl(this);
            }
        }
        return true;
    }

    private synchronized void InitLogUtilFile(Context context) {
        File externalCacheDir = context.getExternalFilesDir("log");
        File logCacheFile = externalCacheDir == null ? null : new File(externalCacheDir, "cache");
        String logPath = externalCacheDir == null ? null : externalCacheDir.getAbsolutePath();
        String logCacheDir = logCacheFile == null ? null : logCacheFile.getAbsolutePath();
        if (logPath == null || logCacheDir == null) {
            return;
        }
        // Removes regular files in the log directory that were last modified more than 7 days ago,
        // before today's file is created.
        deleteFiles(logPath, 7);
        String logFilePath = newLogFile(logPath);
        String logCacheFilePath = newLogCacheFile(context, logCacheDir);
        date.setTime(System.currentTimeMillis());
        String format = day.format(date.getTime());
        try {
            // Formatting the current time as yyyy_MM_dd and parsing it back truncates it to local
            // midnight. This runs before the path check below, so append does not retry a failed
            // file creation until the day changes.
            currentFileTime = day.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (logFilePath == null || logCacheFilePath == null) {
            return;
        }
        if (logBuffer == null) {
            StatFs statFs = new StatFs(logCacheFilePath);
            int buffSize = 1024 * 8;
            try {
                // The buffer is four filesystem blocks, for example 16384 bytes with 4096-byte
                // blocks; it stays at 8 KiB if the call throws.
                buffSize = (int) statFs.getBlockSizeLong() * 4;
            } catch (Exception ignore) {
            }
            logBuffer = new LogBuffer(logCacheFilePath, buffSize, logFilePath, false, false);
        } else {
            // The existing buffer is reused and pointed at the new day's log file.
            logBuffer.changeLogPath(logFilePath);
        }
    }


    private String newLogCacheFile(Context context, String parent) {
        return createFile(parent + File.separator + context.getPackageName() + ".cache");
    }

    private String newLogFile(String parent) {
        String format = new SimpleDateFormat(dayType, Locale.getDefault()).format(new Date());
        return createFile(parent + File.separator + format + ".log");
    }

    /**
     * Returns the absolute path of an existing or newly created file. Returns null when the parent
     * directory can't be made, the file can't be created, or an exception occurs.
     */
    private String createFile(String imagePath) {
        String filePath = null;
        try {
            File sdcardFile = new File(imagePath);
            if (!sdcardFile.exists()) {
                if (createDir(new File(sdcardFile.getParent()))) {
                    if (sdcardFile.createNewFile())
                        filePath = sdcardFile.getAbsolutePath();
                }
            } else {
                filePath = sdcardFile.getAbsolutePath();
            }
        } catch (Exception e) {
            filePath = null;
        }
        return filePath;
    }

    private void deleteFiles(String imagePath, int days) {
        File sdcardFile = new File(imagePath);
        if (sdcardFile.exists() && sdcardFile.isDirectory()) {
            File[] files = sdcardFile.listFiles();
            if (files != null && files.length != 0) {
                for (File it : files) {
                    // A day count of zero or less deletes every regular file; otherwise only files
                    // older than days times 24 hours are deleted. Subdirectories such as cache are
                    // skipped.
                    if (it.isFile() && days <= 0) {
                        deleteFileSafely(it);
                    } else if (it.isFile() && it.lastModified() < (System.currentTimeMillis() - days * dayTime)) {
                        deleteFileSafely(it);
                    }
                }
            }
        }
    }

    private boolean createDir(File dir) {
        if (!dir.exists()) {
            return dir.mkdirs();
        } else if (dir.isFile()) {
            boolean b = deleteFileSafely(dir);
            if (b) {
                return dir.mkdirs();
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean deleteFileSafely(File file) {
        if (file != null && file.exists()) {
            // Renames the file to a temporary name in the same directory and deletes that. If the
            // rename fails, the file is deleted in place.
            File renameFile = getTmpFile(file, System.currentTimeMillis(), -1);
            if (file.renameTo(renameFile)) {
                return renameFile.delete();
            } else {
                return file.delete();
            }
        }
        return false;
    }

    private File getTmpFile(File file, long time, int index) {
        File result;
        if (index == -1) {
            result = new File(file.getParent() + File.separator + time);
        } else {
            result = new File(file.getParent() + File.separator + time + "(" + index + ")");
        }
        if (result.exists()) {
            // For timestamp T, candidate names go T, then T(0), T(1) and so on, with the index
            // capped at 1000.
            index = (index < 1000) ? (index + 1) : index;
            return getTmpFile(file, time, index);
        }
        return result;
    }

    @Override
    public void append(int logLevel, String logTag, String log) {
        // Example: with currentFileTime at midnight, an append at 23:59 gives a gap under
        // 86,400,000 ms and keeps the file. An append just after the next midnight reaches that
        // gap and reopens.
        long currentDayTime = System.currentTimeMillis() - currentFileTime;
        if (currentFileTime == -1 || currentDayTime < 0 || currentDayTime >= dayTime) {
            InitLogUtilFile(context);
        }
        // If no buffer was ever set up, because the directory or files could not be created, the
        // line is dropped.
        if (logBuffer != null) {
            logBuffer.write(formatter.format(logLevel, logTag, log));
        }
    }

    @Override
    public void flush() {
        if (logBuffer != null) {
            logBuffer.flushSync();
        }
    }

    @Override
    public void flushAsync() {
        if (logBuffer != null) {
            logBuffer.flushAsync();
        }
    }

    @Override
    public void release() {
        // Clearing the day forces the next append to reinitialize and build a fresh LogBuffer.
        currentFileTime = -1;
        if (logBuffer != null) {
            logBuffer.release();
            logBuffer = null;
        }
    }

    @Override
    public Appender clone() {
        // Shared, not copied: a second LogBuffer on the same cache file would overwrite this one's
        // data, so every config writes through this appender.
        return this;
    }

    /**
     * The provider serves no data: delete and update report zero rows, and insert and query return
     * null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "logutils";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
