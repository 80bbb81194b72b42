/*
 * Turns any object into log text: objectToString dispatches on the runtime type and recurses into
 * collection and map elements, and largeStringToList cuts long text into pieces of MAX_LENGTH
 * characters. One shared instance is reached through getInstance.
 */
package com.zalvorix.logutils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对象转字符串工具类
 */
class ObjectUtil {

    /**
     * Console output is split into pieces of at most this many characters.
     */
    private static final int MAX_LENGTH = 3 * 1024;

    static ObjectUtil getInstance() {
        // The holder class is only initialized on the first call, and JVM class initialization
        // creates the instance exactly once.
        return ObjectUtilInstance.INSTANCE;
    }

    /**
     * True for null as well as for empty text.
     */
    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Arrays go through ArrayUtil, collections and maps element by element, throwables as their
     * stack trace, anything else through toString.
     */
    String objectToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (ArrayUtil.getInstance().isArray(obj)) {
            return ArrayUtil.getInstance().parseArray(obj);
        }
        if (obj instanceof Collection) {
            StringBuilder builder = new StringBuilder("[");
            Iterator<?> iterator = ((Collection<?>) obj).iterator();
            while (iterator.hasNext()) {
                // Elements are converted recursively and strings are not quoted, so a list of 1,
                // "a" and null gives [1,a,null].
                builder.append(objectToString(iterator.next()));
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }
            return builder.append("]").toString();
        }
        if (obj instanceof Map) {
            StringBuilder builder = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) obj).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = iterator.next();
                // A map with key k and value 2 gives {k=2}, in the map's own iteration order.
                builder.append(objectToString(entry.getKey()))
                        .append("=")
                        .append(objectToString(entry.getValue()));
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }
            return builder.append("}").toString();
        }
        if (obj instanceof Throwable) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ((Throwable) obj).printStackTrace(printWriter);
            printWriter.flush();
            return writer.toString();
        }
        return obj.toString();
    }

    List<String> largeStringToList(String str) {
        List<String> list = new ArrayList<>();
        // For example, 7000 characters give pieces of 3072, 3072 and 856; empty text gives an
        // empty list, and str must not be null.
        for (int start = 0; start < str.length(); start += MAX_LENGTH) {
            list.add(str.substring(start, Math.min(str.length(), start + MAX_LENGTH)));
        }
        return list;
    }

    private static class ObjectUtilInstance {
        private static final ObjectUtil INSTANCE = new ObjectUtil();
    }
}
