/*
 * Fetches filter definitions from the server, turns them into FilterItem lists for the UI, and
 * turns the user's selections back into request parameters. The two loadFilterData overloads share
 * one pending-request slot each and call cancelHttp first, so each instance has at most one load
 * in flight and its listener gets either success or fail. initFilterData and getTagFilterItem
 * build the FilterItem list, with tags added as a final pseudo-item. getFilterList then uses
 * getType to classify each item and filterList to serialise its selected values, collecting the
 * result as JSON under the "filters" key.
 */
package com.elvania.crm.util.filter;

import android.content.Context;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerFilterData;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.customer.CustomerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class FilterUtil {

    /**
     * The FTYPE_ constants, plus ISLINKAGE and TWO_NUM_ROW, are the categories getType returns;
     * getFilterLists switches on them to choose how selected values are sent.
     */
    public static final int                FTYPE_COMBOBOX             = 1;

    public static final int                FTYPE_NUMBER_EMP           = 2;

    public static final int                FTYPE_NUMBER_DATE          = 3;

    public static final int                FTYPE_NUMBER_SALESAMOUNT   = 4;

    public static final int                FTYPE_NUMBER_TIME          = 5;

    public static final int                FTYPE_NUMBER               = 6;

    public static final int                FTYPE_NEW_DATE             = 8;

    public static final int                FTYPE_TEXT                 = 0;

    public static final int                FTYPE_RADIO                = 10;

    public static final int                FTYPE_CHECKBOX             = 11;

    public static final int                ISLINKAGE                  = 7;

    public static final int                TWO_NUM_ROW                = 9;

    /**
     * The TYPE_ constants select which field of each FilterItemValue filterList writes out. They
     * are a separate numbering from the FTYPE_ categories, so TYPE_NEW_DATE sharing the value 4
     * with FTYPE_NUMBER_SALESAMOUNT has no meaning.
     */
    public static final int                TYPE_NEW_DATE              = 4;

    public static final int                TYPE_VALUE                 = 2;

    public static final int                TYPE_ID                    = 3;

    public static final int                TYPE_LABLE                 = 1;

    /**
     * Handle of the pending request from the boolean overload of loadFilterData; cancelHttp
     * cancels it and clears it.
     */
    private RequestResult<CustomerFilterData> filterRequestResult;

    /**
     * Handle of the pending request from the Context overload; it is kept apart from
     * filterRequestResult because the two responses have different payload types.
     */
    private RequestResult<List<CustomItem>> filter2RequestResult;

    /**
     * Callback for both loaders: success receives the built list (null if the server returned no
     * data) and tags (always null from the Context overload); fail covers both error responses and
     * transport failures.
     */
    public interface FilterResult {

        void success(List<FilterItem> list, List<Tag> tags);

        void fail();
    }

    public void loadFilterData(int functionId, final boolean isNew, final FilterResult listener, final boolean isShowTag) {
        // Cancels both pending requests, not only this overload's, so a load started through
        // either method replaces any load still running.
        cancelHttp();
        Map<String, String> params = new HashMap<>();
        // The "isnew" flag is only sent when true; when false the key is left out rather than sent
        // as 0.
        if (isNew) {
            params.put("isnew", "1");
        }
        filterRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<CustomerFilterData>>() {}.getType(), functionId, params, new SubRequestCallback<CustomerFilterData>() {

            @Override
            public void success(CustomerFilterData data) {
                List<FilterItem> filterList = null;
                List<Tag> tags = null;
                if (null != data) {
                    tags = data.getTags();
                    if (null != tags) {
                        // Orders tags by descending tagid before they go to the listener. The same
                        // list is passed on through initFilterData to getTagFilterItem, which
                        // sorts it the same way again.
                        Collections.sort(tags, new Comparator<Tag>() {

                            @Override
                            public int compare(Tag o1, Tag o2) {
                                return o2.getTagid().compareTo(o1.getTagid());
                            }
                        });
                    }
                    // data.getItems() may be null, in which case initFilterData returns null and
                    // the listener receives a null list together with the sorted tags.
                    filterList = FilterUtil.initFilterData(data.getItems(), data.getTags(), isShowTag);
                }
                if (null != listener) {
                    listener.success(filterList, tags);
                }
            }

            @Override
            public void responseError(int statusCode, String errorMessage) {
                if (null != listener) {
                    listener.fail();
                }
            }

            @Override
            public void serverFailure(RetrofitError failure) {
                if (null != listener) {
                    listener.fail();
                }
            }
        }, true);
    }

    /**
     * Variant for endpoints that return a bare list of CustomItem with no tags. The list still
     * ends with an empty tag pseudo-item when isShowTag is set, because getTagFilterItem is called
     * with null tags.
     */
    public void loadFilterData(final Context mContext, int functionId, String isNew, final FilterResult listener, final boolean isShowTag) {
        cancelHttp();
        Map<String, String> params = new HashMap<>();
        // The flag is sent under "isNew", spelled differently from the key the other overload
        // uses, and only when the string is non-empty.
        if (StringUtils.hasLength(isNew)) {
            params.put("isNew", isNew);
        }
        filter2RequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustomItem>>>() {}.getType(), functionId, params, new SubRequestCallback<List<CustomItem>>() {

            @Override
            public void success(List<CustomItem> data) {
                List<FilterItem> filterList = FilterUtil.initFilterData(data, null, isShowTag);
                if (null != listener) {
                    listener.success(filterList, null);
                }
            }

            @Override
            public void responseError(int statusCode, String errorMessage) {
                // For status code 999666 this also runs a FunctionUpgradeTask with the server's
                // message before reporting failure; every other status only reports failure.
                if (statusCode == 999666) {
                    new FunctionUpgradeTask(mContext, errorMessage).execute();
                }
                if (null != listener) {
                    listener.fail();
                }
            }

            @Override
            public void serverFailure(RetrofitError failure) {
                if (null != listener) {
                    listener.fail();
                }
            }
        }, true);
    }

    /**
     * Fills a time-type FilterItem with preset ranges, unless it already has values, in which case
     * it is returned unchanged. temp must not be null, since it is modified below. For FTIME only
     * the custom entry (id 20001) is added; other types get "this week" (id 0) and "this month"
     * (id 1) first.
     */
    public static FilterItem initFilterByTimeData(FilterItem temp, Context mContext, String type) {
        if (null != temp && null != temp.getItems() && temp.getItems().size() > 0) {
            return temp;
        }
        temp.setRadio(true);
        List<FilterItemValue> items = new ArrayList<FilterItemValue>();
        if (!Common.CustomItemType.FTIME.getValue().equals(type)) {
            FilterItemValue item1 = new FilterItemValue();
            item1.setValue("thizWeek");
            item1.setId(0L);
            item1.setLabel(mContext.getString(R.string.work_report_filter_item_this_week));
            items.add(item1);
            // The range is half-open at midnight: Monday of this week 00:00 up to Monday of the
            // next week 00:00, read with the same "yyyy-MM-dd HH:mm" pattern used for the month
            // range below.
            Long startDate1 = Long.valueOf(DateUtils.dateToTime(DateUtils.getMondayOfWeek(0) + " 00:00", "yyyy-MM-dd HH:mm"));
            Long endDate1 = Long.valueOf(DateUtils.dateToTime(DateUtils.getMondayOfWeek(1) + " 00:00", "yyyy-MM-dd HH:mm"));
            item1.setStartDate(startDate1);
            item1.setEndDate(endDate1);

            FilterItemValue item2 = new FilterItemValue();
            item2.setId(1L);
            item2.setValue("thizMonth");
            items.add(item2);
            item2.setLabel(mContext.getString(R.string.work_report_filter_item_this_month));
            Long startDate2 = Long.valueOf(DateUtils.dateToTime(DateUtils.getFirstDayOfMonth(0) + " 00:00", "yyyy-MM-dd HH:mm"));
            Long endDate2 = Long.valueOf(DateUtils.dateToTime(DateUtils.getFirstDayOfMonth(1) + " 00:00", "yyyy-MM-dd HH:mm"));
            item2.setStartDate(startDate2);
            item2.setEndDate(endDate2);
        }

        // This entry gets no value and no start or end date, only an id and a fixed label, so any
        // range it stands for must be supplied elsewhere.
        FilterItemValue item3 = new FilterItemValue();
        item3.setId(20001L);
        item3.setLabel("自定义");
        items.add(item3);

        temp.setItems(items);
        return temp;
    }

    /**
     * Maps each CustomItem to an enabled, multi-select FilterItem in server order and returns null
     * only when data is null. An item whose values list is null keeps whatever items FilterItem
     * holds by default. An empty values list instead gets an empty list.
     */
    public static List<FilterItem> initFilterData(List<CustomItem> data, List<Tag> tages, boolean isShowTag) {
        if (null == data) {
            return null;
        }
        List<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CustomItem item = data.get(i);
            FilterItem temp = new FilterItem();
            temp.setId(item.getId());
            temp.setLabel(item.getLable());
            temp.setEnable(true);
            temp.setRadio(false);
            temp.setFtype(item.getFtype());
            temp.setMappingName(item.getMappingName());
            temp.setIsFilter(item.isFilter());
            temp.setNumber(item.isNumber());
            List<FilterItemValue> tempItems = new ArrayList<>();
            List<Map<String, Object>> values = item.getValues();
            if (null != values) {
                for (int j = 0; j < values.size(); j++) {
                    Map<String, Object> map = values.get(j);
                    FilterItemValue temp2 = new FilterItemValue();
                    // Gson reads untyped JSON numbers into a Map as Double, so the id may arrive
                    // as "12.0". Parsing as Double and rounding gives the long 12, and a
                    // fractional 12.6 would become 13.
                    temp2.setId(Math.round(Double.valueOf(map.get("id").toString())));
                    temp2.setLabel(String.valueOf(map.get("lable")));
                    // Each value records the id of its owning item, so a selected value can be
                    // traced back to its filter.
                    temp2.setParentId(item.getId());
                    tempItems.add(temp2);
                }
                temp.setItems(tempItems);
            }
            list.add(temp);
        }
        if (isShowTag) {
            FilterItem temp3 = getTagFilterItem(tages);
            if (null != temp3) {
                list.add(temp3);
            }
        }
        return list;
    }

    /**
     * Builds the single-select tag filter with id -1 and mapping name "tagId". Its values are the
     * tags in descending tagid order, each with parent id -1. The input list is sorted in place. A
     * null list gives an item with an empty value list, never a null item.
     */
    public static FilterItem getTagFilterItem(List<Tag> tages) {
        if (null != tages) {
            Collections.sort(tages, new Comparator<Tag>() {

                @Override
                public int compare(Tag o1, Tag o2) {
                    return o2.getTagid().compareTo(o1.getTagid());
                }
            });
        }
        FilterItem temp = new FilterItem();
        temp.setId(-1L);
        temp.setLabel(MainApplication.getInstance().getContext().getResources().getString(R.string.task_tag));
        temp.setEnable(true);
        temp.setRadio(true);
        temp.setIsFilter(true);
        temp.setMappingName("tagId");
        temp.setIsTag(true);
        // Typed as a combobox so it is drawn like other choice filters; getFilterLists recognises
        // it by isTag, not by this type.
        temp.setFtype(Common.CustomItemType.COMBOBOX.getValue());
        List<FilterItemValue> tempItems = new ArrayList<FilterItemValue>();
        if (null != tages) {
            for (Tag tag : tages) {
                FilterItemValue tempItemValue = new FilterItemValue();
                tempItemValue.setId(tag.getTagid());
                tempItemValue.setLabel(tag.getTagname());
                tempItemValue.setParentId(-1L);
                tempItems.add(tempItemValue);
            }
        }
        temp.setItems(tempItems);
        return temp;
    }

    /**
     * Safe to call when nothing is pending; both handles are cleared so a later call does not
     * cancel a finished request again.
     */
    public void cancelHttp() {
        if (null != filterRequestResult) {
            filterRequestResult.cancle();
            filterRequestResult = null;
        }
        if (null != filter2RequestResult) {
            filter2RequestResult.cancle();
            filter2RequestResult = null;
        }
    }

    /**
     * Side effect on paramsMap: tag selections are put directly under their mapping names by
     * getFilterLists, and "filters" is added only when at least one non-tag filter produced an
     * entry, because toJson returns "" otherwise.
     */
    public static String getFilterList(List<FilterItem> filters, Map<String, String> paramsMap) {
        List<Filters> filterList = FilterUtil.getFilterLists(filters, paramsMap);
        String json = FilterUtil.toJson(filterList);
        if (StringUtils.hasLength(json)) {
            paramsMap.put("filters", json);
        }
        return json;
    }

    public static List<Filters> getFilterLists(List<FilterItem> filters, Map<String, String> paramsMap) {
        List<Filters> filterList = new ArrayList<>();
        if (null != filters) {
            for (int i = 0; i < filters.size(); i++) {
                FilterItem item = filters.get(i);
                // Tag selections bypass the Filters list and become a comma-joined id string, e.g.
                // ids 5, 20002, 3 give "5,3". Because the map entry is written even with nothing
                // selected, the key is present with an empty string.
                if (item.isTag()) {
                    List<FilterItemValue> items = item.getSelItemValue();
                    StringBuffer tagIds = new StringBuffer();
                    if (null != items) {
                        for (FilterItemValue filterItemValue : items) {
                            if (filterItemValue.getId().longValue() != 20002L) {
                                tagIds.append(filterItemValue.getId());
                                tagIds.append(",");
                            }
                        }
                    }
                    int lastIndex = tagIds.lastIndexOf(",");
                    if (lastIndex > -1) {
                        tagIds.deleteCharAt(lastIndex);
                    }
                    if (null != paramsMap) {
                        paramsMap.put(item.getMappingName(), tagIds.toString());
                    }
                } else {
                    int type = FilterUtil.getType(item.getFtype(), item.getMappingName(), item.isNumber());
                    List<FilterItemValue> itemValues = item.getSelItemValue();
                    if (null != itemValues && itemValues.size() > 0) {
                        if (type == FTYPE_COMBOBOX || type == FTYPE_NUMBER_EMP || type == FTYPE_NUMBER_DATE || type == FTYPE_RADIO|| type == FTYPE_CHECKBOX) {
                            // Only the first selected value is checked for id 20002; if it
                            // matches, the whole item is left out. If that id appears later in the
                            // selection, it is sent like any other.
                            if (itemValues.get(0).getId().intValue() != 20002) {
                                // Choice-like types send ids, but the date-number category sends
                                // each value's value field instead.
                                FilterUtil.filterList(filterList, itemValues, item, type == FTYPE_NUMBER_DATE ? TYPE_VALUE : TYPE_ID);
                            }
                        } else if (type == FTYPE_NEW_DATE) {
                            if (itemValues.get(0).getId().intValue() != 20002) {
                                FilterUtil.filterList(filterList, itemValues, item, TYPE_NEW_DATE);
                            }
                        } else {
                            // Every remaining category, including text, plain number, linkage,
                            // two-number-row and unrecognised (-1), sends labels, except the
                            // sales-amount category, which sends value fields.
                            FilterUtil.filterList(filterList, itemValues, item, type == FTYPE_NUMBER_SALESAMOUNT ? TYPE_VALUE : TYPE_LABLE);
                        }
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * <p>
     * Title: filterList
     * </p>
     * <p>
     * Description: 处理请求参数
     * </p>
     * 
     * @param filterList
     * @param itemValue
     * @param item
     * @param type 1:传递label 2:传递value 3:传递id 4:传递开始和结束时间
     */
    public static void filterList(List filterList, List<FilterItemValue> itemValue, FilterItem item, int type) {
        Filters filter = new Filters();
        filter.setFilter(item.getMappingName());
        filter.setType(item.getFtype());
        StringBuilder sb = new StringBuilder();
        for (FilterItemValue itemValuetmp : itemValue) {
            if (type == TYPE_LABLE) {
                if ("district".equals(item.getMappingName())) {
                    // For district items the label is ignored and the province, city and area
                    // fields are combined by CustomerUtil.getPlaceAll instead.
                    sb.append(CustomerUtil.getPlaceAll(itemValuetmp.getProvince(), itemValuetmp.getCity(), itemValuetmp.getArea()));
                } else {
                    sb.append(itemValuetmp.getLabel());
                }
            } else if (type == TYPE_VALUE) {
                sb.append(itemValuetmp.getValue());
            } else if (type == TYPE_ID) {
                sb.append(itemValuetmp.getId());
            } else if (type == TYPE_NEW_DATE) {
                // Each value contributes "start,end", so two date values give four comma-separated
                // numbers after joining.
                sb.append(itemValuetmp.getStartDate() + "," + itemValuetmp.getEndDate());
            }
            sb.append(",");
        }
        // Removes only the separator added after the final value; commas inside values are left
        // alone.
        int lastIndex = sb.lastIndexOf(",");
        if (lastIndex > -1) {
            sb.deleteCharAt(lastIndex);
        }
        // TIME and DT items are padded to whole days. A joined "a,b" becomes "a 00:00,b 23:59".
        // Everything after the first comma counts as the end, and a string without a comma is sent
        // unchanged. item.getFtype() must not be null here.
        if (item.getFtype().equals(Common.CustomItemType.TIME.getValue()) || item.getFtype().equals(Common.CustomItemType.DT.getValue())) {
            String dateStr = sb.toString();
            if (StringUtils.hasLength(dateStr)) {
                if (dateStr.indexOf(",") != -1) {
                    String startDate = dateStr.substring(0, dateStr.indexOf(",")) + " 00:00";
                    String endDate = dateStr.substring(dateStr.indexOf(",") + 1, dateStr.length()) + " 23:59";
                    dateStr = startDate + "," + endDate;
                }
            }
            filter.setValues(dateStr);
        } else {
            // Checkbox items (category 11) have their joined ids passed through
            // StringUtils.sortById, so the order of the user's selection does not affect the
            // request.
            filter.setValues(getType(item.getFtype(), item.getMappingName(), item.isNumber()) == 11?StringUtils.sortById(sb.toString()) : sb.toString());
        }
        filterList.add(filter);
    }

    /**
     * Returns an empty string rather than "[]" for a null or empty list, which is what
     * getFilterList tests to decide whether to add the key.
     */
    public static String toJson(List<Filters> filterList) {
        String result = "";
        if (null != filterList && filterList.size() > 0) {
            result = new Gson().toJson(filterList);
        }
        return result;
    }

    /**
     * The checks run in order and the first match wins, so NUMBER fields with the listed mapping
     * names are caught before the generic NUMBER case. For example, NUMBER with "createdDate"
     * gives FTYPE_NUMBER_DATE, NUMBER with isNumber set gives FTYPE_NUMBER_SALESAMOUNT, and other
     * NUMBER fields give FTYPE_NUMBER. Anything unmatched returns -1.
     */
    public static int getType(String ftype, String mappingName, boolean isNumber) {
        int type = -1;
        if (Common.CustomItemType.TEXT.getValue().equals(ftype) || Common.CustomItemType.AUTOCOMPLETE.getValue().equals(ftype)) {
            type = FTYPE_TEXT;
        } else if (Common.CustomItemType.COMBOBOX.getValue().equals(ftype)) {
            type = FTYPE_COMBOBOX;
        } else if (Common.CustomItemType.NUMBER.getValue().equals(ftype) && ("createdBy".equals(mappingName) || "updatedBy".equals(mappingName) || "reporter".equals(mappingName))) {
            type = FTYPE_NUMBER_EMP;
        } else if (Common.CustomItemType.NUMBER.getValue().equals(ftype) && ("distributeStatus".equals(mappingName))) {
            type = FTYPE_NUMBER;
        } else if (Common.CustomItemType.NUMBER.getValue().equals(ftype) && ("createdDate".equals(mappingName) || "updatedDate".equals(mappingName))) {
            type = FTYPE_NUMBER_DATE;
        } else if (Common.CustomItemType.NUMBER.getValue().equals(ftype) && ("salesAmount".equals(mappingName) || isNumber)) {
            type = FTYPE_NUMBER_SALESAMOUNT;
        } else if (Common.CustomItemType.DT.getValue().equals(ftype) || Common.CustomItemType.TIME.getValue().equals(ftype) || Common.CustomItemType.DATE.getValue().equals(ftype)) {
            type = FTYPE_NUMBER_DATE;
        } else if (Common.CustomItemType.FDT.getValue().equals(ftype) || Common.CustomItemType.FTIME.getValue().equals(ftype) || Common.CustomItemType.FDATE.getValue().equals(ftype)) {
            type = FTYPE_NEW_DATE;
        } else if (Common.CustomItemType.NUMBER.getValue().equals(ftype)) {
            type = FTYPE_NUMBER;
        } else if ("district".equals(mappingName)) {
            type = ISLINKAGE;
        } else if ("twoNumRow".equals(ftype)) {
            type = TWO_NUM_ROW;
        } else if ("radio".equals(ftype)) {
            type = FTYPE_RADIO;
        } else if ("checkbox".equals(ftype)) {
            type = FTYPE_CHECKBOX;
        }
        return type;
    }
}
