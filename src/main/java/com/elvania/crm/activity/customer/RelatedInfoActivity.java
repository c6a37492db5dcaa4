/*
 * Hosts one related-information fragment for a record, picked by the integer "type" extra:
 * contacts 10, tasks 11, mail 12, documents 13, opportunity products 16, competitors 17. onCreate
 * reads the record's module, id, name and pricing extras, builds the chosen fragment from them and
 * commits it into the frame layout. Nothing is shown unless itemId, name and a non-zero type are
 * all present. Key presses are passed to the product fragment, found by its tag, before normal
 * handling.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.fragment.ContactFragment;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.fragment.TaskFragment2;
import com.elvania.crm.fragment.opportunity.OppoCompetitorFragment;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;

import java.util.List;

/**
 * 相关信息页面
 */
public class RelatedInfoActivity extends CommonActivity {
    // 联系人/任务/往来邮件
    private ContactFragment contactFragment;
    private TaskFragment2 taskFragment;
    private CustomerDocumentFrament documentFragment;
    private Fragment fragment;
    private MailListFragment mailFragment;
    private OppoProductFragment oppoProductFragment;

    private String module;
    private String itemId;
    private String itemName;
    /**
     * A missing or empty "unit" extra falls back to UserInfoUtil.unit in onCreate.
     */
    private String unit = "";
    private int type;
    private boolean isCreate;
    private boolean isAddProduct;
    private String disCount;
    private String discountNew;
    private String marketId;

    /**
     * Request codes for screens started from here; REQUEST_ADD_TASK is used by addTasks.
     */
    public final int REQUEST_ADD_CONTACT = 0;// 添加联系人
    public final int REQUEST_ADD_TASK = 1;// 添加任务
    private static final int ATTACHMENT_FLAG = 4;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Looked up by the tag set for type 16 on each key press, so it is found only when the
        // product fragment is showing; its return value is ignored and super still handles the
        // key.
        oppoProductFragment = (OppoProductFragment) getSupportFragmentManager().findFragmentByTag("OppoProductFragment");
        if (oppoProductFragment != null) {
            oppoProductFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        module = getIntent().getStringExtra("module");
        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");
        marketId = this.getIntent().getStringExtra("marketId");
        isCreate = this.getIntent().getBooleanExtra("isCreate", false);
        this.disCount = this.getIntent().getStringExtra("discount");
        discountNew = this.getIntent().getStringExtra("discountNew");
        String name = this.getIntent().getStringExtra("name");
        type = this.getIntent().getIntExtra("type", 0);
        unit = getIntent().getStringExtra("unit");
        if (!StringUtils.hasLength(unit)) {
            unit = UserInfoUtil.unit;
        }
        // name serves only as this gate; it is not passed to any fragment.
        if (itemId != null && name != null && type != 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (type) {
                case 10:
                    contactFragment = new ContactFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("module", module);
                    bundle.putString("itemId", itemId);
                    bundle.putString("itemName", itemName);
                    bundle.putLong("employeeId", employeeId);
                    contactFragment.setArguments(bundle);
                    ft.replace(R.id.frame_layout, contactFragment);
                    break;
                case 11:
                    countTask(module);
                    taskFragment = new TaskFragment2();
                    bundle = new Bundle();
                    // Long.valueOf throws NumberFormatException for an id that is not numeric;
                    // types 11, 13, 16 and 17 parse it, while contacts and mail pass it on as a
                    // string.
                    bundle.putLong("itemid", Long.valueOf(itemId));
                    bundle.putString("itemName", itemName);
                    bundle.putLong("employeeId", employeeId);
                    bundle.putString("module", module);
                    bundle.putInt("taskType", 1);
                    bundle.putBoolean("initParams", true);
                    bundle.putString("marketId", marketId);
                    taskFragment.setArguments(bundle);
                    ft.replace(R.id.frame_layout, taskFragment);
                    break;
                case 13:
                    countDocument(module);
                    documentFragment = CustomerDocumentFrament.newInstance(Long.valueOf(itemId), employeeId, module);
                    ft.replace(R.id.frame_layout, documentFragment);
                    break;
                case 12:
                    countMail(module);
                    mailFragment = new MailListFragment();
                    // Mail treats high-sea customers as customers, and this also changes the
                    // module field itself, so later readers such as addTasks see the customer
                    // name.
                    if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
                        module = Common.Module.CUSTOMER.getName();
                    }
                    mailFragment.setModule(module);
                    mailFragment.setItemId(itemId);
                    mailFragment.setFolderName(getResources().getString(R.string.menu_email));
                    ft.replace(R.id.frame_layout, mailFragment);
                    break;
                case 16:
                    boolean isOpportunity = "Opportunity".equals(module);
                    boolean approvalFlag = false;
                    boolean approvalModify = false;
                    // Both approval flags default to false; on the create screen approvalFlag and
                    // isAddProduct are then forced to true.
                    approvalFlag = getIntent().getBooleanExtra("approvalFlag", false);
                    approvalModify = getIntent().getBooleanExtra("approvalModify", false);
                    // Raw lists taken from the extras; each is null when its extra is absent.
                    List oppoProductList = (List) getIntent().getSerializableExtra("productList");
                    List oppoProductNewList = (List) getIntent().getSerializableExtra("productNewList");
                    /* 当处于新建业务机会页面，可以新建产品 */
                    if (isCreate) {
                        approvalFlag = true;
                        isAddProduct = true;
                    }
                    String custId = getIntent().getStringExtra("custId");
                    oppoProductFragment = OppoProductFragment.newInstance(Long.valueOf(itemId), employeeId, module,
                            approvalFlag, approvalModify, unit, isAddProduct, disCount, discountNew, custId,
                            oppoProductList, oppoProductNewList);
                    // This tag must match the one onKeyDown looks up.
                    ft.replace(R.id.frame_layout, oppoProductFragment, "OppoProductFragment");
                    break;
                case 17:
                    isOpportunity = "Opportunity".equals(module);
                    fragment = OppoCompetitorFragment.newInstance(Long.valueOf(itemId), employeeId);
                    ft.replace(R.id.frame_layout, fragment);
                    break;

                default:
                    break;
            }
            // commitAllowingStateLoss does not throw if the activity state has already been saved;
            // an unknown type commits an empty transaction.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.frame_layout;
    }

    /**
     * @Description: 任务创建
     */
    private void addTasks() {
        // Passes the id as a long, so a non-numeric itemId throws here, and the result comes back
        // under REQUEST_ADD_TASK.
        Intent intent = new Intent(this, TaskCreateActivity.class);
        intent.putExtra("itemid", Long.valueOf(itemId));
        intent.putExtra("itemName", itemName);
        intent.putExtra("module", module);
        startActivityForResult(intent, REQUEST_ADD_TASK);
    }

    /**
     * @Description: 任务统计
     */
    private void countTask(String module) {
        // Maps a module name to a statistics action name; a null or empty module returns at once,
        // and customers and high-sea customers share one action name.
        if (!StringUtils.hasLength(module)) {
            return;
        }
        String actionName = "";
        switch (module) {
            case "Customer":
                actionName = "b_readCustomerDetailTask";
                break;
            case "Customer_Highsea":
                actionName = "b_readCustomerDetailTask";
                break;
            case "Leads":
                actionName = "a_readLeadsDetailCallTask";
                break;
            case "Opportunity":
                actionName = "c_seeBusinessOpportunitiesDetailsForTask";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(actionName)) {}
    }

    /**
     * @Description: 往来邮件统计
     */
    private void countMail(String module) {
        // Only customer and high-sea customer modules get a mail action name; any other module
        // leaves it empty.
        if (!StringUtils.hasLength(module)) {
            return;
        }
        String actionName = "";
        switch (module) {
            case "Customer":
                actionName = "b_readCustomerDetailEmail";
                break;
            case "Customer_Highsea":
                actionName = "b_readCustomerDetailEmail";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(actionName)) {}
    }

    /**
     * @Description: 附件统计
     */
    private void countDocument(String module) {
        // Documents use the customer action for both customer modules and a separate one for
        // opportunities; any other module leaves the name empty.
        if (!StringUtils.hasLength(module)) {
            return;
        }
        String actionName = "";
        switch (module) {
            case "Customer":
                actionName = "b_readCustomerDetailDocument";
                break;
            case "Customer_Highsea":
                actionName = "b_readCustomerDetailDocument";
                break;
            case "Opportunity":
                actionName = "c_seeBusinessOpportunitiesDetailsForDocument";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(actionName)) {}
    }
}
