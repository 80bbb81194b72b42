/*
 * A click handler that passes every click straight to the fragment's captureAction, whichever view
 * was clicked.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * photo capture
 */
internal class PhotoCaptureClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        this.fragment.captureAction()
    }

}
