/*
 * Builds a vertical form of CRM fields from a list of CustomItem definitions and a string map of
 * record values, in create, edit or detail mode. The public addFromItem resets earlier rows,
 * resolves each item's shown value from the entity map and sorts items into a top group and, in
 * create mode only, a collapsible "more" group. The private addFromItem then hands each item to a
 * row builder (label, edit box, selector, switch, checkbox, area or dividing line), and every
 * builder registers its row in viewMaps under the item's mapping name. The setters, getters,
 * hide/show and validation methods find rows through that map afterwards, so they need the build
 * to have run first. Choices made on other screens come back through setSearchResult, which uses
 * the item and view remembered when the row was tapped, or through an RxBus CheckboxEvent
 * subscription that is dropped when the view is detached.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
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
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.CheckboxEvent;
import com.elvania.crm.data.model.CheckboxItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.DataItemHelpClickListener;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.listener.DataItemSelectChangeListener;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.listener.DateItemAddressListener;
import com.elvania.crm.listener.ICustomDataResult;
import com.elvania.crm.listener.PromptChangeListener;
import com.elvania.crm.listener.SignSettingOnClickListener;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DatePickUtil;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.RxBus;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.ShSwitchView;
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
import rx.Subscription;

public class CustomDataView extends LinearLayout implements ICustomDataResult {
    /**
     * Only getSelectorText writes to this logger, when a stored id cannot be parsed as a number.
     */
    private Logger                              mLogger                            = LoggerFactory.getLogger(CustomDataView.class);

    /** 新建、编辑、查看 自定义状态 **/
    public static final int                     CUSTOM_TYPE_CREATE                 = 1, CUSTOM_TYPE_EDIT = 2, CUSTOM_TYPE_DETAIL = 3;
    /**
     * Created by both constructors. Each row builder inflates its layout with no parent and then
     * adds the row to a container itself.
     */
    private LayoutInflater                      inflater;

    /**
     * Optional; set by setScrollView. isMustItemFill scrolls it to the first empty required row,
     * and while it is null no scrolling happens.
     */
    private ScrollView                          scrollView;
    /** 常用模块 **/
    private List<CustomItem>                    commonItems                        = new ArrayList<CustomItem>();
    /** 更多模块 **/
    private List<CustomItem>                    otherItems                         = new ArrayList<CustomItem>();
    /** 签核流程模块 **/
    private List<CustomItem>                    fromItems                          = new ArrayList<CustomItem>();

    /**
     * Inner container of the collapsible "more" section, set by addOtherLayout. It starts hidden,
     * and a later call to addOtherLayout replaces it.
     */
    private LinearLayout                        otherLayout;
    /**
     * Full list given to the last addFromItem call, including items that were skipped for display.
     * Validation, setItemData and getItemValueByMappingName walk this list, so they need
     * addFromItem to have been called first.
     */
    private List<CustomItem>                    items;
    private Context                             mContext;
    /**
     * currentClickView and currentClickItem are set when an AUTOCOMPLETE row is tapped.
     * setSearchResult reads them when the search screen returns, so a result has to come after a
     * tap.
     */
    private TextView                            currentClickView;
    private CustomItem                          currentClickItem;
    /**
     * Stays null until setTags adds the tag row, and is set back to null when addFromItem rebuilds
     * the form.
     */
    private MultTagDetailView                   tagView;
    private TextView                            personNumView, productNumView;
    /**
     * Caller's value map, kept by reference. setSearchResult, setItemData, clearData and
     * getSelectorText write into it, so the caller sees normalised ids and picked values in its
     * own map.
     */
    private Map<String, String>                 entity;
    /**
     * Second value map used by detail mode. When it is set, label rows whose old and new texts
     * differ show both. It is set only through the six-argument addFromItem and stays set for
     * later builds.
     */
    private Map<String, String>                 entityNew;
    /**
     * 自定义模块状态
     */
    private int                                 customType;
    /**
     * 公共模块个数
     */
    private int                                 commonItemCount;
    /**
     * 是否允许编辑客户名称
     */
    private boolean                             isEditableCustmerName;

    /**
     * Created on first use by showAndSetDate and reused after that.
     */
    private DatePickUtil                        datePickUtil;
    private FragmentActivity                    fragmentActivity;
    private DataViewOnClickListener             listener;
    private DataItemInfoListener                dataItemInfoListener;
    private DateItemAddressListener             mItemAddressListener;
    private DataItemSelectChangeListener        dataItemSelectChangeListener;
    private DataItemHelpClickListener           dataItemHelpClickListener;

    /**
     * Row view per mapping name. A later row with the same mapping name replaces the earlier
     * entry. Dividing lines and the person row are never stored here.
     */
    private Map<String, View>                   viewMaps                           = new HashMap<String, View>();
    /**
     * Click handler for the district row. addArea attaches it only if it is set before the build
     * and the item is editable.
     */
    private View.OnClickListener                areaOnClickListener;
    private TextView                            areaTv, tvTagNum;

    /**
     * Set by setModule. addFromItem compares it with the contract module, and edit-focus tracking
     * passes it to MobileUtil.
     */
    private int                                 module;

    /**
     * Set by setApprovalDetail. In detail mode it makes addFromItem drop rows that have no value
     * and collapse runs of adjacent dividers.
     */
    private boolean                             isApprovalDetail                   = false;
    private boolean                             isSubmit                           = false;
    /**
     * 是否允许编辑
     */
    private boolean                             isEdit                             = true;
    /**
     * 是否更改客户模块的mappingName
     */
    private boolean                             isChangeCustmerMappingName;
    /**
     * 重复提示改变监听器
     */
    private PromptChangeListener                mPromptChangeListener;

    /**
     * unit is appended to formatted amounts and shown beside the salesAmount and chargeAmount edit
     * boxes. areaStr holds the area text shown in the district row, and validation counts a
     * required district as filled when it is not empty.
     */
    private String                              unit                               = "", areaStr;

    /**
     * When set, each edit, label and select row is passed to this listener so it can restyle the
     * name, value and line views.
     */
    private ChangeTextOrLineColorListener       changeTextOrLineColorListener;
    private Fragment                            fragment;

    /**
     * 签核设置点击事件
     */
    private SignSettingOnClickListener          signListener;

    /**
     * At most one live checkbox subscription. Each tap on a checkbox row replaces it, and
     * detaching the view releases it.
     */
    private Subscription                        checkboxSubscription;

    // / <summary>
    // / 构造函数
    // / </summary>
    // / <param name="context"></param>
    public CustomDataView(Context context) {
        // Both constructors only keep the context and create the inflater. The view stays empty
        // until addFromItem is called.
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public CustomDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnDataViewClickListener(DataViewOnClickListener listener) {
        this.listener = listener;
    }

    public void setDataItemInfoListener(DataItemInfoListener dataItemInfoListener) {
        this.dataItemInfoListener = dataItemInfoListener;
    }

    public void setDateItemAddressListener(DateItemAddressListener itemAddressListener) {
        this.mItemAddressListener = itemAddressListener;
    }

    public void setDataItemSelectChangeListener(DataItemSelectChangeListener dataItemSelectChangeListener) {
        this.dataItemSelectChangeListener = dataItemSelectChangeListener;
    }

    public void setDataItemHelpClickListener(DataItemHelpClickListener dataItemHelpClickListener) {
        this.dataItemHelpClickListener = dataItemHelpClickListener;
    }

    public void setSignListener(SignSettingOnClickListener listener) {
        this.signListener = listener;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    public void setPromptChangeListener(PromptChangeListener listener) {
        mPromptChangeListener = listener;
    }

    @Override
    public void setSearchResult(String id, String name) {
        // Branches on the mapping name of the item whose row was tapped last. cust_id is routed
        // through setCustomerInfo, which writes under the keys cust_id and customerName instead of
        // custId and custName.
        if ("cust_id".equals(currentClickItem.getMappingName())) {
            setCustomerInfo(id, name);
        } else if ("custId".equals(currentClickItem.getMappingName())) {
            // Picking a customer stores its id and name in entity. The dependent contact and
            // activity keys are then removed, because they belonged to the previous customer.
            entity.put("custId", id);
            entity.put("custName", name);
            currentClickItem.setValue(name);
            // 更换客户后清空联系人和市场活动
            if (entity.containsKey("contactId")) {
                entity.remove("contactId");
            }
            if (entity.containsKey("contactName")) {
                entity.remove("contactName");
            }
            if (entity.containsKey("activityId")) {
                entity.remove("activityId");
            }
            // The contactId and activityId rows are reset through clearData. Each shows its
            // required prompt or goes blank, and entity ends up holding "0" for those keys.
            for (CustomItem item : items) {
                if ("contactId".equals(item.getMappingName()) || "activityId".equals(item.getMappingName())) {
                    clearData(item, item.getMappingName());
                }
            }
        } else if ("contactId".equals(currentClickItem.getMappingName())) {
            entity.put("contactId", id);
            entity.put("contactName", name);
            currentClickItem.setValue(name);
        }
        // The tapped row shows the returned name in every branch. For any other mapping name only
        // the view changes, and neither entity nor the item is updated.
        currentClickView.setText(name);
        currentClickView.setTextColor(getResources().getColor(R.color.color_333333));
    }

    /**
     * Resets one field to "no selection": the item value becomes empty and entity stores "0" for
     * the mapping name. Required fields show the required-input prompt followed by their label.
     * The mapping name needs a registered row.
     */
    private void clearData(CustomItem item, String mappingName) {
        TextView labelValue = (TextView) viewMaps.get(mappingName).findViewById(R.id.item_value);
        item.setValue("");
        entity.put(mappingName, "0");
        if (item.isMust() && labelValue != null) {
            labelValue.setText(getResources().getString(R.string.customer_required_intput) + item.getLable());
        } else if (labelValue != null) {
            labelValue.setText("");
        }
    }

    /**
     * Stores the picked customer under cust_id and customerName and sets the item value to the
     * name. setSearchResult updates the row text afterwards.
     */
    public void setCustomerInfo(String id, String name) {
        entity.put("cust_id", id);
        entity.put("customerName", name);
        currentClickItem.setValue(name);
    }

    /**
     * 检查必填项是否都已填写
     * 
     * @param ignorePool 是否忽略公海字段
     * @return
     */
    public boolean isMustItemFill(boolean ignorePool) {
        // Returns false when there are no items at all. Otherwise it returns true only if every
        // required item, except cust_pool when ignorePool is set, has a value that is not blank
        // after trimming.
        if (items != null && items.size() != 0) {
            boolean hasEmpty = false;
            for (int i = 0; i < items.size(); i++) {
                CustomItem item = items.get(i);
                if (ignorePool && "cust_pool".equals(item.getMappingName())) {
                    continue;
                }
                // Whitespace-only values count as empty, and a null value is treated as "".
                if (item.isMust() && TextUtils.isEmpty(item.getValue() == null ? "" : item.getValue().trim())) {
                    // The area row never writes into its item, so a required district counts as
                    // filled when areaStr holds text. Its line is then reset to the normal colour.
                    if ("district".equals(item.getMappingName()) && StringUtils.hasLength(areaStr)) {
                        changeLayoutBackground(item.getMappingName(), hasEmpty, R.color.dividing_line_color);
                    } else {
                        // Only the first empty field gets a toast. Every empty required row gets a
                        // red line. For example, with required items A empty, B filled and C
                        // empty, the toast names A, A and C turn red, and B is reset.
                        if (!hasEmpty) {
                            Utils.showToast(item.getLable() + "未填写");
                        }
                        // hasEmpty is passed as "scrolled", so only rows met before the first
                        // empty one scroll. The first empty row scrolls last and stays in view;
                        // with no empty row, the last required row does.
                        changeLayoutBackground(item.getMappingName(), hasEmpty, R.color.red);
                        hasEmpty = true;
                    }
                } else if (item.isMust()) {
                    changeLayoutBackground(item.getMappingName(), hasEmpty, R.color.dividing_line_color);
                }
            }
            return !hasEmpty;
        }
        return false;
    }

    /**
     * 修改条目分割线颜色，第一个未填写的条目滚动到可见位置
     */
    private void changeLayoutBackground(String mappingName, boolean scrolled, int colorRes) {
        // Does nothing for a mapping name that has no registered row, or for a row without an
        // item_line view.
        View itemView = getItemView(mappingName);
        if (itemView != null) {
            View line = itemView.findViewById(R.id.item_line);
            if (line != null) {
                line.setBackgroundColor(getResources().getColor(colorRes));
            }
            if (scrollView != null && !scrolled) {
                scrollView.scrollTo(0, itemView.getTop());
            }
        }
    }

    public void setTags(List<Tag> tags, OnClickListener listener) {
        // The first call after the form is built (more than one registered row) inserts the tag
        // row at the top. Later calls only refresh the tags and the count: 3 tags show "3", and an
        // empty or null list shows nothing.
        if (viewMaps != null && viewMaps.size() > 1 && tagView == null) {
            addTagView(tags, listener);
        } else if (tagView != null) {
            tagView.setTags(tags);
            tvTagNum.setText(tags != null && tags.size() != 0 ? tags.size() + "" : "");
        }
    }

    public void setArea(String areaStr) {
        // Keeps the text for validation even before the area row exists, and updates the row when
        // it does.
        this.areaStr = areaStr;
        if (areaTv != null) {
            areaTv.setText(areaStr);
        }
    }

    public List<Tag> getTags() {
        // Returns null until setTags has added the tag row.
        if (tagView != null) {
            return tagView.getTags();
        }
        return null;
    }

    public void setPersonNum(int size, OnClickListener listener) {
        // Follows the same pattern as setTags: the first call inserts the person row at
        // commonItemCount, and later calls only update the count text.
        if (viewMaps != null && viewMaps.size() > 1 && personNumView == null) {
            addPersonView(size, listener);
        } else if (personNumView != null) {
            personNumView.setText(size + "");
        }
    }

    public void setProductNum(int size) {
        // Does nothing until addProductView has run. A size of zero or less shows empty text
        // rather than "0".
        if (productNumView == null) {
            return;
        }
        if (size > 0) {
            productNumView.setText(size + "");
        } else {
            productNumView.setText("");
        }
    }

    public void setProductChange(String text) {
        // Shows the given text in red in the product row, replacing the count.
        if (productNumView != null) {
            productNumView.setText(text);
            productNumView.setTextColor(getResources().getColor(R.color.red));
        }
    }

    public void setLocationView(String mappingName, int resId, OnClickListener listener) {
        // Shows an icon and a vertical divider on an existing row and routes icon clicks to the
        // listener. It does nothing if the row or those child views are missing.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingName);
        if (view != null) {
            ImageView locationImg = (ImageView) view.findViewById(R.id.item_iv);
            if (locationImg != null) {
                locationImg.setImageResource(resId);
                locationImg.setVisibility(View.VISIBLE);
                locationImg.setOnClickListener(listener);
            }
            View verticalLine = view.findViewById(R.id.item_vertical_line);
            if (verticalLine != null) {
                verticalLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideView(String mappingName) {
        // GONE removes the row from the layout, but its item keeps its value and isMustItemFill
        // still checks it.
        if (viewMaps != null) {
            View view = viewMaps.get(mappingName);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void showView(String mappingName) {
        if (viewMaps != null) {
            View view = viewMaps.get(mappingName);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItemData(String mappingName, String txInfo) {
        // Puts the same text on the row, in the item value and in entity. Every item with a
        // matching mapping name is updated, and the entity write happens only when such an item
        // exists.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingName);
        if (view != null) {
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setText(txInfo);
            value.setTextColor(getResources().getColor(R.color.color_333333));
        }
        for (CustomItem v : items) {
            if (mappingName.equals(v.getMappingName())) {
                v.setValue(txInfo);
                entity.put(mappingName, txInfo);
            }
        }
    }

    public void setItemData(String mappingName, String id, String nameKey, String name) {
        // Shows the name and keeps it as the item value, while entity gets the id under the
        // mapping name and the name under nameKey.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingName);
        if (view != null) {
            ((TextView) view.findViewById(R.id.item_value)).setText(name);
        }
        for (CustomItem v : items) {
            if (mappingName.equals(v.getMappingName())) {
                v.setValue(name);
                entity.put(mappingName, id);
                entity.put(nameKey, name);
            }
        }
    }

    public void setItemData(String mappingName, String id, String txInfo) {
        // Unlike the two-argument form, the row shows txInfo in black but the item value and
        // entity both get the id. Code that reads the item gets the id, not the shown text.
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(mappingName);
        if (view != null) {
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setTextColor(mContext.getResources().getColor(R.color.black));
            value.setText(txInfo);
        }
        for (CustomItem v : items) {
            if (mappingName.equals(v.getMappingName())) {
                v.setValue(id);
                entity.put(mappingName, id);
            }
        }
    }

    /***
     * 添加自定义的item 内部布局
     * 
     * @param items
     * @param entity
     */
    public void addFromItem(List<CustomItem> items, Map<String, String> entity, FragmentActivity activity,
            int customType) {
        this.fragmentActivity = activity;
        this.items = items;
        this.entity = entity;
        this.customType = customType;
        // A repeat call rebuilds the form. Old rows, groups, the tag and person references and the
        // top-group count are cleared, so rows added later by setTags or setPersonNum have to be
        // added again.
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
            for (int i = 0; i < items.size(); i++) {
                CustomItem item = items.get(i);
                // Items without a label are never shown, but they stay in the items field, so
                // validation and lookups still see them.
                if (TextUtils.isEmpty(item.getLable())) {
                    // Lable 为空的不显示
                    continue;
                }
                // Divider items are left out of create mode, so the create form has no section
                // headers.
                if (customType == CUSTOM_TYPE_CREATE && "splitline".equals(item.getFtype())) {
                    // 创建里面放弃该类型
                    continue;
                }
                // Both flags have to be set before this call, because they change the items in
                // place while the form is built.
                if (isEditableCustmerName) {
                    if ("cust_id".equals(item.getMappingName())) {
                        item.setEditable(false);
                    }
                }
                if (isChangeCustmerMappingName) {
                    if ("cust_id".equals(item.getMappingName())) {
                        item.setMappingName("customerName");
                    }
                }
                if (entity != null) {
                    // By default the shown value is entity[mappingName]. The checks below swap in
                    // a different key for particular fields.
                    String value = entity.get(item.getMappingName());
                    // Outside the contract module, autocomplete items show the value under their
                    // mapping field name, typically a display name. For ownerId, entity must hold
                    // a whole number, which also becomes the item id and value.
                    if (Common.CustomItemType.AUTOCOMPLETE.getValue().equals(item.getFtype())) {
                        if (Common.Module.CONTRACT.getValue() != module) {
                            value = entity.get(item.getMappingFieldName());
                            if ("ownerId".equals(item.getMappingName())) {
                                long ownerId = Long.parseLong(entity.get(item.getMappingName()));
                                item.setId(ownerId);
                                item.setValue(ownerId + "");
                            }
                        }
                    }

                    if ("contactId".equals(item.getMappingName())) {
                        // A contactId of "0" means no contact, so the row shows empty.
                        if ("0".equals(entity.get(item.getMappingName()))) {
                            value = "";
                        }
                    }
                    // These fields show a companion display key from entity instead of the raw
                    // value stored under their own mapping name.
                    if ("followPeriod".equals(item.getMappingName())) {
                        if (entity != null) {
                            value = entity.get("followPeriodVal");
                        }
                    }
                    if ("distributeDate".equals(item.getMappingName())) {
                        if (entity != null) {
                            value = entity.get("lastFollowPeriodVal");
                        }
                    }
                    if ("distributeStatus".equals(item.getMappingName())) {
                        if (entity != null) {
                            value = entity.get("distributeStatusVal");
                        }
                    }
                    if ("lastFollowPeriod".equals(item.getMappingName())) {
                        if (entity != null) {
                            value = entity.get("lastFollowPeriodVal");
                        }
                    }
                    if ("activityId".equals(item.getMappingName())) {
                        if (entity != null) {
                            value = entity.get("activityName");
                        }
                    }
                    if ("cust_pool".equals(item.getMappingName())) {
                        // A pool is looked up by poolId only when there is no value under the
                        // mapping name.
                        if (value == null) {
                            value = entity.get("poolId");
                        }
                    }

                    // A null value leaves the item's existing value untouched, so definitions that
                    // already carry a value keep it.
                    if (value != null) {
                        // Number fields, except the dates, distributeStatus and winRate, are
                        // normalised. "12.0" becomes "12", and "0.10" stays "0.10" via BigDecimal,
                        // which also writes exponent forms in plain digits. The value must parse
                        // as a number.
                        if (Common.CustomItemType.NUMBER.getValue().equals(item.getFtype())
                                && !"createdDate".equals(item.getMappingName())
                                && !"updatedDate".equals(item.getMappingName())
                                && !"distributeStatus".equals(item.getMappingName())
                                && !"winRate".equals(item.getMappingName()) && StringUtils.hasLength(value)) {
                            double d = Double.valueOf(value);

                            if (Math.round(d) - d == 0) {
                                value = String.valueOf((long) d);
                            } else {
                                value = new BigDecimal(value).toPlainString();
                            }
                        }
                        value = value == null ? "" : value;
                        item.setValue(value);
                    }
                }

                if (customType == CUSTOM_TYPE_CREATE) {
                    // In create mode, common or required items go to the top group and the rest go
                    // to the "more" group. Both lists are re-sorted after each insert, and
                    // Collections.sort is stable, so items with equal sortOrder keep their input
                    // order.
                    if (item.isCommon() || item.isMust()) {
                        commonItems.add(item);
                    } else {
                        otherItems.add(item);
                    }
                    /**
                     * 按照排序号进行排序
                     */
                    if (commonItems != null && commonItems.size() > 1) {
                        Collections.sort(commonItems, new SortOrderComparator());
                    }
                    if (otherItems != null && otherItems.size() > 1) {
                        Collections.sort(otherItems, new SortOrderComparator());
                    }
                } else {
                    // In edit and detail modes every item goes to the top group. An approval
                    // detail keeps only items with an old value, a new value, or a divider.
                    String newValue = "";
                    if (entityNew != null) {
                        newValue = entityNew.get(item.getMappingName());
                    }
                    if ((isApprovalDetail
                            && customType == CUSTOM_TYPE_DETAIL
                            && (StringUtils.hasLength(item.getValue()) || StringUtils.hasLength(newValue) || "splitline"
                                    .equals(item.getFtype())))
                            || (!isApprovalDetail)) {
                        commonItems.add(item);
                    }
                }
            }
        }
        /** 如果是审批详情，移除多余的分割线 **/
        if (isApprovalDetail && customType == CUSTOM_TYPE_DETAIL) {
            // Leaves one divider before each run of content and removes dividers that would head
            // empty sections.
            removeAdjacentSplitline(commonItems);
        }
        /** 移除最后面的分割线 **/
        if (customType == CUSTOM_TYPE_DETAIL || customType == CUSTOM_TYPE_EDIT) {
            // Edit and detail forms do not end on a divider.
            removeLastSplitline(commonItems);
        }

        // The top group is added straight into this view, and the "more" group into a new
        // collapsible section. Outside create mode otherItems stays empty, so no section is added.
        addFromItem(commonItems, true);
        /** 下面为*更多信息 item排列 **/
        if (otherItems != null && otherItems.size() > 0) {
            addFromItem(otherItems, false);
        }
    }

    public void addFromItem(List<CustomItem> items, Map<String, String> entity, Map<String, String> entityNew,
            FragmentActivity activity, int customType) {
        // entityNew is stored before the build because label rows compare against it while they
        // are being created.
        this.entityNew = entityNew;
        addFromItem(items, entity, activity, customType);
    }

    /**
     * 移除相邻的分割线，保证只有一个分割线
     * 
     * @param items
     */
    private void removeAdjacentSplitline(List<CustomItem> items) {
        // A divider is kept only when the next item is not a divider. For example, [S1, S2, A, S3]
        // becomes [S2, A]: S1 is followed by S2, and S3 has nothing after it. The index does not
        // advance after a removal, so the item that moved into that slot is checked next.
        if (items != null && items.size() > 0) {
            int i = 0;
            while (i < items.size()) {
                CustomItem item = items.get(i);
                if ("splitline".equals(item.getFtype())) {
                    CustomItem item2 = null;
                    if ((i + 1) < items.size()) {
                        item2 = items.get(i + 1);
                    }
                    if (item2 != null && !"splitline".equals(item2.getFtype())) {
                        i++;
                    } else {
                        items.remove(item);
                    }
                    continue;
                }
                i++;
            }
        }
    }

    /**
     * 移除最后面的分割线
     * 
     * @param items
     */
    private void removeLastSplitline(List<CustomItem> items) {
        // Removes dividers from the end until the list is empty or ends with a non-divider.
        boolean flag = true;
        while (flag) {
            if (items != null && items.size() > 0) {
                CustomItem item = items.get(items.size() - 1);
                if ("splitline".equals(item.getFtype())) {
                    items.remove(item);
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
    }

    /**
     * 根据mappingName的值获取value
     * 
     * @param mappingName
     * @return
     */
    public String getItemValueByMappingName(String mappingName) {
        // Returns the stored value of the first item with that mapping name, or null if there is
        // none. For selectors this is an id, not the shown label.
        String value = null;
        for (CustomItem item : this.items) {
            if (item.getMappingName().equals(mappingName)) {
                value = item.getValue();
                break;
            }
        }
        return value;
    }

    private void addFromItem(List<CustomItem> items, boolean isCommon) {
        LinearLayout tmp = null;
        if (!isCommon) {
            // 只有创建或编辑、且不是普通字段才新建父布局
            tmp = addOtherLayout();
        }
        // The top group is built directly into this view. Only the "more" group gets its own
        // collapsible container.
        if (tmp == null) {
            tmp = CustomDataView.this;
        }
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {

                CustomItem item = items.get(i);
                // Create and edit modes pick a row type per item. Detail mode builds every item as
                // a read-only label row.
                if (customType == CUSTOM_TYPE_CREATE || customType == CUSTOM_TYPE_EDIT) {
                    // Defaults apply only when the value is empty. In edit mode gender keeps no
                    // default, and in create mode gender is set to "男" whatever the default says.
                    if (item.isHas_default_value() && !TextUtils.isEmpty(item.getDefaultValue())
                            && TextUtils.isEmpty(item.getValue())) {
                        // 添加默认值，编辑时性别不设默认值
                        if (!"gender".equals(item.getMappingName()) || customType == CUSTOM_TYPE_CREATE) {
                            item.setValue(item.getDefaultValue());
                        }
                        if ("gender".equals(item.getMappingName()) && customType == CUSTOM_TYPE_CREATE) {
                            item.setValue("男");
                        }
                    }
                    // split decides whether the row keeps its bottom line; false paints the line
                    // white. In create mode the last row has no line. Otherwise the line is hidden
                    // above a divider, so the header is not underlined twice.
                    boolean split = false;
                    /**
                     * 创建时最后一项不加分割线
                     */
                    if (customType == CUSTOM_TYPE_CREATE) {
                        if (items != null && ((items.size() - 1) == i)) {
                            split = isCreateSplitLine(items, i);
                        } else {
                            split = isSplitLine(items, i);
                        }
                    } else {
                        split = isSplitLine(items, i);
                    }

                    // Non-editable items become plain label rows. The label builder still
                    // special-cases switches, products, applyForm and the district.
                    if (!item.isEditable()) {
                        addLabelView(item, tmp, split);
                    } else {
                        if ("district".equals(item.getMappingName())) {
                            addArea(item, tmp, split);
                        } else {
                            // Text, textarea, number and phone fields become edit boxes. Dates,
                            // times, comboboxes and autocompletes become tap-to-choose rows. Other
                            // field types produce no row.
                            if (item.getFtype().equals(Common.CustomItemType.TEXT.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.TEXTAREA.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.NUMBER.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.PHONE.getValue())) {
                                addEditView(item, tmp, split);
                            } else if (item.getFtype().equals(Common.CustomItemType.DATE.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.TIME.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.DT.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.COMBOBOX.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.AUTOCOMPLETE.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.FDATE.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.FTIME.getValue())
                                    || item.getFtype().equals(Common.CustomItemType.FDT.getValue())) {
                                addSelectView(item, tmp, split);
                            } else if (item.getFtype().equals("splitline")) {
                                addDividingLine(item, tmp);
                            } else if (item.getFtype().equals(Common.CustomItemType.CHECKBOX.getValue())) {
                                addCheckBoxView(item, tmp, split);
                            }
                        }

                    }
                } else {
                    addLabelView(item, tmp, isSplitLine(items, i));
                }

                // Counts each top-group item processed, including items that build no row of their
                // own, such as productName.
                if (isCommon) {
                    commonItemCount++;
                }
            }
        }
    }

    /**
     * 自定义多选
     * 
     * @param item
     * @param layout
     */
    private void addCheckBoxView(final CustomItem item, final LinearLayout layout, boolean split) {
        // Builds a multi-select row whose text lists the labels of the selected ids. Taps open
        // CheckboxActivity, and the result comes back over RxBus.
        View dividerView = inflater.inflate(R.layout.item_checkbox, null);
        TextView labelName = (TextView) dividerView.findViewById(R.id.item_name);
        final TextView labelValue = (TextView) dividerView.findViewById(R.id.item_value);
        View line = dividerView.findViewById(R.id.item_line);
        // Registered before it is added, so getItemView can find it even if adding fails later.
        viewMaps.put(item.getMappingName(), dividerView);
        // The label text doubles as the tag matched against CheckboxEvent flags.
        labelValue.setTag(item.getLable());
        if (!split) {
            line.setBackgroundResource(R.color.white);
        }
        labelName.setText("" + item.getLable());
        // The stored value is a comma-separated id list, converted here to labels for display.
        if (!TextUtils.isEmpty(item.getValue())) {
            labelValue.setText(""
                    + handleMultiId2String(item.getValues(), item.getValue()));
        }
        if (item.isMust()) {
            labelValue.setHint("请选择" + item.getLable());
            labelValue.setHintTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        dividerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribes before starting CheckboxActivity so the returned event is received.
                // Each tap replaces the previous subscription.
                handleMultiDataBack(item, labelValue);

                Intent intent = new Intent(mContext, CheckboxActivity.class);
                intent.putExtra("title", item.getLable());
                // The list carries the current selection, so CheckboxActivity opens with those
                // boxes already checked.
                intent.putExtra("data", (ArrayList<CheckboxItem>) encapsoluteValuesToList(item));
                mContext.startActivity(intent);
            }
        });
        layout.addView(dividerView);

    }

    private void handleMultiDataBack(final CustomItem item, final TextView labelValue) {
        unsubscribeCheckbox();
        // Each CheckboxEvent joins the checked labels and ids with commas. For example, checked
        // items (3,"A") and (5,"B") give text "A,B" and ids "3,5", which are passed through
        // StringUtils.sortById before being stored.
        checkboxSubscription = RxBus.getDefault().toObservable(CheckboxEvent.class).subscribe(
                new Subscriber<CheckboxEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CheckboxEvent event) {
                        String string = "";
                        String values = "";
                        for (int i = 0; i < event.getmData().size(); i++) {
                            if (event.getmData().get(i).isChecked()) {
                                string = string + event.getmData().get(i).getLabel() + ",";
                                values = values + event.getmData().get(i).getId() + ",";
                            }
                        }
                        if (!TextUtils.isEmpty(string)) {
                            string = string.substring(0, string.length() - 1);
                        }

                        if (!TextUtils.isEmpty(values)) {
                            values = values.substring(0, values.length() - 1);
                        }

                        // Only events whose flag equals this row's label change it, so rows with
                        // different labels do not take each other's results.
                        if (event.getFlag().equals(labelValue.getTag())) {
                            labelValue.setText(string);
                            item.setValue(StringUtils.sortById(values));
                        }
                    }

                });
    }

    private void unsubscribeCheckbox() {
        // Safe to call repeatedly. The field is cleared either way.
        if (checkboxSubscription != null && !checkboxSubscription.isUnsubscribed()) {
            checkboxSubscription.unsubscribe();
        }
        checkboxSubscription = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribeCheckbox();
        super.onDetachedFromWindow();
    }

    private List<CheckboxItem> encapsoluteValuesToList(CustomItem item){
    	// Turns the item's option maps into CheckboxItems. An option is added when its "lable" key
    	// is met, so options without "lable" are dropped. Ids are normalised, so "3.0" becomes 3.
    	List<CheckboxItem> itemEntities = new ArrayList<>();
    	for (int i = 0; i < item.getValues().size(); i++) {
			Map<String, Object> map = item.getValues().get(i);
			CheckboxItem itemEntity = new CheckboxItem();
			for(Map.Entry<String, Object> entry:map.entrySet()){
				if("id".equals(entry.getKey())){
					itemEntity.setId(Long.parseLong(handleScienceNumToString(entry.getValue() + "")));
				}
				if("lable".equals(entry.getKey())){
					itemEntity.setLabel(entry.getValue() + "");
					itemEntities.add(itemEntity);
				}
			}
		}
    	handleDataSelect(item,itemEntities);
    	return itemEntities;
    }

    @NonNull
    private String handleScienceNumToString(String object) {
        // Normalises a numeric string to a whole-number string, dropping any fraction: "1.0E3"
        // becomes "1000" and "12.7" becomes "12". Non-numeric text, including "null", throws
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(object + "");
        long id = bigDecimal.longValue();
        return String.valueOf(id);
    }

    private void handleDataSelect(CustomItem item, List<CheckboxItem> itemEntities) {
    	// Marks options as checked when their id is in the comma-separated item value. Each part
    	// of the value is normalised before it is compared.
    	if(!TextUtils.isEmpty(item.getValue())){
    		String[] selected = item.getValue().split(",");
    		for(int i = 0;i < itemEntities.size();i++){
    			CheckboxItem checkboxItem = itemEntities.get(i);
    			if(isChecked(selected,checkboxItem.getId() + "")){
    				checkboxItem.setChecked(true);
    			}
    		}
    	}
    }

    private boolean isChecked(String[] selected, String selectedId) {
    	for(int i = 0;i < selected.length;i++){
    		if(handleScienceNumToString(selected[i]).equals(selectedId)){
    			return true;
    		}
    	}
    	return false;
    }

    private String handleMultiId2String(List<Map<String, Object>> list, String ids) {
        // Returns the labels, in option order, of options whose normalised id is in ids. With
        // options 1→"A", 2→"B", 3→"C" and ids "3,1", the result is "A,C". The parts of ids are not
        // normalised, so they must already be plain integers.
        if (TextUtils.isEmpty(ids)) {
            return "";
        }
        String[] split = ids.split(",");
        StringBuilder strings = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if(isConstains(handleScienceNumToString(list.get(i).get("id") + ""),split)){
            	strings.append(list.get(i).get("lable")+",");
            }
        }
        if (strings.toString().length()==0) {
			return "";
		}
        return strings.toString().substring(0, strings.toString().length() - 1);
    }

    private boolean isConstains(String content, String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			if (content.equals(strings[i])) {
				return true;
			}
		}
		return false;
	}

	private String getValuesById(List<Map<String, Object>> values, String value) {
        if (values != null && !TextUtils.isEmpty(value)) {
            for (int i = 0; i < values.size(); i++) {
                if (value.equals(handleScienceNumToString(values.get(i).get("id") + ""))) {
                    return (String) values.get(i).get("lable");
                }
            }
        }
        return null;
    }

    /**
     * 判断是否包含分割线
     * 
     * @param items
     * @param index
     * @return
     */
    private boolean isSplitLine(List<CustomItem> items, int index) {
        // Returns false only when the next item is a divider. The last item keeps its line here.
        boolean split = true;
        CustomItem item2 = null;
        if ((index + 1) < items.size()) {
            item2 = items.get(index + 1);
        }
        if (item2 != null) {
            if ("splitline".equals(item2.getFtype())) {
                split = false;
            }
        }
        return split;
    }

    /**
     * 判断是否包含分割线 新加的
     * 
     * @param items
     * @param index
     * @return
     */
    private boolean isCreateSplitLine(List<CustomItem> items, int index) {
        // Returns false only for the last index in create mode, so the final create row has no
        // bottom line.
        boolean split = true;
        if (customType == CUSTOM_TYPE_CREATE && items != null && ((items.size() - 1) == index)) {
            split = false;
        }
        return split;
    }

    private void addDividingLine(CustomItem item, LinearLayout layout) {
        // Shows the item label as a section header. It is not added to viewMaps, so it cannot be
        // hidden or looked up by name.
        View dividerView = inflater.inflate(R.layout.item_dividing_line, null);
        TextView dividerText = (TextView) dividerView.findViewById(R.id.cust_item_splitline);
        dividerText.setText(item.getLable());
        layout.addView(dividerView);
    }

    private void addEditView(final CustomItem item, final LinearLayout layout, boolean split) {
        View editView = inflater.inflate(R.layout.item_edittext, null);
        final TextView labelName = (TextView) editView.findViewById(R.id.item_name);
        final EditText labelValue = (EditText) editView.findViewById(R.id.item_value);
        // Amount fields show the unit next to the box. The unit has to be set before the build.
        if (item.getMappingName().equals("salesAmount") || "chargeAmount".equals(item.getMappingName())) {
            TextView unitTv = (TextView) editView.findViewById(R.id.unit_tv);
            unitTv.setVisibility(View.VISIBLE);
            unitTv.setText(getUnit());
        }
        ImageView helpImg = (ImageView) editView.findViewById(R.id.help_img);

        // Reports edit focus for tracking. A view holds one focus listener, so for duplicate-check
        // items the listener set further down replaces this one.
        labelValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && customType == CUSTOM_TYPE_EDIT) {
                    MobileUtil.mobileClickEdit(item.getMappingName(), module);
                }
            }
        });
        // Phone numbers are formatted as they are typed, but the item keeps only the cleaned
        // digits returned by StringUtils.getCleanNumber.
        if ("mobile".equals(item.getMappingName())) {
            labelValue.setSingleLine();
            labelValue.addTextChangedListener(new PhoneNumberTextWatcher(labelValue, 0) {

                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            });
        } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
            labelValue.addTextChangedListener(new PhoneNumberTextWatcher(labelValue, 1) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    item.setValue(StringUtils.getCleanNumber(s.toString()));
                }
            });
        } else if ("people".equals(item.getMappingName())) {
            // The people box drives the amount and payment rows. Clearing it shows a toast and
            // empties those rows for items whose people value is "人".
            labelValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(labelValue.getText().toString())) {
                        Utils.showToast("人数最少为1");
                        // 清空金额
                        for (CustomItem v : items) {
                            if ("人".equals(v.getPeople())) {
                                setItemData("amount", "");
                                setItemData("payment", "");
                            }
                        }
                    }
                    // Keeps the cursor at the end of the text.
                    labelValue.setSelection(s.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (TextUtils.isEmpty(s.toString())) {
                            item.setValue("");
                        }
                        try {
                            // Amount and payment are recomputed as people × unit money with two
                            // decimals; 3 × 150.5 gives "451.50". Empty text clears the value.
                            // Other text that does not parse as an integer ends in the empty
                            // catch, so the item keeps its previous value.
                            Integer integer = Integer.valueOf(labelValue.getText().toString());

                            // Recomputes only when a payment row exists and has a value view.
                            View view = viewMaps.get("payment");
                            if (view != null) {
                                View value = view.findViewById(R.id.item_value);
                                if (value != null) {
                                    TextView textView = (TextView) value;
                                    for (CustomItem v : items) {
                                        if (!TextUtils.isEmpty(v.getMoney()) & "人".equals(v.getPeople())) {
                                            Double money = Double.valueOf(v.getMoney());
                                            setItemData("amount",
                                                    OppoUtil.numberFormat(new BigDecimal(integer * money), "###,###.00"));
                                            setItemData("payment",
                                                    OppoUtil.numberFormat(new BigDecimal(integer * money), "###,###.00"));
                                        }
                                    }
                                }
                            }

                            item.setValue(integer + "");

                        } catch (Exception e) {
                        }

                    }
                }
            });
        } else {
            // Every other edit box copies its raw text into the item on each change.
            labelValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (item.getFtype().equals(Common.CustomItemType.TEXTAREA.getValue())) {
                        int lineCount = labelValue.getLineCount();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (item.getFtype().equals(Common.CustomItemType.NUMBER.getValue())) {
                        // A lone "." in a number box is cleared. setText re-enters this watcher,
                        // which then stores "".
                        if (".".equals(s.toString())) {
                            labelValue.setText("");
                        }
                    }
                    item.setValue(s.toString());
                }
            });
        }
        View view = editView.findViewById(R.id.item_line);
        // split is false when the line should not show, so it is painted white.
        if (!split) {
            view.setBackgroundResource(R.color.white);
        }

        labelName.setText(item.getLable() == null ? "" : item.getLable());
        // The text is set after the watchers are attached, so they run once on it. Phone values
        // are stored cleaned, and "." in a number box is cleared right away.
        labelValue.setText(item.getValue() == null ? "" : item.getValue());
        // Textareas take up to 500 characters over several lines. All other boxes are single-line
        // with a 100-character limit.
        if (Common.CustomItemType.TEXTAREA.getValue().equals(item.getFtype())) {
            // 多行文本框做单独处理
            labelValue.setSingleLine(false);
            labelValue.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(500) });
        } else {
            labelValue.setSingleLine(true);
            labelValue.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100) });
            // 如果是数字类型的文本框，输入框只能输数字
            if (item.getFtype().equals(Common.CustomItemType.NUMBER.getValue())
                    || "actualCost".equals(item.getMappingName()) || "expectedIncome".equals(item.getMappingName())
                    || "cost".equals(item.getMappingName())) {
                labelValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                labelValue.setKeyListener(new DigitsKeyListener(false, true));
            }
            if ("inviteNum".equals(item.getMappingName()) || "tel".equals(item.getMappingName())
                    || "mobile".equals(item.getMappingName()) || "actualNum".equals(item.getMappingName())
                    || "benefitsEndDate".equals(item.getMappingName())) {
                // These fields and people accept digits only, which replaces any decimal key
                // listener set above.
                labelValue.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            }
            if ("people".equals(item.getMappingName())) {
                labelValue.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            }
            // A chargeAmount of "0" is shown as empty with the required hint. The watcher then
            // also sets the item value to "".
            if ("chargeAmount".equals(item.getMappingName()) && "0".equals(item.getValue())) {
                labelValue.setText("");
                labelValue.setHint(getResources().getString(R.string.customer_required));
            }
        }

        if (item.isMust()) {
            // For required fields this replaces any earlier hint.
            labelValue.setHint(getResources().getString(R.string.customer_required));
        }

        if (item.isCheckRepeat()) {
            // When focus leaves a duplicate-check field, the prompt listener gets the mapping name
            // and the current value so it can look for repeats.
            labelValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (mPromptChangeListener != null) {
                            mPromptChangeListener.onPrompt(item.getMappingName(),
                                    item.getValue());
                        }
                    }
                }
            });
        }
        if (changeTextOrLineColorListener != null) {
            // Edit rows pass null as the line view, so the listener can restyle only the texts.
            changeTextOrLineColorListener.setTextColorAndLineColor(null, labelName, labelValue);
        }
        labelValue.setContentDescription(item.getLable());
        layout.addView(editView);
        viewMaps.put(item.getMappingName(), editView);
        handleHelpShowAndClick(item, helpImg);
        if (dataItemInfoListener != null) {
            // Reports the built row with its label and initial text, as every row builder does
            // after registering its row.
            dataItemInfoListener.itemInfo(editView, item, labelName.getText().toString(), labelValue.getText().toString());
        }
    }

    /**
     * 添加无效可点击的标签或者多行文本框
     * 
     * @param item
     * @param layout
     */
    private void addLabelView(final CustomItem item, final LinearLayout layout, boolean split) {
        // needApply and needCharge are shown as disabled switches. A switch is on when the item
        // value equals the normalised id of the option labelled "是".
        if ("needApply".equals(item.getMappingName()) || "needCharge".equals(item.getMappingName())) {

            View switchView = inflater.inflate(R.layout.item_switchview, null);
            final TextView labelName = (TextView) switchView.findViewById(R.id.item_name);
            final ShSwitchView labelValue = (ShSwitchView) switchView.findViewById(R.id.item_value);
            View view = switchView.findViewById(R.id.item_line);
            if (!split) {
                view.setBackgroundResource(R.color.white);
            }
            labelName.setText(item.getLable() == null ? "" : item.getLable());
            if (customType == CUSTOM_TYPE_DETAIL) {
                labelName.setTextColor(getResources().getColor(R.color.color_999999));
            }
            List<Map<String, Object>> values = item.getValues();
            if (values != null && values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    BigDecimal bigDecimal = new BigDecimal((String.valueOf(values.get(i).get("id"))));
                    String id = String.valueOf(bigDecimal.longValue());
                    if (StringUtils.hasLength(id) && id.equals(item.getValue())) {
                        if ("是".equals(String.valueOf(values.get(i).get("lable")))) {
                            labelValue.setOn(true);
                        } else {
                            labelValue.setOn(false);
                        }
                    }

                }
            }
            labelValue.setEnabled(false);
            switchView.setContentDescription(item.getLable());
            layout.addView(switchView);
            viewMaps.put(item.getMappingName(), switchView);
            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(switchView, item, labelName.getText().toString(),
                        labelValue.isOn() ? "是" : "否");
            }
        } else if ("productName".equals(item.getMappingName())) {
            // 产品下面的label不显示
            addProductView(item.getMappingName());
        } else if (customType == CUSTOM_TYPE_EDIT && "applyForm".equals(item.getMappingName())) {
            // 签核流程不让点击
            isEdit = false;
            // In edit mode the applyForm row is built as a select row that opens form settings.
            // isEdit is set to false so that screen opens read-only.
            addSelectView(item, layout, split);
            return;
        } else if (item.getFtype().equals("splitline")) {
            // 分隔符Label
            addDividingLine(item, CustomDataView.this);
        } else {
            // 其他label
            if ("district".equals(item.getMappingName())) {
                addArea(item, layout, split);
                return;
            }
            View labelView = inflater.inflate(R.layout.item_label, null);
            TextView labelName = (TextView) labelView.findViewById(R.id.item_name);
            final TextView labelValue = (TextView) labelView.findViewById(R.id.item_value);
            final ImageView helpImg = (ImageView) labelView.findViewById(R.id.help_img);
            // Read-only phone numbers get the same formatting watchers as edit boxes, with the
            // same mode arguments, so they display consistently.
            if ("mobile".equals(item.getMappingName())) {
                labelValue.addTextChangedListener(new PhoneNumberTextWatcher(labelValue, 0));
            } else if ("tel".equals(item.getMappingName()) || "fax".equals(item.getMappingName())
                    || "compTel".equals(item.getMappingName()) || "compFax".equals(item.getMappingName())) {
                labelValue.addTextChangedListener(new PhoneNumberTextWatcher(labelValue, 1));
            }

            View view = labelView.findViewById(R.id.item_line);
            if (!split) {
                view.setBackgroundResource(R.color.white);
            }
            // Outside detail mode the name and value colours are set explicitly, so read-only rows
            // on create and edit forms match the editable ones.
            if (customType != CUSTOM_TYPE_DETAIL) {
                labelName.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                labelValue.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
            labelName.setText(item.getLable() == null ? "" : item.getLable());
            String newValue = "";
            // newValue is the value from entityNew, used only by the detail comparison further
            // down.
            if (entityNew != null) {
                newValue = entityNew.get(item.getMappingName());
            }
            String txInfo = "";
            // Comboboxes show an option label. gender shows its stored text. deptName falls back
            // to the user's department when it has no value. Other comboboxes look up the label,
            // and getSelectorText also normalises the stored id.
            if (item.getFtype().equals(Common.CustomItemType.COMBOBOX.getValue()) && item.getValues() != null) {
                if ("gender".equals(item.getMappingName())) {
                    txInfo = item.getValue();
                } else if ("deptName".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        // 新建取当前用户部门信息
                        txInfo = DataUtils.getUserDeptName();
                    } else {
                        // 编辑取客户个人信息中部门
                        txInfo = item.getValue();
                    }

                } else {
                    txInfo = getSelectorText(item);
                    newValue = getSelectorText(item, newValue);
                    if ("cust_pool".equals(item.getMappingName())) {
                        if (TextUtils.isEmpty(txInfo)) {
                            if (entity != null) {
                                txInfo = entity.get("poolName");
                            }
                        }
                    }
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FDT.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd HH:mm");
                } else {
                    txInfo = "";
                }
                if (!TextUtils.isEmpty(newValue)) {
                    newValue = DateUtils.stringTimeToDate(newValue, "yyyy-MM-dd HH:mm");
                } else {
                    newValue = "";
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FDATE.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd");
                } else {
                    txInfo = "";
                }
                if (StringUtils.hasLength(newValue)) {
                    newValue = DateUtils.stringTimeToDate(newValue, "yyyy-MM-dd");
                } else {
                    newValue = "";
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FTIME.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "HH:mm");
                } else {
                    txInfo = "";
                }
                if (StringUtils.hasLength(newValue)) {
                    newValue = DateUtils.stringTimeToDate(newValue, "HH:mm");
                } else {
                    newValue = "";
                }
            } else {
                txInfo = item.getValue() == null ? "" : item.getValue();
                newValue = newValue == null ? "" : newValue;
            }

            // Employee ids are shown as names. Results of "0" or "-1" are blanked because they
            // stand for no person.
            if ("createdBy".equals(item.getMappingName())
                    || "updatedBy".equals(item.getMappingName())
                    || "ownerId".equals(item.getMappingName())) {
                txInfo = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
                newValue = DataUtils.getEmployeeName(NumberUtils.parseLong(newValue));
                if ("0".equals(txInfo)) {
                    txInfo = "";
                }
                if ("-1".equals(txInfo)) {
                    txInfo = "";
                }
                if ("0".equals(newValue)) {
                    newValue = "";
                }
                if ("-1".equals(newValue)) {
                    newValue = "";
                }
            }

            // Amounts are formatted with digit grouping and the unit is added. This runs only when
            // the text is not empty, so an empty amount shows no unit.
            if ("salesAmount".equals(item.getMappingName()) || "total".equals(item.getMappingName())
                    || "chargeAmount".equals(item.getMappingName())) {
                if (StringUtils.hasLength(txInfo)) {
                    txInfo = OppoUtil.numberFormat(
                            new BigDecimal(txInfo),
                            "###,###.##");
                    txInfo = txInfo + getUnit();
                }
                if (StringUtils.hasLength(newValue)) {
                    newValue = OppoUtil.numberFormat(
                            new BigDecimal(newValue),
                            "###,###.##");
                    newValue = newValue + getUnit();
                }
            }
            // Checkbox values are comma-separated ids, shown as their labels.
            if (item.getFtype().equals(Common.CustomItemType.CHECKBOX.getValue())) {
                txInfo = handleMultiId2String(item.getValues(), txInfo);
                newValue = handleMultiId2String(item.getValues(), newValue);
            }
            if (txInfo == null) {
                txInfo = "";
            }
            // Detail mode with entityNew shows changes. When old and new differ and new is not
            // empty, the old text is struck through and the new text is shown in red on the next
            // line. For example, old "A" and new "B" give "A\nB", with the strike over 0–1 and the
            // red over 2–3. An empty old text shows "无内容".
            if (customType == CUSTOM_TYPE_DETAIL && entityNew != null) {
                if (!txInfo.equals(newValue)) {
                    txInfo = (TextUtils.isEmpty(txInfo)) ? "无内容" : txInfo;
                    newValue = (TextUtils.isEmpty(newValue)) ? "" : newValue;
                    if (!TextUtils.isEmpty(newValue)) {
                        // Creation and update dates always differ between versions, so they show
                        // only the old value.
                        if ("createdDate".equals(item.getMappingName()) ||
                                "updatedDate".equals(item.getMappingName())) {
                            labelValue.setText(txInfo);
                        } else {
                            SpannableString value = new SpannableString(txInfo + "\n" + newValue);
                            value.setSpan(new StrikethroughSpan(), 0, txInfo.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            int color = getResources().getColor(R.color.red);
                            value.setSpan(new ForegroundColorSpan(color),
                                    (txInfo + "\n").length(), value
                                            .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            labelValue.setText(value);
                        }
                    } else {
                        labelValue.setText(txInfo);
                    }

                } else {
                    labelValue.setText(txInfo);
                }
            } else {
                labelValue.setText(txInfo);
            }
            if (changeTextOrLineColorListener != null) {
                changeTextOrLineColorListener.setTextColorAndLineColor(view, labelName, labelValue);
            }
            // An empty cstName shows the not-cooperated string. In required create mode the item
            // value is also set to the id of the option whose label matches that string, so the
            // form passes validation.
            if ("cstName".equals(item.getMappingName())) {
                if (TextUtils.isEmpty(txInfo)) {
                    labelValue.setText(R.string.customer_cooperationStatus_not);
                    //设置默认值
                    if (item.isMust() && customType == CUSTOM_TYPE_CREATE) {
                        try {
                            List<Map<String, Object>> values = item.getValues();
                            if (values != null && values.size() > 0) {
                                for (int i = 0; i < values.size(); i++) {
                                    String lable = String.valueOf(values.get(i).get("lable"));
                                    if (mContext.getString(R.string.customer_cooperationStatus_not).equals(lable)) {
                                        item.setValue(String.valueOf(new BigDecimal(String.valueOf(values.get(i).get("id"))).longValue()));
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Each row's content description is its label, so the field can be found by its
            // visible name.
            labelValue.setContentDescription(item.getLable());
            layout.addView(labelView);
            viewMaps.put(item.getMappingName(), labelView);
            handleHelpShowAndClick(item, helpImg);
            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(labelView, item, labelName.getText().toString(), labelValue.getText()
                        .toString());
            }
        }

    }

    /**
     * 添加选择项
     * 
     * @param item
     * @param layout
     */
    private void addSelectView(final CustomItem item, final LinearLayout layout, boolean split) {
        // Editable switch. The id of the option labelled "是" becomes yesId, and any other option's
        // id becomes noId, with the last one winning. Toggling stores the matching id, and the
        // change listener gets "是" or "否".
        if ("needApply".equals(item.getMappingName()) || "needCharge".equals(item.getMappingName())) {
            View switchView = inflater.inflate(R.layout.item_switchview, null);
            final TextView labelName = (TextView) switchView.findViewById(R.id.item_name);
            final ShSwitchView labelValue = (ShSwitchView) switchView.findViewById(R.id.item_value);
            View view = switchView.findViewById(R.id.item_line);
            if (!split) {
                view.setBackgroundResource(R.color.white);
            }
            labelName.setText(item.getLable() == null ? "" : item.getLable());
            long yesId = 0;
            long noId = 0;
            List<Map<String, Object>> values = item.getValues();
            if (values != null && values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    BigDecimal bigDecimal = new BigDecimal((String.valueOf(values.get(i).get("id"))));
                    String id = String.valueOf(bigDecimal.longValue());
                    if ("是".equals(String.valueOf(values.get(i).get("lable")))) {
                        yesId = bigDecimal.longValue();
                    } else {
                        noId = bigDecimal.longValue();
                    }
                    if (StringUtils.hasLength(id) && id.equals(item.getValue())) {
                        if ("是".equals(String.valueOf(values.get(i).get("lable")))) {
                            labelValue.setOn(true);
                        } else {
                            labelValue.setOn(false);
                        }
                    }

                }
            }
            final String yId = String.valueOf(yesId);
            final String nId = String.valueOf(noId);
            labelValue.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

                @Override
                public void onSwitchStateChange(ShSwitchView view, boolean isOn) {
                    if (dataItemSelectChangeListener != null) {
                        dataItemSelectChangeListener.changed(item, isOn ? "是" : "否");
                    }
                    item.setValue(isOn ? yId : nId);
                }
            });
            // In edit mode the switch follows the item's editable flag. In create mode it stays
            // enabled.
            if (customType == CUSTOM_TYPE_EDIT) {
                labelValue.setEnabled(item.isEditable());
            }
            switchView.setContentDescription(item.getLable());
            layout.addView(switchView);
            viewMaps.put(item.getMappingName(), switchView);
            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(switchView, item, labelName.getText().toString(),
                        labelValue.isOn() ? "是" : "否");
            }
        } else {
            View selectView = inflater.inflate(R.layout.item_select, null);
            final TextView labelName = (TextView) selectView.findViewById(R.id.item_name);
            final TextView labelValue = (TextView) selectView.findViewById(R.id.item_value);
            ImageView helpImg = (ImageView) selectView.findViewById(R.id.help_img);
            View view = selectView.findViewById(R.id.item_line);
            if (!split) {
                view.setBackgroundResource(R.color.white);
            }

            labelName.setText(item.getLable() == null ? "" : item.getLable());
            String txInfo = "";
            if (item.getFtype().equals(Common.CustomItemType.COMBOBOX.getValue())) {

                // A new record with no deptId takes the current user's department id, when one is
                // known.
                if ("deptId".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        // 新建取当前用户部门信息
                        Long userDeptId = DataUtils.getUserDeptId();
                        if (userDeptId != null) {
                            item.setValue(String.valueOf(userDeptId));
                        }
                    }
                }
                // A status with no value defaults to "0".
                if ("status".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        item.setValue(String.valueOf(0));
                    }
                }
                if ("gender".equals(item.getMappingName())) {
                    txInfo = item.getValue();
                } else if ("deptName".equals(item.getMappingName())) {
                    if (item.getValue() == null) {
                        item.setValue(DataUtils.getUserDeptId() + "");
                        txInfo = DataUtils.getUserDeptName();
                    } else {
                        if (!StringUtils.hasLength(setDeptname(item))) {
                            // 加载id对应的部门信息
                            txInfo = entity.get("deptName");
                            item.setValue(entity.get("deptId"));
                        } else {
                            txInfo = getSelectorText(item);
                        }
                    }
                } else if ("chargeMode".equals(item.getMappingName()) && item.getValue() == null) {
                    // 默认选中第一项
                    List<Map<String, Object>> values = item.getValues();
                    if (values != null && values.size() > 0) {
                        txInfo = String.valueOf(values.get(0).get("lable"));
                        item.setValue(String.valueOf(new BigDecimal(String.valueOf(values.get(0).get("id"))).longValue()));
                    }
                } else {
                    txInfo = getSelectorText(item);
                    if ("cust_pool".equals(item.getMappingName())) {
                        if (TextUtils.isEmpty(txInfo)) {
                            if (entity != null) {
                                txInfo = entity.get("poolName");
                            }
                        }
                    }
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FDT.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd HH:mm");
                } else {
                    txInfo = "";
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FDATE.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd");
                } else {
                    txInfo = "";
                }
            } else if (item.getFtype().equals(Common.CustomItemType.FTIME.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    txInfo = DateUtils.stringTimeToDate(item.getValue(), "HH:mm");
                } else {
                    txInfo = "";
                }
            } else {
                txInfo = item.getValue() == null ? "" : item.getValue();
            }

            // For ownerId the row shows the employee name, replacing whatever text was chosen
            // above.
            if ("ownerId".equals(item.getMappingName())) {
                txInfo = DataUtils.getEmployeeName(NumberUtils.parseLong(item.getValue()));
            }

            // Empty rows keep the layout's own text colour. Rows with a value get the standard
            // dark colour.
            if (StringUtils.hasLength(txInfo)) {
                labelValue.setTextColor(getResources().getColor(R.color.color_333333));
            }

            labelValue.setText(txInfo);
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap first reports an edit event in edit mode, then opens the chooser
                    // that fits the field type.
                    if (customType == CUSTOM_TYPE_EDIT) {
                        MobileUtil.mobileClickEdit(item.getMappingName(), module);
                    }
                    if (item.getFtype().equals(Common.CustomItemType.COMBOBOX.getValue())) {
                        if ("applyForm".equals(item.getMappingName())) {
                            // 处理跳转到表单选择
                            jumpToFormSettings();
                        } else {
                            showAndSetSelector(labelName, item, labelValue);
                        }
                    } else if (item.getFtype().equals(Common.CustomItemType.DATE.getValue())
                            || item.getFtype().equals(Common.CustomItemType.FDATE.getValue())) {

                        showAndSetDate(DatePickUtil.DateType.DATE, item, labelValue, item.getFtype());
                    } else if (item.getFtype().equals(Common.CustomItemType.DT.getValue())
                            || item.getFtype().equals(Common.CustomItemType.FDT.getValue())) {

                        showAndSetDate(DatePickUtil.DateType.DT, item, labelValue, item.getFtype());
                    } else if (item.getFtype().equals(Common.CustomItemType.TIME.getValue())
                            || item.getFtype().equals(Common.CustomItemType.FTIME.getValue())) {
                        showAndSetDate(DatePickUtil.DateType.TIME, item, labelValue, item.getFtype());
                    } else if (item.getFtype().equals(Common.CustomItemType.AUTOCOMPLETE.getValue())) {
                        // Remembers the tapped item and row so setSearchResult can fill them in
                        // later. Contact and activity searches are limited to the customer in
                        // entity.
                        currentClickItem = item;
                        currentClickView = labelValue;
                        if ("cust_id".equals(item.getMappingName())) {
                            if (listener != null) {
                                listener.onSearchBusiness(Common.Module.CUSTOMER, null, null);
                            }
                        } else if ("custId".equals(item.getMappingName())) {
                            if (listener != null) {
                                listener.onSearchBusiness(Common.Module.CUSTOMER, null, null);
                            }
                        } else if ("contactId".equals(item.getMappingName())) {
                            if (listener != null) {
                                listener.onSearchBusiness(Common.Module.CONTACT, entity.get("custId"), entity.get("custName"));
                            }
                        } else if ("activityId".equals(item.getMappingName())) {
                            if (listener != null) {
                                listener.onSearchBusiness(Common.Module.MARKET_ACT, entity.get("custId"), entity.get("custName"));
                            }
                        } else {
                            if (listener != null) {
                                listener.onSearchBusiness(null, null, item.getMappingName());
                            }
                        }
                    }
                }
            });
            // A required row with no value shows the required-select prompt as its text, not as a
            // hint, so getItemTextViewName returns the prompt.
            if (item.isMust() && TextUtils.isEmpty(item.getValue())) {
                String txInfos = item.getLable() == null ? "" : item.getLable();

                labelValue.setText(getResources().getString(R.string.customer_required_sel) + txInfos);

            }
            if (changeTextOrLineColorListener != null) {
                changeTextOrLineColorListener.setTextColorAndLineColor(view, labelName, labelValue);
            }
            selectView.setContentDescription(item.getLable());
            layout.addView(selectView);

            viewMaps.put(item.getMappingName(), selectView);
            handleHelpShowAndClick(item, helpImg);
            if (dataItemInfoListener != null) {
                dataItemInfoListener.itemInfo(selectView, item, labelName.getText().toString(), labelValue.getText()
                        .toString());
            }
        }

    }

    /**
     * 处理帮助显示与点击事件
     * 
     * @param item
     * @param helpImg
     */
    private void handleHelpShowAndClick(final CustomItem item, ImageView helpImg) {
        // The help icon shows only for items flagged with help. Its click sends the mapping name
        // to the help listener when one is set.
        if (item.isHelp()) {
            helpImg.setVisibility(View.VISIBLE);
            helpImg.setOnClickListener(new View.OnClickListener() {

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
     * 添加其他条目父容器
     * 
     * @return
     */
    private LinearLayout addOtherLayout() {
        // Adds a header and a hidden container to this view. Tapping the header toggles the
        // container and switches its text between "更多信息" and "收起" and its arrow icon. The
        // container is returned so that rows go inside it.
        View othView = inflater.inflate(R.layout.custom_item_not_comm_layout, null);
        View otherMoreLayout = othView.findViewById(R.id.custom_item_comm_more_layout);
        final TextView otherName = (TextView) othView.findViewById(R.id.custom_item_comm_other_tv);
        final ImageView otherImg = (ImageView) othView.findViewById(R.id.custom_item_comm_more_img);
        otherLayout = (LinearLayout) othView.findViewById(R.id.custom_item_comm_other_layout);
        otherLayout.setVisibility(GONE);

        addView(othView);

        otherMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLayout == null) {
                    return;
                }
                if (otherLayout.getVisibility() == View.GONE) {
                    otherLayout.setVisibility(View.VISIBLE);
                    otherName.setText("收起");
                    otherImg.setImageResource(R.mipmap.more_up_blue_filter);
                } else {
                    otherLayout.setVisibility(View.GONE);
                    otherName.setText("更多信息");
                    otherImg.setImageResource(R.mipmap.more_down_blue);
                }

            }
        });
        return otherLayout;

    }

    private String getSelectorText(CustomItem item) {
        // Returns "" for an empty value or a multi-id value with a comma. Otherwise it normalises
        // the stored id, so "1.0E2" becomes "100", writes it to both the item and entity, and
        // returns the label of the option with that id, or "" if none matches.
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }

        if (item.getValue().contains(",")) {
            return "";
        }
        // 处理使用科学计数法表示id的情况
        try {
            BigDecimal bigDecimal = new BigDecimal(item.getValue());
            String id = String.valueOf(bigDecimal.longValue());
            item.setValue(id);
            entity.put(item.getMappingName(), id);
        } catch (Exception e) {
            // A value that cannot be parsed is logged and then compared as it is.
            mLogger.error(Utils.getStackTrace(e));
        }

        List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(values.get(i).get("id")));
                String id = String.valueOf(bigDecimal.longValue());
                if (item.getValue().equals(id)) {
                    return String.valueOf(values.get(i).get("lable"));
                }
            }
        }
        return "";
    }

    private String getSelectorText(CustomItem item, String value) {
        // Same lookup for a value taken from entityNew. The normalised id is written back to
        // entityNew, and the item is not changed.
        if (!StringUtils.hasLength(value)) {
            return "";
        }

        if (value.contains(",")) {
            return "";
        }
        // 处理使用科学计数法表示id的情况
        try {
            BigDecimal bigDecimal = new BigDecimal(value);
            String id = String.valueOf(bigDecimal.longValue());
            entityNew.put(item.getMappingName(), id);
        } catch (Exception e) {
            mLogger.error(Utils.getStackTrace(e));
        }

        List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(values.get(i).get("id")));
                String id = String.valueOf(bigDecimal.longValue());
                if (value.equals(id)) {
                    return String.valueOf(values.get(i).get("lable"));
                }
            }
        }
        return "";
    }

    private String setDeptname(CustomItem item) {
        // When the stored value equals an option's label, it is swapped for that option's raw id,
        // and that id is returned. "" means no label matched.
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                String s = String.valueOf(values.get(i).get("lable"));
                if (StringUtils.hasLength(s)) {
                    if (s.equals(item.getValue())) {
                        item.setValue(String.valueOf(values.get(i).get("id")));
                        return String.valueOf(values.get(i).get("id"));
                    }
                }
            }
        }
        return "";
    }

    private void addTagView(List<Tag> tags, OnClickListener listener) {
        View tagsView = inflater.inflate(R.layout.item_tags, null);
        tagView = (MultTagDetailView) tagsView.findViewById(R.id.item_tag);
        tagView.setGravity(Gravity.LEFT);
        tvTagNum = (TextView) tagsView.findViewById(R.id.item_tag_right);
        TextView labelName = (TextView) tagsView.findViewById(R.id.item_tag_name);
        // The tag row goes at index 0, and commonItemCount grows by one so later person and
        // product rows still land after the top group.
        addView(tagsView,0);
        commonItemCount++;

        tagView.setTagSize(1);
        tagView.setTags(tags);
        // The count shows only when a click listener is given, and is blank for no tags.
        if (listener != null) {
            if (tags != null && tags.size() > 0) {

                tvTagNum.setVisibility(View.VISIBLE);
                tvTagNum.setText(tags.size() + "");

            } else {
                tvTagNum.setText("");

            }
            tagsView.setOnClickListener(listener);

        } else {
            tvTagNum.setVisibility(View.GONE);

        }
        if (customType == CUSTOM_TYPE_DETAIL) {
            labelName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            labelName.setTextColor(mContext.getResources().getColor(R.color.color_000000));
        }
    }

    private void addArea(CustomItem item, LinearLayout layout, boolean split) {
        View areaView = inflater.inflate(R.layout.item_select, null);
        // Clicks are wired only for editable items with a listener already set, so
        // setAreaOnClickListener has to be called before the build.
        if (areaOnClickListener != null && item.isEditable()) {
            areaView.setOnClickListener(areaOnClickListener);
        }

        TextView labelName = (TextView) areaView.findViewById(R.id.item_name);
        areaTv = (TextView) areaView.findViewById(R.id.item_value);
        labelName.setText(item.getLable());
        viewMaps.put(item.getMappingName(), areaView);

        View view = areaView.findViewById(R.id.item_line);
        if (!split) {
            view.setBackgroundResource(R.color.white);
        }
        layout.addView(areaView);
        if (customType == CUSTOM_TYPE_DETAIL) {
            areaTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            labelName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            areaTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            if (item.isMust()) {
                areaTv.setHint("请选择地区");
                areaTv.setHintTextColor(mContext.getResources().getColor(R.color.color_999999));
            }
        }
        // The text is built from province and city, with area added when present. For example,
        // "P", "C" and "" give "P,C". Nothing is shown unless both province and city are present.
        // The same text goes into areaStr for validation.
        if (!TextUtils.isEmpty(entity.get("province")) && !TextUtils.isEmpty(entity.get("city"))) {
            String area = entity.get("province") + "," + entity.get("city");
            if (!TextUtils.isEmpty(entity.get("area"))) {
                area += "," + entity.get("area");
            }
            areaTv.setText(area);
            areaStr = area;
        }
        if (dataItemInfoListener != null) {
            dataItemInfoListener.itemInfo(areaView, item, labelName.getText().toString(), areaTv.getText().toString());
        }
    }

    private void addPersonView(int size, OnClickListener listener) {
        // The person row is inserted after the top group and is not added to viewMaps.
        // setPersonNum later updates it through personNumView.
        View areaView = inflater.inflate(R.layout.item_select, null);
        TextView labelName = (TextView) areaView.findViewById(R.id.item_name);
        personNumView = (TextView) areaView.findViewById(R.id.item_value);
        labelName.setText(R.string.sale_emps);
        personNumView.setText(size + "");
        areaView.setOnClickListener(listener);
        addView(areaView, commonItemCount);
        commonItemCount++;
    }

    public void addProductView(String name) {
        // Inserted after the top group and registered under the given name. setProductNum and
        // setProductChange update its text.
        View areaView = inflater.inflate(R.layout.item_select, null);
        TextView labelName = (TextView) areaView.findViewById(R.id.item_name);
        productNumView = (TextView) areaView.findViewById(R.id.item_value);
        labelName.setText(R.string.menu_product);
        if (customType == CUSTOM_TYPE_DETAIL) {
            labelName.setTextColor(getResources().getColor(R.color.color_999999));
            productNumView.setTextColor(getResources().getColor(R.color.color_333333));

        }
        addView(areaView, commonItemCount);
        commonItemCount++;
        viewMaps.put(name, areaView);
    }

    public View getItemView(String mappingName) {
        // Returns null when no row is registered under the name.
        View result = null;
        if (viewMaps != null) {
            result = viewMaps.get(mappingName);
        }
        return result;
    }

    private void showAndSetDate(DatePickUtil.DateType dateType, final CustomItem item, final TextView tv, final String fType) {
        if (datePickUtil == null) {
            datePickUtil = new DatePickUtil();
        }
        // 值为0时不弹出时间选择
        if (item != null && item.getValue() != null && "0".equals(item.getValue())) {
            return;
        }
        // The picked text is shown as it is. Formatted types are converted into the stored form
        // first. FTIME is given the fixed date "2000-01-01" so that a time-only pick parses as a
        // full date-time. Needs the activity passed to addFromItem.
        datePickUtil.showAndPickTime(dateType, item.getValue(), new DatePickUtil.DatePickListener() {
            @Override
            public void onDatePick(Date d, String s, DatePickUtil.DateType dateType) {
                if (Common.CustomItemType.FDATE.getValue().equals(fType)) {
                    String formateString = DateUtils.dateToTime(s, "yyyy-MM-dd");
                    item.setValue(formateString);
                } else if (Common.CustomItemType.FTIME.getValue().equals(fType)) {
                    String formateString = DateUtils.dateToTime("2000-01-01 "
                            + s, "yyyy-MM-dd HH:mm");
                    item.setValue(formateString);
                } else if (Common.CustomItemType.FDT.getValue().equals(fType)) {
                    String formateString = DateUtils.dateToTime(s, "yyyy-MM-dd HH:mm:ss");
                    item.setValue(formateString);
                } else {
                    item.setValue(s);
                }

                tv.setText(s);
                tv.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }, fragmentActivity.getSupportFragmentManager());
    }

    private void showAndSetSelector(TextView labelName, final CustomItem item, final TextView tv) {
        // Lists the options with a "not written" entry first. The dialog positions are therefore
        // one ahead of the values, and the click handler shifts them back so that -1 means "not
        // written".
        final List<DialogItemWithColorAdapter.ItemWithColor> itemStrings = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        final List<Map<String, Object>> values = item.getValues();
        if (values != null && values.size() > 0) {
            adddNullSel(item, itemStrings);

            for (int i = 0; i < values.size(); i++) {
                itemStrings.add(new DialogItemWithColorAdapter.ItemWithColor(String.valueOf(values.get(i).get("lable")),
                        R.color.dialog_bg_normal));
            }

            final ListDialog mDialog = new ListDialog(fragmentActivity);
            mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, itemStrings));

            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (values != null && values.size() > 0) {
                        if (values.size() < itemStrings.size()) {
                            --position;
                        }
                        if (position > -1 && position < values.size()
                                && values.get(position).containsKey("statusName")) {
                            // 跟进状态特殊状态，赢单
                            if ("赢单".equals(values.get(position).get("statusName"))) {
                                selectStatusName(tv, values.get(position), item);
                                mDialog.dismiss();
                                return;
                            }
                        }

                        // "not written" stores "-1", except that gender and required items store
                        // "". gender stores the label itself, and every other choice stores the
                        // normalised option id.
                        if (position < 0) {
                            item.setValue("-1");
                        } else if ("gender".equals(item.getMappingName())) {
                            item.setValue(String.valueOf(values.get(position).get("lable")));
                        } else {
                            BigDecimal bigDecimal = new BigDecimal(String.valueOf(values.get(position).get("id")));
                            item.setValue(String.valueOf(bigDecimal.longValue()));
                        }

                        if ("gender".equals(item.getMappingName())) {
                            if (position == -1) {
                                // 未填写时不传值
                                item.setValue("");
                            }
                        }
                        if (item.isMust()) {
                            if (position == -1) {
                                // 未填写时清空值
                                item.setValue("");
                            }
                        }
                        // A required item set to "not written" shows the grey required prompt. A
                        // non-required item is blanked.
                        if (position > -1 && position < values.size()) {
                            tv.setText(String.valueOf(values.get(position).get("lable")));
                            tv.setTextColor(getResources().getColor(R.color.color_333333));
                        } else if (item.isMust() && position == -1) {
                            String txInfo = item.getLable() == null ? "" : item.getLable();
                            tv.setText(getResources().getString(R.string.customer_required_sel)
                                    + txInfo);
                            tv.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            tv.setText("");
                        }
                    }
                    mDialog.dismiss();
                    // The change listener gets the row's shown text, which may be the required
                    // prompt.
                    if (dataItemSelectChangeListener != null) {

                        dataItemSelectChangeListener.changed(item, tv.getText().toString());
                    }

                }
            });
            mDialog.show();
        } else {
            // An item with no options shows a toast instead of opening a dialog.
            Utils.showToast(R.string.combbox_no_items);
        }
    }

    /**
     * 添加“未填写”选项
     * 
     * @param item
     * @param items
     */
    private void adddNullSel(CustomItem item, List<DialogItemWithColorAdapter.ItemWithColor> items) {
        // Adds the "not written" entry that showAndSetSelector puts at position 0.
        items.add(new DialogItemWithColorAdapter.ItemWithColor(getResources().getString(
                R.string.not_write), R.color.dialog_bg_normal));
    }

    /**
     * 选择状态名称
     * 
     * @param tv
     */
    private void selectStatusName(final TextView tv, final Map<String, Object> map, final CustomItem item) {
        // mContext has to be a FragmentActivity. Confirming sets the row and the item id and fills
        // finishDate with the current time through setItemData. Cancelling leaves everything as it
        // was.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getResources().getString(R.string.cancel));
        confirmDialog.setMessageText(mContext.getString(R.string.oppo_tip_win));
        confirmDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                tv.setText(String.valueOf(map.get("lable")));
                tv.setTextColor(getResources().getColor(R.color.color_333333));
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(map.get("id")));
                item.setValue(String.valueOf(bigDecimal.longValue()));
                String time = DateUtils.getTime();
                setItemData("finishDate", time);
            }
        });
        confirmDialog.show();
    }

    public void setItemData(Map<String, String> entityNew) {
        if (viewMaps == null) {
            return;
        }
        // Each entry's text goes to the row of the same name, and the item values are updated from
        // the map. The text is shown as it is, with no label lookup or formatting.
        for (Map.Entry<String, String> entry : entityNew.entrySet()) {
            View view = viewMaps.get(entry.getKey());
            if (view != null) {
                TextView value = (TextView) view.findViewById(R.id.item_value);
                value.setText(entry.getValue());
            }
        }
        for (CustomItem v : items) {
            String string = entityNew.get(v.getMappingName());
            if (string != null) {
                v.setValue(string);
            }
        }
    }

    // / <summary>
    // / 设置所要使用的模块
    // / </summary>
    // / <param name="module"></param>
    public void setModule(int module) {
        // Read while rows are built and when edits are tracked, so it has to be set before
        // addFromItem.
        this.module = module;

    }

    /**
     * 客户模块中客户名称是否可编辑
     * 
     * @param isEditableCustmerName
     */
    public void setEditableCustmerName(boolean isEditableCustmerName) {
        // Read only during addFromItem, so it has to be set before that call.
        this.isEditableCustmerName = isEditableCustmerName;
    }

    /**
     * 是否是审批详情
     * 
     * @param isApprovalDetail
     */
    public void setApprovalDetail(boolean isApprovalDetail) {
        // Read during addFromItem to filter and tidy detail rows, so it has to be set before that
        // call.
        this.isApprovalDetail = isApprovalDetail;
    }

    /**
     * 根据文本控件的mappingdename获取文本控件的值
     * 
     * @param mappingName
     * @return
     */
    public String getItemTextViewName(String mappingName) {
        // Returns the text currently shown in the row's value view, or "" when there is no row.
        // This can be a formatted label or a required prompt rather than the stored value.
        String txInfo = "";
        View view = viewMaps.get(mappingName);
        if (view != null) {
            View value = view.findViewById(R.id.item_value);
            if (value != null) {
                txInfo = ((TextView) value).getText().toString();
            }
        }
        return txInfo;
    }

    public void setAreaOnClickListener(OnClickListener areaOnClickListener) {
        // Must be set before the build; addArea reads it only when the district row is created.
        this.areaOnClickListener = areaOnClickListener;
    }

    public void setScrollView(ScrollView view) {
        // Without a scroll view, validation still marks rows but does not scroll to them.
        this.scrollView = view;
    }

    /**
     * 是否更改客户模块名称名称
     * 
     * @param isChangeCustmerMappingName
     */
    public void setChangeCustmerMappingName(boolean isChangeCustmerMappingName) {
        // Read only during addFromItem, so it has to be set before that call.
        this.isChangeCustmerMappingName = isChangeCustmerMappingName;
    }

    /**
     * 设置字段的颜色监听器
     * 
     * @param changeTextOrLineColorListener
     */
    public void setChangeTextOrLineColorListener(
            ChangeTextOrLineColorListener changeTextOrLineColorListener) {
        // Only rows built after this call are passed to the listener.
        this.changeTextOrLineColorListener = changeTextOrLineColorListener;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        // Read when amount rows are built or formatted, so it has to be set before addFromItem.
        this.unit = unit;
    }

    /**
     * Orders items by ascending sortOrder. addFromItem uses it for both create-mode groups.
     */
    static class SortOrderComparator implements Comparator<CustomItem> {
        @Override
        public int compare(CustomItem lhs, CustomItem rhs) {
            if (lhs.getSortOrder() < rhs.getSortOrder()) {
                return -1;
            } else {
                if (lhs.getSortOrder() == rhs.getSortOrder()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }

    private void jumpToFormSettings() {
        // Runs only when a sign listener and form items exist. The selected ids come from entity's
        // applyForm, split on commas. For example, "7,3" with form items 3, 5 and 7 gives selected
        // [7,3] in id order and others [5]. name and mobile get no swipe menu. Exceptions are only
        // printed.
        try {
            if (signListener != null) {
                if (fromItems != null && fromItems.size() > 0) {
                    // 跳转到布局编辑界面
                    List<CustomItem> common = new ArrayList<>();
                    List<CustomItem> other = new ArrayList<>();
                    List<String> ids = new ArrayList<String>();
                    Object object = entity.get("applyForm");
                    if (object != null) {
                        String string = (String) object;
                        if (string.length() > 0) {
                            String[] split = string.split(",");
                            Collections.addAll(ids, split);
                        }
                    }
                    for (CustomItem item : fromItems) {
                        if (!ids.contains(item.getId().toString())) {
                            if (!"name".equals(item.getMappingName()) &&
                                    !"mobile".equals(item.getMappingName())) {
                                item.setHasSwipeMenu(true);
                            } else {
                                // 姓名 电话不动
                                item.setHasSwipeMenu(false);
                            }
                            other.add(item);
                        }
                    }
                    for (int i = 0; i < ids.size(); i++) {
                        for (CustomItem item : fromItems) {
                            if (ids.get(i).equals(item.getId().toString())) {
                                if (!"name".equals(item.getMappingName()) &&
                                        !"mobile".equals(item.getMappingName())) {
                                    item.setHasSwipeMenu(true);
                                } else {
                                    // 姓名 电话不动
                                    item.setHasSwipeMenu(false);
                                }
                                common.add(item);
                                break;
                            }
                        }
                    }
                    signListener.toSignSettingActivity(common, other, isEdit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the list that jumpToFormSettings splits into selected and other items.
     */
    public void setFromItems(List<CustomItem> fromItems) {
        this.fromItems = fromItems;
    }
}
