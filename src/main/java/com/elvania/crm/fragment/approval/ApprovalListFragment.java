package com.elvania.crm.fragment.approval;

public class ApprovalListFragment {
}
