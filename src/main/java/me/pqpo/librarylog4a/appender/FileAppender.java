/*
 * Writes formatted log entries into a LogBuffer built from the Builder's buffer file, buffer size,
 * log file path and sync flag. Each append runs the formatter and passes the resulting text to the
 * buffer. flush, flushAsync, release and changeLogPath all delegate to that same buffer.
 * Builder.create checks both paths and supplies a DateFileFormatter when none is set, so an
 * appender from the builder always has a formatter.
 */
package me.pqpo.librarylog4a.appender;

import me.pqpo.librarylog4a.LogBuffer;
import me.pqpo.librarylog4a.formatter.DateFileFormatter;
import me.pqpo.librarylog4a.formatter.Formatter;

/**
 * a log appender writed to file
 */
public class FileAppender implements Appender {

    private LogBuffer logBuffer;
    private Formatter formatter;
    private static final int MAX_LENGTH_OF_SINGLE_MESSAGE = 4096;

    private FileAppender(Builder builder) {
        logBuffer = new LogBuffer(builder.bufferFilePath, builder.bufferSize, builder.logFilePath, false, builder.syncFlush);
        // Ignores null, but create has already filled in a default, so the field is set by this
        // point.
        setFormatter(builder.formatter);
    }

    private FileAppender(LogBuffer buffer, Formatter formatter) {
        this.logBuffer = buffer;
        this.formatter = formatter;
    }

    private void setFormatter(Formatter formatter) {
        if (formatter != null) {
            this.formatter = formatter;
        }
    }

    public void changeLogPath(String path) {
        logBuffer.changeLogPath(path);
    }

    @Override
    public void append(int level, String tag, String content) {
        logBuffer.write(formatter.format(level, tag, content));
    }

    @Override
    public void flush() {
        logBuffer.flushSync();
    }

    @Override
    public void flushAsync() {
        logBuffer.flushAsync();
    }

    @Override
    public void release() {
        logBuffer.release();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Appender clone() {
        // Returns the same instance, so every clone shares one LogBuffer and formatter.
        return this;
    }

    public static class Builder {

        private String logFilePath;
        private String bufferFilePath;
        private Formatter formatter;
        private int bufferSize = 1024 * 4;
        /**
         * Passed to LogBuffer as its last argument; it stays false unless setSyncFlush is called.
         */
        private boolean syncFlush;

        private Builder() {
        }

        public Builder setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setLogBufferFilePath(String bufferFilePath) {
            this.bufferFilePath = bufferFilePath;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            // For example, 500 becomes 1024, while 8192 is kept as it is.
            this.bufferSize = bufferSize < 1024 ? 1024 : bufferSize;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setSyncFlush(boolean syncFlush) {
            this.syncFlush = syncFlush;
            return this;
        }

        public FileAppender create() {
            if (logFilePath == null) {
                throw new IllegalArgumentException("logFilePath cannot be null");
            }
            if (bufferFilePath == null) {
                throw new IllegalArgumentException("bufferFilePath cannot be null");
            }
            if (formatter == null) {
                // Storing the default in the builder itself means a reused builder keeps this
                // formatter for later create calls.
                formatter = new DateFileFormatter();
            }
            return new FileAppender(this);
        }

    }
}
