// Stand-in for the UVCCamera library (a USB camera device, not rebuilt): only the capture
// listener that UVCCameraHelper.capturePicture reports to.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }
}
