/*
 * Backs the department spinner with a fixed list of DeptListData and shows each entry's name in an
 * inflated row layout. Spinner positions map straight to list indexes.
 */
package com.example.dryicedevice.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.dryicedevice.R
import com.example.dryicedevice.jsondata.DeptListData

class DeptSpinnerAdapter(
    private val data: List<DeptListData>,
    private val rootView: View,
    private val fragment: TextureInfoFragment
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its name text is reset, so a new row is inflated only
        // when the spinner has none to hand back.
        val resultView: View =
            convertView
                ?: fragment.layoutInflater.inflate(R.layout.texture_spinner_adapter_layout, null)
        val dept = getItem(position)
        resultView.findViewById<TextView>(R.id.deptName).text = dept.name
        return resultView
    }

    override fun getItem(position: Int): DeptListData {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from hashCode, so equal entries share an id.
        return data[position].hashCode().toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

}
