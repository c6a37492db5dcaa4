/*
 * Shows a server-defined customer form for creating or editing a customer, including customers in
 * a high-sea pool, and submits it. onCreate reads intent extras to pick create or edit mode.
 * loadData fetches the form description from a server action chosen by that mode, and setData
 * fills the CustomDataView with its items, tags, region picker and location picker. Region and
 * address picks update provinceStr, cityStr, areaStr and addrInfo, which getParamsField merges
 * with the item values into the request map. Saving runs updateCustomer or createCustomer after a
 * mandatory-field check, and a new customer's id and name go back to the caller, sometimes after
 * an add-contact prompt.
 */
package com.elvania.crm.activity.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.PromptChangeListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.CustomerApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.approval.CityDialog;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Registers itself with the data view as its PromptChangeListener, so a value the view reports
 * through onPrompt is sent to the duplicate-query API.
 */
public class CustomerCreateActivity extends CommonActivity implements PromptChangeListener
{

    private BaseEmptyView emptyView;
    private CustomDataView dataView;
    private ScrollView scrollView;
    Logger logger = LoggerFactory.getLogger(CustomerCreateActivity.class);

    /**
     * Set only in edit mode when no serialized customer arrives in the intent; when non-null it
     * makes loadData choose a detail action and add id and owner parameters.
     */
    private String mCustomerId;
    /**
     * Holds the form items, the entity values and the tags, taken either from the intent or from
     * the load response; setData and getParamsField both read it.
     */
    private CustomerBase mCustomer;
    boolean mIsEdit;

    /**
     * In create mode this is a new map, seeded from name_value when its type is "Customer"; in
     * edit mode it is the customer's own entity map, so writes in getParamsField also change
     * mCustomer.
     */
    private Map<String, String> entity;

    /**
     * add contacts dialog tip is select or not.
     */
    boolean isAddContactDialog = true;

    /**
     * Handles kept so that a repeated request or onDestroy can cancel the earlier call before its
     * callback runs.
     */
    private RequestResult<Customer> newCustomerRequestResult;
    private RequestResult<Customer> updateCustomerRequestResult;
    private RequestResult<CustomerBase> loadCustomerRequestResult;
    private RequestResult<TerritoriesList> territoriesListRequestResult;

    /**
     * Form items of mCustomer; setData removes the province, city and area items because the
     * region is chosen through the area picker instead.
     */
    private List<CustomItem> customItems;

    private boolean isFromMarket = false;
    /**
     * Read from the "marketId" extra with default 0; createCustomer only sends it when it is
     * positive and the market flag is set.
     */
    private Long activityId = 0L;

    ListDialog mDialog;
    /**
     * Prefill values from the caller; the "type" key decides whether they seed this customer form
     * ("Customer") or the contact form opened afterwards ("Contact").
     */
    private Map<String, String> name_value;

    // 高海
    boolean mIsHighSea;
    /**
     * Set in setListener from the stored login: "N" gives false, any other value gives true, and
     * it keeps its default when no login is stored.
     */
    boolean isHighSeaActived;
    private HighSea mCurrentHighSea;

    // 签到处用到
    private boolean isSiginAddCust; //判断是否是从签到处添加客户，如果是就结束改页面

    private ImageView ivLocation;
    /**
     * Last point returned by the location picker; when non-null its coordinates and street replace
     * the values stored in entity in getParamsField.
     */
    private PointInfo addrInfo;
    /**
     * Region strings come from entity in setData, from a location pick, or from a CityDialog
     * selection; getParamsField sends them as province, city and area.
     */
    private String cityStr;
    private String areaStr;
    private String provinceStr;

    /**
     * Local territory store; the area click uses hasData to choose between downloading territories
     * first or opening the city dialog at once.
     */
    private TerritoriesDaoImpl tDao;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A market activity id of 0 (the default) is treated as absent when creating.
        isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
        activityId =  getIntent().getLongExtra("marketId", 0);
		setTvLeft(0, R.mipmap.common_back);

        DBHelper helper = DBHelper.getInstance();
        // A SQLException here is only printed, and the activity carries on.
        try {
            tDao = (TerritoriesDaoImpl) helper.getDao(Territories.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        Intent intent = getIntent();
        isSiginAddCust = intent.getBooleanExtra("isSiginAddCust", false);
        // Edit mode: a serialized customer is shown at once through setData, otherwise its id is
        // used to load the detail form while the loading view shows.
        if(intent != null && intent.getBooleanExtra("isEdit", false))
        {
            mIsEdit = true;
            mIsHighSea = intent.getBooleanExtra("isHighSea", false);
    		mCustomer = (CustomerBase) intent.getSerializableExtra("customer");
            if (mCustomer == null) {
            	mCustomerId = intent.getStringExtra("mCustomerId");
            	emptyView.showLoading();
            	loadData();
            } else {
            	setData();
            }
            getTopbarTitle().setText(R.string.customer_update);
        }
        else
        {
            mIsHighSea = intent.getBooleanExtra("isHighSea", false);
            // The isAddOppoDialog extra (default true) controls whether a successful create offers
            // to add a contact.
            isAddContactDialog = intent.getBooleanExtra("isAddOppoDialog", true);
            
            if(!mIsHighSea)
            {
                getTopbarTitle().setText(R.string.customer_create);
            }
            else
            {
                getTopbarTitle().setText(R.string.customer_create_highsea);
            }
            // Pool whose id setData writes into the cust_pool item when creating in high-sea mode.
            mCurrentHighSea = (HighSea) intent.getSerializableExtra("highSea");
            if(intent.hasExtra("name_value"))
                name_value = (Map<String, String>) intent.getSerializableExtra("name_value");
            // mCustomerId is never set on this path, so loadData always chooses the create-view
            // action and sends the "required" marker.
            emptyView.showLoading();
            loadData();
        }
        // Without the Contact add privilege for this employee, the add-contact prompt is turned
        // off whatever the extra said.
        if(!DataUtils.isPrivileged("Contact", "add", employeeId))
            isAddContactDialog = false;
    }
    
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);
        // Cancelled pickers and any other non-OK result are ignored.
        if(arg1 != RESULT_OK) {
            return;
        }
        switch(arg0) {
        	// Request code used by the tag click in setData; the returned list replaces the tags
        	// shown in the data view.
        	case 40014: // tags selected
        		List<Tag> tags = (ArrayList<Tag>) data.getSerializableExtra("tags");
                dataView.setTags(tags, null);
                break;
            // Request code used by the location click; only a non-null PointInfo is applied,
            // through setAddress.
            case 40010: { // location picked
                if(data == null){
                    return;
                }
                PointInfo location = (PointInfo) data.getSerializableExtra("location");
                if(location != null) {
                    setAddress(location);
                }
                break;
            }
        }
    }
    
    /**
     * Example: create mode gives {required=required}; edit by id "42" gives {id=42,
     * CONSTANT_OWNERID=employeeId} with no required marker.
     */
    private Map<String, String> getLoadDataParamsField() {
        Map<String, String> params = new HashMap<>();
        if(mCustomerId != null) {
            params.put("id", mCustomerId);
            params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        if(!mIsEdit) {
            params.put("required", "required");
        }
        return params;
    }

    private void loadData() {
        // Any earlier load is cancelled so that only the newest response fills the form.
        if (loadCustomerRequestResult != null) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }

        Map<String, String> params = getLoadDataParamsField();

        int actionId;
        // With an id, the action is the high-sea detail, the market contract detail (which also
        // gets activityId) or the normal customer detail; without an id it is the create view.
        if (StringUtils.hasLength(mCustomerId)) {
            // edit
            if (mIsHighSea) {
                actionId = R.string.action_highSeas_detailView;
            } else {
                if (isFromMarket) {
                    params.put("activityId", ""+activityId);
                    actionId = R.string.action_market_contract_detail;
                } else {
                    actionId = R.string.action_customer_detailView;
                }
            }
        } else {
            // create
            actionId = R.string.action_customer_createView;
        }

        // A null customer leaves the form empty, exceptions from setData are only logged, and the
        // finally block shows the content view in every success case; either failure callback
        // shows the error view, whose click reloads.
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, actionId, params, new SubRequestCallback<CustomerBase>() {
            @Override
            public void success(CustomerBase customer) {
                try {
                    if (customer != null) {
                        mCustomer = customer;
                        setData();
                    }
                } catch (Exception e) {
                    logger.error("Exception: " + Utils.getStackTrace(e));
                } finally {
                    emptyView.showContent();
                }
            }

            @Override
            public void responseError(int errorNo, String errorMsg) {
                emptyView.showError();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                emptyView.showError();
            }

        }, true);
    }
    
    @Override
    protected void findView() {
        super.findView();
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        dataView = (CustomDataView) findViewById(R.id.customer_create_detail);
        scrollView = (ScrollView) findViewById(R.id.custom_scrollView);
        // The data view gets the scroll view it sits in.
        dataView.setScrollView(scrollView);
    }

    private void setData() {
    	// The save button only appears once form data is available.
    	setTvRightNextText(R.string.common_save);
    	if (mCustomer != null) {
	        customItems = mCustomer.getItems();
	        if(!mIsEdit)
	        {
	            entity = new HashMap<String, String>();
	            if(name_value!=null&&"Customer".equals(name_value.get("type")))entity.putAll(name_value);
	            mCustomer.setEntity(entity);
	        }
	        else
	            entity = mCustomer.getEntity();
	        // An explicit iterator lets the region items be removed safely while the list is being
	        // walked.
	        for (Iterator<CustomItem> iterator = customItems.iterator(); iterator.hasNext();)
	        {
	            CustomItem item = iterator.next();
	            // When creating in a high-sea pool, the cust_pool item is preset to that pool;
	            // when editing, the pool cannot be changed.
	            if(!mIsEdit && mIsHighSea && mCurrentHighSea != null && item.getMappingName().equals("cust_pool"))
	                item.setValue(mCurrentHighSea.getId());
	            if(item.getMappingName().equals("cust_pool") && mIsEdit) {
	                item.setEditable(false);
	            }

	            if ("province".equals(item.getMappingName()) || "city".equals(item.getMappingName())
						|| "area".equals(item.getMappingName())) {
					iterator.remove();
				}

	        }
            // If no territories are stored yet, they are downloaded first and loadTerritories
            // opens the dialog on success; otherwise the dialog opens directly.
            dataView.setAreaOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tDao.hasData()) {
                        loadTerritories(true);
                    } else {
                        showSelectCity();
                    }
                }
            });
	        if (mIsEdit) {
	        	for (CustomItem item : customItems) {
		        	if (item.getMappingName().equals("cust_pool")) {
		        		item.setEditable(false);
		        	}
		        }
	        }
	        
	        // The form mode is 2 for edit and 1 for create; it is passed with this activity to
	        // addFromItem.
	        int fromDataType = mIsEdit ? 2 : 1;
	        dataView.setModule(Common.Module.CUSTOMER.getValue());
	        dataView.addFromItem(mCustomer.getItems(), mCustomer.getEntity(), this, fromDataType);
	        // Opens TagActivity with the current tags; the selection comes back under request code
	        // 40014.
	        dataView.setTags(mCustomer.getTags(), new View.OnClickListener() {

	  			@Override
	  			public void onClick(View v) {
	  				if(mIsEdit) {
	  					MobclickAgent.onEvent(CustomerCreateActivity.this, "t_Label");
	  				}
	  				Intent i = new Intent(CustomerCreateActivity.this, TagActivity.class);
	  				i.putExtra("module", Common.Module.CUSTOMER);
	  				if (dataView.getTags() != null) {
	  				    i.putExtra("tags", (Serializable) dataView.getTags());
	  				}
	  				startActivityForResult(i, 40014);
	  			}
	      	});

            // The region text is shown only when both province and city are present; area may be
            // empty.
            provinceStr = entity.get("province");
            cityStr = entity.get("city");
            areaStr = entity.get("area");
            if (StringUtils.hasLength(provinceStr) && StringUtils.hasLength(cityStr)) {
                String city = CustomerUtil.getPlace(provinceStr, cityStr, areaStr);
                dataView.setArea(city);
            }

	        // The location icon on the "addr" item opens the location picker under request code
	        // 40010.
	        dataView.setLocationView("addr", R.mipmap.icon_location, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mIsEdit) {
	                    MobclickAgent.onEvent(CustomerCreateActivity.this, "t_region");
	                }
	                Intent i = new Intent(CustomerCreateActivity.this, CustomerLocationActivity.class);
	                startActivityForResult(i, 40010);
	            }
	        });
            dataView.setPromptChangeListener(this);
    	}
    }
    
    private void setAddress(PointInfo point){
        // The address is the point's address joined with its name; the country, city, province and
        // area also go into the matching form items.
        addrInfo = point;
        Map<String,String>addr = new HashMap<>();
        addr.put("addr",addrInfo.address + addrInfo.name);
        addr.put("country",addrInfo.country);
        addr.put("city",addrInfo.city);
        addr.put("province", addrInfo.province);
        addr.put("area",addrInfo.area);
        dataView.setItemData(addr);
        // The picked point also overwrites the region strings, so the displayed region and the
        // submitted province, city and area follow it.
        provinceStr = point.province;
        cityStr = point.city;
        areaStr = point.area;

        String city = CustomerUtil.getPlace(provinceStr, cityStr, areaStr);
        dataView.setArea(city);
    }

    @Override
    protected void setListener() {
        super.setListener();
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        if(login != null)
        {
            if("N".equals(login.getIsActivated()))
                isHighSeaActived = false;
            else
                isHighSeaActived = true;
        }

    	// Tapping the error view retries the same load with the current mode and flags.
    	emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
            	emptyView.showLoading();
            	loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
    	finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Nothing is sent while a mandatory item is empty.
        if (!dataView.isMustItemFill(mIsEdit)){
            return;
        }

    	if(mIsEdit) {
            MobclickAgent.onEvent(this, "t_Preservation");
    		updateCustomer();
        } else {
    		createCustomer();
    	}

    }
    
    /**
     * Each item except the six bookkeeping fields is copied into both entity and params; in
     * high-sea mode cust_pool is sent as poolId instead of its own name.
     */
    private Map<String, String> getParamsField() {
        Map<String, String> params = new HashMap<String, String>();
        
        for (CustomItem item : customItems) {
        	if("followPeriod".equals(item.getMappingName())
        			||"lastFollowPeriod".equals(item.getMappingName())
        			||"createdDate".equals(item.getMappingName())
        			||"createdBy".equals(item.getMappingName())
        			||"updatedDate".equals(item.getMappingName())
        			||"updatedBy".equals(item.getMappingName())) 
					continue;

            // Writing into entity too means that in edit mode the mCustomer returned to the caller
            // carries the edited values.
            entity.put(item.getMappingName(), item.getValue());
            if(item.getMappingName().equals("cust_pool") && mIsHighSea)
                params.put("poolId", item.getValue());
            else
                params.put(item.getMappingName(), item.getValue());
		}
        // Example: with no picked point and entity lat "31.2", params lat becomes "31.2"; with a
        // picked point its latitude is used instead.
        if (addrInfo != null) {
            params.put("lat", String.valueOf(addrInfo.latitude));
            params.put("lng", String.valueOf(addrInfo.longitude));
            params.put("area", String.valueOf(addrInfo.area));
            params.put("street", String.valueOf(addrInfo.townShip));
            params.put("streetLat", ""+addrInfo.townShipLat);
            params.put("streetLng", ""+addrInfo.townShipLng);
            // Entity gets the picked location only when editing, so the returned customer reflects
            // it.
            if(mIsEdit) {
                entity.put("lat", String.valueOf(addrInfo.latitude));
                entity.put("lng", String.valueOf(addrInfo.longitude));
                entity.put("area", String.valueOf(addrInfo.area));
                entity.put("street", String.valueOf(addrInfo.townShip));
                entity.put("streetLat", ""+addrInfo.townShipLat);
                entity.put("streetLng", ""+addrInfo.townShipLng);
            }
        } else {
            params.put("lat", entity.get("lat"));
            params.put("lng", entity.get("lng"));
            params.put("area", entity.get("area"));
            params.put("street", entity.get("street"));
            params.put("streetLat", entity.get("streetLat"));
            params.put("streetLng", entity.get("streetLng"));
        }

        // Province and city are sent only as a pair when both are non-empty; area always
        // overwrites the value set above, even with null.
        if (StringUtils.hasLength(provinceStr) && StringUtils.hasLength(cityStr)) {
            params.put("province", provinceStr);
            params.put("city", cityStr);
        }
        params.put("area", areaStr);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
		// Tags go out as comma-joined ids, and mCustomer gets the same list so an edit result
		// carries it.
		params.put("tagIds", getTagIds(dataView.getTags()));
		mCustomer.setTags(dataView.getTags());

        return params;
    }

    /**
     * Example: tags with ids 3 and 7 give "3,7"; a null or empty list gives "".
     */
    private String getTagIds(List<Tag> tags) {
    	if (tags == null) return "";
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<tags.size(); i++) {
            sb.append(tags.get(i).getTagid());
            if(i != tags.size()-1) {
                sb.append(",");
            }
        }
    	return sb.toString();
    }

    private void updateCustomer() {
        Map<String, String> params = getParamsField();
        if (params == null) return;
        // A customer passed in the intent has no mCustomerId, so its id is taken from the entity.
        params.put("id", mCustomerId != null ? mCustomerId : entity.get("id"));
        if (updateCustomerRequestResult != null) {
            updateCustomerRequestResult.cancle();
            updateCustomerRequestResult = null;
        }
        showDialog();
        int actionId;
        if(mIsHighSea)
            actionId = R.string.action_update_highSeas_customer;
        else
            actionId = R.string.action_updateCustomer;
        // A positive id means saved: the edited mCustomer goes back in the original intent, the
        // activity finishes, and a local broadcast announces the update; -1 means a duplicate
        // name, and any other value means failure.
        updateCustomerRequestResult = HttpRequestProxy.getInstance().request(Customer.class, actionId, params, new SubRequestCallback<Customer>() {

            @Override
            public void success(Customer customer) {
                try {
                    long result = customer.getId();
                    if (result > 0) {

                        showToast(R.string.customer_update_success);
                        Intent intent = getIntent();
                        intent.putExtra("customer", mCustomer);
                        setResult(RESULT_OK, intent);
                        finish();
                        
                        Bundle bundle = new Bundle();
                        sendBroadcastLocal("com.action.customer.info.update", bundle);
                    } else {
                        if (result == -1) { // 客户名称重复
                            showToast(R.string.customer_already_exist);
                        } else {
                            showToast(R.string.customer_update_failed);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions, such as a null customer, give a toast, and finally dismisses the
                    // progress dialog in every case.
                    showToast(R.string.customer_update_exception);
                    logger.error("Exception: " + Utils.getStackTrace(e));
                } finally {
                    dismissDialog();
                }
            }

            @Override
            public void responseError(int errorNo, String errorMsg) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }

        }, true);
    }

    private void createCustomer() {
    	if (newCustomerRequestResult != null) {
            newCustomerRequestResult.cancle();
            newCustomerRequestResult = null;
        }
    	Map<String, String> params = getParamsField();
        if (params == null) return;

        // The market activity id is attached only for market-originated creates with a positive
        // id.
        if (isFromMarket && activityId>0) {
            params.put("activityId", String.valueOf(activityId));
        }

    	showDialog();
    	int actionId;
        if(mIsHighSea)
            actionId = R.string.action_create_highSeas_customer;
        else
            actionId = R.string.action_createCustomer;
    	newCustomerRequestResult = HttpRequestProxy.getInstance().request(Customer.class, actionId, params, new SubRequestCallback<Customer>() {

    		@Override
    		public void success(final Customer customer) {
    			try {
    				long result = customer.getId();
    				// After a successful create: a sign-in caller gets id and name back at once;
    				// otherwise the add-contact prompt shows when enabled outside high-sea mode,
    				// or back returns the result directly.
    				if (result > 0) {
                        if (isSiginAddCust){ //isSiginAddCust 这个判断是从签到添加客户的地方进去的，所以需要finish 并且需要回传东西
                            Intent intent = new Intent();
                            intent.putExtra("id", String.valueOf(customer.getId()));
                            intent.putExtra("name", customer.getName());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (isAddContactDialog&&!mIsHighSea) { //正常添加客户
                                addContactDialog(customer);
                            } else {
                                back(customer);
                            }
                        }
    				} else {
    		        	 // An id of -1 means the name already exists; zero or other negative ids
    		        	 // are a general failure.
    		        	 if (result == -1) { // 客户名称重复
    		        		 showToast(R.string.customer_already_exist);
    		        	} else {
                            showToast(R.string.customer_create_failed);
                        }
                    }
    			} catch (Exception e) {
    				showToast(R.string.customer_create_failed);
    				logger.error("Exception: " + Utils.getStackTrace(e));
    			} finally {
    				dismissDialog();
    			}
    		}

    		@Override
            public void responseError(int errorNo, String errorMsg) {
    		    dismissDialog();
				// A "(502)" marker in the server message is removed before the message is shown.
				if (errorMsg.contains("(502)")) {
				    showToast(errorMsg.replace("(502)", ""));
                } else {
    			    showToast(errorMsg);
                }
            }

    		@Override
            public void serverFailure(RetrofitError error) {
    		    dismissDialog();
            }

    	}, false);
    }

    /**
     * Confirm and cancel both dismiss the dialog, and the dismiss listener then calls back, so the
     * caller always receives the new id and name; confirm first starts contact creation.
     */
    private void addContactDialog(final Customer customer) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.customer_tip_add_contact));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(CustomerCreateActivity.this, CustomerContactCreateActivity.class);
            	intent.putExtra("customerId", "" + customer.getId());
            	intent.putExtra("customerName", customer.getName());
            	// Contact-typed prefill values are forwarded to the contact form; any prefill at
            	// all turns off that form's follow-up prompt.
            	if(name_value!=null&&"Contact".equals(name_value.get("type")))
            	{
            	    entity.putAll(name_value);
            	    intent.putExtra("name_value",(Serializable)name_value);
            	}
            	if(name_value!=null)
            	    intent.putExtra("isAddOppoDialog", false);
            	startActivity(intent);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                back(customer);
            }
        });
        confirmDialog.show();
    }

    private void loadTerritories(final boolean isShowDialog){
        // An earlier territory download is cancelled before a new one starts.
        if(territoriesListRequestResult != null) {
            territoriesListRequestResult.cancle();
            territoriesListRequestResult = null;
        }
        if (isShowDialog)
            showDialog();

        territoriesListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TerritoriesList>> (){}.getType(), R.string.action_get_territories,null,new SubRequestCallback<TerritoriesList>() {
            @Override
            public void success(TerritoriesList territoriesList) {
                // A response without territories only closes the progress dialog.
                if (territoriesList != null && territoriesList.getTerritories() != null) {
                    // 当返回数据过慢，容易出现页面被关闭时，还有数据需要处理得坑
                    if (CustomerCreateActivity.this == null || CustomerCreateActivity.this.isFinishing()) {
                        return;
                    }
                    // Territories are stored first, so later area clicks open the dialog directly.
                    tDao.addTerritories(territoriesList.getTerritories());
                    dismissDialog();
                    if (isShowDialog) {
                        showSelectCity();
                    }
                } else {
                    dismissDialog();
                }

            }

            @Override
            public void responseError(int errorNo, String errorMsg) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }
        },true);
    }

    CityDialog dialog = null;

    /**
     * The dialog asks down to area level; the area-selected callback updates the region strings
     * and the displayed text.
     */
    private void showSelectCity() {
        dialog = CityDialog.newInstance();
        dialog.setNeedArea(true);
        dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {
            @Override
            public void onCitySelected(String cityName, String type, int parentId) {
            }

            @Override
            public void onAreaSelected(String province, String city, String area) {
                provinceStr = province;
                cityStr = city;
                areaStr = area;
                String cityShow = CustomerUtil.getPlace(province, city, area);
                dataView.setArea(cityShow);
                dialog = null;
            }
        });
        // When province and city are known, the dialog opens preset to the current region.
        if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
            dialog.show(CustomerCreateActivity.this, provinceStr, cityStr, areaStr);
        } else {
            dialog.show(CustomerCreateActivity.this);
        }
    }

	/**
	 * Returns the created customer's id (as a string) and name to the caller, then finishes.
	 */
	private void back(Customer customer) {
	    Intent intent = new Intent();
	    intent.putExtra("id", String.valueOf(customer.getId()));
	    intent.putExtra("name", customer.getName());
	    setResult(RESULT_OK, intent);
	    finish();
	}
	
	@Override
	protected void onDestroy() {
		// Pending customer create, update and load requests are cancelled so their callbacks do
		// not run against the destroyed activity.
		if (newCustomerRequestResult != null) {
			newCustomerRequestResult.cancle();
			newCustomerRequestResult = null;
        }
		if (updateCustomerRequestResult != null) {
			updateCustomerRequestResult.cancle();
			updateCustomerRequestResult = null;
        }
		if (loadCustomerRequestResult != null) {
			loadCustomerRequestResult.cancle();
			loadCustomerRequestResult = null;
        }
		super.onDestroy();
	}

    @Override
    public void onPrompt(String mappingName, final String value) {
        // Empty values are not checked for duplicates.
        if (!StringUtils.hasLength(value)) {
            return;
        }

        // The request names the field by its mapping name and carries the entered value.
        Map<String, Object> paramsVaildation = new HashMap<String, Object>();
        paramsVaildation.put("propertyName", mappingName);
        paramsVaildation.put("originalValue", value);

        // The duplicate query is observed on the main thread, and its subscription joins
        // mCompositeSubscription so the shared subscription set holds it.
        Subscription s = CustomerApiWrapper.getInstence().getQueryRepeat(paramsVaildation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onNext(Object object) {
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                });
        mCompositeSubscription.add(s);
    }

	@Override
    protected int getLayoutResID() {
        return R.layout.customer_creat;
    }

}
