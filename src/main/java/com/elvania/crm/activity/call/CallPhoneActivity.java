/*
 * Dial-pad screen that builds a number from keypad taps and, once at least three digits are
 * entered, lists matching contacts from two sources. On creation an AsyncTask gathers device phone
 * contacts plus company employees from the local database, while each new three-digit prefix
 * triggers one server request whose results are cached in netContactList; later keystrokes with
 * the same prefix only refilter that cache. The flags isLoadLocalDate and isLoadNetDate let
 * whichever source finishes second start the merge, which puts local matches before server matches
 * in the list adapter. Tapping a list row or the call button dials through PhoneUtils.
 */
package com.elvania.crm.activity.call;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.adapter.call.CallKeyboardAdapter;
import com.elvania.crm.adapter.call.CallPhoneAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallContactPage;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.PhoneNumberTextWatcher;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Handles keypad grid taps as the OnItemClickListener and the add-contact, delete and call buttons
 * as the OnClickListener; the contact list gets its own anonymous listeners, so its taps never
 * reach onItemClick.
 */
public class CallPhoneActivity extends CommonActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView phoneGd;

    private LinearLayout phoneInputLayout;

    private EditText phoneEd;

    /**
     * Device contacts followed by employee entries; appended to once in onPostExecute and
     * afterwards only read by dealSortData.
     */
    private List<CallContact> localContactList = new ArrayList<CallContact>();

    private EmployeeDaoImpl employeeDao;

    private CallPhoneAdapter callPhoneAdapter = null;

    private ListView listView;

    /**
     * Set true after a server response of any kind, success or failure; onPostExecute checks it to
     * decide whether it must start the search itself.
     */
    private boolean isLoadNetDate;

    /**
     * Set when the local task finishes; the success callback merges only once this is true,
     * otherwise onPostExecute does the merge later.
     */
    private boolean isLoadLocalDate;

    /**
     * Server contacts for the prefix held in currThirdPhone, replaced on each successful response
     * and refiltered locally while the prefix stays the same.
     */
    private List<CallContact> netContactList = new ArrayList<CallContact>();

    /**
     * Kept so loadContactRemoteData can cancel the outstanding request before sending another.
     */
    private RequestResult<CallContactPage> remoteContactDataRequestResult;

    /**
     * First three digits last sent to the server; empty means no prefix is cached, so the next
     * search always sends a request.
     */
    private String currThirdPhone = "";

    private View keyboardRootView;

    private View keyboardView;

    private ImageView addContactIv;

    private ImageView delPhoneImg;

    private Button btnCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.call_phone));
        // initData needs phoneGd and listView already bound; loadLocalData starts the background
        // read at once so local contacts are ready before typing.
        initData();
        loadLocalData();
    }

    private void initData() {
        CallKeyboardAdapter callKeyboardAdapter = new CallKeyboardAdapter(this);
        phoneGd.setAdapter(callKeyboardAdapter);

        callPhoneAdapter = new CallPhoneAdapter(this);
        listView.setAdapter(callPhoneAdapter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_call_phone;
    }

    @Override
    protected void findView() {
        super.findView();
        phoneInputLayout = (LinearLayout) findViewById(R.id.call_phone_input_ll);
        phoneEd = (EditText) findViewById(R.id.call_phone_number_ed);
        phoneGd = (GridView) findViewById(R.id.call_phone_number_gd);
        listView = (ListView) findViewById(R.id.call_phone_listview);
        addContactIv = (ImageView) findViewById(R.id.call_btn_add_contact);
        delPhoneImg = (ImageView) findViewById(R.id.call_phone_del_img);
        keyboardView = findViewById(R.id.call_keyboard_ll);
        keyboardRootView = findViewById(R.id.call_keyboard_root);
        btnCall = (Button) findViewById(R.id.call_phone_sure_btn);
    }

    @Override
    protected void setListener() {
        super.setListener();
        phoneEd.addTextChangedListener(new PhoneNumberTextWatcher(phoneEd));
        phoneGd.setOnItemClickListener(this);
        addContactIv.setOnClickListener(this);
        delPhoneImg.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        // Any touch on the list hides the keypad to give the results room; returning false leaves
        // scrolling and item clicks to the list itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listView.getAdapter().getCount() > 0 || phoneInputLayout.getVisibility() == View.VISIBLE) {
                    dealViewVisible();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallPhoneAdapter adapter = (CallPhoneAdapter) parent.getAdapter();
                CallContact contact = adapter.getItem(position);
                // Dials compTel first, then phone, and otherwise uses tel as it is.
                if (contact != null) {
                    String phone = "";
                    if (StringUtils.hasLength(contact.getCompTel())) {
                        phone = contact.getCompTel();
                    } else if (StringUtils.hasLength(contact.getPhone())) {
                        phone = contact.getPhone();
                    } else {
                        phone = contact.getTel();
                    }
                    PhoneUtils.callHbyPhone(CallPhoneActivity.this, phone);
                }
            }
        });
        // Tapping the field brings back a hidden keypad, since disableShowSoftInput keeps the soft
        // keyboard from serving as input.
        phoneEd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keyboardView.getVisibility() == View.GONE) {
                    keyboardView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs alongside PhoneNumberTextWatcher; every change shows the input row and works from
        // getViewNumber rather than the raw text.
        phoneEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String clearNumber = getViewNumber();
                phoneInputLayout.setVisibility(View.VISIBLE);
                if (!StringUtils.hasLength(clearNumber) && keyboardView.getVisibility() == View.GONE) {
                    keyboardView.setVisibility(View.VISIBLE);
                }

                // Example: typing 1, 3, 8 reaches three digits and requests prefix 138; typing 0
                // gives 1380 with the same prefix, so only the cache is refiltered; deleting back
                // to 13 clears the list by passing null.
                if (clearNumber.length() > 2) {
                    dealNetSearch();
                } else {
                    setCallPhoneAdapter(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Called last, after the listeners are set, so the field relies on the custom keypad for
        // input.
        disableShowSoftInput();
    }

    public void disableShowSoftInput() {
        // Up to API 10 the input type is set to TYPE_NULL; newer versions try two method names by
        // reflection, each in its own try so a missing one does not skip the other, with errors
        // ignored.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            phoneEd.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(phoneEd, false);
            } catch (Exception e) {
            }

            try {
                Method method2 = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] { boolean.class });
                method2.setAccessible(true);
                method2.invoke(phoneEd, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * 拨号键盘点击，插入对应字符
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallKeyboardAdapter callKeyboardAdapter = (CallKeyboardAdapter) parent.getAdapter();
        String txt = callKeyboardAdapter.getItem(position);
        dealAddPhoneEd(txt);
    }

    private void dealAddPhoneEd(String txt) {
        // Inserts at the cursor, so digits can be added in the middle of a number.
        int index = phoneEd.getSelectionStart();
        Editable et = phoneEd.getText();
        et.insert(index, txt);
    }

    private void dealdelPhoneEd() {
        int index = phoneEd.getSelectionStart();
        // Removes the character before the cursor; at position 0, or -1 when there is no
        // selection, nothing is deleted.
        if (index < 1) {
            return;
        }
        Editable et = phoneEd.getText();
        et.delete(index - 1, index);
    }

    private void dealViewVisible() {
        // Only hides the keypad; it reappears when the field is tapped or the number becomes
        // empty.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    private void addAnimation() {
        // Slides the keypad root down by half its own height over 400 ms; fillAfter keeps it at
        // the end position.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.setDuration(400);
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        keyboardRootView.startAnimation(set);

    }

    private String getViewNumber() {
        String currNumber = phoneEd.getText().toString();
        return StringUtils.getCleanNumber(currNumber);
    }

    @Override
    public void onClick(View v) {
        // Read once for all buttons; the delete case does not use it.
        String clearNumber = getViewNumber();
        switch (v.getId()) {
        case R.id.call_btn_add_contact:// 添加联系人
            // The privilege check runs before the number check, so a user without the add right
            // gets the permission toast even for a valid number.
            if (!DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId())) {
                Utils.showToast("没有新增联系人权限");
                return;
            }
            // Only a number passing checkMobile or checkPhone is handed to
            // CustomerContactCreateActivity under the extra contact_number.
            if (StringUtils.hasLength(clearNumber)
                    && (StringUtils.checkMobile(clearNumber) || StringUtils.checkPhone(clearNumber))) {
                Intent addContact = new Intent(this, CustomerContactCreateActivity.class);
                addContact.putExtra("contact_number", clearNumber);
                startActivity(addContact);
            } else {
                Utils.showToast(R.string.call_error_number_illegal);
            }
            break;
        case R.id.call_phone_del_img:// 删除输入框
            dealdelPhoneEd();
            break;
        case R.id.call_phone_sure_btn:// 确认按钮
            // An empty number does nothing; no format check is made before dialing.
            if (StringUtils.hasLength(clearNumber)) {
                PhoneUtils.callHbyPhone(CallPhoneActivity.this, clearNumber);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Kept so a repeated load or onDestroy can cancel the running read.
     */
    private AsyncTask localDateTask;

    private void loadLocalData() {
        if (localDateTask != null) {
            localDateTask.cancel(true);
        }
        localDateTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<CallContact> loaded = new ArrayList<CallContact>();
                try {
                    // Runs on a background thread; any exception is logged and an empty or partial
                    // list is returned, so onPostExecute always receives a list.
                    employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
                    List<Employee> allEmployee = employeeDao.getAllData();
                    List<Employee> employees = removeNotPhone(allEmployee);
                    List<CallContact> contactEmployee = conpanyPhone(employees);

                    // Device contacts are added before employee entries, so they come first among
                    // local matches.
                    List<CallContact> callContact = CallUtil.getPhoneContacts(CallPhoneActivity.this);
                    if (callContact != null && callContact.size() > 0) {
                        loaded.addAll(callContact);
                    }
                    if (contactEmployee != null && contactEmployee.size() > 0) {
                        loaded.addAll(contactEmployee);
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Runs on the UI thread, the same thread that reads the list in dealSortData.
                localContactList.addAll((List<CallContact>) result);
                isLoadLocalDate = true;
                String number = getViewNumber();
                // If the server answered first, its success callback skipped the merge, so it
                // starts here; the prefix normally matches currThirdPhone, so dealNetSearch
                // refilters the cache instead of requesting again.
                if (isLoadNetDate && StringUtils.hasLength(number)) {
                    if (number.length() > 2) {
                        dealNetSearch();
                    }
                }
            }
        };
        localDateTask.execute();
    }

    /**
     * Splits each employee that has both a phone and a mobile into two entries, keeps those with
     * one of them and drops those with neither; null input gives null.
     */
    private List<Employee> removeNotPhone(List<Employee> allEmployee) {
        List<Employee> employees = new ArrayList<Employee>();
        if (null != allEmployee) {
            for (int i = 0; i < allEmployee.size(); i++) {
                Employee emp = allEmployee.get(i);
                String phone = emp.getPhone();
                String mobile = emp.getMobile();
                if (StringUtils.hasLength(phone) && StringUtils.hasLength(mobile)) {
                    try {
                        // Example: an employee with phone and mobile becomes a clone holding only
                        // the phone and the original holding only the mobile, so each number gets
                        // its own row; the original object is changed in place.
                        Employee newEmp = emp.clone();
                        newEmp.setMobile("");
                        employees.add(newEmp);
                        emp.setPhone("");
                        emp.setMobile(mobile);
                        employees.add(emp);
                    } catch (CloneNotSupportedException e) {
                        logger.error("Error ocurred in removeNotPhone()" + Utils.getStackTrace(e));
                    }
                } else if (StringUtils.hasLength(phone) || StringUtils.hasLength(mobile)) {
                    employees.add(emp);
                }
            }
        } else {
            return null;
        }

        return employees;
    }

    /**
     * Maps each employee to a CallContact flagged companyPhone, storing mobile in preference to
     * phone in the phone field; after removeNotPhone each employee carries at most one of the two.
     */
    private List<CallContact> conpanyPhone(List<Employee> employees) {
        if (employees == null) {
            return null;
        }
        List<CallContact> contacts = new ArrayList<CallContact>();
        for (Employee employee : employees) {
            String mobile = employee.getMobile();
            String phone = employee.getPhone();
            CallContact contact = new CallContact();
            if (StringUtils.hasLength(mobile)) {
                contact.setPhone(mobile);
            } else if (StringUtils.hasLength(phone)) {
                contact.setPhone(phone);
            }
            contact.setCustName(employee.getDisplayName());
            contact.setUserId(employee.getId());
            contact.setFlag("companyPhone");
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Keeps contacts whose phone, tel or compTel contains the cleaned number anywhere, not only at
     * the start, so 380 matches 13800; returns null for a null list or an empty number, which
     * callers treat as no matches.
     */
    private List<CallContact> sortDateList(List<CallContact> allContacts) {
        String clearNumber = getViewNumber();
        if (allContacts == null || !StringUtils.hasLength(clearNumber)) {
            return null;
        }
        List<CallContact> contacts = new ArrayList<CallContact>();
        for (CallContact callContact : allContacts) {
            String phone = callContact.getPhone();
            String tel = callContact.getTel();
            String compTel = callContact.getCompTel();
            boolean containsPhone = containsPhone(phone, clearNumber);
            boolean containsTel = containsPhone(tel, clearNumber);
            boolean containsCompTel = containsPhone(compTel, clearNumber);
            if (containsPhone || containsTel || containsCompTel) {
                contacts.add(callContact);
            }
        }
        return contacts;
    }

    private boolean containsPhone(String phone, String clearNumber) {
        return StringUtils.hasLength(phone) && phone.contains(clearNumber);
    }

    private void dealNetSearch() {
        String clearNumber = getViewNumber();
        // Only the first three digits go to the server; longer input is matched against the cached
        // results by substring in dealSortData.
        if (clearNumber.length() > 2) {
            String searchPhone = clearNumber.substring(0, 3);
            if (searchPhone.equals(currThirdPhone)) {
                dealSortData(netContactList);
            } else {
                currThirdPhone = searchPhone;
                // The keyword is the three-digit prefix, the same value that is remembered.
                loadContactRemoteData(searchPhone);
            }
        }
    }

    private void dealSortData(List<CallContact> netContacts) {
        // Local matches go first, then server matches, into a new list handed to the adapter.
        List<CallContact> callContacts = sortDateList(localContactList);
        List<CallContact> sortNetContact = sortDateList(netContacts);

        List<CallContact> current = new ArrayList<CallContact>();
        if (callContacts != null && callContacts.size() > 0) {
            current.addAll(callContacts);
        }
        if (sortNetContact != null && sortNetContact.size() > 0) {
            current.addAll(sortNetContact);
        }
        setCallPhoneAdapter(current);
    }

    private void setCallPhoneAdapter(List<CallContact> callContacts) {
        String clearNumber = getViewNumber();
        // A null list is passed straight through to clear the rows; the current cleaned number
        // goes along as the search key.
        callPhoneAdapter.setCallContacts(callContacts);
        callPhoneAdapter.setSearchKey(clearNumber);
    }

    private void loadContactRemoteData(String key) {
        if (!StringUtils.hasLength(key)) {
            return;
        }
        // Cancels any outstanding request before a new prefix is sent.
        if (remoteContactDataRequestResult != null) {
            remoteContactDataRequestResult.cancle();
            remoteContactDataRequestResult = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for the first page of at most 100 contacts for the prefix.
        params.put("curpage", String.valueOf(1));
        params.put("pageSize", String.valueOf(100));
        params.put("keyword", key);
        Type type = new TypeToken<Result<CallContactPage>>() {
        }.getType();
        remoteContactDataRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_call_find_mail_list, params, new SubRequestCallback<CallContactPage>() {

                    @Override
                    public void success(CallContactPage content) {
                        // Cleared before refilling, so a null or empty page leaves no contacts
                        // from the previous prefix.
                        netContactList.clear();
                        if (content != null) {
                            if (content.getItems() != null && content.getItems().size() > 0) {
                                // CallUtil.splitContact turns the server items into the
                                // CallContact rows the list shows.
                                List<CallContact> contacts = CallUtil.splitContact(content.getItems());
                                netContactList.addAll(contacts);
                            }
                        }
                        isLoadNetDate = true;
                        // If the local task is still running, its onPostExecute performs the merge
                        // instead.
                        if (isLoadLocalDate) {
                            dealSortData(netContactList);
                        }
                        logger.debug("本地数据=====" + localContactList.size());
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // Marks the request done so a later local load can still run the search;
                        // netContactList keeps whatever it held; the prefix is cleared so the
                        // next keystroke asks the server again.
                        isLoadNetDate = true;
                        currThirdPhone = "";
                    }

                    @Override
                    public void responseError(int errorCode, String info) {
                        // Handled the same way as serverFailure.
                        isLoadNetDate = true;
                        currThirdPhone = "";
                    }

                }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the lists are
        // not touched after the activity is gone.
        if (localDateTask != null) {
            localDateTask.cancel(true);
        }
    }
}
