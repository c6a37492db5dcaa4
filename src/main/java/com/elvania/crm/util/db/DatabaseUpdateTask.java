/*
 * Runs schema upgrades on an AsyncTask background thread and reports them to a
 * DBUtils.OnDatabaseUpdateLitener on the UI thread. doInBackground works through the create,
 * delete and update lists from DatabaseInfo, and each step posts an event code through
 * publishProgress, which onProgressUpdate turns into a listener call. Failures travel separately:
 * the worker appends each exception to a shared concurrent queue before posting the error code,
 * and the UI side polls one exception per error event. The completion event is posted from a
 * finally block, so the listener gets it even after the outer catch has stopped the work.
 */
package com.elvania.crm.util.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elvania.crm.util.Utils;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the schema changes listed in DatabaseInfo off the UI thread: new tables first, then
 * dropped tables, then renamed or re-columned tables. Every step runs in its own transaction, so a
 * failed step is reported and skipped while the steps before it stay committed and the later ones
 * still run, except that a table which cannot be renamed to its temp name is left as it is.
 */
public class DatabaseUpdateTask extends AsyncTask<String, Integer, String> {

    private Logger logger = LoggerFactory.getLogger(DatabaseUpdateTask.class);
    private SQLiteDatabase db;
    private ConnectionSource source;
    private DatabaseInfo dbInfo;
    /**
     * Sum of the three list sizes. It is set on the worker thread before the start event is
     * posted, so onPreUpdate on the UI thread reads the full count; for example, 2 creates, 1
     * delete and 3 updates give 6.
     */
    private int totalProgress = 0;
    /**
     * Advanced by one per table handled. A create or delete step that throws skips its increment,
     * so the last count reported can stay below totalProgress.
     */
    private int currentProgress = 0;
    private DBUtils.OnDatabaseUpdateLitener listener;
    /**
     * Failures in the order they were reported. The listener takes one for each error event.
     */
    private final Queue<Exception> errors = new ConcurrentLinkedQueue<Exception>();

    /**
     * None of the arguments is checked here. doInBackground only does work when db, source and
     * dbInfo are all non-null, and onProgressUpdate drops every event when listener is null,
     * leaving the exceptions in the queue.
     */
    public DatabaseUpdateTask(SQLiteDatabase db, ConnectionSource source, DatabaseInfo dbInfo, DBUtils.OnDatabaseUpdateLitener listener) {
        this.db = db;
        this.source = source;
        this.dbInfo = dbInfo;
        this.listener = listener;
    }

    // 1: 开始升级, 2: 升级进度, 3: 升级完成, 4: 升级异常
    @Override
    protected void onProgressUpdate(Integer... values) {
        // The published value is an event code, followed by the progress count for event 2. Errors
        // are taken from the queue in the order they were reported.
        if (listener != null && values != null && values.length > 0) {
            // Runs on the UI thread after the worker has posted. Codes other than 1 to 4 fall
            // through without any listener call.
            switch (values[0]) {
                case 1:
                    listener.onPreUpdate(totalProgress);
                    break;
                case 2:
                    // Event 2 is always posted as publishProgress(2, currentProgress), so
                    // values[1] holds the count as it was when the event was posted.
                    listener.onProgressUpdate(values[1]);
                    break;
                case 3:
                    listener.onCompleteUpdate();
                    break;
                case 4:
                    // The worker adds the exception before posting code 4, and both the queue and
                    // the posted events keep their order, so this poll returns the exception that
                    // belongs to this event.
                    listener.onError(errors.poll());
                    break;
            }
        }
    }

    /**
     * Returns null in every case; results reach the caller only through progress events. If db,
     * source or dbInfo is null, only the completion event is posted.
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            if (db != null && source != null && dbInfo != null) {
                List<TableInfo> createTables = dbInfo.getCreateTables();
                List<TableInfo> deleteTables = dbInfo.getDeleteTables();
                List<TableInfo> updateTables = dbInfo.getUpdateTables();

                if (createTables != null) {
                    totalProgress = totalProgress + createTables.size();
                }
                if (deleteTables != null) {
                    totalProgress = totalProgress + deleteTables.size();
                }
                if (updateTables != null) {
                    totalProgress = totalProgress + updateTables.size();
                }
                // 表示开始进行数据库升级的操作
                publishProgress(1);

                // 创建表操作
                if (createTables != null) {
                    for (TableInfo ti : createTables) {
                        try {
                            // If createTableIfNotExists throws, setTransactionSuccessful is
                            // skipped, endTransaction rolls this transaction back, and
                            // currentProgress is not advanced for this table.
                            db.beginTransaction();
                            TableUtils.createTableIfNotExists(source, ti.getClazz());
                            logger.debug("------新增表：" + ti.getTableName());
                            // 表示进行了一个升级的操作
                            currentProgress += 1;
                            publishProgress(2, currentProgress);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                // endTransaction has its own catch, so a failure while ending one
                                // table's transaction is reported and the loop still moves on to
                                // the next table.
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }
                    }
                }

                // 删除表的操作
                if (deleteTables != null) {
                    for (TableInfo ti : deleteTables) {
                        try {
                            db.beginTransaction();
                            // A null entry, a null or empty name, or a table that
                            // DBUtils.tabbleIsExist reports as absent drops nothing but still
                            // counts one step of progress.
                            if (ti != null) {
                                String tName = ti.getTableName();
                                boolean isExistTb = DBUtils.tabbleIsExist(db, tName);
                                if (tName != null && !tName.equals("") && isExistTb) {
                                    String sql = "DROP TABLE IF EXISTS " + tName;
                                    db.execSQL(sql);
                                    logger.debug("------删除表：" + tName);
                                }
                            }
                            // 表示进行了一个升级的操作
                            currentProgress += 1;
                            publishProgress(2, currentProgress);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }
                    }
                }

                // 修改表的表名及字段操作
                if (updateTables != null) {
                    for (TableInfo ti : updateTables) {
                        String oTName = ti.getOldTableName();
                        String newTName = ti.getTableName();

                        // 修改表名
                        try {
                            db.beginTransaction();
                            logger.debug("<<===== 表更新：" + newTName);
                            // The rename from the old name runs only when both names are set and
                            // differ. For example, oldTableName "customer" and tableName "client"
                            // run ALTER TABLE customer RENAME TO client. A failure here is
                            // reported, but the column work below still runs against the new name.
                            if (oTName != null && newTName != null && !oTName.equals(newTName)) {
                                String sql = "ALTER TABLE " + oTName + " RENAME TO " + newTName;
                                db.execSQL(sql);
                                logger.debug("------修改表名：" + oTName + " 修改为 " + newTName);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        // 修改数据表字段
                        String clsC = ti.getClassColumns();
                        String tbC = ti.getTableColumns();
                        List<String> dbC = ti.getDeleteColumns();
                        // isUpdate holds when the two column strings differ. isDelete holds when
                        // both strings are set and at least one column is listed for removal, even
                        // if the strings match. With clsC "id,name", tbC "id,name" and no delete
                        // columns, neither holds and the table only counts one step.
                        boolean isUpdate = clsC != null && tbC != null && !clsC.equals(tbC);
                        boolean isDelete = clsC != null && tbC != null && (dbC != null) && dbC.size() > 0;
                        if (!isUpdate && !isDelete) {
                            currentProgress += 1;
                            publishProgress(2, currentProgress);
                            continue;
                        }

                        logger.debug("------旧字段：" + tbC);
                        logger.debug("------新字段：" + clsC);
                        // A table name of "client" gives "client_temp". If a table with that name
                        // already exists, SQLite rejects the rename and the tempCreated check
                        // below takes over.
                        final String tempTbName = newTName.concat("_temp");
                        boolean tempCreated = false;
                        // 将原始表重命名为临时表
                        try {
                            db.beginTransaction();
                            String sql = "ALTER TABLE " + newTName + " RENAME TO " + tempTbName;
                            db.execSQL(sql);
                            logger.debug("------创建临时表：" + tempTbName);
                            db.setTransactionSuccessful();
                            tempCreated = true;
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }
                        // Without the temp table there is nothing to copy rows from, so the
                        // rebuild, copy and drop are skipped and only the progress count moves.
                        if (!tempCreated) {
                            currentProgress += 1;
                            publishProgress(2, currentProgress);
                            continue;
                        }

                        // 重建原始表
                        try {
                            // If the recreate fails, the copy below still runs. Its target table
                            // then no longer exists, so the insert fails, copied stays false and
                            // the temp table keeps the rows.
                            db.beginTransaction();
                            // This works only because the rename above freed the name.
                            TableUtils.createTableIfNotExists(source, ti.getClazz());
                            logger.debug("------创建新表");
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        // The listed columns are only written to the logger and to standard error;
                        // this loop changes no data.
                        if (isDelete) {
                            // 输出要删除的字段
                            for (String key : dbC) {
                                logger.debug("------删除字段：" + key);
                                System.err.println("------删除字段：" + key);
                            }
                        }

                        // 从临时表向原始表中复制数据 ,数据库中 insert key 名要和select key 对应
                        boolean copied = false;
                        try {
                            db.beginTransaction();
                            // Columns pair by position, not by name. With clsC "id,name" and tbC
                            // "id,full_name", the old full_name values go into name. Lists of
                            // unequal length make SQLite reject the statement, which leaves copied
                            // false.
                            String sql = "INSERT INTO " + newTName + "(" + clsC + ") SELECT " + tbC + " FROM " + tempTbName;
                            db.execSQL(sql);
                            logger.debug("------数据转移从：" + tempTbName + " 到：" + newTName);
                            db.setTransactionSuccessful();
                            copied = true;
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }
                        // 删除临时表
                        try {
                            // The temp table is dropped only if the copy succeeded, so its rows
                            // are kept after a failed insert.
                            db.beginTransaction();
                            if (tempTbName != null && copied) {
                                String sql = "DROP TABLE IF EXISTS " + tempTbName;
                                db.execSQL(sql);
                                logger.debug("------删除临时表：" + tempTbName);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            errors.add(e);
                            publishProgress(4);
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                errors.add(e);
                                publishProgress(4);
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        // 表示进行了一个升级操作
                        currentProgress += 1;
                        publishProgress(2, currentProgress);
                    }
                }
            }
        } catch (Exception e) {
            // Reached only by exceptions thrown outside the per-step try blocks, such as a null
            // TableInfo in the update list. All remaining tables are then skipped.
            errors.add(e);
            publishProgress(4);
            logger.error(Utils.getStackTrace(e));
        } finally {
            // 表示更新数据库完成
            publishProgress(3);
            logger.debug("=====>>");
        }
        return null;
    }

}
