/*
 * Shows one competitor read-only: onCreate sets the back button and the title, then fills the data
 * view from the serialized CustomerBase in the intent.
 */
package com.elvania.crm.activity.opportunity;

import android.os.Bundle;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.widget.customer.CustomDataView;
import com.sytalin.saas.icrm.R;

/**
 * 竞争对手详情：按字段定义只读显示一条竞争对手
 */
public class OppoCompetitorDetailActivity extends CommonActivity {

	private CustomDataView dataView;

	@Override
	protected int getLayoutResID() {
		return R.layout.sales_oppo_competitor_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.sales_competitor_detail_title);
		// Without a "competiterData" extra the screen shows only its top bar over an empty data
		// view.
		CustomerBase competitor = (CustomerBase) getIntent().getSerializableExtra("competiterData");
		if (competitor != null) {
			dataView.addFromItem(competitor.getItems(), competitor.getEntity(), this, 3);
		}
	}

	@Override
	protected void findView() {
		super.findView();
		dataView = (CustomDataView) findViewById(R.id.sales_competitor_detail_view);
	}

	@Override
	protected void onTvLeftClick() {
		// The left top-bar button is the back arrow set in onCreate, so tapping it only closes
		// this screen.
		finish();
	}
}
