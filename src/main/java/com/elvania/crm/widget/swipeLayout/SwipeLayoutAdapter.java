/*
 * Builds each list row as a HorizontalScrollView around a horizontal LinearLayout. The content
 * view inside is forced to a given width and an optional action view follows it, so scrolling
 * reveals the actions. Rows are built once and reused through the holder stored in the view tag.
 * Every bind resets the scroll, refills both children through subclass hooks, and installs a fresh
 * SwipeOnTouchListener that gets this adapter for the shared active-row field. Clicks on the
 * content call the item listener and scroll the row closed.
 */
package com.elvania.crm.widget.swipeLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.elvania.crm.widget.multichoice.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑出操作按钮的列表适配器：每行是一个HorizontalScrollView，容器里第0个是内容（宽度为itemWidth），
 * 第1个是操作视图；松手时按操作视图宽度的一半决定展开或收起，同一时间只展开一行。
 * 行可多选（MultiChoiceAdapter：按位置记选中）。
 */
public abstract class SwipeLayoutAdapter<T> extends MultiChoiceAdapter {

    /** 没有操作视图 */
    public static final int NOT_ACTION_LAYOUT = -1;

    /**
     * Used to inflate the row layouts and to read display density.
     */
    protected Context mContext;

    /**
     * Not final, so subclasses may replace the list; removeItem and itemAt both guard against
     * null.
     */
    protected List<T> items = new ArrayList<T>();

    /** 不带类型参数：子类可以放回调另一种数据的监听 */
    @SuppressWarnings("rawtypes")
    protected ItemClickListener itemCliclListener;

    /**
     * Filled by subclasses in setItouchListener and passed to each row's touch listener; it may
     * stay null.
     */
    protected ItouchListener miTouchListener;

    private final int _contentViewResourceId;

    private final int _actionViewResourceId;

    /**
     * Width in pixels set on every content view; whatever lies past the scroll view's width is
     * reached by scrolling.
     */
    private final int _itemWidth;

    /** 当前展开的行，没有则为null */
    private HorizontalScrollView _currentActiveHSV = null;

    /**
     * Calls the overridable setItouchListener last, so a subclass override runs before the
     * subclass's own field initializers and constructor body and must not rely on them.
     */
    public SwipeLayoutAdapter(Context context, int contentViewResourceId, int actionViewResourceId, int itemWidth) {
        mContext = context;
        _contentViewResourceId = contentViewResourceId;
        _actionViewResourceId = actionViewResourceId;
        _itemWidth = itemWidth;
        setItouchListener();
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        SwipeViewHolder viewHolder;
        // New row: the scroll view, container and children are built once here, and later binds
        // reuse them.
        if (convertView == null) {
            HorizontalScrollView hsv = new HorizontalScrollView(mContext);
            hsv.setHorizontalScrollBarEnabled(false);
            // AbsListView.LayoutParams is the params type that list views expect for their
            // children.
            hsv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            LinearLayout container = new LinearLayout(mContext);
            container.setOrientation(LinearLayout.HORIZONTAL);
            // The container wraps its children, so its width is the content width plus the action
            // width; that surplus is what the scroll view can scroll.
            hsv.addView(container, new HorizontalScrollView.LayoutParams(
                    HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.WRAP_CONTENT));

            // Inflated against the container without attaching, so the layout gets LinearLayout
            // params; the next line then overrides only the width.
            View contentView = LayoutInflater.from(mContext).inflate(_contentViewResourceId, container, false);
            contentView.getLayoutParams().width = _itemWidth;
            container.addView(contentView);
            // Without an action layout there is no child 1, and setActionView receives null.
            if (_actionViewResourceId != NOT_ACTION_LAYOUT) {
                View actionView = LayoutInflater.from(mContext).inflate(_actionViewResourceId, container, false);
                container.addView(actionView);
            }
            viewHolder = new SwipeViewHolder();
            viewHolder.hSView = hsv;
            viewHolder.viewContainer = container;
            // Keeping the holder in the tag lets a reused row skip rebuilding and view lookups.
            hsv.setTag(viewHolder);
            convertView = hsv;
        } else {
            viewHolder = (SwipeViewHolder) convertView.getTag();
            // 复用的行可能还展开着
            viewHolder.hSView.scrollTo(0, 0);
        }
        // Child 0 is the content view and child 1 the action view, by the order they were added.
        setContentView(viewHolder.viewContainer.getChildAt(0), position, viewHolder.hSView);
        setActionView(viewHolder.viewContainer.getChildAt(1), position, viewHolder.hSView);
        // A new listener on every bind so it carries this row's current position rather than a
        // stale one.
        viewHolder.hSView.setOnTouchListener(new SwipeOnTouchListener(this, position, miTouchListener));
        return convertView;
    }

    /** 从列表中去掉一项并刷新 */
    public void removeItem(T item) {
        // remove uses equals and drops only the first match; if the item is absent nothing is
        // removed, but the list is still refreshed.
        if (items != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public HorizontalScrollView getCurrentActiveHSV() {
        return _currentActiveHSV;
    }

    /**
     * Set during touch handling; null means no row is open.
     */
    public void setCurrentActiveHSV(HorizontalScrollView v) {
        _currentActiveHSV = v;
    }

    /** 操作视图的布局，没有为NOT_ACTION_LAYOUT */
    public int getActionView() {
        return _actionViewResourceId;
    }

    public void setItemCliclListener(ItemClickListener<T> itemCliclListener) {
        this.itemCliclListener = itemCliclListener;
    }

    /** 子类在这里设置miTouchListener，构造时调用 */
    protected void setItouchListener() {
    }

    /** 填充操作视图；没有操作视图时actionView为null */
    protected abstract void setActionView(View actionView, int position, HorizontalScrollView parent);

    /**
     * 填充内容视图；这里设置点击与长按：回调itemCliclListener并收起该行
     */
    @SuppressWarnings("unchecked")
    protected void setContentView(final View contentView, final int position, final HorizontalScrollView parent) {
        // Both listeners are set on every bind, replacing those left from the row's previous
        // position.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCliclListener != null) {
                    // itemAt passes null when position no longer fits in items.
                    itemCliclListener.onItemClick(contentView, itemAt(position), position);
                }
                // Closes the row after the callback, and also when no listener is set.
                parent.smoothScrollTo(0, 0);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Closes first; returning false when there is no listener leaves the long press
                // unconsumed, so a click can still fire on release.
                parent.smoothScrollTo(0, 0);
                if (itemCliclListener != null) {
                    itemCliclListener.onItemLongClick(contentView, itemAt(position), position);
                    return true;
                }
                return false;
            }
        });
    }

    private T itemAt(int position) {
        // Bounds check so a stale position yields null instead of throwing; for example, with 3
        // items, position 3 gives null.
        return items != null && position >= 0 && items.size() > position ? items.get(position) : null;
    }

    /** 侧滑菜单里的按钮离底边 11dp（按钮须在 LinearLayout 中） */
    protected void setMarginBottom(View... views) {
        // Null entries are skipped; every other view must carry LinearLayout.LayoutParams, or the
        // cast throws ClassCastException.
        for (View view : views) {
            if (view != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Converts dp to px with rounding: at density 2.0, 11*2+0.5=22.5 truncates to 22;
                // at 1.5, 16.5+0.5 gives 17.
                layoutParams.bottomMargin = (int) (mContext.getResources().getDisplayMetrics().density * 11 + 0.5f);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Both callbacks receive the item from itemAt, which can be null, together with the row's
     * position.
     */
    public interface ItemClickListener<T> {
        void onItemClick(View view, T object, int position);

        void onItemLongClick(View view, T object, int position);
    }

    /** 行被横向拖动时报告位移 */
    public interface ItouchListener {
        /**
         * Receives the row position and the horizontal distance that the touch listener reports.
         */
        void iDistatnce(int position, int distance);
    }
}
