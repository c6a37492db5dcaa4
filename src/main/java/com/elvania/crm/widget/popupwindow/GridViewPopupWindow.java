/*
 * A popup window that lays out a list of models in a grid. setContentView finds, or inflates, the
 * grid with id gv_pop. setItems copies the models into an internal list and refreshes or creates
 * the adapter over it, and the click listener attaches only once the grid is known. showAsDropDown
 * offsets the popup right by the screen width less its own width and raises it by
 * DisplayUtil.dip2px(7) pixels over the anchor.
 */
package com.elvania.crm.widget.popupwindow;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.PopWindowsAdapter;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GridViewPopupWindow extends PopupWindow {
    /**
     * Assigned only by setContentView or setGridView; setAdapter, setItems and
     * setOnItemClickListener skip it while it is null.
     */
    private GridView gridView;

    /**
     * Shared with any adapter setItems builds, so it is refilled in place rather than replaced.
     */
    private List<PopModel> items = new ArrayList<PopModel>();

    private WindowManager mWindowManager;

    private Context mContext;

    private BaseAdapter adapter;

    /**
     * 
     * <b>GridViewPopupWindow</b>（构造函数描述）<br>
     * 构造函数，一般传入一个parent view用来获取context，之后拿到WIndowManager<br>
     * 
     * @param view
     */
    public GridViewPopupWindow(View view) {
        // Sizes the popup from the content view's context to the full display width, not half,
        // with the height following the content.
        super(view);

        if (this.getContentView() != null) {
            this.mContext = this.getContentView().getContext();

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth(mWindowManager.getDefaultDisplay().getWidth());
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    public GridViewPopupWindow(int width, int height) {
        // Sets only the size; no context, window manager or grid is set.
        super(width, height);
    }

    /**
     * 
     * <b>GridViewPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     */
    public GridViewPopupWindow(View view, int width, int height, boolean focusable) {
        super(view, width, height, focusable);
    }

    /**
     * 
     * <b>GridViewPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     */
    public GridViewPopupWindow(View view, int width, int height) {
        super(view, width, height);
    }

    /**
     * 
     * <b>GridViewPopupWindow</b>（构造函数描述）<br>
     * 无参构造函数，需要单独设置contentview和width<br>
     */
    public GridViewPopupWindow() {
        super();

        if (this.getContentView() != null) {
            this.mContext = this.getContentView().getContext();

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth(mWindowManager.getDefaultDisplay().getWidth());
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * @return the gridView
     */
    public GridView getGridView() {
        return gridView;
    }

    /**
     * @param gridView
     *            the gridView to set
     */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * @return the adapter
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param adapter
     *            the adapter to set
     */
    public void setAdapter(BaseAdapter adapter) {
        // Stored even while the grid is unknown; setGridView and setContentView do not attach it
        // afterwards.
        this.adapter = adapter;

        if (gridView != null) {
            gridView.setAdapter(this.adapter);
        }
    }

    /**
     * @return the items
     */
    public List<PopModel> getItems() {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(List<PopModel> items) {
        // An empty list gives an empty grid. A null list throws from addAll after the old items
        // are already cleared.
        this.items.clear();
        this.items.addAll(items);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {

            // Each cell uses the popupwindows_item layout. The adapter holds the internal list, so
            // later setItems calls only notify it.
            this.adapter = new PopWindowsAdapter(this.items, R.layout.popupwindows_item);

            if (gridView != null) {
                gridView.setAdapter(adapter);
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View contentView) {
        if (null == contentView) {
            // The default common_popupwindows layout is inflated with the application context and
            // supplies the grid.
            contentView = View.inflate(MainApplication.getInstance(), R.layout.common_popupwindows, null);

            this.gridView = (GridView) contentView.findViewById(R.id.gv_pop);
        }
        else {
            // A supplied layout must contain a GridView with id gv_pop; otherwise this throws
            // before the base content is replaced.
            View listView = contentView.findViewById(R.id.gv_pop);
            if (null != listView && listView instanceof GridView) {
                this.gridView = (GridView) listView;
            }
            else {
                throw new NullPointerException("can not find ExpandableListView id for R.id.lvGroup");
            }
        }

        super.setContentView(contentView);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#showAsDropDown(android.view.View)
     */
    @Override
    public void showAsDropDown(View anchor) {
        // 设置弹出位置
        int positoinX = 0;
        // A negative y pulls the popup up over the anchor's bottom edge by the pixels
        // DisplayUtil.dip2px returns for 7.
        int positionY = 0;
        if (anchor != null && anchor.getContext() != null) {
            WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                int screenWidth = wm.getDefaultDisplay().getWidth();
                // Offset from the anchor's left edge. A full-width popup, as the view constructor
                // sets, gives 1080 - 1080 = 0 on a 1080 px screen.
                positoinX = screenWidth - this.getWidth();
            }

            // Applied whenever the anchor has a context, even if the window manager lookup
            // returned null.
            positionY = 0 - DisplayUtil.dip2px(7);
        }

        super.showAsDropDown(anchor, positoinX, positionY);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Silently ignored before the grid is set or when the listener is null.
        if (null != this.gridView && null != listener) {
            this.gridView.setOnItemClickListener(listener);
        }
    }
}
