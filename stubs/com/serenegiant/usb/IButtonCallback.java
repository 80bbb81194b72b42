// Stand-in for the UVCCamera library (a USB camera device, not rebuilt): the camera's hardware
// button callback. The stand-in camera has no button, so nothing calls it.
package com.serenegiant.usb;

public interface IButtonCallback {

    void onButton(int button, int state);
}
