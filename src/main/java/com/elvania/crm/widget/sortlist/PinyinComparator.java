/*
 * Orders SortModel entries by their sort letters using plain string comparison, except that "#"
 * goes after every other value; two "#" entries compare as equal.
 */
package com.elvania.crm.widget.sortlist;

import java.util.Comparator;

/**
 * 按首字母排序，#排在最后
 */
@SuppressWarnings("rawtypes")
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String a = o1.getSortLetters();
        String b = o2.getSortLetters();
        if ("#".equals(a) && !"#".equals(b)) {
            return 1;
        }
        if ("#".equals(b) && !"#".equals(a)) {
            return -1;
        }
        return a.compareTo(b);
    }
}
