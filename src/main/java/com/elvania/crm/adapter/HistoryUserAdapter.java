/*
 * Lists saved login accounts, one row per Login, each with a clear icon that asks for confirmation
 * before deleting. A tap on the icon notifies the DeleteUserObserver through onConfirmDelete and
 * then opens a ConfirmDialog. Only the dialog's confirm button deletes the Login through the DAO,
 * removes the row from the list and reports the account name through onUserDeleted. The adapter
 * changes the caller's list in place, so whoever passed it in sees each removal.
 */
package com.elvania.crm.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.sql.SQLException;
import java.util.List;

public class HistoryUserAdapter extends BaseAdapter {

    /**
     * Callback pair for the delete flow: onConfirmDelete fires when the clear icon is tapped,
     * before the dialog appears, and onUserDeleted fires after the row has left the list.
     */
    public interface DeleteUserObserver {
        void onUserDeleted(String userName);

        void onConfirmDelete();
    }

    private FragmentActivity activity;
    private List<Login> items;
    /**
     * Stays null if the constructor's lookup throws; the confirm handler then skips the database
     * delete but still removes the row.
     */
    private LoginDaoImpl loginDao;
    private DeleteUserObserver deleteUserObserver;

    public void setDeleteUserObserver(DeleteUserObserver deleteUserObserver) {
        this.deleteUserObserver = deleteUserObserver;
    }

    public HistoryUserAdapter(FragmentActivity activity, List<Login> items) {
        this.activity = activity;
        this.items = items;
        try {
            // The cast expects the helper to return a LoginDaoImpl for Login; an SQLException is
            // only printed, which leaves loginDao null.
            loginDao = (LoginDaoImpl) DBHelper.getInstance().getDao(Login.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Login getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own ViewHolder and listener.
        convertView = View.inflate(activity, R.layout.history_user_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        final Login item = getItem(position);
        item.getUserId();
        String userName = item.getUserName();
        item.getDisplayName();
        holder.tvUserName.setText(userName);
        // The listener keeps both the Login and this row's position; removeItem later uses that
        // position to drop the entry.
        holder.ivClear.setOnClickListener(new OnClearClickListener(item, position));

        return convertView;
    }

    /***
     * 删除历史用户
     *
     * @param position
     */
    private void removeItem(int position) {
        // Removes by index from the list given to the constructor, then refreshes so getCount
        // reflects the shorter list.
        items.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivIcon;        // 头像
        ImageView ivClear;       // 删除
        TextView tvIcon;         // 头像对应的显示
        TextView tvUserName;     // 账号名称

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ivClear = (ImageView) view.findViewById(R.id.iv_clear);
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvUserName = (TextView) view.findViewById(R.id.tv_username);
        }
    }

    /***
     * 列表条目的xx图标的点击删除监听器
     */
    class OnClearClickListener implements View.OnClickListener {
        private Login login;
        private int position;

        public OnClearClickListener(Login login, int position) {
            this.login = login;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The observer hears about the attempt before the dialog shows, even if the user then
            // cancels.
            if (deleteUserObserver != null) {
                deleteUserObserver.onConfirmDelete();
            }

            // The prompt is the fixed text followed by the account name and a question mark.
            showConfirmDialog("\u4f60\u786e\u5b9a\u5220\u9664\u793a\u4f8bCRM\u8d26\u53f7".concat(
                    login.getUserName()).concat("?"), login, position);

        }

    }


    /***
     * 确定提示框
     *
     * @param message 传递的信息
     */
    private void showConfirmDialog(String message, final Login login, final int position) {

        Resources r = activity.getResources();

        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        // The buttons take their labels from the app's delete and cancel string resources.
        confirmDialog.setmConfirmText(r.getString(R.string.delete));
        confirmDialog.setmCancelText(r.getString(R.string.cancel));

        confirmDialog.setMessageText(message);

        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On confirm the order is: dismiss, delete from the database, remove from the list
                // and refresh, then pass the name to the observer.
                confirmDialog.dismiss();
                if (loginDao != null) {
                    try {
                        loginDao.delete(login);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                removeItem(position);

                if (deleteUserObserver != null) {
                    deleteUserObserver.onUserDeleted(login.getUserName());
                }
            }
        });

        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is deleted and the observer is not
                // called.
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

}
