/*
 * A popup window that shows a plain list of models, optionally with a title, and dims the hosting
 * activity while open. Every constructor takes the activity, which setBackgroundAlpha later casts
 * back to change that activity window's alpha. setContentView finds, or inflates, the list with id
 * listview_pop. setItems copies the models into an internal list and refreshes or creates the
 * adapter. showAsDropDown picks a background and offset by side, dims the activity to 0.6, and
 * installs a dismiss listener that restores full alpha and resets an optional header arrow image.
 */
package com.elvania.crm.widget.popupwindow;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.PopWindowNormalListAdapter;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>ListView的PopWindow</b>
 * 
 */
public class NormalListPopupWindow extends PopupWindow {

    /**
     * Null until setContentView or setListView assigns it; the centred placement in showAsDropDown
     * styles it directly, so it must be set before that path runs.
     */
    private ListView listView;

    private List<PopModel> items = new ArrayList<>();

    private WindowManager mWindowManager;

    private BaseAdapter adapter;

    /**
     * Optional image that is reset to the down arrow when the popup closes; set through
     * setTopCenterImg.
     */
    private ImageView topCenterImg;

    /**
     * Passed to the adapter only when setItems creates it; a later title never reaches an adapter
     * that already exists.
     */
    private String title = null;

    /**
     * Holds the activity; setBackgroundAlpha and the divider styling read it, so it must be set
     * for those paths.
     */
    private Context mContext;

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 构造函数，一般传入一个parent view用来获取context，之后拿到WIndowManager<br>
     * 
     * @param view
     */
    public NormalListPopupWindow(Activity mContext, View view) {
        // The width is half the display less the space_right_left_size dimension. For example, 540
        // - 30.5 = 509.5, which the int cast truncates to 509.
        super(view);

        if (view != null) {
            this.mContext = mContext;

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth((int) (this.mWindowManager.getDefaultDisplay().getWidth() / 2 - this.mContext.getResources().getDimension(R.dimen.space_right_left_size)));
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    public NormalListPopupWindow(Activity mContext, int width, int height) {
        // Keeps only the activity; the window manager stays unset, which later methods do not
        // read.
        super(width, height);

        this.mContext = mContext;
    }

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     * @param items
     */
    public NormalListPopupWindow(Activity mContext, View view, int width, int height, boolean focusable, List<PopModel> items) {
        super(view, width, height, focusable);

        this.mContext = mContext;

        // The caller's list becomes the internal list, so setItems later clears and refills that
        // same object.
        this.items = items;
    }

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     * @param adapter
     */
    public NormalListPopupWindow(Activity mContext, View view, int width, int height, boolean focusable, BaseAdapter adapter) {
        super(view, width, height, focusable);

        this.mContext = mContext;

        // Attached immediately only if the list view field is already set.
        this.setAdapter(adapter);
    }

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     * @param focusable
     */
    public NormalListPopupWindow(Activity mContext, View view, int width, int height, boolean focusable) {
        super(view, width, height, focusable);

        this.mContext = mContext;
    }

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 传入PopWindow的内容View和Width，Height<br>
     * 
     * @param view
     * @param width
     * @param height
     */
    public NormalListPopupWindow(Activity mContext, View view, int width, int height) {
        super(view, width, height);

        this.mContext = mContext;
    }

    /**
     * 
     * <b>NormalListPopupWindow</b>（构造函数描述）<br>
     * 无参构造函数，需要单独设置contentview和width<br>
     */
    public NormalListPopupWindow(Activity mContext) {
        super();

        if (this.getContentView() != null) {

            this.mContext = mContext;

            this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

            this.setWidth((int) (this.mWindowManager.getDefaultDisplay().getWidth() / 2 - this.mContext.getResources().getDimension(R.dimen.space_right_left_size)));
            this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * @return the listView
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * @param listView
     *            the listView to set
     */
    public void setListView(ListView listView) {
        this.listView = listView;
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
        // Not attached while the list view is null, and setContentView and setListView do not
        // attach it later.
        this.adapter = adapter;

        if (listView != null) {
            this.listView.setAdapter(this.adapter);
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
        // Refilled in place because an adapter created here holds this list. A null argument
        // throws after the old items are cleared.
        this.items.clear();
        this.items.addAll(items);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {

            // The title is read only here, when the adapter is first created.
            this.adapter = new PopWindowNormalListAdapter(MainApplication.getInstance(), this.items, this.title);

            if (listView != null) {
                listView.setAdapter(this.adapter);
            }
        }
    }

    public void setItems(List<PopModel> items, String title) {
        // Set before delegating so that a freshly created adapter receives it.
        this.title = title;

        this.setItems(items);
    }

    @Override
    public void setContentView(View contentView) {
        if (null == contentView) {
            // The default layout is inflated with the application context and supplies the
            // ListView with id listview_pop.
            contentView = View.inflate(MainApplication.getInstance(), R.layout.sample_popwindow_normal_list_layout, null);

            this.listView = (ListView) contentView.findViewById(R.id.listview_pop);
        }
        else {
            View listView = contentView.findViewById(R.id.listview_pop);
            // A supplied layout without a ListView at listview_pop throws before the base content
            // is replaced.
            if (null != listView && listView instanceof ListView) {
                this.listView = (ListView) listView;
            }
            else {
                throw new NullPointerException("can not find ExpandableListView id for R.id.lvGroup");
            }
        }

        super.setContentView(contentView);
    }

    public void showAsDropDown(View anchor, boolean isLeft) {
        // 设置弹出位置
        int positoinX = 0;
        if (anchor != null && anchor.getContext() != null) {
            WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                if (isLeft) {
                    setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.popover_background_right));

                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    // The left placement uses half the screen plus DisplayUtil.dip2px(4) as an
                    // offset from the anchor's left edge, so on a 1080 px screen it is 540 plus
                    // that value; the popup width plays no part.
                    positoinX = (screenWidth / 2) + DisplayUtil.dip2px(4);
                }
                else {
                    // Only the centred branch sets a divider colour and height from resources; the
                    // left branch keeps whatever divider the list already has.
                    listView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.space_line_color)));
                    listView.setDividerHeight((int) mContext.getResources().getDimension(R.dimen.space_divider_height));

                    setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.pop_window_bg));

                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    // Centres the popup for an anchor at x 0: 540 - 510/2 = 285 for a 510 px popup
                    // on a 1080 px screen.
                    positoinX = screenWidth / 2 - this.getWidth() / 2;
                }
            }
        }

        super.showAsDropDown(anchor, positoinX, 0);

        // The dim is applied after showing and undone by the listener below. Each call replaces
        // any earlier dismiss listener, including one set by a caller.
        setBackgroundAlpha(0.6f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Opacity is restored first, so the activity is undimmed even when no header image
                // was set.
                setBackgroundAlpha(1f);
                if (topCenterImg != null) {
                    topCenterImg.setImageResource(R.mipmap.customer_filter_down_new);
                }
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The plain overload defaults to the left placement, whereas ExpandableListPopupWindow's
        // plain overload centres.
        this.showAsDropDown(anchor, true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Ignored before the list view is set or when the listener is null.
        if (null != this.listView && null != listener) {
            this.listView.setOnItemClickListener(listener);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * 
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Casts the stored context to Activity and sets the alpha of the whole activity window,
        // where 1 is opaque; this throws if no context was stored.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public void setTopCenterImg(ImageView topCenterImg) {
        this.topCenterImg = topCenterImg;
    }
}
