/*
 * Shows a live USB camera preview in a dialog and captures a still photo to a file, reporting
 * through CaptureCallback. Starting the dialog registers the USB monitor; a device attach then
 * requests permission for the first camera once and sets isRequest, which capturePhoto requires. A
 * connected camera's hardware button is routed to onButton, which clicks photo_camera_view only if
 * a second has passed since the last accepted press. Preview follows the camera surface's creation
 * and destruction, tracked by isPreview, and stopping the dialog unregisters USB and releases the
 * helper.
 */
package com.example.dryicedevice.view

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.SystemClock
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.example.dryicedevice.utils.FileUtil
import com.example.dryicedevice.utils.Toast
import com.jiangdg.usbcamera.UVCCameraHelper
import com.serenegiant.usb.IButtonCallback
import com.serenegiant.usb.common.AbstractUVCCameraHandler
import com.serenegiant.usb.widget.CameraViewInterface
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReportPhotoDialog(context: Context, rootView:ViewGroup) : BaseDialog(context,rootView),
    CameraViewInterface.Callback, IButtonCallback{

    interface CaptureCallback{
        fun callback(success : Boolean,path : String?)
    }
    /**
     * Read when a capture finishes, not when it starts, so a later capturePhoto call redirects the
     * result of an earlier pending capture.
     */
    internal var captureCallback : CaptureCallback? = null
    internal var captureSuccess : Boolean = false
    internal val logger = Logger(javaClass.simpleName)
    private val dialogView by lazy { this.layoutInflater.inflate(R.layout.dialog_photo_graph,null,false) }
    private val surfaceView by lazy { this.dialogView.findViewById<View>(R.id.photo_surface_view) as  CameraViewInterface}
    private val photo_camera_view by lazy { this.dialogView.findViewById<View>(R.id.photo_camera_view) }
    internal val mCameraHelper : UVCCameraHelper

    init {
        surfaceView.setCallback(this)
        mCameraHelper = UVCCameraHelper.getInstance()
        mCameraHelper.setDefaultFrameFormat(0)
        //初始化设备
        mCameraHelper.initUSBMonitor(context as Activity, surfaceView, object : UVCCameraHelper.OnMyDevConnectListener{
            override fun onAttachDev(device: UsbDevice?) {
                logger.d("usb device attach")
                // Permission is requested only for device index 0 and only once until a detach
                // clears isRequest; with no USB device counted the user gets a toast instead.
                if(mCameraHelper != null && mCameraHelper.getUsbDeviceCount() != 0){
                    // 请求打开摄像头
                    if (!isRequest){
                        isRequest = true
                        mCameraHelper?.apply {
                            requestPermission(0)
                        }
                    }
                    return
                }
                Toast.show("check no usb camera")
            }

            override fun onDettachDev(device: UsbDevice?) {
                logger.d("usb device dettach")
                if (isRequest){
                    isRequest = false
                    mCameraHelper.closeCamera()
                    Toast.show("${device?.deviceName} is out")
                }
            }

            override fun onConnectDev(device: UsbDevice?, isConnected: Boolean) {
                logger.d("device connect ,set button call back")
                // Wires the camera's hardware button to onButton whatever isConnected says; a null
                // camera is skipped.
                mCameraHelper.getUVCCamera()?.setButtonCallback(this@ReportPhotoDialog)
            }

            override fun onDisConnectDev(device: UsbDevice?) {
                logger.i("on connect usb devices")
            }

        })
        setContentView(dialogView)
        setOnDismissListener {
        }
    }

    private var isPreview = false
    private var isRequest = false
    private var photoPath : String ? = null

    private var time : Long = -1
    override fun onButton(button: Int, state: Int) {
        logger.i("IButtonCallback, button:${button} ,statu:${state}")
        // Presses at 5000 ms and 5600 ms: the second is ignored and time stays 5000, so a press at
        // 6100 ms passes.
        if(SystemClock.elapsedRealtime() - time < 1000){
            logger.i("IButtonCallback time < 1000 ,return")
            return
        }
        time = SystemClock.elapsedRealtime()
        // Forwards the press as a click on the capture button; callOnClick returns false when that
        // view has no click listener.
        val callbackResult =photo_camera_view.callOnClick()
        logger.d("call photo_camera_view on click action result:${callbackResult}")
    }

    override val view: View get() {
        return dialogView
    }


    override fun setDialogWandH() {

        val dialogHeight = (1000*context.resources.displayMetrics.density).toInt()
        val dialogWidth = (1200*context.resources.displayMetrics.density).toInt()
        logger.d("dialog width:${dialogWidth} ,dialog height:${dialogHeight}")
        val p: WindowManager.LayoutParams? = window?.attributes
        if(p != null){
            p.apply {
                height = dialogHeight
                width = dialogWidth
            }
            window?.attributes = p
        }
        // After sizing, hands WaitDialog.runAndShow a task that sleeps 500 ms; a failed sleep is
        // only logged.
        WaitDialog.runAndShow(context,{
            try {
                Thread.sleep(500)
            }catch (e:Exception){
                LogUtil.w("wait dialog sleep error,e:${LogUtil.objToString(e)}")
            }
        },null)
    }

    override fun onStart() {
        super.onStart()
        logger.d("report photo dialog onStart")
        mCameraHelper.registerUSB()
    }
    override fun onStop() {
        super.onStop()
        logger.d("report photo dialog onStop")
        mCameraHelper.unregisterUSB()
        onDestroy()
    }
    private fun onDestroy() {
        mCameraHelper.release()
    }

    fun capturePhoto(path : String,callback: CaptureCallback?){
        // isRequest is the readiness check: without an attached camera whose permission was
        // requested, the caller gets false with the given path at once.
        if (!isRequest){
            Toast.show(context.getString(R.string.camera_device_is_zero))
            callback?.callback(false,path)
            return
        }
        photoPath = path
        captureCallback = callback
        logger.d("capture photo img,save path:${path}")
        if (path.isEmpty()){
            logger.e("capture photo path is null,please check code,path:${path}")
            captureCallback?.callback(false,path)
            return
        }
        // The file work and capture request run in a GlobalScope coroutine, so capturePhoto
        // returns before the result, which arrives through onCaptureResult.
        GlobalScope.launch {
            val file = File(path)
            // Whatever sits at the path is handed to deleteFilesSafely first, before
            // capturePicture is asked to write there.
            FileUtil.instance.deleteFilesSafely(file)
            mCameraHelper.capturePicture(path,object : AbstractUVCCameraHandler.OnCaptureListener{
                override fun onCaptureResult(picPath: String?) {
                    // A non-null path alone is not enough; the file must also exist on disk.
                    captureSuccess = (picPath != null && checkFileExist(picPath))
                    logger.i("capture call back ,success:${captureSuccess} ,picPath:${picPath}" )
                    if (captureCallback == null){
                        logger.w("capture call back is null")
                    }
                    captureCallback?.callback(captureSuccess,picPath)
                }
            })
        }
    }
    internal fun checkFileExist(path: String):Boolean{
        val file = File(path)
        logger.d("check capture path:${path} exist:${file.exists()}")
        return file.exists()
    }

    override fun onSurfaceChanged(p0: CameraViewInterface?, p1: Surface?, p2: Int, p3: Int) {
        logger.i("camera view surface changed")
    }

    override fun onSurfaceCreated(p0: CameraViewInterface?, p1: Surface?) {
        logger.i("camera view surface created")
        // isPreview keeps a recreated surface from starting a second preview; if the camera is not
        // open yet, no preview starts here.
        if (!isPreview && mCameraHelper.isCameraOpened()){
            mCameraHelper.startPreview(surfaceView)
            isPreview = true
        }
    }

    override fun onSurfaceDestroy(p0: CameraViewInterface?, p1: Surface?) {
        logger.i("camera view surface destroy")
        // Stops only a preview this dialog started, then clears isPreview so the next surface can
        // start one.
        if (isPreview && mCameraHelper.isCameraOpened()){
            mCameraHelper.stopPreview()
            isPreview = false
        }
    }
}
