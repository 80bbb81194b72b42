// Stand-in for the AndroidAutoSize library (not served). The real one rescales the global display
// density to a design width; this stand-in leaves the metrics as they are.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
