/*
 * Edits which sign-in fields are used and in what order. The selected and unselected CustomItem
 * lists arrive through the intent. Selected items show in a swipe-menu list, where middle rows can
 * be dragged to reorder and swiped open to delete; a deleted item moves to the unselected list. A
 * picker dialog moves unselected items back into the selected list. A placeholder item is appended
 * to mList; picks are inserted before it, drag never touches it, and save removes it before
 * returning the list with RESULT_OK. mList is shared by the adapter and every listener, so each
 * change to it is followed by an adapter notify call.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.adapter.MenuAdapter;
import com.elvania.crm.mvp.market.callback.OnItemClickListener;
import com.elvania.crm.mvp.market.callback.OnItemTouchListener;
import com.elvania.crm.mvp.market.decoration.ListViewDecoration;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipe.Closeable;
import com.elvania.crm.widget.swipe.OnSwipeMenuItemClickListener;
import com.elvania.crm.widget.swipe.SwipeMenu;
import com.elvania.crm.widget.swipe.SwipeMenuCreator;
import com.elvania.crm.widget.swipe.SwipeMenuItem;
import com.elvania.crm.widget.swipe.SwipeMenuRecyclerView;
import com.elvania.crm.widget.swipe.touch.OnItemMoveListener;
import com.elvania.crm.widget.swipe.touch.OnItemMovementListener;
import com.elvania.crm.widget.swipe.touch.OnItemStateChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 签到设置列表
 */
public class MarketSignSettingActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Extra key for the selected list, used both for the incoming intent and for the result
     * intent.
     */
    public static String SIGN_SELECT_LIST = "sign_select_list";

    /**
     * Extra key for the unselected list; it is read on input only and is never part of the result.
     */
    public static String SIGN_UNSELECT_LIST = "sign_unselect_list";

    public static String SIGN_IS_EDIT = "sign_is_edit";

    // 空数据视图
    @BindView(R.id.market_sign_empty_view)
    RelativeLayout mEmptyView;

    @BindView(R.id.market_sign_setting_detail)
    SwipeMenuRecyclerView swipeMenuRecyclerView;

    // 可编辑列表的全局adapter
    private MenuAdapter mMenuAdapter;

    // 当前模式是否是可编辑模式
    private boolean isEdit = true;

    // 选中的项
    private List<CustomItem> mList;

    // 未选中的项
    private List<CustomItem> mUnSelectList;

    /**
     * Set to this activity in onCreate and used as the context for new swipe menu items.
     */
    private Activity mContext;

    /**
     * 移动的监听
     * 控制只有中间项可拖动
     */
    private OnItemMovementListener onItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows 0, 1 and the last row, which is the placeholder, get no drag flags. With four
            // real items plus the placeholder (size 5), only positions 2 and 3 can be dragged.
            if (viewHolder.getAdapterPosition() == 0 || viewHolder.getAdapterPosition() == 1
                    || viewHolder.getAdapterPosition() == (mList.size() - 1)) {
                return 0;
            } else {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        // Other rows drag along the layout's axis, so the vertical list used here
                        // gets UP | DOWN.
                        return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    } else {
                        return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                }
                // Any layout manager that is not a LinearLayoutManager disables drag entirely.
                return 0;
            }
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swipe-to-dismiss stays off; rows are removed only through the swipe menu's delete
            // item.
            return 0;
        }
    };

    /**
     * 移动的监听执行
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // A move from or onto a fixed row is swallowed: nothing changes, but it is still
            // reported as handled.
            if (fromPosition == 0 || fromPosition == 1 || toPosition == 0 || toPosition == 1 || fromPosition == (mList.size() - 1)
                    || toPosition == (mList.size() - 1))// 首两项和最后一项不参与拖拽
                return true;
            Collections.swap(mList, fromPosition, toPosition);
            mMenuAdapter.notifyItemMoved(fromPosition, toPosition);
            // Long-press drag is switched off after each move step. It comes back on through
            // ACTION_DOWN in onitemTouchListener or the DRAG state below.
            swipeMenuRecyclerView.setLongPressDragEnabled(false);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * 拖拽状态改变的监听
     */
    private OnItemStateChangedListener onItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_SWIPE:
                    break;
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    // Entering the idle state turns long-press drag off, and entering the drag
                    // state turns it back on.
                    swipeMenuRecyclerView.setLongPressDragEnabled(false);
                    break;
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    swipeMenuRecyclerView.setLongPressDragEnabled(true);
                    break;
            }
        }
    };

    // 增加更多的监听
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick() {
            // The adapter's add-more callback opens the same picker as the add-more view click.
            addExtraItem(mUnSelectList);
        }
    };

    /**
     * 获取创建滑动菜单view的监听
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The delete item's width comes from a dimension resource. Rows of view type 1 get no
            // menu at all, so they cannot be swiped open for delete.
            int width = getResources().getDimensionPixelSize(R.dimen.slidingmenu_y_offset);
            // viewType为1的项不添加删除菜单
            if (viewType != 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext).setText("删除")
                                                                      .setTextColor(Color.WHITE)
                                                                      .setBackgroundDrawable(R.drawable.sign_swipe_selector)
                                                                      .setTextSize(18)
                                                                      .setWidth(width)
                                                                      .setHeight(-1);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * 各项触摸监听
     */
    private OnItemTouchListener onitemTouchListener = new OnItemTouchListener() {

        @Override
        public void onItemTouch(int position, MotionEvent event) {
            // Long-press drag is enabled only while a finger is down on a row, so a drag can start
            // only from a touched item.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    swipeMenuRecyclerView.setLongPressDragEnabled(true);
                    break;
                case MotionEvent.ACTION_UP:
                    swipeMenuRecyclerView.setLongPressDragEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 菜单项的滑动删除
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The item is read and copied to mUnSelectList before being removed from mList, so it
            // can be picked again from the dialog.
            closeable.smoothCloseMenu();
            mUnSelectList.add(mList.get(adapterPosition));
            mList.remove(adapterPosition);
            mMenuAdapter.notifyItemRemoved(adapterPosition);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and the intent is read before initView, because initView builds the
        // adapter from mList and branches on isEdit.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mContext = this;
        getIntentData(getIntent());
        initView();
    }

    /**
     * 从外面传来设置参数
     */
    private void getIntentData(Intent intent) {
        // The casts are unchecked. A missing selected list becomes an empty list below, while a
        // missing unselected list stays null and is caught later by addExtraItem.
        mList = (List<CustomItem>) intent.getSerializableExtra(SIGN_SELECT_LIST);
        mUnSelectList = (List<CustomItem>) intent.getSerializableExtra(SIGN_UNSELECT_LIST);
        isEdit = intent.getBooleanExtra(SIGN_IS_EDIT, true);
        isEdit = true;
        if (null == mList) {
            mList = new ArrayList<>();
        }
        // 添加一个空项，用来当前编辑模式下显示的列表的最后一项为空
        if (isEdit) {
            // The placeholder uses id -999L and no swipe menu, so it cannot be swiped open for
            // delete.
            CustomItem emptyItem = new CustomItem();
            emptyItem.setId(-999L);
            emptyItem.setHasSwipeMenu(false);
            mList.add(emptyItem);
        }
    }

    /**
     * 初始化所有的view内容
     */
    private void initView() {
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setVisibility(View.VISIBLE);
        getTopbarTitle().setText(R.string.market_sign_setting_title);
        // The save action appears only in edit mode.
        if (isEdit) {
            setTvRightNextText(R.string.common_save);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        swipeMenuRecyclerView.setLayoutManager(layoutManager);// 布局管理器。
        swipeMenuRecyclerView.setHasFixedSize(true);// 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());// 设置Item默认动画。
        // The decoration and the adapter both receive isEdit, so they can treat edit mode
        // differently.
        swipeMenuRecyclerView.addItemDecoration(new ListViewDecoration(isEdit));// 添加分割线。

        // 初始化所有的adapter
        mMenuAdapter = new MenuAdapter(mList, isEdit);
        // Menu, touch, click, move and state listeners are attached only in edit mode; outside it
        // the list is display only.
        if (isEdit) {
            // 创建菜单按钮
            swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
            // 菜单按钮点击监听
            swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
            // 列表项触摸监听
            mMenuAdapter.setOnItemTouchListener(onitemTouchListener);
            // 添加更多点击监听
            mMenuAdapter.setOnItemClickListener(mOnItemClickListener);
            // 设置移动执行监听
            swipeMenuRecyclerView.setOnItemMoveListener(onItemMoveListener);// 监听拖拽，更新UI。
            // 设置移动的监听
            swipeMenuRecyclerView.setOnItemMovementListener(onItemMovementListener);// 监听手势，是否可以拖拽，是否可以滑动。
            // 设置菜单滑动改变监听
            swipeMenuRecyclerView.setOnItemStateChangedListener(onItemStateChangedListener);// 监听状态，行为状态、动画结束状态。
        }
        // 当前默认设置不可拉动
        swipeMenuRecyclerView.setLongPressDragEnabled(false);
        // The adapter is set last, after every listener it relies on is attached.
        swipeMenuRecyclerView.setAdapter(mMenuAdapter);
    }

    /**
     * 点击保存按钮
     */
    @Override
    protected void onTvRightNextClick() {
        // Save must remove the placeholder first; it is still the last item because picks are
        // inserted before it and drag never moves it.
        super.onTvRightNextClick();
        // 保存时去除最后一项空项
        mList.remove(mList.size() - 1);
        Intent realResultIntent = new Intent();
        // The list is returned in its on-screen order. The cast relies on the list implementation
        // being Serializable.
        realResultIntent.putExtra(SIGN_SELECT_LIST, (Serializable) mList);
        // The caller reads the edited list from SIGN_SELECT_LIST only when the result is
        // RESULT_OK.
        setResult(RESULT_OK, realResultIntent);
        finish();
    }

    /**
     * 点击返回按钮
     */
    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // Leaving by the back button discards the edits and returns no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 视图上点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.market_sign_add_more:
                // 添加更多
                addExtraItem(mUnSelectList);
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择列表
     */
    private void addExtraItem(List<CustomItem> unSelectList) {
        // A null or empty unselected list only shows a toast, and no dialog opens.
        final List<DialogItemWithColorAdapter.ItemWithColor> itemWithColors = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        if (unSelectList == null || unSelectList.size() <= 0) {
            Utils.showToast(R.string.combbox_no_items);
            return;
        }
        // The dialog's first row is a fixed leading entry, so each item at index k sits at dialog
        // row k + 1.
        addNullSel(itemWithColors);
        for (int i = 0; i < unSelectList.size(); i++) {
            itemWithColors.add(new DialogItemWithColorAdapter.ItemWithColor(unSelectList.get(i).getLable(), R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog(MarketSignSettingActivity.this);
        mDialog.setAdapter(new DialogItemWithColorAdapter(MarketSignSettingActivity.this, itemWithColors));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (unSelectList.size() > 0) {
                    // 去除不选时的position的变化
                    if (unSelectList.size() < itemWithColors.size())
                        position = position - 1;
                    if (position >= 0) {
                        // Inserting at size - 1 keeps the placeholder last. Both callers pass
                        // mUnSelectList, so the removal below takes the same item out of the list
                        // it came from.
                        mList.add(mList.size() - 1, unSelectList.get(position));
                        mUnSelectList.remove(position);// 把添加到选中项里面的数据去掉
                        // 插入后重新刷新
                        mMenuAdapter.notifyDataSetChanged();
                    }
                }
                // The dialog closes on every tap, including the leading entry, so the next pick
                // rebuilds it from the updated list.
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 添加不填的提示
     */
    private void addNullSel(List<DialogItemWithColorAdapter.ItemWithColor> itemWithColors) {
        // Builds the leading dialog row from a string resource, with the same background color as
        // the item rows.
        itemWithColors.add(new DialogItemWithColorAdapter.ItemWithColor(getResources().getString(R.string.not_write), R.color.dialog_bg_normal));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_sign_setting_layout;
    }

}
