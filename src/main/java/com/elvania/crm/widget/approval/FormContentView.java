/*
 * Builds an input or display form at runtime from a list of FormTemplateItem objects, appending
 * one inflated row per item to this layout. addFromItem chooses a row builder from each item's
 * numeric field type and from whether the form is editable. Each builder registers its row in
 * viewMaps under the item id, and writes user input straight back into the item's defaultValue, so
 * the caller's list holds the entered values. Simple pickers (date, time, range, city, option
 * list, department) update their row in place. Other selections launch an activity after recording
 * currentClickId, and onDataResult uses that id to find the row and item to fill. moneyRelations
 * links an amount field to the row that shows the amount converted by MoneyUtil.toChinese.
 */
package com.elvania.crm.widget.approval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.approval.ApprovalContactListActivity;
import com.elvania.crm.activity.approval.ApprovalContractListActivity;
import com.elvania.crm.activity.approval.ApprovalCustomerListActivity;
import com.elvania.crm.activity.approval.ApprovalOppoListActivity;
import com.elvania.crm.activity.approval.ApprovalTrailListActivity;
import com.elvania.crm.activity.approval.IFormContentDataResult;
import com.elvania.crm.activity.approval.SelectItemActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.listener.SalesDataLoadAccessible;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.MoneyUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单组件
 * 
 */
@SuppressLint("InflateParams")
public class FormContentView extends LinearLayout implements IFormContentDataResult {

    private Logger mLogger = LoggerFactory.getLogger(FormContentView.class);

    private Context mContext;

    private LayoutInflater inflater;
    /**
     * Row root views keyed by FormTemplateItem id. onDataResult and the amount watcher look rows
     * up here, so ids need to be unique within a form; put replaces an earlier row stored under
     * the same id.
     */
    private LongSparseArray<View> viewMaps = new LongSparseArray<View>();

    /**
     * Maps the id of an amount item (the capital item's relId) to the id of the capital-money item
     * that displays it. addCapitalMoneyView fills it, and the type 16 text watcher in addEditView
     * reads it on each edit.
     */
    private LongSparseArray<Long> moneyRelations = new LongSparseArray<Long>();

    public FormContentView(Context context) {
        super(context);
        mContext = context;
        // The inflater is cached once per view and used by every row builder.
        inflater = LayoutInflater.from(mContext);
    }

    public FormContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public SalesDataLoadAccessible getLoadAccessible() {
        return loadAccessible;
    }

    public void setLoadAccessible(SalesDataLoadAccessible loadAccessible) {
        this.loadAccessible = loadAccessible;
    }

    private SalesDataLoadAccessible loadAccessible;

    /**
     * When a fragment is set, goToActivity launches through it, so results arrive at that fragment
     * rather than at the activity.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set by addFromItem and used as the Intent context and for the dialogs' fragment manager.
     * Click handlers dereference it, so addFromItem must run before any row is clicked.
     */
    private FragmentActivity fragmentActivity;

    /**
     * The same list passed to addFromItem, not a copy. Watchers, pickers and onDataResult mutate
     * its elements, and it is searched by id to find linked or clicked items.
     */
    List<FormTemplateItem> items;

    private Fragment fragment;

    /**
     * Appends rows for data without removing earlier rows, so calling it twice duplicates the
     * form. With isAdd true, rows are editable by type. With isAdd false, type 3 becomes a
     * multi-line label and every other type a single-line label. The activity and list are stored
     * before the empty check, so they are kept even when nothing is added.
     */
    public void addFromItem(List<FormTemplateItem> data, FragmentActivity activity, boolean isAdd) {
        fragmentActivity = activity;
        items = data;
        if (null == data || data.size() <= 0) {
            return;
        }
        for (final FormTemplateItem item : data) {
            if (isAdd) {
                if (!TextUtils.isEmpty(item.getDefaultValue())) {
                    if (TextUtils.isEmpty(item.getDefaultValue())) {
                        item.setDefaultValue(item.getDefaultValue());
                    }
                }
                // In edit mode a read-only item becomes a plain label. Type 13 is the exception:
                // it still goes through addCapitalMoneyView so it stays linked to its amount
                // field.
                if (item.getIsReadonly() == 1) {
                    if (item.getFieldType() != 13) {
                        addLabelView(item);
                    } else {
                        addCapitalMoneyView(item);
                    }
                    continue;
                }
                // Types 1 and 2 are single-line edits and 3 is multi-line. Types 4 to 11, 14, 15
                // and 17 to 21 open a picker from a clickable row. Types 0 and 80 to 82 are
                // labels. Any unlisted type, like 100, produces no row.
                switch (item.getFieldType()) {
                    case 0:

                        addLabelView(item);
                        break;
                    case 1:
                    case 2:
                        addEditView(item);
                        break;
                    case 3:
                        addEditAreaView(item);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        addSelectView(item);
                        break;
                    case 13:
                        addCapitalMoneyView(item);
                        break;
                    // Type 16 is the amount field whose text drives a linked capital-money row,
                    // through the type check inside the watcher in addEditView.
                    case 16:
                        addEditView(item);
                        break;
                    case 80:
                    case 81:
                    case 82:
                        addLabelView(item);
                        break;
                    case 100:
                        // 这个type 不显示
                        break;
                    default:
                        break;
                }
            } else {
                // Display mode: only type 3 gets the multi-line label. Types 17 to 21 get
                // clickable labels through addLabelView.
                switch (item.getFieldType()) {
                    case 3:
                        addLabelAreaView(item);
                        break;
                    default:
                        addLabelView(item);
                        break;
                }
            }
        }
    }

    /**
     * Read-only multi-line row showing the item's defaultValue. Unlike addLabelView, it attaches
     * no click handler and applies no suffix.
     */
    private void addLabelAreaView(FormTemplateItem item) {
        View labelAreaView = inflater.inflate(R.layout.approval_form_labelarea, null);
        TextView name = (TextView) labelAreaView.findViewById(R.id.form_labelarea_name);
        TextView value = (TextView) labelAreaView.findViewById(R.id.form_labelarea_value);
        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        value.setText((item.getDefaultValue()) == null ? "" : item.getDefaultValue());
        value.setContentDescription(item.getLabel());
        addView(labelAreaView);
        viewMaps.put(item.getId(), labelAreaView);
    }

    /**
     * Single-line editable row. The default text is set before the watcher is attached, so filling
     * the initial value neither rewrites the item nor updates a linked capital row. The capital
     * row gets its initial text in addCapitalMoneyView instead.
     */
    private void addEditView(final FormTemplateItem item) {
        View editView = inflater.inflate(R.layout.approval_form_text, null);
        TextView name = (TextView) editView.findViewById(R.id.form_text_name);
        EditText value = (EditText) editView.findViewById(R.id.form_text_value);
        TextView required = (TextView) editView.findViewById(R.id.form_text_required);
        TextView suffix = (TextView) editView.findViewById(R.id.form_text_suffix);
        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        value.setText((item.getDefaultValue()) == null ? "" : item.getDefaultValue());
        value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    // Every edit is stored as the item's value, even when the text is empty.
                    item.setDefaultValue(s.toString());
                    if (item.getFieldType() == 16) {
                        try {
                            // The key is this amount item's id, and the result is the id of the
                            // capital row that shows it. Nothing happens when no capital row
                            // points at this field.
                            Long rid = moneyRelations.get(item.getId());
                            if (null != rid) {
                                TextView moneyText =
                                        (TextView) ((ViewGroup) viewMaps.get(rid)).getChildAt(2);
                                String text = MoneyUtil.toChinese(s.toString());
                                moneyText.setText(text);
                                FormTemplateItem foundedBean = null;
                                // A linear search with no break, so if ids repeat, the last
                                // matching item receives the converted text.
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i) != null && items.get(i).getId() > 0
                                            && rid.longValue() == items.get(i).getId()) {
                                        foundedBean = items.get(i);
                                    }
                                }
                                if (null != foundedBean) {
                                    foundedBean.setDefaultValue(text);
                                }
                            }
                        } catch (Exception e) {
                            mLogger.error("Exception:" + Utils.getStackTrace(e));
                        }
                    }
                }
            }
        });
        // Types 1 and 16 accept digits and a decimal point. DigitsKeyListener(false, true) allows
        // no sign, so negative amounts cannot be typed.
        int filedType = item.getFieldType();
        switch (filedType) {
            case 1:
            case 16:
                value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                value.setKeyListener(new DigitsKeyListener(false, true));
                break;
        }
        if (item.getIsRequire() == 1) {
            required.setVisibility(View.VISIBLE);
        }
        // The suffix is a separate view here, while label rows append it to the value text.
        if (!TextUtils.isEmpty(item.getSuffixLabel())) {
            suffix.setText(item.getSuffixLabel());
        }
        // The placeholder is a real hint here, unlike in addSelectView, where it is written as the
        // row text.
        if (!TextUtils.isEmpty(item.getPlaceholder())) {
            value.setHint(item.getPlaceholder());
        }
        value.setContentDescription(item.getLabel());
        addView(editView);
        viewMaps.put(item.getId(), editView);
    }

    /**
     * Multi-line editable row. The watcher is attached before setText, so the initial fill already
     * runs it. A null defaultValue is therefore rewritten as an empty string as soon as the row is
     * built.
     */
    private void addEditAreaView(final FormTemplateItem item) {
        View editAreaView = inflater.inflate(R.layout.approval_form_textarea, null);
        TextView name = (TextView) editAreaView.findViewById(R.id.form_textarea_name);
        EditText value = (EditText) editAreaView.findViewById(R.id.form_textarea_value);
        TextView required = (TextView) editAreaView.findViewById(R.id.form_textarea_required);
        value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    item.setDefaultValue(s.toString());
                }
            }
        });
        if (item.getIsRequire() == 1) {
            required.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.getPlaceholder())) {
            value.setHint(item.getPlaceholder());
        }
        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        value.setText((item.getDefaultValue()) == null ? "" : item.getDefaultValue());
        value.setContentDescription(item.getLabel());
        addView(editAreaView);
        viewMaps.put(item.getId(), editAreaView);
    }

    /**
     * Read-only row whose text depends on the type. Type 15 stores "start,end" and shows "start ~
     * end". Items with option values show the selected option's label. Types 10 and 14 prefer
     * showValue and fall back to defaultValue. Types 17 to 21 show showValue only. Everything else
     * shows defaultValue. The row is then made clickable through isClick.
     */
    private void addLabelView(FormTemplateItem item) {
        View textView = inflater.inflate(R.layout.approval_form_label, null);
        TextView name = (TextView) textView.findViewById(R.id.form_label_name);
        TextView value = (TextView) textView.findViewById(R.id.form_label_value);
        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        if (item.getFieldType() == 15) {
            String targetText = item.getDefaultValue();
            if (targetText != null) {
                String[] times = targetText.split(",");
                // With fewer than two comma-separated parts the value view is left unset, and the
                // type 15 branch never appends the suffix.
                if (times != null && times.length > 1) {
                    value.setText(times[0] + " ~ " + times[1]);
                }
            }
        } else {
            String targetText1 = null;
            if (item.getValues() != null && item.getValues().size() > 0) {
                // getSelectorText may write the first option's id into an item that has no default
                // yet.
                targetText1 = getSelectorText(item);
            } else {
                switch (item.getFieldType()) {
                    case 10:
                    case 14:
                        if (!StringUtils.hasLength(item.getShowValue())) {
                            if (item.getDefaultValue() == null) {
                                targetText1 = "";
                            } else {
                                targetText1 = item.getDefaultValue();
                            }
                        } else {
                            targetText1 = item.getShowValue();
                        }
                        break;
                    case 17:
                        if (item.getShowValue() == null) {
                            targetText1 = "";
                        } else {
                            targetText1 = item.getShowValue();
                        }
                        break;
                    case 18:
                        if (item.getShowValue() == null) {
                            targetText1 = "";
                        } else {
                            targetText1 = item.getShowValue();
                        }
                        break;
                    case 19:
                    case 20:
                    case 21:
                        if (item.getShowValue() == null) {
                            targetText1 = "";
                        } else {
                            targetText1 = item.getShowValue();
                        }
                        break;
                    default:
                        if (item.getDefaultValue() == null) {
                            targetText1 = "";
                        } else {
                            targetText1 = item.getDefaultValue();
                        }
                    break;
                }
            }
            // The suffix is appended after a space, so a value "12" with suffix "kg" shows "12
            // kg".
            if (null != targetText1 && null != item.getSuffixLabel()) {
                targetText1 = targetText1.concat(" " + item.getSuffixLabel());
            }
            value.setText(targetText1 == null ? "" : targetText1);
        }
        value.setContentDescription(item.getLabel());
        addView(textView);
        viewMaps.put(item.getId(), textView);
        isClick(textView, item);
    }

    /**
     * 加个点击事件
     * 
     * @param textView
     * @param item
     */
    private void isClick(View textView, final FormTemplateItem item) {
        // For types 17 to 21, a tap opens the linked record's detail screen with defaultValue as
        // its id. Other types, and rows with an empty showValue, ignore taps. Types 17 and 21 pass
        // the id as "custId", 19 and 20 as "id", and 18 as a Long under "contactId". Type 18
        // therefore needs a numeric defaultValue, or Long.valueOf throws. These activities are
        // started without a request code, so no result comes back.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!StringUtils.hasLength(item.getShowValue())) {
                    return;
                }
                switch (item.getFieldType()) {
                    case 17:
                        // defaultValue 就是id
                        Intent customerIntent =
                                new Intent(fragmentActivity, CustomerHomePageActivity2.class);
                        customerIntent.putExtra("custId", item.getDefaultValue());
                        goToActivity(customerIntent);
                        break;
                    case 18:
                        Intent contactIntent =
                                new Intent(fragmentActivity, ContactMainActivity2.class);
                        if (StringUtils.hasLength(item.getDefaultValue())) {
                            contactIntent.putExtra("contactId",
                                    Long.valueOf(item.getDefaultValue()));
                        }
                        goToActivity(contactIntent);
                        break;
                    case 19:
                        Intent contractIntent =
                                new Intent(fragmentActivity, ContractHomePageActivity.class);
                        contractIntent.putExtra("id", item.getDefaultValue());
                        goToActivity(contractIntent);
                        break;
                    case 20:
                        Intent oppoIntent =
                                new Intent(fragmentActivity, OppoHomePageActivity.class);
                        oppoIntent.putExtra("id", item.getDefaultValue());
                        goToActivity(oppoIntent);
                        break;
                    case 21:
                        Intent trailIntent =
                                new Intent(fragmentActivity, TrailHomePageActivity.class);
                        trailIntent.putExtra("custId", item.getDefaultValue());
                        goToActivity(trailIntent);
                        break;
                }
            }
        });
    }

    /**
     * Read-only row showing the linked amount converted by MoneyUtil.toChinese. relId names the
     * amount item, and the reverse link is saved in moneyRelations for the amount watcher. The
     * linked item is searched in the full list, so its row may come before or after this one. When
     * it has a non-empty value, that value's conversion replaces this item's own defaultValue.
     */
    private void addCapitalMoneyView(FormTemplateItem item) {
        View textView = inflater.inflate(R.layout.approval_form_label, null);
        TextView name = (TextView) textView.findViewById(R.id.form_label_name);
        TextView value = (TextView) textView.findViewById(R.id.form_label_value);
        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        Long rid = item.getRelId();
        if (rid != null) {
            moneyRelations.put(rid, item.getId());
            FormTemplateItem foundedBean = null;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).getId() > 0
                        && rid.longValue() == items.get(i).getId()) {
                    foundedBean = items.get(i);
                }
            }
            if (null != foundedBean) {
                String relValue = foundedBean.getDefaultValue();
                if (TextUtils.isEmpty(relValue)) {
                    relValue = foundedBean.getDefaultValue();
                }
                if (!TextUtils.isEmpty(relValue)) {
                    item.setDefaultValue(MoneyUtil.toChinese(relValue));
                }
            }
        }
        value.setText((item.getDefaultValue()) == null ? "" : item.getDefaultValue());
        value.setContentDescription(item.getLabel());
        addView(textView);
        viewMaps.put(item.getId(), textView);
    }

    /**
     * 日期、日期与时间、下拉单选、单选框、复选组件、用户组件、下属部门
     * 
     * @param item
     */
    private void addSelectView(final FormTemplateItem item) {
        // Clickable row for picker types. Types 17 to 21 show showValue, types 10 and 14 show
        // showValue or else defaultValue, and the rest show defaultValue. A tap picks the dialog
        // or activity by type. In-place pickers write the item and the row directly;
        // activity-based choices come back through onDataResult.
        View dateView = inflater.inflate(R.layout.approval_form_date, null);
        TextView name = (TextView) dateView.findViewById(R.id.form_date_name);
        final TextView value = (TextView) dateView.findViewById(R.id.form_date_value);
        TextView required = (TextView) dateView.findViewById(R.id.form_date_required);

        name.setText((item.getLabel()) == null ? "" : item.getLabel());
        if (item.getFieldType() == 17 || item.getFieldType() == 18 || item.getFieldType() == 19
                || item.getFieldType() == 20 || item.getFieldType() == 21
                || item.getFieldType() == 14 || item.getFieldType() == 10) {
            if (item.getFieldType() != 14 && item.getFieldType() != 10) {

                value.setText((item.getShowValue()) == null ? "" : item.getShowValue());
            } else {
                String targetText = "";
                if (!StringUtils.hasLength(item.getShowValue())) {
                    if (item.getDefaultValue() == null) {
                        targetText = "";
                    } else {
                        targetText = item.getDefaultValue();
                    }
                } else {
                    targetText = item.getShowValue();
                }
                value.setText(targetText);
            }
        } else {
            value.setText((item.getDefaultValue()) == null ? "" : item.getDefaultValue());

        }
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recorded before any picker opens, because onDataResult has no other way to know
                // which row a result belongs to. A later click overwrites it, so only the most
                // recent selection is tracked.
                currentClickId = item.getId();
                Intent intent = null;
                switch (item.getFieldType()) {
                    case 4:
                    case 5:
                        // Type 5 chains a date and a time dialog, while type 4 picks a date only.
                        showAndSetDate(item.getFieldType() != 4, item, value);
                        break;
                    case 7:
                        showAndSetTime(item, value);
                        break;
                    case 11:
                        showSelectCity(item, value);
                        break;
                    case 15:
                        showAndSetTimeSection(item, value);
                        break;
                    case 6:
                        showAndSetSelector(item, value);
                        break;
                    case 8:
                        intent = new Intent(fragmentActivity, SelectItemActivity.class);
                        intent = getIntentByItem(intent, item, true);
                        // Types 8 and 9 both use request code 8. Type 8 opens the option list as
                        // single choice, type 9 as multiple choice.
                        goToActivity(intent, 8);
                        break;
                    case 9:
                        intent = new Intent(fragmentActivity, SelectItemActivity.class);
                        intent = getIntentByItem(intent, item, false);
                        goToActivity(intent, 8);
                        break;
                    case 10:
                        showAndSelectDep(item, value);
                        break;
                    case 14:
                        intent = new Intent(fragmentActivity, ContactsActivity.class);
                        intent.putExtra("module", Common.Module.APPROVAL.getValue());
                        intent.putExtra("radio", true);
                        // Request code 14 makes onDataResult expect an Employee and store its
                        // display name.
                        goToActivity(intent, 14);
                        break;
                    case 17:
                        intent = new Intent(fragmentActivity, ApprovalCustomerListActivity.class);
                        intent.putExtra("isRadio", true);
                        intent.putExtra("label", item.getLabel());
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        // Record pickers for types 17 to 21 reuse request code 8. Their result is
                        // read as a CombboxValue list, and onDataResult stores the ids for these
                        // types and shows the labels.
                        goToActivity(intent, 8);
                        break;
                    case 18:
                        Intent intent18 =
                                new Intent(fragmentActivity, ApprovalContactListActivity.class);
                        intent18.putExtra("isRadio", true);
                        intent18.putExtra("label", item.getLabel());
                        intent18.putExtra("module", Common.Module.CONTACT);
                        goToActivity(intent18, 8);
                        break;
                    case 19:
                        Intent intent19 =
                                new Intent(fragmentActivity, ApprovalContractListActivity.class);
                        intent19.putExtra("isRadio", true);
                        intent19.putExtra("label", item.getLabel());
                        intent19.putExtra("module", Common.Module.CONTRACT);
                        goToActivity(intent19, 8);
                        break;
                    case 20:
                        Intent intent20 =
                                new Intent(fragmentActivity, ApprovalOppoListActivity.class);
                        intent20.putExtra("isRadio", true);
                        intent20.putExtra("label", item.getLabel());
                        intent20.putExtra("module", Common.Module.opportunity);
                        goToActivity(intent20, 8);
                        break;
                    case 21:
                        Intent intent21 =
                                new Intent(fragmentActivity, ApprovalTrailListActivity.class);
                        intent21.putExtra("isRadio", true);
                        intent21.putExtra("label", item.getLabel());
                        intent21.putExtra("module", Common.Module.TRAIL);
                        goToActivity(intent21, 8);
                        break;
                }
            }
        });
        if (item.getIsRequire() == 1) {
            required.setVisibility(View.VISIBLE);
        }
        // The placeholder is written as the visible value when there is no default. It overrides
        // any showValue set above, but the item's defaultValue stays empty.
        if (!TextUtils.isEmpty(item.getPlaceholder())) {
            if (TextUtils.isEmpty(item.getDefaultValue())) {
                value.setText(item.getPlaceholder());
            }
        }
        dateView.setContentDescription(item.getLabel());
        addView(dateView);
        viewMaps.put(item.getId(), dateView);
    }

    /**
     * Turns the comma-separated sourceText into CombboxValue entries carrying only labels, so
     * "A,B,C" yields three entries. A null sourceText yields an empty list. flag becomes the
     * "isRadio" extra, true for single choice.
     */
    private Intent getIntentByItem(Intent intent, FormTemplateItem item, boolean flag) {
        List<CombboxValue> list = new ArrayList<CombboxValue>();
        String sourceT = item.getSourceText();
        if (sourceT != null) {
            String[] selectors = sourceT.split(",");
            if (null != selectors) {
                for (int i = 0; i < selectors.length; i++) {
                    CombboxValue value = new CombboxValue();
                    value.setLabel(selectors[i]);
                    list.add(value);
                }
            }
        }
        intent.putExtra("isRadio", flag);
        intent.putExtra("label", item.getLabel());
        intent.putExtra("data", (Serializable) list);
        return intent;
    }

    /**
     * Prefers the fragment so the result reaches it. Otherwise the activity launches and receives
     * the result. The request codes used here, 8 and 14, are the ones onDataResult handles.
     */
    private void goToActivity(Intent intent, int requestCode) {
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragmentActivity.startActivityForResult(intent, requestCode);
        }
    }

    private void goToActivity(Intent intent) {
        if (null != fragment) {
            fragment.startActivity(intent);
        } else {
            fragmentActivity.startActivity(intent);
        }
    }

    /**
     * Maps the stored option id to its label by comparing strings. With ids 3 and 7 and a default
     * of "7", it returns the second label; an id with no match returns "". An empty default is
     * replaced by the first option's id, so the item reports that option as chosen. The caller
     * ensures the values list is non-empty.
     */
    private String getSelectorText(FormTemplateItem item) {
        String text = "";
        List<CombboxValue> data = item.getValues();
        if (TextUtils.isEmpty(item.getDefaultValue())) {
            item.setDefaultValue(data.get(0).getId() + "");
        }
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (item.getDefaultValue().equals(data.get(i).getId() + "")) {
                    text = data.get(i).getLabel();
                    break;
                }
            }
        }
        return text;
    }

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * One calendar is shared by every date and time picker on the form. A row whose default can't
     * be parsed starts its dialog from whatever the previous pick left here.
     */
    private Calendar mDialogDate;

    private long currentClickId;

    /**
     * Hold the range start from the first dialog until the second dialog picks the end.
     */
    private String startTime;
    private String endTime;

    /**
     * Seeds the calendar from the item's current value when it parses. In date-and-time mode the
     * value is written only after the time is chosen, so dismissing the time dialog leaves the
     * item unchanged. The time dialog is created before the date dialog opens, so it starts from
     * the hour and minute at that moment.
     */
    private void showAndSetDate(boolean enableTime, final FormTemplateItem item,
            final TextView tv) {
        if (null == mDialogDate) {
            mDialogDate = Calendar.getInstance();
        }
        if (enableTime) {
            Date date = DateUtils.stringDateTimeToDate(item.getDefaultValue());
            if (null != date) {
                mDialogDate.setTime(date);
            }
            timePickerDialog =
                    TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
                            mDialogDate.set(mDialogDate.get(Calendar.YEAR),
                                    mDialogDate.get(Calendar.MONTH),
                                    mDialogDate.get(Calendar.DAY_OF_MONTH), hour, minute);
                            // Seconds and milliseconds are cleared so the stored date-time does
                            // not carry the current clock's seconds into the value.
                            mDialogDate.set(Calendar.SECOND, 0);
                            mDialogDate.set(Calendar.MILLISECOND, 0);
                            item.setDefaultValue(DateUtils.getDateTimeString(mDialogDate.getTime()));
                            tv.setText(item.getDefaultValue());
                        }
                    }, mDialogDate.get(Calendar.HOUR_OF_DAY), mDialogDate.get(Calendar.MINUTE),
                            false, true);
            datePickerDialog =
                    DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
                                int dayOfMonth) {
                            // The date is changed while the previous hour and minute are kept; the
                            // chained time dialog sets those next.
                            mDialogDate.set(year, monthOfYear, dayOfMonth,
                                    mDialogDate.get(Calendar.HOUR_OF_DAY),
                                    mDialogDate.get(Calendar.MINUTE));
                            timePickerDialog.setVibrate(true);
                            timePickerDialog.setCloseOnSingleTapMinute(false);
                            timePickerDialog.show(fragmentActivity.getSupportFragmentManager(),
                                    "TimePickerDialog");
                        }
                    }, mDialogDate.get(Calendar.YEAR), mDialogDate.get(Calendar.MONTH),
                            mDialogDate.get(Calendar.DAY_OF_MONTH), true);
        } else {
            Date date = DateUtils.stringDateToDate(item.getDefaultValue());
            if (null != date) {
                mDialogDate.setTime(date);
            }
            datePickerDialog =
                    DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
                                int dayOfMonth) {
                            mDialogDate.set(year, monthOfYear, dayOfMonth,
                                    mDialogDate.get(Calendar.HOUR_OF_DAY),
                                    mDialogDate.get(Calendar.MINUTE));
                            // Date-only values are stored in yyyy-MM-dd form.
                            item.setDefaultValue(
                                    DateUtils.getDateString(mDialogDate.getTime(), "yyyy-MM-dd"));
                            tv.setText(item.getDefaultValue());
                        }
                    }, mDialogDate.get(Calendar.YEAR), mDialogDate.get(Calendar.MONTH),
                            mDialogDate.get(Calendar.DAY_OF_MONTH), true);
        }
        datePickerDialog.setVibrate(true);
        // Settings shared by both modes. Years outside 1900 to 2050 cannot be chosen.
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(fragmentActivity.getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Picks a time of day starting from the parsed current value. Only the hour and minute fields
     * change, and the text from DateUtils.getTimeString becomes the item's value.
     */
    private void showAndSetTime(final FormTemplateItem item, final TextView tv) {
        if (null == mDialogDate) {
            mDialogDate = Calendar.getInstance();
        }
        Date date = DateUtils.stringTimeToTime(item.getDefaultValue());
        if (null != date) {
            mDialogDate.setTime(date);
        }
        timePickerDialog =
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {

                        mDialogDate.set(Calendar.HOUR_OF_DAY, hour);
                        mDialogDate.set(Calendar.MINUTE, minute);
                        item.setDefaultValue(DateUtils.getTimeString(mDialogDate.getTime()));
                        tv.setText(item.getDefaultValue());
                    }
                }, mDialogDate.get(Calendar.HOUR_OF_DAY), mDialogDate.get(Calendar.MINUTE), false,
                        true);
        timePickerDialog.setVibrate(true);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(fragmentActivity.getSupportFragmentManager(), "TimePickerDialog");
    }

    /**
     * Picks a date range with two chained date dialogs, both opening at today's date rather than
     * at the stored range. The value is written only when the end is not before the start.
     */
    private void showAndSetTimeSection(final FormTemplateItem item, final TextView tv) {
        if (null == mDialogDate) {
            mDialogDate = Calendar.getInstance();
        }
        datePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
                            int dayOfMonth) {
                        mDialogDate.set(year, monthOfYear, dayOfMonth,
                                mDialogDate.get(Calendar.HOUR_OF_DAY),
                                mDialogDate.get(Calendar.MINUTE));
                        startTime = DateUtils.getDateString(mDialogDate.getTime(), "yyyy-MM-dd");
                        // The field now holds the second dialog, replacing the start-date dialog.
                        datePickerDialog =
                                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePickerDialog dialog, int year,
                                            int monthOfYear, int dayOfMonth) {
                                        mDialogDate.set(year, monthOfYear, dayOfMonth,
                                                mDialogDate.get(Calendar.HOUR_OF_DAY),
                                                mDialogDate.get(Calendar.MINUTE));
                                        endTime =
                                                DateUtils.getDateString(mDialogDate.getTime(),
                                                        "yyyy-MM-dd");
                                        // Both strings use the zero-padded yyyy-MM-dd form, so
                                        // string order matches date order; an equal start and end
                                        // is accepted. On failure a toast is shown and the item
                                        // keeps its old value.
                                        if (endTime.compareTo(startTime) >= 0) {
                                            item.setDefaultValue(startTime + "," + endTime);
                                            // The row shows "start~end" with no spaces, while
                                            // label rows show " ~ ".
                                            tv.setText(startTime + "~" + endTime);
                                        } else {
                                            Utils.showToast(
                                                    R.string.approval_date_section_error_tips);
                                        }
                                    }
                                }, Calendar.getInstance().get(Calendar.YEAR), Calendar
                                        .getInstance().get(Calendar.MONTH), Calendar.getInstance()
                                        .get(Calendar.DAY_OF_MONTH), true);
                        datePickerDialog.setVibrate(true);
                        datePickerDialog.setYearRange(1900, 2050);
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(fragmentActivity.getSupportFragmentManager(),
                                "DatePickerDialog");
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance()
                        .get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        true);
        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(fragmentActivity.getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * The split sourceText of the most recently opened selector, read back by that dialog's click
     * listener.
     */
    private String[] selectorItems;

    /**
     * Offers the item's option values when present: a tap stores the option id and shows its
     * label. Otherwise it offers the comma-split sourceText, and the tapped text is both stored
     * and shown, so "Yes,No" with the second entry tapped stores "No".
     */
    private void showAndSetSelector(final FormTemplateItem item, final TextView tv) {
        List<DialogItemWithColorAdapter.ItemWithColor> items =
                new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        final List<CombboxValue> list = item.getValues();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                items.add(new DialogItemWithColorAdapter.ItemWithColor(list.get(i).getLabel(),
                        R.color.dialog_bg_normal));
            }
        } else {
            String sourceT = item.getSourceText();
            if (sourceT != null) {
                selectorItems = sourceT.split(",");
                if (null != selectorItems) {
                    for (int i = 0; i < selectorItems.length; i++) {
                        items.add(new DialogItemWithColorAdapter.ItemWithColor(selectorItems[i],
                                R.color.dialog_bg_normal));
                    }
                }
            }
        }
        final ListDialog mDialog = new ListDialog(fragmentActivity);
        mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, items));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != list && list.size() > 0) {
                    item.setDefaultValue(list.get(position).getId() + "");
                    tv.setText(list.get(position).getLabel());
                } else if (null != selectorItems && selectorItems.length > position) {
                    item.setDefaultValue(selectorItems[position]);
                    tv.setText(selectorItems[position]);
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    /**
     * Lists every department from the local database. A SQLException or missing DAO ends the
     * method without showing a dialog. The department name, not an id, becomes the item's value.
     */
    @SuppressWarnings("unchecked")
    private void showAndSelectDep(final FormTemplateItem item, final TextView tv) {
        DepartmentDaoImpl dao = null;
        try {
            dao = (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);
        } catch (SQLException e) {
            mLogger.error("SQLException:" + Utils.getStackTrace(e));
            return;
        }
        if (null == dao) {
            return;
        }
        final List<Department> datas = dao.getAllData();
        List<DialogItemWithColorAdapter.ItemWithColor> list =
                new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        if (null != datas) {
            for (int i = 0; i < datas.size(); i++) {
                list.add(new DialogItemWithColorAdapter.ItemWithColor(datas.get(i).getDeptName(),
                        R.color.dialog_bg_normal));
            }
        }
        final ListDialog mDialog = new ListDialog(fragmentActivity);
        mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, list));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                item.setDefaultValue(datas.get(position).getDeptName() + "");
                tv.setText(datas.get(position).getDeptName());
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * The current city dialog, which the selection callback clears after a pick.
     */
    CityDialog dialog = null;

    /**
     * Stores the pick as "province,city", or as the province alone when both names are equal. Area
     * selections are ignored. An existing value preselects the dialog: a value with two parts
     * passes them separately, and a single part is passed as both province and city.
     */
    private void showSelectCity(final FormTemplateItem item, final TextView tv) {
        dialog = CityDialog.newInstance();
        dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {

            @Override
            public void onAreaSelected(String provinceName, String cityName, String areaName) {}

            @Override
            public void onCitySelected(String provinceName, String cityName, int cityId) {

                if (provinceName != null && cityName != null) {
                    String citys = provinceName;
                    if (!provinceName.equals(cityName))
                        citys += "," + cityName;
                    item.setDefaultValue(citys);
                    tv.setText(citys);
                }
                dialog = null;
            }
        });
        String cityStr = item.getDefaultValue();
        if (TextUtils.isEmpty(cityStr)) {
            dialog.show(fragmentActivity);
            return;
        }
        String[] cityTemp = cityStr.split(",");
        if (null != cityTemp && cityTemp.length > 1) {
            dialog.show(fragmentActivity, cityTemp[0], cityTemp[1]);
        } else {
            dialog.show(fragmentActivity, cityStr, cityStr);
        }
    }

    /**
     * Fills the row and item last recorded in currentClickId. Code 14 takes an Employee's display
     * name; any other result, including null, clears the text to "". Codes 8 and 9 join the list's
     * labels and ids with commas, so entries A/5 and B/6 give text "A,B" and value "5,6". Any
     * other request code leaves text null and returns without changes.
     */
    @Override
    public void onDataResult(int requestCode, int resultCode, Object result) {
        String text = null;
        String valueText = null;
        switch (requestCode) {
            case 14:
                if (null != result && result instanceof Employee) {
                    Employee employee = (Employee) result;
                    text = employee.getDisplayName();
                } else {
                    text = "";
                }
                break;
            case 8:
            case 9:
                @SuppressWarnings("unchecked")
                List<CombboxValue> list = (List<CombboxValue>) result;
                StringBuffer b = new StringBuffer();
                StringBuffer v = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    b.append(list.get(i).getLabel());
                    v.append(list.get(i).getId());
                    if (i != list.size() - 1) {
                        b.append(",");
                        v.append(",");
                    }

                }
                text = b.toString();
                valueText = v.toString();
                break;
        }
        if (null == text) {
            return;
        }
        // Assumes the clicked row is still registered and keeps its value view as the third child.
        TextView tv = (TextView) ((ViewGroup) viewMaps.get(currentClickId)).getChildAt(2);
        tv.setText(text);
        FormTemplateItem foundedBean = null;
        // Items with an id of zero or less are never matched. If ids repeat, the last match is
        // updated.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getId() > 0
                    && currentClickId == items.get(i).getId()) {
                foundedBean = items.get(i);
            }
        }
        if (null != foundedBean) {
            // Record types 17 to 21 store the comma-joined ids. Every other type stores the
            // displayed text, which for type 14 is the employee's display name.
            switch (foundedBean.getFieldType()) {
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    foundedBean.setDefaultValue(valueText);
                    break;
                default:
                    foundedBean.setDefaultValue(text);
                    break;
            }

        }
    }
}
