/*
 * Edits the value of one filter item. The item's label becomes the title, type 6 switches the
 * field to decimal number input, and the first selected value, if there is one, is pre-filled.
 * Save replaces the item's selection with the trimmed text and returns that same item with
 * RESULT_OK. Back finishes without setting a result here.
 */
package com.elvania.crm.fragment.fiter;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.XClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a text filter (type 6: a number). The FilterItem arrives and returns under the "data"
 * key; an empty field clears the selection.
 */
public class TextFilterActivity extends CommonActivity {

	XClearEditText textEd;

	FilterItem    filterItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.save);
		// Required: without a "data" extra, filterItem is null and getLabel throws on the next
		// line.
		filterItem = (FilterItem) getIntent().getSerializableExtra("data");
		getTopbarTitle().setText(filterItem.getLabel());
		// The type extra defaults to 0, so only an explicit 6 changes the input type.
		if (getIntent().getIntExtra("type", 0) == 6) {
			textEd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		List<FilterItemValue> selItemValues = filterItem.getSelItemValue();
		// Only the first selected value is shown; any later ones are ignored.
		if (selItemValues != null && selItemValues.size() > 0 && selItemValues.get(0).getValue() != null) {
			textEd.setText(selItemValues.get(0).getValue());
			// Puts the cursor at the end of the pre-filled text.
			textEd.setSelection(textEd.getText().toString().length());
		}
	}

	@Override
	protected void findView() {
		super.findView();
		textEd = (XClearEditText) findViewById(R.id.customer_text_filter_ed);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.text_filter;
	}

	@Override
	protected void onTvLeftClick() {
		super.onTvLeftClick();
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		String value = textEd.getText().toString().trim();
		if (StringUtils.hasLength(value)) {
			List<FilterItemValue> lists = new ArrayList<FilterItemValue>();
			FilterItemValue itemValue = new FilterItemValue();
			// Label and value get the same text: typing 12.5 stores 12.5 as both.
			itemValue.setLabel(value);
			itemValue.setValue(value);
			lists.add(itemValue);
			filterItem.setSelItemValue(lists);
		} else {
			filterItem.setSelItemValue(null);
		}

		Intent intent = new Intent();
		intent.putExtra("data", filterItem);
		setResult(RESULT_OK, intent);
		finish();
	}
}
