// Stand-in for the Log4a library's LogBuffer (its real buffer is a native mmap, not served): a
// Java buffer that appends written text to the buffer file and, once that holds capacity bytes or
// on a flush, moves it to the end of the log file. As with the mmap, buffers on the same buffer
// path share what is pending. compress is not applied.
package me.pqpo.librarylog4a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LogBuffer {

    private static final Object lock = new Object();
    private static final ExecutorService flushExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LogBuffer-flush");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String bufferPath;
    private final int bufferSize;
    private final boolean compress;
    private final boolean syncFlush;
    private volatile String logPath;
    private volatile boolean released;

    public LogBuffer(String bufferPath, int capacity, String logPath, boolean compress, boolean syncFlush) {
        this.bufferPath = bufferPath;
        this.bufferSize = capacity;
        this.logPath = logPath;
        this.compress = compress;
        this.syncFlush = syncFlush;
    }

    public void write(String log) {
        long size;
        synchronized (lock) {
            if (released) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(bufferPath, true)) {
                out.write(log.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            size = new File(bufferPath).length();
        }
        if (size >= bufferSize) {
            if (syncFlush) {
                flushSync();
            } else {
                flushAsync();
            }
        }
    }

    public void flushSync() {
        synchronized (lock) {
            File buffer = new File(bufferPath);
            if (logPath == null || buffer.length() == 0) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(logPath, true);
                 RandomAccessFile pending = new RandomAccessFile(buffer, "rw")) {
                out.write(Files.readAllBytes(buffer.toPath()));
                pending.setLength(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void flushAsync() {
        flushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushSync();
            }
        });
    }

    /**
     * What is buffered so far goes to the old file before the path changes.
     */
    public void changeLogPath(String path) {
        synchronized (lock) {
            flushSync();
            logPath = path;
        }
    }

    public void release() {
        synchronized (lock) {
            flushSync();
            released = true;
        }
    }

    public String getLogPath() {
        return logPath;
    }

    public String getBufferPath() {
        return bufferPath;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public boolean isCompress() {
        return compress;
    }

    public boolean isSyncFlush() {
        return syncFlush;
    }
}
