/*
 * Runs delete, claim, transfer and allocate requests for customers that sit in shared customer
 * pools. For delete, transfer and allocate, confirmOperation first keeps only the customers the
 * current employee may act on and asks the user to confirm. Delete then goes straight to
 * operation2, transfer first asks the user to pick a target pool, and allocate hands off to a
 * contact picker started for a result. Claim and allocate requests are sent through operation;
 * delete and transfer requests go through operation2. Each request keeps its own handle so that a
 * repeat call or cancelHttp can cancel it, and a successful request broadcasts a local update
 * event.
 */
package com.elvania.crm.util.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.data.model.customer.saas.HighSeasUsers;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class HighSeasCusomerOperation {
	/**
	 * The four operation codes run 0 to 3; getOperationAction and getOperationParamsField switch
	 * on them.
	 */
	public static final int OPERATION_DELETE = 0;
    public static final int OPERATION_CLAIM = OPERATION_DELETE + 1;
    public static final int OPERATION_TRANSFER = OPERATION_DELETE + 2;
    public static final int OPERATION_ALLOCATE = OPERATION_DELETE + 3;
    /**
     * Used for resources, dialogs and the local broadcast manager, and must be able to start the
     * contact picker for a result.
     */
    private FragmentActivity mContext;
    private Long employeeId;
    /**
     * Filled by confirmOperation when allocation is confirmed, so the host can read the permitted
     * customers back after the contact picker returns.
     */
    private List<Customer> allocateCustomers;
	public HighSeasCusomerOperation(FragmentActivity context, Long employeeId) {
		mContext = context;
		this.employeeId = employeeId;
	}
	
	
	/**
	 * Sends a claim or allocate request and shows a default success message chosen by type. Any
	 * earlier request still running here is cancelled first, so only the latest one can report
	 * back. For allocate, setAllocateUserId must be called first so the userId parameter is
	 * filled.
	 */
	public void operation(final int type,List<Customer> customers){
		if (highSeaCustomerResultRequestResult != null) {
			highSeaCustomerResultRequestResult.cancle();
			highSeaCustomerResultRequestResult = null;
		}
		Utils.showDialog(mContext);
		int action = getOperationAction(type);
		highSeaCustomerResultRequestResult = HttpRequestProxy.getInstance().request(HighSeaCustomerResult.class, action,
                getOperationParamsField(type,customers), new SubRequestCallback<HighSeaCustomerResult>() {
						
						@Override
						public void success(HighSeaCustomerResult data) {
							try {
								String result = data.getResult();
								// A non-empty result text from the server is shown as is, in place
								// of the default message.
								if(!TextUtils.isEmpty(result)){
									Utils.showToast(result);
								}else{
									if(type == OPERATION_CLAIM){
										Utils.showToast(R.string.claim_success);
									}else{
										Utils.showToast(R.string.allocate_success);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								Utils.dismissDialog();
								updateCustomer();
							}
						}
						
						@Override
						public void responseError(int errorCode, String errorMessage) {
							Utils.dismissDialog();
						}

						@Override
                        public void serverFailure(RetrofitError error) {
							Utils.dismissDialog();
                        }
					},true);
	}
	
	/**
	 * For non-admin users, setmHighSeas must have been called first, because the permission check
	 * looks each customer's pool up in that list. A null list does nothing at all.
	 */
	public void confirmOperation(final int type,List<Customer> customer){
		final List<Customer> moveCustomers = new ArrayList<Customer>();
		if(customer != null){
			int count = customer.size();
			int noAuth = 0;
			for(Customer cust : customer){
				String poolId = cust.getPoolId();
				// Admins may operate on every customer; others only on pools they created or manage
				boolean isAuth = true;
				if(!DataUtils.isAdmin()){
					HighSea query = new HighSea();
					query.setId(poolId);
					// The probe carries only the pool id, so indexOf finds a pool only if HighSea
					// equality matches on that id. A pool that is not found leaves the customer
					// refused.
					int findIndex = mHighSeas.indexOf(query);
					isAuth = false;
					if (findIndex != -1) {
							HighSea mSeas = mHighSeas.get(findIndex);
							// Pool creators are permitted, and so is any visible user of the pool
							// who is flagged as a manager.
							isAuth = employeeId.equals(mSeas.getCreatedBy());
							List<HighSeasUsers> visibleUsers = mSeas.getVisibleUsers();
							if(visibleUsers != null){
								for(HighSeasUsers user : visibleUsers){
									if(employeeId.equals(user.getUserId())){
										if(user.ismanager()){
											isAuth = true;
										}
									}
								}
							}
					}
				}
				if(isAuth){
					// Despite its name, noAuth counts customers that passed the check, and only
					// those go into moveCustomers.
					noAuth++;
					moveCustomers.add(cust);
				}
			}
			// error is the number of refused customers. With 5 selected and 3 permitted, count is
			// 5, noAuth is 3 and error is 2. That case goes to the multi-tips message, formatted
			// with (5, 2, 3).
			int error = count - noAuth;
			// The dialog is shown only when at least one customer is permitted. An empty list also
			// falls to the else branch, because there error and count are both 0.
			if(error != count){
				String message = null;
				// When no customer is refused, the confirmation names the whole count and the
				// action.
				if(error == 0){
					if(type == OPERATION_DELETE){
						message = String.format(mContext.getResources().getString(R.string.tips_all_permission), count,
								mContext.getResources().getString(R.string.highSea_customer_operate_delete));
					}else if(type == OPERATION_ALLOCATE){
						message = String.format(mContext.getResources().getString(R.string.tips_all_permission), count,
								mContext.getResources().getString(R.string.highSea_customer_operate_allocate));
					}else if(type == OPERATION_TRANSFER){
						message = String.format(mContext.getResources().getString(R.string.tips_all_permission), count,
								mContext.getResources().getString(R.string.highSea_customer_operate_move));
					}
				}else{
					if(type == OPERATION_DELETE){
						message = String.format(mContext.getResources().getString(R.string.highseacust_delete_multi_tips), count, error,noAuth);
					}else if(type == OPERATION_ALLOCATE){
						message = String.format(mContext.getResources().getString(R.string.allocate_multi_tips), count, error,noAuth);
					}else if(type == OPERATION_TRANSFER){
						message = String.format(mContext.getResources().getString(R.string.move_multi_tips), count, error,noAuth);
					}
				}
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
				confirmDialog.setMessageText(message);
				confirmDialog.setShowConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						if(type == OPERATION_DELETE){
							operation2(type,moveCustomers);
						}else if(type == OPERATION_TRANSFER){
							// Stored in the field because the pool-list click listener reads it
							// later, when the user picks a target pool.
							HighSeasCusomerOperation.this.moveCustomers = moveCustomers;
							showHighSeas();
						}else if(type == OPERATION_ALLOCATE){
							HighSeasCusomerOperation.this.allocateCustomers = moveCustomers;
							toContactsActivity();
						}
						
					}
				});
				confirmDialog.show();
			}else{
				// Every customer was refused: a toast names the count and the action, and any type
				// other than delete or allocate is worded as a move.
				Utils.showToast(String.format(mContext.getResources().getString(R.string.operate_multi_no_permission), count
						,type == OPERATION_DELETE ? mContext.getResources().getString(R.string.highSea_customer_operate_delete): 
							(type==OPERATION_ALLOCATE ? mContext.getResources().getString(R.string.highSea_customer_operate_allocate) : 
								mContext.getResources().getString(R.string.highSea_customer_operate_move))));
			}
		}
	}	
	/**
	 * Sends a delete or transfer request. Its reply is parsed as a Result wrapping a list of
	 * strings, unlike operation, which expects a HighSeaCustomerResult.
	 */
	private void operation2(final int type,List<Customer> customers){
		if (operaDeleteOrTransferRequestResult != null) {
			operaDeleteOrTransferRequestResult.cancle();
			operaDeleteOrTransferRequestResult = null;
		}
		Utils.showDialog(mContext);
		Type listType = new TypeToken<Result<List<String>>>(){}.getType();
		int action = getOperationAction(type);
		operaDeleteOrTransferRequestResult = HttpRequestProxy.getInstance().request(listType, action,
                getOperationParamsField(type,customers), new SubRequestCallback<List<String>>() {
						
						@Override
						public void success(List<String> data) {
							try {
								if(type == OPERATION_DELETE){
									Utils.showToast(R.string.customer_delete_success);
								}else if(type == OPERATION_TRANSFER){
									Utils.showToast(R.string.customer_transfer_success);
								}
							} catch (Exception e) {
							}finally{
								updateCustomer();
								Utils.dismissDialog();
							}
						}
						
						@Override
						public void responseError(int errorCode, String errorMessage) {
							Utils.dismissDialog();
						}

						@Override
                        public void serverFailure(RetrofitError error) {
							Utils.dismissDialog();
                        }
					},true);
	}
	
	/**
	 * The request handles stay set while a request may be running and are cleared when it is
	 * cancelled. mHighSeas is the list of known pools, used both for the permission check and as
	 * the target list for a transfer.
	 */
	private RequestResult<List<String>> operaDeleteOrTransferRequestResult;
	private RequestResult<HighSeaCustomerResult> highSeaCustomerResultRequestResult;
	private String allocateUserId;
	private String mPpoolId;
	private ListDialog mDialog;
	private HighSea mSelectHighSea;
	private List<HighSea> mHighSeas;
	private List<Customer> moveCustomers;
	/**
	 * Shows one row per known pool name. The row index clicked picks the pool at the same index in
	 * mHighSeas.
	 */
	private void showHighSeas() {
		if(mHighSeas != null && mHighSeas.size() != 0){
			List<String> highSeasNames = new ArrayList<String>();
			for(HighSea pool:mHighSeas){
				highSeasNames.add(pool.getName());
			}
			if(highSeasNames.size() > 0){
				mDialog = new ListDialog(mContext);
				DialogItemStrAdapter adapter = new DialogItemStrAdapter(mContext, highSeasNames);
				mDialog.setAdapter(adapter);
				mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
				mDialog.show();
			}
		}
	}
	
	/**
	 * Builds the form fields for each type. Claim and allocate share the custIds field but differ
	 * in type, 0 or 1. An unknown type gives an empty map.
	 */
	private Map<String, String> getOperationParamsField(int type,List<Customer> customers) {
		Map<String, String> map = new HashMap<String, String>();
        switch (type) {
            case OPERATION_DELETE:
                map.put("id", getSelectedCustIdsStr(customers));
                break;
            case OPERATION_CLAIM:
                map.put("type", "0");
                String selectCustStr = getSelectedCustIdsStr(customers);
                map.put("custIds", selectCustStr);
                break;
            case OPERATION_ALLOCATE:
                map.put("type", "1");
                map.put("custIds", getSelectedCustIdsStr(customers));
                map.put("userId", allocateUserId);
                map.put("poolId", mPpoolId);
                break;
            case OPERATION_TRANSFER:
            	map.put("custIds", getSelectedCustIdsStr(customers));
            	// With no target pool chosen, the transfer is sent without a poolId.
            	if(mSelectHighSea != null){
            		
            		map.put("poolId", mSelectHighSea.getId());
            	}
                break;
            default:
                break;
        }
        return map;
    }
	
	class MyDialogItemClickListener3 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
			if (null != mDialog) mDialog.dismiss();
			// Relies on mHighSeas being unchanged since the dialog was built, so that the
			// positions still line up.
			mSelectHighSea = mHighSeas.get(postion);
			operation2(OPERATION_TRANSFER,moveCustomers);
		}
		
	}
	
	/**
	 * Joins customer ids with commas: ids 12 and 34 give "12,34,", and the final character is then
	 * trimmed to give "12,34". A null or empty list gives an empty string.
	 */
	private static String getSelectedCustIdsStr(List<Customer> mSelectCustList) {
        if(mSelectCustList == null) return "";
        StringBuilder builder = new StringBuilder();
        for (Customer mCustomer : mSelectCustList) {
            builder.append(mCustomer.getId().toString());
            builder.append(",");
        }
        String custIds = builder.toString();
        if(!TextUtils.isEmpty(custIds)){
        	custIds = custIds.substring(0, custIds.length()-1);
        }

        return custIds;
    }
	
	/**
	 * The picker is opened in the customer module with single selection, and the host activity
	 * gets its result under request code 50001.
	 */
	private void toContactsActivity() {
        Intent intent = new Intent(mContext, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        mContext.startActivityForResult(intent, 50001);
    }

	public void setAllocateUserId(String contactId) {
		this.allocateUserId = contactId;
	}
	
	public void setmSelectHighSea(HighSea mSelectHighSea) {
		this.mSelectHighSea = mSelectHighSea;
	}
	
	public void setmHighSeas(List<HighSea> mHighSeas) {
		this.mHighSeas = mHighSeas;
	}
	
	/**
	 * Maps an operation code to the string resource that names the server action. Any other code
	 * gives -1.
	 */
	private int getOperationAction(int type) {
        int action = -1;
        switch (type) {
            case OPERATION_DELETE:
                action = R.string.action_highSeas_del;
                break;
            case OPERATION_CLAIM:
                action = R.string.action_highSeas_setCustomerHead;
                break;
            case OPERATION_TRANSFER:
                action = R.string.action_highSeas_moveCustomer;
                break;
            case OPERATION_ALLOCATE:
                action = R.string.action_highSeas_setCustomerAssign;
                break;
        }
        return action;
    }

	public List<Customer> getAllocateCustomers(){
		return allocateCustomers;
	}
	
	/**
	 * The broadcast is local to the app, carries an empty bundle, and lets listeners for this
	 * action refresh their customer data.
	 */
	private void updateCustomer(){
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setAction("com.action.highseascustomer.info.update");
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}


	/**
	 * Cancels both pending requests and clears their handles, so a later call starts with no
	 * request outstanding.
	 */
	public void cancelHttp() {
		if (operaDeleteOrTransferRequestResult != null) {
			operaDeleteOrTransferRequestResult.cancle();
			operaDeleteOrTransferRequestResult = null;
		}
		if (highSeaCustomerResultRequestResult != null) {
			highSeaCustomerResultRequestResult.cancle();
			highSeaCustomerResultRequestResult = null;
		}
	}

}
