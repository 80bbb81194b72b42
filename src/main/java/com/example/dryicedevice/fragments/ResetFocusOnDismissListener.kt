package com.example.dryicedevice.fragments

import android.widget.EditText
import android.widget.PopupWindow

/**
 * reset edittext focus after list popup window dismiss
 */
internal class ResetFocusOnDismissListener(private val belowView: EditText) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // The tag is reset to false before focus returns to the field.
        belowView.tag = false
        belowView.requestFocus()
    }
}
