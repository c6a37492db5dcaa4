/*
 * Shows one task, chosen by the "id" extra, inside a TaskDetailFragment and switches between
 * viewing and editing. In view mode the right top-bar button opens a popup menu (delete, edit,
 * comment), but only once the fragment reports that the detail has loaded. When the fragment
 * signals an edit through TaskEditListener, edit becomes true, the button turns into save, and
 * later presses go to the fragment's save. For a highsea customer module the fragment receives a
 * true flag, no add button is shown and right-button presses are ignored. The left button asks for
 * confirmation only while editing.
 */
package com.elvania.crm.activity.task;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends CommonActivity implements SearchDataSetAccessible<Employee> {

    private String relDynamic;

    private String module;

    private Long id;

    /**
     * Becomes true once the fragment reports editing; nothing in this class sets it back to false.
     */
    private boolean edit;

    private TaskDetailFragment taskDetailFragment;

    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    private String mItemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.task_detail_base);
        edit = false;
        Intent intent = getIntent();
        // The id is -1 when the intent has no "id" extra.
        id = intent.getLongExtra("id", -1L);
        relDynamic = intent.getStringExtra("relDynamic");
        System.out.println("relDynamic:" + relDynamic);
        module = intent.getStringExtra("module");
        mItemName = intent.getStringExtra("itemName");
        // A missing item name is passed to the fragment as "".
        if (mItemName == null) {
            mItemName = "";
        }
        // Highsea customer tasks get no add button.
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
        taskDetailFragment = TaskDetailFragment.newInstance(
                id, Common.Module.CUSTOMER_HIGHSEA.getName().equals(module), module, mItemName, 1);
        taskDetailFragment.setEditListener(new TaskEditListener() {
            @Override
            public void onEdit() {
                edit = true;
                if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
                    // Replaces the add icon with a save label, except on highsea screens, which
                    // never show the button.
                    setTvRightNext(R.string.save, 0);
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.convert_view, taskDetailFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_detail_base;
    }

    @Override
    protected void onTvLeftClick() {
        // Confirmation is needed only after editing has started; otherwise the screen closes
        // through onBackPressed.
        if (edit) {
            createDialog();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (taskDetailFragment != null) {
            taskDetailFragment.cancelSaveTask();
        }
        finish();
    }

    private void createDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(
                TaskDetailActivity.this);
        confirmDialog.setMessageText(getString(R.string.task_tag_exit_edit));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                confirmDialog.dismiss();
            }

        });
        confirmDialog.show();
    }

    /**
     * Example: not highsea and not editing, with the detail loaded, opens the menu; with the
     * detail not yet loaded the tap does nothing; while editing, it saves through the fragment.
     */
    @Override
    protected void onTvRightNextClick() {
        if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            return;
        }
        if (edit) {
            if (taskDetailFragment != null) {
                taskDetailFragment.onTvRightNextClick();
            }
        } else {
            if (taskDetailFragment != null && taskDetailFragment.isDetailLoadSuccess()) {
                showAddMenus();
            }
        }
    }

    @Override
    protected void onTvRightLastClick() {

    }
    /**
     * Rebuilt on every showAddMenus; the field keeps the latest popup so the click listener can
     * dismiss it.
     */
    NormalListPopupWindow popupWindow;

    private void showAddMenus() {
        popupWindow = PopupWindowFactory.createNormalListPopupWindow(this,
                getCommonBar(), getAddMenus());
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The positions follow the order in getAddMenus: 0 delete, 1 edit, 2 comment;
                // reordering that list requires changing these cases.
                switch (position) {
                    case 0:
                        if (taskDetailFragment != null) {
                            taskDetailFragment.deleteTask();
                        }
                        break;
                    case 1:
                        if (taskDetailFragment != null) {
                            taskDetailFragment.toEdit();
                        }
                        break;
                    case 2:
                        // The qualified this.id is needed because the onItemClick parameter named
                        // id hides the field.
                        TaskUtils.toTaskCommentActivity(TaskDetailActivity.this, TaskDetailActivity.this.id);
                        break;
                }
                // The popup closes after any item is picked.
                popupWindow.dismiss();
            }

        });
    }

    ArrayList<PopModel> addMenus;

    /**
     * The menu list is built on the first call and cached in addMenus for later calls.
     */
    private List<PopModel> getAddMenus() {

        if (addMenus == null) {
            Resources r = getResources();
            addMenus = new ArrayList<>();
            addMenus.add(new PopModel(r.getString(R.string.delete), R.mipmap.delete_white));
            addMenus.add(new PopModel(r.getString(R.string.edit), R.mipmap.edit_white));
            addMenus.add(new PopModel(r.getString(R.string.task_comment), R.mipmap.comment_white));
        }
        return addMenus;
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Set on the fragment through setEditListener; onEdit switches this screen into edit mode.
     */
    public interface TaskEditListener {
        void onEdit();
    }
}
