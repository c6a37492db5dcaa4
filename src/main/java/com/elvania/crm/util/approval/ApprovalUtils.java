/*
 * Holds static helpers for approval screens. They join approver names or user ids with a
 * separator, turn mail attachments into upload descriptors for approvals (compressing images),
 * toast and log request failures, and merge two employee lists. The helpers share no state apart
 * from a logger.
 */
package com.elvania.crm.util.approval;

import android.graphics.BitmapFactory;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.approval.AprvTemplateFlowItemBean;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApprovalUtils {
    private static final Logger logger = LoggerFactory.getLogger(ApprovalUtils.class);

    /**
     * 获取审批模板中流程的审批人名字
     * 
     * @param flows
     * @param sign
     * @return 审批人所有名字
     */
    public static String getApproverNames(List<AprvTemplateFlowItemBean> flows, char sign) {
        // Each flow's approvers are joined with ',' and the flows with sign; flows that produce no
        // name are skipped. Flows [Ann, Bo] and [Cy] with ';' give "Ann,Bo;Cy".
        StringBuffer sb = new StringBuffer();
        if (flows != null && flows.size() > 0) {
            String contactName;
            for (AprvTemplateFlowItemBean item : flows) {
                contactName = contactNames(item.getApprovers(), ',');
                if (StringUtils.hasLength(contactName)) {
                    sb.append(contactName);
                    sb.append(sign);
                }
            }
            if (sb.length() > 0) {
                // Every append ends with sign, so its last occurrence is the trailing separator,
                // which is removed here.
                sb.deleteCharAt(sb.lastIndexOf(sign + ""));
            }

        }
        return sb.toString();
    }

    /**
     * 获取用户的名字
     * 
     * @param entities
     * @param sign
     * @return 以sign分开用户名字的字符串
     */
    public static String contactNames(List<? extends DislayNameAccessible> entities, char sign) {
        // Null entries and empty names are skipped; ["Ann", null, "Bo"] with ',' gives "Ann,Bo",
        // and an empty or null list gives "".
        StringBuffer sb = new StringBuffer();
        if (entities != null && entities.size() > 0) {
            for (DislayNameAccessible item : entities) {
                if (item != null && StringUtils.hasLength(item.getDisplayName())) {
                    sb.append(item.getDisplayName());
                    sb.append(sign);
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf(sign + ""));
            }
        }
        return sb.toString();
    }

    /**
     * 获取用户的ID
     * 
     * @param entities
     * @param sign
     * @return 以sign分开用户ID的字符串
     */
    public static String contactUserId(List<? extends UserIdAccessible> entities, char sign) {
        // Works like contactNames but appends each non-null user id, e.g. ids 7 and 9 with ','
        // give "7,9".
        StringBuffer sb = new StringBuffer();
        if (entities != null && entities.size() > 0) {
            for (UserIdAccessible item : entities) {
                if (item != null && item.getUserId() != null) {
                    sb.append(item.getUserId());
                    sb.append(sign);
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf(sign + ""));
            }
        }
        return sb.toString();
    }


    /** 审批Intent相关 参数 */
    public static final String INTENT_PARAM_ACTION = "intent_param_action";
    public static final String INTENT_PARAM_FLOW_NAME = "intent_param_flow_name";
    public static final String INTENT_PARAM_STATUS = "intent_param_status";
    public static final String INTENT_PARAM_DOCUMENT_ID = "intent_param_document_id";

    /**
     * 获取上传的文件数据
     * 
     * @param attchs
     * @param itemType 0:压缩上传的图片，其他:普通文件
     * @return
     */
    public static List<FileUpload> getFileUploadFiles(List<MailAttachment> attchs, int itemType,
            Common.ImageCompressibility type) {
        // Attachments with an empty path are left out, so the result may be shorter than attchs.
        List<FileUpload> fileUploads = new ArrayList<FileUpload>();

        if (attchs != null && attchs.size() > 0) {
            File file;
            BitmapFactory.Options options;

            for (MailAttachment attch : attchs) {
                FileUpload fileUpload = new FileUpload();
                file = null;
                String path = attch.getFilePath();
                if (StringUtils.hasLength(path)) {
                    if (itemType == 0) {
                        // Type 0 uploads a compressed copy of the image and records its MIME type,
                        // width and height from the options ImageUtil returns for that path.
                        file = ImageUtil.compressImagePixels(path, type);
                        fileUpload.setIsImageType(true);
                        options = ImageUtil.getImageOptions(path, type);
                        fileUpload.setMime(options.outMimeType);
                        fileUpload.setWidth(options.outWidth);
                        fileUpload.setHeight(options.outHeight);
                    } else {
                        // Any other type uploads the file at that path, with a MIME type taken
                        // from FileUtils.
                        file = new File(path);
                        fileUpload.setIsImageType(false);
                        fileUpload.setMime(FileUtils.getMimeType(file));
                    }
                    // Every descriptor is marked with access "open" and item type "Approve".
                    fileUpload.setFileAccessType("open");
                    fileUpload.setItemType("Approve");
                    fileUpload.setFile(file);
                    fileUploads.add(fileUpload);
                }
            }
        }
        return fileUploads;
    }

    /**
     * 通用的异常处理 showToast
     * 
     * @param throwable
     */
    public static void showExceptionToast(Throwable throwable) {
        showExceptionToast(throwable, true);
    }

    /**
     * 通用的异常处理
     * 
     * @param throwable
     * @param showToast
     */
    public static void showExceptionToast(Throwable throwable, boolean showToast) {
        if (throwable != null) {
            // Only API exceptions are shown to the user, using their own message; every non-null
            // throwable is logged with its stack trace.
            if (showToast && (throwable instanceof HttpRetrofitClient.APIException)) {
                Utils.showToast(((HttpRetrofitClient.APIException) throwable).getMessage());
            }
            logger.warn(Utils.getStackTrace(throwable));
        }
    }

    /**
     * 取并集
     * 
     * @param list1
     * @param list2
     */
    public static List<Employee> unionList(List<Employee> list1, List<Employee> list2) {
        // Returns a new list: list1 without any element equal to one in list2, followed by list2,
        // so [a, b] and [b, c] give [a, b, c] with b taken from list2.
        List<Employee> list = new ArrayList<Employee>();
        if (list1 != null) {
        list.addAll(list1);
        }
        if (list2 != null) {
        list.removeAll(list2);
        list.addAll(list2);
        }
        return list;
    }

}
