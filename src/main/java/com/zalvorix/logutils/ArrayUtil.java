/*
 * Turns any array, nested or primitive, into a bracketed string for logging. parseArray is the
 * entry point: it fills one StringBuilder through traverseArray. traverseArray reads the array's
 * dimension and element type from the JVM type name that the default Object.toString shows for
 * arrays, such as "[[I@...". Arrays of two or more dimensions recurse element by element.
 * One-dimensional primitive arrays go to Arrays.toString, and object arrays hand each element to
 * ObjectUtil. The single shared instance holds no state.
 */
package com.zalvorix.logutils;

import java.util.Arrays;

/**
 * 数组工具类
 */
class ArrayUtil {

    /**
     * Returns the one instance, which the holder class builds lazily on the first call.
     */
    static ArrayUtil getInstance() {
        return ArrayUtilInstance.INSTANCE;
    }

    /**
     * Counts the leading '[' of the default array toString, which begins with the class name:
     * "[[I@..." gives 2 and "[I@..." gives 1.
     */
    private int getArrayDimension(Object obj) {
        int ret = 0;
        String name = obj.toString();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '[') {
                ret++;
            } else {
                break;
            }
        }
        return ret;
    }

    boolean isArray(Object obj) {
        return obj.getClass().isArray();
    }

    /**
     * Picks the type letter after the last '[': I, J, Z and so on for primitives, and L for object
     * arrays. Non-arrays give 0.
     */
    private char getType(Object obj) {
        if (isArray(obj)) {
            String name = obj.toString();
            return name.substring(name.lastIndexOf("[") + 1, name.lastIndexOf("[") + 2).charAt(0);
        }
        return 0;
    }

    private void traverseArray(StringBuilder stringBuilder, Object obj) {
        if (isArray(obj)) {
            int dimension = getArrayDimension(obj);
            // Nested arrays are walked as Object[] because each element is itself an array. For
            // {{1,2},{3}} the result is "[[1, 2],[3]]": levels are joined by a bare comma, while
            // Arrays.toString puts a space after each comma inside.
            if (dimension != 1) {
                stringBuilder.append("[");
                for (int i = 0; i < ((Object[]) obj).length; i++) {
                    traverseArray(stringBuilder, ((Object[]) obj)[i]);
                    if (i != ((Object[]) obj).length - 1) {
                        stringBuilder.append(",");
                    }
                }
                stringBuilder.append("]");
            } else {
                char type = getType(obj);
                switch (type) {
                    case 'C':
                        char[] chars = (char[]) obj;
                        stringBuilder.append(Arrays.toString(chars));
                        break;
                    case 'B':
                        byte[] bytes = (byte[]) obj;
                        stringBuilder.append(Arrays.toString(bytes));
                        break;
                    case 'S':
                        short[] shorts = (short[]) obj;
                        stringBuilder.append(Arrays.toString(shorts));
                        break;
                    case 'I':
                        int[] ints = (int[]) obj;
                        stringBuilder.append(Arrays.toString(ints));
                        break;
                    case 'J':
                        long[] longs = (long[]) obj;
                        stringBuilder.append(Arrays.toString(longs));
                        break;
                    case 'F':
                        float[] floats = (float[]) obj;
                        stringBuilder.append(Arrays.toString(floats));
                        break;
                    case 'D':
                        double[] doubles = (double[]) obj;
                        stringBuilder.append(Arrays.toString(doubles));
                        break;
                    case 'Z':
                        boolean[] booleans = (boolean[]) obj;
                        stringBuilder.append(Arrays.toString(booleans));
                        break;
                    // Object elements are formatted one by one through ObjectUtil and joined with
                    // a bare comma, with no space.
                    case 'L':
                        Object[] array = (Object[]) obj;
                        stringBuilder.append("[");
                        for (int i = 0; i < array.length; i++) {
                            stringBuilder.append(ObjectUtil.getInstance().objectToString(array[i]));
                            if (i != array.length - 1) {
                                stringBuilder.append(",");
                            }
                        }
                        stringBuilder.append("]");
                        break;
                    default:
                        stringBuilder.append(Arrays.toString((Object[]) obj));
                        break;
                }
            }
        } else {
            stringBuilder.append("not a array!!");
        }
    }

    String parseArray(Object o) {
        StringBuilder stringBuilder = new StringBuilder();
        traverseArray(stringBuilder, o);
        return stringBuilder.toString();
    }

    private static class ArrayUtilInstance {
        private static final ArrayUtil INSTANCE = new ArrayUtil();
    }
}
