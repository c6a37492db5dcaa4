/*
 * Edits a numeric range filter. It reads a FilterItem and a title from the intent and splits the
 * item's current label back into start and end fields. On confirm it validates the fields, writes
 * one new label into the item and returns the item with RESULT_OK. Labels take three shapes:
 * "a~b", a start followed by 以上 for an open top, and an end followed by 以下 for an open bottom.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TwoRowActivity extends CommonActivity {
    @BindView(R.id.filter_two_row_start_et)
    EditText mStartEt;

    @BindView(R.id.filter_two_row_end_et)
    EditText mEndEt;

    private String endNum;
    private String startNum;

    private String titleName;

    private FilterItem sortItem;

    @Override
    protected int getLayoutResID() {
        return R.layout.filter_two_row_layout;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ButterKnife.bind(this);

        handleIntent(getIntent());
        initView();
        handleFocus();
    }

    private void handleFocus() {
        // Posting defers focus and cursor placement until setup is done, when the text set by
        // handleIntent is already in the field.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mStartEt.requestFocus();
                if (mStartEt.getText() != null) {
                    mStartEt.setSelection(mStartEt.getText().length());
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        titleName = intent.getStringExtra("titleName");
        sortItem = (FilterItem) intent.getSerializableExtra("data");
        if (sortItem != null) {
            getStartNumAndEndNum(sortItem);
            if (!TextUtils.isEmpty(startNum)) {
                mStartEt.setText("" + startNum);
            }

            if (!TextUtils.isEmpty(endNum)) {
                mEndEt.setText("" + endNum);
            }
        }
    }

    /**
     * 获取开始值和结束值
     * @param item
     */
    private void getStartNumAndEndNum(FilterItem item) {
        // Only the last non-null selected value is parsed. For "100~200", start becomes 100 and
        // end becomes 200. For "100以上", the split yields one part, so only the suffix check sets
        // start to 100; "50以下" sets only end to 50.
        if (item.getSelItemValue() != null) {
            String temped = null;
            for (int i = 0; i < item.getSelItemValue().size(); i++) {
                if (item.getSelItemValue().get(i) != null) {
                    temped = item.getSelItemValue().get(i).getLabel();
                }
            }

            if (temped != null) {
                String[] strs = temped.split("~");
                if (strs != null && strs.length > 1) {
                    startNum = strs[0];
                    endNum = strs[1];
                }

                if (temped.contains("以上")) {
                    startNum = temped.replace("以上", "");
                }

                if (temped.contains("以下")) {
                    endNum = temped.replace("以下", "");
                }
            }
        }
    }

    private void initView() {
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.confirm);
        // sortItem must be non-null here, so the caller has to pass the data extra.
        getTopbarTitle().setText("" + sortItem.getLabel());
        handleIsInputNum();
    }

    private void handleIsInputNum() {
        // 净赚金额允许输入负数
        if ("净赚金额".equals(sortItem.getLabel())) {
            mStartEt.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            mEndEt.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        } else {
            mStartEt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            mEndEt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // A null result means handleConfirm has already shown a toast, so the screen stays open.
        String dataEt = handleConfirm(mStartEt.getText().toString(), mEndEt.getText().toString());
        if (TextUtils.isEmpty(dataEt)) {
            return;
        }

        List<FilterItemValue> itemValues = new ArrayList<FilterItemValue>();
        FilterItemValue itemValue = new FilterItemValue();
        char continueChar = '~';
        // If one side is empty, the joined "a~b" becomes an open range. Start 10 with an empty end
        // gives "10~", which is rewritten to "10以上"; an empty start with end 5 gives "~5", which
        // becomes "5以下". handleConfirm never returns a bare "~", so at most one rewrite applies.
        if (continueChar == dataEt.charAt(dataEt.length() - 1)) {
            dataEt = mStartEt.getText().toString() + "以上";
        }

        if (continueChar == dataEt.charAt(0)) {
            dataEt = mEndEt.getText().toString() + "以下";
        }

        itemValue.setLabel(dataEt);
        itemValues.add(itemValue);
        // Replaces any earlier selection with this single value.
        sortItem.setSelItemValue(itemValues);
        Intent intent = new Intent();
        intent.putExtra("data", sortItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String handleConfirm(String startStr, String endStr) {
        String err_str = null;
        try {
            // Both fields empty is rejected. The start-above-end check runs only when both are
            // present and uses BigInteger so long inputs compare exactly; for example, 30 and 20
            // is rejected. Input such as a lone minus lands in the catch, and err_str stays null.
            if (TextUtils.isEmpty(startStr) && TextUtils.isEmpty(endStr)) {
                Utils.showToast("开始区间和结束区间不能全为空");
            } else if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr) && new BigInteger(startStr).compareTo(new BigInteger(endStr)) > 0) {
                Utils.showToast("开始区间不能大于结束区间");
            } else {
                err_str = startStr + "~" + endStr;
            }
        } catch (NumberFormatException e) {
            Utils.showToast("请输入有效的数字");
        }
        return err_str;
    }
}
