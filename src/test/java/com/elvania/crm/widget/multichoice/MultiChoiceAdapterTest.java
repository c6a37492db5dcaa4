/*
 * Checks that MultiChoiceAdapter reports selection changes to its MultiChoiceUIListener. The
 * anonymous adapter has three items and returns views unchanged, the listener appends each
 * callback to events, and the whole sequence is compared at the end, so both which callbacks fire
 * and their order are asserted.
 */
package com.elvania.crm.widget.multichoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Batch selection in the lists: the first check opens the bar, all/not-all are reported, none closes it. */
@RunWith(RobolectricTestRunner.class)
public class MultiChoiceAdapterTest {

    /**
     * Ordered log of listener callbacks, one string per call.
     */
    private final List<String> events = new ArrayList<String>();

    private final MultiChoiceAdapter adapter = new MultiChoiceAdapter() {
        @Override
        protected View getViewImpl(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getCount() {
            // Three items, so all checked means three are checked.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    @Test
    public void selectionStatesReachTheListUi() {
        adapter.setUIListener(new MultiChoiceUIListener() {
            @Override
            public void showMultiChoiceUI(int position) {
                events.add("show " + position);
            }

            @Override
            public void dismisMultiChoiceUI() {
                events.add("dismiss");
            }

            @Override
            public void onAllItemChecked() {
                events.add("all");
            }

            @Override
            public void onNotAllItemChecked(int checkedCount) {
                events.add("not all " + checkedCount);
            }
        });

        // Traced sequence: checking item 1 from none gives show 1; checking all gives all without
        // a second show; unchecking item 2 leaves items 0 and 1 and gives not all 2; unchecking
        // all gives dismiss.
        adapter.setItemChecked(1, true);
        adapter.checkAllItems();
        adapter.setItemChecked(2, false);
        assertEquals(2, adapter.getCheckedItemCount());
        // isChecked and getCheckedItemCount only read state and add nothing to the log.
        assertTrue(adapter.isChecked(0));
        adapter.unCheckAllItems();

        assertEquals("[show 1, all, not all 2, dismiss]", events.toString());
        assertEquals(0, adapter.getCheckedItemCount());
    }
}
