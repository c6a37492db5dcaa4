/*
 * Reads the stored tenant to compare the installed package flag with the user's flag, fetches the
 * version record for a tenant type, and starts the APK download. It is a lazily created singleton
 * that holds no other state. Every query goes back to the application's preferences, so results
 * follow whichever tenant is currently saved.
 */
package com.elvania.crm.logic.packageversion.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.logic.packageversion.interfaces.IPackageManager;
import com.elvania.crm.logic.packageversion.interfaces.OnGetPackageListener;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.task.DownAndInstallApkTask;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class PackageManager implements IPackageManager {
	private static PackageManager mPackageManager = null;
    private PackageManager() {}
    /**
     * 获取单例对象 
     */ 
    public static PackageManager getPackageManager() { 
    	// The second check under the class lock stops two threads that both saw null from each
    	// creating an instance.
    	if (null == mPackageManager) {
            synchronized (PackageManager.class) {
                if (null == mPackageManager) {
                	mPackageManager = new PackageManager();
                }
            }
        }
        return mPackageManager;
    }

    @Override
    public boolean isMatching() {
    	int currentPachageType = getCurrentPachageType();
    	int currentTenantType = getCurrentTenantType();
		// A match means the installed package already suits the user; with no tenant the sentinels
		// -1 and -2 differ, so this returns false.
		return currentPachageType == currentTenantType ? true : false;
    }

    @Override
    public int getCurrentPachageType() {
    	Tenant tenant = getCurrentTenant();
    	if (null != tenant) {
    		return tenant.getAppFlag();
    	}
    	return -1;
    }

    @Override
    public int getCurrentTenantType() {
    	Tenant tenant = getCurrentTenant();
    	if (null != tenant) {
    		return tenant.getUserFlag();
    	}
    	return -2;
    }

	private Tenant getCurrentTenant() {
		return MainApplication.getInstance().getPreferces().getTenant();
	}

	@Override
	public void getPachagedInfo(int condition, final OnGetPackageListener listener) {
    	Map<String, String> params = new HashMap<String, String>();
    	// type is fixed at "0"; condition carries the tenant type supplied by the caller.
    	params.put("type", "0");
    	params.put("condition", String.valueOf(condition));
		HttpRequestProxy.getInstance().request(Version.class, R.string.action_checkPackage, params,  
				new SubRequestCallback<Version>() {
					@Override
					public void success(Version result) {
						// result is passed on unchecked and may be null; the caller tests it.
						if (null != listener) {
							listener.onSuccess(result);
						}
					}

					@Override
					public void responseError(int errorNo, String msg) {
						// Both error paths collapse into onFailure with no detail, so callers
						// cannot tell a server error from a network failure.
						if (null != listener) {
							listener.onFailure();
						}
					}

					@Override
					public void serverFailure(RetrofitError failure) {
						if (null != listener) {
							listener.onFailure();
						}
					}
		}, false);
	}

	@Override
	public void PackageUpdate(String downUrl, boolean isContinue) {
		// isContinue only controls whether problems are reported by toast; with false, an empty
		// URL or unmounted storage is skipped silently.
		if (TextUtils.isEmpty(downUrl)) {
			if (isContinue) {
				Utils.showToast(R.string.check_version_msg_error_url);
			}
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Download and install run inside the task; this method returns right after starting
			// it.
			new DownAndInstallApkTask(downUrl).execute();
		} else if (isContinue) {
			Utils.showToast(R.string.setting_sdcard_unusable);
		}
	}
}
