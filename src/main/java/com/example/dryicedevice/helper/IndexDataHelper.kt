/*
 * Sorts index-bar entries in place and returns this for chaining. Null or empty input is returned
 * untouched. Otherwise the inherited convert and fillInexTag run first, since the comparator reads
 * each entry's index tag and pinyin.
 */
package com.example.dryicedevice.helper

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean
import com.mcxtzhang.indexlib.IndexBar.helper.IIndexBarDataHelper
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl
import com.zalvorix.logutils.Logger
import java.util.Collections

class IndexDataHelper : IndexBarDataHelperImpl(){
    private val logger: Logger = Logger(this::class.java.simpleName)

    override fun sortSourceDatas(datas: List<BaseIndexPinyinBean>?): IIndexBarDataHelper {
        logger.i("sortSourceDatas data")
        if (datas == null || datas.isEmpty()) {
            return this
        }
        convert(datas)
        fillInexTag(datas)
        // entries tagged "#" are pushed to the end; two of them compare by pinyin
        Collections.sort(datas, Comparator<BaseIndexPinyinBean> { lhs, rhs ->
            if ("#" == rhs.getBaseIndexTag() && "#" != lhs.getBaseIndexTag()) {
                -1
            }else if ("#" == lhs.getBaseIndexTag() && "#" != rhs.getBaseIndexTag()) {
                1
            }else{
                // Entries that are both untagged by "#" also land here, so ordinary letters are
                // ordered by plain string comparison of pinyin.
                lhs.getBaseIndexPinyin().compareTo(rhs.getBaseIndexPinyin())
            }
        })
        logger.v(datas)
        return this
    }
}
