/*
 * Singleton OrmLite helper for the app's SQLite database, whose schema version is the app version
 * from Utils.getVersion. A caller passes a listener to checkAndUpdate, which rebuilds the helper
 * and opens the database. Opening runs the SQLite lifecycle: onCreate makes every table in
 * getCreateTables, and onUpgrade diffs the schema through DBUtils and hands any change to
 * DatabaseUpdateTask. The listener's onCompleteUpdate is called from whichever path applies:
 * onConfigure, onOpen, onUpgrade or an error branch. clearTables empties a narrower list of tables
 * on the live connection.
 */
package com.elvania.crm.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.netease.notification.CustomNotification;
import com.netease.notification.Messages;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Shortcut;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.approval.Approval;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.attendance.AttendanceCheckingData;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.CommentContent;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicApprove;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.DynamicGroup;
import com.elvania.crm.data.model.dynamic.DynamicLocation;
import com.elvania.crm.data.model.dynamic.DynamicType;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.data.model.form.Form;
import com.elvania.crm.data.model.mail.Accounts;
import com.elvania.crm.data.model.mail.ContactBox;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.task.Content;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.data.model.task.ScheduleTask_Employee;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.data.model.task.TaskDynamic;
import com.elvania.crm.data.model.task.TaskStream;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.ScheduleWorkReportCopyEmployee;
import com.elvania.crm.data.model.workreport.ScheduleWorkReportReadEmployee;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.data.model.workreport.WorkReportSaveReadEmployee;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.db.DBUtils;
import com.elvania.crm.util.db.DatabaseInfo;
import com.elvania.crm.util.db.DatabaseUpdateTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared helper, built lazily by getInstance and replaced by checkAndUpdate or dropped by
     * releaseResource.
     */
    private static DBHelper instance;

    private Logger logger = LoggerFactory.getLogger(DBHelper.class);

    /**
     * Notified through onCompleteUpdate once opening or upgrading is done or has failed; it must
     * be set before the database is first opened to hear the lifecycle callbacks.
     */
    private DBUtils.OnDatabaseUpdateLitener listener;

    public void setLitener(DBUtils.OnDatabaseUpdateLitener litener) {
        this.listener = litener;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one helper.
     */
    public static DBHelper getInstance() {
        if (null == instance) {
            synchronized (DBHelper.class) {
                if (null == instance) {
                    MainApplication app = MainApplication.getInstance();
                    // The schema version passed to SQLiteOpenHelper, so a higher app version makes
                    // an existing database run onUpgrade.
                    int version = Utils.getVersion(app);
                    instance = new DBHelper(app, version);
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference; the next getInstance builds a fresh helper.
     */
    public static void releaseResource() {
        instance = null;
    }

    /**
     * Android calls onConfigure before onCreate or onUpgrade, from API 16 on.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        int version = Utils.getVersion(MainApplication.getInstance());
        // Stored 0 means a brand-new file and equal means no upgrade, so the caller can be told at
        // once; e.g. stored 4 with app version 5 skips this and waits for onUpgrade to notify
        // instead.
        if (db.getVersion() == version || db.getVersion() == 0) {
            if (null != listener) {
                listener.onCompleteUpdate();
            }
        }
    }

    /**
     * Errors are logged and still reported as complete, so a caller waiting on the listener is
     * never left hanging by an exception here.
     */
    public static void checkAndUpdate(DBUtils.OnDatabaseUpdateLitener litener) {
        try {
            // Clearing first forces getInstance to build a new helper, so the listener is attached
            // before its first open.
            instance = null;
            instance = DBHelper.getInstance();
            instance.setLitener(litener);
            // Opening the database is what fires onConfigure, onCreate or onUpgrade, and onOpen.
            instance.getReadableDatabase();
        } catch (Exception e) {
            Log.e("DBHelper", Utils.getStackTrace(e));
            if (null != litener) {
                litener.onCompleteUpdate();
            }

        }
    }

    /**
     * Private so getInstance is the only way in; the null cursor factory means SQLite's default
     * cursors.
     */
    private DBHelper(Context context, int version) {
        super(context, Common.DATABASE_NAME, null, version);
    }

    /**
     * A fresh database gets every table in getCreateTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // onConfigure is not called below API 16, so on those devices completion is reported from
        // here instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (null != listener) {
                listener.onCompleteUpdate();
            }
        }
    }

    /**
     * Runs only when the stored version is below the app version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
            logger.debug("oldVersion:" + oldVersion + " newVersion:" + newVersion);
            // Compares the live database against the model classes; null means the schema already
            // matches.
            DatabaseInfo info = DBUtils.getDatabaseUpdateInfo(db, getCreateTables());
            if (null != info) {
                logger.debug("<<=====数据库有更新=====>>");
                // The update task is created and executed on this thread, so a Looper is prepared
                // here if the thread has none.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                new DatabaseUpdateTask(db, cs, info, listener).execute();
            } else {
                // No schema change, so completion is reported right away; otherwise
                // DatabaseUpdateTask receives the listener to report later.
                logger.debug("<<=====数据库无更新=====>>");
                if (null != listener) {
                    listener.onCompleteUpdate();
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            // A failed upgrade still reports completion so startup can continue.
            if (null != listener) {
                listener.onCompleteUpdate();
            }
        }

    }

    /**
     * Every persisted model; used both to create tables and as the reference schema in onUpgrade,
     * so a new model must be added here.
     */
    private Class<?>[] getCreateTables() {
        return new Class[] {Department.class, Employee.class, MailItem.class, MailUnreadCount.class, ManageUser.class,
                com.elvania.crm.data.model.Module.class, MailPreview.class, MailBox.class, MailAttachment.class, Accounts.class,
                CustomerContact.class, Dynamic.class, DynamicApprove.class, DynamicLocation.class, Topic.class,
                DynamicContent.class, Stream.class, DynamicType.class, TopicType.class, ContentFile.class,
                Comment.class, Customer.class, ScheduleTask.class, ScheduleTask_Employee.class, TaskAttachment.class,
                Right.class, ContactBox.class, CustDocument.class, UserDetail.class, CboValue.class, TaskDynamic.class,
                TaskComment.class, Content.class, TaskStream.class, Form.class, Approval.class, ApproveOpinion.class,
                Territories.class, CustomNotification.class,Shortcut.class,Login.class,Tenant.class,CommentContent.class,
                DynamicGroup.class, MailContact.class, AttendanceCheckingData.class, AdministrativeRegion.class, TrailInfo.class,
                ScheduleWorkReport.class, CallRecord.class, CallContact.class, ScheduleWorkReportReadEmployee.class,
                ScheduleWorkReportCopyEmployee.class, WorkReportAttachment.class, AuthzApp.class, WorkReportSaveReadEmployee.class};
    }

    /**
     * Department, Employee, CustomerContact, Right, UserDetail, CboValue, Login and Tenant are
     * left out, so their rows survive clearTables; Messages appears only in this list.
     */
    private Class<?>[] getClearTables() {
        return new Class[] {MailItem.class, MailUnreadCount.class, ManageUser.class, com.elvania.crm.data.model.Module.class, MailPreview.class, MailBox.class, MailAttachment.class,
                Messages.class, Accounts.class, Dynamic.class, DynamicApprove.class, DynamicLocation.class, Topic.class,
                DynamicContent.class, Stream.class, DynamicType.class, TopicType.class, ContentFile.class,
                Comment.class, Customer.class, ScheduleTask.class, ScheduleTask_Employee.class,
                TaskAttachment.class, ContactBox.class, CustDocument.class, TaskDynamic.class,
                TaskStream.class, TaskComment.class, Content.class, Form.class, Approval.class,
                ApproveOpinion.class, Territories.class, CustomNotification.class,Shortcut.class,CommentContent.class,
                DynamicGroup.class, MailContact.class, AttendanceCheckingData.class, AdministrativeRegion.class, TrailInfo.class,
                ScheduleWorkReport.class, CallRecord.class, CallContact.class, ScheduleWorkReportReadEmployee.class,
                ScheduleWorkReportCopyEmployee.class, WorkReportAttachment.class, AuthzApp.class, WorkReportSaveReadEmployee.class};
    }

    public void createTables(ConnectionSource connectionSource) {
        // The set drops repeated classes, so each table is handled once, in no set order.
        Set<Class<?>> set = new HashSet<Class<?>>();
        set.addAll(Arrays.asList(getCreateTables()));
        for (Class<?> c : set) {
            try {
                // Each table is tried on its own; a failure is logged and the loop goes on to the
                // others.
                TableUtils.createTableIfNotExists(connectionSource, c);
            } catch (Exception e) {
                logger.error("createTables: " + Utils.getStackTrace(e));
            }
        }
    }

    public void clearTables() {
        Set<Class<?>> set = new HashSet<Class<?>>();
        set.addAll(Arrays.asList(getClearTables()));
        // Uses the helper's own connection, unlike createTables, which is given one by onCreate.
        ConnectionSource connectionSource = getConnectionSource();
        for (Class<?> c : set) {
            try {
                // Deletes the rows but keeps the table; a failure on one class is logged and the
                // rest are still cleared.
                TableUtils.clearTable(connectionSource, c);
            } catch (Exception e) {
                logger.error("clearTables: " + Utils.getStackTrace(e));
            }
        }
    }
}
