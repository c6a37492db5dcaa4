/*
 * Compares the tables and columns declared by ORMLite-annotated classes with those found in an
 * SQLite database, and reports which tables must be created, dropped or rebuilt.
 * getDatabaseUpdateInfo collects the class-side tables with getTableInfoFromClass and the
 * database-side tables from sqlite_master. It then splits the work among getCreateTables,
 * getDeleteTables and getUpdateTables. For each table to rebuild, getUpdateTables pairs every
 * class column with the database column its data should come from, using the rename annotations
 * that getColumnsFromClass reads. It stores both sides as comma-separated strings in the same
 * order. Most helpers log and swallow exceptions, returning an empty list or null instead.
 */
package com.elvania.crm.util.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtils {
	/**
	 * 日志
	 */
	private static Logger logger = LoggerFactory.getLogger(DBUtils.class);

	/**
	 * 判断是否需要更新数据库
	 */
	public static DatabaseInfo getDatabaseUpdateInfo(SQLiteDatabase db, Class<?>[] clazzs) {
		// A null result covers both the case where nothing needs creating, dropping or rebuilding
		// and the case where a step threw and was logged.
		try {
			List<TableInfo> tabelsInfo = getTableInfoFromClass(clazzs);
			
			List<TableInfo> databaseInfo = getTableInfoFromDatabase(db);
			
			// The create and update checks query the live database through tabbleIsExist, while
			// the drop check compares only the two name lists gathered above.
			List<TableInfo> createTables = getCreateTables(db, tabelsInfo);
			
			List<TableInfo> deleteTables = getDeleteTables(databaseInfo, tabelsInfo);
			
			List<TableInfo> changeTables = getUpdateTables(db, tabelsInfo);
			
			if ((createTables != null && createTables.size() > 0) || (deleteTables != null && deleteTables.size() > 0) || (changeTables != null && changeTables.size() > 0)) {
				return new DatabaseInfo(createTables, deleteTables, changeTables);
			}
			
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		return null;
	}
	
	/**
	 * 获取需要创建的表
	 */
	private static List<TableInfo> getCreateTables(SQLiteDatabase db, List<TableInfo> tabelsClass) {
		List<TableInfo> list = new ArrayList<TableInfo>();
		if (db == null || tabelsClass == null) {
			return list;
		}
		
		// Both names are checked, so a table still stored under its old name is left to the update
		// path instead of being created again. Without a rename annotation the old name equals the
		// current one.
		for (TableInfo info : tabelsClass) {
			String tableName = info.getTableName();
			String oldTableName = info.getOldTableName();
			try {
				/**
				 * 当前表名称和旧的表名称都不存在时表示需要创建表
				 */
				if (!tabbleIsExist(db, tableName) && !tabbleIsExist(db, oldTableName)) {
					list.add(info);
				}
			} catch (Exception e) {
				logger.error(Utils.getStackTrace(e));
			}
		}
		
		return list;
	}
	
	/**
	 * 获取需要更新的表
	 */
	private static List<TableInfo> getUpdateTables(SQLiteDatabase db, List<TableInfo> tabelsClass) {
		List<TableInfo> list = new ArrayList<TableInfo>();
		if (db == null || tabelsClass == null) {
			return list;
		}
		try {
			for (TableInfo info : tabelsClass) {
				TableInfo upgradeTableInfo = new TableInfo();
				upgradeTableInfo.setClazz(info.getClazz());
				String tableName = info.getTableName();
				String oldTableName = info.getOldTableName();
				// Clearing a missing old name means the rename test further down fires only when a
				// differently named old table really exists.
				if (!tabbleIsExist(db, oldTableName)) {
					oldTableName = null;
				}
				upgradeTableInfo.setTableName(tableName);
				upgradeTableInfo.setOldTableName(oldTableName);
				
				StringBuilder tableColumnBuilder = new StringBuilder();
				StringBuilder classColumnBuilder = new StringBuilder();
				
				List<Column> columnsFromClass = getColumnsFromClass(info.getClazz());
				// Columns are read from the old table when it exists, because that is where the
				// data to copy is held.
				String tName = tableName;
				if (oldTableName != null) {
					tName = oldTableName;
				}
				String[] columnsFromDatabase = getColumnsFromDatabase(db, tName);
				boolean hasGeneratedId = false;
				if (columnsFromClass != null && columnsFromDatabase != null) {
					for (Column column : columnsFromClass) {
						String name = column.getName();
						String oldName = column.getOldName();
						boolean isGeneratedId = column.isGeneratedId();
						
						boolean blnExist = false;
						boolean blnOldExist = false;
						
						// The database columns are scanned only when oldName is non-null.
						// getColumnsFromClass sets oldName to the literal '' when no rename
						// annotation is present, so the scan runs for every column it returns.
						if (oldName != null) {
							for (String columnD : columnsFromDatabase) {
								if (name != null && name.equals(columnD)) {
									blnExist = true;
								}
								
								if (oldName != null && oldName.equals(columnD)) {
									blnOldExist = true;
								}
								
								if (blnExist && blnOldExist) {
									break;
								}
							}
						}
						
						// Example: class columns id, name and age (renamed from years), checked
						// against database columns id, name and years, give the table list
						// [id],[name],[years] and the class list [id],[name],[age]. The lists
						// differ, so the table is marked for rebuilding.
						if (blnExist) {
							appendString(tableColumnBuilder, name);
							appendString(classColumnBuilder, name);
						} else if (blnOldExist) {
							appendString(tableColumnBuilder, oldName);
							appendString(classColumnBuilder, name);
						} else {
							/**
							 * 自增长的主键不允许添加字段
							 */
							if (isGeneratedId) {
								hasGeneratedId = true;
							} else {
								// A new column is filled from an empty-string value. For example,
								// adding email gives the table entry '' paired with the class
								// entry [email].
								appendString(tableColumnBuilder, "''");
								appendString(classColumnBuilder, name);
							}
							
							logger.debug("------表 " + tableName +" 新增字段：" + name);
							System.err.println("------表 " + tableName +" 新增字段：" + name);
							
						}
					}
					
					upgradeTableInfo.setClassColumns(classColumnBuilder.toString());
					upgradeTableInfo.setTableColumns(tableColumnBuilder.toString());
					
					List<String> deleteColumns = getDeleteColumns(columnsFromClass, columnsFromDatabase);
					if (deleteColumns.size() > 0) {
						upgradeTableInfo.setDeleteColumns(deleteColumns);
					}
				}
				
				boolean blnChangeTableName = false;
				boolean blnChangeColumns = false;
				boolean blnDeleteColumns = false;
				
				List<String> deleteColumns = upgradeTableInfo.getDeleteColumns();
				// Because the old name was cleared above when absent, this fires only for a stored
				// table whose name differs from the current one.
				if (tableName != null && oldTableName != null && !tableName.equals(oldTableName)) {
					blnChangeTableName = true;
				}
				// Equal strings mean every class column maps, in order, to an existing column of
				// the same name.
				if (!classColumnBuilder.toString().equals(tableColumnBuilder.toString())) {
					blnChangeColumns = true;
				}
				if (deleteColumns != null && deleteColumns.size() > 0) {
					blnDeleteColumns = true;
				}
				
				if (blnChangeTableName || blnChangeColumns || blnDeleteColumns || hasGeneratedId) {
					list.add(upgradeTableInfo);
				}
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		return list;
	}
	
	/**
	 * 追加字段
	 */
	private static void appendString(StringBuilder builder, String str) {
		// Entries are comma-separated with no trailing comma. Appending id and then '' to an empty
		// builder gives [id],''.
		if (builder.length() > 0) {
			builder.append(",");
		}
		// The placeholder stays bare so that it reads as an empty-string value in SQL. Real names
		// are wrapped in square brackets, which SQLite accepts as identifier quoting.
		if ("''".equals(str)) {
			builder.append(str);
		} else {
			builder.append("[").append(str).append("]");
		}
	}
	
	/**
	 * 获取需要删除的字段
	 */
	private static List<String> getDeleteColumns(List<Column> columnClazz, String[] columnDatabase) {
		List<String> list = new ArrayList<String>();
		if (columnClazz == null || columnDatabase == null) {
			return list;
		}
		// A database column stays off the delete list if any class column uses it as its current
		// or its old name. A match on the old name counts because that column's data is carried
		// over by the rename mapping.
		for (String columnD : columnDatabase) {
			if (columnD != null) {
				boolean blnExist = false;
				for (Column column : columnClazz) {
					String name = column.getName();
					String oldName = column.getOldName();
					if (columnD.equals(name) || columnD.equals(oldName)) {
						blnExist = true;
					}
				}
				if (!blnExist) {
					list.add(columnD);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取需要删除的表
	 */
	private static List<TableInfo> getDeleteTables(List<TableInfo> tabelsInDatabase, List<TableInfo> tabelsClass) {
		List<TableInfo> list = new ArrayList<TableInfo>();
		if (tabelsInDatabase == null || tabelsClass == null) {
			return list;
		}
		try {
			for (TableInfo info1 : tabelsInDatabase) {
				String tableName1 = info1.getTableName();
				// sqlite_sequence and android_metadata are internal tables kept by SQLite and
				// Android, so they are never reported for dropping.
				if (tableName1 != null && !tableName1.equals("sqlite_sequence") && !tableName1.equals("android_metadata")) {
					boolean blnExist = false;
					for (TableInfo info2 : tabelsClass) {
						String tableName2 = info2.getTableName();
						String oldtableName2 = info2.getOldTableName();
						if (tableName1.equals(tableName2) || tableName1.equals(oldtableName2)) {
							blnExist = true;
						}
					}
					if (!blnExist) {
						list.add(info1);
					}
				}
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		return list;
	}
	
	/**
	 * 获取数据库中所有的表
	 */
	public static List<TableInfo> getTableInfoFromDatabase(SQLiteDatabase db) {
		List<TableInfo> list = new ArrayList<TableInfo>();
		Cursor cr = null;
		try {
			// Only the name is set in each TableInfo; the class and column fields stay null. A
			// null db ends in the catch block with an empty list.
			String sql = "select name from sqlite_master where type='table'";
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
	            String tableName = cr.getString(0);
	            list.add(new TableInfo(null, tableName, null, null, null, null));
	        }
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		} finally {
			if (cr != null) {
				try {
					cr.close();
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取类中所有的表
	 */
	public static List<TableInfo> getTableInfoFromClass(Class<?>[] clazzs) {
		List<TableInfo> list = new ArrayList<TableInfo>();
		if (clazzs != null) {
			for (Class<?> clazz : clazzs) {
				DatabaseTable annotation = clazz.getAnnotation(DatabaseTable.class);
				if (annotation != null) {
					String tableName = annotation.tableName();
					// Example: a class named Customer with no tableName maps to customer,
					// lowercased with the device's default locale.
					if (tableName == null || tableName.equals("")) {
						/**
						 * 默认表名称跟类名称相同
						 */
						tableName = clazz.getSimpleName().toLowerCase(Locale.getDefault());
					}
					// Without a DatabaseTableChange annotation the old name equals the current
					// one, so getUpdateTables detects no rename for this class.
					String oldTableName = tableName;
					DatabaseTableChange dbTableChange= clazz.getAnnotation(DatabaseTableChange.class);
					if (dbTableChange != null) {
						oldTableName = dbTableChange.oldTableName();
					}
					list.add(new TableInfo(clazz, tableName, oldTableName, null, null, null));
				}
			}
		}
		return list;
	}
	
	/**
	 * 从类中获取所有表字段
	 */ 
	public static List<Column> getColumnsFromClass(Class<?> c) throws Exception {
		List<Column> list = new ArrayList<Column>();
		Field[] fields = c.getDeclaredFields();
		// Superclass fields are appended after the class's own fields, walking up until the next
		// superclass is Object.
		while (!c.getSuperclass().getSimpleName().equals("Object")) {
			c = c.getSuperclass();
			Field[] fieldSuper = c.getDeclaredFields();
			fields = arrayConcat(fields, fieldSuper);
		}
		int size = fields.length;
		for (int i = 0; i < size; i++) {
			Field field = fields[i];
			if (field != null) {
				DatabaseField annotation = field.getAnnotation(DatabaseField.class);
				if (annotation != null && !annotation.equals("")) {
					String name = field.getName();
					String columnName = annotation.columnName();
					String foreignColumnName = annotation.foreignColumnName();
					// Column names are chosen in this order: an explicit columnName, then the
					// field name plus an underscore plus foreignColumnName, then the field name
					// plus _id for a foreign field, and otherwise the plain field name. For
					// example, a foreign field owner becomes owner_id.
					if (columnName != null && !columnName.equals("")) {
						name = columnName;
					} else if (foreignColumnName != null && !foreignColumnName.equals("")) {
						name = field.getName().concat("_").concat(foreignColumnName);
						System.out.println("------foreignColumnName:"+foreignColumnName);
					} else if (annotation.foreign()) {
						name = field.getName().concat("_id");
					}
					boolean isGeneratedId = annotation.generatedId();
					// The old column name defaults to the literal '' when the field has no
					// DatabaseFieldChange annotation.
					String oldTableName = "''";
					DatabaseFieldChange dbFieldChange = field.getAnnotation(DatabaseFieldChange.class);
					if (dbFieldChange != null && !dbFieldChange.equals("''")) {
						oldTableName = dbFieldChange.oldColumnName();
					}
					list.add(new Column(name, oldTableName, isGeneratedId));
				}
			}
		}
		return list;
	}
	
	/**
	 * 从数据库中获取所有表字段
	 */
	public static String[] getColumnsFromDatabase(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			if (tabbleIsExist(db, tableName)) {
				// LIMIT 0 returns no rows, but the cursor still exposes the table's column names.
				String sql = "SELECT * FROM " + tableName + " LIMIT 0";
				cursor = db.rawQuery(sql, null);
			}
			// Null is returned when the table does not exist or the query fails.
			if (cursor != null) {
				return cursor.getColumnNames();
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断某张表是否存在
	 * @param db SQLiteDatabase对象
	 * @param tableName 表名 
	 * @return 是否存在  
	 */  
	public static boolean tabbleIsExist(SQLiteDatabase db, String tableName) throws Exception {
		// A null name counts as missing. Other names are trimmed and bound as a query parameter.
		// Query errors reach the caller after the cursor has been closed.
		if (tableName == null) {
			return false;
		}
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 判断某个表字段是否存在
	 * @param db: SQLiteDatabase对象
	 * @param tableName: 表名 
	 * @param columnName：表字段名 
	 * @return 是否存在  
	 */  
	public static boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) throws Exception {
		boolean result = false;
		String sql = "SELECT * FROM " + tableName + " LIMIT 0";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// getColumnIndex returns -1 for an absent column, which leaves the result false.
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 合并数组
	 */
	public static Field[] arrayConcat(Field[] a, Field[] b) {
		// The result holds every element of a, followed by every element of b.
		Field[] c = new Field[a.length + b.length];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i];
		}
		for (int i = 0; i < b.length; i++) {
			c[a.length + i] = b[i];
		}
		return c;
	}
	
	/**
	 * 数据库更新监听器
	 */
	public interface OnDatabaseUpdateLitener {
		public void onPreUpdate(int total);
		
		public void onProgressUpdate(int count);
		
		public void onError(Exception e);
		
		public void onCompleteUpdate();
	}
	
}
