// Stand-in for the IndexBar library's IndexBarDataHelperImpl (not served): pinyin of each item's
// target, tag A-Z or "#", sorted by tag then pinyin with "#" last.
package com.mcxtzhang.indexlib.IndexBar.helper;

import com.github.promeg.pinyinhelper.Pinyin;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexBarDataHelperImpl implements IIndexBarDataHelper {
    private static final String OTHER_TAG = "#";

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas) {
        for (BaseIndexPinyinBean bean : datas) {
            String target = bean.getTarget();
            if (bean.isNeedToPinyin()) {
                StringBuilder pinyin = new StringBuilder();
                for (int i = 0; i < target.length(); i++) {
                    pinyin.append(Pinyin.toPinyin(target.charAt(i)));
                }
                bean.setBaseIndexPinyin(pinyin.toString());
            } else {
                bean.setBaseIndexPinyin(target);
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> datas) {
        for (BaseIndexPinyinBean bean : datas) {
            String pinyin = bean.getBaseIndexPinyin();
            String tag = pinyin.isEmpty() ? OTHER_TAG : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
            bean.setBaseIndexTag(tag.matches("[A-Z]") ? tag : OTHER_TAG);
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return this;
        }
        convert(datas);
        fillInexTag(datas);
        Collections.sort(datas, (lhs, rhs) -> {
            String lhsTag = lhs.getBaseIndexTag();
            String rhsTag = rhs.getBaseIndexTag();
            if (lhsTag.equals(rhsTag)) {
                return lhs.getBaseIndexPinyin().compareTo(rhs.getBaseIndexPinyin());
            }
            if (OTHER_TAG.equals(lhsTag)) {
                return 1;
            }
            if (OTHER_TAG.equals(rhsTag)) {
                return -1;
            }
            return lhsTag.compareTo(rhsTag);
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas) {
        for (BaseIndexPinyinBean bean : sourceDatas) {
            if (!indexDatas.contains(bean.getBaseIndexTag())) {
                indexDatas.add(bean.getBaseIndexTag());
            }
        }
        return this;
    }
}
