/*
 * Hosts a TaskFragment2 as the task list screen and mirrors the fragment's edit state in the top
 * bar. onCreate reads the item id and module from the intent, passes them to the fragment only
 * when a module is present, registers itself as the fragment's edit listener, and swaps the
 * fragment into the container. The fragment then calls beforeEdit and afterCancelEdit, which
 * switch the right top-bar control between cancel text and the add icon. A tap on that control is
 * passed to fragment.toTaskCreateActivity in either state.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.TaskFragment2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskActivity extends CommonActivity implements TaskChildrenFragment.OnEditChangeListener{

    private final Logger logger = LoggerFactory.getLogger(TaskActivity.class);
    
    private TaskFragment2 fragment;
    private FragmentManager fragmentManager;
    
    private String module;
    private Long itemid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.task_title);
        itemid=getIntent().getLongExtra("itemid", -1);
        module=getIntent().getStringExtra("module");
        fragment=new TaskFragment2();
        // Without a module the fragment gets no arguments at all, so itemid (-1 when absent) and
        // the inherited employeeId are only passed for a related-task list.
        if(module!=null){
        	Bundle bundle=new Bundle();
        	bundle.putLong("employeeId", employeeId);
        	bundle.putLong("itemid", itemid);
        	bundle.putString("module", module);
        	//1代表查询关联任务列表
        	bundle.putInt("taskType", 1);
        	fragment.setArguments(bundle);
        }
        //设置编辑监听
        fragment.setOnEditListener(this);
        fragment.hideTopBar(true);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.task_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
    	fragment.toTaskCreateActivity();
    }
    
    @Override
    protected int getLayoutResID() {
        return R.layout.task_activity;
    }

	@Override
	public void beforeEdit() {
		setTvRightNextText(R.string.cancel);
	}

	@Override
	public void afterCancelEdit() {
		setTvRightNextDraw(R.mipmap.common_add);
	}
}
