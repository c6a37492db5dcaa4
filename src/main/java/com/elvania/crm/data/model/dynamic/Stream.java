/*
 * Entity for the "dynamicStream" table: an action string, a raw actionValue string and the
 * dynamicId it belongs to. getCallRecordActionValue parses actionValue as JSON into a
 * CallRecordActionValue on first use and caches it. Parsing then looks for a matching recording
 * file, first under external storage and then under FileUtils' storage directory. If found, it
 * records the path and sets play status 2. The cached object is not a column, and
 * setCallRecordActionValue can replace it directly.
 */
package com.elvania.crm.data.model.dynamic;

import android.os.Environment;

import com.sytalin.saas.icrm.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;

import java.io.File;

@DatabaseTable(tableName = "dynamicStream", daoClass = DynamicStreamDaoImpl.class)
public class Stream extends DbEntity {
    private static final long serialVersionUID = 978416254208666634L;

    @DatabaseField
    private String action;

    @DatabaseField
    private String actionValue;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public Stream(String action, String actionValue) {
        super();
        this.action = action;
        this.actionValue = actionValue;
    }

    public Stream() {
        super();
    }

    @DatabaseField
    private String dynamicId;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    // Parsed lazily from actionValue
    private CallRecordActionValue callRecordActionValue;

    /**
     * The cache is only set when actionValue has length, so a null or empty actionValue returns
     * null on every call. Once parsed, later changes to actionValue are not re-read.
     */
    public CallRecordActionValue getCallRecordActionValue() {
        if (callRecordActionValue == null && StringUtils.hasLength(actionValue)) {
            Gson mGson = new Gson();
            // Malformed JSON makes Gson throw, and the cache then stays null.
            callRecordActionValue = mGson.fromJson(actionValue, new TypeToken<CallRecordActionValue>() {
            }.getType());
            initVoiceFilePath(callRecordActionValue);
        }
        return callRecordActionValue;
    }

    public void setCallRecordActionValue(CallRecordActionValue callRecordActionValue) {
        this.callRecordActionValue = callRecordActionValue;
    }

    private void initVoiceFilePath(CallRecordActionValue callRecordActionValue) {
        String appName = MainApplication.getInstance().getContext().getResources().getString(R.string.app_name_en);
        // detailId appears twice; for detailId 42 the name is "call_voice_42-42.mp3".
        String fileName = "call_voice_" + callRecordActionValue.getDetailId() + "-" + callRecordActionValue.getDetailId() + ".mp3";
        // Folder name comes from the app_name_en string resource, placed under the external
        // storage root.
        String filePath = Environment.getExternalStorageDirectory() + "/" + appName + "/" + fileName;
        File voiceFile = new File(filePath);
        if (voiceFile.exists()) {
            callRecordActionValue.setFilePath(filePath);
            // Returns straight away, so the second location is checked only when the first file is
            // absent.
            callRecordActionValue.setStatusPlay(2);
            return;
        }
        // Fallback location. If neither file exists, filePath and statusPlay keep whatever the
        // JSON gave them.
        String path = FileUtils.getStorageDirectory() + "/" + appName + "/" + fileName;
        voiceFile = new File(path);
        if (voiceFile.exists()) {
            callRecordActionValue.setFilePath(path);
            callRecordActionValue.setStatusPlay(2);
        }
    }

    @Override
    public String toString() {
        return "Stream{" +
                "action='" + action + '\'' +
                ", actionValue='" + actionValue + '\'' +
                ", dynamicId='" + dynamicId + '\'' +
                ", callRecordActionValue=" + callRecordActionValue +
                '}';
    }
}
