/*
 * Shows the people a work report is sent to for checking, one row per user id string, with an
 * avatar, the employee name and a check marker. The marker appears only when the optional
 * check-info map records status 1 for that user. When the map is unset, no marker shows.
 */
package com.elvania.crm.adapter.workreport;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.workreport.WorkReportCheckInfo;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.HashMap;
import java.util.List;

public class WorkReportCheckerAdapter extends DataAdapter<String> {

	private FragmentActivity context;
	private HashMap<Long, WorkReportCheckInfo> checkInfoMap;

	public WorkReportCheckerAdapter(FragmentActivity context, List<String> datas) {
		super(context, datas);
		this.context = context;
	}

	@Override
	public int[] getFindViewByIDs() {
		return new int[] { R.id.work_report_checker_icon, R.id.work_report_checker_name,
				R.id.work_report_checker_isCheck };
	}

	/**
	 * The map is keyed by numeric user id while rows hold ids as strings, so renderData converts
	 * each id with Long.valueOf. The setter does not redraw rows itself.
	 */
	public void setCheckInfoMap(HashMap<Long, WorkReportCheckInfo> checkInfoMap) {
		this.checkInfoMap = checkInfoMap;
	}

	@Override
	public View getLayout(int pos, DataViewHolder holder) {
		return getResourceView(R.layout.work_report_checker_item);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, View itemView) {
		final RoundCircleImageView userIcon = holder.getView(RoundCircleImageView.class,
				R.id.work_report_checker_icon);
		String checkerId = getItemT(position);
		// Resets to the default avatar first, so a recycled row does not keep the previous user's
		// picture while the new one loads.
		userIcon.setImageResource(R.mipmap.icon_user_default);
		// An empty id gives a blank name, a hidden marker and no icon load.
		if (TextUtils.isEmpty(checkerId)) {
			holder.getView(TextView.class, R.id.work_report_checker_name).setText("");
			holder.getView(TextView.class, R.id.work_report_checker_isCheck).setVisibility(View.GONE);
			return;
		}
		// Long.valueOf throws NumberFormatException for an id that is not numeric.
		UserIconUtil.loadUserIcon(Long.valueOf(checkerId), new SimpleImageLoadingListener() {
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				userIcon.setImageBitmap(loadedImage);
			}
		});

		TextView userName = holder.getView(TextView.class, R.id.work_report_checker_name);
		userName.setText(DataUtils.getEmployeeName(Long.valueOf(checkerId).longValue()));
		TextView isCheck = holder.getView(TextView.class, R.id.work_report_checker_isCheck);
		boolean isshow = false;
		// For example, a map {42 → status 1} shows the marker on row "42"; status 0 or a missing
		// entry hides it.
		if (checkInfoMap != null && checkInfoMap.containsKey(Long.valueOf(checkerId))
				&& checkInfoMap.get(Long.valueOf(checkerId)).getStatus() == 1) {
			isshow = true;
		}
		if (isshow) {
			isCheck.setVisibility(View.VISIBLE);
		} else {
			isCheck.setVisibility(View.GONE);
		}
	}

}
