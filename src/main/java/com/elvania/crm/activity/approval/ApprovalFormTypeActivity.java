/*
 * Shows the form-type screen for an approval application. It sets a back icon and a title in the
 * top bar, places an ApprovalFormFragment built with true into the fl_form container, and closes
 * itself when the left icon is tapped.
 */
package com.elvania.crm.activity.approval;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.approval.ApprovalFormFragment;

public class ApprovalFormTypeActivity extends CommonActivity {

  @Override
  protected int getLayoutResID() {
    return R.layout.approval_form_type;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTvLeft(0, R.mipmap.common_back);
    getTopbarTitle().setText(R.string.approval_common_apply_form_title);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_form, ApprovalFormFragment.newInstance(true));
    // Committing while state loss is allowed avoids an exception if the state has already been
    // saved, at the risk of the transaction being lost.
    transaction.commitAllowingStateLoss();
  }

  @Override
  protected void onTvLeftClick() {
    finish();
  }
}
