/*
 * Shows one product line with its name, reference and sale price, count, total and description,
 * and lets the user create, edit or delete it. Intent extras read in onCreate pick the mode
 * (create, edit, or a read-only view with an edit/delete menu) and whether the data comes from a
 * ContractProductInfo or an OppoProduct. Two text watchers keep the totals in step with price and
 * count, sharing the parsed value in the price field. Contract lines live in the shared list from
 * Utils.getList() at index mPosition and are changed or removed locally, while opportunity lines
 * are updated or deleted on the server. A product chosen in ContractSelectProductActivity comes
 * back through onActivityResult, and saveProduct needs that choice before it returns a new entry.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.contract.ContractSelectProductActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoProductDetailActivity extends CommonActivity implements View.OnClickListener {

	private TextView productName;// 产品名称

	private TextView productReferPrice;// 参考价格

	private View referPriceLayout;

	private View editPriceLayout;

	private View priceLayout;

	private View nameLayout;

	private View desLayout;

	private View contractTotalLayout;

	private View totalLayout;

	private EditText contractProductPrice;// 合同内产品价格

	private TextView contractProductPriceNew;// 合同内产品价格(变更后)

	private TextView productPrice;// 产品价格

	private TextView productUnit;// 数量单位

	private EditText productCount;// 数量

	private TextView productCountNew;// 产品数量（变更后）

	private TextView productTotal;// 总计

	private TextView contractProductTotal;// 合同内产品总计

	private TextView contractProductTotalNew;// 合同内产品总计(变更后)

	private TextView productDescribe;// 说明

	private TextView mReferUnit, mPriceUnit, mTotalUnit;

	/**
	 * When false, initCreatView adds an arrow to the name row and makes it open the product picker
	 * through onClick.
	 */
	private boolean isDetail;// 是否可以点击页面

	/**
	 * Read from the intent and also switched on by the Edit menu item, after which the top-right
	 * button routes to edit() instead of opening the menu.
	 */
	private boolean isEdit;// 是否可以编辑

	/**
	 * Passed to the product picker as its id extra.
	 */
	private long itemid;// 合同内产品Id

	/**
	 * Defaults to -1 when the intent has no oppoId; it is sent with the server delete and the
	 * count update.
	 */
	private Long oppoId;// 商机Id

	private String module; // 从哪个页面进来的

	/**
	 * Checked first in onTvRightNextClick, so in create mode the right button saves through
	 * saveProduct.
	 */
	private boolean isCreat;// 是否创建合同内产品

	private ContractProductInfo contractProductInfo;// 合同内产品实体类

	private OppoProduct oppoProduct;// 商机内产品实体类
	/**
	 * Built once by getAddMenus; its order fixes the positions handled in showAddMenus, 0 for edit
	 * and 1 for delete.
	 */
	private List<PopModel> popItems;// popWindow数据源

	/**
	 * Filled only by the picker result in onActivityResult; saveProduct refuses to save while it
	 * is null and uses its first item.
	 */
	private List<OppoProduct> mSelectedItems;

	private NormalListPopupWindow rightPopupWindow;

	/**
	 * Product id sent to the server for delete and count update; in the contract path it is the
	 * entry's product id.
	 */
	private Long id;// 产品id;

	/**
	 * Last known unit price. Both text watchers overwrite it by parsing the price field, and
	 * edit() writes it into the list entry.
	 */
	private double price;

	/**
	 * Taken from the intent and handed back unchanged by saveProduct.
	 */
	private String discount;

	/**
	 * Index into the shared list from Utils.getList(); edit() and the delete action use it to
	 * reach the entry.
	 */
	private int mPosition = 0;// 合同修改时序号

	/**
	 * In initCreatView, true together with isEdit false gives a read-only detail with greyed,
	 * disabled price and count.
	 */
	private boolean isDelContract;

	private boolean approvalFlag; // 是否审批进来的

	/**
	 * Shown as the count unit in the create layout and replaced by the unit extra returned from
	 * the product picker.
	 */
	private String mNumUnit = "个";
	
	/**
	 * Text appended to prices and stripped again before parsing them.
	 */
	private String unit;// 单位

	/**
	 * When true, both text watchers return at once, so typing never recomputes totals.
	 */
	private boolean approvalModify; // 是否审批修改进来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTopbarTitle().setText(R.string.oppo_product_detail);
		setTvLeft(0, R.mipmap.common_back);

		// Every mode flag defaults to false, so an intent with no extras opens the read-only view
		// with the add icon.
		isEdit = getIntent().getBooleanExtra("isEdit", false);

		isCreat = getIntent().getBooleanExtra("isCreat", false);

		isDetail = getIntent().getBooleanExtra("isDetail", false);

		isDelContract = getIntent().getBooleanExtra("isDelContract", false);

		oppoId = getIntent().getLongExtra("oppoId", -1);
		
		module = getIntent().getStringExtra("module");

		discount = getIntent().getStringExtra("discount");
		
		unit = getIntent().getStringExtra("unit");

		approvalModify = getIntent().getBooleanExtra("approvalModify", false);
		
		// An empty or missing unit extra is replaced by the user-level default before any price is
		// formatted.
		if (!StringUtils.hasLength(unit)) {
			unit = UserInfoUtil.unit;
		}
		
		approvalFlag = getIntent().getBooleanExtra("approvalFlag", false);

		mPosition = getIntent().getIntExtra("position", 0);

		// Create mode sets up the empty editable form and skips loading, since the product arrives
		// later from the picker.
		if (isCreat) {
			initCreatView(); // 创建
			return;
		} else if (isEdit) {
			// Edit mode only relabels the right button here; the fields are filled by the loading
			// code below.
			setTvRightNextText(R.string.save);
			productCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			// View mode: the add icon, which opens the edit/delete menu, is offered only outside
			// the contract module.
			if (!Common.Module.CONTRACT.getName().equals(module))
				setTvRightNextDraw(R.mipmap.common_add);

			// The count field stays editable only when the shared list has entries; otherwise it
			// is locked.
			if (Utils.getList().size() > 0) {
			} else {
				productCount.setEnabled(false);
				productCount.setFocusable(false);
			}
		}

		// Contract data is read when coming from the contract module or whenever the shared list
		// is not empty; every other case reads an OppoProduct.
		if (Common.Module.CONTRACT.getName().equals(module) || Utils.getList().size() > 0) {
			contractProductInfo = (ContractProductInfo) getIntent().getSerializableExtra(
					"contractProduct");
			if (contractProductInfo != null) {
				// initCreatView switches to the editable price and contract total rows and, unless
				// editing, resets the count to 1 before the values below overwrite it.
				initCreatView();
				String priceString = OppoUtil.numberFormat(new BigDecimal(
						contractProductInfo.getSalePrice()), "###,###.00");
				double countDouble = contractProductInfo.getNumber();
				// Going through String.valueOf keeps the count's short decimal form, so a count of
				// 2 shows as 2.0 rather than the exact binary value of the double.
				BigDecimal countBigDecimal = new BigDecimal(String.valueOf(countDouble));
				double countSum = contractProductInfo.getSalePrice()
						* contractProductInfo.getNumber();
				String countTotal = OppoUtil.numberFormat(new BigDecimal(countSum), "###,###.00");
				// For a modified line, each of price, count and total shows the old value struck
				// through with the new one beside it, but only where they differ. Example: price
				// 100 becoming 120 with count 2 unchanged gives totals 200 and 240, so price and
				// total get the two-value form while the count shows plain 2.0.
				if (contractProductInfo.getModifyType() == 1) { // 变更
					if (contractProductInfo.getSalePrice() != contractProductInfo
							.getSalePriceNew()) {
						String priceNew = OppoUtil.numberFormat(new BigDecimal(
								contractProductInfo.getSalePriceNew()), "###,###.00");
						contractProductPriceNew.setVisibility(View.VISIBLE);
						setModify(contractProductPrice, contractProductPriceNew, priceString,
								priceNew);
					} else {
						contractProductPrice.setText(priceString);
					}

					double countDoubleNew = contractProductInfo.getNumberNew();
					BigDecimal countBigDecimalNew = new BigDecimal(String.valueOf(countDoubleNew));
					if (countDouble != countDoubleNew) {
						productCountNew.setVisibility(View.VISIBLE);
						setModify(productCount, productCountNew, countBigDecimal.toPlainString(),
								countBigDecimalNew.toPlainString());
					} else {
						productCount.setText(countBigDecimal.toPlainString());
					}

					// The new total is recomputed from the new price and the new count rather than
					// read from the entry.
					double countSumNew = contractProductInfo.getSalePriceNew()
							* contractProductInfo.getNumberNew();
					if (countSum != countSumNew) {
						String countTotalNew = OppoUtil.numberFormat(new BigDecimal(countSumNew),
								"###,###.00");
						contractProductTotalNew.setVisibility(View.VISIBLE);
						setModify(contractProductTotal, contractProductTotalNew, String.format(
								getString(R.string.oppo_product_totalCount), countTotal), String
								.format(getString(R.string.oppo_product_totalCount), countTotalNew));
					} else {
						contractProductTotal.setText(String.format(
								getString(R.string.oppo_product_totalCount), countTotal));
					}

				} else {
					// Unmodified line: the editable price, the plain price and both totals are
					// filled through string resources, with the unit appended to the plain texts.
					contractProductPrice.setText(String.format(
							getString(R.string.oppo_product_totalCount), priceString));
					productPrice.setText(String.format(getString(R.string.oppo_product_totalCountStr),
							priceString + unit));
					productCount.setText(countBigDecimal.toPlainString());
					productTotal.setText(String.format(getString(R.string.oppo_product_totalCountStr),
							countTotal + unit));
					contractProductTotal.setText(String.format(
							getString(R.string.oppo_product_totalCount), countTotal + unit));
				}

				// Seeds the shared price so the watchers and edit() start from the stored sale
				// price.
				price = contractProductInfo.getSalePrice();
				id = contractProductInfo.getProductId();
				productName.setText(contractProductInfo.getProductName());
				if (approvalFlag) { // 从审批过来 颜色成为红色
					productPrice.setTextColor(getResources().getColor(R.color.red));
				}

				String referPrice = OppoUtil.numberFormat(new BigDecimal(
						contractProductInfo.getReferPrice()), "###,###.00");

				productReferPrice.setText(String.format(
						getString(R.string.oppo_product_totalCount), referPrice));

				productUnit.setText(contractProductInfo.getUnit());

				productDescribe.setText(contractProductInfo.getFdescribe());

				// For unmodified lines this overwrites the total set above, so the shown contract
				// total carries no unit text.
				if (contractProductInfo.getModifyType() != 1) {
					contractProductTotal.setText(String.format(
							getString(R.string.oppo_product_totalCount), countTotal));
				}
			}
		} else {
			// Opportunity path: price and total are read-only texts with the unit appended, and
			// the total is price times count.
			oppoProduct = (OppoProduct) getIntent().getSerializableExtra("oppoProduct");
			if (oppoProduct != null) {
				price = oppoProduct.getPrice();
				id = oppoProduct.getId();
				productName.setText(oppoProduct.getName());

				String priceString = OppoUtil.numberFormat(new BigDecimal(oppoProduct.getPrice()),
						"###,###.00")
						+ unit;
				productPrice.setText(String.format(getString(R.string.oppo_product_totalCountStr),
						priceString));
				productUnit.setText(oppoProduct.getUnit());

				BigDecimal countBigDecimal = new BigDecimal(oppoProduct.getCount());
				productCount.setText(countBigDecimal.toPlainString());

				// Example: price 50 and count 3 give 150, which is formatted and followed by the
				// unit.
				double countSum = oppoProduct.getPrice() * oppoProduct.getDoubleCount();
				String countTotal = OppoUtil.numberFormat(new BigDecimal(countSum), "###,###.00")
						+ unit;
				productTotal.setText(String.format(getString(R.string.oppo_product_totalCountStr),
						countTotal));

				productDescribe.setText(oppoProduct.getFdescribe());
			}
		}

		// Moves the cursor to the end of whatever count was loaded.
		if (!TextUtils.isEmpty(productCount.getText().toString().trim())) {
			String s = productCount.getText().toString().trim();
			productCount.setSelection(s.length());
		}
	}

	/**
	 * Renders a before/after pair: the whole old string is struck through and the whole new string
	 * is tinted, each by a span over its full length.
	 */
	private void setModify(TextView productBefore, TextView productAfter, String beforeStr,
			String afterStr) {
		SpannableString beforeValue = new SpannableString(beforeStr);
		beforeValue.setSpan(new StrikethroughSpan(), 0, beforeValue.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		productBefore.setText(beforeValue);
		SpannableString afterValue = new SpannableString(afterStr);
		afterValue.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.swipe_action_2)), 0,
				afterValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		productAfter.setText(afterValue);
	}

	/**
	 * 初始化创建view
	 */
	private void initCreatView() {
		// Puts the unit label beside the reference price, the price and the total.
		mReferUnit.setText(unit);
		mTotalUnit.setText(unit);
		mPriceUnit.setText(unit);

		// Shows the editable price and contract total rows and hides the read-only price and plain
		// total rows.
		referPriceLayout.setVisibility(View.VISIBLE);
		priceLayout.setVisibility(View.GONE);
		editPriceLayout.setVisibility(View.VISIBLE);
		contractTotalLayout.setVisibility(View.VISIBLE);
		totalLayout.setVisibility(View.GONE);

		contractProductPrice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contractProductPrice.setTextColor(getResources().getColor(R.color.color_000000));

		// Outside edit mode the count starts at 1 with the cursor after it; because this also runs
		// after a picker result, it replaces the count the user had typed.
		if (!isEdit) {
			productCount.setText("1");
			productCount.setSelection(1);
		}
		productCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		productCount.setTextColor(getResources().getColor(R.color.color_000000));

		// Only when this is not a detail view does the name row get an arrow and a click listener
		// that opens the product picker.
		if (!isDetail) {
			Drawable drawabl = getResources().getDrawable(R.mipmap.icon_mail_arrow_gray_normal);
			drawabl.setBounds(0, 0, drawabl.getMinimumWidth(), drawabl.getMinimumHeight());
			productName.setCompoundDrawables(null, null, drawabl, null);
			nameLayout.setOnClickListener(this);
		}

		ViewHelper.hideKeyboard(contractProductPrice);

		ViewHelper.hideKeyboard(productCount);

		productName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		productName.setHint(getResources().getString(R.string.customer_required));

		// The count unit shows mNumUnit, either its default or the unit returned by the picker.
		productUnit.setText(mNumUnit);

		// Outside the delete context the title reads create or edit and the right button saves; in
		// the delete context without edit the screen becomes a read-only detail; in the delete
		// context with edit neither title nor fields change.
		if (!isDelContract) {
			if (!isEdit) {
				getTopbarTitle().setText(R.string.oppo_product_creat);
			} else {
				getTopbarTitle().setText(R.string.oppo_product_edit);
			}
			setTvRightNextText(R.string.save);
		} else if (!isEdit) {
			getTopbarTitle().setText(R.string.oppo_product_detail);
			productCount.setEnabled(false);
			productCount.setFocusable(false);
			productCount.setTextColor(getResources().getColor(R.color.color_999999));
			contractProductPrice.setEnabled(false);
			contractProductPrice.setFocusable(false);
			contractProductPrice.setTextColor(getResources().getColor(R.color.color_999999));
			productName.setClickable(true);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.oppo_product_detail;
	}

	@Override
	protected void findView() {
		super.findView();
		productName = (TextView) findViewById(R.id.product_name);
		productReferPrice = (TextView) findViewById(R.id.product_refer_price);
		referPriceLayout = findViewById(R.id.product_refer_price_layout);
		editPriceLayout = findViewById(R.id.product_price_layout);
		priceLayout = findViewById(R.id.product_price_ll);
		nameLayout = findViewById(R.id.product_name_layout);
		desLayout = findViewById(R.id.product_des);
		contractTotalLayout = findViewById(R.id.contract_product_total_layout);
		totalLayout = findViewById(R.id.product_total_layout);
		productPrice = (TextView) findViewById(R.id.product_price);
		productUnit = (TextView) findViewById(R.id.product_unit);
		productCount = (EditText) findViewById(R.id.product_count);
		productCountNew = (TextView) findViewById(R.id.tv_product_count_new);
		contractProductPrice = (EditText) findViewById(R.id.product_price_edit);
		contractProductPriceNew = (TextView) findViewById(R.id.tv_product_price_new);
		productTotal = (TextView) findViewById(R.id.product_total);
		contractProductTotal = (TextView) findViewById(R.id.contract_product_total);
		contractProductTotalNew = (TextView) findViewById(R.id.tv_contract_product_total_new);
		productDescribe = (TextView) findViewById(R.id.product_describe);

		mReferUnit = (TextView) findViewById(R.id.product_refer_unit);
		mPriceUnit = (TextView) findViewById(R.id.product_price_unit);
		mTotalUnit = (TextView) findViewById(R.id.contract_product_unit);
	}

	@Override
	protected void setListener() {
		super.setListener();

		// Count watcher: rejects a lone dot, trims input to two decimals, and recomputes both
		// totals from the price field and the new count.
		productCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (approvalModify) {
					return;
				}
				// A lone dot is cleared, which fires this watcher again with empty text.
				if (s != null && ".".equals(s.toString())) {
					productCount.setText("");
					return;
				}

				// Keeps at most two digits after the dot. Example: 12.345 has its dot at index 2
				// and three digits after it, so it is cut to subSequence 0 to 5, giving 12.34, and
				// the cursor moves to the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						productCount.setText(s);
						productCount.setSelection(s.length());
					}
				}

				String productCount = null;

				if (StringUtils.hasLength(s)) {
					productCount = s.toString();
				}

				if (StringUtils.hasLength(productCount)) {
					// 计算总价格
					if (!TextUtils.isEmpty(contractProductPrice.getText().toString().trim())) {
						// Commas are removed and the unit text stripped before parsing, so a field
						// reading 1,234.50 becomes 1234.5; when the price field is empty the
						// previous price is reused.
						String price = contractProductPrice.getText().toString().trim();
						StringBuilder priceSb = new StringBuilder();
						String[] datas = price.toString().split(",");
						for (String data : datas) {
							priceSb.append(data);
						}
						OppoProductDetailActivity.this.price = Double.valueOf(priceSb.toString()
								.replace(unit, ""));
					}
					// Example: price 1234.5 and count 2 give 2469.0, formatted with pattern
					// ###,###.00 for both total views; only the plain total is wrapped in the
					// total string resource.
					double total = OppoProductDetailActivity.this.price
							* Double.valueOf(productCount);
					String totalStr = OppoUtil.numberFormat(new BigDecimal(total), "###,###.00");
					productTotal.setText(String.format(
							getString(R.string.oppo_product_totalCountStr), totalStr));
					contractProductTotal.setText(totalStr);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty count resets the contract total to a formatted zero, while the plain
				// total keeps its last text.
				if (productCount.getText().toString().equals("")) {
					contractProductTotal.setText(OppoUtil.numberFormat(new BigDecimal("0"),
							"###,###.00"));
				}
			}
		});

		// Price watcher: parses the typed price into the shared price field and recomputes the
		// contract total against the current count.
		contractProductPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (approvalModify) {
					return;
				}
				if (s != null && ".".equals(s.toString())) {
					contractProductPrice.setText("");
					return;
				}
				String price = null;

				// The total defaults to 0, so clearing the price shows 0 until afterTextChanged
				// replaces it with the formatted zero.
				String totalPrice = "0";
				if (StringUtils.hasLength(s)) {
					price = s.toString();
				}

				if (StringUtils.hasLength(price)) {
					// An empty count is set to 0 first so the multiplication below can parse it;
					// that setText also runs the count watcher.
					if (TextUtils.isEmpty(productCount.getText().toString().trim())) {
						productCount.setText("0");
					}
					StringBuilder priceSb = new StringBuilder();
					String[] datas = s.toString().split(",");
					for (String data : datas) {
						priceSb.append(data);
					}
					// Unit text and any remaining commas are removed before parsing, so a value
					// such as 1,000 yields 1000.0.
					OppoProductDetailActivity.this.price = Double.valueOf(priceSb.toString()
							.replace(unit, "").replace(",", ""));
					double total = OppoProductDetailActivity.this.price
							* Double.valueOf(productCount.getText().toString().trim());
					totalPrice = OppoUtil.numberFormat(new BigDecimal(total), "###,###.00");
				}

				// Only the contract total is updated here; the plain total is left to the count
				// watcher.
				contractProductTotal.setText(totalPrice);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (contractProductPrice.getText().toString().equals("")) {
					contractProductTotal.setText(OppoUtil.numberFormat(new BigDecimal("0"),
							"###,###.00"));
				}
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		// Right button order: create saves a new entry, edit saves changes, and otherwise the
		// edit/delete menu opens.
		if (isCreat) {
			saveProduct();
		} else if (isEdit) {
			edit();
		} else {
			showAddMenus();
		}
	}

	private void showAddMenus() {
		rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, getCommonBar(),
				getAddMenus());
		rightPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				switch (position) {
				case 0:// 编辑
					// Edit needs the Product update privilege for the current user; without it a
					// toast is shown and nothing changes.
					if (!DataUtils.isPrivileged("Product", "update", DataUtils.getUserId())) {
						Utils.showToast("没有编辑权限");
						return;
					}

					// From here on the right button runs edit().
					isEdit = true;

					// For a contract line the price field becomes editable and is refilled from
					// the list entry at mPosition, then reformatted. Example: a sale price of
					// 1500.0 is set as the text 1500.0, stripped of unit and commas, and formatted
					// with pattern ###,###.00.
					if (Utils.getList().size() > 0) {
						getTopbarTitle().setText(getString(R.string.oppo_product_edit));

						contractProductPrice.setTextColor(getResources().getColor(
								R.color.color_000000));// 修改价格，显示黑色

						productCount.setTextColor(getResources()
								.getColor(R.color.color_000000));// 修改数量，显示黑色

						productPrice.setVisibility(View.GONE);
						contractProductPrice.setVisibility(View.VISIBLE);
						productUnit.setVisibility(View.VISIBLE);
						contractProductPrice.setEnabled(true);
						contractProductPrice.setFocusable(true);
						contractProductPrice.setFocusableInTouchMode(true);
						contractProductPrice.requestFocus();

						ContractProductInfo p = (ContractProductInfo) Utils.getList().get(mPosition);

						contractProductPrice.setText("" + p.getSalePrice());

						ViewHelper.showKeyboard(productCount);

						contractProductPrice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

						String price = OppoUtil.numberFormat(new BigDecimal(
								contractProductPrice.getText().toString().replace(unit, "")
										.replace(",", "")), "###,###.00");

						contractProductPrice.setText(price);

						productName.setClickable(false);
					}

					// Contract and opportunity lines alike end with an editable, focused count and
					// a save label on the right button.
					setTvRightNext(R.string.save, 0);
					productCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					productCount.setEnabled(true);
					productCount.setFocusable(true);
					productCount.setFocusableInTouchMode(true);
					productCount.requestFocus();
					ViewHelper.showKeyboard(productCount);
					break;
				case 1:
					// Delete needs the Product delete privilege for the current user.
					if (!DataUtils.isPrivileged("Product", "delete", DataUtils.getUserId())) {
						Utils.showToast("没有删除权限");
						return;
					}
					final ConfirmDialog confirmDialog = new ConfirmDialog(OppoProductDetailActivity.this);
					confirmDialog.setMessageText(getString(R.string.oppo_product_delete_msg));
					confirmDialog.setShowConfirm(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Contract line: the entry is removed from the shared list locally and
							// the caller is told through delContractInfo. Opportunity line: the
							// dialog closes and the server delete runs.
							if (Utils.getList().size() > 0) {
								Intent i = new Intent();
								i.putExtra("delContractInfo", true);
								setResult(RESULT_OK, i);
								Utils.getList().remove(mPosition);
								showToast(R.string.oppo_product_del_success);
								finish();
							} else {
								confirmDialog.dismiss();
								delete();
							}
						}
					});
					confirmDialog.show();
					break;
				}

				rightPopupWindow.dismiss();
			}

		});
	}

	/**
	 * 添加合同内产品的menu
	 */
	private List<PopModel> getAddMenus() {
		// Created on the first call and reused afterwards; the order must match the positions
		// handled in showAddMenus.
		if (popItems == null) {
			popItems = new ArrayList<PopModel>();
			popItems.add(new PopModel(getResources().getString(R.string.edit),
					R.mipmap.edit_white));
			popItems.add(new PopModel(getResources().getString(R.string.delete),
					R.mipmap.delete_white));
		}

		return popItems;
	}

	private void delete() {
		// Shows the progress dialog before the request; each of the three callbacks dismisses it.
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		// Ids are sent as strings, so a missing oppoId goes out as -1.
		params.put("oppoId", String.valueOf(oppoId));
		params.put("productId", String.valueOf(id));
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_product_del, params,
				new SubRequestCallback<Object>() {
					@Override
					public void success(Object data) {
						// Success closes the screen with RESULT_OK and no extras; an exception
						// while closing shows the failure toast instead.
						try {
							showToast(R.string.oppo_product_del_success);
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							logger.error("Exception: " + Utils.getStackTrace(e));
							showToast(R.string.oppo_product_del_fail);
						} finally {
							dismissDialog();
						}
					}

					// Errors only dismiss the dialog, and the screen stays open.
					@Override
					public void responseError(int errorCode, String msg) {
						dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						dismissDialog();
					}

				}, true);
	}

	private void edit() {
		// Contract line: the list entry is updated in place and the caller only gets the
		// editContractInfo flag, so it reads the changed values from the shared list.
		if (Utils.getList().size() > 0) {
			ContractProductInfo product = (ContractProductInfo) Utils.getList().get(mPosition);

			// An empty price field means price 0; otherwise price holds the value the watchers
			// last parsed.
			if (TextUtils.isEmpty(contractProductPrice.getText().toString().trim().replace(",", "")))
				price = 0.00;

			// An empty count is written back as 0 before it is parsed.
			if (TextUtils.isEmpty(productCount.getText().toString().trim())) {
				productCount.setText("0");
			}

			product.setSalePrice(price);

			product.setProductName(productName.getText().toString().trim());

			product.setNumber(Double.valueOf((productCount.getText().toString().trim())));

			// Example: a sale price of 120 and a count of 2.5 store a sum of 300.0.
			product.setSumProduct(product.getSalePrice() * product.getNumber());

			Intent i = new Intent();
			i.putExtra("editContractInfo", true);
			setResult(RESULT_OK, i);
			finish();

		} else {
			// Opportunity line: only the count is sent, exactly as typed, and the screen closes
			// with RESULT_OK on success.
			showDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("oppoId", String.valueOf(oppoId));
			params.put("productId", String.valueOf(id));
			params.put("num", productCount.getText().toString());
			params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
			HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_oppo_updateProductNum, params,
					new SubRequestCallback<Object>() {

						@Override
						public void success(Object data) {
							showToast(R.string.contacts_save_success);
							dismissDialog();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void responseError(int errorCode, String msg) {
							dismissDialog();
						}

						@Override
						public void serverFailure(RetrofitError error) {
							dismissDialog();
						}

					}, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The name row opens the product picker with request code 9016, passing itemid and the
		// customer id from this screen's intent.
		case R.id.product_name_layout:
			ViewHelper.showKeyboard(contractProductPrice);
			Intent i = new Intent(this, ContractSelectProductActivity.class);
			i.putExtra("id", itemid);
			i.putExtra("custId", getIntent().getStringExtra("custId"));
			startActivityForResult(i, 9016);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful picker result is handled; its unit replaces mNumUnit and only the
		// first selected product is used.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9016:
				mSelectedItems = (List<OppoProduct>) data.getSerializableExtra("selectedItems");
				mNumUnit = data.getStringExtra("unit");
				dealContractData(mSelectedItems.get(0));// 只取返回集合中的第一条
				break;
			default:
				break;

			}

		}
	}

	/**
	 * 处理返回的合同内产品
	 * 
	 * @param contract
	 */
	private void dealContractData(OppoProduct contract) {
		// Fills the form from a picked product: price, reference price, name and description, plus
		// a total from the product price and the current count.
		if (contract != null) {
			price = contract.getPrice();
			initCreatView();
			productUnit.setText(mNumUnit);
			String priceString = OppoUtil.numberFormat(new BigDecimal(contract.getPrice()),
					"###,###.00");
			// Setting the price field runs the price watcher, which reparses it and updates the
			// contract total.
			contractProductPrice.setText(priceString);
			contractProductPrice.setSelection(priceString.length());
			productReferPrice.setText(priceString);
			productName.setText(contract.getName());

			// The current count is kept. An empty count or any value below 1 becomes 0.
			String count = productCount.getText().toString().trim();
			if (TextUtils.isEmpty(count) || Double.valueOf(count) < 1) {
				count = "0";
			}
			productCount.setText(count);
			productCount.setSelection(count.length());

			productDescribe.setText(contract.getFdescribe());

			// Example: price 80 with count 1 gives a total of 80, formatted with pattern
			// ###,###.00 into the contract total.
			double total = contract.getPrice()
					* Double.valueOf(productCount.getText().toString().trim());

			String totalStr = OppoUtil.numberFormat(new BigDecimal(total), "###,###.00");
			contractProductTotal.setText(totalStr);

		}
	}

	/**
	 * 保存产品
	 */
	private void saveProduct() {
		// mSelectedItems is set only by a picker result, so saving needs a picked product first.
		if (mSelectedItems == null) {
			showToast("产品未选择，请选择产品");
			return;
		}

		Intent i = new Intent();

		ContractProductInfo product = new ContractProductInfo();
		product.setProductName(productName.getText().toString().trim());
		product.setProductId(mSelectedItems.get(0).getId());
		// The reference price takes the price of the product picked in the selector.
		product.setReferPrice(mSelectedItems.get(0).getPrice());
		product.setUnit(mNumUnit);

		// Empty price and count are written as 0 so both parse.
		if (TextUtils.isEmpty(contractProductPrice.getText().toString().trim().replace(",", "")))
			contractProductPrice.setText("0");

		if (TextUtils.isEmpty(productCount.getText().toString().trim())) {
			productCount.setText("0");
		}

		product.setNumber(Double.valueOf((productCount.getText().toString().trim())));

		// Commas are removed before parsing, so 1,250.00 becomes 1250.0.
		product.setSalePrice(Double.valueOf(contractProductPrice.getText().toString().trim()
				.replace(",", "")));

		// The new entry goes back under the OppoProductInfo extra, with the discount passed
		// through unchanged.
		i.putExtra("OppoProductInfo", product);
		i.putExtra("discount", discount);

		setResult(RESULT_OK, i);

		showToast("保存成功");

		finish();
	}
}
