/*
 * Groups employees into alphabetical sections keyed by the first letter of the pinyin initials of
 * their display names, each section led by a header Employee whose display name is that letter.
 */
package com.elvania.crm.util;

import com.elvania.crm.data.model.Employee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class SortUtil {

    public static ArrayList<Employee> sortList (ArrayList<Employee> list) {

        ArrayList<Employee> result = new ArrayList<>();
        Map<String, List<Employee>> map = new TreeMap<>();
        for (Employee record : list) {
            // Records with a null id are left out of the result.
            if (record.getId() == null) {
                continue;
            }
            String pinyin = StringHelper.getPinYinHeadChar(record
                    .getDisplayName());
            String letter = "*";
            if (StringUtils.hasLength(pinyin)) {
                letter = pinyin.substring(0, 1);
                // Only an uppercase A–Z initial gets its own section; a lowercase letter, a digit
                // or an empty result goes to "*".
                if (!Pattern.compile("[A-Z]").matcher(letter).matches()) {
                    letter = "*";
                }
            }
            List<Employee> values = map.get(letter);
            if (values == null) {
                values = new ArrayList<Employee>();
            }
            // The header is added only when a letter is first seen, and TreeMap ordering puts "*"
            // before "A".
            if (!map.containsKey(letter)) {
                Employee letterRecord = new Employee();
                letterRecord.setDisplayName(letter);
                values.add(letterRecord);
            }
            values.add(record);
            map.put(letter, values);
        }
        Iterator<List<Employee>> it = map.values().iterator();
        while (it.hasNext()) {
            result.addAll(it.next());
        }
        return result;
    }
}
