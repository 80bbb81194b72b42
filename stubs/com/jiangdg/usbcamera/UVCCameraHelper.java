// Stand-in for the UVCCamera helper library (a USB camera device, not rebuilt): it reports one
// attached camera when USB is registered, opens it when permission is requested, and a capture
// writes a plain solid-colour 640x480 JPEG at the given path and reports that path. It shows no
// preview frames, so frame format and preview calls change nothing.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UVCCameraHelper {

    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 480;
    private static UVCCameraHelper instance;

    private OnMyDevConnectListener listener;
    private UVCCamera camera;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private UVCCameraHelper() {
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    public void setDefaultFrameFormat(int format) {
    }

    /**
     * The activity and view are ignored and no USB monitor is created; only the listener is kept,
     * and registerUSB, getUsbDeviceCount and requestPermission all go by it.
     */
    public void initUSBMonitor(Activity activity, CameraViewInterface view, OnMyDevConnectListener listener) {
        this.listener = listener;
    }

    /**
     * The one stand-in camera is reported as attached here; its UsbDevice is null.
     */
    public void registerUSB() {
        if (listener != null) {
            listener.onAttachDev(null);
        }
    }

    public void unregisterUSB() {
    }

    public int getUsbDeviceCount() {
        // One device counts as soon as a listener is set, even before registerUSB, whereas the
        // library counts the USB devices actually attached.
        return listener == null ? 0 : 1;
    }

    public void requestPermission(int index) {
        if (listener == null || index >= getUsbDeviceCount()) {
            return;
        }
        // The camera opens at once, with no permission dialog, and the connection is reported
        // synchronously; the library first asks Android for USB permission and connects only once
        // it is granted.
        camera = new UVCCamera();
        listener.onConnectDev(null, true);
    }

    public UVCCamera getUVCCamera() {
        return camera;
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void startPreview(CameraViewInterface view) {
    }

    public void stopPreview() {
    }

    public void closeCamera() {
        // Only the reference is dropped, since there is no device to close; isCameraOpened then
        // turns false and capturePicture reports null.
        camera = null;
    }

    public void release() {
        closeCamera();
        listener = null;
    }

    /**
     * Reports the path once the picture is written, on the calling thread; null when no camera is
     * open or writing fails.
     */
    public void capturePicture(String path, AbstractUVCCameraHandler.OnCaptureListener captureListener) {
        if (camera == null) {
            captureListener.onCaptureResult(null);
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            captureListener.onCaptureResult(null);
            return;
        } finally {
            bitmap.recycle();
        }
        captureListener.onCaptureResult(path);
    }
}
