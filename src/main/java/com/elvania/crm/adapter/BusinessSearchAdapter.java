package com.elvania.crm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.AbstractHolderAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BusinessData;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-select list. Selection is tracked by position while browsing and by name while showing
 * search results.
 */
public class BusinessSearchAdapter extends AbstractHolderAdapter<BusinessData> {

    private List<Boolean> mCurrentItemSelectState = new ArrayList<Boolean>(); // 用于判断checkbox状态

    private int clickPosition = -1;

    private int lastSelectedPosition = -1;

    private String module;

    private boolean mIsShowSelect;

    // 传进来的客户名
    private String mContactName;

    private boolean isFirstLogin = true;

    private boolean isClickSearch;

    // 记录上一次选择的人名，当搜索的数据与保存的名称对应时，则选中
    private String selectContact;

    // 默认点击item为真
    private boolean isClickItem = true;

    // 记录当前选择item的position，搜索使用
    private int currentSeletedPos = -1;

    public BusinessSearchAdapter(Context context) {
        super(context);
    }

    public BusinessSearchAdapter(Context context, String module, boolean mIsShowSelect, String mContactName) {
        super(context);
        this.module = module;
        this.mIsShowSelect = mIsShowSelect;
        this.mContactName = mContactName;
    }

    /**
     * Appends one false per item without clearing, so each call grows the list by items.size().
     */
    private void initSelectState() {
        for (int i = 0; i < items.size(); i++) {
            mCurrentItemSelectState.add(false);
        }
    }

    @Override
    public Object buildHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    public void bindViewDatas(Object holder, BusinessData item, int position) {
        // 根据传入的模块判断取不同的字段值
        if (Common.Module.TRAIL.getName().equals(module)) {
            ((ViewHolder) holder).name.setText(item.getCompName());
        } else {
            ((ViewHolder) holder).name.setText(item.getName());
        }

        handleIsShowSelect((ViewHolder) holder, position);
    }

    private void handleIsShowSelect(ViewHolder holder, int position) {
        if (mIsShowSelect) {
            // 当mIsShowSelect为true时，显示select图标
            holder.mSelect.setVisibility(View.VISIBLE);
        } else {
            // 否则隐藏select图标
            holder.mSelect.setVisibility(View.GONE);
        }

        // 处理第一次登录时选中的contact
        handleFirstSelectedState(holder, position);

        // 处理select选中状态
        handleSelectState(holder, position);
    }

    /**
     * 初次登陆，确保第一次登录时选中的字段为传过来的值
     */
    private void handleFirstSelectedState(ViewHolder holder, int position) {
        // Preselects the first row whose name equals mContactName. This happens only once, because
        // isFirstLogin is cleared on the first match.
        if (!TextUtils.isEmpty(mContactName)) {
            if (items.get(position).getName().equals(mContactName) && isFirstLogin) {
                // 此时设置clickPosition为当前选择的position
                clickPosition = position;
                isFirstLogin = false;
            }
        }
    }

    /**
     * The row at clickPosition shows the state its last tap gave it (see setSelectPosition): a
     * new position becomes checked, a tap on the checked row unchecks it and the next checks it
     * again. Drawing a row again changes nothing.
     */
    private void handleSelectState(ViewHolder holder, int position) {
        if (position == clickPosition && !isClickSearch) {
            if (lastSelectedPosition == clickPosition) {
                if (isClickItem) {
                    holder.mSelect.setChecked(true);
                    currentSeletedPos = position;
                } else {
                    // 此时取消选中
                    holder.mSelect.setChecked(false);
                    // 此时置currentSelectedPos为-1
                    currentSeletedPos = -1;
                    // 此时清空selectContact对应的数据
                    selectContact = null;
                }
                // Returning here skips refreshing selectContact from currentSeletedPos.
                return;
            } else {
                isClickItem = true;
                // 此种情况才是刚开始的时候，记录上一次选择的位置
                lastSelectedPosition = position;
                holder.mSelect.setChecked(true);
                currentSeletedPos = position;
            }
        } else {
            holder.mSelect.setChecked(false);
        }

        // 在其他的情况下都比较是否等于
        if (currentSeletedPos != -1 && !isClickSearch) {
            //此时设置选中的姓名给selectContact
            selectContact = items.get(currentSeletedPos).getName();
        }

        // In search mode, position-based selection is ignored. A row is checked when its name
        // equals the remembered name, so every row with that name gets checked.
        if (isClickSearch) {
            if (items.get(position).getName().equals(selectContact)) {
                holder.mSelect.setChecked(true);
            }
        }
    }

    /**
    * @param isClickSearch the isClickSearch to set
    */
    public void setClickSearch(boolean isClickSearch) {
        this.isClickSearch = isClickSearch;
    }

    /**
    * @param selectPosition the selectPosition to set
    */
    public void setSelectPosition(int selectPosition) {
        // A tap on the row already marked flips its mark; any other row is marked when bound.
        if (selectPosition == clickPosition && selectPosition == lastSelectedPosition) {
            isClickItem = !isClickItem;
        }
        this.clickPosition = selectPosition;
    }

    public BusinessData getCurrentSelectCustomer() {
        // Returns null when nothing is selected or when the stored index is past the end of the
        // current list. While showing search results, the row is found by the remembered name.
        if (isClickSearch) {
            if (selectContact != null) {
                for (BusinessData data : items) {
                    if (selectContact.equals(data.getName())) {
                        return data;
                    }
                }
            }
            return null;
        }
        if (currentSeletedPos == -1 || items.size() - 1 < currentSeletedPos) {
            return null;
        } else {
            return items.get(currentSeletedPos);
        }
    }

    public String getCurrentSelectUser() {
        // Requires clickPosition to be a valid index. With the initial -1, this throws.
        return items.get(clickPosition).getName();
    }

    class ViewHolder {

        private TextView name;

        private CheckBox mSelect;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_task_title);
            mSelect = (CheckBox) view.findViewById(R.id.iv_lock);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.task_select_parent_litem;
    }

}
