/*
 * Edits a two-number range for a sales-amount filter and hands the updated FilterItem back to the
 * caller. onCreate fills the two fields from the item's current value. The save button then sets
 * the item's value, clears it, or refuses when only one field is filled.
 */
package com.elvania.crm.fragment.fiter;

import android.content.Intent;
import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.XClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SalesAmountFilterActivity extends CommonActivity{

	XClearEditText salesOneTv;
	XClearEditText salesTwoTv;

	FilterItem    filterItem;
	private String unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.save);
		// The "data" extra must hold a FilterItem, since its label is read on the next lines;
		// "type" is shown in brackets after the label.
		filterItem = (FilterItem) getIntent().getSerializableExtra("data");
		unit = getIntent().getStringExtra("type");
		getTopbarTitle().setText(filterItem.getLabel() + "("+unit+")");

		List<FilterItemValue> selItemValues = filterItem.getSelItemValue();
		if(selItemValues != null && selItemValues.size() > 0){
			String value = selItemValues.get(0).getValue();
			// The stored value is split at its first comma, so "100,500" fills "100" and "500".
			// Values without a comma leave both fields empty.
			if(StringUtils.hasLength(value) && value.indexOf(",") != -1){
				salesOneTv.setText(value.substring(0, value.indexOf(",")));
				salesOneTv.setSelection(salesOneTv.getText().toString().length());
				salesTwoTv.setText(value.substring(value.indexOf(",") + 1, value.length()));
			}
		}

	}

	@Override
	protected void findView() {
		super.findView();
		salesOneTv = (XClearEditText) findViewById(R.id.sale_amount_one_ed);
		salesTwoTv = (XClearEditText) findViewById(R.id.sale_amount_two_ed);
		salesOneTv.setmClearDrawable(0);
		salesTwoTv.setmClearDrawable(0);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.sales_amount_filter;
	}

	@Override
	protected void onTvLeftClick() {
		super.onTvLeftClick();
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		String valueOne = salesOneTv.getText().toString();
		String valueTwo = salesTwoTv.getText().toString();
		// 如果有一个不为null, 则都不为null
		boolean flag = true;
		// Both filled gives one value; both empty clears the selection. Exactly one filled sets
		// flag to false, shows the tip and keeps the screen open.
		if(StringUtils.hasLength(valueOne) && StringUtils.hasLength(valueTwo)){
			List<FilterItemValue> lists = new ArrayList<FilterItemValue>();
			FilterItemValue itemValue = new FilterItemValue();
			itemValue.setLabel(valueOne + "~" + valueTwo + getString(R.string.unit_yuan));
			// Stored as "one,two", the same form that onCreate splits when the screen is opened
			// again.
			itemValue.setValue(valueOne + "," + valueTwo);
			lists.add(itemValue);
			filterItem.setSelItemValue(lists);
		}else if(!StringUtils.hasLength(valueOne) && !StringUtils.hasLength(valueTwo)){
			filterItem.setSelItemValue(null);
		} else {
			flag = false;
		}

		if(!flag){
			showToast(R.string.sales_tip);
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("data", filterItem);
		setResult(RESULT_OK, intent);
		finish();
	}
}
