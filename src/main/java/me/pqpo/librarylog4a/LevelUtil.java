/*
 * Maps numeric log levels 1 to 6 onto short names, and shows out-of-range levels as an offset from
 * V or E.
 */
package me.pqpo.librarylog4a;

public class LevelUtil {

    /**
     * level to short name
     */
    public static String getShortLevelName(int level) {
        switch (level) {
            case 1:
                return "V";
            case 2:
                return "D";
            case 3:
                return "I";
            case 4:
                return "W";
            case 5:
                return "E";
            case 6:
                return "WTF";
            default:
                // Level 0 gives V-2 and level 7 gives E+2.
                return level < 2 ? "V-" + (2 - level) : "E+" + (level - 5);
        }
    }

}
