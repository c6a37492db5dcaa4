/*
 * Screen where the user gives a reason for abolishing or terminating a contract before moving on
 * to the approval flow. The mode string and contract id come from the fragment arguments. The mode
 * picks the top bar title and the hint text. The next button checks that a reason was entered,
 * then asks the hosting ContractApprovalActivity for its flow-path fragment and adds it.
 */
package com.elvania.crm.fragment.contract;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.approval.ApplyFlowPathFragment;

public class AbolishOrTerminalFragment extends CommonFragment {

    public static final String ABOLISH = "abolish";
    public static final String MODIFY = "modify";
    public static final String TERMINAL = "terminal";

    public EditText mReason;
    public String name;
    public TextView mDescribe;
    private long contractId;


    /**
     * Arguments are optional; with none, name stays null and onActivityCreated sets no title or
     * hint.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            name = bundle.getString("name");
            contractId = bundle.getLong("contractId");
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.next_step);
        // Only the abolish and terminal modes change the title and description; any other name,
        // including modify, leaves the layout defaults. mDescribe must already be bound by
        // findView.
        if(name != null){
            if(name.equals(AbolishOrTerminalFragment.ABOLISH)){
                getTopbarTitle().setText(R.string.contract_abolish);
                mDescribe.setText(getString(R.string.contract_abolish_tip));
            }else if(name.equals(AbolishOrTerminalFragment.TERMINAL)){
                getTopbarTitle().setText(R.string.contract_terminal);
                mDescribe.setText(getString(R.string.contract_terminal_tip));
            }
        }
    }

    protected void findView(View parent) {
        super.findView(parent);
        mReason = (EditText) parent.findViewById(R.id.reason);
        // Limits the reason to 100 characters.
        mReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mDescribe = (TextView) parent.findViewById(R.id.describe);
    }

    protected int getLayoutResID() {
        return R.layout.contract_abolish_or_termianl;
    }

    protected void onTvLeftClick() {
        super.onTvLeftClick();
        getActivity().finish();
    }

    protected void onTvRightNextClick() {

        // A reason made only of whitespace counts as empty and blocks the next step. The toast
        // names the matching mode; for any other mode the method returns without a message.
        if (TextUtils.isEmpty(mReason.getText().toString().trim())) {
            if(ABOLISH.equals(name)) {
                showToast(getString(R.string.contract_abolish_reason));
                return;
            }else if(TERMINAL.equals(name)){
                showToast(getString(R.string.contract_terminal_reason));
                return;
            }
            return;
        }
        // The host activity must be a ContractApprovalActivity, or this cast throws.
        ContractApprovalActivity activity = (ContractApprovalActivity) getActivity();
        ApplyFlowPathFragment applyFlowPathFragment = (ApplyFlowPathFragment) activity.toApplyFlowPathFragment();
        activity.addFragment(applyFlowPathFragment);
    }


    public void onDestroy() {
        super.onDestroy();
    }

}
