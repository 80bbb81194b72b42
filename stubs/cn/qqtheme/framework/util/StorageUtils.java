// Stand-in for the AndroidPicker library's StorageUtils (not served).
package cn.qqtheme.framework.util;

import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The external storage root, ending with a separator.
     */
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
