// Stand-in for the AndroidPicker library's FilePicker (not served): only the setters that
// ReportFragment.getPathSelectPicker calls; they keep the values. Nothing in the app shows it.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.ViewGroup;

public class FilePicker {

    private final Activity activity;
    private String rootPath;
    private String currentPath;
    private CharSequence submitText = "OK";
    private CharSequence cancelText = "Cancel";
    private CharSequence titleText = "";
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight;
    private int topHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int cancelTextSize;
    private int submitTextSize;
    private int titleTextSize;

    /**
     * The mode argument is ignored here, while the library's picker uses it to list either files
     * or directories.
     */
    public FilePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRootPath(String path) {
        rootPath = path;
        currentPath = path;
    }

    public void setSubmitText(CharSequence text) {
        submitText = text;
    }

    public void setCancelText(CharSequence text) {
        cancelText = text;
    }

    public void setTitleText(int textRes) {
        titleText = activity.getString(textRes);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setCancelTextSize(int px) {
        cancelTextSize = px;
    }

    public void setSubmitTextSize(int px) {
        submitTextSize = px;
    }

    public void setTitleTextSize(int px) {
        titleTextSize = px;
    }
}
