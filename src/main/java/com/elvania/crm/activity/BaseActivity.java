/*
 * Base for the app's screens. It fixes the employee whose data a screen shows, passes that id to
 * every screen it starts, and routes broadcasts to one overridable callback. onCreate takes
 * employeeId from the intent, falling back to the signed-in user id, then registers receivers for
 * the actions listed by getActions (app-wide broadcasts) and getActionsLocal (in-process
 * LocalBroadcastManager broadcasts). Subclasses override those lists and onBroadcastReceive. Both
 * receivers are unregistered in onDestroy, and sendBroadcast and sendBroadcastLocal build the
 * matching outgoing intents.
 */
package com.elvania.crm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础 Activity 
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Null when there is no signed-in user id; otherwise the id from the intent, or the user's own
     * id if the intent has none.
     */
    protected Long employeeId; //其他人员ID
    private MyBroadcastReceiver mReceiver;
    private MyBroadcastReceiver mReceiverLocal;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        // The user id is checked first because it is also the default for getLongExtra, which
        // takes a primitive long; unboxing a null default would throw.
        if (intent != null && DataUtils.getUserId() != null) {
            employeeId = intent.getLongExtra("employeeId", DataUtils.getUserId());
        }
        
        registerBroadcast();
    }

    /**
     * 启动新窗口，需要结果返回
     * 并自动把当前 employeeId 传递到新页面
     * 
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // An employeeId already on the intent is kept. Every started screen also gets this
        // instance's hash code and class name as extras.
        if (this.employeeId != null && !intent.hasExtra("employeeId")) {
            intent.putExtra("employeeId", employeeId);
        }
        intent.putExtra("hash_code", hashCode());
        intent.putExtra("callingActivity", this.getClass().getName());
        super.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 启动新窗口
     * 并自动把当前 employeeId 传递到新页面
     * 
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        if (employeeId != null && !intent.hasExtra("employeeId")) {
            intent.putExtra("employeeId", employeeId);
        }
        intent.putExtra("hash_code", hashCode());
        intent.putExtra("callingActivity", this.getClass().getName());
        super.startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	this.finish();
    }

    public void showDialog() {
        Utils.showDialog(this);
    }

    public void dismissDialog() {
        Utils.dismissDialog();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver field is non-null only if its registration succeeded, so these checks
        // never unregister a receiver that was not registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mReceiverLocal != null) {
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverLocal);
        }
    }

    /**
     * Called from onCreate. A null action list skips that kind of receiver, while an empty list
     * still registers a receiver with an empty filter.
     */
    protected void registerBroadcast() {
    	// 普通广播
        List<String> actions = this.getActions();
        if (actions != null) {
            if (this.mReceiver == null) {
                this.mReceiver = new MyBroadcastReceiver();
            }
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.size(); i++) {
                filter.addAction(actions.get(i));
            }
            try {
                // Registered as not exported, so other apps cannot send to it. A registration
                // failure is logged and leaves mReceiver null.
                ContextCompat.registerReceiver(this, this.mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (java.lang.IllegalArgumentException e) {
                mReceiver = null;
                logger.error("registerBroadcast：" + Utils.getStackTrace(e));
            }
        }
        
        // 本地广播
        List<String> actionsLocal = this.getActionsLocal();
        if (actionsLocal != null) {
            if (this.mReceiverLocal == null) {
                this.mReceiverLocal = new MyBroadcastReceiver();
            }
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actionsLocal.size(); i++) {
                filter.addAction(actionsLocal.get(i));
            }
            try {
                // Failure here is handled the same way: it is logged and mReceiverLocal is left
                // null so onDestroy skips it.
                LocalBroadcastManager.getInstance(this).registerReceiver(this.mReceiverLocal, filter);
            } catch (java.lang.IllegalArgumentException e) {
                mReceiverLocal = null;
                logger.error("registerBroadcast：" + Utils.getStackTrace(e));
            }
        }
    }

    protected List<String> getActions() {
        return null;
    }
    
    protected List<String> getActionsLocal() {
        return null;
    }

    protected void onBroadcastReceive(String action, Bundle extras) {

    }

    /**
     * Both registrations use this receiver. It forwards the action and extras to
     * onBroadcastReceive, so subclasses handle normal and local broadcasts in one method and tell
     * them apart only by action.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The extras can be null when the sender attached none.
                Bundle extras = intent.getExtras();
                onBroadcastReceive(action, extras);
            }
        }

    }

    /**
     * Builds an implicit intent from the action and sends it through the platform
     * sendBroadcast(Intent); extras are left out when the bundle is null.
     */
    public void sendBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        sendBroadcast(intent);
    }
    
    public void sendBroadcastLocal(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Local broadcasts always carry a bundle, empty if none was given, so receivers of these
        // get non-null extras.
        if (bundle == null) {
			bundle = new Bundle();
		}
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
}
