// Stand-in for the Log4a library's LogBuffer (its real buffer is a native mmap, not served): a
// Java buffer that keeps written text in memory up to capacity bytes and then appends it to the
// log file. The buffer file path is only kept for its getter, and compress is not applied.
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

    private final String bufferPath;
    private final int bufferSize;
    private final boolean compress;
    private final boolean syncFlush;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String logPath;
    private boolean released;

    public LogBuffer(String bufferPath, int capacity, String logPath, boolean compress, boolean syncFlush) {
        this.bufferPath = bufferPath;
        this.bufferSize = capacity;
        this.logPath = logPath;
        this.compress = compress;
        this.syncFlush = syncFlush;
    }

    public void write(String log) {
        boolean full;
        synchronized (this) {
            if (released) {
                return;
            }
            byte[] bytes = log.getBytes(StandardCharsets.UTF_8);
            buffer.write(bytes, 0, bytes.length);
            full = buffer.size() >= bufferSize;
        }
        if (full) {
            if (syncFlush) {
                flushSync();
            } else {
                flushAsync();
            }
        }
    }

    public synchronized void flushSync() {
        if (buffer.size() == 0 || logPath == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(logPath, true)) {
            buffer.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.reset();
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
    public synchronized void changeLogPath(String path) {
        flushSync();
        logPath = path;
    }

    public synchronized void release() {
        flushSync();
        released = true;
    }

    public synchronized String getLogPath() {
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
