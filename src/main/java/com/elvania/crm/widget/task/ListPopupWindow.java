/*
 * Wraps a PopupWindow containing a ListView of PopModel items shown as a drop-down. The adapter
 * starts with an empty list, and each showPopupWindow call loads a new list, sets the width and
 * animation, and anchors the popup below a view. The integer tag given to showPopupWindow is
 * stored and returned with every item click, so one listener can tell which call opened the list.
 */
package com.elvania.crm.widget.task;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.task.ListPopupWindowAdapter;
import com.elvania.crm.data.model.PopModel;

import java.util.ArrayList;

public class ListPopupWindow {

    private PopupWindow                    popupWindow;

    private ArrayList<PopModel>            listItems = new ArrayList<PopModel>();

    private ListPopupWindowAdapter         adapter;

    private ListView                       listView;

    private OnPopupWindowItemClickListener listener;

    /**
     * Caller-chosen id of the current showing. It is replaced on every showPopupWindow call.
     */
    private int                            tag;

    public ListPopupWindow(Activity context) {
        adapter = new ListPopupWindowAdapter(context, listItems);
        View contentView = View.inflate(context, R.layout.common_popupwindow_list, null);
        listView = (ListView) contentView.findViewById(R.id.popupwindow_list_listview);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow();
        // Height follows the list content. The width is set on each show instead.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background with outside-touchable lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a click does nothing and the popup stays open.
                if (listener != null) {
                    listener.onItemClick(position, tag,
                            adapter.getModelList() == null ? null
                                    : adapter.getModelList().get(position));
                    dismissPopupWindow();
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setOnItemClickListener(OnPopupWindowItemClickListener l) {
        this.listener = l;
    }

    public void showPopupWindow(int width, int style, View parent, ArrayList<PopModel> list, int tag) {
        this.tag = tag;
        adapter.refresh(list);
        popupWindow.setWidth(width);
        popupWindow.setAnimationStyle(style);
        popupWindow.showAsDropDown(parent);
    }

    public void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface OnPopupWindowItemClickListener {

        abstract void onItemClick(int position, int tag, PopModel model);
    }
}
