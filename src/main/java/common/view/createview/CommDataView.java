/*
 * Builds a vertical form of labelled rows from a list of CustomItem field definitions and a map of
 * server values, in create, edit or detail mode, and keeps both the items and that map updated as
 * the user types, picks or searches. addFromItem is the entry point: it resets the view, works out
 * each item's display value from the map, filters or splits the items, then hands each one to a
 * row builder chosen by mode and field type. Field rows are registered in viewMaps under their
 * mapping name, which the public setters, hideView/showView and isMustItemFill use to find them
 * later. Several listeners, flags, the module, the unit and the scroll view are read while rows
 * are built, so they must be set before addFromItem; search results come back through
 * setSearchResult after an autocomplete row was clicked.
 */
package common.view.createview;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CheckboxActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Common.CustomItemType;
import com.elvania.crm.data.model.CheckboxEvent;
import com.elvania.crm.data.model.CheckboxItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.DataItemHelpClickListener;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.listener.DataItemSelectChangeListener;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.listener.ICustomDataResult;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DatePickUtil;
import com.elvania.crm.util.DatePickUtil.DatePickListener;
import com.elvania.crm.util.DatePickUtil.DateType;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.RxBus;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ChangeTextOrLineColorListener;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.tag.MultTagDetailView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscriber;

/**
 * 公共的DataView
 */
public class CommDataView extends LinearLayout implements ICustomDataResult {
    private Logger mLogger = LoggerFactory.getLogger(CommDataView.class);

    private Context mContext;
    private LayoutInflater inflater;
    private FragmentActivity fragmentActivity;
    private Fragment fragment;

    /**
     * In create mode, required or common items go to commonItems and shown directly, the rest to
     * otherItems inside the collapsible section; in edit and detail modes every shown item goes to
     * commonItems and otherItems stays empty.
     */
    private List<CustomItem> commonItems = new ArrayList<CustomItem>();
    private List<CustomItem> otherItems = new ArrayList<CustomItem>();

    /**
     * Rows keyed by mapping name, filled as rows are added; a later row with the same mapping name
     * replaces the earlier entry, and divider and tag rows are never put here.
     */
    private Map<String, View> viewMaps = new HashMap<String, View>();

    /**
     * Holds the rows of otherItems; it starts hidden and is toggled by the header row built in
     * addOtherLayout.
     */
    private LinearLayout otherLayout;

    /**
     * 添加常用字段的数量
     */
    private int commonItemCount;

    /**
     * The map handed to addFromItem is kept by reference, so every put and remove made by this
     * view (search results, cleared contacts, normalized selector ids) lands in the caller's map.
     */
    private Map<String, String> entity;
    /**
     * The caller's list; item values are written in place as the user edits, so the caller reads
     * the results from these same objects.
     */
    private List<CustomItem> items;

    /**
     * Values for customType: create hides divider items and splits fields into common and more,
     * edit builds editors without the split, detail builds read-only labels.
     */
    public static final int CUSTOM_TYPE_CREATE = 1;
    public static final int CUSTOM_TYPE_EDIT = 2;
    public static final int CUSTOM_TYPE_DETAIL = 3;
    /** 展示类型  创建或编辑/详情*/
    private int customType;

    /** 标签视图 */
    private MultTagDetailView tagView;

    /** 人数视图 */
    private TextView personNumView;

    /**
     * Set only by addProductView; setProductNum does nothing while this is null.
     */
    private TextView productNumView;

    /** 具体数值时间选择器 */
    private DatePickUtil datePickUtil;

    /**
     * Counter shown beside the tag row; cleared rather than showing 0 when there are no tags.
     */
    private TextView tvTagNum;

    /**
     * 绑定数据 外部调用接口
     */
    private DataViewOnClickListener listener;

    /**
     * Value view of the district row and the area text last shown in it; areaStr also lets a
     * required district pass isMustItemFill even though the item itself holds no value.
     */
    private TextView areaTv;
    private String areaStr;

    /**
     * Remembered when an autocomplete row is clicked, so setSearchResult knows which item and view
     * the returned id and name belong to; they stay set until another autocomplete row is clicked.
     */
    private CustomItem currentClickItem;
    private TextView currentClickView;

    /**获取模块属性值（根据详情查看等需求添加自己的） */
    private DataItemInfoListener dataItemInfoListener;

    /**获取模块属性之选择回调 */
    private DataItemSelectChangeListener dataItemSelectChangeListener;

    /**获取模块属性之点击帮助的回调 */
    private DataItemHelpClickListener dataItemHelpClickListener;

    /**
     * 由外部activity点击后传入的请选择区域监听
     */
    private OnClickListener areaOnClickListener;

    /**是否编辑客户名称*/
    private boolean isEditableCustmerName;

    /**
     * 是否修改客户mapping
     */
    private boolean isChangeCustmerMappingName;

    /** scrollView */
    private ScrollView scrollView;

    /**当前模块*/
    private int module;

    /** 是否为审批详情 */
    private boolean isApprovalDetail = false;

    /** 修改Tag、line的颜色 */
    private ChangeTextOrLineColorListener changeTextOrLineColorListener;

    /**产品默认单位*/
    private String unit = "";

    /**
     * Both constructors keep the context and an inflater from it; no rows exist until addFromItem
     * is called.
     */
    public CommDataView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public CommDataView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setOnDataViewClickListener(DataViewOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取模块属性值（根据详情查看等需求添加自己的）
     * @param dataItemInfoListener
     */
    public void setDataItemInfoListener(DataItemInfoListener dataItemInfoListener) {
        this.dataItemInfoListener = dataItemInfoListener;
    }

    /**
     * 设置属性选择改变的回调
     * @param dataItemSelectChangeListener
     */
    public void setDataItemSelectChangeListener(DataItemSelectChangeListener dataItemSelectChangeListener) {
        this.dataItemSelectChangeListener = dataItemSelectChangeListener;
    }

    /**
     * 获取模块属性 之点击帮助的回调
     * @param dataItemHelpClickListener
     */
    public void setDataItemHelpClickListener(DataItemHelpClickListener dataItemHelpClickListener) {
        this.dataItemHelpClickListener = dataItemHelpClickListener;
    }

    /**
     * Receives the result of the search started by an autocomplete row, so currentClickItem and
     * currentClickView must have been set by that click first. The item's mapping name decides
     * which entity keys get the id and name; other mapping names only update the shown text.
     */
    @Override
    public void setSearchResult(String id, String name) {
        if ("cust_id".equals(currentClickItem.getMappingName())) {
            setCustomerInfo(id, name);
        } else if ("custId".equals(currentClickItem.getMappingName())) {
            entity.put("custId", id);
            entity.put("custName", name);
            currentClickItem.setValue(name);
            //切换了客户，需要清空数据
            if (entity.containsKey("contactId")) {
                entity.remove("contactId");
            }

            if (entity.containsKey("contactName")) {
                entity.remove("contactName");
            }

            if (entity.containsKey("activityId")) {
                entity.remove("activityId");
            }

            // Only contactId and activityId rows are reset; clearData writes "0" for them, which
            // addFromItem later reads as an empty contact.
            for (CustomItem m : items) {
                if ("contactId".equals(m.getMappingName()) || "activityId".equals(m.getMappingName())) {
                    clearData(m, m.getMappingName());
                }
            }
        } else if ("contactId".equals(currentClickItem.getMappingName())) {
            entity.put("contactId", id);
            entity.put("contactName", name);
            currentClickItem.setValue(name);
        }
        // Runs for every mapping name, so the clicked row always shows the returned name in the
        // normal text colour, replacing any required prompt.
        currentClickView.setText(name);
        currentClickView.setTextColor(getResources().getColor(R.color.color_333333));
    }

    /**
     * Resets one row: the item value becomes empty, the entity gets "0" as the "none" marker, and
     * the row shows a required prompt (prompt text plus label) for required items or nothing
     * otherwise. The row must exist in viewMaps for this mapping name.
     */
    private void clearData(CustomItem item, String mappingName) {
        TextView name = (TextView) viewMaps.get(mappingName).findViewById(R.id.item_value);
        item.setValue("");
        entity.put(mappingName, "0");
        if (item.isMust() && name != null) {
            name.setText(getResources().getString(R.string.customer_required_intput) + item.getLable());
        } else if (name != null) {
            name.setText("");
        }
    }

    /**
     * Used for the cust_id field: stores the id under cust_id and the name under customerName, and
     * only the item value gets the name; the shown text is set by the caller.
     */
    public void setCustomerInfo(String id, String name) {
        entity.put("cust_id", id);
        entity.put("customerName", name);
        currentClickItem.setValue(name);
    }

    /**
     * Checks every required item for a non-blank trimmed value, paints the line under each
     * required row red or neutral, and returns true only when none is missing; it returns false
     * when there are no items at all. With flag set, the customer pool field is not checked.
     */
    public boolean isMustItemFill(boolean flag) {
        if (items == null || items.size() == 0)
            return false;
        boolean isError = false;
        for (int i = 0; i < items.size(); i++) {
            CustomItem mOb = items.get(i);

            // 客户池不确认
            if (flag && "cust_pool".equals(mOb.getMappingName())) {
                continue;
            }

            // A null value counts as empty, and surrounding spaces are trimmed, so a value of "  "
            // fails a required check.
            String value = mOb.getValue() == null ? "" : mOb.getValue().trim();
            if (mOb.isMust() && TextUtils.isEmpty(value)) {
                // 地区比较特殊
                if ("district".equals(mOb.getMappingName()) && StringUtils.hasLength(areaStr)) {
                    changeLayoutBackground(mOb.getMappingName(), isError, R.color.dividing_line_color);
                    continue;
                }
                // Only the first missing field raises a toast, built from its label and a fixed
                // suffix; later ones are just painted red.
                if (!isError) {
                    Utils.showToast(mOb.getLable() + "未填写");
                }
                changeLayoutBackground(mOb.getMappingName(), isError, R.color.red);
                isError = true;
            } else if (mOb.isMust()) {
                changeLayoutBackground(mOb.getMappingName(), isError, R.color.dividing_line_color);
            }
        }
        // For example, with three required items where the second is empty, the toast names the
        // second, its line turns red, the others turn neutral, and the result is false.
        return !isError;
    }

    /**
     * 改变必填项背景色
     * @param mappingName
     * @param isError
     * @param resid
     */
    private void changeLayoutBackground(String mappingName, boolean isError, int resid) {
        // Rows are looked up by mapping name; a name with no row is skipped silently. While no
        // error has been recorded, each call scrolls to its row, so when a field is missing the
        // scroll ends on the first missing one.
        View view = getItemView(mappingName);
        if (view != null) {
            View lineView = view.findViewById(R.id.item_line);
            if (lineView != null) {
                lineView.setBackgroundColor(getResources().getColor(resid));
            }

            if (this.scrollView != null && !isError) {
                scrollView.scrollTo(0, view.getTop());
            }
        }
    }

    /**
     * 设置标签
     * @param tags
     */
    public void setTags(List<Tag> tags, OnClickListener listener) {
        // The tag row is created on the first call only after more than one row exists, that is
        // after addFromItem has built the form; later calls just refresh the tags and the counter.
        if (viewMaps != null && viewMaps.size() > 1 && tagView == null) {
            addTagView(tags, listener);
        } else {
            if (tagView != null) {
                tagView.setTags(tags);
                tvTagNum.setText(tags == null || tags.size() == 0 ? "" : "" + tags.size());
            }
        }
    }

    /**
     * 设置地区
     * @param areaStr
     */
    public void setArea(String areaStr) {
        // Stores the text for isMustItemFill and shows it in the district row if that row was
        // built; the item's own value is left unchanged.
        this.areaStr = areaStr;
        if (areaTv != null) {
            areaTv.setText(areaStr);
        }
    }

    /**
     * 获取标签
     */
    public List<Tag> getTags() {
        // Returns null when no tag row has been added.
        if (tagView != null) {
            return tagView.getTags();
        }
        return null;
    }

    /**
     * 设置相关人员数量
     * @param num
     */
    public void setPersonNum(int num, OnClickListener listener) {
        // The same pattern as setTags: the first call after the form is built inserts the
        // related-people row, later calls only update its count.
        if (viewMaps != null && viewMaps.size() > 1 && personNumView == null) {
            addPersonView(num, listener);
        } else {
            if (personNumView != null) {
                personNumView.setText("" + num);
            }
        }
    }

    /**
     * A count of zero or less shows an empty value instead of a number.
     */
    public void setProductNum(int num) {
        if (null == productNumView) {
            return;
        }

        if (num > 0) {
            productNumView.setText("" + num);
        } else {
            productNumView.setText("");
        }
    }

    /**
     * 设置某项右侧的定位图标
     */
    public void setLocationView(String key, int imgRes, OnClickListener listener) {
        // Shows the image on the right of an existing row and wires its click; unknown keys do
        // nothing. The vertical separator next to the image is shown only if the row's layout has
        // one.
        if (viewMaps == null) {
            return;
        }
        View locationView = viewMaps.get(key);
        if (locationView != null) {

            ImageView locationImg = (ImageView) locationView.findViewById(R.id.item_iv);
            if (locationImg != null) {
                locationImg.setImageResource(imgRes);
                locationImg.setVisibility(View.VISIBLE);
                locationImg.setOnClickListener(listener);
            }

            View lineView = locationView.findViewById(R.id.item_vertical_line);// 竖线
            if (lineView != null) {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置字段内容
     * @param itemValues Map<mappingName, mappingValue>
     */
    public void setItemData(Map<String, String> itemValues) {
        // Updates shown text first, then the matching items' values; keys with no row or item are
        // ignored, and unlike the single-field overload, this neither touches the entity nor
        // changes the text colour.
        if (viewMaps == null) {
            return;
        }
        for (Map.Entry<String, String> entry : itemValues.entrySet()) {
            View v = viewMaps.get(entry.getKey());
            if (v != null) {
                TextView valueView = (TextView) v.findViewById(R.id.item_value);
                valueView.setText(entry.getValue());
            }
        }
        // A null value leaves the item unchanged, so only keys present in the map overwrite
        // values.
        for (CustomItem item : items) {
            String value = itemValues.get(item.getMappingName());
            if (value != null) {
                item.setValue(value);
            }
        }
    }

    /**
     * 隐藏某个group
     * @param viewKey
     */
    public void hideView(String viewKey) {
        // Hiding only changes visibility; the item stays in items and is still checked by
        // isMustItemFill if required.
        if (viewMaps != null) {
            View view = viewMaps.get(viewKey);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示某个group
     * @param viewKey
     */
    public void showView(String viewKey) {
        if (viewMaps != null) {
            View view = viewMaps.get(viewKey);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置某个item字段值
     * @param mappingName
     * @param mappingVlue
     */
    public void setItemData(String mappingName, String mappingVlue) {
        // Sets both the shown text (in the normal text colour) and the stored value, and copies
        // the value into the entity for each item with this mapping name.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingName);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.item_value);
            tv.setText(mappingVlue);
            tv.setTextColor(getResources().getColor(R.color.color_333333));
        }
        for (CustomItem item : items) {
            if (mappingName.equals(item.getMappingName())) {
                item.setValue(mappingVlue);
                entity.put(mappingName, mappingVlue);
            }
        }
    }

    /**
     * 设置某个item字段值
     * @param mappingNameId
     * @param mappingVlueId
     * @param mappingName
     * @param mappingVlue
     */
    public void setItemData(String mappingNameId, String mappingVlueId, String mappingName, String mappingVlue) {
        // For id/name pairs: the id is stored in the entity under mappingNameId and the name under
        // mappingName, while the item found by mappingNameId gets the name as its value and its
        // row shows the name.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingNameId);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.item_value);
            tv.setText(mappingVlue);
        }
        for (CustomItem item : items) {
            if (mappingNameId.equals(item.getMappingName())) {
                item.setValue(mappingVlue);
                entity.put(mappingNameId, mappingVlueId);
                entity.put(mappingName, mappingVlue);
            }
        }
    }

    /**
     * 生成Item项
     * @param items (总共需要填充的对应的数据模型)
     * @param entity  (标识可以理解为source,服务器原始数据)
     * @param fragmentActivity (主要用于开启对话框)
     * @param customType
     */
    public void addFromItem(List<CustomItem> items, Map<String, String> entity, FragmentActivity fragmentActivity,
            int customType) {
        // The activity is needed later for the date and list dialogs; items and entity are kept by
        // reference.
        this.fragmentActivity = fragmentActivity;
        this.items = items;
        this.entity = entity;
        this.customType = customType;

        // Rebuilding clears every row, the common count and both item lists, and drops the tag and
        // person rows so setTags and setPersonNum can add them again.
        if (viewMaps != null && viewMaps.size() > 0) {
            viewMaps.clear();
            // 清除所有的View
            this.removeAllViews();
            this.commonItemCount = 0;
            this.commonItems.clear();
            this.otherItems.clear();
            tagView = null;
            personNumView = null;
        }
        // A null item list still builds an empty form; the calls below then run on empty lists.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CustomItem mapping = items.get(i);
                // Items with no label are never shown; divider items are also dropped in create
                // mode, where the common/more split replaces them.
                if (TextUtils.isEmpty(mapping.getLable())
                        || (customType == CUSTOM_TYPE_CREATE && "splitline".equals(mapping.getFtype()))) {
                    continue;
                }

                // 是否可编辑客户名称
                if (isEditableCustmerName && "cust_id".equals(mapping.getMappingName())) {
                    // When the flag is set the customer row is built as a read-only label, because
                    // non-editable items go to addLabelView.
                    mapping.setEditable(false);
                }

                //修改MappingName
                if (isChangeCustmerMappingName && "cust_id".equals(mapping.getMappingName())) {
                    // Renaming the mapping changes which entity key is read below and the key
                    // under which the row is registered.
                    mapping.setMappingName("customerName");
                }

                // The display value is normally the entity entry under the mapping name; the
                // branches below pick another key for fields whose entity entry is an id.
                if (entity != null) {
                    String text = entity.get(mapping.getMappingName());
                    // Autocomplete fields, outside the contract module, show the value stored
                    // under the item's field name instead of the id; the owner field also keeps
                    // its numeric id as the item's id and value, which requires a parsable number
                    // under ownerId.
                    if (CustomItemType.AUTOCOMPLETE.getValue().equals(mapping.getFtype())
                            && Common.Module.CONTRACT.getValue() != module) {
                        //合同除外,取mappingFieldName对应的值
                        text = entity.get(mapping.getMappingFieldName());
                        if ("ownerId".equals(mapping.getMappingName())) {
                            // 获取拥有人的id
                            long ownerId = Long.parseLong(entity.get(mapping.getMappingName()));
                            mapping.setId(ownerId);
                            mapping.setValue(ownerId + "");
                        }
                    }
                    // 联系人id等于0时,就设为空
                    if ("contactId".equals(mapping.getMappingName())) {
                        // The contact id "0" written by clearData means "no contact", so it is
                        // shown as empty.
                        if ("0".equals(entity.get(mapping.getMappingName()))) {
                            text = "";
                        }
                    }
                    // These status and period fields show a separate display value from the
                    // entity, for example followPeriodVal for followPeriod.
                    if ("followPeriod".equals(mapping.getMappingName()) && entity != null) {
                        text = entity.get("followPeriodVal");
                    }

                    if ("distributeDate".equals(mapping.getMappingName()) && entity != null) {
                        text = entity.get("lastFollowPeriodVal");
                    }

                    if ("distributeStatus".equals(mapping.getMappingName()) && entity != null) {
                        text = entity.get("distributeStatusVal");
                    }

                    if ("lastFollowPeriod".equals(mapping.getMappingName()) && entity != null) {
                        text = entity.get("lastFollowPeriodVal");
                    }

                    if ("activityId".equals(mapping.getMappingName()) && entity != null) {
                        text = entity.get("activityName");
                    }

                    // The customer pool falls back to the pool id when no value exists under its
                    // mapping name.
                    if ("cust_pool".equals(mapping.getMappingName()) && text == null) {
                        text = entity.get("poolId");
                    }

                    //进行科学技术法和数值显示问题的处理
                    if (text != null) {
                        // 赢单率等不需要科学技术法的转化
                        if (CustomItemType.NUMBER.getValue().equals(mapping.getFtype())
                                && !"createdDate".equals(mapping.getMappingName())
                                && !"updatedDate".equals(mapping.getMappingName())
                                && !"distributeStatus".equals(mapping.getMappingName())
                                && !"winRate".equals(mapping.getMappingName()) && StringUtils.hasLength(text)) {
                            // Number fields are shown without exponent notation. For "1.0E7", the
                            // rounded value equals the number, so it becomes "10000000"; for
                            // "12.50", Math.round gives 13, the difference is non-zero, and
                            // BigDecimal keeps "12.50". A non-numeric text here throws.
                            double num = Double.valueOf(text);
                            long round = Math.round(num);
                            double sub = round - num;
                            if (sub == 0) {
                                text = String.valueOf((long) num);
                            } else {
                                // toPlainString never uses an exponent, so for example "1.5E-3"
                                // becomes "0.0015".
                                BigDecimal bd = new BigDecimal(text);
                                text = bd.toPlainString();
                            }

                        }
                        text = text == null ? "" : text;
                        mapping.setValue(text);
                    }
                }

                // Create mode splits items by the required/common flag. Otherwise every item is
                // kept unless the approval flag is set, in which case only detail-mode items with
                // a value, or divider items, are kept.
                if (customType == CUSTOM_TYPE_CREATE) {
                    if (mapping.isCommon() || mapping.isMust()) {
                        commonItems.add(mapping);
                    } else {
                        otherItems.add(mapping);
                    }

                    // 进行顺序的排序
                    if (commonItems != null && commonItems.size() > 1) {
                        // Collections.sort is stable, so items with equal sortOrder keep their
                        // input order; sorting after each add leaves both lists sorted by
                        // sortOrder once the loop ends.
                        Collections.sort(commonItems, new SortOrderComparator());
                    }
                    if (otherItems != null && otherItems.size() > 1) {
                        Collections.sort(otherItems, new SortOrderComparator());
                    }
                } else if (!isApprovalDetail || (customType == CUSTOM_TYPE_DETAIL
                        && (StringUtils.hasLength(mapping.getValue()) || "splitline".equals(mapping.getFtype())))) {
                    //审批详情只有有值或者splitline才显示
                    commonItems.add(mapping);
                }
            }
        }

        // After empty items are dropped for approval details, dividers can end up next to each
        // other or at the end; this collapses them.
        if (isApprovalDetail && customType == CUSTOM_TYPE_DETAIL) {
            this.removeAdjacentSplitline(commonItems);
        }

        // A divider with nothing after it is never shown in edit or detail mode.
        if (customType == CUSTOM_TYPE_DETAIL || customType == CUSTOM_TYPE_EDIT) {
            this.removeLastSplitline(commonItems);
        }

        // Common rows are added straight to this view first, then the collapsible section for the
        // rest is added, only when there is something to put in it.
        addFromItem(commonItems, true);
        if (otherItems != null && otherItems.size() > 0) {
            addFromItem(otherItems, false);
        }
    }

    /**
     * 删除相邻的分割线及末尾的分割线,只保留一个
     * @param items
     */
    private void removeAdjacentSplitline(List<CustomItem> items) {
        // Walks the list removing each divider followed by another divider or by nothing; the
        // index stays put after a removal so the item that moves in is checked. For [S, A, S, S,
        // B, S] the result is [S, A, S, B]: a leading divider followed by a field is kept.
        if (items == null || items.size() <= 0) {
            return;
        }
        int i = 0;
        while (i < items.size()) {
            CustomItem cur = items.get(i);
            if (!"splitline".equals(cur.getFtype())) {
                i++;
                continue;
            }
            CustomItem next = null;
            if (items.size() > i + 1) {
                next = items.get(i + 1);
            }
            // Removing by object uses equals, so the first equal entry in the list is removed.
            if (next == null || "splitline".equals(next.getFtype())) {
                // 删除后继续检查当前位置
                items.remove(cur);
            } else {
                i = i + 1;
            }
        }
    }

    /**
     * 移除最后的分割线,含详情和编辑
     * @param items
     */
    private void removeLastSplitline(List<CustomItem> items) {
        // Drops dividers from the end one at a time until the last item is not a divider or the
        // list is empty; for [A, S, S] the result is [A].
        boolean isHasSplitline = true;
        while (isHasSplitline) {
            if (items == null || items.size() <= 0) {
                isHasSplitline = false;
                continue;
            }
            CustomItem last = items.get(items.size() - 1);
            if ("splitline".equals(last.getFtype())) {
                items.remove(last);
                continue;
            }
            isHasSplitline = false;
        }
    }

    /**
     * 添加Item项到视图中
     * @param items
     * @param isCommon
     */
    private void addFromItem(List<CustomItem> items, boolean isCommon) {
        // Common rows go into this view directly; others go into the hidden layout created by
        // addOtherLayout, which this call adds to the view first.
        LinearLayout further = null;
        //判断是否add至detialView,还是完全隐藏的layout
        if (!isCommon) {
            further = addOtherLayout();
        }

        if (further == null) {
            further = this;
        }

        // Each row's bottom line is hidden when the next item is a divider, and in create mode for
        // the final item, so no line sits on a divider or at the end of a block.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                CustomItem item = items.get(i);
                if (customType == CUSTOM_TYPE_CREATE || customType == CUSTOM_TYPE_EDIT) {
                    // Defaults only fill empty values in create and edit modes. The gender field
                    // takes a default only in create mode, where it is then set to a fixed label
                    // regardless of the default; in edit mode an empty gender stays empty.
                    if (item.isHas_default_value() && !TextUtils.isEmpty(item.getDefaultValue())
                            && TextUtils.isEmpty(item.getValue())) {
                        if (!"gender".equals(item.getMappingName()) || ("gender".equals(item.getMappingName())
                                && customType == CUSTOM_TYPE_CREATE)) {
                            item.setValue(item.getDefaultValue());
                        }
                        if ("gender".equals(item.getMappingName()) && customType == CUSTOM_TYPE_CREATE) {
                            item.setValue("男");
                        }
                    }

                    // isCreateSplitLine is only reached for the last item in create mode, where it
                    // returns false; every other row asks isSplitLine.
                    boolean isSplitLine = true;
                    if (customType == CUSTOM_TYPE_CREATE && items != null && (items.size() - 1) == i) {
                        isSplitLine = isCreateSplitLine(items, i);
                    } else {
                        isSplitLine = isSplitLine(items, i);

                    }

                    // Read-only items become labels whatever their type, and district is checked
                    // before the type tests, so its type never matters.
                    if (!item.isEditable()) {
                        addLabelView(item, further, isSplitLine);
                    } else if ("district".equals(item.getMappingName())) {
                        // 地区特殊处理
                        addArea(item, further, isSplitLine);
                    } else if (item.getFtype().equals(CustomItemType.TEXT.getValue())
                            || item.getFtype().equals(CustomItemType.TEXTAREA.getValue())
                            || item.getFtype().equals(CustomItemType.NUMBER.getValue())
                            || item.getFtype().equals(CustomItemType.PHONE.getValue())) {
                        addEditView(item, further, isSplitLine);
                    } else if (item.getFtype().equals(CustomItemType.DATE.getValue())
                            || item.getFtype().equals(CustomItemType.TIME.getValue())
                            || item.getFtype().equals(CustomItemType.DT.getValue())
                            || item.getFtype().equals(CustomItemType.COMBOBOX.getValue())
                            || item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())
                            || item.getFtype().equals(CustomItemType.FDATE.getValue())
                            || item.getFtype().equals(CustomItemType.FTIME.getValue())
                            || item.getFtype().equals(CustomItemType.FDT.getValue())) {
                        addSelectView(item, further, isSplitLine);
                    } else if (item.getFtype().equals("splitline")) {
                        // Unknown types skip the commonItemCount increment below, so the count
                        // matches the rows actually added.
                        addDividingLine(item, further);
                    } else if (item.getFtype().equals(CustomItemType.CHECKBOX.getValue())) {
                        addCheckBoxView(item, further, isSplitLine);
                    } else {
                        // 未知类型不添加,也不计数
                        continue;
                    }
                } else {
                    // Detail mode shows every item as a label row, divider items included.
                    addLabelView(item, further, isSplitLine(items, i));
                }
                // commonItemCount is the insert position used by addPersonView and addProductView,
                // placing those rows after the common rows.
                if (isCommon) {
                    commonItemCount++;
                }
            }
        }
    }

    private void addCheckBoxView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // Builds a row for a multi-choice field whose value is a comma-separated list of ids; the
        // text shows the matching labels.
        View view = inflater.inflate(R.layout.item_checkbox, null);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        final TextView value = (TextView) view.findViewById(R.id.item_value);

        View lineView = view.findViewById(R.id.item_line);
        viewMaps.put(item.getMappingName(), view);

        // The label stored as the tag is how a CheckboxEvent is matched to this row: only events
        // whose flag equals this label update it.
        value.setTag(item.getLable());
        if (!isSplitLine) {
            lineView.setBackgroundResource(R.color.white);
        }
        name.setText("" + item.getLable());
        if (!TextUtils.isEmpty(item.getValue())) {
            value.setText("" + handleMultiId2String(item.getValues(), item.getValue()));
        }
        if (item.isMust()) {
            value.setHint("请选择" + item.getLable());
            value.setHintTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        // Each click first subscribes to CheckboxEvent on the bus and then opens CheckboxActivity
        // with the title and the options, with the current selection already checked.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMultiDataBack(item, value);
                Intent intent = new Intent(mContext, CheckboxActivity.class);
                intent.putExtra("title", item.getLable());
                intent.putExtra("data", (ArrayList) encapsoluteValuesToList(item));
                mContext.startActivity(intent);
            }
        });

        layout.addView(view);
    }

    /**
     * 处理Checkbox选择后数据的返回
     * @param item
     * @param value
     */
    private void handleMultiDataBack(final CustomItem item, final TextView value) {

        // The event carries the full option list; the checked entries are joined in list order
        // into labels and ids.
        RxBus.getDefault().toObservable(CheckboxEvent.class).subscribe(new Subscriber<CheckboxEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(CheckboxEvent checkboxEvent) {
                // For checked options (5, "B") and (2, "A") in that order, the loop gives "B,A,"
                // and "5,2,", and the trailing commas are cut below.
                String labelRet = "";
                String idRet = "";
                for (int i = 0; i < checkboxEvent.getmData().size(); i++) {
                    if (checkboxEvent.getmData().get(i).isChecked()) {
                        labelRet += checkboxEvent.getmData().get(i).getLabel() + ",";
                        idRet += checkboxEvent.getmData().get(i).getId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(labelRet)) {
                    labelRet = labelRet.substring(0, labelRet.length() - 1);
                }
                if (!TextUtils.isEmpty(idRet)) {
                    idRet = idRet.substring(0, idRet.length() - 1);
                }
                // The shown text takes the labels in event order, while the stored value is the id
                // list passed through StringUtils.sortById.
                if (checkboxEvent.getFlag().equals(value.getTag())) {
                    value.setText(labelRet);
                    item.setValue(StringUtils.sortById(idRet));
                }
            }
        });
    }

    /**
     * 将后台传回的带有key-value值的List封装起来传递到编辑界面（多选项界面）
     * @param item
     */
    private List<CheckboxItem> encapsoluteValuesToList(CustomItem item) {
        // Turns each option map into a CheckboxItem; an item is added only when its map has a
        // "lable" key, and its id is set from "id" whichever entry comes first, because the same
        // object is filled.
        List<CheckboxItem> checkboxItems = new ArrayList<CheckboxItem>();
        for (int i = 0; i < item.getValues().size(); i++) {
            Map<String, Object> maps = item.getValues().get(i);
            CheckboxItem checkboxItem = new CheckboxItem();
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
                if ("id".equals(entry.getKey())) {
                    checkboxItem.setId(Long.parseLong(handleScienceNumToString("" + entry.getValue())));
                }
                // The key is spelled "lable" in every option map read here, and must match.
                if ("lable".equals(entry.getKey())) {
                    checkboxItem.setLabel("" + entry.getValue());
                    checkboxItems.add(checkboxItem);
                }
            }
        }
        // Marks as checked each option whose id appears in the item's current value before the
        // list is passed on.
        handleDataSelect(item, checkboxItems);
        return checkboxItems;
    }

    /**
     * 对科学技术法得到的数字进行转换
     * @param sciNum
     */
    @NonNull
    private String handleScienceNumToString(String sciNum) {
        // Normalizes an id that may arrive as a decimal or in exponent form: "1.0E3" gives "1000"
        // and "3.0" gives "3"; a fraction is cut, so "12.9" gives "12", and text that is not a
        // number throws NumberFormatException.
        return String.valueOf(new BigDecimal("" + sciNum).longValue());
    }

    /**
     * 判断数据选中的状态
     * @param item
     * @param checkboxItems
     */
    private void handleDataSelect(CustomItem item, List<CheckboxItem> checkboxItems) {
        // An empty value leaves every option unchecked.
        if (!TextUtils.isEmpty(item.getValue())) {
            String[] ids = item.getValue().split(",");
            for (int i = 0; i < checkboxItems.size(); i++) {
                CheckboxItem checkboxItem = checkboxItems.get(i);
                if (isChecked(ids, "" + checkboxItem.getId())) {
                    checkboxItem.setChecked(true);
                }
            }
        }

    }

    /**
     * Each stored id is normalized before comparison, so a stored "5.0" matches an option id 5.
     */
    private boolean isChecked(String[] ids, String id) {
        for (int i = 0; i < ids.length; i++) {
            if (handleScienceNumToString(ids[i]).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据id获取values中对应的名字
     * @param list
     * @return
     */
    private String handleMultiId2String(List<Map<String, Object>> list, String value) {
        // Turns a comma-separated id list into the matching labels, in option order. With value
        // "3,5" and options 1 "A", 3 "B", 5 "C" the result is "B,C". Option ids are normalized,
        // but ids in the value are compared as written, so "3.0" in the value would not match.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String[] ids = value.split(",");
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String numStr = handleScienceNumToString("" + list.get(i).get("id"));
            if (isConstains("" + numStr, ids)) {
                sBuilder.append("" + list.get(i).get("lable") + ",");
            }
        }
        // Empty when nothing matched; otherwise the trailing comma is cut.
        return sBuilder.toString().length() == 0 ? "" : sBuilder.toString().substring(0, sBuilder.toString().length() - 1);
    }

    /**
     * Exact string comparison, with no trimming or number normalization.
     */
    private boolean isConstains(String str, String[] strs) {
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the label of the option whose normalized id equals value, or null when the option
     * list is null, the value is empty or nothing matches.
     */
    private String getValuesById(List<Map<String, Object>> values, String value) {
        if (values != null) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            for (int i = 0; i < values.size(); i++) {
                String numStr = handleScienceNumToString("" + values.get(i).get("id"));
                if (value.equals(numStr)) {
                    return (String) values.get(i).get("lable");
                }
            }
        }
        return null;
    }

    /**
     * 是否有分隔线
     * @param items
     * @param position
     * @return
     */
    private boolean isSplitLine(List<CustomItem> items, int position) {
        // False only when the next item is a divider, so the row's own bottom line is hidden above
        // it; the last item returns true.
        boolean result = true;
        CustomItem nextOb = null;
        if ((position + 1) < items.size()) {
            nextOb = items.get(position + 1);
        }

        if (nextOb != null && "splitline".equals(nextOb.getFtype())) {
            result = false;
        }
        return result;
    }

    /**
     * False only for the last position in create mode.
     */
    private boolean isCreateSplitLine(List<CustomItem> items, int position) {
        boolean result = true;
        if (customType == CUSTOM_TYPE_CREATE && items != null && (items.size() - 1) == position) {
            result = false;
        }
        return result;
    }

    /**
     * 添加分隔线
     */
    private void addDividingLine(CustomItem item, LinearLayout layout) {
        // A divider row shows the item's label as its section title.
        View view = inflater.inflate(R.layout.item_dividing_line, null);
        TextView tv = (TextView) view.findViewById(R.id.cust_item_splitline);
        tv.setText(item.getLable());

        layout.addView(view);
    }

    /**
     * 添加编辑项
     */
    private void addEditView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // Builds a free-text, number or phone row whose typed text is written back into the item
        // by a text watcher.
        View view = inflater.inflate(R.layout.item_edittext, null);
        TextView name = (TextView) view.findViewById(R.id.item_name);

        final EditText value = (EditText) view.findViewById(R.id.item_value);
        // Only salesAmount rows show the unit, read from getUnit when the row is built.
        if (item.getMappingName().equals("salesAmount")) {
            TextView unitTv = (TextView) view.findViewById(R.id.unit_tv);
            unitTv.setVisibility(VISIBLE);
            unitTv.setText(getUnit());
        }
        ImageView helpImg = (ImageView) view.findViewById(R.id.help_img);

        // In edit mode the first focus on a field reports the mapping name and module through
        // MobileUtil.
        value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && customType == CUSTOM_TYPE_EDIT) {
                    MobileUtil.mobileClickEdit(item.getMappingName(), module);
                }
            }
        });

        // The phone watcher formats the mobile number as typed, while the item keeps the number
        // cleaned by StringUtils.getCleanNumber.
        if ("mobile".equals(item.getMappingName())) {
            value.setSingleLine();
            PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(value, 0) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            };
            value.addTextChangedListener(watcher);
        } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
            // Landline and fax fields use the watcher's second mode, again storing the cleaned
            // number.
            PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(value, 1) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            };
            value.addTextChangedListener(watcher);

        } else {
            // Other fields store the raw text on every change.
            TextWatcher watcher = new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 获取,查看行数
                    if (item.getFtype().equals(CustomItemType.TEXTAREA.getValue())) {
                        value.getLineCount();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // A number field holding only "." is cleared; the cleared text triggers this
                // watcher again, so the item ends with an empty value.
                public void afterTextChanged(Editable s) {
                    //浮点错误数据过滤
                    if (item.getFtype().equals(CustomItemType.NUMBER.getValue()) && ".".equals(s.toString())) {
                        value.setText("");
                    }

                    item.setValue(s.toString());
                }

            };
            value.addTextChangedListener(watcher);
        }

        // The watchers are added before the initial setText below, so setting the initial text
        // already runs them and writes the value back into the item, cleaned for phone fields.
        View lineView = view.findViewById(R.id.item_line);

        if (!isSplitLine) {
            lineView.setBackgroundResource(R.color.white);
        }
        name.setText(item.getLable() == null ? "" : item.getLable());
        // A null value is shown as empty text.
        value.setText(item.getValue() == null ? "" : item.getValue());

        // Text areas are multi-line with a 500 character limit; every other type is single-line
        // with 100.
        if (CustomItemType.TEXTAREA.getValue().equals(item.getFtype())) {
            value.setSingleLine(false);
            value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        } else {
            value.setSingleLine(true);
            value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            // Number fields and three cost fields accept digits and a decimal point but no sign.
            if (item.getFtype().equals(CustomItemType.NUMBER.getValue()) || "actualCost".equals(item.getMappingName())
                    || "expectedIncome".equals(item.getMappingName()) || "cost".equals(item.getMappingName())) {
                value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                value.setKeyListener(new DigitsKeyListener(false, true));
            }
            // These fields accept only the digits 0 to 9; this key listener replaces the decimal
            // one set above when both apply.
            if ("inviteNum".equals(item.getMappingName()) || "tel".equals(item.getMappingName())
                    || "mobile".equals(item.getMappingName()) || "actualNum".equals(item.getMappingName())
                    || "benefitsEndDate".equals(item.getMappingName())) {
                value.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            }
        }
        // Required edit rows show a required hint rather than a value.
        if (item.isMust()) {
            value.setHint(getResources().getString(R.string.customer_required));
        }
        if (changeTextOrLineColorListener != null) {
            changeTextOrLineColorListener.setTextColorAndLineColor(null, name, value);
        }

        value.setContentDescription(item.getLable());
        layout.addView(view);

        // The row is registered after it is added, so getItemView and the setters can reach it by
        // mapping name.
        viewMaps.put(item.getMappingName(), view);
        handleHelpShowAndClick(item, helpImg);

        // The info listener receives the row with its label and initial text for its own changes.
        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(view, item, name.getText().toString(), value.getText().toString());
        }
    }

    /**
     * 添加普通label
     */
    private void addLabelView(CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // A productName field is replaced by the product count row, which is registered under
        // "productName"; no label row is built.
        if ("productName".equals(item.getMappingName())) {
            addProductView("productName");
            return;
        }
        // Divider items are always added to this view itself, not to the layout passed in.
        if (item.getFtype().equals("splitline")) {
            addDividingLine(item, this);
        } else {
            View labelView = inflater.inflate(R.layout.item_label, null);
            TextView name = (TextView) labelView.findViewById(R.id.item_name);
            final TextView value = (TextView) labelView.findViewById(R.id.item_value);
            ImageView helpImg = (ImageView) labelView.findViewById(R.id.help_img);
            // In labels the phone watchers only format the shown number; nothing is written back
            // to the item.
            if ("mobile".equals(item.getMappingName())) {
                PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(value, 0);

                value.addTextChangedListener(watcher);

            } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                    || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
                PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(value, 1);
                value.addTextChangedListener(watcher);
            }

            View lineView = labelView.findViewById(R.id.item_line);

            if (!isSplitLine) {
                lineView.setBackgroundResource(R.color.white);
            }

            // Outside detail mode, labels use the darker colours shared with editable rows.
            if (customType != CUSTOM_TYPE_DETAIL) {
                name.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                value.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }

            name.setText(item.getLable() == null ? "" : item.getLable());
            String text;
            // Selector values are ids turned into labels, except gender, which stores its label,
            // and deptName, which falls back to the user's department name when empty.
            if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue()) && item.getValues() != null) {
                if ("gender".equals(item.getMappingName())) {
                    text = item.getValue();
                } else if ("deptName".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        text = DataUtils.getUserDeptName();
                    } else {
                        text = item.getValue();
                    }
                } else {
                    text = getSelectorText(item);
                    //客户池
                    if ("cust_pool".equals(item.getMappingName()) && TextUtils.isEmpty(text)) {
                        if (entity != null) {
                            text = entity.get("poolName");
                        }
                    }
                }
            } else if (item.getFtype().equals(CustomItemType.FDT.getValue())) {
                // The three formatted date types store a timestamp string, turned here into text
                // with the shown pattern; empty values show nothing.
                text = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                        "yyyy-MM-dd HH:mm") : "";
            } else if (item.getFtype().equals(CustomItemType.FDATE.getValue())) {
                text = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                        "yyyy-MM-dd") : "";
            } else if (item.getFtype().equals(CustomItemType.FTIME.getValue())) {
                text = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                        "HH:mm") : "";
            } else {
                text = item.getValue() == null ? "" : item.getValue();
            }

            // Creator, editor and owner fields store employee ids and are shown as names looked up
            // through DataUtils.
            if ("createdBy".equals(item.getMappingName())
                    || "updatedBy".equals(item.getMappingName())
                    || "ownerId".equals(item.getMappingName())) {
                text = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
            } else if ("salesAmount".equals(item.getMappingName()) || "total".equals(item.getMappingName())) {
                // Amounts are grouped with DecimalFormat-style pattern text and followed by the
                // unit, only when there is a value.
                if (StringUtils.hasLength(text)) {
                    text = OppoUtil.numberFormat(new BigDecimal(text), "###,###.##") + getUnit();
                }
            }

            // Checkbox fields show labels for their stored ids, as in handleMultiId2String.
            if (item.getFtype().equals(CustomItemType.CHECKBOX.getValue())) {
                text = handleMultiId2String(item.getValues(), text);
            }

            value.setText(text == null ? "" : text);

            if (changeTextOrLineColorListener != null) {
                changeTextOrLineColorListener.setTextColorAndLineColor(lineView, name, value);
            }

            //客户合作状态为空时显示默认文字
            if ("cstName".equals(item.getMappingName()) && TextUtils.isEmpty(text)) {
                // An empty cooperation status shows a default text from resources.
                value.setText(R.string.customer_cooperationStatus_not);

                // When that field is required in create mode, the option whose label equals the
                // default text is looked up and its normalized id stored, so the required check
                // passes; any failure while parsing is printed and ignored.
                if (item.isMust() && customType == CUSTOM_TYPE_CREATE) {
                    try {
                        List<Map<String, Object>> lists = item.getValues();
                        if (lists != null && lists.size() > 0) {
                            for (int i = 0; i < lists.size(); i++) {
                                String lable = String.valueOf(lists.get(i).get("lable"));
                                if (mContext.getString(R.string.customer_cooperationStatus_not).equals(lable)) {
                                    item.setValue(String.valueOf(new BigDecimal(String.valueOf(lists.get(i).get("id")))
                                            .longValue()));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The label is used as the row's content description, as in the edit and select rows.
            value.setContentDescription(item.getLable());
            layout.addView(labelView);

            viewMaps.put(item.getMappingName(), labelView);
            //判断是否有提醒
            handleHelpShowAndClick(item, helpImg);

            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(labelView, item, name.getText().toString(), value.getText().toString());
            }
        }
    }

    /**
     * 将实际的值,转换成为lable
     * @param item
     * @return
     */
    private String getSelectorText(CustomItem item) {
        // Normalizes the stored id, writing it back to the item and the entity, then returns the
        // label of the matching option. For a value of "3.0" and an option with id 3, the value
        // becomes "3" and that option's label is returned; no match gives "".
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        // A value that is not a number is logged and left as is, so it is compared unchanged
        // below.
        try {
            String val = String.valueOf(new BigDecimal(item.getValue()).longValue());
            item.setValue(val);
            entity.put(item.getMappingName(), val);
        } catch (Exception e) {
            mLogger.error(Utils.getStackTrace(e));
        }

        // Option ids are parsed without a guard, so a non-numeric option id throws here.
        List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                String id = String.valueOf(new BigDecimal(String.valueOf(values.get(i).get("id"))).longValue());
                if (item.getValue().equals(id)) {
                    return String.valueOf(values.get(i).get("lable"));
                }
            }
        }
        return "";
    }

    /**
     * Used when the department field holds a label: if an option's label equals the value, the
     * value is replaced by that option's id and the id is returned; otherwise "" and the value is
     * unchanged.
     */
    private String setDeptname(CustomItem item) {
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                String lable = String.valueOf(values.get(i).get("lable"));
                if (StringUtils.hasLength(lable) && lable.equals(item.getValue())) {
                    item.setValue(String.valueOf(values.get(i).get("id")));
                    return String.valueOf(values.get(i).get("id"));
                }
            }
        }
        return "";
    }

    /**
     * 加入标签
     * @param tags
     * @param listener
     */
    private void addTagView(List<Tag> tags, OnClickListener listener) {
        // The tag row is placed at the top of the view and counts towards commonItemCount, so
        // later inserted rows still land after the common rows.
        View mTagView = inflater.inflate(R.layout.item_tags, null);
        tagView = (MultTagDetailView) mTagView.findViewById(R.id.item_tag);
        tagView.setGravity(Gravity.LEFT);
        tvTagNum = (TextView) mTagView.findViewById(R.id.item_tag_right);
        TextView tagLabel = (TextView) mTagView.findViewById(R.id.item_tag_name);
        addView(mTagView, 0);

        commonItemCount++;
        tagView.setTagSize(1);
        tagView.setTags(tags);
        // Without a click listener the counter is hidden and the row does nothing on click.
        if (listener != null) {
            if (tags != null && tags.size() > 0) {
                tvTagNum.setVisibility(VISIBLE);
                tvTagNum.setText("" + tags.size());
            } else {
                tvTagNum.setText("");
            }
            mTagView.setOnClickListener(listener);
        } else {
            tvTagNum.setVisibility(GONE);
        }

        if (customType == CUSTOM_TYPE_DETAIL) {
            tagLabel.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            tagLabel.setTextColor(mContext.getResources().getColor(R.color.color_000000));
        }
    }

    /**
     * 添加地区选择项
     * @param item
     * @param isSplitLine
     */
    private void addArea(CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // The district row always shows the area string resource as its label, and the item's
        // label is overwritten with it so prompts and toasts name it the same way.
        View mView = inflater.inflate(R.layout.item_select, null);
        if (areaOnClickListener != null) {
            mView.setOnClickListener(areaOnClickListener);
        }

        TextView name = (TextView) mView.findViewById(R.id.item_name);
        areaTv = (TextView) mView.findViewById(R.id.item_value);
        name.setText(getResources().getString(R.string.trail_area));
        viewMaps.put(item.getMappingName(), mView);

        // The row's click handler comes from setAreaOnClickListener and must be set before the
        // form is built.
        item.setLable(getResources().getString(R.string.trail_area));

        View lineView = mView.findViewById(R.id.item_line);

        if (!isSplitLine) {
            lineView.setBackgroundResource(R.color.white);
        }

        layout.addView(mView);

        if (customType == CUSTOM_TYPE_DETAIL) {
            areaTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            areaTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            if (item.isMust()) {
                areaTv.setHint("请选择地区");
                areaTv.setHintTextColor(mContext.getResources().getColor(R.color.color_999999));
            }
        }

        // The area is shown only when both province and city are set, with the sub-area added if
        // present: province "P", city "C" and empty area give "P,C". The same text is kept in
        // areaStr.
        if (!TextUtils.isEmpty(entity.get("province")) && !TextUtils.isEmpty(entity.get("city"))) {
            String area = entity.get("province") + "," + entity.get("city");
            if (!TextUtils.isEmpty(entity.get("area"))) {
                area += "," + entity.get("area");
            }
            areaTv.setText(area);
            areaStr = area;
        }

        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(mView, item, name.getText().toString(), areaTv.getText().toString());
        }
    }

    /**
     * 加入相关人员
     * @param num
     * @param listener
     */
    private void addPersonView(int num, OnClickListener listener) {
        // The related-people row is inserted at commonItemCount, directly after the common rows
        // and before the collapsible section.
        View mView = inflater.inflate(R.layout.item_select, null);
        TextView name = (TextView) mView.findViewById(R.id.item_name);
        personNumView = (TextView) mView.findViewById(R.id.item_value);

        name.setText(R.string.sale_emps);
        personNumView.setText("" + num);

        mView.setOnClickListener(listener);
        // Raising the count keeps any later inserted row after this one.
        addView(mView, commonItemCount);

        commonItemCount++;
    }

    /**
     * 加入相关产品
     */
    public void addProductView(String key) {
        // Public so callers can add the product row themselves; it is inserted at commonItemCount
        // and registered under the given key.
        View mView = inflater.inflate(R.layout.item_select, null);
        TextView name = (TextView) mView.findViewById(R.id.item_name);
        productNumView = (TextView) mView.findViewById(R.id.item_value);

        name.setText(R.string.menu_product);
        if (customType == CUSTOM_TYPE_DETAIL) {
            name.setTextColor(getResources().getColor(R.color.color_999999));
            productNumView.setTextColor(getResources().getColor(R.color.color_333333));
        }

        addView(mView, commonItemCount);

        commonItemCount++;
        viewMaps.put(key, mView);
    }

    /**
     * 添加下拉项
     * @param item
     */
    private void addSelectView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // Builds a tappable row for selector, date, time and search fields; the tap opens the
        // matching picker or search.
        View view = inflater.inflate(R.layout.item_select, null);
        final TextView name = (TextView) view.findViewById(R.id.item_name);

        final TextView value = (TextView) view.findViewById(R.id.item_value);
        ImageView helpImg = (ImageView) view.findViewById(R.id.help_img);

        View lineView = view.findViewById(R.id.item_line);
        if (!isSplitLine) {
            lineView.setBackgroundResource(R.color.white);
        }

        String text = item.getLable() == null ? "" : item.getLable();
        name.setText(text);
        String valueStr;
        if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {
            // A new department field defaults to the user's department id, and an empty status to
            // "0".
            if ("deptId".equals(item.getMappingName()) && item.getValue() == null) {
                Long deptId = DataUtils.getUserDeptId();
                if (deptId != null) {
                    item.setValue("" + deptId);
                }
            }
            if ("status".equals(item.getMappingName()) && item.getValue() == null) {
                item.setValue(String.valueOf(0));
            }
            if ("gender".equals(item.getMappingName())) {
                valueStr = item.getValue();
            } else if ("deptName".equals(item.getMappingName())) {
                // For deptName the stored value may be a label: an empty value becomes the user's
                // department, a label with no matching option falls back to the entity's
                // department name and id, and otherwise the id found by setDeptname is turned back
                // into a label.
                if (item.getValue() == null) {
                    item.setValue("" + DataUtils.getUserDeptId());
                    valueStr = DataUtils.getUserDeptName();
                } else if (!StringUtils.hasLength(setDeptname(item))) {
                    valueStr = entity.get("deptName");
                    //保证deptname与deptId的统一
                    item.setValue(entity.get("deptId"));
                } else {
                    valueStr = getSelectorText(item);
                }
            } else {
                valueStr = getSelectorText(item);
                //客户池
                if ("cust_pool".equals(item.getMappingName()) && TextUtils.isEmpty(valueStr)) {
                    if (entity != null) {
                        valueStr = entity.get("poolName");
                    }
                }
            }
        } else if (item.getFtype().equals(CustomItemType.FDT.getValue())) {
            valueStr = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                    "yyyy-MM-dd HH:mm") : "";
        } else if (item.getFtype().equals(CustomItemType.FDATE.getValue())) {
            valueStr = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                    "yyyy-MM-dd") : "";
        } else if (item.getFtype().equals(CustomItemType.FTIME.getValue())) {
            valueStr = StringUtils.hasLength(item.getValue()) ? DateUtils.stringTimeToDate(item.getValue(),
                    "HH:mm") : "";
        } else {
            valueStr = item.getValue() == null ? "" : item.getValue();
        }

        // The owner row shows the employee name for the stored id, whatever its type.
        if ("ownerId".equals(item.getMappingName())) {
            valueStr = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
        }

        // Rows with a value use the normal text colour; empty rows keep the layout's colour.
        if (StringUtils.hasLength(valueStr)) {
            value.setTextColor(getResources().getColor(R.color.color_333333));
        }
        value.setText(valueStr);

        // The click dispatches on field type; edit mode also reports the click through MobileUtil.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (customType == CUSTOM_TYPE_EDIT) {
                    MobileUtil.mobileClickEdit(item.getMappingName(), module);
                }
                if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {
                    showAndSetSelector(name, item, value);
                } else if (item.getFtype().equals(CustomItemType.DATE.getValue())
                        || item.getFtype().equals(CustomItemType.FDATE.getValue())) {
                    showAndSetDate(DateType.DATE, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.DT.getValue())
                        || item.getFtype().equals(CustomItemType.FDT.getValue())) {
                    showAndSetDate(DateType.DT, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.TIME.getValue())
                        || item.getFtype().equals(CustomItemType.FTIME.getValue())) {
                    showAndSetDate(DateType.TIME, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())) {
                    // The clicked item and view are kept for setSearchResult before the search is
                    // requested; with no DataViewOnClickListener the click does nothing else.
                    currentClickItem = item;
                    currentClickView = value;
                    if ("cust_id".equals(item.getMappingName())) {
                        if (listener != null) {
                            listener.onSearchBusiness(Common.Module.CUSTOMER, null, null);
                        }
                    } else if ("custId".equals(item.getMappingName())) {
                        if (listener != null) {
                            listener.onSearchBusiness(Common.Module.CUSTOMER, null, null);
                        }
                    } else if ("contactId".equals(item.getMappingName())) {
                        // Contact and market activity searches pass the current customer id and
                        // name from the entity, so they follow the customer chosen earlier.
                        if (listener != null) {
                            listener.onSearchBusiness(Common.Module.CONTACT, entity.get("custId"), entity.get("custName"));
                        }
                    } else if ("activityId".equals(item.getMappingName())) {
                        if (listener != null) {
                            listener.onSearchBusiness(Common.Module.MARKET_ACT, entity.get("custId"),
                                    entity.get("custName"));
                        }
                    } else {
                        if (listener != null) {
                            listener.onSearchBusiness(null, null, item.getMappingName());
                        }
                    }
                }
            }
        });
        // Runs after the value text is set, so an empty required row shows the select prompt
        // followed by the label instead.
        if (item.isMust() && TextUtils.isEmpty(item.getValue())) {
            value.setText(getResources().getString(R.string.customer_required_sel) + text);
        }

        if (changeTextOrLineColorListener != null) {
            changeTextOrLineColorListener.setTextColorAndLineColor(lineView, name, value);
        }

        view.setContentDescription(item.getLable());
        layout.addView(view);

        // Registered after it is added, like the other field rows.
        viewMaps.put(item.getMappingName(), view);
        handleHelpShowAndClick(item, helpImg);

        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(view, item, name.getText().toString(), value.getText().toString());
        }
    }

    /**
     * 处理帮助文字的显示与响应
     * @param item
     * @param helpImg
     */
    private void handleHelpShowAndClick(final CustomItem item, ImageView helpImg) {
        //根据isHelp显示帮助图标
        if (item.isHelp()) {
            // The help icon shows only for items marked as having help; a click passes the mapping
            // name to the help listener, if one is set.
            helpImg.setVisibility(View.VISIBLE);
            helpImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataItemHelpClickListener != null) {
                        dataItemHelpClickListener.onClickHelpImg(item.getMappingName());
                    }
                }
            });
        } else {
            helpImg.setVisibility(View.GONE);
        }
    }

    /**
     * 添加更多信息布局
     * @return
     */
    private LinearLayout addOtherLayout() {
        // Adds a header row with a hidden content layout at the end of the view and returns that
        // layout; the rows for otherItems are added into it.
        View mView = inflater.inflate(R.layout.custom_item_not_comm_layout, null);
        View mLayout = mView.findViewById(R.id.custom_item_comm_more_layout);

        final TextView otherTv = (TextView) mView.findViewById(R.id.custom_item_comm_other_tv);
        final ImageView otherImg = (ImageView) mView.findViewById(R.id.custom_item_comm_more_img);
        otherLayout = (LinearLayout) mView.findViewById(R.id.custom_item_comm_other_layout);
        otherLayout.setVisibility(View.GONE);

        addView(mView);

        // Each tap flips the hidden section and switches the header between the collapse and
        // more-info texts and icons.
        mLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (otherLayout == null) {
                    return;
                }
                if (otherLayout.getVisibility() == GONE) {
                    otherLayout.setVisibility(VISIBLE);
                    otherTv.setText("收起");
                    otherImg.setImageResource(R.mipmap.more_up_blue_filter);
                } else {
                    otherLayout.setVisibility(GONE);
                    otherTv.setText("更多信息");
                    otherImg.setImageResource(R.mipmap.more_down_blue);
                }
            }
        });
        return otherLayout;
    }

    /**
     * 根据key获取对应的Item
     * @param key
     * @return
     */
    public View getItemView(String key) {
        // Returns null for a mapping name with no registered row.
        if (viewMaps != null) {
            return viewMaps.get(key);
        }
        return null;
    }

    /**
     * 设置日期
     */
    private void showAndSetDate(DateType dateType, final CustomItem item, final TextView text, final String fType) {
        // One picker helper is created on first use and reused afterwards.
        if (datePickUtil == null) {
            datePickUtil = new DatePickUtil();
        }
        //值为"0"时不弹出选择
        if (item != null && item.getValue() != null && "0".equals(item.getValue())) {
            // An item whose value is "0" opens no picker.
            return;
        }
        // The current value is passed as the starting point; the picked result is written back
        // only in the callback below.
        datePickUtil.showAndPickTime(dateType, item.getValue(), new DatePickListener() {
            @Override
            public void onDatePick(Date date, String time, DateType pickedType) {
                //处理放在显示之前
                if (CustomItemType.FDATE.getValue().equals(fType)) {
                    // Formatted date types store a timestamp from the picked text via
                    // DateUtils.dateToTime, while plain types store the text itself.
                    String stamp = DateUtils.dateToTime(time, "yyyy-MM-dd");
                    item.setValue(stamp);
                } else if (CustomItemType.FTIME.getValue().equals(fType)) {
                    // A time-only pick is placed on a fixed date so it can be turned into a
                    // timestamp; only the time of day carries information.
                    String stamp = DateUtils.dateToTime("2000-01-01 " + time, "yyyy-MM-dd HH:mm");
                    item.setValue(stamp);
                } else if (CustomItemType.FDT.getValue().equals(fType)) {
                    String stamp = DateUtils.dateToTime(time, "yyyy-MM-dd HH:mm:ss");
                    item.setValue(stamp);
                } else {
                    item.setValue(time);
                }
                // The row always shows the picked text, not the stored timestamp.
                text.setText(time);
                text.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }, fragmentActivity.getSupportFragmentManager());
    }

    /**
     * 设置选择框
     */
    private void showAndSetSelector(TextView name, final CustomItem item, final TextView text) {
        // Options come from the item's value maps; with none, a toast is shown and no dialog
        // opens.
        List<ItemWithColor> wColor = new ArrayList<ItemWithColor>();
        final List<Map<String, Object>> values = item.getValues();
        if (values == null || values.size() <= 0) {
            Utils.showToast(R.string.combbox_no_items);
            return;
        }
        // An empty entry is always placed first in the dialog, so the dialog always has one more
        // entry than there are options.
        adddNullSel(item, wColor);
        for (int i = 0; i < values.size(); i++) {
            wColor.add(new ItemWithColor(String.valueOf(values.get(i).get("lable")), R.color.dialog_bg_normal));
        }
        final List<ItemWithColor> finalColors = wColor;
        final ListDialog mDialog = new ListDialog(fragmentActivity);
        DialogItemWithColorAdapter mAdapter = new DialogItemWithColorAdapter(fragmentActivity, wColor);
        mDialog.setAdapter(mAdapter);
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int clickPosition, long rowId) {
                //进行点击之后的相关数据的映射,并改变颜色
                if (values != null && values.size() > 0) {
                    // The click position is shifted down by one for the leading empty entry: with
                    // three options, tapping the third row gives position 1, and tapping the empty
                    // entry gives -1.
                    int position = clickPosition;
                    // 不写的话,position为（-1）
                    if (values.size() < finalColors.size()) {
                        position--;
                    }

                    // Picking the option whose status name is the won status asks for confirmation
                    // first; the value is set only when confirmed, and the select listener is not
                    // called.
                    if (position > -1 && position < values.size() && values.get(position).containsKey("statusName")
                            && "赢单".equals(values.get(position).get("statusName"))) {
                        selectStatusName(text, values.get(position), item);
                        mDialog.dismiss();
                        return;
                    }

                    // The empty entry stores "-1", gender stores the label, and other fields store
                    // the option's normalized id.
                    if (position < 0) {
                        item.setValue(String.valueOf("-1"));
                    } else if ("gender".equals(item.getMappingName())) {
                        item.setValue(String.valueOf(values.get(position).get("lable")));
                    } else {
                        BigDecimal bd = new BigDecimal(String.valueOf(values.get(position).get("id")));
                        item.setValue(String.valueOf(bd.longValue()));
                    }
                    //判断是否是必填字段
                    if (("gender".equals(item.getMappingName()) || item.isMust()) && position == -1) {
                        // For gender and for required fields the empty entry clears the value
                        // instead of storing "-1".
                        item.setValue("");
                    }
                    //如果点击位置在字段之内,改变颜色
                    if (position > -1 && position < values.size()) {
                        // A real option shows its label; the empty entry shows the select prompt
                        // for required fields or nothing otherwise.
                        text.setText(String.valueOf(values.get(position).get("lable")));
                        text.setTextColor(getResources().getColor(R.color.color_333333));
                    } else {
                        if (item.isMust() && position == -1) {
                            String text2 = item.getLable() == null ? "" : item.getLable();
                            text.setText(getResources().getString(R.string.customer_required_sel) + text2);
                            text.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            text.setText("");
                        }
                    }
                }
                mDialog.dismiss();

                // 监听select值更改
                if (dataItemSelectChangeListener != null) {
                    // The listener receives the item and the text now shown, which may be the
                    // required prompt.
                    dataItemSelectChangeListener.changed(item, text.getText().toString());
                }
            }
        });
        mDialog.show();
    }

    /**
     * Adds the leading "not filled" entry that showAndSetSelector counts on when shifting
     * positions.
     */
    private void adddNullSel(CustomItem item, List<ItemWithColor> colors) {
        colors.add(new ItemWithColor(getResources().getString(R.string.not_write), R.color.dialog_bg_normal));
    }

    /**
     * 选择赢单时弹出确认框
     */
    private void selectStatusName(final TextView text, final Map<String, Object> value, final CustomItem item) {
        // The context is cast to FragmentActivity, so this view must live in one; cancelling
        // leaves the value unchanged.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getResources().getString(R.string.cancel));
        confirmDialog.setMessageText(mContext.getString(R.string.oppo_tip_win));
        confirmDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认
                confirmDialog.dismiss();
                // On confirm the won option is shown and its normalized id stored, like a normal
                // pick.
                text.setText(String.valueOf(value.get("lable")));
                text.setTextColor(getResources().getColor(R.color.color_333333));
                BigDecimal bd = new BigDecimal(String.valueOf(value.get("id")));
                item.setValue(String.valueOf(bd.longValue()));
                // The finish date row and entity entry are set to the current time through
                // setItemData.
                String time = DateUtils.getTime();
                setItemData("finishDate", time);
            }
        });
        confirmDialog.show();
    }

    /**
     * 进行动态展示信息的排序
     *
     */
    static class SortOrderComparator implements Comparator<CustomItem> {

        /**
         * Orders items by ascending sortOrder, with equal values comparing as equal.
         */
        public int compare(CustomItem lhs, CustomItem rhs) {
            if (lhs.getSortOrder() < (rhs.getSortOrder())) {
                return -1;
            } else if (lhs.getSortOrder() == (rhs.getSortOrder())) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * @param module the module to set
     */
    public void setModule(int module) {
        // The module decides whether autocomplete fields read their display value from the field
        // name during addFromItem, and is passed with edit clicks to MobileUtil.
        this.module = module;
    }

    /**
     * @param isEditableCustmerName the isEditableCustmerName to set
     */
    public void setEditableCustmerName(boolean isEditableCustmerName) {
        // When true, the customer field is built as a read-only label; it must be set before
        // addFromItem.
        this.isEditableCustmerName = isEditableCustmerName;
    }

    /**
     * @param isApprovalDetail the isApprovalDetail to set
     */
    public void setApprovalDetail(boolean isApprovalDetail) {
        // When true, addFromItem keeps only detail items with a value or dividers and then
        // collapses repeated dividers; it must be set before addFromItem.
        this.isApprovalDetail = isApprovalDetail;
    }

    /**
     * 获取相关item
     */
    public String getItemTextViewName(String mappingName) {
        // Returns the text shown in a row's value view, which can be a required prompt rather than
        // a value; an unknown mapping name gives "".
        String userName = "";
        // 获取对应
        View view = viewMaps.get(mappingName);
        if (view != null) {
            View itemView = view.findViewById(R.id.item_value);
            if (itemView != null) {
                userName = ((TextView) itemView).getText().toString();
            }

        }

        return userName;
    }

    /**
     * @param areaOnClickListener the areaOnClickListener to set
     */
    public void setAreaOnClickListener(OnClickListener areaOnClickListener) {
        // Only rows built after this call get the listener.
        this.areaOnClickListener = areaOnClickListener;
    }

    /**
     * @param scrollView the scrollView to set
     */
    public void setScrollView(ScrollView scrollView) {
        // Used by isMustItemFill to scroll to fields while checking.
        this.scrollView = scrollView;
    }

    /**
     * @param isChangeCustmerMappingName the isChangeCustmerMappingName to set
     */
    public void setChangeCustmerMappingName(boolean isChangeCustmerMappingName) {
        // When true, addFromItem renames the customer field's mapping to customerName before
        // reading its value.
        this.isChangeCustmerMappingName = isChangeCustmerMappingName;
    }

    public void setChangeTextOrLineColorListener(ChangeTextOrLineColorListener changeTextOrLineColorListener) {
        // Called while rows are built, so it must be set before addFromItem to affect them.
        this.changeTextOrLineColorListener = changeTextOrLineColorListener;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        // Empty by default; read when salesAmount, salesAmount labels and total labels are built.
        return unit;
    }

    /**
     * 设置产品默认单位
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        // Must be set before addFromItem for the unit to appear in the rows built there.
        this.unit = unit;
    }
}
