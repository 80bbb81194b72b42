/*
 * Forwards every click, whatever view sent it, to saveToWord on the ReportFragment given at
 * construction.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.view.View

/**
 * save to word
 */
internal class SaveToWordClickListener(
    private val activity: Activity,
    private val fragment: ReportFragment
) : View.OnClickListener {

    /**
     * Each click hands the save to the fragment's saveToWord.
     */
    override fun onClick(v: View?) {
        this.fragment.saveToWord()
    }
}
