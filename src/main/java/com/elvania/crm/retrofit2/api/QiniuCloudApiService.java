package com.elvania.crm.retrofit2.api;

import com.elvania.crm.retrofit2.HttpResult;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server calls of the QiniuCloud wrapper (Retrofit 2). Each path is "/" + the call's name,
 * or the action path the server already has for it.
 */
public interface QiniuCloudApiService {

    @FormUrlEncoded
    @POST("/action_check_file_upload")
    Observable<HttpResult<String>> checkStorage(@Field("fileTypes[]") String[] fileTypes, @Field("fileSizes[]") String[] fileSizes, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/batch_add_upload_log")
    Observable<HttpResult<Object>> batchUploadLogs(@Field("fileAccessTypeList") String fileAccessTypeList, @Field("itemTypeList") String itemTypeList, @Field("fileKeyList") String fileKeyList, @Field("fileNameList") String fileNameList, @Field("fileSizeList") String fileSizeList, @Field("storeType") int storeType, @FieldMap Map<String, String> params);
}
