package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * save to world
 */
internal class SaveToWorldClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) : View.OnClickListener {

    /**
     * Each click hands the save to the fragment's saveToWorld.
     */
    override fun onClick(v: View?) {
        this.fragment.saveToWorld()
    }
}
