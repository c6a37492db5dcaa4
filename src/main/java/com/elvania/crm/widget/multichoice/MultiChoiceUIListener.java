/*
 * Receives multi-choice mode changes, with the position that opened the mode and the checked count
 * when not every item is checked.
 */
package com.elvania.crm.widget.multichoice;

/**
 * 多选模式的界面：进入/退出多选，全选与非全选
 */
public interface MultiChoiceUIListener {

    void showMultiChoiceUI(int position);

    void dismisMultiChoiceUI();

    void onAllItemChecked();

    void onNotAllItemChecked(int checkedCount);
}
