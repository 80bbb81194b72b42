/*
 * A click handler that calls the fragment's sharedReport with 1, whichever view was clicked.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * share first
 */
internal class ShareFirstClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        this.fragment.sharedReport(1)
    }
}
