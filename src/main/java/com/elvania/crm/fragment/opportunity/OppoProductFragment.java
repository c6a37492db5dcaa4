/*
 * Shows the product list of an opportunity or a contract together with its total, discount and
 * discounted (actual) amount, and opens child screens to add, view, edit or delete items.
 * newInstance packs every input into the arguments Bundle, and onActivityCreated reads them back
 * and takes one of three paths. In create-contract mode it builds the list locally from
 * Utils.getList(). In approval-modify mode it merges the original and modified lists and shows old
 * and new values side by side. Otherwise loadData fetches from the server and dispatches to
 * dealContractData or dealOppoData. Child screens report back through onActivityResult by request
 * code, which either rebuilds from the shared list or reloads, and totalCount is the base that
 * every later recalculation of actualCount multiplies by a discount.
 */
package com.elvania.crm.fragment.opportunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.activity.opportunity.OppoProductDiscountActvity;
import com.elvania.crm.activity.opportunity.OppoSelectProductActivity;
import com.elvania.crm.adapter.contract.ContractProductAdapter;
import com.elvania.crm.adapter.contract.ContractProductInfoAdapter;
import com.elvania.crm.adapter.opportunity.OppoProductAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.opportunity.OppoProductInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Serves as the row click listener of the opportunity adapter (onItemClick) and as the click
 * listener of the discount row (onClick).
 */
public class OppoProductFragment extends CommonFragment implements SwipeLayoutAdapter.ItemClickListener<OppoProduct>,
        View.OnClickListener {

    /**
     * Holds whichever of the three adapters the current mode picks, and also provides the loading,
     * empty and error states used by loadData.
     */
    private PullToRefreshListView relatedinfoList;
    private OppoProductAdapter adapter;
    public LinearLayout rootView;
    private LinearLayout mView;
    /**
     * Id of the opportunity or contract; it is sent as "id" or "contractId" and passed to adapters
     * and child screens, defaulting to -1 when the argument is absent.
     */
    private Long itemid;
    /**
     * Written by the global layout listener while the keyboard is judged visible; it keeps its
     * last value after the keyboard hides.
     */
    public int mKeyboardHeight;
    /**
     * Compared with the name of Common.Module.CONTRACT to choose contract or opportunity handling;
     * any other value, null included, means opportunity.
     */
    private String module; // 模块名
    public TextView totalAmount;
    public TextView actualAmount;
    /**
     * Sum of price times quantity for the list on screen; the discount watcher and the 9012 result
     * reuse it, so it must be set before either runs.
     */
    private double totalCount;
    /**
     * Percentage shown in tvDiscount; in opportunity mode a zero discount from the server keeps
     * the previous value.
     */
    private double currentDiscount;
    private double actualCount;
    public TextView tvDiscount;
    private String unit;
    // 审批信息的变量 begin
    private double totalCountNew;
    private double actualCountNew;
    /**
     * Original and modified discount strings; the approval path parses both with Double.valueOf,
     * and create-contract mode splits mDisCount on "%", so both must be non-null numeric text in
     * those paths.
     */
    private String mDisCount;
    private String mDiscountNew;
    // 审批信息的变量 end

    // 合同的字段，都加上Contract字段
    private List<ContractProductInfo> mContractProducts;
    private ContractProductInfoAdapter contractProductInfoAdapter; // 新增产品的adapter
    private ContractProductAdapter contractProductAdapter; // 查看产品的adapter,没有滑动删除与编辑功能
    /**
     * Integer percentage taken from edDiscount, kept within 1..100 by the text watcher and
     * returned to the caller as "discount" with a "%" suffix.
     */
    private Integer mContractDiscount = 1; // 默认折扣1%
    /**
     * Original and modified lists from the arguments; only the approval-modify path uses them, and
     * the merge reads both.
     */
    private List<ContractProductInfo> mProductList; // 原产品列表
    private List<ContractProductInfo> mProductNewList; // 修改后的产品列表
    public TextView contractTotalAmount; // 合同产品总金额，为了区分商机中修改产品的金额
    private RelativeLayout rlDiscount;
    private RelativeLayout rlTotal;
    private LinearLayout contractRlDiscount;
    private EditText edDiscount;
    public ViewGroup parentView;
    /**
     * Discount from the last dealContractData call; edDiscount shows it capped at 100.
     */
    private int contractCurrentDiscount; // 记录修改后的折扣
    private boolean isAddProduct; // 是否为创建合同时添加产品
    /**
     * Set once every product has been removed, so showContractData keeps the editable adapter even
     * for an empty list; nothing in this class sets it back to false.
     */
    private boolean mIsClear; // 是否清除了产品列表
    // 初始来源时变量——为了修改产品返回
    private String mCustId;
    // 审批
    private boolean approvalFlag; // flag等于true时，进入审批控制逻辑
    /**
     * Only when both approvalModify and approvalFlag are true does the fragment show the merged
     * before-and-after view instead of loading.
     */
    private boolean approvalModify; // 是否跳转到修改页面
    private LinearLayout llActualAmount;

    /**
     * Every value is stored under a key that onActivityCreated reads back; employeeid is unboxed
     * by putLong and must be non-null, and both lists must be Serializable List instances for the
     * casts to pass.
     */
    public static OppoProductFragment newInstance(long itemid, Long employeeid, String module,
            boolean approvalFlag, boolean approvalModify, String unit, boolean isAddProduct, String discount,
            String mDiscountNew, String custId, List<ContractProductInfo> productList, List<ContractProductInfo> dataNew) {
        Bundle args = new Bundle();
        OppoProductFragment fragment = new OppoProductFragment();
        args.putLong("itemid", itemid);
        args.putLong("employeeId", employeeid);
        args.putString("module", module);
        args.putString("disCount", discount); // 原始数据初始折扣
        args.putString("discountNew", mDiscountNew);// 修改后的折扣
        args.putString("custId", custId); // 客户id
        args.putBoolean("approvalFlag", approvalFlag); // 审批来源标志
        args.putBoolean("approvalModify", approvalModify); // 是否审批修改
        args.putBoolean("isAddProduct", isAddProduct); // 区分创建合同与详情合同的产品
        args.putSerializable("productList", (Serializable) productList); // 初始产品列表——原始数据
        args.putSerializable("productNewList", (Serializable) dataNew); // 修改后的产品列表
        args.putString("unit", unit);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求加载数据
     */
    public void loadData() {
        // Shows the loading state; each of the three callbacks then ends the refresh before
        // showing content or the error view.
        relatedinfoList.showLoading(null);

        HashMap<String, String> params = new HashMap<String, String>();
        int resourceId;
        // Contract mode sends "contractId" to the contract action, and any other module sends "id"
        // to the opportunity action.
        if (Common.Module.CONTRACT.getName().equals(module)) {
            params.put("contractId", String.valueOf(itemid));
            resourceId = R.string.action_contract_loadProducts;
        } else {
            params.put("id", String.valueOf(itemid));
            resourceId = R.string.action_oppo_loadProducts;
        }

        HttpRequestProxy.getInstance().request(
                new TypeToken<Result<OppoProductInfo>>() {
                }.getType(), resourceId, params, new SubRequestCallback<OppoProductInfo>() {
                    @Override
                    public void success(OppoProductInfo productInfo) {
                        relatedinfoList.onRefreshComplete();
                        relatedinfoList.showEmpty(null);
                        // Contract responses carry their list in getProduct() and opportunity
                        // responses in getProducts(), so each goes to its own handler.
                        if (isContractProduct()) {
                            dealContractData(productInfo);
                        } else {
                            dealOppoData(productInfo);
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        relatedinfoList.onRefreshComplete();
                        relatedinfoList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        relatedinfoList.onRefreshComplete();
                        relatedinfoList.showError(null);
                    }
                }, true);
    }

    /**
     * 处理从合同处理的数据
     * 
     * @param productInfo
     */
    public void dealContractData(OppoProductInfo productInfo) {
        // Skips all updates when the response or its contract list is null, leaving the previous
        // amounts on screen.
        if (productInfo != null && productInfo.getProduct() != null) {
            getTopbarTitle().setText("合同产品列表");
            showContractData(productInfo.getProduct());
            // Example: two lines of 2 × 50 and 1 × 100 give 200, formatted with "###,###.00" as
            // "200.00" plus the unit; 1234.5 would read "1,234.50".
            totalCount = calculateContractTotalCount(productInfo.getProduct());
            String totalStr = OppoUtil.numberFormat(new BigDecimal(totalCount), "###,###.00") + unit;
            totalAmount.setText(String.format(getString(R.string.oppo_product_totalCountStr),
                    totalStr));
            contractTotalAmount.setText(String.format(getString(R.string.oppo_product_totalCountStr),
                    totalStr));
            currentDiscount = productInfo.getDiscount();
            // 修改了折扣后,要记录修改后的折扣
            contractCurrentDiscount = productInfo.getDiscount();
            tvDiscount.setText(currentDiscount + "%");
            // Setting this text fires the discount watcher, which recomputes actualCount from
            // totalCount, so totalCount has to be assigned first; the next statement then
            // overwrites actualCount with the server discount.
            edDiscount.setText((contractCurrentDiscount > 100 ? 100 : contractCurrentDiscount) + "" );
            // A discount above 100 still shows in tvDiscount as given, but the amount is capped:
            // total 200 with discount 120 gives 200.00.
            actualCount = totalCount
                    * (currentDiscount > 100 ? 100 : currentDiscount) / 100;
            String actualCountStr = OppoUtil.numberFormat(new BigDecimal(actualCount),
                    "###,###.00")
                    + unit;
            actualAmount.setText(actualCountStr);
        }
    }

    /**
     * 处理审批修改数据
     */
    private void dealContractApprovalModifyData() {
        // The merged, annotated list is only for display; the totals below are computed from the
        // two plain lists separately.
        List<ContractProductInfo> mergeList = mergeContractApprovalProduct();
        setOtherContractProductAdapter(mergeList); // 配置adapter

        totalCount = calculateContractTotalCount(mProductList);
        String totalCountStr = OppoUtil.numberFormat(new BigDecimal(totalCount), "###,###.00") + unit;
        totalCountNew = calculateContractTotalCount(mProductNewList);
        // When the totals differ, the old one is struck through and the new one coloured after
        // four spaces, for example "100.00    150.00" with an empty unit.
        if (totalCount != totalCountNew) {
            String totalCountNewStr = OppoUtil.numberFormat(new BigDecimal(totalCountNew),
                    "###,###.00")
                    + unit;
            SpannableString ss = new SpannableString(totalCountStr + "    " + totalCountNewStr);
            ss.setSpan(new StrikethroughSpan(), 0, totalCountStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.swipe_action_2)),
                    (totalCountStr + "    ").length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            totalAmount.setText(ss);
        } else {
            totalAmount.setText(totalCountStr);
        }

        // Compares the discounts as text, so "80" and "80.0" count as a change even though the
        // values are equal.
        if (!mDisCount.equals(mDiscountNew)) {
            SpannableString ss = new SpannableString(mDisCount + "%    " + mDiscountNew + "%");
            ss.setSpan(new StrikethroughSpan(), 0, (mDisCount + "%").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.swipe_action_2)),
                    (mDisCount + "%    ").length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvDiscount.setText(ss);
        } else {
            tvDiscount.setText(mDisCount + "%");
        }

        // Example: total 200 with mDisCount "80" gives 160, and a modified total of 300 with "90"
        // gives 270.
        actualCount = totalCount * Double.valueOf(mDisCount) / 100;
        actualCountNew = totalCountNew * Double.valueOf(mDiscountNew) / 100;

        String actualCountStr = OppoUtil.numberFormat(new BigDecimal(actualCount),
                "###,###.00");
        if (actualCount != actualCountNew) {
            String actualCountNewStr = OppoUtil.numberFormat(new BigDecimal(actualCountNew),
                    "###,###.00");

            // Puts old and new amounts on two lines and strikes through the first; unlike the rows
            // above, the new value gets no colour.
            SpannableString ss = new SpannableString(actualCountStr
                    + unit + "\n" + actualCountNewStr
                    + unit);
            ss.setSpan(new StrikethroughSpan(), 0, (actualCountStr + unit).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            actualAmount.setText(ss);
        } else {
            actualAmount.setText(actualCountStr + unit);
        }

    }

    /**
     * 处理从商机处理的数据
     * 
     * @param productInfo
     */
    public void dealOppoData(OppoProductInfo productInfo) {
        // Skips all updates when the response or its opportunity list is null.
        if (productInfo != null && productInfo.getProducts() != null) {
            showData(productInfo.getProducts());

            // Multiplies each price by getDoubleCount, so fractional quantities count; for example
            // 2.5 × 40 adds 100.
            totalCount = calculateTotalCount(productInfo.getProducts());
            String totalStr = OppoUtil.numberFormat(new BigDecimal(totalCount), "###,###.00") + unit;
            totalAmount.setText(String.format(getString(R.string.oppo_product_totalCountStr),
                    totalStr));
            // A zero productDiscount (the 0% the discount screen allows) keeps the previous
            // currentDiscount. On a first load that is still 0.0, so the actual amount computes
            // to 0 and the row shows 0.0%.
            if (productInfo.getProductDiscount() != 0) {
                currentDiscount = productInfo.getProductDiscount();
            }
            tvDiscount.setText(currentDiscount + "%");

            // Example: total 200 at 85 gives 170.00 plus the unit.
            actualCount = totalCount * currentDiscount / 100;
            String actualCountStr = OppoUtil.numberFormat(new BigDecimal(actualCount),
                    "###,###.00")
                    + unit;
            actualAmount.setText(actualCountStr);
        }

    }

    /**
     * Creates the adapter on the first call only; later calls swap its items and notify it, so the
     * list keeps the same adapter.
     */
    private void showData(List<OppoProduct> oppoProducts) {
        if (adapter == null) {
            adapter = new OppoProductAdapter(getActivity(), this, oppoProducts, this, itemid);
            adapter.setPriceUnit(unit);
            relatedinfoList.setAdapter(adapter);
        } else {
            adapter.setItems(oppoProducts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the read-only adapter when no product has been added locally and the list was never
     * cleared, and the editable adapter otherwise; mContractProducts must already be non-null
     * here.
     */
    private void showContractData(List<ContractProductInfo> productInfos) {
        // 没有新增产品且未清空时，使用查看产品的adapter
        if (mContractProducts.size() <= 0 && !mIsClear) { // 详情中没有新增产品
            setOtherContractProductAdapter(productInfos);
            return;
        }
        if (contractProductInfoAdapter == null) {
            contractProductInfoAdapter = new ContractProductInfoAdapter(getActivity(), this,
                    productInfos,
                    contractProductListener, itemid, unit);
            relatedinfoList.setAdapter(contractProductInfoAdapter);
        } else {
            contractProductInfoAdapter.setItems(productInfos);
            contractProductInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns one entry per modified product in its order, then one per removed original. Example:
     * original {A, B} and modified {A', C} give [A typed 0 or 1 and carrying A' values, C typed 2,
     * B typed 3].
     */
    private List<ContractProductInfo> mergeContractApprovalProduct() {
        List<ContractProductInfo> approvalProductinfos = new ArrayList<ContractProductInfo>();
        // 添加
        for (int i = 0; i < mProductNewList.size(); i++) {
            ContractProductInfo newProduct = mProductNewList.get(i);
            boolean delFlag = true; // 表示产品不在原来的合同产品里
            for (int j = 0; j < mProductList.size(); j++) {
                ContractProductInfo product = mProductList.get(j);
                // Matches products by id only; the first match in the original list wins and ends
                // the inner scan.
                if (newProduct.getProductId() == product.getProductId()) {
                    delFlag = false;
                    // Marks the entry as edited (1) when number, sale price or line sum differs,
                    // and as unchanged (0) when all three match.
                    boolean editFlag = !(newProduct.getNumber() == product.getNumber()
                            && newProduct.getSalePrice() == product.getSalePrice() && newProduct
                            .getSumProduct() == product.getSumProduct());
                    // Writes the type and the new values onto the original list's own objects, so
                    // mProductList entries stay annotated after the merge.
                    product.setModifyType(editFlag ? 1 : 0); // 编辑
                    product.setNumberNew(newProduct.getNumber());
                    product.setSalePriceNew(newProduct.getSalePrice());
                    product.setSumProductNew(newProduct.getSumProduct());
                    approvalProductinfos.add(product);
                    break;
                }
            }
            if (delFlag) {
                newProduct.setModifyType(2);
                approvalProductinfos.add(newProduct);
            }
        }
        // 减少
        for (int i = 0; i < mProductList.size(); i++) {
            ContractProductInfo product = mProductList.get(i);
            boolean delFlag = true; // 表示产品为删除的
            for (int j = 0; j < mProductNewList.size(); j++) {
                ContractProductInfo newProduct = mProductNewList.get(j);
                if (product.getProductId() == newProduct.getProductId()) {
                    delFlag = false;
                    break;
                }
            }
            if (delFlag) {
                product.setModifyType(3);
                approvalProductinfos.add(product);
            }
        }
        return approvalProductinfos;
    }

    /**
     * Builds the read-only contract adapter once and sets its approval flag and unit only at
     * creation; later calls just replace its items.
     */
    private void setOtherContractProductAdapter(List<ContractProductInfo> mProductInfos) {
        if (contractProductAdapter == null) {
            contractProductAdapter = new ContractProductAdapter(getActivity(), this,
                    mProductInfos, contractProductInfoItemClickListener, itemid);
            contractProductAdapter.setApprovalFlag(approvalFlag);
            contractProductAdapter.setUnit(unit);
            relatedinfoList.setAdapter(contractProductAdapter);
        } else {
            contractProductAdapter.setItems(mProductInfos);
            contractProductAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list gives 0; callers check the list for null first.
     */
    private double calculateTotalCount(List<OppoProduct> oppoProducts) {
        double count = 0;

        for (OppoProduct product : oppoProducts) {
            count += product.getPrice() * product.getDoubleCount();
        }

        return count;
    }

    /**
     * A null list counts as 0, so a missing original or modified list in approval mode shows a
     * zero total.
     */
    private double calculateContractTotalCount(List<ContractProductInfo> oppoProducts) {
        if(oppoProducts == null) {
            return 0;
        }
        
        double count = 0;

        for (ContractProductInfo product : oppoProducts) {
            count += product.getSalePrice() * product.getNumber();
        }

        return count;
    }

    @Override
    public void onItemLongClick(View v, OppoProduct oppoProduct, int position) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.oppo_product);

        // Every argument is read back here under the keys that newInstance wrote.
        Bundle bundle = getArguments();
        itemid = bundle.getLong("itemid", -1);
        module = bundle.getString("module");
        mDisCount = bundle.getString("disCount");
        mDiscountNew = bundle.getString("discountNew");
        mCustId = bundle.getString("custId"); // 客户id
        approvalFlag = bundle.getBoolean("approvalFlag", false);
        approvalModify = bundle.getBoolean("approvalModify", false);
        isAddProduct = bundle.getBoolean("isAddProduct", false); // 是创建合同的产品
        // Unchecked casts of the argument lists; either may be null if the caller passed null.
        mProductList = (List<ContractProductInfo>) bundle.getSerializable("productList"); // 原产品
        mProductNewList = (List<ContractProductInfo>) bundle.getSerializable("productNewList"); // 修改后产品
        unit = bundle.getString("unit");
        // An empty or missing unit becomes "", so appended amounts never show "null".
        if (!StringUtils.hasLength(unit)) {
            unit = "";
        }
        // Takes the shared contract product list; dealBackOppoProduct reads Utils.getList() again
        // after child screens change it.
        mContractProducts = Utils.getList();

        if (contractRlDiscount != null) {
            edDiscount.clearFocus();
        }

        // Create-contract mode shows only the editable discount row, adds the add button and
        // builds the data locally, so no request is made.
        if (isAddProduct) { // 用于从创建合同界面进入
            contractRlDiscount.setVisibility(View.VISIBLE);
            rlDiscount.setVisibility(View.GONE);
            rlTotal.setVisibility(View.GONE);
            setTvRightNextDraw(R.mipmap.common_add);

            OppoProductInfo opinfo = new OppoProductInfo();
            opinfo.setProduct(mContractProducts);
            // Example: "80.0%" splits to "80.0" and becomes "80", then 80; a value such as "85.5%"
            // leaves "85.5" and Integer.valueOf throws NumberFormatException.
            String s = mDisCount.split("%")[0].replace(".0", "");
            opinfo.setDiscount(Integer.valueOf(s));
            dealContractData(opinfo);
            ViewHelper.hideKeyboard(edDiscount);
            return; // 直接返回
        }

        if (isContractProduct()) {
            // Approval-modify view: values aligned left, the discount icon removed and the
            // discount row made non-clickable, because the discount is only compared here, not
            // changed.
            if (approvalFlag && approvalModify) {
                totalAmount.setGravity(Gravity.LEFT);
                tvDiscount.setGravity(Gravity.LEFT);
                tvDiscount.setCompoundDrawables(null, null, null, null); // 去掉图标
                llActualAmount.setGravity(Gravity.LEFT);
                rlDiscount.setClickable(false);
            } else {
                // Contract view outside approval shows the editable discount row but disables the
                // field, so the discount is read-only.
                contractRlDiscount.setVisibility(View.VISIBLE);
                rlDiscount.setVisibility(View.GONE);
                rlTotal.setVisibility(View.GONE);
                edDiscount.setClickable(false);
                edDiscount.setFocusable(false);
                edDiscount.setFocusableInTouchMode(false);
            }
        } else {
            // Only opportunity mode gets the add button on this path.
            setTvRightNextDraw(R.mipmap.common_add);
        }

        // 审批修改时合并原产品与修改后产品，否则请求加载数据
        if (approvalFlag && approvalModify) {
            dealContractApprovalModifyData();
        } else {
            loadData();
        }
    }

    /**
     * 点击单个回调
     */
    private SwipeLayoutAdapter.ItemClickListener<ContractProductInfo> contractProductListener = new SwipeLayoutAdapter.ItemClickListener<ContractProductInfo>() {

        @Override
        public void onItemLongClick(View v, ContractProductInfo t, int positon) {

        }

        // Opens the detail screen for a locally added contract product, passing its position so a
        // delete can find it, and reports back under 9017.
        @Override
        public void onItemClick(View v, ContractProductInfo t, int positon) {
            // 在新增商时，应该跳到新增界面
            if (contractProductInfoAdapter == null) {
                return;
            }
            ContractProductInfo info = contractProductInfoAdapter.getItem(positon);
            Intent intent = new Intent(getActivity(), OppoProductDetailActivity.class);
            intent.putExtra("contractProduct", info);
            intent.putExtra("oppoId", -1);
            intent.putExtra("position", positon); // 处理删除使用的位置
            intent.putExtra("custId", mCustId);
            intent.putExtra("isDelContract", true);
            startActivityForResult(intent, 9017);
        }
    };

    /**
     * Listener for the read-only contract adapter; it opens the detail screen in detail mode with
     * the approval flags and reports back under 9013.
     */
    private SwipeLayoutAdapter.ItemClickListener<ContractProductInfo> contractProductInfoItemClickListener = new SwipeLayoutAdapter.ItemClickListener<ContractProductInfo>() {

        @Override
        public void onItemLongClick(View v, ContractProductInfo t, int positon) {
        }

        @Override
        public void onItemClick(View v, ContractProductInfo t, int positon) {
            if (contractProductAdapter == null) {
                return;
            }
            // Reads the item from the adapter by position instead of using the passed object, and
            // does nothing when it returns null.
            ContractProductInfo info = contractProductAdapter.getItem(positon);
            if (info != null) {
                Intent intent = new Intent(getActivity(), OppoProductDetailActivity.class);
                intent.putExtra("oppoId", itemid);
                intent.putExtra("module", module);
                intent.putExtra("contractProduct", info);
                intent.putExtra("approvalFlag", approvalFlag);
                intent.putExtra("isDelContract", true); // 合同
                intent.putExtra("isDetail", true); // 详情进入——合同跳转控制修改按钮
                intent.putExtra("approvalModify", approvalModify);
                startActivityForResult(intent, 9013);
            }
        }
    };

    @Override
    protected void onTvLeftClick() { // 返回取参
        // The result must be set before finish so the caller receives it.
        backToCreatContract();

        getActivity().finish();
    }

    /**
     * Returns the total text, the clamped entry discount with "%" and the actual amount text, and
     * marks the result RESULT_OK.
     */
    private void backToCreatContract() {
        Intent data = new Intent();
        data.putExtra("discountBefore", contractTotalAmount.getText());
        data.putExtra("discount", mContractDiscount + "%");
        data.putExtra("discountAfter", actualAmount.getText());
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onTvRightNextClick() {
        // With approvalFlag the add button opens the detail screen to create a product with the
        // current discount text (result 9016); otherwise it opens product selection for this item
        // (result 9011).
        if (approvalFlag) {
            Intent intent = new Intent(getActivity(), OppoProductDetailActivity.class);
            intent.putExtra("isCreat", true); // 创建合同
            intent.putExtra("discount", edDiscount.getText().toString());
            intent.putExtra("custId", mCustId);
            startActivityForResult(intent, 9016);
        } else {
            Intent intent = new Intent(getActivity(), OppoSelectProductActivity.class);
            intent.putExtra("id", itemid);
            startActivityForResult(intent, 9011);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_product;
    }

    /**
     * Binds every view field; onActivityCreated, setListener and the data handlers use them
     * without null checks.
     */
    @Override
    protected void findView(View root) {
        super.findView(root);
        relatedinfoList = (PullToRefreshListView)root.findViewById(R.id.relatedinfo_list);
        rootView = (LinearLayout)root.findViewById(R.id.relatedinfo_ll_list);
         relatedinfoList.setDefaultEmptyView();
        View topView = root.findViewById(R.id.common_top_bar);
        topView.setVisibility(View.VISIBLE);
        totalAmount = (TextView)root.findViewById(R.id.total_amount);
        actualAmount = (TextView)root.findViewById(R.id.actual_amount);
        tvDiscount = (TextView)root.findViewById(R.id.tv_discount);
        edDiscount = (EditText)root.findViewById(R.id.contract_ed_discount);
        contractTotalAmount = (TextView)root.findViewById(R.id.contract_total_amount);
        rlDiscount = (RelativeLayout)root.findViewById(R.id.rl_discount);
        rlTotal = (RelativeLayout)root.findViewById(R.id.rl_total);
        contractRlDiscount = (LinearLayout)root.findViewById(R.id.contract_rl_discount);
        llActualAmount = (LinearLayout)root.findViewById(R.id.ll_actual_amount);
    }

    @Override
    protected void setListener() {
        super.setListener();
        final View decorView = getActivity().getWindow().getDecorView();
        // Detects the keyboard by comparing the visible window frame with the decor view height on
        // every layout pass.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleDecorViewHeight = r.bottom - r.top;
                int screenHeight = decorView.getHeight();
                int keyboardHeight = screenHeight - visibleDecorViewHeight;
                // Example: decor 1920 px and visible frame 1000 px give a ratio of about 0.52,
                // below 0.8, so the keyboard counts as shown with a height of 920.
                boolean visible = ((double)visibleDecorViewHeight / screenHeight < 0.8);
                if (visible) {
                    mKeyboardHeight = 0;
                    mKeyboardHeight = keyboardHeight;
                    // Bottom padding lifts the list above the keyboard; with r.top 60 the padding
                    // is 920 − 60 = 860.
                    rootView.setPadding(0, 0, 0, keyboardHeight - r.top);
                } else {
                    rootView.setPadding(0, 0, 0, 0);
                }
            }
        });

        rlDiscount.setOnClickListener(this);
        // A tap on the error view retries the same request.
        relatedinfoList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });
        edDiscount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable edit) {
                // An empty field or a lone "." resets the discount to 1 without recomputing the
                // amount.
                if (edDiscount.getText().toString().trim().equals(".")
                        || edDiscount.getText().toString().trim().equals("")) {
                    mContractDiscount = 1;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." is cleared, which calls the watcher again with empty text, so
                // afterTextChanged then resets the discount to 1.
                if (s != null && ".".equals(s.toString())) {
                    edDiscount.setText("");
                    return;
                }
                String number = null;
                if (StringUtils.hasLength(s)) {
                    number = s.toString();
                }
                if (StringUtils.hasLength(number)) {
                    // Strips "%" and drops any fraction, so "80.0" → 80 and "8.5" → 8. The result
                    // is clamped to 1..100 with a toast, and the actual amount is recomputed from
                    // totalCount on every keystroke.
                    mContractDiscount = (int) Double.parseDouble(number.replace("%", ""));

                    if (mContractDiscount <= 0) {
                        mContractDiscount = 1;
                        showToast(R.string.oppo_product_discount_rang_new);
                    }
                    if (mContractDiscount > 100) {
                        mContractDiscount = 100;
                        showToast(R.string.oppo_product_discount_rang_new);
                    }
                    // Example: total 200 with 85 typed gives 170, and 150 typed is clamped to 100,
                    // giving 200.00.
                    actualCount = totalCount * mContractDiscount / 100;
                    String actualCountStr = OppoUtil.numberFormat(new BigDecimal(actualCount),
                            "###,###.00") + unit;
                    actualAmount.setText(actualCountStr);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled child screen, leaves the fragment unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 9016:
                    // Appends the returned product to the local list (recreated if lost) and
                    // rebuilds the contract view; data and its "discount" extra must be present.
                    ContractProductInfo product = (ContractProductInfo)data
                            .getSerializableExtra("OppoProductInfo"); // 返回单个ContractProductInfo
                    String discount = data.getStringExtra("discount");
                    OppoProductInfo info = new OppoProductInfo();

                    if (mContractProducts == null) { // 数据被干掉
                        mContractProducts = new ArrayList<ContractProductInfo>();
                    }

                    mContractProducts.add(product);
                    info.setProduct(mContractProducts);
                    // Example: "80.0" becomes "80" and parses to 80; an empty string falls back to
                    // "1".
                    info.setDiscount(Integer.valueOf(TextUtils.isEmpty(discount.replace(".0", "")) ? "1"
                            : discount.replace(".0", "")));

                    contractRlDiscount.setVisibility(View.VISIBLE);
                    rlDiscount.setVisibility(View.GONE);
                    rlTotal.setVisibility(View.GONE);
                    dealContractData(info);

                    break;
                case 9012: // 修改商机产品折扣
                    // Takes 100 when the extra is missing, which leaves the total unchanged.
                    currentDiscount = data.getDoubleExtra("currentDiscount", 100);
                    tvDiscount.setText(currentDiscount + "%");
                    actualCount = totalCount * currentDiscount / 100;
                    String actualCountStr = OppoUtil.numberFormat(new BigDecimal(actualCount),
                            "###,###.00")
                            + unit;
                    actualAmount.setText(actualCountStr);
                    break;
                case 9011:
                case 9017:
                case 9013:
                    // 这里用个标记区别合同新增的产品，商机也用的刷新
                    if (data != null && data.getBooleanExtra("delContractInfo", false)) { // 删除
                        dealBackOppoProduct();
                    } else if (data != null && data.getBooleanExtra("editContractInfo", false)) { // 编辑
                        dealBackOppoProduct();
                    } else {
                        loadData();
                    }
                    break;
            }
        }
    }

    /**
     * 处理产品返回数据
     */
    private void dealBackOppoProduct() {
        // Rebuilds the contract view from the shared list; an empty list sets mIsClear so the
        // editable adapter stays in place.
        List<ContractProductInfo> totalList = Utils.getList();
        OppoProductInfo opinfo = new OppoProductInfo();
        opinfo.setProduct(totalList);
        if (totalList.size() == 0) { // 清空了所有的产品
            mIsClear = true;
        }
        dealContractData(opinfo);
    }

    @Override
    public void onItemClick(View v, OppoProduct product, int position) {
        // Without the product detail privilege only a toast is shown and no screen opens.
        if (!DataUtils.isPrivileged("Product", "detail", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情权限");
            return;
        }
        if (adapter == null) {
            return;
        }

        // Opens the opportunity product detail with its position and unit; the result comes back
        // under 9013 and triggers a reload unless a flag says otherwise.
        OppoProduct info = adapter.getItem(position);
        if (info != null) { // 详情可以编辑
            Intent intent = new Intent(getActivity(), OppoProductDetailActivity.class);
            intent.putExtra("oppoProduct", info);
            intent.putExtra("oppoId", itemid);
            intent.putExtra("isDelContract", true);
            intent.putExtra("position", position);
            intent.putExtra("unit", unit);
            startActivityForResult(intent, 9013);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the discount row is handled: it opens the discount screen with the current
        // percentage and reads the new one from result 9012.
        if (v.getId() == R.id.rl_discount) {
            Intent intent = new Intent(getActivity(), OppoProductDiscountActvity.class);
            intent.putExtra("currentDiscount", currentDiscount);
            intent.putExtra("id", itemid);
            startActivityForResult(intent, 9012);
        }
    }

    private boolean isContractProduct() { // 是否是合同的产品
        return Common.Module.CONTRACT.getName().equals(module);
    }

    /**
     * The back key only sets the result for the caller, without finishing; every key code is
     * reported as handled by returning true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToCreatContract();
        }
        return true;
    }

}
