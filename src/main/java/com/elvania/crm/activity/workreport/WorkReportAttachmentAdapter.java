/*
 * Backs a list of work-report attachments. Each row shows a thumbnail for picture files or a type
 * icon for other files, plus the name, formatted size, date and, when editable, a delete control.
 * Items arrive through the constructor, setItems, addFile or addPictrues; the add methods skip
 * entries the list already contains and refresh the view. The delete listener removes an entry and
 * records its mongodb file id in deleteIds, which a caller reads through getDeleteIds.
 */
package com.elvania.crm.activity.workreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.contract.ContractUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkReportAttachmentAdapter extends BaseAdapter {
	private ArrayList<WorkReportAttachment> items;
	private Context context;
	private String requestImageUrl;
	private boolean editable;
	/**
	 * Only removed attachments that have a mongodb file id are recorded here. Entries are appended
	 * and never cleared by this class.
	 */
	private ArrayList<String> deleteIds = new ArrayList<>();

	public WorkReportAttachmentAdapter(Context mContext, ArrayList<WorkReportAttachment> mItems, boolean isEditable) {
		items = mItems;
		context = mContext;
		editable = isEditable;
		// getView joins this prefix with an attachment's mongodb file id to form the image
		// address.
		requestImageUrl = "http://files.example";
	}

	public ArrayList<WorkReportAttachment> getItems() {
		return items;
	}

	public void setItems(ArrayList<WorkReportAttachment> items) {
		// Swaps the list reference without calling notifyDataSetChanged, so the caller must
		// refresh the view itself.
		this.items = items;
	}

	public ArrayList<String> getDeleteIds() {
		return deleteIds;
	}

	public void addFile(final WorkReportAttachment mItem) {
		if (mItem == null) {
			return;
		}
		if (items == null) {
			items = new ArrayList<>();
		}
		// contains relies on WorkReportAttachment.equals, so an equal attachment already in the
		// list is not added again.
		if (!items.contains(mItem)) {
			items.add(mItem);
		}
		notifyDataSetChanged();
	}

	public void addPictrues(List<WorkReportAttachment> pictrues) {
		if (pictrues == null) {
			return;
		}
		if (items == null) {
			items = new ArrayList<>();
		}
		// Only existing items are checked, so duplicates inside pictrues itself are kept. For
		// example, the same new picture passed twice in one call is added twice.
		List<WorkReportAttachment> temp = new ArrayList<>();
		for (WorkReportAttachment item : pictrues) {
			if (!items.contains(item)) {
				temp.add(item);
			}
		}
		items.addAll(temp);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An unset list counts as zero rows.
		int size = 0;
		if (items != null) {
			size = items.size();
		}
		return size;
	}

	@Override
	public WorkReportAttachment getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its ViewHolder is kept as the
		// tag so later binds reuse the looked-up child views.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.task_attachment_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkReportAttachment item = getItem(position);
		if (item != null) {
			String filePath = null;
			// Picture files pick an image source in order. A fileUrl containing the host string is
			// used directly; otherwise the mongodb file id builds prefix + "/" + id; failing that
			// the local filePath is used, else fileUrl.
			if (FileUtils.isPictrue(FileUtils.getExtensionByFileName(item.getName()))) {
				String fileUrl = item.getFileUrl();
				if (StringUtils.hasLength(fileUrl) && fileUrl.contains("files.example")) {
					filePath = fileUrl;
				} else {
					String mongodbFileId = item.getMongodbFileId();
					filePath = item.getFilePath();
					if (mongodbFileId != null) {
						filePath = requestImageUrl + "/" + mongodbFileId;
					} else if (filePath == null) {
						filePath = fileUrl;
					}
				}

				ImageUtil.loadImage(filePath, holder.ivPictrue, 0, R.drawable.s_icon_loading_mini,
						R.mipmap.photo_album_child_null, R.mipmap.photo_album_child_null, null);
			} else {
				int iconResId = FileUtils.getIconResId(item.getName());
				holder.ivPictrue.setImageResource(iconResId);
			}
			String createDate = item.getCreatedDate();
			// Longer dates are cut to their first ten characters. Null values and values of ten
			// characters or fewer are shown unchanged.
			if (createDate != null && createDate.length() > 10) {
				createDate = createDate.substring(0, 10);
			}
			Long fileSize = item.getFilesize();
			holder.tvName.setText(item.getName());
			holder.tvSize.setText(NumberUtils.displayFileSize(fileSize, 2));
			holder.tvDate.setText(createDate);
			// The listener is rebuilt on every bind so that a recycled row deletes the attachment
			// it now shows.
			holder.tvDelete.setOnClickListener(new OnDeleteClickListener(item));
		}
		return convertView;
	}

	/**
	 * 删除监听
	 */
	class OnDeleteClickListener implements View.OnClickListener {
		private WorkReportAttachment item;

		public OnDeleteClickListener(WorkReportAttachment mItem) {
			item = mItem;
		}

		@Override
		public void onClick(View v) {
			// The attachment leaves both the list returned by ContractUtil.getContractAttachment()
			// and this adapter's list before its id is recorded and the view refreshed.
			ContractUtil.getContractAttachment().remove(item);
			items.remove(item);
			String id = item.getMongodbFileId();
			if (id != null) {
				deleteIds.add(id);
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		private ImageView ivPictrue;
		private TextView tvName;
		private TextView tvSize;
		private TextView tvDate;
		private TextView tvDelete;

		public ViewHolder(View convertView) {
			ivPictrue = convertView.findViewById(R.id.iv_pictrue);
			tvName = convertView.findViewById(R.id.tv_name);
			tvSize = convertView.findViewById(R.id.tv_size);
			tvDate = convertView.findViewById(R.id.tv_date);
			tvDelete = convertView.findViewById(R.id.tv_delete);
			// editable is read when the holder is built, hiding the delete control for read-only
			// lists.
			if (!editable) {
				tvDelete.setVisibility(View.GONE);
			}
		}
	}
}
