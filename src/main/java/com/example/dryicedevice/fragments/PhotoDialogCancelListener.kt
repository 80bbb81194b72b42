/*
 * Closes the fragment's photo dialog whenever a dialog reports a cancel, such as a back press.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.content.DialogInterface

/**
 * photo dialog cancel
 */
internal class PhotoDialogCancelListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        this.fragment.dismissPhotoDialog()
    }
}
