/*
 * Car entry for an index bar list; it opts out of pinyin conversion, and its index target is
 * carName, or "#" when carName is null.
 */
package com.example.dryicedevice.data

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean
import java.io.Serializable

class CarItemBean : BaseIndexPinyinBean(), Serializable {
    override fun isNeedToPinyin(): Boolean {
        return false
    }

    override fun getTarget(): String {
       return carName?:"#"
    }
    var carId : Int = -1
    var carName : String? = null
    var carLogoUrl : String? = null
    var indexString : String? = null
}
