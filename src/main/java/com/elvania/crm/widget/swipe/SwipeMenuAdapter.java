/*
 * Builds RecyclerView rows whose content can be scrolled sideways to uncover tappable menu
 * buttons. onCreateViewHolder asks the subclass for the content view and asks the
 * SwipeMenuRecyclerView's creator for menus. When the right menu has items, it puts the content
 * and the buttons in one horizontal row inside a HorizontalScrollView, and subclasses receive that
 * scroll view, not the bare content, when building the holder. Clicks go to the recycler view's
 * listener, which is looked up at click time.
 */
package com.elvania.crm.widget.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 带侧滑菜单的 Adapter：子类给出内容 view，右侧菜单由 SwipeMenuRecyclerView 的 SwipeMenuCreator 创建，
 * 横向滑动内容露出菜单
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The content view is created first in every case, so a plain holder can be returned when
        // there is no menu.
        View contentView = onCreateContentView(parent, viewType);
        // Outside a SwipeMenuRecyclerView there is no creator or listener, so the row gets no
        // menu.
        if (!(parent instanceof SwipeMenuRecyclerView)) {
            return onCompatCreateViewHolder(contentView, viewType);
        }
        final SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
        SwipeMenuCreator creator = recyclerView.getSwipeMenuCreator();
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        if (creator != null) {
            creator.onCreateMenu(leftMenu, rightMenu, viewType);
        }
        // Only the right menu is turned into views; with no right items the row stays plain.
        if (rightMenu.getMenuItems().isEmpty()) {
            return onCompatCreateViewHolder(contentView, viewType);
        }
        final SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Content is as wide as the parent, or as the screen before the parent is measured, so the
        // buttons start just past the visible edge and appear only when the row is scrolled.
        row.addView(contentView, new LinearLayout.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
                : parent.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the holder finds its views in the row, so the row is in the layout first
        layout.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The holder wraps the scroll view, so holder.itemView is the swipe layout itself.
        final VH holder = onCompatCreateViewHolder(layout, viewType);
        for (int i = 0; i < rightMenu.getMenuItems().size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int menuPosition = i;
            SwipeMenuItem item = rightMenu.getMenuItems().get(i);
            TextView menuView = new TextView(parent.getContext());
            menuView.setGravity(Gravity.CENTER);
            menuView.setText(item.getText());
            menuView.setTextColor(item.getTextColor());
            // A size of zero or less, or a background resource of 0, leaves the TextView default.
            if (item.getTextSize() > 0) {
                menuView.setTextSize(item.getTextSize());
            }
            if (item.getBackgroundRes() != 0) {
                menuView.setBackgroundResource(item.getBackgroundRes());
            }
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSwipeMenuItemClickListener listener = recyclerView.getSwipeMenuItemClickListener();
                    if (listener != null) {
                        // The position is read at click time, so it follows later moves and
                        // inserts; it can be RecyclerView.NO_POSITION (-1) while the row is being
                        // removed. The layout is passed as the Closeable so the listener can close
                        // this row.
                        listener.onItemClick(layout, holder.getAdapterPosition(), menuPosition, SwipeMenuRecyclerView.RIGHT_DIRECTION);
                    }
                }
            });
            // Each button takes its item's own width and height as layout params.
            row.addView(menuView, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
        }
        return holder;
    }

    /**
     * 内容加右侧菜单的横向滚动行
     */
    static class SwipeMenuLayout extends HorizontalScrollView implements Closeable {

        /**
         * Hides the scrollbar and gives itself RecyclerView layout params so it can serve directly
         * as a row.
         */
        SwipeMenuLayout(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void smoothCloseMenu() {
            // Scrolling back to the left edge hides the menu again.
            smoothScrollTo(0, 0);
        }
    }
}
