// Stand-in for the UVCCamera library (a USB camera device, not rebuilt): the opened camera, which
// keeps the button callback it is given.
package com.serenegiant.usb;

public class UVCCamera {

    private IButtonCallback buttonCallback;

    public void setButtonCallback(IButtonCallback callback) {
        buttonCallback = callback;
    }
}
