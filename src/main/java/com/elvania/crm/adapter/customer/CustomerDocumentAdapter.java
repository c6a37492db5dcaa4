/*
 * Lists customer documents as swipeable rows. Type 0 is a folder, shown with a folder icon, a
 * visible more arrow and a "more" swipe action; type 1 is a file, shown with an icon chosen from
 * its file name and no more action. Both swipe buttons share one click listener and carry the
 * document as their tag, so that listener can tell which document was acted on. Each row shows the
 * updated date, or the created date when that is empty.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;

public class CustomerDocumentAdapter extends SwipeLayoutAdapter<CustDocument> {

    /**
     * Shared by the more and delete buttons; set it before rows are bound, because it is read when
     * each action view is bound.
     */
    private View.OnClickListener onClickListener;
    private String module;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public List<CustDocument> getDocumentList() {
        return items;
    }

    public void setDocumentList(List<CustDocument> documentList) {
        this.items = documentList;
    }

    /**
     * mContext and itemCliclListener are fields inherited from SwipeLayoutAdapter and are filled
     * in here.
     */
    public CustomerDocumentAdapter(Context mContext, List<CustDocument> customerList, SwipeLayoutAdapter.ItemClickListener itemCliclListener) {
        super(mContext, R.layout.customer_document_file, R.layout.document_list_action, DisplayUtil.getWindowWidth());
        this.mContext = mContext;
        this.items = customerList;
        this.itemCliclListener = itemCliclListener;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CustDocument getItem(int position) {
        // Returns null for a null list; a bad position still throws.
        return items != null ? items.get(position) : null;
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView parent) {
        // The superclass binding runs first, before this class fills in the row.
        super.setContentView(contentView, position, parent);
        ViewHolder viewHolder = null;
        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.customer_document_file, null);
            viewHolder = new ViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            // The holder is cached in the view's tag and built on first use when the tag is empty.
            viewHolder = (ViewHolder) contentView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);
            }
        }

        CustDocument custDocument = getItem(position);
        if (custDocument != null) {
            int type = custDocument.getType();
            Resources resources = mContext.getResources();

            if (type == 0) {
                viewHolder.ivFileIcon.setImageDrawable(resources.getDrawable(R.mipmap.icon_folder));
                viewHolder.ivMore.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                // FileUtils maps the document's name to an icon resource.
                int resourceId = FileUtils.getIconResId(custDocument.getName());
                viewHolder.ivFileIcon.setImageDrawable(resources.getDrawable(resourceId));
                viewHolder.ivMore.setVisibility(View.GONE);
            }

            viewHolder.tvFileName.setText(custDocument.getName());
            // A null or empty updated date falls back to the created date.
            viewHolder.tvDate.setText(StringUtils.hasLength(custDocument.getUpdatedDate()) ? custDocument.getUpdatedDate()
                    : custDocument.getCreatedDate());
        }
    }

    @Override
    public void setActionView(View contentView, final int position, HorizontalScrollView parent) {
        CustDocument custDocument = getItem(position);
        // Without a view or a document there is nothing to bind.
        if (contentView == null || custDocument == null) {
            return;
        }
        View moreAction = contentView.findViewById(R.id.action_0);
        View deleteAction = contentView.findViewById(R.id.action_2);

        int type = custDocument.getType();
        if (type == 0) {
            moreAction.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            moreAction.setVisibility(View.GONE);
        }

        moreAction.setOnClickListener(onClickListener);
        deleteAction.setOnClickListener(onClickListener);
        // Tags attach the document, so the shared listener can read it from the clicked view.
        moreAction.setTag(custDocument);
        deleteAction.setTag(custDocument);
    }

    public void setModule(String module) {
        this.module = module;
    }

    class ViewHolder {
        ImageView ivFileIcon;
        TextView tvFileName;
        TextView tvDate;
        ImageView ivMore;
        View vBottomLine;

        public ViewHolder(View contentView) {
            this.ivFileIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
            this.tvFileName = (TextView) contentView.findViewById(R.id.tv_name);
            this.tvDate = (TextView) contentView.findViewById(R.id.tv_date);
            this.ivMore = (ImageView) contentView.findViewById(R.id.iv_more);
            this.vBottomLine = contentView.findViewById(R.id.v_bottom_line);
        }

    }

}
