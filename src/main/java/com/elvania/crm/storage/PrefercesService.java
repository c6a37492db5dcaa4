/*
 * Keeps app settings and session data in two private Android SharedPreferences files, one named
 * after the app and one named "modelUser", and holds in memory a set of objects and UI state
 * shared by its callers. The typed put and get methods read and write the app file directly, and
 * each edit is committed synchronously. The init config, login, tenant, sync switch and user
 * detail getters parse JSON strings from that file with Gson on first use and then keep the parsed
 * object. Per-module owner ids and names live in the modelUser file. clear() empties both files
 * and then marks base data as needing a reload.
 */
package com.elvania.crm.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.netease.notification.Emotion;
import com.google.gson.Gson;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Common.ModuleName;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 共享参数类
 */
public class PrefercesService {

    private final Logger logger = LoggerFactory.getLogger(PrefercesService.class);

    /**
     * The emotion map and list start empty rather than null, so callers can read them before any
     * setter runs; the setters replace the whole collection.
     */
    private Map<String, Integer> emotionsMap = new HashMap<String, Integer>();

    private List<Emotion> emotionsList = new ArrayList<Emotion>();

    /**
     * Resolved once, when this object is built, from the application singleton, so MainApplication
     * must already hold its context at that point.
     */
    private Context context = MainApplication.getInstance().getContext();

    /**
     * Name of the main preferences file used by every typed put and get and by clear().
     */
    private String appNameEn = Common.getAppName();

    /**
     * Cached parsed objects. Null means not yet loaded, so the matching getter tries the stored
     * JSON again on its next call.
     */
    private InitConfigInfo initConfigInfo;

    private Login login;

    private Tenant tenant;

    private UserDetail userDetail;

    private SyncDataSwitch syncDataSwitch;

    /**
     * commit writes synchronously, so the value is on disk when the call returns; a later put with
     * the same key overwrites it.
     */
    public void put(String key, String value) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Picks the editor method from each value's runtime type, checking Integer, Boolean, Long and
     * Float in that order, and stores anything else as its toString text. For example, a Double
     * 2.5 becomes the string "2.5" and must later be read with get. Values must be non-null,
     * because the fallback branch calls toString on them. All entries go into one editor and are
     * committed together at the end.
     */
    public void put(Map<String, ?> param) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        for (String key : param.keySet()) {
            if (param.get(key) instanceof Integer) {
                editor.putInt(key, Integer.valueOf(param.get(key).toString()));
            } else if (param.get(key) instanceof Boolean) {
                editor.putBoolean(key, (Boolean) param.get(key));
            } else if (param.get(key) instanceof Long) {
                editor.putLong(key, (Long) param.get(key));
            } else if (param.get(key) instanceof Float) {
                editor.putFloat(key, (Float) param.get(key));
            } else {
                editor.putString(key, param.get(key).toString());
            }
        }
        editor.commit();
    }

    /**
     * A missing key yields null here, false from getBoolean and -1 from getInt, so a stored -1
     * cannot be told apart from an absent int key.
     */
    public String get(String key) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        return sPreferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        return sPreferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        return sPreferences.getInt(key, -1);
    }

    public Map<String, ?> getAll() {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        // Returns every entry in the main file, each with the value type it was written with.
        return sPreferences.getAll();
    }

    /**
     * 清空数据
     */
    public void clear() {
        SharedPreferences sPreferences = context.getSharedPreferences(appNameEn,
                Context.MODE_PRIVATE);
        // Clears the main file first. clearModelUser then empties the modelUser file and writes
        // is_getbasedate_info=false back into the main file, so after this call the main file
        // holds only that key. The cached login, tenant and other parsed objects keep their
        // in-memory values.
        sPreferences.edit().clear().commit();
        clearModelUser();
    }

    public InitConfigInfo getInitConfigInfo() {
        try {
            // Loads lazily: the INIT_CONFIG_INFO JSON is parsed only while the cache is null. A
            // missing key leaves the cache null, and a parse failure is logged and also leaves it
            // null, so the next call retries.
            if (initConfigInfo == null) {
                String configInfoStr = get("INIT_CONFIG_INFO");
                if (configInfoStr != null) {
                    Gson gson = new Gson();
                    initConfigInfo = gson.fromJson(configInfoStr, InitConfigInfo.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return initConfigInfo;
    }

    /**
     * Sets only the in-memory copy. Nothing is written to preferences, so a fresh instance falls
     * back to whatever JSON is stored under INIT_CONFIG_INFO.
     */
    public void setInitConfigInfo(InitConfigInfo initConfigInfo) {
        this.initConfigInfo = initConfigInfo;
    }

    public Login getLogin() {
        try {
            // Same lazy load as getInitConfigInfo, using the JSON under LOGIN_INFO.
            if (login == null) {
                String loginStr = get("LOGIN_INFO");
                if (loginStr != null) {
                    Gson gson = new Gson();
                    login = gson.fromJson(loginStr, Login.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return login;
    }

    public void setLogin(Login login) {
        // In-memory only, like setInitConfigInfo; the stored LOGIN_INFO string is left unchanged.
        this.login = login;
    }

    public Tenant getTenant() {
        try {
            // Same lazy parse, from the SERVICE_TENANT key.
            if (tenant == null) {
                String tenantStr = get("SERVICE_TENANT");
                if (tenantStr != null) {
                    Gson gson = new Gson();
                    tenant = gson.fromJson(tenantStr, Tenant.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public SyncDataSwitch getSyncDataSwitch() {
        try {
            if (syncDataSwitch == null) {
                String syncDataSwitchStr = get("setting_call_sync_device_history");
                if (syncDataSwitchStr != null) {
                    Gson gson = new Gson();
                    syncDataSwitch = gson.fromJson(syncDataSwitchStr, SyncDataSwitch.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return syncDataSwitch;
    }

    public void setSyncDataSwitch(SyncDataSwitch syncDataSwitch) {
        // Unlike the other setters, this one writes the JSON first and only then updates the
        // cache. For a null argument Gson writes the text "null", which the getter parses back to
        // null.
        this.put("setting_call_sync_device_history", new Gson().toJson(syncDataSwitch));// 保持一份在共享参数中
        this.syncDataSwitch = syncDataSwitch;
    }

    public UserDetail getUserDetail() {
        try {
            // Same lazy parse, from SERVICE_USER_DETAIL.
            if (userDetail == null) {
                String userDetailStr = get("SERVICE_USER_DETAIL");
                if (userDetailStr != null) {
                    Gson gson = new Gson();
                    userDetail = gson.fromJson(userDetailStr, UserDetail.class);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * 取Model下当前负责人Id
     * 
     * @param moduleName
     */
    public Long getModelUserId(ModuleName moduleName) {
        // Starts from the logged-in user's id and lets a module-specific id stored in modelUser
        // override it; the key is the module's string form followed by "Id". With no login and no
        // stored id the result is null. Stored values are written by setModelUserId as decimal
        // text, which Long.valueOf parses back.
        Long id = null;
        Login login = getLogin();
        if (login != null) {
            id = login.getUserId();
        }
        if (moduleName != null) {
            String value = getByModelUser(moduleName + "Id");
            if (value != null) {
                id = Long.valueOf(value);
            }
        }
        return id;
    }

    /**
     * 取Model下当前负责人名称
     * 
     * @param moduleName
     */
    public String getModelUserName(ModuleName moduleName) {
        // Unlike getModelUserId, there is no fallback here. A null module gives the login's user
        // name, while a non-null module gives only the stored "<module>Name" value, or null if
        // none was set.
        String name = null;
        if (moduleName == null) {
            Login login = getLogin();
            if (login != null) {
                name = login.getUserName();
            }
        } else {
            name = getByModelUser(moduleName + "Name");
        }
        return name;
    }

    /**
     * 取Model需要使用的一些特殊信息
     * 
     * @param key
     */
    private String getByModelUser(String key) {
        // Reads the separate modelUser file, whose keys are a module's string form plus "Id" or
        // "Name"; returns null if the key is absent.
        SharedPreferences sPreferences = context.getSharedPreferences("modelUser",
                Context.MODE_PRIVATE);
        return sPreferences.getString(key, null);
    }

    /**
     * 将Model需要使用的一些特殊信息放入属性文件中
     * 
     * @param key
     * @param value
     */
    private void setByModelUser(String key, String value) {
        SharedPreferences sPreferences = context.getSharedPreferences("modelUser",
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 设置Model下负责人Id
     * 
     * @param moduleName
     * @param id
     */
    public void setModelUserId(ModuleName moduleName, Long id) {
        // A null module or id is ignored, so any earlier value stays in place rather than being
        // removed.
        if (moduleName != null && id != null) {
            setByModelUser(moduleName + "Id", String.valueOf(id));
        }
    }

    /**
     * 设置Model下负责人名称
     * 
     * @param moduleName
     * @param displayName
     */
    public void setModelDisplayName(ModuleName moduleName, String displayName) {
        // Same rule as setModelUserId: a null display name does not clear the stored one.
        if (moduleName != null && displayName != null) {
            setByModelUser(moduleName + "Name", displayName);
        }
    }

    /**
     * 清空当前负责人信息
     */
    public void clearModelUser() {
        // Wipes every module override at once. Afterwards getModelUserId falls back to the login
        // id, and getModelUserName returns null for any module.
        SharedPreferences sPreferences = context.getSharedPreferences("modelUser",
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.clear();
        editor.commit();

        // 重置基础数据标记，以便重新获取基础数据
        clearBaseDateFlag();
    }

    public void clearBaseDateFlag() {
        // Writes is_getbasedate_info=false into the main file, marking base data as not yet
        // fetched.
        SharedPreferences sPreferences = context.getSharedPreferences(Common.getAppName(),
                Context.MODE_PRIVATE);
        Editor editor = sPreferences.edit();
        editor.putBoolean("is_getbasedate_info", false).commit();
        editor.commit();
    }

    /**
     * UI tracking state, held only in memory and not touched by clear().
     */
    private String currentFragment;

    private String currentFragmentTemporary;

    /**
     * Package-private; defaults to 0 until set.
     */
    int currentMailFragment;

    /**
     * 当前正在显示的Fragment
     */
    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    public int getCurrentMailFragment() {
        return currentMailFragment;
    }

    public void setCurrentMailFragment(int currentMailFragment) {
        this.currentMailFragment = currentMailFragment;
    }

    public String getCurrentFragmentTemporary() {
        return currentFragmentTemporary;
    }

    public void setCurrentFragmentTemporary(String currentFragmentTemporary) {
        this.currentFragmentTemporary = currentFragmentTemporary;
    }

    /**
     * In-memory group and employee ids, null until set.
     */
    Long groupId;

    Long empId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    /**
     * Null until a map is set, so readers must check before use.
     */
    private Map<Long, AsyncTask<String, Integer, Integer>> imFileTasks;

    public Map<Long, AsyncTask<String, Integer, Integer>> getImFileTasks() {
        return imFileTasks;
    }

    public void setImFileTasks(Map<Long, AsyncTask<String, Integer, Integer>> imFileTasks) {
        this.imFileTasks = imFileTasks;
    }

    /**
     * Also null until set.
     */
    private Map<String, Long> offlineInvitedInfo;

    public Map<String, Long> getOfflineInvitedInfo() {
        return offlineInvitedInfo;
    }

    public void setOfflineInvitedInfo(Map<String, Long> offlineInvitedInfo) {
        this.offlineInvitedInfo = offlineInvitedInfo;
    }

    private boolean newVerson;

    public boolean isNewVerson() {
        return newVerson;
    }

    public void setNewVerson(boolean isNewVerson) {
        this.newVerson = isNewVerson;
    }

    public Map<String, Integer> getEmotionsMap() {
        return emotionsMap;
    }

    public void setEmotionsMap(Map<String, Integer> emotionsMap) {
        this.emotionsMap = emotionsMap;
    }

    public List<Emotion> getEmotionsList() {
        return emotionsList;
    }

    public void setEmotionsList(List<Emotion> emotionsList) {
        this.emotionsList = emotionsList;
    }

    /**
     * In-memory value, 0 until set; it holds whatever unit the callers pass in.
     */
    private long refreshLastestTime;

    public long getRefreshLastestTime() {
        return refreshLastestTime;
    }

    public void setRefreshLastestTime(long refreshLastestTime) {
        this.refreshLastestTime = refreshLastestTime;
    }

}
