/*
 * Shows a list adapter's items as a grid inside a custom dialog window that has a cancel button
 * and no title. The caller sets the adapter, item click listener and optional maximum row count on
 * the fragment before showing it. onCreateDialog reads these values once: it positions the window,
 * caps the grid height when too many rows are needed, and then attaches the adapter and listener.
 * Tapping cancel or touching outside the window closes the dialog.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.DisplayUtil;

/**
 * GridView弹出框（不能设置标题）
 *
 */
@SuppressWarnings("rawtypes")
public class GridViewDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read only while the dialog is being built; if it is still null then, the grid stays empty
     * and no click listener is attached.
     */
    private ListAdapter mAdapter;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    // 默认GridView最大行数
    private final int DEFULT_DIALOG_MAX_LINE = 4;

    // GridView最大高度
    private final int DIALOG_MAX_HEIGHT = 210;

    // 最大行数
    private int mMaxLine;

    /**
     * The public no-argument constructor lets the fragment manager re-create the fragment, but
     * values given through the setters are held only in fields, so a re-created instance starts
     * without them.
     */
    public GridViewDialogFragment() {

    }

    public static final GridViewDialogFragment newInstance() {
        return new GridViewDialogFragment();
    }

    /**
     * Zero or less is replaced by 4 when the grid height is set.
     */
    public void setMaxLine(int maxLine) {
        this.mMaxLine = maxLine;
    }

    /**
     * 设置适配器
     * 
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * 设置点击列表监听器
     * 
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog listDialog = new Dialog(getActivity(), R.style.customDialog);
        // The content view must be set first, because every later step finds its views inside this
        // layout.
        listDialog.setContentView(R.layout.customer_gridview_dialog);
        listDialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        listDialog.setCanceledOnTouchOutside(true);
        setDialogLocation(listDialog);
        setDialogAdapter(listDialog);
        return listDialog;

    }

    private void setDialogAdapter(Dialog Dialog) {
        GridView gridView = (GridView) Dialog.findViewById(R.id.dialog_gv);
        if (mAdapter != null) {
            // The height is settled before the adapter is attached; the column count comes from
            // the grid's own setting, or is taken as 3 on older platforms.
            setListHeight(gridView, getNunColumns(gridView));
            gridView.setAdapter(mAdapter);
            // A zero cache color hint makes the scrolling cache transparent, so the dialog
            // background shows through while the grid scrolls.
            gridView.setCacheColorHint(0);
            if (mOnItemClickListener != null) {
                gridView.setOnItemClickListener(mOnItemClickListener);
            }
        }
    }

    /**
     * Runs before the adapter is attached. A max line count of zero or less, including never set,
     * falls back to 4. The height is pinned to 210dp only when the row count needed for the
     * adapter's items exceeds that limit; otherwise the layout's own height stays.
     */
    private void setListHeight(GridView gridView, int nunColumns) {
        if (mMaxLine <= 0) {
            mMaxLine = DEFULT_DIALOG_MAX_LINE;
        }

        // The column count is kept at 1 or more so the division below cannot divide by zero or
        // give a negative row count.
        int columns = Math.max(1, nunColumns);
        // This is ceiling division. Ten items in 3 columns give (10 + 2) / 3 = 4 rows, which does
        // not exceed the default of 4. Thirteen items give 5 rows, which pins the height.
        int lines = (mAdapter.getCount() + columns - 1) / columns;
        if (lines > mMaxLine) {
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(DIALOG_MAX_HEIGHT);
            gridView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置窗口的位置
     * 
     * @param listDialog
     */
    private void setDialogLocation(Dialog listDialog) {
        WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
        lp.x = 0;
        // Offsets the window vertically by half the display height in pixels, while x stays 0 and
        // the width spans the screen.
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        listDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Any click routed here (in this layout, only the cancel button) dismisses without regard
        // to saved state, so it still works after the activity has saved its state.
        dismissAllowingStateLoss();
        switch (v.getId()) {
        default:
            break;
        }
    }

    private int getNunColumns(GridView gridView) {
        int nunColumns = 3;
        // getNumColumns exists only from Honeycomb on; below that the grid is assumed to have 3
        // columns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            nunColumns = gridView.getNumColumns();
        }
        return nunColumns;
    }
}
