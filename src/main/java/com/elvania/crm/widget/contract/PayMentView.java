/*
 * Builds a vertical form of payment fields from a list of EditPayMentItem. For each item it adds
 * one kind of row: a read-only label, a text entry box, a picker or a section divider. Each row's
 * view is kept in a map keyed by the item's mapping name. The caller passes the list, activity and
 * mode through the public addFromItem, and can later insert one item with addOneItem, which
 * rebuilds every row. Text watchers, the list dialog and the date picker write the chosen values
 * back into the same item objects, and isMustItemFill checks required items against those values.
 */
package com.elvania.crm.widget.contract;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.constant.Common.CustomItemType;
import com.elvania.crm.data.model.contract.EditPayMentItem;
import com.elvania.crm.listener.ICustomDataResult;
import com.elvania.crm.util.DatePickUtil;
import com.elvania.crm.util.DatePickUtil.DatePickListener;
import com.elvania.crm.util.DatePickUtil.DateType;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row views are created by inflating layouts with a null parent and then adding them to this
 * layout or to the collapsible section. Callbacks hold the item objects directly, so they update
 * the caller's list in place.
 */
public class PayMentView extends LinearLayout implements ICustomDataResult {

    public static final int PAYMENT_TYPE_CREATE = 1; //新建
    public static final int PAYMENT_TYPE_EDIT = 2; //编辑

    // 列表
    private List<EditPayMentItem> items;
    // 显示更多信息布局
    private LinearLayout otherLayout;
    private LayoutInflater inflater;
    private Context mContext;
    private FragmentActivity fragmentActivity;
    /**
     * Maps each row's mapping name to its inflated view. Dividing lines are never stored. Two
     * items with the same mapping name leave only the later view in the map.
     */
    private Map<String, View> viewMaps = new HashMap<String, View>();
    private DatePickUtil datePickUtil;
    /**
     * Holds the mode that addFromItem checks. Items are rendered only when this is
     * PAYMENT_TYPE_CREATE or PAYMENT_TYPE_EDIT, so any other value produces an empty form.
     */
    private int customType;
    /**
     * Set only by addOneItem. The row builders take their own item parameter instead of reading
     * this field.
     */
    private EditPayMentItem item;
    /**
     * Set from outside through setScrollView. While it is null, validation marks rows but does not
     * scroll.
     */
    private ScrollView scrollView;

    public PayMentView(Context context) {
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public PayMentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Inserts item into the list at position and then redraws the whole form. It needs the list
     * from an earlier call to the public addFromItem, because items is assigned only there.
     * position must lie between 0 and the list size, as List.add requires.
     */
    public void addOneItem(EditPayMentItem item, FragmentActivity activity, int type, int position) {
        this.fragmentActivity = activity;
        this.item = item;
        this.customType = type;
        // Clearing the map and removing all child views before rebuilding keeps each field from
        // being shown twice.
        if (viewMaps != null && viewMaps.size() > 0) {
            viewMaps.clear();
            removeAllViews();
        }
        if (item != null) {
            items.add(position, item);
            addFromItem(items, true);
        }
    }

    /**
     * Public entry point that stores the list, activity and mode, then draws every row. The list
     * is kept by reference, so later insertions and value changes show up in the caller's list.
     */
    public void addFromItem(List<EditPayMentItem> itemlist, FragmentActivity activity, int type) {
        this.fragmentActivity = activity;
        this.items = itemlist;
        this.customType = type;
        if (viewMaps != null && viewMaps.size() > 0) {
            viewMaps.clear();
            removeAllViews();
        }

        if (itemlist != null) {
            addFromItem(itemlist, true);
        }
    }

    /**
     * 把自定义项目数据添加到布局中
     *
     * @param itemlist   数据
     * @param isCommItem 是否是common数据
     */
    private void addFromItem(List<EditPayMentItem> itemlist, boolean isCommItem) {
        // When isCommItem is true, rows go straight into this view. When it is false, a
        // collapsible "more information" block is inflated first and the rows go into its hidden
        // inner layout.
        LinearLayout layout = isCommItem ? null : addOtherLayout();// 其他非公共自定义字段布局.
        if (layout == null) {
            layout = this;
        }

        if (itemlist != null && itemlist.size() > 0) {
            for (int i = 0; i < itemlist.size(); i++) {
                EditPayMentItem item = itemlist.get(i);
                // In other modes the loop still runs but adds nothing.
                if (customType == PAYMENT_TYPE_CREATE || customType == PAYMENT_TYPE_EDIT) {// 新建或编辑

                    boolean hasBottomLine = true;
                    // Only the last item in create mode loses its bottom line. Example with three
                    // items in create mode: index 2 gives false. The same index in edit mode goes
                    // to isSplitLine, which finds no next item and returns true.
                    if (customType == PAYMENT_TYPE_CREATE && itemlist != null
                            && itemlist.size() - 1 == i) {
                        hasBottomLine = isCreateSplitLine(itemlist, i);
                    } else {

                        hasBottomLine = isSplitLine(itemlist, i);// 是否有下面的横线.
                    }

                    // Read-only items are all shown as labels whatever their type. The type only
                    // decides how the label text is formatted.
                    if (!item.isEditable()) {// 不可编辑的
                        addLabelView(item, layout, hasBottomLine);

                    } else { // 可以编辑的

                        // Text, text area, number and phone types get an EditText row. Date, time,
                        // combobox, autocomplete and the F-prefixed date types get a clickable
                        // picker row. Any unmatched ftype adds nothing.
                        if (item.getFtype().equals(CustomItemType.TEXT.getValue())
                                || item.getFtype().equals(CustomItemType.TEXTAREA.getValue())
                                || item.getFtype().equals(CustomItemType.NUMBER.getValue())
                                || item.getFtype().equals(CustomItemType.PHONE.getValue())) {// 编辑字段
                            addEditView(item, layout, hasBottomLine);

                        } else if (item.getFtype().equals(CustomItemType.DATE.getValue())
                                || item.getFtype().equals(CustomItemType.TIME.getValue())
                                || item.getFtype().equals(CustomItemType.DT.getValue())
                                || item.getFtype().equals(CustomItemType.COMBOBOX.getValue())
                                || item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())
                                || item.getFtype().equals(CustomItemType.FDATE.getValue())
                                || item.getFtype().equals(CustomItemType.FTIME.getValue())
                                || item.getFtype().equals(CustomItemType.FDT.getValue())) {// 选择类型的
                            addSelectView(item, layout, hasBottomLine);

                        } else if (item.getFtype().equals("splitline")) { // 分割线
                            addDividingLine(item, layout);
                        }
                    }
                }
            }
        }
    }

    // 其他信息布局
    private LinearLayout addOtherLayout() {
        // Adds the whole collapsible block to this view at once. Only its inner layout is
        // returned, so the rows that follow go into the part that starts hidden.
        View view = inflater.inflate(R.layout.custom_item_not_comm_layout, null);
        final View moreLayout = view.findViewById(R.id.custom_item_comm_more_layout);
        final TextView moreTv = (TextView) view.findViewById(R.id.custom_item_comm_other_tv);
        final ImageView moreImg = (ImageView) view.findViewById(R.id.custom_item_comm_more_img);
        otherLayout = (LinearLayout) view.findViewById(R.id.custom_item_comm_other_layout);
        otherLayout.setVisibility(View.GONE);// 默认不显示
        addView(view);

        // Each click flips the visibility of the inner layout and swaps the caption and arrow icon
        // to match. The null check guards the shared otherLayout field that this listener reads.
        moreLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (otherLayout == null) {
                    return;
                }
                if (otherLayout.getVisibility() == View.GONE) {
                    otherLayout.setVisibility(View.VISIBLE); // 扩展
                    moreTv.setText("收起");
                    moreImg.setImageResource(R.mipmap.more_up_blue_filter);
                } else {
                    otherLayout.setVisibility(View.GONE);
                    moreTv.setText("更多信息");
                    moreImg.setImageResource(R.mipmap.more_down_blue);
                }
            }
        });
        return otherLayout;
    }

    /**
     * 自定义项目编辑
     */
    private void addEditView(final EditPayMentItem item, LinearLayout layout, boolean hasBottmVid) {
        // Returns nothing. The row is appended to layout and stored in viewMaps under the item's
        // mapping name.
        View view = inflater.inflate(R.layout.item_edittext, null);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        final EditText value = (EditText) view.findViewById(R.id.item_value);
        final TextView unit = (TextView) view.findViewById(R.id.item_unit);// 合同金额单位
        // The unit label is filled for every row but made visible only for the "amount" field
        // further down.
        unit.setText(UserInfoUtil.unit);
        ImageView helpImage = (ImageView) view.findViewById(R.id.help_img);// 帮助信息

        value.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        View line = view.findViewById(R.id.item_line);
        // Painting the line white hides it while keeping the row height the same as rows that have
        // a line.
        if (!hasBottmVid) {// 没有横线
            line.setBackgroundResource(R.color.white);
        }

        name.setText(item.getLable() == null ? "" : item.getLable());
        if (CustomItemType.TEXTAREA.getValue().equals(item.getFtype())) {// 编辑的多行文本
            value.setSingleLine(false);// 设置多行
            // Text areas wrap onto several lines and accept 500 characters. Single-line fields are
            // capped at 100.
            value.setFilters(new InputFilter[]{new LengthFilter(500)});// 设置字符的长度
        } else {
            value.setSingleLine(true); // 单行文本
            value.setFilters(new InputFilter[]{new LengthFilter(100)});
            // 金额只能输入小数点和数字

            if (item.getFtype().equals(CustomItemType.NUMBER.getValue())
                    || "actualCost".equals(item.getMappingName())
                    || "expectedIncome".equals(item.getMappingName())
                    || "cost".equals(item.getMappingName())) {

                if ("amount".equals(item.getMappingName())) {// 金额要单位
                    unit.setVisibility(View.VISIBLE);
                }
                // DigitsKeyListener(false, true) accepts unsigned decimal input, so digits and one
                // decimal point can be typed.
                value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                value.setKeyListener(new DigitsKeyListener(false, true));

            }
            // These mapping names accept digits only. This branch adds no TextWatcher, so typing
            // in these fields does not change the item through this method. setItemData can still
            // set their values.
            if ("inviteNum".equals(item.getMappingName()) || "tel".equals(item.getMappingName())
                    || "mobile".equals(item.getMappingName())
                    || "actualNum".equals(item.getMappingName())
                    || "benefitsEndDate".equals(item.getMappingName())) {
                value.setKeyListener(DigitsKeyListener.getInstance("0123456789"));// 只能输入数字;
            } else {
                // 文本输入（包括textField和数字字段）
                value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence ss, int arg1, int arg2, int arg3) {

                        if (item.getFtype().equals(CustomItemType.TEXTAREA.getValue())) {
                            value.getLineCount();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // When a number field holds only ".", the text is cleared. Clearing calls
                        // afterTextChanged again with "", which then stores "" in the item.
                        // Example: typing "." leaves both the box and the item value empty.
                        if (item.getFtype().equals(CustomItemType.NUMBER.getValue())
                                && ".".equals(s.toString())) {
                            value.setText("");
                            return;
                        }
                        // Every other change is copied straight into the item, so the item always
                        // holds the raw text shown in the box.
                        item.setValue(s.toString());
                    }
                });
            }
        }
        // The hint shows only while the box is empty. Required fields that already hold a value
        // look the same as optional ones.
        if (item.isMust()) {
            value.setHint(getResources().getString(R.string.customer_required_new));
        }
        // The initial text is set after the watcher is attached, so the watcher also runs once and
        // writes this same value back into the item.
        value.setText(item.getValue() == null ? "" : item.getValue());
        layout.addView(view);
        viewMaps.put(item.getMappingName(), view);
    }

    // 自定义字段不可编辑的项目
    private void addLabelView(final EditPayMentItem item, LinearLayout layout, boolean hasBottmVid) {
        // A read-only divider is always added to this view itself, even when layout is the
        // collapsible section.
        if (item.getFtype().equals("splitline")) {// 分割线显示
            addDividingLine(item, PayMentView.this);
        } else {
            View view = inflater.inflate(R.layout.item_label, null);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            ImageView helpImg = (ImageView) view.findViewById(R.id.help_img);// 帮助信息
            View line = view.findViewById(R.id.item_line);
            if (!hasBottmVid) {// 没有线
                line.setBackgroundResource(R.color.white);
            }

            name.setText(item.getLable() == null ? "" : item.getLable());
            // 处理成日期
            String str = "";
            // The F-prefixed types hold stored values that DateUtils.stringTimeToDate turns into
            // display text with the matching pattern. Empty values stay "", and any other type
            // shows its raw value.
            if (item.getFtype().equals(CustomItemType.FDT.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    str = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd HH:mm");
                }
            } else if (item.getFtype().equals(CustomItemType.FDATE.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    str = DateUtils.stringTimeToDate(item.getValue(), "yyyy-MM-dd");
                }
            } else if (item.getFtype().equals(CustomItemType.FTIME.getValue())) {
                if (StringUtils.hasLength(item.getValue())) {
                    str = DateUtils.stringTimeToDate(item.getValue(), "HH:mm");
                }
            } else {
                str = item.getValue() == null ? "" : item.getValue();
            }

            // stringTimeToDate's result is checked for null again, so the label never receives
            // null.
            value.setText(str == null ? "" : str);
            layout.addView(view);
            viewMaps.put(item.getMappingName(), view);
        }
    }

    /**
     * 单选框
     *
     * @param item      对象
     * @param layout    布局
     * @param hasBottmVid 是否有下划线
     */
    private void addSelectView(final EditPayMentItem item, LinearLayout layout, boolean hasBottmVid) {
        View view = inflater.inflate(R.layout.item_select, null);
        final TextView name = (TextView) view.findViewById(R.id.item_name);// 字段名
        final TextView value = (TextView) view.findViewById(R.id.item_value);// 显示的值
        ImageView helpImg = (ImageView) view.findViewById(R.id.help_img); // 帮助信息
        View line = view.findViewById(R.id.item_line);
        if (!hasBottmVid) {// 没有横线
            line.setBackgroundResource(R.color.white);
        }
        String dname = item.getLable() == null ? "" : item.getLable();
        name.setText(dname);
        // Non-combobox rows show the raw value. For date rows this is the same string the picker
        // later receives as its starting value.
        String str = item.getValue();
        if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {// 获取组件的下拉项的值
            // getSelectorText also rewrites the item's numeric value in whole-number form, for
            // example "2.0" becomes "2". The paytype check below compares against that normalized
            // value.
            str = getSelectorText(item);// 把字段显示出来，并且把item的值设置为组件id
            // 付款方式要显示对应的中文
            if ("paytype".equals(item.getMappingName())) {// 付款方式

                // For the "paytype" field, values "0" to "3" are replaced by fixed Chinese labels
                // for payment methods. Other values keep the label found in the item's option
                // list.
                if ("0".equals(String.valueOf(item.getValue()))) {
                    str = "支票";
                } else if ("1".equals(String.valueOf(item.getValue()))) {
                    str = "现金";
                } else if ("2".equals(String.valueOf(item.getValue()))) {
                    str = "银行转账";
                } else if ("3".equals(String.valueOf(item.getValue()))) {
                    str = "其他";
                }
            }
        }
        // The click handler reads the item's ftype each time it runs. Date, date-time and time
        // types, plain or F-prefixed, open the matching picker mode. Autocomplete rows do nothing
        // when tapped.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (item.getFtype().equals(CustomItemType.COMBOBOX.getValue())) {// 组件类型.列表单选
                    showAndSetSelector(name, item, value);
                } else if (item.getFtype().equals(CustomItemType.DATE.getValue())
                        || item.getFtype().equals(CustomItemType.FDATE.getValue())) {// 日期类型
                    showAndSetDate(DateType.DATE, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.DT.getValue())
                        || item.getFtype().equals(CustomItemType.FDT.getValue())) {
                    showAndSetDate(DateType.DT, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.TIME.getValue())
                        || item.getFtype().equals(CustomItemType.FTIME.getValue())) {// 时间
                    showAndSetDate(DateType.TIME, item, value, item.getFtype());
                } else if (item.getFtype().equals(CustomItemType.AUTOCOMPLETE.getValue())) {// 自动补全
                }
            }
        });
        // A required item with no value shows a "please select" prompt followed by the field name,
        // in the layout's default color. Otherwise the text is darkened only when there is
        // something to show.
        if (item.isMust() && TextUtils.isEmpty(item.getValue())) {// 必填
            value.setText(getResources().getString(R.string.customer_required_sel) + dname);
        } else {
            // 根据值的有无，修改颜色
            if (StringUtils.hasLength(str)) {
                value.setTextColor(getResources().getColor(R.color.color_333333));
            }
            value.setText(str);
        }

        layout.addView(view);// 布局添加view
        viewMaps.put(item.getMappingName(), view);
    }

    // 根据位置，判断是否需要显示横线
    private boolean isSplitLine(List<EditPayMentItem> list, int index) {
        // Returns false only when the next item is a divider, so a row does not draw its own line
        // right above a divider. Example: for [text, splitline], index 0 gives false and index 1
        // gives true.
        EditPayMentItem item = ((index + 1) < list.size()) ? list.get(index + 1) : null;
        return !(item != null && "splitline".equals(item.getFtype()));
    }

    // 根据位置，判断是否需要创建分割线
    private boolean isCreateSplitLine(List<EditPayMentItem> list, int index) {
        // In create mode this is true only for the last index. That is why the caller gets false
        // there and true for every other index.
        if (customType == PAYMENT_TYPE_CREATE && list != null && list.size() - 1 == index) {
            return false;
        }
        return true;
    }

    /**
     * 创建一个分割线的形式
     *
     * @param item
     * @param layout
     */
    private void addDividingLine(EditPayMentItem item, LinearLayout layout) {
        View view = inflater.inflate(R.layout.item_dividing_line, null);
        TextView name = (TextView) view.findViewById(R.id.cust_item_splitline);
        // The divider's caption is the item's label and may be null. Nothing is stored in viewMaps
        // for dividers.
        name.setText(item.getLable());
        layout.addView(view);
    }

    private void showAndSetSelector(final TextView name, final EditPayMentItem item,
                                    final TextView valueTv) {
        // The dialog list always starts with a blank "not filled" entry and then one entry per
        // option. It therefore holds one more entry than the option data.
        final List<DialogItemWithColorAdapter.ItemWithColor> items = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        final List<Map<String, Object>> data = item.getValues();
        if (data != null && data.size() > 0) {// 值为空的时候说明没有组件
            adddNullSel(item, items);
            for (int i = 0; i < data.size(); i++) {
                items.add(new DialogItemWithColorAdapter.ItemWithColor(String.valueOf(data.get(i)
                        .get("label")), R.color.dialog_bg_normal));
            }
            final ListDialog mDialog = new ListDialog(fragmentActivity);
            DialogItemWithColorAdapter mAdapter = new DialogItemWithColorAdapter(fragmentActivity,
                    items);
            mDialog.setAdapter(mAdapter);
            mDialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (data != null && data.size() > 0) {
                        // Because of the blank first entry, a dialog position is shifted down by
                        // one to index into data. Example: with three options, tapping dialog row
                        // 0 gives -1, which clears the field, and tapping row 2 picks data[1].
                        if (data.size() < items.size()) {
                            position--;
                        }
                        // 设置选中的值
                        if (position < 0) {
                            // "-1" marks a cleared combobox. isMustItemFill treats that marker as
                            // empty for required fields.
                            item.setValue("-1");
                        } else {
                            // Option ids are read through BigDecimal and stored as whole numbers,
                            // so an id of 5.0 is saved as "5".
                            BigDecimal bd = new BigDecimal(String.valueOf(data.get(position).get(
                                    "id")));
                            item.setValue(String.valueOf(bd.longValue()));
                        }
                        if (position > -1 && position < data.size()) {// 选择值
                            valueTv.setText(String.valueOf(data.get(position).get("label")));
                            valueTv.setTextColor(getResources().getColor(R.color.color_333333));
                        } else {// 清除
                            // Clearing a required field restores the grey "please select" prompt.
                            // Clearing an optional field just empties the text.
                            if (item.isMust()&&position== -1) {
                                String label = item.getLable() == null ? "" : item.getLable();
                                valueTv.setText(getResources().getString(
                                        R.string.customer_required_sel)
                                        + label);
                                valueTv.setTextColor(getResources().getColor(R.color.color_999999));
                            } else {
                                valueTv.setText("");
                            }
                        }
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        } else {
            // An item with no options shows a toast and opens no dialog.
            Utils.showToast(R.string.combbox_no_items);
        }
    }

    // 添加一个空的选项
    private void adddNullSel(EditPayMentItem item, List<DialogItemWithColorAdapter.ItemWithColor> items) {
        items.add(new DialogItemWithColorAdapter.ItemWithColor(getResources().getString(
                R.string.not_write), R.color.dialog_bg_normal));
    }

    private void showAndSetDate(DateType type, final EditPayMentItem item, final TextView valueTv,
                                final String fType) {
        // A single DatePickUtil is created on first use and reused for later picks.
        if (datePickUtil == null) {
            datePickUtil = new DatePickUtil();
        }
        // The picker opens at the item's current value and shows as a fragment through the
        // activity's FragmentManager. fragmentActivity must therefore have been set by
        // addFromItem.
        datePickUtil.showAndPickTime(type, item.getValue(), new DatePickListener() {
            @Override
            public void onDatePick(Date date, String dateString, DateType type) {
                // 处理成时间戳
                if (CustomItemType.FDATE.getValue().equals(fType)) {
                    // For F-prefixed types the picked text is stored after conversion by
                    // DateUtils.dateToTime. addLabelView turns such stored values back into
                    // display text. Other types store the picked text unchanged.
                    String dString = DateUtils.dateToTime(dateString, "yyyy-MM-dd");
                    item.setValue(dString);
                } else if (CustomItemType.FTIME.getValue().equals(fType)) {
                    // A time-only pick gets a fixed date prefix so the full "yyyy-MM-dd HH:mm"
                    // pattern can parse it. The stored value then depends only on the hour and
                    // minute.
                    String dString = DateUtils.dateToTime("2000-01-01 " + dateString,
                            "yyyy-MM-dd HH:mm");
                    item.setValue(dString);
                } else if (CustomItemType.FDT.getValue().equals(fType)) {
                    String dString = DateUtils.dateToTime(dateString, "yyyy-MM-dd HH:mm:ss");
                    item.setValue(dString);
                } else {
                    item.setValue(dateString);
                }
                // The row always shows the picked text, whichever form was stored in the item.
                valueTv.setText(dateString);
                valueTv.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }, fragmentActivity.getSupportFragmentManager());
    }

    /**
     * Returns the label of the option whose id matches the item's value, and "" when there is no
     * value or no match. The item's value is normalized to a whole number first. A value that is
     * not numeric is left unchanged and can then match no option.
     */
    private String getSelectorText(EditPayMentItem item) {
        if (!StringUtils.hasLength(item.getValue())) {
            return "";
        }
        try {
            BigDecimal bd = new BigDecimal(item.getValue());
            item.setValue(String.valueOf(bd.longValue()));
        } catch (Exception e) {
        }
        List<Map<String, Object>> list = item.getValues();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each option id is normalized the same way before comparing. Example: value "3.0"
                // becomes "3" and matches an option with id 3.
                BigDecimal bd = new BigDecimal(String.valueOf(list.get(i).get("id")));
                String id = String.valueOf(bd.longValue());
                if (item.getValue().equals(String.valueOf(id))) {
                    return String.valueOf(list.get(i).get("label"));
                }
            }
        }
        return "";
    }

    /**
     * Returns false when there are no items. Otherwise it returns true only if every required item
     * other than "ownerId" has a value that is not blank. A required combobox holding "-1" counts
     * as empty.
     */
    public boolean isMustItemFill(boolean showToast) {
        if (items == null || items.size() == 0) {
            return false;
        }
        boolean mustfill = true;
        for (int i = 0; i < items.size(); i++) {
            EditPayMentItem item = items.get(i);
            if ("ownerId".equals(item.getMappingName())) {// 负责人
                continue;
            }
            if (item.isMust() && (TextUtils.isEmpty(item.getValue()== null ? "" : item.getValue().trim())
                    || (CustomItemType.COMBOBOX.getValue().equals(item.getFtype()) && "-1".equals(item.getValue())))) {
                // The toast appears only for the first missing field, while every missing field
                // gets a red line.
                if (mustfill) {
                    Utils.showToast(item.getLable() + "未填写");
                }
                // Passing !mustfill makes count false only for the first missing field, so the
                // view scrolls to that row alone. Example: if the second and fourth rows are
                // missing, it scrolls to the second row.
                changeLayoutBackground(item.getMappingName(), !mustfill, R.color.red);
                mustfill = false;
            } else if (item.isMust()) {
                // Required fields that are filled get their normal line color back, which undoes
                // red marks left by an earlier check.
                changeLayoutBackground(item.getMappingName(), true, R.color.dividing_line_color);
            }
        }
        return mustfill;
    }

    /**
     * face is the mapping name. The row's line is recolored, and when count is false the
     * ScrollView scrolls to the row's top. getTop is measured from the row's direct parent, so it
     * differs for rows inside the collapsible section.
     */
    private void changeLayoutBackground(String face, boolean count, int resId) {
        final View view = getItemView(face);
        if (view != null) {
            View line = view.findViewById(R.id.item_line);
            if (line != null) {
                line.setBackgroundColor(getResources().getColor(resId));
            }
            if (scrollView != null && !count) {
                scrollView.scrollTo(0, view.getTop());
            }
        }
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void setSearchResult(String mappingName, String value) {

    }

    /**
     * Returns the row view for a mapping name, or null if no row was built for it, including
     * dividers.
     */
    public View getItemView(String fieldName) {
        if (viewMaps != null) {
            return viewMaps.get(fieldName);
        } else {
            return null;
        }
    }

    /**
     * Updates both the shown text and every item with this mapping name. The item loop needs the
     * list set by addFromItem. An unknown name still updates matching items even when it has no
     * view.
     */
    public void setItemData(String fieldName, String value) {
        if (viewMaps == null) {
            return;
        }
        View view = viewMaps.get(fieldName);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.item_value);
            textView.setText(value);
            textView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        for (EditPayMentItem item : items) {
            if (fieldName.equals(item.getMappingName())) {
                item.setValue(value);
            }
        }
    }

    /**
     * Returns the text currently shown in a row's value view. For combobox and date rows this is
     * the display label, not the stored value. Unknown names give "".
     */
    public String getItemTextView(String fieldName) {
        String textView = "";
        View view = viewMaps.get(fieldName);
        if (view != null) {
            View valuetextView = view.findViewById(R.id.item_value);
            if (valuetextView != null) {
                textView = ((TextView) valuetextView).getText().toString();
            }
        }
        return textView;
    }

}
