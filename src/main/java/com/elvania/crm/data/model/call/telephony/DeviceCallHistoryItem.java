package com.elvania.crm.data.model.call.telephony;

import java.io.Serializable;

/**
 * A call in the device's call log, as SyncDataService uploads it: number, duration (s), date (ms) and
 * CallLog type (incoming, outgoing, missed).
 */
public class DeviceCallHistoryItem implements Serializable {
    private String number;
    private long duration;
    private long date;
    private int type;

    public DeviceCallHistoryItem(String number, long duration, long date, int type) {
        this.number = number;
        this.duration = duration;
        this.date = date;
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "DeviceCallHistoryItem{number=" + number + ", duration=" + duration + ", date=" + date + ", type=" + type + "}";
    }
}
