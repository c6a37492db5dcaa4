/*
 * A popup window that shows a two-level list of groups and children and keeps an internal group
 * list, an adapter and the list view it drives. setContentView finds, or inflates, the list with
 * id lvGroup and stores it. setItems copies the groups into the internal list, then either
 * refreshes an existing adapter or creates one over that list and attaches it when the list view
 * is known. Adapters and listeners passed in before the list view is set are not attached to it.
 * showAsDropDown sets a background by side and a horizontal offset derived from the screen width.
 */
package com.elvania.crm.widget.popupwindow;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.PopWindowExpandableListAdapter;
import com.elvania.crm.data.model.PopChild;
import com.elvania.crm.data.model.PopGroup;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <b>ExpandableListView的PopWindow</b><br>
 * 
 */
public class ExpandableListPopupWindow extends PopupWindow {
    /**
     * Null until setContentView or setExpandableListView assigns it; setAdapter, setItems and the
     * listener setters skip the view while it is null.
     */
    private CustomExpandableListView expandableListView;

    /**
     * Any adapter built by setItems holds this same list object, so setItems clears and refills it
     * in place instead of replacing it.
     */
    private List<PopGroup> items = new ArrayList<PopGroup>();

    private WindowManager mWindowManager;

    private Context mContext;

    private BaseExpandableListAdapter adapter;

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 构造函数，一般传入一个parent view用来获取context，之后拿到WIndowManager<br>
     * 
     * @param view
     */
    public ExpandableListPopupWindow(View view) {
        // The given view is the popup's content, and its context supplies the window manager. The
        // width is set to half the display, for example 540 px on a 1080 px display, and the
        // height follows the content.
        super(view);

        if (view != null) {

            this.mContext = view.getContext();

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth(mWindowManager.getDefaultDisplay().getWidth() / 2);
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets only the size; the context, the window manager and the list view stay unset.
     */
    public ExpandableListPopupWindow(int width, int height) {
        super(width, height);
    }

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     * @param items
     */
    public ExpandableListPopupWindow(View view, int width, int height, boolean focusable, List<PopGroup> items) {
        // The caller's list becomes the internal list itself, so later setItems calls clear and
        // refill that same object.
        super(view, width, height, focusable);

        this.items = items;
    }

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     * @param adapter
     */
    public ExpandableListPopupWindow(View view, int width, int height, boolean focusable, BaseExpandableListAdapter adapter) {
        super(view, width, height, focusable);

        // Goes through setAdapter, which attaches the adapter only if the list view field is
        // already set.
        this.setAdapter(adapter);
    }

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     */
    public ExpandableListPopupWindow(View view, int width, int height, boolean focusable) {
        super(view, width, height, focusable);
    }

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     */
    public ExpandableListPopupWindow(View view, int width, int height) {
        super(view, width, height);
    }

    /**
     * 
     * <b>ExpandableListPopupWindow</b>（构造函数描述）<br>
     * 无参构造函数，需要单独设置contentview和width<br>
     */
    public ExpandableListPopupWindow() {
        super();

        if (this.getContentView() != null) {
            this.mContext = this.getContentView().getContext();

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth(mWindowManager.getDefaultDisplay().getWidth() / 2);
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

            // 这里设置的ListView最大高度为5分之2
            expandableListView.setMaxHeight(mWindowManager.getDefaultDisplay().getHeight() / 5 * 2);
        }
    }

    /**
     * @return the expandableListView
     */
    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    /**
     * @param expandableListView
     *            the expandableListView to set
     */
    public void setExpandableListView(CustomExpandableListView expandableListView) {
        this.expandableListView = expandableListView;
    }

    /**
     * @return the adapter
     */
    public BaseExpandableListAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param adapter
     *            the adapter to set
     */
    public void setAdapter(BaseExpandableListAdapter adapter) {
        // No items are copied across: a replacement adapter shows only the data it was built with.
        this.adapter = adapter;

        if (expandableListView != null) {
            expandableListView.setAdapter(this.adapter);
        }
    }

    /**
     * @return the items
     */
    public List<PopGroup> getItems() {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(List<PopGroup> items) {
        // Refilled in place so that an existing adapter built over this list sees the change on
        // notifyDataSetChanged. A null argument throws from addAll after the old groups are
        // already cleared.
        this.items.clear();
        this.items.addAll(items);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {

            // Built with the application context over the internal list, so later calls only need
            // to notify it.
            this.adapter = new PopWindowExpandableListAdapter(MainApplication.getInstance(), this.items);

            if (expandableListView != null) {
                expandableListView.setAdapter(adapter);
            }
        }
    }

    /**
     * The extra lists, the tab and the flag are used only when this call creates the adapter; if
     * an adapter already exists they are ignored and only the groups change.
     */
    public void setItems(List<PopGroup> items, List<PopChild> webboards, List<PopChild> weboffices, String activeTab, boolean isIndexScreen) {
        this.items.clear();
        this.items.addAll(items);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {
            this.adapter = new PopWindowExpandableListAdapter(MainApplication.getInstance(), this.items, webboards, weboffices, activeTab,
                    isIndexScreen);

            if (expandableListView != null) {
                expandableListView.setAdapter(adapter);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View contentView) {
        // A null view inflates the default pop_group_list layout with the application context and
        // takes its lvGroup list.
        if (null == contentView) {
            contentView = View.inflate(MainApplication.getInstance(), R.layout.pop_group_list, null);

            this.expandableListView = (CustomExpandableListView) contentView.findViewById(R.id.lvGroup);
        }
        else {
            View listView = contentView.findViewById(R.id.lvGroup);
            // A supplied layout must hold a CustomExpandableListView with id lvGroup: a missing
            // view or one that is not an ExpandableListView throws, and the cast needs the custom
            // subclass.
            if (null != listView && listView instanceof ExpandableListView) {
                this.expandableListView = (CustomExpandableListView) listView;
            }
            else {
                throw new NullPointerException("can not find ExpandableListView id for R.id.lvGroup");
            }
        }

        // The base class takes the content only after the lookup succeeds, so a failed lookup
        // leaves the previous content in place.
        super.setContentView(contentView);
    }

    public void showAsDropDown(View anchor, boolean isLeft) {
        // Stays 0 when the anchor, its context or the window manager is missing, so the popup then
        // opens at the anchor's left edge.
        int positoinX = 0;
        if (anchor != null && anchor.getContext() != null) {
            WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                if (isLeft) {
                    setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.popover_background_right));

                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    // The offset is the screen width less the popup width, for example 1080 - 540
                    // = 540. showAsDropDown adds it to the anchor's left edge.
                    positoinX = screenWidth - getWidth();
                }
                else {
                    setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.pop_window_bg));

                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    // Half the screen less half the popup, for example 540 - 270 = 270 for a 540
                    // px popup on 1080 px; this centres it when the anchor starts at x 0.
                    positoinX = screenWidth / 2 - this.getWidth() / 2;
                }
            }
        }

        super.showAsDropDown(anchor, positoinX, 0);
    }

    /**
     * The plain overload always takes the centred, non-left branch.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // 设置弹出位置
        showAsDropDown(anchor, false);

    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        // Ignored when either value is null, so call it after the list view is set; passing null
        // never clears a listener already set.
        if (null != this.expandableListView && null != listener) {
            this.expandableListView.setOnGroupClickListener(listener);
        }
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        if (null != this.expandableListView && null != listener) {
            this.expandableListView.setOnChildClickListener(listener);
        }
    }
}
