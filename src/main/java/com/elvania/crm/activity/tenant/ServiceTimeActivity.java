/*
 * Shows a tenant's service start and end times on a read-only screen. initData reads a TenantInfo
 * from the serializable "data" extra and fills the two labels through showData, which relies on
 * findView having bound them.
 */
package com.elvania.crm.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.TenantInfo;

/**
 * 查看 服务起止日期
 */
public class ServiceTimeActivity extends CommonActivity {

	
	private TenantInfo info;
	private TextView tvStartTime,tvEndTime;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_servicetime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.tenant_service_time);
		initData();
	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// If there is no intent, or the intent holds no TenantInfo, the screen closes at once
		// instead of showing empty labels.
		if(intent != null){
			info = (TenantInfo)intent.getSerializableExtra("data");
			if(info != null){
				showData();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}


	/**
	 * 显示数据
	 */
	private void showData() {
		tvStartTime.setText(info.getStartTime());
		tvEndTime.setText(info.getEndTime());
	}


	@Override
	protected void findView() {
		super.findView();
		
		tvStartTime = (TextView)findViewById(R.id.servicetime_start);
		tvEndTime = (TextView)findViewById(R.id.servicetime_end);
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

}
