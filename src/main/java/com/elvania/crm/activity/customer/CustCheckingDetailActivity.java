/*
 * Shows the details of one duplicate-check item handed over in the launching intent's "item"
 * extra. It fills a name label and a description whose wording depends on the item's type.
 * initData relies on tvName and tvDescribe having already been bound by findView.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.CustomerCheckingItem;

/**
 * 类说明：查重提示界面
 * 
 */
public class CustCheckingDetailActivity extends CommonActivity {
	
	private CustomerCheckingItem item;
	private TextView tvName;//标题
	private TextView tvDescribe;//描述内容
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(null, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.customer_checking_detail);
        
        Intent intent = getIntent();
        if (null != intent) {
        	// The launcher must supply a serialized CustomerCheckingItem under "item"; initData
        	// dereferences item without a null check.
        	item = (CustomerCheckingItem) intent.getSerializableExtra("item");
        }
        initData();
    }
    
    private void initData(){
        tvName.setText(item.getCustomerName());
        // Type 1 shows the description alone, types 3 and 4 append the pool name after it, and any
        // other type puts the item's name first (for example, type 2 gives name then description).
        if(item.getType() == 1){
        	tvDescribe.setText(item.getDescribre());
    	}else if(item.getType() == 3 || item.getType() == 4){
    		tvDescribe.setText(item.getDescribre() + item.getPoolName());
    	}else{
    		tvDescribe.setText(item.getName() + item.getDescribre());
    	}
    }

    @Override
	protected void findView() {
		super.findView();
		tvName = (TextView) findViewById(R.id.checking_detail_name);
		tvDescribe = (TextView) findViewById(R.id.checking_detail_describe);
	}
	
	@Override
	protected void onTvLeftClick() {
		onBackPressed();
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.act_customer_checking_detail;
	}
}
