/*
 * List adapter that shows the members of an IM team, turning each member's account into a locally
 * stored Employee for the icon and name. A remove button appears only when the current account is
 * the team creator, and never on the creator's own row. Tapping it opens a ConfirmDialog: if the
 * list holds exactly two members it offers to dismiss the team, otherwise it offers to remove that
 * member. Both actions call the NIM TeamService asynchronously and report the result by toast.
 * addAndShowItems merges members by account, removeItem drops a member by account, and both
 * refresh the list.
 */
package com.elvania.crm.adapter.im;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.elvania.crm.activity.im.GroupMembersActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {
    /**
     * Backing list; getCount treats null as empty, and addAndShowItems creates it when it is null.
     */
    private List<TeamMember> items;
    private GroupMembersActivity activity;
    /**
     * Creator's account, compared with DataUtils.getAccount() on every bind; it must not be null
     * because getView calls equals on it.
     */
    private String teamCreator;

    public List<TeamMember> getItems() {
        return items;
    }

    /**
     * Replaces the list without notifying the adapter, so the view refreshes only on a later
     * notifyDataSetChanged.
     */
    public void setItems(List<TeamMember> items) {
        this.items = items;
    }

    public GroupMembersAdapter(GroupMembersActivity activity, List<TeamMember> items, String teamCreator) {
        this.activity = activity;
        this.items = items;
        this.teamCreator = teamCreator;
    }

    /**
     * Upserts by account: each incoming member replaces the listed member with the same account in
     * place, or is appended. For example, [a,b] merged with [b',c] gives [a,b',c]. A null argument
     * changes nothing and triggers no refresh.
     */
    public void addAndShowItems(List<TeamMember> data) {
        if (data != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (TeamMember member : data) {
                int i = 0;
                while (i < items.size() && !member.getAccount().equals(items.get(i).getAccount())) {
                    i++;
                }
                // i equal to size means the scan found no matching account.
                if (i < items.size()) {
                    items.set(i, member);
                } else {
                    items.add(member);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first member with a matching account and refreshes only when something was
     * removed. Returning right after the remove keeps the for-each iterator from advancing over
     * the changed list. The return value tells whether a match was found.
     */
    public boolean removeItem(TeamMember deleteItem) {
        if (items != null && deleteItem != null) {
            for (TeamMember item1 : items) {
                if (item1.getAccount().equals(deleteItem.getAccount())) {
                    items.remove(item1);
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TeamMember getItem(int position) {
        // Throws if items is null or position is out of range; the ListView stays within getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycles rows: a new row is inflated once and its holder kept in the view tag, and
        // reused rows read that holder back instead of looking up their children again.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.group_members_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamMember tm = getItem(position);
        if (tm != null) {
            // The member's IM account is the lookup key for the stored employee; rows with no
            // stored employee are blanked.
            Employee employee = EmployeeDaoImpl.getInstance().getEmployee(tm.getAccount());
            if (employee != null) {
                UserIconUtil.displayUserIcon(employee.getId(), holder.icon, true);
                holder.title.setText(employee.getDisplayName());

                if (teamCreator.equals(DataUtils.getAccount()) && !tm.getAccount().equals(DataUtils.getAccount())) {//群主才能删人
                    holder.remove.setVisibility(View.VISIBLE);
                    // A fresh listener is bound each time so that a recycled row acts on this
                    // member and not on the one it showed before.
                    holder.remove.setOnClickListener(new OnRemoveBottonClicklistener(tm, employee));
                } else {
                    holder.remove.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row from acting on its previous
                    // member.
                    holder.remove.setOnClickListener(null);
                }
            } else {
                // Blanked so a recycled row does not keep showing a previous member's icon and
                // name.
                holder.icon.setImageDrawable(null);
                holder.title.setText(null);
                holder.remove.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Captures the row's member and employee, so the prompt text and the server call target that
     * person.
     */
    class OnRemoveBottonClicklistener implements View.OnClickListener {
        private TeamMember item;
        private Employee employee;

        public OnRemoveBottonClicklistener(TeamMember item, Employee employee) {
            this.item = item;
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            String messageText;
            View.OnClickListener confirmListener = null;
            // With two members listed, removing the other one would leave the creator alone, so
            // the dialog offers to dismiss the whole team instead.
            if (items.size() == 2) {//如果只剩下2个人，只能解散群
                messageText = String.format(activity.getString(R.string.im_banned_dismiss_prompt));
                confirmListener = new OnDismissTeamListener(dialog, item);
            } else {
                messageText = String.format(activity.getString(R.string.im_banned_remove_prompt), employee.getDisplayName());
                confirmListener = new OnRemoveMeberListener(dialog, item);
            }
            dialog.setMessageText(messageText);
            dialog.setShowConfirm(confirmListener);
            String cancelText = activity.getResources().getString(R.string.cancel);
            dialog.setmCancelText(cancelText);
            dialog.setCenter(true);
            dialog.show();
        }

        /**
         * 解散群
         */
        class OnDismissTeamListener implements View.OnClickListener {
            private ConfirmDialog dialog;
            private TeamMember item;

            public OnDismissTeamListener(ConfirmDialog dialog, TeamMember item) {
                this.dialog = dialog;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // The dialog is closed before the asynchronous call; the team id comes from the
                // row's member.
                dialog.dismiss();

                NIMClient.getService(TeamService.class).dismissTeam(item.getTid()).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The team no longer exists, so the members screen is closed.
                        activity.finish();
                        Utils.showToast("操作成功");
                    }

                    @Override
                    public void onFailed(int code) {
//未成功的结果状态码调试方便
                        Utils.showToast("操作失败" + "：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Utils.showToast("操作失败");
                    }
                });
            }

        }

        /**
         * 踢人
         */
        class OnRemoveMeberListener implements View.OnClickListener {
            private ConfirmDialog dialog;
            private TeamMember item;

            public OnRemoveMeberListener(ConfirmDialog dialog, TeamMember item) {
                this.dialog = dialog;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Removes this member's account from the member's team on the server; on success
                // this callback only shows a toast.
                NIMClient.getService(TeamService.class).removeMember(item.getTid(), item.getAccount()).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Utils.showToast("操作成功");
                    }

                    @Override
                    public void onFailed(int code) {
//未成功的结果状态码调试方便
                        Utils.showToast("操作失败" + "：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Utils.showToast("操作失败");
                    }
                });
            }

        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    final class ViewHolder {
        ImageView icon;
        TextView title;
        ImageView remove;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            remove = (ImageView) view.findViewById(R.id.iv_remove);
            // Starts hidden; getView then sets it to VISIBLE or GONE, and only INVISIBLE keeps the
            // button's space in the row.
            remove.setVisibility(View.INVISIBLE);
        }
    }

}
