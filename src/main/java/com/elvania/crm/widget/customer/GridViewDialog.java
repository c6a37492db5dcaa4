/*
 * Wraps a GridViewDialogFragment so a FragmentActivity can set its adapter and item click listener
 * and then show or dismiss it without handling fragment transactions. Each instance keeps one
 * fragment, created in the constructor. show attaches that fragment under the tag gridViewDialog.
 */
package com.elvania.crm.widget.customer;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridViewDialog {
	private Logger mLogger = LoggerFactory.getLogger(GridViewDialog.class);
	
	private FragmentManager mFragmentManager = null;

	private GridViewDialogFragment mLdf;

	public GridViewDialog(FragmentActivity activity) {
		mFragmentManager = activity.getSupportFragmentManager();
		mLdf = GridViewDialogFragment.newInstance();
	}
	
	public GridViewDialog(FragmentActivity activity, int maxLine) {
		mFragmentManager = activity.getSupportFragmentManager();
		mLdf = GridViewDialogFragment.newInstance();
		mLdf.setMaxLine(maxLine);
	}
	
	public void setAdapter(ListAdapter adapter) {
		mLdf.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mLdf.setOnItemClickListener(listener);
	}

	public synchronized void show() {
		try {
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// Any fragment already under the same tag is removed in the same transaction, so a
			// second show does not stack another dialog.
			Fragment loadingFragment = mFragmentManager.findFragmentByTag("gridViewDialog");
			if (loadingFragment != null) {
				fragmentTransaction.remove(loadingFragment);
			}
			fragmentTransaction.add(mLdf, "gridViewDialog");
			// Committing with state loss allowed lets show run after the activity has saved its
			// state, where a plain commit would throw. Any failure is only logged.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			mLogger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

	public void dismiss() {
		try {
			// Also allowed after the activity has saved its state; any exception is logged and
			// swallowed.
			mLdf.dismissAllowingStateLoss();
		} catch (Exception e) {
			mLogger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

}
