/*
 * Wraps an item click listener so that the popup closes after every selection. The wrapped
 * listener runs first, then the popup is dismissed if it is still showing.
 */
package com.example.dryicedevice.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow

/**
 * item click dismiss
 */
internal class ItemClickDismissListener(
    private val itemListener: AdapterView.OnItemClickListener,
    private val listPopupWindow: ListPopupWindow
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        this.itemListener.onItemClick(parent, view, position, id)
        if (this.listPopupWindow.isShowing) {
            this.listPopupWindow.dismiss()
        }
    }

}
