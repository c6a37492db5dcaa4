/*
 * Shows a full-width list popup at the bottom of a window, with one row per title and a cancel
 * control. The constructor configures the popup, dims the host window and hides the keyboard, then
 * inflates the layout, wires the listeners and fills the adapter. Picking a row reports its
 * position and title to the caller's listener and dismisses the popup. The cancel view and the
 * root view also dismiss it, and dismissal restores the window's full opacity.
 */
package com.elvania.crm.mvp.common;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

/**
 * 文件描述：根据传入的参数显示列表弹窗
 **/
public class CommPopWindow extends PopupWindow {

    private Context mContext;

    private String[] mTitles;

    private onCommPopItemClickListener mListener;

    /**
     * Host window whose alpha is lowered to dim the screen behind the popup and raised again on
     * dismiss.
     */
    private Window mWindow;

    private TextView mCancelTv;

    private CommPopListAdapter mCommPopListAdapter;

    private ListView mListView;

    private RelativeLayout mRootView;

    public CommPopWindow(Context context, String[] titles, onCommPopItemClickListener listener, Window window) {
        mContext = context;
        mTitles = titles;
        mListener = listener;
        // The listener fields below are initialized before this constructor body runs, so
        // initConfig registers a non-null dismiss listener.
        mWindow = window;
        initConfig();
        handleContentView();
        handleListItemClick();
    }

    private void initConfig() {
        setOutsideTouchable(true);
        setTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(listener);
        // The host window dims at construction, not when the popup is shown.
        setBackground(0.7f);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the host window so it does not cover the popup.
        imm.hideSoftInputFromWindow(mWindow.getDecorView().getWindowToken(), 0);
    }

    private void setBackground(float value) {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = value;
        mWindow.setAttributes(lp);
    }

    private void handleContentView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.comm_pop_win_layout, null);
        initView(inflate);
        setContentView(inflate);
        handleData();
    }

    private void handleData() {
        // The adapter is created once; any later call only refreshes it with the title array.
        if (mCommPopListAdapter == null) {
            mCommPopListAdapter = new CommPopListAdapter(mContext, mTitles);
            mListView.setAdapter(mCommPopListAdapter);
        } else {
            mCommPopListAdapter.refreshData(mTitles);
        }
    }

    public void showDialog(View view) {
        // Anchored to the bottom of the window that holds view, with no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Blocks the calling thread for 100 ms before the window returns to full opacity.
            SystemClock.sleep(100);
            setBackground(1f);
        }
    };

    private void initView(View inflate) {
        mListView = (ListView) inflate.findViewById(R.id.comm_pop_win_list);

        mCancelTv = (TextView) inflate.findViewById(R.id.comm_pop_win_cancel_tv);

        mRootView = (RelativeLayout) inflate.findViewById(R.id.comm_pop_win_root_layout);

        mCancelTv.setOnClickListener(mCancelListener);
        mRootView.setOnClickListener(mRootViewListener);

        mListView.setOnItemClickListener(onItemClickListener);

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // The title is read from mTitles by position, which relies on the adapter listing
                // the array in order.
                mListener.onItemClick(parent, view, position, id, mTitles[position]);
            }
            dismiss();
        }
    };

    private void handleListItemClick() {

    }

    View.OnClickListener mRootViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the layout outside the list rows and the cancel control reach this listener
            // and close the popup.
            dismiss();
        }
    };

    View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public interface onCommPopItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, String title);
    }

}
