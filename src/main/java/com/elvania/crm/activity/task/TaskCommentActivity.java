/*
 * Shows the comments of one task in a TaskCommentFragment and lets the user add new ones. The
 * right top-bar button opens the comment editor with the same id and module. A comment it returns
 * is appended straight to the fragment without reloading the list.
 */
package com.elvania.crm.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.fragment.TaskCommentFragment;

/**
 * 任务评论Activity
 *  @ClassName: TaskCommentActivity
 */
public class TaskCommentActivity extends CommonActivity {
	private TaskCommentFragment taskCommentFragment;
	/** 任务id */
	private Long id;
	/** 功能参数 */
	private String moudle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.task_comment);
		setTvRightNextDraw(R.mipmap.task_comment);
		id = getIntent().getLongExtra("id", -1);
		// getStringExtra returns null when the extra is absent, which replaces the empty default.
		moudle = getIntent().getStringExtra("moudle");
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment is already in the container, so it is looked up first
		// and only added when missing; otherwise a second copy would be added on top.
		taskCommentFragment = (TaskCommentFragment) fm.findFragmentById(R.id.dynamic_main);
		if (taskCommentFragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			taskCommentFragment = TaskCommentFragment.newInstance(id, moudle);
			ft.add(R.id.dynamic_main, taskCommentFragment);
			ft.commit();
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.base_dynamic;
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		Intent intent = new Intent(this, TaskCommentCreateActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("moudle", moudle);
		// 60002 must match the check in onActivityResult, or a new comment is never shown.
		startActivityForResult(intent, 60002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 60002) {
			if (data != null) {
				TaskComment taskComment = (TaskComment) data.getSerializableExtra("taskComment");
				if (null != taskComment) {
					taskCommentFragment.addComment(taskComment);
				}
			}
		}
	}
}
