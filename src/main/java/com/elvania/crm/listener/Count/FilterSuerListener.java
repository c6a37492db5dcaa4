package com.elvania.crm.listener.Count;

import java.util.List;

/**
 * Told when a filter pop-up is confirmed, with what was picked (most screens take the list raw).
 */
public interface FilterSuerListener {

    void sureOnclick(List<Long> list);
}
