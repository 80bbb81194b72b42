// Stand-in for the Log4a library's LogBuffer (its real buffer is a native mmap, not served): a
// Java buffer that keeps written text in memory up to capacity bytes and then appends it to the
// log file. The buffer path and compress are not used.
package me.pqpo.librarylog4a;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LogBuffer {

    private static final ExecutorService flushExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LogBuffer-flush");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int bufferSize;
    private final boolean syncFlush;
    /**
     * What is pending; every access holds this buffer's lock.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile String logPath;
    private volatile boolean released;

    public LogBuffer(String bufferPath, int capacity, String logPath, boolean compress, boolean syncFlush) {
        this.bufferSize = capacity;
        this.logPath = logPath;
        this.syncFlush = syncFlush;
    }

    /**
     * Written text is held only in Java memory until a flush, so it is lost if the process dies;
     * Log4a's mmap buffer keeps unflushed text in the buffer file.
     */
    public void write(String log) {
        boolean full;
        synchronized (pending) {
            if (released) {
                return;
            }
            byte[] bytes = log.getBytes(StandardCharsets.UTF_8);
            pending.write(bytes, 0, bytes.length);
            full = pending.size() >= bufferSize;
        }
        if (full) {
            if (syncFlush) {
                flushSync();
            } else {
                flushAsync();
            }
        }
    }

    public void flushSync() {
        synchronized (pending) {
            if (logPath == null || pending.size() == 0) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(logPath, true)) {
                pending.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            pending.reset();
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
        synchronized (pending) {
            flushSync();
            logPath = path;
        }
    }

    public void release() {
        synchronized (pending) {
            flushSync();
            released = true;
        }
    }
}
