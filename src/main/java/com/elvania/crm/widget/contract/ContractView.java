/*
 * Renders a contract form inside this vertical LinearLayout from a list of CustomItem field
 * descriptors and a shared string map of entity values. The public addFromItem appends fixed
 * product and attachment rows, copies entity values into the items, and splits them into a main
 * list and a collapsible "other" list, each sorted by sort order. It then inflates one row per
 * item (label, text edit, picker, checkbox, divider or product row) and records each row in
 * viewMaps by mapping name, so later updates can find it. Edits, picks and search results write
 * back into item values and, for some paths, the entity map. Search results depend on the
 * autocomplete row that was tapped last, and isMustItemFill checks the required fields at submit
 * time.
 */
package com.elvania.crm.widget.contract;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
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
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Common.CustomItemType;
import com.elvania.crm.data.constant.Common.Module;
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
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.RxBus;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ChangeTextOrLineColorListener;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.tag.MultTagDetailView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscriber;
import rx.Subscription;

/**
 * Implements ICustomDataResult so that a search screen, opened from an autocomplete row, can
 * return its choice through setSearchResult.
 */
public class ContractView extends LinearLayout implements ICustomDataResult {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Main-section items: those flagged common or required. Both lists are cleared on every
     * rebuild and refilled and sorted by addFromItem.
     */
    private List<CustomItem> commonItems = new ArrayList<CustomItem>();
    /**
     * Items that are neither common nor required. They are rendered inside the collapsible section
     * that addOtherLayout creates.
     */
    private List<CustomItem> otherItems = new ArrayList<CustomItem>();
    /**
     * Inner container of the most recently created collapsible section, toggled by that section's
     * "more" row.
     */
    private LinearLayout otherLayout;
    private DataViewOnClickListener listener;
    // textView点击事件中根据CustomItem，来判断当前点击选择框click的是哪个。
    private CustomItem currentClickItem;
    /**
     * Value TextView of the autocomplete row tapped last. setSearchResult writes the chosen
     * display name here, so it must be set before any result arrives.
     */
    private TextView currentClickView;
    /**
     * Same list object the caller passed to addFromItem, after the product rows have been
     * appended. It stays null until the first addFromItem call, and validation and value lookups
     * walk it.
     */
    private List<CustomItem> items;
    /**
     * Caller's map of mapping name to raw value. The reference is stored as-is, so every put or
     * remove made here is visible to the caller.
     */
    private Map<String, String> entity;
    private DataItemInfoListener dataItemInfoListener;
    private DataItemSelectChangeListener dataItemSelectChangeListener;
    private DataItemHelpClickListener dataItemHelpClickListener;
    /**
     * Row lookup by mapping name. A later row with the same mapping name replaces the earlier
     * entry, and divider rows are never registered.
     */
    private Map<String, View> viewMaps = new HashMap<String, View>();
    /**
     * Create and edit modes build editable rows, detail mode builds read-only labels, and any
     * other value takes the fallback branch in addFromItem.
     */
    public final static int CUSTOM_TYPE_CREATE = 1;
    public static final int CUSTOM_TYPE_EDIT = 2;
    public static final int CUSTOM_TYPE_DETAIL = 3;
    private Fragment fragment;
    private int customType;
    private DatePickUtil datePickUtil;
    /**
     * Counts rows counted into the main section, plus tag and product rows. addPersonView uses it
     * as the insertion index for the sales-team row.
     */
    private int commonItemCount;
    private boolean isEditableCustmerName;// 客户名称是否可编辑
    private MultTagDetailView tagView;
    private TextView tvTagNum;
    private TextView personNumView;
    private TextView productNumView;
    // 是否审批详情
    private boolean isApprovalDetail = false;
    /**
     * Passed as the flag argument when the attachment row opens the attachment screen through
     * ContractUtil.
     */
    public static final int ATTACHMENT_FLAG = 4;
    private boolean employeeId;
    private FragmentActivity fragmentActivity;
    private boolean isChangeCustmerMappingName;
    private ChangeTextOrLineColorListener changeTextOrLineColorListener;
    private ScrollView scrollView;
    private Logger mLogger = LoggerFactory.getLogger(ContractView.class);
    /**
     * Module code compared with Module.CONTRACT when values are loaded and passed to click
     * tracking. It is 0 until setModule is called.
     */
    private int module;
    /**
     * Currency suffix baked into the product price labels when addProduct runs, and appended to
     * salesAmount labels.
     */
    private String unit = "";
    /**
     * At most one live RxBus subscription for checkbox results. Each checkbox tap replaces it, and
     * detaching from the window drops it.
     */
    private Subscription checkboxSubscription;

    /**
     * Both constructors cache the inflater that every row-building method uses.
     */
    public ContractView(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public ContractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnDataViewClickListener(DataViewOnClickListener click) {
        this.listener = click;
    }

    public void setDataItemInfoListener(DataItemInfoListener dataItemInfoListener) {
        this.dataItemInfoListener = dataItemInfoListener;
    }

    public void setDataItemSelectChangeListener(DataItemSelectChangeListener dataItemSelectChangeListener) {
        this.dataItemSelectChangeListener = dataItemSelectChangeListener;
    }

    public void setDataItemHelpClickListener(DataItemHelpClickListener dataItemHelpClickListener) {
        this.dataItemHelpClickListener = dataItemHelpClickListener;
    }

    /**
     * @param key          商机的ID/客户的ID
     * @param customerName 商机中客户名称/联系人名称/市场活动的客户名称/客户ID
     */
    @Override
    public void setSearchResult(String key, String customerName) {
        // 重新选择客户时,清除已选的商机和市场活动
        if ("customName".equals(currentClickItem.getMappingName())) {
            // clearItemValue nulls both the opportunity item and its entity entry, and shows the
            // required hint when that field is required.
            clearItemValue("oppoName");
            // activityId is removed here, but clearData below writes "0" back for any item with
            // that mapping name. The entity therefore ends with "0" when the form has an activity
            // row and has no key otherwise.
            if (entity.containsKey("activityId")) {
                entity.remove("activityId");
            }

            for (CustomItem customItem : items) {
                if ("activityId".equals(customItem.getMappingName())) {
                    clearData(customItem, "activityId");
                }
            }
        }
        // The entity and item store the returned key (an id), while the row shows the readable
        // name. currentClickItem is set only by tapping an autocomplete row, so calling this
        // method before any such tap has no target.
        entity.put(currentClickItem.getMappingName(), key);
        currentClickItem.setValue(key);
        currentClickView.setText(customerName);
        currentClickView.setTextColor(getResources().getColor(R.color.color_333333));
    }

    /**
     * Resets one item to an empty value, but writes "0" rather than null into the entity, unlike
     * clearItemValue. It expects a row registered under mappingName. A required item shows the
     * required-input prompt followed by its label as the text.
     */
    private void clearData(CustomItem item, String mappingName) {
        // 清除该项的值
        TextView valueView = (TextView) viewMaps.get(mappingName).findViewById(R.id.item_value);
        item.setValue("");
        entity.put(mappingName, "0");
        if (item.isMust() && valueView != null) {
            valueView.setText(getResources().getString(R.string.customer_required_intput) + item.getLable());
        } else {
            if (valueView != null) {
                valueView.setText("");
            }
        }
    }

    /**
     * 市场活动时，设置客户信息
     *
     * @param custmerId
     * @param custmerName
     */
    public void setCustomerInfo(String custmerId, String custmerName) {
        // Stores the id and name under fixed entity keys, but gives the last-clicked item the name
        // rather than the id. It therefore also depends on a prior autocomplete tap.
        entity.put("cust_id", custmerId);
        entity.put("customerName", custmerName);
        currentClickItem.setValue(custmerName);
    }

    /**
     * Returns false when nothing has been built. Otherwise it checks every item except ownerId,
     * which is never rendered as an editable label. An item fails when it is required and its
     * trimmed value is empty, or when it is a combobox holding "-1", the value that
     * showAndSetSelector stores for the blank choice. Each failure shows a toast and turns the row
     * line red.
     */
    public boolean isMustItemFill(boolean hasRight) {
        if (items == null || items.size() == 0) {
            return false;
        }

        boolean isAllComplete = true;
        int size = items.size();
        for (int j = 0; j < size; j++) {
            CustomItem item = items.get(j);
            if (!"ownerId".equals(item.getMappingName())) {
                if (item.isMust() && (TextUtils.isEmpty((item.getValue() == null ? "" : item.getValue()).trim())
                        || (CustomItemType.COMBOBOX.getValue().equals(item.getFtype()) && "-1".equals(item.getValue())))) {
                    Utils.showToast(item.getLable() + "未填写");
                    // The flag passed is !isAllComplete. It is false only for the first failure,
                    // because isAllComplete is still true then, so only that row scrolls into
                    // view. For example, with A filled and B and C empty, the view scrolls to B
                    // and C is only highlighted.
                    changeLayoutBackground(item.getMappingName(), !isAllComplete, R.color.red);
                    isAllComplete = false;
                } else {
                    if (item.isMust()) {
                        // Filled required rows get their line reset to the divider colour, which
                        // undoes a red mark from an earlier failed check. Passing true never
                        // scrolls.
                        changeLayoutBackground(item.getMappingName(), true, R.color.dividing_line_color);
                    }
                }
            }
        }
        return isAllComplete;
    }

    /**
     * 改变EditText布局背景颜色
     *
     * @param mapName
     * @param isAllComplete
     * @param color
     */
    private void changeLayoutBackground(String mapName, boolean isAllComplete, int color) {
        // Rows that are missing from viewMaps, or that have no item_line child, are skipped
        // silently.
        View view = getItemView(mapName);
        if (view != null) {
            View tvLine = view.findViewById(R.id.item_line);
            if (tvLine != null) {
                tvLine.setBackgroundColor(getResources().getColor(color));
            }

            if (scrollView != null && !isAllComplete) {
                scrollView.scrollTo(0, view.getTop());
            }
        }
    }

    /**
     * Returns null for names that have no row, for example ownerId in label mode or divider items.
     */
    public View getItemView(String mappingName) {
        if (viewMaps != null) {
            return viewMaps.get(mappingName);
        }
        return null;
    }

    public CustomItem getCurrentClickItem() {
        return currentClickItem;
    }

    public void setTags(List<Tag> tags, OnClickListener onClickListener) {
        // The first call after at least two rows exist inserts the tag row at the top. Later calls
        // only refresh it. Before the form is built, a call with tagView still null does nothing.
        // A rebuild nulls tagView, so the row is added again.
        if (viewMaps != null && viewMaps.size() > 1 && tagView == null) {
            addTagView(tags, onClickListener);
        } else {
            if (tagView != null) {
                tagView.setTags(tags);
                // A null or empty tag list shows an empty count rather than "0".
                String num = "";
                if (tags != null && tags.size() != 0) {
                    num = "" + tags.size();
                }
                tvTagNum.setText(num);
            }
        }

    }

    public List<Tag> getTags() {
        if (tagView != null) {
            return tagView.getTags();
        }
        return null;
    }

    public void setPersonNum(int num, OnClickListener onClickListener) {
        // Same add-once pattern as setTags. The row is inserted at commonItemCount, so it follows
        // the rows counted so far.
        if (viewMaps != null && viewMaps.size() > 1 && personNumView == null) {
            addPersonView(num, onClickListener);
        } else {
            if (personNumView != null) {
                personNumView.setText("" + num);
            }
        }
    }

    public void setProductNum(int num) {
        if (productNumView == null) {
            return;
        }
        // Zero or negative counts clear the text instead of showing a number.
        if (num > 0) {
            productNumView.setText("" + num);
        } else {
            productNumView.setText("");
        }
    }

    /**
     * Copies display text into each matching row and the raw strings into matching items. Keys
     * without a row still update items, and the entity map is left untouched.
     */
    public void setItemData(Map<String, String> itemsMap) {
        if (viewMaps == null) {
            return;
        }

        Iterator<Map.Entry<String, String>> iterator = itemsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            View view = viewMaps.get(next.getKey());
            if (view != null) {
                TextView value = (TextView) view.findViewById(R.id.item_value);
                value.setText(next.getValue());
            }
        }

        // Items whose mapping name is absent from the map keep their current value.
        for (CustomItem item : items) {
            String str = itemsMap.get(item.getMappingName());
            if (str != null) {
                item.setValue(str);
            }
        }
    }

    /**
     * @param mapName   映射属性名
     * @param id        映射属性值
     * @param KeyValue  ID对应的Key
     * @param labelName 映射属性值对应的Name
     */
    public void setItemData(String mapName, String id, String KeyValue, String labelName) {
        // The item gets the display name while the entity gets both the id and the name. For
        // example, ("deptId", "12", "deptName", "X") leaves entity deptId=12 and deptName=X, with
        // the item value X.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mapName);
        if (view != null) {
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setText(labelName);
        }

        for (CustomItem item : items) {
            if (mapName.equals(item.getMappingName())) {
                item.setValue(labelName);
                entity.put(mapName, id);
                entity.put(KeyValue, labelName);
            }
        }
    }

    /**
     * Unlike the four-argument form, here the item and the entity both hold the id, and only the
     * row shows the name, in black.
     */
    public void setItemData(String mapName, String id, String cusName) {
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mapName);
        if (view != null) {
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setTextColor(mContext.getResources().getColor(R.color.black));
            value.setText(cusName);
        }

        for (CustomItem item : items) {
            if (mapName.equals(item.getMappingName())) {
                item.setValue(id);
                entity.put(mapName, id);
            }
        }
    }

    /**
     * Updates only the first matching item and its entity entry; the row text is not touched.
     * activityId is never written through here, and an empty name is ignored. When the caller
     * passes a value read from a missing entity key, the item becomes null and the entity gains a
     * null entry.
     */
    private void setItemValue(String mapName, String id) {
        if (TextUtils.isEmpty(mapName)) {
            return;
        }
        for (CustomItem item : items) {
            if (mapName.equals(item.getMappingName()) && !"activityId".equals(mapName)) {
                item.setValue(id);
                entity.put(mapName, id);
                break;
            }
        }
    }

    /**
     * Only toggles visibility. The row stays in the layout and in viewMaps, and unknown names are
     * ignored.
     */
    public void hideView(String mapName) {
        if (viewMaps != null) {
            View view = viewMaps.get(mapName);
            if (view != null) {
                view.setVisibility(GONE);
            }
        }
    }

    public void showView(String mapName) {
        if (viewMaps != null) {
            View view = viewMaps.get(mapName);
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The display text itself becomes the item value and the entity value, so use it only for
     * fields whose stored value is their text.
     */
    public void setItemData(String mapName, String cusName) {
        if (viewMaps == null) {
            return;
        }

        View view = viewMaps.get(mapName);
        if (view != null) {
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setText(cusName);
            value.setTextColor(getResources().getColor(R.color.color_333333));
        }

        for (CustomItem item : items) {
            if (mapName.equals(item.getMappingName())) {
                item.setValue(cusName);
                entity.put(mapName, cusName);
            }
        }
    }

    /**
     * Rebuilds the whole form: it stores the inputs, resets earlier rows, loads values from the
     * entity, partitions and sorts the items, and then renders the main rows followed by the
     * collapsible section.
     */
    public void addFromItem(List<CustomItem> items, Map<String, String> entity, FragmentActivity fragmentActivity, int customType) {
        this.fragmentActivity = fragmentActivity;
        this.items = items;
        this.entity = entity;
        this.customType = customType;
        // A rebuild clears every built row and counter and nulls the tag and person views, so
        // setTags and setPersonNum will re-add their rows.
        if (viewMaps != null && viewMaps.size() > 0) {
            viewMaps.clear();
            removeAllViews();
            commonItemCount = 0;
            commonItems.clear();
            otherItems.clear();
            tagView = null;
            personNumView = null;
        }

        if (items != null) {
            // The product and attachment descriptors are appended to the caller's own list, which
            // this.items also references, so getItems and validation see them too.
            items = addProduct(items);
            CustomItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                // Items without a label are skipped, as are divider items other than the
                // productTitle header created by addProduct.
                if (TextUtils.isEmpty(item.getLable()) || ("splitline".equals(item.getFtype()) && !"productTitle".equals(item.getMappingName()))) {
                    continue;
                }

                // 商机更换客户名称，执行-----start
                if (isChangeCustmerMappingName && "customerid".equals(item.getMappingName())) {
                    // With the rename flag on, customerid items take the mapping name
                    // customerName, so the value lookup below reads entity["customerName"]. The
                    // rename persists on the item.
                    item.setMappingName("customerName");
                }
                // 商机更换客户名称，执行-----end

                if (entity != null) {
                    // The entity normally supplies the value by the item's own mapping name; the
                    // cases below override that.
                    String value = entity.get(item.getMappingName());

                    // 如果是客户，联系人，市场活动，商机的AUTOCOMPLETE类型，则参数为entity[customName],对应属性cust_id,...在上一页获取并保存
                    if (Common.CustomItemType.AUTOCOMPLETE.getValue().equals(item.getFtype()) && Module.CONTRACT.getValue() != module) {
                        // Outside the contract module, every autocomplete item shows
                        // entity["customName"], whatever its own mapping name is.
                        value = entity.get("customName");

                        if ("ownerId".equals(item.getMappingName())) {
                            // The entity must hold a numeric ownerId here. A missing or
                            // non-numeric value makes Long.parseLong throw.
                            long longValue = Long.parseLong(entity.get(item.getMappingName()));
                            item.setId(longValue);
                            item.setValue("" + longValue);
                        }
                    }
                    if ("activityId".equals(item.getMappingName())) {
                        // Activity rows display the stored activity name rather than the id.
                        value = entity.get("activityName");
                    }
                    if ("contactId".equals(item.getMappingName()) && "0".equals(entity.get(item.getMappingName()))) {
                        // A contact id of "0" means none, so the row shows empty.
                        value = "";
                    }
                    // 避免数字精度丢失
                    if (value != null) {
                        if (Common.CustomItemType.NUMBER.getValue().equals(item.getFtype())
                                && !"createdDate".equals(item.getMappingName())
                                && !"updatedDate".equals(item.getMappingName())
                                && !"winRate".equals(item.getMappingName())) {
                            // Whole numbers lose their fraction and exponent, and others are
                            // written out in plain form. For example, "1.0E7" becomes "10000000",
                            // while "12.50" (where Math.round gives 13, not 12.5) stays "12.50"
                            // through BigDecimal. Non-numeric text throws.
                            if (StringUtils.hasLength(value)) {
                                double number = Double.valueOf(value);
                                if (Math.round(number) - number == 0) {
                                    value = String.valueOf((long) number);
                                } else {
                                    BigDecimal bigDecimal = new BigDecimal(value);
                                    value = bigDecimal.toPlainString();
                                }
                            }
                        }

                        if (value == null) {
                            value = "";
                        }
                        // Items without an entity entry keep whatever value they already held.
                        item.setValue(value);
                    }
                }
                if (customType == CUSTOM_TYPE_CREATE || customType == CUSTOM_TYPE_EDIT || customType == CUSTOM_TYPE_DETAIL) {
                    // Anything common or required goes to the main list, and the rest go to the
                    // "more" section. The attachment item from addProduct is neither, so in these
                    // three modes the section always exists.
                    if (!item.isCommon() && !item.isMust()) {
                        otherItems.add(item);
                    } else {
                        commonItems.add(item);
                    }

                    if (commonItems != null && commonItems.size() > 1) {
                        // The lists are re-sorted after each add, so both are in sort order when
                        // the loop ends. Collections.sort is stable, so equal sort orders keep
                        // their input order.
                        Collections.sort(commonItems, new SortOrderComparator());
                    }
                    if (otherItems != null && otherItems.size() > 1) {
                        Collections.sort(otherItems, new SortOrderComparator());
                    }
                } else {
                    // For any other mode value, items reach the main list only when
                    // isApprovalDetail is false.
                    if (isApprovalDetail && customType == CUSTOM_TYPE_DETAIL) {
                        if (StringUtils.hasLength(item.getValue()) || "splitline".equals(item.getFtype())) {
                            commonItems.add(item);
                        }
                    } else if (!isApprovalDetail) {
                        commonItems.add(item);
                    }
                }
            }
        }
        // Main rows go directly onto this view, and the collapsible section is created only when
        // there are other items.
        addFromItem(commonItems, true);
        // 添加为其他信息
        if (otherItems != null && otherItems.size() > 0) {
            addFromItem(otherItems, false);
        }
    }

    /**
     * 移除相邻的重复分隔线
     *
     * @param itemList
     */
    private void removeAdjacentSplitline(List<CustomItem> itemList) {
        if (itemList != null && itemList.size() > 0) {
            CustomItem customItem;
            for (int i = 0; i < itemList.size(); i++) {
                customItem = itemList.get(i);
                if ("splitline".equals(customItem.getFtype())) {
                    CustomItem nextItem = null;
                    if (itemList.size() > i + 1) {
                        nextItem = itemList.get(i + 1);

                    }
                    if (nextItem != null && !"splitline".equals(nextItem.getFtype())) {
                        continue;
                    }
                    itemList.remove(customItem);
                    i--;
                }
            }
        }
    }

    /**
     * 移除最后一条为分隔线的内容
     *
     * @param itemList
     */
    private void removeLastSplitline(List<CustomItem> itemList) {
        boolean moreLastSplitline = true;
        while (moreLastSplitline) {
            moreLastSplitline = false;

            if (itemList != null && itemList.size() > 0) {
                CustomItem customItem = itemList.get(itemList.size() - 1);
                if ("splitline".equals(customItem.getFtype())) {
                    moreLastSplitline = true;
                    itemList.remove(customItem);
                }
            }
        }
    }


    /**
     * 获取保存的所有item信息
     *
     * @return
     */
    public List<CustomItem> getItems() {
        return items;
    }

    /**
     * 根据MappingName来获取对应的val
     *
     * @param mappingName
     * @return
     */
    public String getItemValueByMappingName(String mappingName) {
        for (CustomItem item : items) {
            if (item.getMappingName().equals(mappingName)) {
                return item.getValue();
            }
        }
        return null;
    }

    private void addFromItem(List<CustomItem> items, boolean isShow) {
        // 其他字段
        LinearLayout layout = null;
        // Only the non-main pass creates a collapsible section, and its rows go into that section.
        if (!isShow) {
            layout = addOtherLayout();
        }
        if (layout == null) {
            layout = this;
        }
        if (items != null && items.size() > 0) {
            CustomItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                // Only the productTitle with sort order 900 or 0 becomes a header. The one with
                // sort order 940 falls through and, being non-editable, reaches addProductView as
                // the "add product" action.
                if (item.getMappingName().equals("productTitle") && (item.getSortOrder() == 900 || item.getSortOrder() == 0)) {
                    addDividingLine(item, layout);
                    continue;
                } else if (item.getMappingName().equals("productName") || "payment".equals(item.getMappingName())
                        || "invoicePayment".equals(item.getMappingName())
                        || "createdBy".equals(item.getMappingName())
                        || "createdDate".equals(item.getMappingName())
                        || "updatedBy".equals(item.getMappingName())
                        || "updatedDate".equals(item.getMappingName())) {
                    // These system fields are dropped from the list being rendered, which is
                    // commonItems or otherItems, but stay in this.items. i-- keeps the loop on the
                    // element that shifted into slot i.
                    items.remove(i);
                    i--;
                    continue;
                }

                if (isShow) {
                    // Only the main pass counts rows, which keeps the person row's insertion index
                    // inside the main section.
                    commonItemCount++;
                }
                if (customType == CUSTOM_TYPE_CREATE || customType == CUSTOM_TYPE_EDIT) {
                    // 当客户类型为创建状态，并且value为null（有可能修改的时候赋过值）时,赋默认值
                    if (item.isHas_default_value() && !TextUtils.isEmpty(item.getDefaultValue()) && TextUtils.isEmpty(item.getValue())) {
                        // 性别，以做特殊处理
                        if (!"gender".equals(item.getMappingName())
                                || ("gender".equals(item.getMappingName()) && CUSTOM_TYPE_CREATE == customType)) {
                            // A default fills only an empty value. Gender in edit mode keeps its
                            // empty value instead of taking the default.
                            item.setValue(item.getDefaultValue());
                        }
                        // 创建时性别默认是男
                        if ("gender".equals(item.getMappingName()) && CUSTOM_TYPE_CREATE == customType) {
                            // In create mode, gender is always forced to a fixed value, replacing
                            // any default set just above.
                            item.setValue("男");
                        }
                    }
                    // isSplitLine decides whether the row keeps its bottom line. In create mode
                    // the last row gets false; for example, with five items at i=4,
                    // isCreateSplitLine returns false. Elsewhere it is false only when the next
                    // item is a divider, which avoids a doubled line.
                    boolean isSplitLine = false;
                    if (customType == CUSTOM_TYPE_CREATE) {
                        if (items != null && items.size() - 1 == i) {
                            isSplitLine = isCreateSplitLine(items, i);
                        } else {
                            isSplitLine = isSplitLine(items, i);
                        }
                    } else {
                        isSplitLine = isSplitLine(items, i);
                    }

                    if (!item.isEditable()) {
                        // Read-only items become labels whatever their field type is, which is how
                        // the product and attachment rows reach addProductView.
                        addLabelView(item, layout, isSplitLine);
                    } else if (item.getFtype().equals(CustomItemType.TEXT.getValue()) || item.getFtype().equals(CustomItemType.TEXTAREA.getValue())
                            || item.getFtype().equals(CustomItemType.NUMBER.getValue()) || item.getFtype().equals(CustomItemType.PHONE.getValue())) {
                        // Free-text, number and phone types share the edit row and differ only in
                        // the input rules set inside addEditView.
                        addEditView(item, layout, isSplitLine);
                    } else if (item.getFtype().equals(CustomItemType.DATE.getValue()) || item.getFtype().equals(CustomItemType.TIME.getValue())
                            || item.getFtype().equals(CustomItemType.DT.getValue()) || item.getFtype().equals(CustomItemType.COMBOBOX.getValue())
                            || item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())
                            || item.getFtype().equals(CustomItemType.FDATE.getValue())
                            || item.getFtype().equals(CustomItemType.FTIME.getValue())
                            || item.getFtype().equals(CustomItemType.FDT.getValue())) {
                        // Date, time, combobox and autocomplete types use a tap-to-pick row. Field
                        // types matching no branch here get no row at all.
                        addSelectView(item, layout, isSplitLine);
                    } else if (item.getFtype().equals("splitline")) {
                        addDividingLine(item, layout);
                    } else if (item.getFtype().equals(CustomItemType.CHECKBOX.getValue())) {
                        addCheckBoxView(item, layout, isSplitLine);
                    }
                } else {
                    // Detail and other modes render every field as a label, still with the
                    // divider-aware bottom line.
                    addLabelView(item, layout, isSplitLine(items, i));
                }
            }
        }
    }

    private List<CustomItem> addProduct(List<CustomItem> items) {
        // Appends seven new descriptors, all common and read-only except where a case overrides
        // that. Sort orders 900 to 940 cluster the product block, with the header at 900 first,
        // and 1000 places the attachment row. The price labels use unit as it is at this moment.
        for (int i = 0; i <= 6; i++) {
            CustomItem customItem = new CustomItem();
            customItem.setCommon(true);
            customItem.setEditable(false);
            switch (i) {
                case 0:
                    customItem.setSortOrder(910);
                    customItem.setLable("产品总价(" + unit + ")");
                    customItem.setMappingName("discountBeforMoney");
                    customItem.setMust(false);
                    break;
                case 1:
                    customItem.setSortOrder(920);
                    customItem.setLable("折扣率");
                    customItem.setMappingName("discount");
                    customItem.setMust(false);
                    break;
                case 2:
                    customItem.setSortOrder(930);
                    customItem.setLable("折扣后价格(" + unit + ")");
                    customItem.setMappingName("discountTotal");
                    customItem.setMust(false);
                    break;
                case 3:
                    customItem.setSortOrder(940);
                    customItem.setLable("添加合同产品");
                    customItem.setMappingName("productTitle");
                    customItem.setMust(false);
                    break;
                case 4:
                    customItem.setSortOrder(900);
                    customItem.setFtype("splitline");
                    customItem.setLable("产品信息");
                    customItem.setMust(false);
                    customItem.setMappingName("productTitle");
                    break;
                case 5:
                    customItem.setSortOrder(1000);
                    customItem.setLable("附件");
                    customItem.setMappingName("attachment");
                    customItem.setCommon(false);
                    customItem.setMust(false);
                    break;
                default:
                    break;
            }
            items.add(customItem);
        }
        return items;
    }

    private void addCheckBoxView(CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // Checkbox rows show the labels of the stored ids and open CheckboxActivity on tap. The
        // result comes back through the RxBus subscription made in handleMultiDataBack.
        View view = inflater.inflate(R.layout.item_checkbox, null);
        TextView nameView = (TextView) view.findViewById(R.id.item_name);
        final TextView valueView = (TextView) view.findViewById(R.id.item_value);
        View tv_line = view.findViewById(R.id.item_line);
        // Registered before it is added, so getItemView finds it even if later steps return early.
        viewMaps.put(item.getMappingName(), view);
        // The tag is the field label. Results whose flag does not match it are ignored in onNext.
        valueView.setTag(item.getLable());
        if (!isSplitLine) {
            tv_line.setBackgroundResource(R.color.white);
        }
        nameView.setText("" + item.getLable());

        if (!TextUtils.isEmpty(item.getValue())) {
            // For example, a value "3,1" with options ids 1, 2, 3 labelled A, B, C shows "A,C", in
            // option order.
            valueView.setText("" + handleMultiId2String(item.getValues(), item.getValue()));
        }

        if (item.isMust()) {
            // For a required field the prompt is a hint, so getItemTextView still returns "" until
            // something is chosen.
            valueView.setHint("请选择" + item.getLable());
            valueView.setHintTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMultiDataBack(item, valueView);
                Intent intent = new Intent(mContext, CheckboxActivity.class);
                intent.putExtra("title", item.getLable());
                // The options are sent as an extra, with each entry's checked flag already set
                // from the current value.
                intent.putExtra("data", (ArrayList) encapsoluteValuesToList(item));
                mContext.startActivity(intent);
            }
        });

        layout.addView(view);
    }

    /**
     * Builds one CheckboxItem per option map. An entry is added only when its map has a "lable"
     * key; because the same object is reused, an "id" read after the label still lands on it. Ids
     * pass through handleScienceNumToString, so 1.0E3 becomes 1000.
     */
    private List<CheckboxItem> encapsoluteValuesToList(CustomItem item) {
        List<Map<String, Object>> maps = item.getValues();
        List<CheckboxItem> items = new ArrayList<>();
        for (int i = 0; i < maps.size(); i++) {
            Map<String, Object> stringObjectMap = maps.get(i);
            CheckboxItem checkboxItem = new CheckboxItem();

            Iterator<Map.Entry<String, Object>> it = stringObjectMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if ("id".equals(entry.getKey())) {
                    checkboxItem.setId(Long.parseLong(handleScienceNumToString("" + entry.getValue())));
                }
                if ("lable".equals(entry.getKey())) {
                    String str = "" + entry.getValue();
                    checkboxItem.setLabel(str);
                    items.add(checkboxItem);
                }
            }
        }
        // Pre-checks the options matching the stored value so the picker opens with the current
        // selection.
        handleDataSelect(item, items);
        return items;
    }

    private void handleDataSelect(CustomItem item, List<CheckboxItem> items) {
        // An empty value leaves every option unchecked. Otherwise each comma-separated stored id
        // is compared after normalisation.
        if (!TextUtils.isEmpty(item.getValue())) {
            String[] arr = item.getValue().split(",");
            for (int i = 0; i < items.size(); i++) {
                CheckboxItem checkboxItem = items.get(i);
                if (isChecked(arr, "" + checkboxItem.getId())) {
                    checkboxItem.setChecked(true);
                }
            }
        }
    }

    private boolean isChecked(String[] arr, String value) {
        for (int j = 0; j < arr.length; j++) {
            // Stored ids are normalised before the comparison, so a stored "5.0" matches option id
            // 5.
            if (handleScienceNumToString(arr[j]).equals(value)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private String handleScienceNumToString(String value) {
        // longValue drops any fraction, so "2.7" gives "2" and "1E+3" gives "1000". A null input
        // becomes the text "null", and that text or any non-numeric text throws
        // NumberFormatException.
        BigDecimal bd = new BigDecimal("" + value);
        return String.valueOf(bd.longValue());
    }

    private String handleMultiId2String(List<Map<String, Object>> values, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String[] arr = value.split(",");
        StringBuilder resultStr = new StringBuilder();
        // Option ids are normalised, but stored ids are compared as written, and the labels follow
        // option order.
        for (int i = 0; i < values.size(); i++) {
            if (isConstains("" + handleScienceNumToString("" + values.get(i).get("id")), arr)) {
                resultStr.append(values.get(i).get("lable") + ",");
            }
        }
        // Drops the trailing comma; with no matches the result is "".
        return resultStr.toString().length() == 0 ? "" : resultStr.toString().substring(0, resultStr.toString().length() - 1);
    }

    /**
     * Subscribed before CheckboxActivity starts so the event posted on return is caught; each tap
     * replaces the previous subscription. Only an event whose flag equals this row's tag, its
     * label, updates it.
     */
    private void handleMultiDataBack(final CustomItem item, final TextView valueView) {
        unsubscribeCheckbox();
        checkboxSubscription = RxBus.getDefault().toObservable(CheckboxEvent.class).subscribe(new Subscriber<CheckboxEvent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CheckboxEvent checkboxEvent) {

                // Joins the labels and ids of the checked entries with commas. For example,
                // checked ids 7 and 3 give "7,3" before sortById, and nothing checked leaves both
                // strings empty.
                String checkStr = "";
                String checkIds = "";
                for (int i = 0; i < checkboxEvent.getmData().size(); i++) {
                    if (checkboxEvent.getmData().get(i).isChecked()) {
                        checkStr += checkboxEvent.getmData().get(i).getLabel() + ",";
                        checkIds += checkboxEvent.getmData().get(i).getId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(checkStr)) {
                    checkStr = checkStr.substring(0, checkStr.length() - 1);
                }
                if (!TextUtils.isEmpty(checkIds)) {
                    checkIds = checkIds.substring(0, checkIds.length() - 1);
                }

                // Only the item value and the row text change; the entity map is not updated for
                // checkbox fields.
                if (checkboxEvent.getFlag().equals((String) valueView.getTag())) {
                    valueView.setText(checkStr);
                    item.setValue(StringUtils.sortById(checkIds));
                }
            }
        });
    }

    private void unsubscribeCheckbox() {
        // Safe to call repeatedly; the field is always left null.
        if (checkboxSubscription != null && !checkboxSubscription.isUnsubscribed()) {
            checkboxSubscription.unsubscribe();
        }
        checkboxSubscription = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the bus subscription, whose anonymous subscriber holds this view and its row, when
        // the view leaves the window.
        unsubscribeCheckbox();
        super.onDetachedFromWindow();
    }

    /**
     * Exact string match with no numeric normalisation, unlike isChecked.
     */
    private boolean isConstains(String values, String[] arr) {
        for (int j = 0; j < arr.length; j++) {
            if (values.equals(arr[j])) {
                return true;
            }
        }
        return false;
    }

    private boolean isSplitLine(List<CustomItem> items, int i) {
        CustomItem nextCustomItem = null;
        // The last item has no next item, so it always keeps its line.
        if (i + 1 < items.size()) {
            nextCustomItem = items.get(i + 1);
        }

        boolean isSplitLine = true;
        if (nextCustomItem != null && "splitline".equals(nextCustomItem.getFtype())) {
            isSplitLine = false;
        }

        return isSplitLine;
    }

    private boolean isCreateSplitLine(List<CustomItem> items, int i) {
        // 创建时最后一项不显示分隔线
        return customType != CUSTOM_TYPE_CREATE || items == null || items.size() - 1 != i;
    }

    private void addDividingLine(CustomItem customItem, LinearLayout layout) {
        // Header rows are never put in viewMaps, so getItemView cannot find them.
        View view = inflater.inflate(R.layout.item_dividing_line, null);
        TextView tvSplitLine = (TextView) view.findViewById(R.id.cust_item_splitline);
        tvSplitLine.setText(customItem.getLable());
        layout.addView(view);
    }

    private void addEditView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        View view = inflater.inflate(R.layout.item_edittext, null);

        TextView nameView = (TextView) view.findViewById(R.id.item_name);
        final EditText valueView = (EditText) view.findViewById(R.id.item_value);
        ImageView imgHelp = (ImageView) view.findViewById(R.id.help_img);
        // 统计输入框点击事件
        valueView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobileUtil.mobileClickEdit(item.getMappingName(), module);
                }
            }
        });
        // 电话号码格式化
        if ("mobile".equals(item.getMappingName())) {
            valueView.setSingleLine();
            // Mode 0 formats mobile numbers. The item stores StringUtils.getCleanNumber of the
            // shown text, not the formatted text.
            valueView.addTextChangedListener(new PhoneNumberTextWatcher(valueView, 0) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            });
        } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
            // Landline and fax fields use formatter mode 1 and store the cleaned number the same
            // way.
            valueView.addTextChangedListener(new PhoneNumberTextWatcher(valueView, 1) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            });
        } else {
            valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (item.getFtype().equals(CustomItemType.TEXTAREA.getValue())) {
                        valueView.getLineCount();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int st, int bf, int af) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 数字框可以输入"."，但是输入"."提交服务器，会引发服务器报错，所以此处禁止在数字输入框中输入"."
                    if (item.getFtype().equals(CustomItemType.NUMBER.getValue()) && ".".equals(s.toString())) {
                        // 清空数据
                        valueView.setText("");
                    }
                    item.setValue(s.toString());
                }

            });
        }
        // When the next item is a divider, the line is painted white so that the divider row's own
        // line stands alone.
        View tv_line = view.findViewById(R.id.item_line);
        if (!isSplitLine) {
            tv_line.setBackgroundResource(R.color.white);
        }

        nameView.setText(item.getLable() == null ? "" : item.getLable());
        // The initial text is set after the watchers are attached, so it passes through them, and
        // a phone value is rewritten into its cleaned form at once.
        valueView.setText(item.getValue() == null ? "" : item.getValue());

        if (CustomItemType.TEXTAREA.getValue().equals(item.getFtype())) {
            valueView.setSingleLine(false);
            // TEXTAREA rows allow 500 characters, and all other edit rows allow 100.
            valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        } else {
            valueView.setSingleLine(true);
            valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            // 数字的小数点处理
            if (item.getFtype().equals(CustomItemType.NUMBER.getValue()) || "actualCost".equals(item.getMappingName())
                    || "expectedIncome".equals(item.getMappingName())
                    || "cost".equals(item.getMappingName())) {
                // Number-type fields and the listed money fields accept digits and one decimal
                // point, but no sign.
                valueView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                valueView.setKeyListener(new DigitsKeyListener(false, true));
            }
            // 只允许输入整数
            if ("inviteNum".equals(item.getMappingName())
                    || "tel".equals(item.getMappingName())
                    || "mobile".equals(item.getMappingName())
                    || "actualNum".equals(item.getMappingName())) {
                // These fields accept digits only, replacing the decimal listener above. For
                // example, a NUMBER-typed inviteNum cannot take ".".
                valueView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            }
        }
        if (item.getMaxLen() > 0) {
            // A positive maxLen replaces the 500 or 100 limit, because setFilters swaps the whole
            // filter array.
            valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(item.getMaxLen()) });
        }
        // 必填字段在编辑界面提示语
        if (item.isMust()) {
            valueView.setHint(getResources().getString(R.string.customer_required));
        }

        if (changeTextOrLineColorListener != null) {
            // No line view is passed for edit rows, so only the name and value colours are
            // customised.
            changeTextOrLineColorListener.setTextColorAndLineColor(null, nameView, valueView);
        }
        valueView.setContentDescription(item.getLable());
        layout.addView(view);
        Log.d("Test", "addEditView: " + layout.getChildCount());
        viewMaps.put(item.getMappingName(), view);
        handleHelpShowAndClick(item, imgHelp);
        // The listener gets the texts as they are right after building, after any watcher rewrite.
        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(view, item, nameView.getText().toString(), valueView.getText().toString());
        }
    }

    /**
     * 添加item为普通文字
     *
     * @param item
     * @param layout
     */
    private void addLabelView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        // Product block and attachment rows have their own layouts, so they bypass the generic
        // label row.
        if ("productName".equals(item.getMappingName())
                || "discountBeforMoney".equals(item.getMappingName())
                || "discount".equals(item.getMappingName())
                || "discountTotal".equals(item.getMappingName())
                || "attachment".equals(item.getMappingName())
                || "productTitle".equals(item.getMappingName())) {
            addProductView(item.getMappingName(), item, layout);
            return;
        }

        // The owner field is never shown as a label and never registered, so isMustItemFill's
        // ownerId skip matches this.
        if ("ownerId".equals(item.getMappingName())) {
            return;
        } else if (item.getFtype().equals("splitline")) {
            addDividingLine(item, this);
        } else {
            View view = inflater.inflate(R.layout.item_label, null);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView valueView = (TextView) view.findViewById(R.id.item_value);

            if ("mobile".equals(item.getMappingName())) {
                // Read-only phone and fax values get the same display formatting as the edit rows.
                valueView.addTextChangedListener(new PhoneNumberTextWatcher(valueView, 0));
            } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                    || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
                valueView.addTextChangedListener(new PhoneNumberTextWatcher(valueView, 1));
            }
            View tv_line = view.findViewById(R.id.item_line);
            if (!isSplitLine) {
                tv_line.setBackgroundResource(R.color.white);
            }
            // Detail mode greys the value and keeps the layout's name colour; other modes use
            // black names and dark values.
            if (customType == CUSTOM_TYPE_DETAIL) {
                valueView.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                nameView.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                valueView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }

            nameView.setText(item.getLable() == null ? "" : item.getLable());
            String label = "";
            if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue()) && item.getValues() != null) {
                // deptName items store the department name itself, and a null value falls back to
                // the current user's department.
                if ("deptName".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        label = DataUtils.getUserDeptName();
                    } else {
                        label = item.getValue();
                    }
                } else {
                    label = getSelectorText(item);
                    // When no pool option matches, the pool name stored in the entity is shown
                    // instead.
                    if ("cust_pool".equals(item.getMappingName()) && TextUtils.isEmpty(label) && null != entity) {
                        label = entity.get("poolName");
                    }
                }
            } else if (item.getFtype().equals(CustomItemType.FDT.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    // Stored date values are converted for display with the given pattern, and
                    // empty values show nothing.
                    label = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd HH:mm");
                }
            } else if (item.getFtype().equals(CustomItemType.FDATE.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    label = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd");
                }
            } else if (item.getFtype().equals(CustomItemType.FTIME.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    label = DateUtils.stringTimeToDate(item.getValue(), "HH:mm");
                }
            } else {
                label = item.getValue() == null ? "" : item.getValue();
            }
            // 创建人，修改人，责任人做特殊处理
            if ("createdBy".equals(item.getMappingName())
                    || "updatedBy".equals(item.getMappingName())
                    || "ownerId".equals(item.getMappingName())) {
                // Creator and updater ids are shown as employee names.
                label = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
            } else if ("salesAmount".equals(item.getMappingName())) {
                // 金额添加单位
                if (StringUtils.hasLength(label)) {
                    // Amounts are formatted with grouping and up to two decimals, then the unit is
                    // appended. Non-numeric text makes the BigDecimal constructor throw.
                    BigDecimal number = new BigDecimal(label);
                    label = OppoUtil.numberFormat(number, "###,###.##") + unit;
                }
            }

            valueView.setText(label == null ? "" : label);
            // textColor的改变必须放在setText后
            if (changeTextOrLineColorListener != null) {
                changeTextOrLineColorListener.setTextColorAndLineColor(tv_line, nameView, valueView);
            }
            valueView.setContentDescription(item.getLable());
            layout.addView(view);
            viewMaps.put(item.getMappingName(), view);
            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(view, item, nameView.getText().toString(), valueView.getText().toString());
            }

            // After display, the item value for the customer row becomes entity["customerid"], so
            // the row shows a name while the item holds the id.
            if ("customName".equals(item.getMappingName())) {
                setItemValue("customName", entity.get("customerid"));
            }
        }

    }

    private void addSelectView(final CustomItem item, LinearLayout layout, boolean isSplitLine) {
        View view = inflater.inflate(R.layout.item_select, null);

        final TextView nameView = (TextView) view.findViewById(R.id.item_name);
        final TextView valueView = (TextView) view.findViewById(R.id.item_value);
        ImageView imgHelp = (ImageView) view.findViewById(R.id.help_img);

        View tv_line = view.findViewById(R.id.item_line);
        if (!isSplitLine) {
            tv_line.setBackgroundResource(R.color.white);
        }
        // Before display, the item value is resynced from the entity. When the key is missing, the
        // item becomes null and the entity gets a null entry.
        setItemValue(item.getMappingName(), entity.get(item.getMappingName()));

        String label = "";
        String labelName = item.getLable() == null ? "" : item.getLable();
        nameView.setText(labelName);
        if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {
            // A department id field without a value defaults to the user's department, when one is
            // known.
            if ("deptId".equals(item.getMappingName()) && item.getValue() == null) {
                // 设置部门默认值
                Long userDeptId = DataUtils.getUserDeptId();
                if (userDeptId != null) {
                    item.setValue(userDeptId + "");
                }
            }
            if ("deptName".equals(item.getMappingName())) {
                // With no value, the user's department id is stored and its name shown. Otherwise
                // setDeptname tries to turn a stored name into an option id; if no label matches,
                // the name and id saved in the entity are used instead.
                if (item.getValue() == null) {
                    item.setValue(DataUtils.getUserDeptId() + "");
                    label = DataUtils.getUserDeptName();
                } else {
                    if (!StringUtils.hasLength(setDeptname(item))) {
                        label = entity.get("deptName");
                        item.setValue(entity.get("deptId"));
                    } else {
                        label = getSelectorText(item);
                    }
                }
            } else {
                // The stored id is looked up among the options, with the pool name as fallback as
                // in addLabelView.
                label = getSelectorText(item);
                if ("cust_pool".equals(item.getMappingName()) && TextUtils.isEmpty(label) && null != entity) {
                    label = entity.get("poolName");
                }
            }
        } else if (item.getFtype().equals(CustomItemType.FDT.getValue())) {
            if (StringUtils.hasLength(item.getValue())) {
                label = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd HH:mm");
            }
        } else if (item.getFtype().equals(CustomItemType.FDATE.getValue())) {
            if (StringUtils.hasLength(item.getValue())) {
                label = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd");
            }
        } else if (item.getFtype().equals(CustomItemType.FTIME.getValue())) {
            if (StringUtils.hasLength(item.getValue())) {
                label = DateUtils.stringTimeToDate(item.getValue(), "HH:mm");
            }
        } else {
            label = item.getValue() == null ? "" : item.getValue();
        }
        // The owner row shows the employee name for the stored id, whatever the field type.
        if ("ownerId".equals(item.getMappingName())) {
            label = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
        }

        // Without a label, the layout's own value colour is kept, so an empty row keeps its
        // placeholder styling.
        if (StringUtils.hasLength(label)) {
            valueView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        valueView.setText(label);

        // 对于autoc，处理搜索客户，商机，联系人，市场活动
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑状态 统计点击数据
                if (customType == CUSTOM_TYPE_EDIT) {
                    MobileUtil.mobileClickEdit(item.getMappingName(), module);
                }
                if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {
                    showAndSetSelector(nameView, item, valueView);
                } else if (item.getFtype().equals(CustomItemType.DATE.getValue()) || item.getFtype().equals(CustomItemType.FDATE.getValue())) {
                    showAndSetDate(DatePickUtil.DateType.DATE, item, valueView, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.DT.getValue()) || item.getFtype().equals(CustomItemType.FDT.getValue())) {
                    showAndSetDate(DatePickUtil.DateType.DT, item, valueView, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.TIME.getValue()) || item.getFtype().equals(CustomItemType.FTIME.getValue())) {
                    showAndSetDate(DatePickUtil.DateType.TIME, item, valueView, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())) {
                    // The target row is remembered even when no listener is set, so
                    // setSearchResult still writes into the right row if it is called directly.
                    currentClickItem = item;
                    currentClickView = valueView;
                    if (null == listener) {
                        return;
                    }
                    // Each known autocomplete field opens a search for its module, passing context
                    // values from the entity, such as the chosen customer for opportunity and
                    // activity searches.
                    if ("customName".equals(item.getMappingName())) {
                        listener.onSearchBusiness(Module.CUSTOMER, null, null);
                    } else if ("oppoName".equals(item.getMappingName())) {
                        listener.onSearchBusiness(Module.opportunity, entity.get("customName"), null);
                    } else if ("cust_id".equals(item.getMappingName())) {
                        if (null != listener) {
                            listener.onSearchBusiness(Module.CUSTOMER, null, null);
                        }
                    } else if ("custId".equals(item.getMappingName())) {
                        if (null != listener) {
                            listener.onSearchBusiness(Module.CUSTOMER, null, null);
                        }
                    } else if ("contactId".equals(item.getMappingName())) {
                        if (null != listener) {
                            listener.onSearchBusiness(Module.CONTACT, entity.get("custId"), entity.get("custName"));
                        }
                    } else if ("activityId".equals(item.getMappingName())) {
                        if (null != listener) {
                            listener.onSearchBusiness(Module.MARKET_ACT, entity.get("customName"), entity.get("custName"));
                        }
                    } else {
                        // Unrecognised autocomplete fields pass their mapping name as the third
                        // argument with no module.
                        listener.onSearchBusiness(null, null, item.getMappingName());
                    }
                }
            }
        });

        // The required prompt is set as real text, not as a hint, so getItemTextView returns the
        // prompt until a value is chosen.
        if (item.isMust() && TextUtils.isEmpty(item.getValue())) {
            valueView.setText(getResources().getString(R.string.customer_required_sel) + labelName);
        }

        if (changeTextOrLineColorListener != null) {
            changeTextOrLineColorListener.setTextColorAndLineColor(tv_line, nameView, valueView);
        }
        view.setContentDescription(item.getLable());
        layout.addView(view);
        viewMaps.put(item.getMappingName(), view);
        handleHelpShowAndClick(item, imgHelp);
        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(view, item, nameView.getText().toString(), valueView.getText().toString());
        }
        // This runs after the info callback, so the callback saw the earlier value. Then the
        // customer and opportunity items take their ids from the entity.
        if ("customName".equals(item.getMappingName())) {
            setItemValue("customName", entity.get("customerid"));
        } else if ("oppoName".equals(item.getMappingName())) {
            setItemValue("oppoName", entity.get("opportunityid"));
        }
    }

    /**
     * 帮助信息
     *
     * @param item
     * @param imgHelp
     */
    private void handleHelpShowAndClick(final CustomItem item, ImageView imgHelp) {
        // The help icon appears only for items flagged as having help. Its tap forwards the
        // field's mapping name, if a help listener is set.
        if (item.isHelp()) {
            imgHelp.setVisibility(VISIBLE);
            imgHelp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataItemHelpClickListener != null) {
                        dataItemHelpClickListener.onClickHelpImg(item.getMappingName());
                    }
                }
            });
        } else {
            imgHelp.setVisibility(GONE);
        }
    }

    private LinearLayout addOtherLayout() {
        // Adds a collapsible section at the end of this view, collapsed at first. Tapping its
        // header switches visibility, text and arrow together.
        View view = inflater.inflate(R.layout.contract_item_not_comm_layout, null);
        View moreLayout = view.findViewById(R.id.contract_item_comm_more_layout);
        final TextView moreTv = (TextView) view.findViewById(R.id.contract_item_comm_other_tv);
        final ImageView imageView = (ImageView) view.findViewById(R.id.contract_item_comm_more_img);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.contract_item_comm_other_layout);
        // The dimension resource is already in pixels, so it is applied with the pixel unit to
        // avoid scaling it twice.
        moreTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_50));
        this.otherLayout = layout;
        this.otherLayout.setVisibility(GONE);
        addView(view);

        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLayout == null) {
                    return;
                }
                if (otherLayout.getVisibility() == GONE) {
                    otherLayout.setVisibility(VISIBLE);
                    moreTv.setText("收起");
                    imageView.setImageResource(R.mipmap.more_up_blue_filter);

                } else {
                    otherLayout.setVisibility(GONE);
                    moreTv.setText("更多信息");
                    imageView.setImageResource(R.mipmap.more_down_blue);
                }
            }
        });
        return layout;
    }

    /**
     * Finds the label of the option whose id equals the stored value. Both are normalised to
     * whole-number text, so a stored "3.0" matches id 3 and is written back as "3". Returns "" for
     * an empty value or no match.
     */
    private String getSelectorText(CustomItem item) {
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(item.getValue());
            item.setValue(String.valueOf(bigDecimal.longValue()));
        } catch (Exception e) {
            // A non-numeric stored value is logged and compared as it stands, while a non-numeric
            // option id still throws.
            mLogger.error(Utils.getStackTrace(e));
        }
        List<Map<String, Object>> items = item.getValues();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String id = String.valueOf(items.get(i).get("id"));
                BigDecimal bigDecimal = new BigDecimal(id);
                id = String.valueOf(bigDecimal.longValue());
                if (item.getValue().equals(id)) {
                    return String.valueOf(items.get(i).get("lable"));
                }
            }
        }
        return "";
    }

    /**
     * Treats the stored value as a department name. On the first option whose label equals it, the
     * item value is rewritten to that option's id and the id is returned; otherwise it returns "".
     */
    private String setDeptname(CustomItem item) {
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        List<Map<String, Object>> items = item.getValues();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String label = String.valueOf(items.get(i).get("lable"));
                if (StringUtils.hasLength(label) && label.equals(item.getValue())) {
                    item.setValue(String.valueOf(items.get(i).get("id")));
                    return String.valueOf(items.get(i).get("id"));
                }
            }
        }
        return "";
    }

    private void addTagView(List<Tag> tags, OnClickListener onClickListener) {
        View parentView = inflater.inflate(R.layout.item_tags, null);
        tagView = (MultTagDetailView) parentView.findViewById(R.id.item_tag);
        tagView.setGravity(Gravity.LEFT);
        tvTagNum = (TextView) parentView.findViewById(R.id.item_tag_right);
        TextView textView = (TextView) parentView.findViewById(R.id.item_tag_name);
        // The tag row always goes first and counts toward commonItemCount, which pushes the
        // sales-team row after it.
        addView(parentView, 0);
        commonItemCount++;
        tagView.setTagSize(1);
        tagView.setTags(tags);
        // The count is shown only when tapping is enabled; with no listener the count view is
        // hidden.
        if (onClickListener != null) {
            if (tags != null && tags.size() > 0) {
                tvTagNum.setVisibility(VISIBLE);
                tvTagNum.setText("" + tags.size());
            } else {
                tvTagNum.setText("");
            }
            parentView.setOnClickListener(onClickListener);
        } else {
            tvTagNum.setVisibility(GONE);
        }

        if (customType == CUSTOM_TYPE_DETAIL) {
            textView.setTextColor(mContext.getResources().getColor(R.color.color_000000));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.color_000000));
        }
    }

    private void addPersonView(int personNum, OnClickListener onClickListener) {
        // Inserted at commonItemCount. For example, with a tag row and five counted main rows, it
        // goes to child index 6, and it then counts itself.
        View view = inflater.inflate(R.layout.item_select, null);
        TextView nameView = (TextView) view.findViewById(R.id.item_name);// 销售团队
        personNumView = (TextView) view.findViewById(R.id.item_value);
        nameView.setText(R.string.sale_emps);
        personNumView.setText(personNum + "");
        view.setOnClickListener(onClickListener);
        addView(view, commonItemCount);
        commonItemCount++;
    }

    /**
     * 添加产品相关项和附件项
     *
     * @param mappingName
     * @param item
     * @param layout
     */
    public void addProductView(String mappingName, CustomItem item, LinearLayout layout) {
        // Sort order 1000 marks the attachment row, which opens the attachment screen and is
        // inserted into the "more" section rather than appended.
        if (item.getSortOrder() == 1000) {
            View view = inflater.inflate(R.layout.item_select, null);
            TextView attachmentName = (TextView) view.findViewById(R.id.item_name);
            TextView valueView = (TextView) view.findViewById(R.id.item_value);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContractUtil.toContractAttachmentActivity(null, fragmentActivity, ContractUtil.getContractAttachment(), ATTACHMENT_FLAG, true, false);
                }
            });
            attachmentName.setText(item.getLable());
            if (customType == CUSTOM_TYPE_DETAIL) {
                attachmentName.setTextColor(getResources().getColor(R.color.color_000000));
            }

            // The position is derived from otherItems, from which the render loop has already
            // removed system fields.
            layout.addView(view, otherItems.size() - 1);
            viewMaps.put(mappingName, view);
            return;
        }

        View view = inflater.inflate(R.layout.item_contract_select, null);
        LinearLayout llProduct = (LinearLayout) view.findViewById(R.id.item_product);
        LinearLayout llSelect = (LinearLayout) view.findViewById(R.id.item_select);
        TextView productName = (TextView) view.findViewById(R.id.item_name);
        TextView valueView = (TextView) view.findViewById(R.id.item_value);

        // Sort order 940 is the centred "add product" action. It opens the product picker for a
        // result and passes the discount text currently shown.
        if (item.getSortOrder() == 940) {
            productName.setVisibility(GONE);
            valueView.setText(item.getLable());
            valueView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            valueView.setTextColor(getResources().getColor(R.color.dark_blue));
            llProduct.setBackgroundColor(getResources().getColor(R.color.white));
            llSelect.setBackgroundColor(getResources().getColor(R.color.white));
            llSelect.setPadding(0, 0, 0, 0);

            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragmentActivity, RelatedInfoActivity.class);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("discount", getItemTextView("discount"));
                    intent.putExtra("module", Module.CONTRACT.getName());
                    intent.putExtra("itemId", "123");
                    intent.putExtra("name", "123");
                    intent.putExtra("custId", entity.get("customName"));
                    intent.putExtra("type", 16);
                    fragmentActivity.startActivityForResult(intent, 16);

                }
            });
        } else if (item.getSortOrder() == 900 || item.getSortOrder() == 0) { // 产品信息，
            productName.setText(item.getLable());
        } else { // 其他的

            // Price rows start at zero totals and a full discount rate, until the caller sets real
            // values with setItemTextView or setItemData.
            if (item.getSortOrder() == 910) { // 产品总价
                valueView.setText("0.00");
            } else if (item.getSortOrder() == 920) { // 折扣率
                valueView.setText("100%");
            } else if (item.getSortOrder() == 930) { // 折扣后价格0.00
                valueView.setText("0.00");
            }
            llSelect.setBackgroundColor(getResources().getColor(R.color.white));
            llProduct.setBackgroundColor(getResources().getColor(R.color.white));
            productName.setText(item.getLable());
        }

        if (customType == CUSTOM_TYPE_DETAIL) {
            productName.setTextColor(getResources().getColor(R.color.color_000000));
        }

        // The index is this view's own child count; product rows are main rows, so layout is this
        // view and the row is appended.
        layout.addView(view, getChildCount());
        commonItemCount++;
        viewMaps.put(mappingName, view);
    }

    private void showAndSetDate(DatePickUtil.DateType dateType, final CustomItem item, final TextView valueView, final String ftype) {
        // Created lazily and reused for every date row. fragmentActivity must already be set by
        // addFromItem for the fragment manager.
        if (datePickUtil == null) {
            datePickUtil = new DatePickUtil();
        }
        datePickUtil.showAndPickTime(dateType, item.getValue(), new DatePickUtil.DatePickListener() {
            @Override
            public void onDatePick(Date date, String time, DatePickUtil.DateType itemType) {
                if (Common.CustomItemType.FDATE.getValue().equals(ftype)) {
                    // Formatted date types store a value converted from the picked text with the
                    // matching pattern, while plain types store the text itself. The row always
                    // shows the picked text.
                    String dateToTime = DateUtils.dateToTime(time, "yyyy-MM-dd");
                    item.setValue(dateToTime);
                } else if (Common.CustomItemType.FTIME.getValue().equals(ftype)) {
                    // A fixed date is prefixed so a time-only pick can be parsed with a full
                    // date-time pattern.
                    String dateToTime = DateUtils.dateToTime("2000-01-01 " + time, "yyyy-MM-dd HH:mm");
                    item.setValue(dateToTime);
                } else if (Common.CustomItemType.FDT.getValue().equals(ftype)) {
                    String dateToTime = DateUtils.dateToTime(time, "yyyy-MM-dd HH:mm:ss");
                    item.setValue(dateToTime);
                } else {
                    item.setValue(time);
                }
                valueView.setText(time);
                valueView.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }, fragmentActivity.getSupportFragmentManager());
    }

    private void showAndSetSelector(final TextView nameView, final CustomItem item, final TextView valueView) {
        // The dialog lists a blank choice first and then every option label. With no options, a
        // toast appears instead of the dialog.
        final List<ItemWithColor> itemsWithColor = new ArrayList<ItemWithColor>();
        final List<Map<String, Object>> items = item.getValues();
        if (items != null && items.size() > 0) {
            adddNullSel(item, itemsWithColor);
            for (int i = 0; i < items.size(); i++) {
                itemsWithColor.add(new ItemWithColor(String.valueOf(items.get(i).get("lable")), R.color.dialog_bg_normal));
            }
            final ListDialog mDialog = new ListDialog(fragmentActivity);
            mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, itemsWithColor));
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    if (items != null && items.size() > 0) {
                        // 如果有新增的"空"选项，item会多一个，这里就要调换下 position
                        if (items.size() < itemsWithColor.size()) {
                            // The blank entry at position 0 makes the dialog list one longer. For
                            // example, with three options, tapping 0 gives -1 and stores "-1", and
                            // tapping 2 selects option index 1.
                            arg2--;
                        }
                        if (arg2 < 0) {
                            item.setValue("-1");
                        } else {
                            BigDecimal bigDecimal = new BigDecimal(String.valueOf(items.get(arg2).get("id")));
                            // The chosen option's id is stored as whole-number text, so an id of
                            // 4.0 is stored as "4".
                            item.setValue(String.valueOf(bigDecimal.longValue()));
                        }
                        if (arg2 > -1 && arg2 < items.size()) {
                            String text = String.valueOf(items.get(arg2).get("lable"));
                            valueView.setText(text);
                            valueView.setTextColor(getResources().getColor(R.color.color_333333));
                        } else if (item.isMust() && arg2 == -1) {
                            String field = item.getLable() == null ? "" : item.getLable();
                            valueView.setText(getResources().getString(R.string.customer_required_sel) + field);
                            valueView.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            valueView.setText("");
                        }
                    }
                    mDialog.dismiss();
                    // The listener gets the shown text, which is the prompt rather than "" when a
                    // required field is cleared.
                    if (dataItemSelectChangeListener != null) {
                        dataItemSelectChangeListener.changed(item, valueView.getText().toString());
                    }
                }
            });
            mDialog.show();
        } else {
            Utils.showToast(R.string.combbox_no_items);
        }
    }

    private void adddNullSel(CustomItem item, List<ItemWithColor> itemsWithColor) {
        // Adds the blank choice, which must come before the options for the position shift above
        // to hold.
        itemsWithColor.add(new ItemWithColor(getResources().getString(R.string.not_write), R.color.dialog_bg_normal));
    }

    /**
     * @param subject      主题名
     * @param customerName 客户名称
     * @param customerid   客户id
     * @param total        总价
     * @param closedate    开始日期
     */
    public void setAutoItemData(String subject, String customerName, String customerid, double total, String closedate) {
        // The two-argument setItemData stores the display text in both the item and the entity.
        // For example, total 1500.0 is stored as "1500.0".
        setItemData("subject", subject);

        setItemData("customName", customerName);

        setItemData("total", String.valueOf(total));

        setItemData("begindate", closedate);

        // This must run last: it overwrites the customer item and entity value with the id after
        // setItemData stored the name.
        setItemValue("customName", customerid);
    }

    /**
     * 清除某项的值，如果Item是必填的，清除值后Text显示必填提示
     *
     * @param mappingName
     */
    public void clearItemValue(String mappingName) {
        // Only the first matching item is cleared. Its value and entity entry become null, not "0"
        // as in clearData, and required rows show the required hint as text. Unknown names do
        // nothing.
        if (TextUtils.isEmpty(mappingName)) {
            return;
        }
        for (CustomItem item : items) {
            if (mappingName.equals(item.getMappingName())) {
                item.setValue(null);
                entity.put(mappingName, null);
                View view = viewMaps.get(mappingName);
                String text = "";
                if (item.isMust()) {
                    text = getResources().getString(R.string.customer_required);
                }
                if (view != null) {
                    TextView valueView = (TextView) view.findViewById(R.id.item_value);
                    valueView.setText(text);
                    valueView.setTextColor(getResources().getColor(R.color.color_333333));
                }
                break;
            }
        }
    }

    /**
     * Returns the text as displayed, which may be a required prompt or a placeholder. It returns
     * "" when the row is missing.
     */
    public String getItemTextView(String name) {
        String text = "";
        View view = viewMaps.get(name);
        if (view != null) {
            // 获取TextView通用部分
            View valueview = view.findViewById(R.id.item_value);
            if (valueview != null) {
                text = ((TextView) valueview).getText().toString();
            }
        }
        return text;
    }

    /**
     * Changes only the display; the item value and the entity are untouched.
     */
    public void setItemTextView(String mapName, String text) {
        View view = viewMaps.get(mapName);
        if (view != null) {
            // 获取TextView通用部分
            View valueview = view.findViewById(R.id.item_value);
            if (valueview != null) {
                ((TextView) valueview).setText(text);
            }
        }
    }

    public void setModule(int module) {
        // Call before addFromItem, because the module decides how autocomplete values are loaded.
        this.module = module;
    }

    public void setEditableCustmerName(boolean isEditableCustmerName) {
        this.isEditableCustmerName = isEditableCustmerName;
    }

    public void setApprovalDetail(boolean isApprovalDetail) {
        // Call before addFromItem; it only affects modes other than create, edit and detail.
        this.isApprovalDetail = isApprovalDetail;
    }

    /**
     * 排序order值比传过来的小的话返回-1,大于传过来的值返回1,相等返回0
     */
    static class SortOrderComparator implements Comparator<CustomItem> {
        @Override
        public int compare(CustomItem lhs, CustomItem rhs) {
            // Comparing with < and == rather than subtracting cannot overflow for extreme sort
            // orders.
            if (lhs.getSortOrder() < rhs.getSortOrder()) {
                return -1;
            } else if (lhs.getSortOrder() == rhs.getSortOrder()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public void setScrollView(ScrollView scrollView) {
        // Without a scroll view, isMustItemFill still highlights rows but never scrolls to the
        // first missing one.
        this.scrollView = scrollView;
    }

    public void setChangeCustmerMappingName(boolean isChangeCustmerMappingName) {
        // Call before addFromItem. The rename is applied to the items themselves and stays on
        // them.
        this.isChangeCustmerMappingName = isChangeCustmerMappingName;
    }

    public void setChangeTextOrLineColorListener(ChangeTextOrLineColorListener changeTextOrLineColorListener) {
        // Set before addFromItem, because rows get their colours only while they are being built.
        this.changeTextOrLineColorListener = changeTextOrLineColorListener;
    }

    public void setUnit(String unit) {
        // Set before addFromItem so the product price labels include the unit; salesAmount labels
        // read it when their row is built.
        this.unit = unit;
    }
}
