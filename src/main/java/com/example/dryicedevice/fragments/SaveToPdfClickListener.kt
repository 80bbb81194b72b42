/*
 * A click handler that passes every click straight to the fragment's saveToPdf, whichever view was
 * clicked.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * save to pdf
 */
internal class SaveToPdfClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) : View.OnClickListener {


    override fun onClick(v: View?) {
        this.fragment.saveToPdf()
    }
}
