/*
 * Copies the id of the department picked in the fragment's spinner into the department-number text
 * field. The position indexes the fragment's deptList, which is the same list DeptSpinnerAdapter
 * displays.
 */
package com.example.dryicedevice.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.example.dryicedevice.R

class DeptItemSelectedListener(private val rootView : View,private val fragment : TextureInfoFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.logger.d("item select ,position:$position")
        fragment.deptList?.let {list->
            if(position >= list.size)
            {
                // A position past the end, such as 3 in a three-item list, leaves the field
                // unchanged.
                return
            }
            fragment.mView?.let {fragView->
                val deptId = fragView.findViewById<TextView>(R.id.info_texture_department_number_input)?: return
                deptId.text = list[position].id
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.logger.d("nothing select")
    }
}
