/*
 * A click handler that closes the fragment's share dialog on any click, whichever view it is
 * attached to.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * click item to dismiss
 */
internal class ShareDialogDismissClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        this.fragment.dismissShareDialog()
    }

}
