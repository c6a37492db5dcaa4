/*
 * Shows employees as avatar cells in a RecyclerView and reports taps through an optional listener.
 * Each bound item view carries its employee as its tag. The adapter itself is the single click
 * listener for every cell and reads that tag back to tell the listener which employee was tapped.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.MyViewHolder> implements View.OnClickListener {
    private Activity activity;
    /**
     * Own copy of the employees; setItems replaces it and refreshes.
     */
    private ArrayList<Employee> items = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public ContactsRecyclerAdapter(Activity activity, ArrayList<Employee> items) {
        this.activity = activity;
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
    }

    //define interface
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Employee data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setItems(ArrayList<Employee> items) {
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits through it need notifyDataSetChanged to show.
     */
    public List<Employee> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag is reset on every bind, since a recycled view would otherwise report the
        // employee it showed before.
        holder.itemView.setTag(this.items.get(position));
        Employee employee = this.items.get(position);
        // Views are looked up on each bind because MyViewHolder keeps no references to them.
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.icon);
        TextView tvEmpHeader = (TextView) holder.itemView.findViewById(com.sytalin.saas.icrm.R.id.header);
        // The icon is loaded only when both id and display name are present; otherwise the views
        // are cleared.
        if (employee.getId()!=null&& StringUtils.hasLength(employee.getDisplayName())){
            UserIconUtil.getUserIcon(employee.getId(), employee.getDisplayName(), imageView, tvEmpHeader);
        } else {
            imageView.setImageDrawable(null);
            tvEmpHeader.setText("");
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(activity).inflate(com.sytalin.saas.icrm.R.layout.contacts_gridview_item, null);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        // The adapter is the one listener for all cells; onClick tells them apart only by the tag
        // set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return myViewHolder;

    }

    /**
     * 每个Item的回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored until setOnItemClickListener has been called.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (Employee) v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }

    }

}
