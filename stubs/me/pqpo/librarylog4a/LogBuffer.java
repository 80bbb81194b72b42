// Stand-in for the Log4a library's LogBuffer (its real buffer is a native mmap, not served): a
// Java buffer that keeps written text in memory up to capacity bytes and then appends it to the
// log file. As with the mmap, buffers on the same buffer path share what is pending. compress is
// not applied.
package me.pqpo.librarylog4a;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LogBuffer {

    /**
     * What is pending for each buffer path; every access holds this map's lock.
     */
    private static final Map<String, ByteArrayOutputStream> pending = new HashMap<>();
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

    private ByteArrayOutputStream buffer() {
        ByteArrayOutputStream buffer = pending.get(bufferPath);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            pending.put(bufferPath, buffer);
        }
        return buffer;
    }

    public void write(String log) {
        boolean full;
        synchronized (pending) {
            if (released) {
                return;
            }
            ByteArrayOutputStream buffer = buffer();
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

    public void flushSync() {
        synchronized (pending) {
            ByteArrayOutputStream buffer = buffer();
            if (logPath == null || buffer.size() == 0) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(logPath, true)) {
                buffer.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer.reset();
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
