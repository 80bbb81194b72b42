/*
 * Entries are Java-serialized into files named from their type and the MD5 of their key, and every
 * read, write and remove finds its file through fileOf. The static methods work on one default
 * instance set up by setDefaultCacheDir, while get makes per-name instances used through put and
 * getAsObject. Each instance locks itself around file access, and an expired entry is deleted the
 * next time it is read.
 */
package com.example.dryicedevice.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File cache: one directory per cache, one file per key and type. Each file holds the expiry time
 * (0 = never) followed by the serialized value. A missing, expired or unreadable entry reads as
 * null.
 */
public class ACache {

    /**
     * Prefix of the file name, so one key stored both as an object and as a string lands in two
     * separate files.
     */
    private static final String TYPE_OBJECT = "OBJECT";
    private static final String TYPE_STRING = "STRING";

    /**
     * Set by setDefaultCacheDir; until then the static methods read null and store nothing.
     */
    private static ACache defaultCache;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * The cache named cacheName under the context's cache directory.
     */
    public static ACache get(Context context, String cacheName) {
        // Makes a new instance on every call; two instances over one directory share the files but
        // not the lock.
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public static void setDefaultCacheDir(String path) {
        // Replaces any earlier default; entries in the old directory stay on disk but are no
        // longer reached.
        defaultCache = new ACache(new File(path));
    }

    public static Object getObject(String key) {
        return defaultCache == null ? null : defaultCache.read(TYPE_OBJECT, key);
    }

    public static void putObject(String key, Serializable value) {
        if (defaultCache != null) {
            defaultCache.write(TYPE_OBJECT, key, value, 0);
        }
    }

    public static String getString(String key) {
        return defaultCache == null ? null : (String) defaultCache.read(TYPE_STRING, key);
    }

    public static void putString(String key, String value) {
        putString(key, value, 0);
    }

    /**
     * The entry is gone saveTimeSeconds after it is written; 0 or less keeps it for good.
     */
    public static void putString(String key, String value, int saveTimeSeconds) {
        if (defaultCache != null) {
            defaultCache.write(TYPE_STRING, key, value, saveTimeSeconds);
        }
    }

    /**
     * type is "OBJECT" or "STRING", the kind the entry was stored as.
     */
    public static void removeKey(String type, String key) {
        if (defaultCache != null) {
            defaultCache.remove(type, key);
        }
    }

    public void put(String key, Serializable value) {
        write(TYPE_OBJECT, key, value, 0);
    }

    public Object getAsObject(String key) {
        return read(TYPE_OBJECT, key);
    }

    public synchronized void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void remove(String type, String key) {
        fileOf(type, key).delete();
    }

    private synchronized void write(String type, String key, Serializable value, int saveTimeSeconds) {
        // Seconds become an absolute millisecond deadline, and the 1000L keeps the product in
        // long. For 3600 the entry expires 3,600,000 ms after now.
        long deadline = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        // Recreates the directory in case it was removed after construction.
        cacheDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(type, key)))) {
            out.writeLong(deadline);
            out.writeObject(value);
        } catch (Exception e) {
            // Opening the stream has already truncated any earlier value, so a failed overwrite
            // leaves no entry at all, not the old one.
            fileOf(type, key).delete();
        }
    }

    private synchronized Object read(String type, String key) {
        File file = fileOf(type, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long deadline = in.readLong();
            // A deadline of 0 never expires; otherwise the entry stays readable until the current
            // time passes the deadline.
            if (deadline > 0 && System.currentTimeMillis() > deadline) {
                in.close();
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is hashed (MD5) so any text makes a valid file name.
     */
    private File fileOf(String type, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, which BigInteger drops, so every name is the type, an
            // underscore and exactly 32 hex digits.
            return new File(cacheDir, type + "_" + String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
