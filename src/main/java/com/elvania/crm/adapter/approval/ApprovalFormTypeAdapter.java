/*
 * Shows approval form templates as rows with an icon and a name. The adapter keeps its own list,
 * and setItems clears it and copies in the caller's entries. Icon paths not on the assets host are
 * prefixed with the access URL before loading.
 */
package com.elvania.crm.adapter.approval;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ApprovalFormTypeAdapter extends BaseAdapter {

    /**
     * Never null, so getCount works before any data is set.
     */
    private List<FormTemplate> items = new ArrayList<FormTemplate>();

    public ApprovalFormTypeAdapter(List<FormTemplate> list) {
        setItems(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FormTemplate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list leaves the adapter empty. The list is not redrawn, so callers must call
     * notifyDataSetChanged.
     */
    public void setItems(List<FormTemplate> list) {
        items.clear();
        if (list != null && list.size() > 0)
            items.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates once per recycled row and keeps the views in a tag holder so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.approval_form_type_item, null);
            holder = new ViewHolder();
            holder.formIcon = (ImageView) convertView.findViewById(R.id.form_icon);
            holder.formName = (TextView) convertView.findViewById(R.id.form_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FormTemplate formTemplate = items.get(position);
        if (formTemplate != null) {
            convertView.setContentDescription(formTemplate.getName());
            holder.formName.setText(formTemplate.getName());
            String url = formTemplate.getIcon();
            // 非资源服务器上的图标需拼接访问地址
            if (StringUtils.hasLength(url) && !url.contains("assets.example")) {
                // "icons/a.png" becomes the access URL followed by "/icons/a.png". An empty url is
                // left as it is.
                url = Config.getAccessUrl().concat("/").concat(url);
            }
            // approval_out is passed as both placeholder and error image.
            ImageUtil.loadImage(url, holder.formIcon, 10, null,
                    R.mipmap.approval_out, R.mipmap.approval_out, null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView formIcon;
        TextView formName;
    }

}
