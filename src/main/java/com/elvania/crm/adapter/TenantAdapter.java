/*
 * Shows each tenant's name and marks the row whose dbid equals the id DataUtils reports as
 * current. Rows are inflated through the application's shared inflater and reused through
 * convertView. The mark's visibility is set on every bind, so a reused row does not keep a stale
 * mark.
 */
package com.elvania.crm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;

import java.util.List;

/**
 * Companies (tenants) of the logged-in account; the current one is marked.
 */
public class TenantAdapter extends BaseAdapter {

    private List<Tenant> items;

    public TenantAdapter(List<Tenant> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Tenant getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.tenant_item, parent, false);
        }
        Tenant tenant = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_tenant_name)).setText(tenant.getServicesname());
        // Read on each bind, so after the tenant changes, a notifyDataSetChanged moves the mark.
        Long currentDbId = DataUtils.getDbId();
        // A null current id marks no row; equals compares the Long values, not references.
        boolean current = currentDbId != null && currentDbId.equals(tenant.getDbid());
        convertView.findViewById(R.id.iv_tenant_current).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
