/*
 * Binds CustomItem entries into a RecyclerView with swipe menus, choosing each row's view type
 * from whether the item has a swipe menu. A row whose item id is above 0 shows its label, plus an
 * icon when the item has a swipe menu and edit mode is on. A row with id 0 or below shows only an
 * add button. Touch events on the icon go to an OnItemTouchListener with the row's adapter
 * position, and taps on the add button go to an OnItemClickListener. Both listeners are copied
 * into each holder at bind time.
 */
package com.elvania.crm.mvp.market.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.callback.OnItemClickListener;
import com.elvania.crm.mvp.market.callback.OnItemTouchListener;
import com.elvania.crm.widget.swipe.SwipeMenuAdapter;

import java.util.List;

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder>{

    private boolean isEdit ;

    private List<CustomItem> items;
    private OnItemClickListener mOnClickListener;
    private OnItemTouchListener mOnItemTouchListener;

    /**
     * View type for rows without a swipe menu; VIEW_TYPE_MENU_SINGLE marks rows that have one.
     */
    public static final int VIEW_TYPE_MENU_NONE = 1;
    public static final int VIEW_TYPE_MENU_SINGLE = 2;

    /**
     * The list is kept by reference, and edit mode is fixed for the adapter's lifetime.
     */
    public MenuAdapter(List<CustomItem> items,boolean isEdit) {
        this.items = items;
        this.isEdit = isEdit;
    }

    /**
     * Reaches a holder only when it is next bound, so rows already on screen keep the old listener
     * until they rebind.
     */
    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        mOnItemTouchListener = onItemTouchListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        //可以设置多个类型，多种效果
        return items.get(position).isHasSwipeMenu() ? VIEW_TYPE_MENU_SINGLE : VIEW_TYPE_MENU_NONE;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        //  只需要return contentView
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.swap_recyleview_layout_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    /**
     * Holders are recycled, so edit mode, both listeners and the data are set again on every bind.
     */
    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setIsEdit(isEdit);
        holder.setOnItemTouchListener(mOnItemTouchListener);
        holder.setOnClickListener(mOnClickListener);
        holder.setData(items.get(position));
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener ,View.OnClickListener {


        TextView tvTitle;
        ImageView image;
        TextView tvContent;

        TextView imageButton;

        OnItemTouchListener mOnItemTouchListener;
        boolean  ismEdit;
        OnItemClickListener onClickListener;
        /**
         * The views are found and the listeners wired once per holder; the handlers read the
         * listener fields at event time, so later binds change which callback they reach.
         */
        DefaultViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            image = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            imageButton = (TextView) itemView.findViewById(R.id.market_sign_add_more);
            image.setOnTouchListener(this);
            imageButton.setOnClickListener(this);
        }

        void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
            mOnItemTouchListener = onItemTouchListener;
        }

        void setIsEdit(boolean isEdit){
            this.ismEdit = isEdit;
        }

        public void setOnClickListener(OnItemClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setData(CustomItem item) {
            tvTitle.setText(item.getLable());
            // The label is set before the id check, so it is in place even when hidden. An id of 0
            // or below switches the row to the add-button layout.
            if(item.getId() > 0 ){
                tvTitle.setVisibility(View.VISIBLE);
                if(item.isHasSwipeMenu() && ismEdit){
                    image.setVisibility(View.VISIBLE);
                }else{
                    image.setVisibility(View.GONE);
                }
                imageButton.setVisibility(View.GONE);
            }else{
                tvTitle.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mOnItemTouchListener != null) {
                mOnItemTouchListener.onItemTouch(getAdapterPosition(), event);
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            if(onClickListener != null){
                onClickListener.onItemClick();
            }
        }
    }

}
