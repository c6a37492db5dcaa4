/*
 * Checks SortAdapter's ordering and index headers with a minimal String subclass whose name is the
 * item itself and which builds no views.
 */
package com.elvania.crm.widget.sortlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Address-book order: by the first letter of the name's pinyin, "#" last, one index header per letter. */
@RunWith(RobolectricTestRunner.class)
public class SortAdapterTest {

    /**
     * getView returns null because the test never renders a row.
     */
    private static class Names extends SortAdapter<String> {
        @Override
        protected String getName(String item) {
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    @Test
    public void namesAreGroupedByPinyinInitialWithOthersLast() {
        Names adapter = new Names();
        // Expected order: Latin names by first letter ignoring case, so abc then Bob; the pinyin
        // initial L for the two names starting li and liu at 2 and 3; Z for zhang at 4; and 123,
        // which has no letter, under # at 5.
        adapter.setItems(Arrays.asList("张三", "123", "李四", "abc", "刘备", "Bob"));

        assertEquals(6, adapter.getCount());
        assertEquals("abc", adapter.getItem(0));
        assertEquals("Bob", adapter.getItem(1));
        assertEquals("123", adapter.getItem(5));
        assertEquals("张三", adapter.getItem(4));
        // getPositionForSection gives the first position with that letter, or -1 when no item has
        // it.
        assertEquals(2, adapter.getPositionForSection('L'));
        assertEquals(-1, adapter.getPositionForSection('Q'));

        TextView key = new TextView(RuntimeEnvironment.getApplication());
        // Position 2 is the first L, so its header shows the letter; position 3 shares that
        // letter, so its header is hidden with GONE.
        assertTrue(adapter.shouldIndexShow(key, 2, null));
        assertEquals("L", key.getText().toString());
        assertFalse(adapter.shouldIndexShow(key, 3, null));
        assertEquals(View.GONE, key.getVisibility());
    }
}
