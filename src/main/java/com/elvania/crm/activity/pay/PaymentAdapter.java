/*
 * Renders each PaymentMode as a row with its logo, its name and a check mark that is visible only
 * while the mode is checked. Rows are recycled through a ViewHolder kept in the view tag, so the
 * child views are looked up only when a row is first inflated.
 */
package com.elvania.crm.activity.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.AbstractAdapter;

import java.util.List;

public class PaymentAdapter extends AbstractAdapter<PaymentMode> {

	public PaymentAdapter(Context context) {
		super(context);
	}

	public PaymentAdapter(Context context, List<PaymentMode> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_payment_mode_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.payment_name);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.payment_logo);
			holder.ivChecked = (ImageView) convertView.findViewById(R.id.payment_check);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder stored when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		PaymentMode aMode = getItem(position);
		holder.ivLogo.setImageResource(aMode.getLogoSrc());
		holder.tvName.setText(aMode.getModeName());
		// The checked state lives in the model and is set on every bind, so a recycled row never
		// keeps the mark of the item it showed before.
		holder.ivChecked.setVisibility(aMode.isChecked() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivLogo;
		ImageView ivChecked;
	}

}
