/*
 * Shows the filter items passed in through the intent, opens a per-type editor for the row the
 * user taps, and returns the edited list when the user confirms. onCreate reads the items and
 * inserts a synthetic "more" toggle row between items marked as filters and the rest. It then
 * hands the list to FilterSortAdapter, and the search box narrows the adapter's list by label.
 * Every editor result, whether it arrives through onActivityResult, the date picker or the city
 * dialog, goes through setChangeFilteData, which writes the item into both the adapter's list and
 * dataList. Confirm sends dataList back with RESULT_OK, and reset clears the values in place.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.filter.FilterSortAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.fragment.fiter.ComboboxFilterActivity;
import com.elvania.crm.fragment.fiter.DateFilterActivity;
import com.elvania.crm.fragment.fiter.SalesAmountFilterActivity;
import com.elvania.crm.fragment.fiter.TextFilterActivity;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.DatePickUtil;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.approval.CityDialog;
import com.elvania.crm.widget.customer.XClearEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Also keeps an employee selection through SearchDataSetAccessible; for request 9008,
 * onActivityResult reads the chosen employees back from that holder, not from the result intent.
 */
public class FilterActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchDataSetAccessible<Employee> {
	private ListView listView;

	private TextView mResetTv;

	private TextView mSureTv;

	private XClearEditText filterSearch;

	private FilterSortAdapter adapter;

	/**
	 * The full edited list; confirm returns this list, not the adapter's list, which may be
	 * narrowed by a search.
	 */
	private List<FilterItem> dataList;

	/**
	 * Reused buffer for search results: it is cleared and refilled on every text change and then
	 * handed to adapter.setListData.
	 */
	private List<FilterItem> filterItems = new ArrayList<FilterItem>();

	/**
	 * True while the rows after the more row are hidden; a search sets it false so matches past
	 * the more row stay visible, and clicking the more row toggles it.
	 */
	private boolean isCollapse = true;

	private String moduleName;

	/**
	 * Read from the "flag" extra with default true; when false, packageData leaves the list as
	 * given, so no more row is inserted.
	 */
	private boolean isAddMoreItem = true;

	/**
	 * Created only when the intent carried a list; it stays null otherwise, and showData then
	 * passes indexOf(null), which is -1 for the empty list.
	 */
	private FilterItem moreFilterItem;

	/**
	 * Value of the "type" extra; it is passed to the adapter and to the sales amount editor.
	 */
	private String unit = "";

	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

	private DatePickUtil datePickUtil;

	/**
	 * One-shot flag set by type 10 clicks so the combobox editor opens in single-select mode;
	 * toComboboxFilterActvity clears it after reading it.
	 */
	private boolean isClickFromRadio; // 点击是否来自单选

	private TerritoriesDaoImpl tDao;

	/**
	 * Handle of the in-flight territories request, kept so that a new load can cancel the previous
	 * one.
	 */
	private RequestResult<TerritoriesList> territoriesListRequestResult;

	CityDialog dialog = null;

	/**
	 * Read from the same "flag" extra as isAddMoreItem, but with default false.
	 */
	private boolean isShowMore; // 筛选项是否显示更多条件

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(R.string.filter);

		DBHelper instance = DBHelper.getInstance();
		try {
			tDao = (TerritoriesDaoImpl) instance.getDao(Territories.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		isAddMoreItem = getIntent().getBooleanExtra("flag", true);
		List<FilterItem> filterItems = (List<FilterItem>) getIntent().getSerializableExtra("data");
		if (filterItems != null) {
			// initMoreItem must run before packageData, which both checks for and inserts
			// moreFilterItem.
			initMoreItem();
			dataList = packageData(filterItems);
		} else {
			dataList = new ArrayList<FilterItem>();
		}
		moduleName = getIntent().getStringExtra("module");

		unit = getIntent().getStringExtra("type");
		isShowMore = getIntent().getBooleanExtra("flag", false);
		showData();
	}

	@Override
	protected void findView() {
		super.findView();

		listView = (ListView) findViewById(R.id.filter_list_fragment_listview);

		listView.setOnItemClickListener(this);

		mResetTv = (TextView) findViewById(R.id.count_filter_reset);
		mResetTv.setOnClickListener(this);

		mSureTv = (TextView) findViewById(R.id.count_filter_sure);
		mSureTv.setOnClickListener(this);

		findViewById(R.id.btn_cancel).setVisibility(View.GONE);

		// 可搜索的输入控件
		filterSearch = (XClearEditText) findViewById(R.id.xSearch);

		// Logs a "search" event on every focus change, gained or lost, because hasFocus is not
		// checked.
		filterSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				MobileUtil.mobileClickFilter(moduleName, "search");
			}
		});

		filterSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text becomes a null key, which makes changeList restore the full list.
				String key = null;
				if (StringUtils.hasLength(s)) {
					key = s.toString();
				}
				changeList(key);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	/**
	 * Builds the adapter once, with the position of the more row (-1 when it is absent); later
	 * calls only refresh the adapter's data.
	 */
	private void showData() {
		if (adapter == null) {
			int moreIndex = dataList.indexOf(moreFilterItem);
			adapter = new FilterSortAdapter(this, moreIndex, dataList, isShowMore);
			adapter.setUnit(unit);
			adapter.setIsAddMoreItem(isAddMoreItem);
			listView.setAdapter(adapter);
		} else {
			adapter.refreshListData(dataList);
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();

		switch (resId) {
		case R.id.count_filter_reset:
			MobileUtil.mobileClickFilter(moduleName, "reset");
			resetData();
			break;

		case R.id.count_filter_sure:
			MobileUtil.mobileClickFilter(moduleName, "sure");
			Intent data = new Intent();
			// Sends back the full dataList under "data", the same key onCreate reads.
			data.putExtra("data", (ArrayList<FilterItem>) dataList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		// Values are cleared on the item objects themselves; the adapter's current list is walked
		// too, so every row it shows is cleared before notifyDataSetChanged redraws it.
		if (dataList != null) {
			for (FilterItem filterItem : dataList) {
				filterItem.resetValaule();
			}
		}

		List<FilterItem> resetList = adapter.getItem();
		if (null != resetList) {
			for (FilterItem filterItem : resetList) {
				filterItem.resetValaule();
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 封装数据
	 * 
	 * @param dataList
	 */
	private List<FilterItem> packageData(List<FilterItem> dataList) {
		List<FilterItem> newData = new ArrayList<FilterItem>();
		if (dataList == null || dataList.size() == 0 || dataList.contains(moreFilterItem) || !isAddMoreItem) {
			return dataList;
		}

		List<FilterItem> filterFlagItems = new ArrayList<FilterItem>();
		List<FilterItem> otherItems = new ArrayList<FilterItem>();
		for (FilterItem filterItem : dataList) {
			boolean isFilter = filterItem.isFilter();
			if (isFilter) {
				filterFlagItems.add(filterItem);
			} else {
				otherItems.add(filterItem);
			}
		}

		newData.addAll(filterFlagItems);

		newData.add(moreFilterItem);

		newData.addAll(otherItems);
		return newData;
	}

	/**
	 * 添加更多筛选项
	 */
	private void initMoreItem() {
		// isFlag is what onItemClick tests to treat this row as the collapse toggle instead of a
		// filter.
		moreFilterItem = new FilterItem();
		moreFilterItem.setIsFlag(true);
		moreFilterItem.setId(20003L);
	}

	/**
	 * 过滤列表
	 * 
	 * @param key
	 */
	private void changeList(String key) {
		// Text changes that arrive before the adapter exists are ignored.
		if (adapter != null) {
			filterItems.clear();
			// Matching is a case-insensitive substring test on the label, and items without a
			// label never match. Example: key "cu" matches "Customer". During a search every match
			// is shown uncollapsed.
			if (StringUtils.hasLength(key)) {
				for (FilterItem filterItem : dataList) {
					String label = filterItem.getLabel();
					if (StringUtils.hasLength(label)) {
						if (label.toLowerCase().contains(key.toLowerCase())) {
							filterItems.add(filterItem);
						}
					}
				}

				isCollapse = false;

			} else {
				isCollapse = true;
				filterItems.addAll(dataList);
			}

			adapter.setIsCollapse(isCollapse);
			adapter.setListData(filterItems);
		}
	}

	/**
	 * 下拉
	 * 
	 * @param sortItem
	 * @param position
	 */
	private void toComboboxFilterActvity(FilterItem sortItem, int position) {
		Intent intent = new Intent(FilterActivity.this, ComboboxFilterActivity.class);

		// A null option list is replaced, and the empty list is stored on the item, so the "data"
		// extra is never null.
		if (sortItem.getItems() == null) {
			sortItem.setItems(new ArrayList<FilterItemValue>());
		}

		intent.putExtra("data", (ArrayList<FilterItemValue>) sortItem.getItems());

		if (sortItem.getSelItemValue() != null) {
			intent.putExtra("sel_data", (ArrayList<FilterItemValue>) sortItem.getSelItemValue());
		}

		intent.putExtra("position", position);
		// Radio-origin clicks force single-select; otherwise the item's own isRadio decides.
		if (isClickFromRadio) {
			intent.putExtra("flag", true);
		} else {
			intent.putExtra("flag", sortItem.isRadio());
		}
		// Cleared so that a later click from another filter type is not forced into single-select.
		isClickFromRadio = false;

		intent.putExtra("filterItem", sortItem);
		intent.putExtra("title", sortItem.getLabel());
		startActivityForResult(intent, 9007);
	}

	/**
	 * 日期筛选
	 * 
	 * @param sortItem
	 * @param position
	 */
	private void toDateFilterActvity(FilterItem sortItem, int position) {
		Intent intent = new Intent(this, DateFilterActivity.class);

		if (sortItem.getItems() == null) {
			sortItem.setItems(new ArrayList<FilterItemValue>());
		}

		intent.putExtra("data", (ArrayList<FilterItemValue>) sortItem.getItems());

		if (sortItem.getSelItemValue() != null) {
			intent.putExtra("sel_data", (ArrayList<FilterItemValue>) sortItem.getSelItemValue());
		}

		intent.putExtra("position", position);
		intent.putExtra("flag", sortItem.isRadio());

		intent.putExtra("filterItem", sortItem);
		intent.putExtra("title", sortItem.getLabel());
		startActivityForResult(intent, 9011);
	}

	/**
	 * 销售单位
	 * 
	 * @param sortItem
	 */
	private void toSalesAmountActivity(FilterItem sortItem) {
		Intent intent = new Intent(FilterActivity.this, SalesAmountFilterActivity.class);
		intent.putExtra("data", sortItem);
		intent.putExtra("type", unit);
		startActivityForResult(intent, 9010);
	}

	/**
	 * 显示日期,时间
	 * 
	 * @param dateType
	 * @param sortItem
	 */
	private void showAndSetDate(DatePickUtil.DateType dateType, final FilterItem sortItem) {
		if (datePickUtil == null) {
			datePickUtil = new DatePickUtil();
		}
		List<FilterItemValue> filterItemValues = sortItem.getSelItemValue();
		String defaultDate = null;
		if (filterItemValues != null && filterItemValues.size() > 0) {
			FilterItemValue v = filterItemValues.get(0);
			defaultDate = v.getLabel();
		}
		datePickUtil.showAndPickTime(dateType, defaultDate, new DatePickUtil.DatePickListener() {

			@Override
			public void onDatePick(Date date, String dateStr, DatePickUtil.DateType dateType) {
				List<FilterItemValue> changedValues = new ArrayList<FilterItemValue>();
				FilterItemValue itemValue = new FilterItemValue();
				itemValue.setLabel(dateStr);

				changedValues.add(itemValue);
				
				sortItem.setSelItemValue(changedValues);
				
				setChangeFilteData(sortItem);
			}
		}, getSupportFragmentManager());
	}

	/**
	 * 获取DateType
	 * 
	 * @param ftype
	 * @return
	 */
	private DatePickUtil.DateType getDateType(String ftype) {
		DatePickUtil.DateType dateType = null;
		if (Common.CustomItemType.DT.getValue().equals(ftype)) {
			dateType = DatePickUtil.DateType.DT;
		} else if (Common.CustomItemType.TIME.getValue().equals(ftype)) {
			dateType = DatePickUtil.DateType.TIME;
		} else if (Common.CustomItemType.DATE.getValue().equals(ftype)) {
			dateType = DatePickUtil.DateType.DATE;
		}
		return dateType;
	}

	/**
	 * The SearchDataSetAccessible methods only delegate to searchDataSetHolder, whose selected set
	 * onActivityResult reads for request 9008.
	 */
	@Override
	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> employees) {
		searchDataSetHolder.setFilterDataSet(employees);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's current list, which may be a search subset, not dataList.
		FilterItem filterItem = (FilterItem) adapter.getItem(position);
		if (filterItem.isFlag()) {
			MobileUtil.mobileClickFilter(moduleName, "more");
			isCollapse = !isCollapse;
			adapter.setIsCollapse(isCollapse);
			adapter.notifyDataSetChanged();

		} else {
			MobileUtil.mobileClickFilter(moduleName, filterItem.getMappingName());
			// FilterUtil.getType picks the editor. Request codes are 9006 for text and number,
			// 9007 for the combobox, 9008 for employees, 9010 for sales amount, 9011 for dates and
			// 9012 for the two-row input; types not listed do nothing.
			int type = FilterUtil.getType(filterItem.getFtype(), filterItem.getMappingName(), filterItem.isNumber());
			switch (type) {
			case 0:
				Intent nameIntent = new Intent(this, TextFilterActivity.class);
				nameIntent.putExtra("data", filterItem);
				startActivityForResult(nameIntent, 9006);
				break;

			case 1:
				toComboboxFilterActvity(filterItem, position);
				break;

			case 2:
				Intent intent = new Intent(this, ContactsActivity.class);
				intent.putExtra("module", Common.Module.CUSTEMP.getValue());
				intent.putExtra("data", filterItem);

				List<Employee> employees = filterItem.getEmployeeList();
				// When the item already has employees, the holder is cleared and loaded with them
				// before the contacts screen starts.
				if (employees != null && employees.size() > 0) {
					searchDataSetHolder.clear();
					searchDataSetHolder.setSelectedDataSet(employees);
				}
				startActivityForResult(intent, 9008);
				break;

			case 3:
				FilterItem filterItem3 = FilterUtil.initFilterByTimeData(filterItem, this, filterItem.getFtype());
				toComboboxFilterActvity(filterItem3, position);
				break;

			case 4:
				toSalesAmountActivity(filterItem);
				break;

			case 5:
				DatePickUtil.DateType dateType = getDateType(filterItem.getFtype());
				showAndSetDate(dateType, filterItem);
				break;

			case 6:
				Intent numberIntent = new Intent(this, TextFilterActivity.class);
				numberIntent.putExtra("data", filterItem);
				numberIntent.putExtra("type", 6);
				startActivityForResult(numberIntent, 9006);
				break;

			case 7:
				// Territories are fetched from the server only when the local table is empty;
				// otherwise the city dialog opens at once.
				if (!tDao.hasData()) {
					loadTerritories(true, filterItem);
				} else {
					showSelectCity(filterItem);
				}
				break;

			case 8:
				FilterItem filterItem2 = FilterUtil.initFilterByTimeData(filterItem, this, filterItem.getFtype());
				toDateFilterActvity(filterItem2, position);
				break;

			case 9:
				toTwoRowActivity(filterItem);
				break;

			case 10:
				FilterItem newFilterItem = FilterUtil.initFilterByTimeData(filterItem, this, filterItem.getFtype());
				// Set before the call, because toComboboxFilterActvity reads it and then clears
				// it.
				isClickFromRadio = true;
				toComboboxFilterActvity(newFilterItem, position);
				break;

			case 11:
				FilterItem filterItem4 = FilterUtil.initFilterByTimeData(filterItem, this, filterItem.getFtype());
				toComboboxFilterActvity(filterItem4, position);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 跳转打开两行输入框页面
	 * 
	 * @param sortItem
	 */
	private void toTwoRowActivity(FilterItem sortItem) {
		Intent intent = new Intent(FilterActivity.this, TwoRowActivity.class);
		intent.putExtra("data", sortItem);
		startActivityForResult(intent, 9012);
	}

	/**
	 * 用修改后的筛选项替换列表和数据中的原项
	 * 
	 * @param sortItem
	 */
	private void setChangeFilteData(FilterItem sortItem) {
		// Items returned through intents are deserialized copies, so finding them depends on
		// FilterItem.equals; when there is no match, that list is left as is.
		int index = adapter.getItem().indexOf(sortItem);
		if (index > -1 && index < adapter.getItem().size()) {
			adapter.getItem().set(index, sortItem);

			adapter.notifyDataSetChanged();
		}

		// dataList is updated as well, so confirm returns the edit even while the adapter shows a
		// search subset.
		index = dataList.indexOf(sortItem);
		if (index > -1 && index < dataList.size()) {
			dataList.set(index, sortItem);
		}

	}

	/**
	 * 加载省市区数据
	 * 
	 * @param isShowDialog
	 * @param sortItem
	 */
	private void loadTerritories(final boolean isShowDialog, final FilterItem sortItem) {
		// Cancels any earlier request so only the latest callback acts.
		if (null != territoriesListRequestResult) {
			territoriesListRequestResult.cancle();
			territoriesListRequestResult = null;
		}
		if (isShowDialog) {
			showDialog();
		}
		territoriesListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TerritoriesList>>() {
		}.getType(), R.string.action_get_territories, null, new SubRequestCallback<TerritoriesList>() {

			@Override
			public void success(TerritoriesList data) {
				if (data != null && data.getTerritories() != null) {
					if (FilterActivity.this == null || FilterActivity.this.isFinishing()) {
						return;
					}
					// Caches the territories locally, so later type 7 clicks skip the network; the
					// city dialog opens only when isShowDialog was requested.
					tDao.addTerritories(data.getTerritories());
					dismissDialog();
					if (isShowDialog) {
						showSelectCity(sortItem);
					}
				} else {
					// An empty response, an error code or a server failure only dismisses the
					// progress dialog, without opening the city picker.
					dismissDialog();
				}
			}

			@Override
			public void responseError(int errorCode, String message) {
				dismissDialog();
			}

			@Override
			public void serverFailure(RetrofitError error) {
				dismissDialog();
			}

		}, true);
	}

	/**
	 * 
	 * 选择省市区
	 * 
	 * 
	 */
	private void showSelectCity(final FilterItem sortItem) {
		dialog = CityDialog.newInstance();
		dialog.setNeedArea(true);
		// Only onAreaSelected updates the item, so the selection changes only after province, city
		// and area are all chosen.
		dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {
			@Override
			public void onCitySelected(String proCode, String cityCode, int postion) {

			}

			@Override
			public void onAreaSelected(String proCode, String cityCode, String areaCode) {
				String place = CustomerUtil.getPlace(proCode, cityCode, areaCode);
				// The first selected value is reused, or created when there is none, and receives
				// the three codes plus a place label from CustomerUtil.getPlace.
				List<FilterItemValue> changedValues = sortItem.getSelItemValue();
				if (changedValues == null) {
					changedValues = new ArrayList<FilterItemValue>();
				}
				if (changedValues.size() == 0) {
					changedValues.add(new FilterItemValue());
				}

				FilterItemValue v = changedValues.get(0);
				v.setProvince(proCode);
				v.setCity(cityCode);
				v.setArea(areaCode);
				v.setLabel(place);

				sortItem.setSelItemValue(changedValues);

				setChangeFilteData(sortItem);
				dialog = null;
			}
		});
		String defaultPro = "";
		String defaultCity = "";
		String defaultArea = "";
		List<FilterItemValue> h = sortItem.getSelItemValue();
		if (h != null && h.size() > 0) {
			FilterItemValue filterItemValue2 = h.get(0);
			defaultPro = filterItemValue2.getProvince();
			defaultCity = filterItemValue2.getCity();
			defaultArea = filterItemValue2.getArea();
		}

		// Without both a stored province and a stored city the dialog opens blank; otherwise it
		// opens at the stored codes, and the area may still be empty.
		if (TextUtils.isEmpty(defaultPro) || TextUtils.isEmpty(defaultCity)) {
			dialog.show(this);
		} else {
			dialog.show(this, defaultPro, defaultCity, defaultArea);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so backing out of an editor leaves the item
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9008:
				// The contacts screen returns only the item; the chosen employees come from the
				// shared holder, and each becomes a value with the employee's id and display name.
				// An empty selection clears the item's values.
				List<Employee> selectedDataSet = searchDataSetHolder.getSelectedDataSet();

				// 将对象转换为 FilterItemValue
				FilterItem filterItem2 = (FilterItem) data.getSerializableExtra("data");
				List<FilterItemValue> changedValues = new ArrayList<FilterItemValue>();
				if (selectedDataSet != null && selectedDataSet.size() > 0) {
					for (Employee employee : selectedDataSet) {
						FilterItemValue filterItemValue = new FilterItemValue();
						filterItemValue.setId(employee.getId());
						filterItemValue.setLabel(employee.getDisplayName());

						changedValues.add(filterItemValue);

					}
				}
				filterItem2.setSelItemValue(changedValues);
				filterItem2.setEmployeeList(selectedDataSet);
				setChangeFilteData(filterItem2);
				break;
			case 9011:
				// Date and combobox editors return the item and its selection separately, so the
				// selection is attached before the item is merged.
				ArrayList<FilterItemValue> filterItemValues = (ArrayList<FilterItemValue>) data.getSerializableExtra("sel_data");
				FilterItem item = (FilterItem) data.getSerializableExtra("filterItem");
				item.setSelItemValue(filterItemValues);
				setChangeFilteData(item);
				break;
			case 9007:
				ArrayList<FilterItemValue> filterItemValues2 = (ArrayList<FilterItemValue>) data.getSerializableExtra("sel_data");
				FilterItem item2 = (FilterItem) data.getSerializableExtra("filterItem");
				item2.setSelItemValue(filterItemValues2);
				setChangeFilteData(item2);
				break;

			case 9010:
				// Sales amount returns the fully edited item, which is merged as it is.
				FilterItem item3 = (FilterItem) data.getSerializableExtra("data");
				setChangeFilteData(item3);
				break;
			case 9006:
				FilterItem item4 = (FilterItem) data.getSerializableExtra("data");
				if (item4 != null) {
					setChangeFilteData(item4);
				}
				break;
			case 9012:
				FilterItem item5 = (FilterItem) data.getSerializableExtra("data");
				if (item5 != null) {
					setChangeFilteData(item5);
				}
				break;
			case 9016:
				// An item returned under "data" for request 9016 replaces the matching row, like
				// 9006 and 9012.
				FilterItem item7 = (FilterItem) data.getSerializableExtra("data");
				if (item7 != null) {
					setChangeFilteData(item7);
				}
				break;
			}
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.filter_list_fragment;
	}
}
