/*
 * Wraps one SQLite database in helpers for raw SQL and for the SQLiteDatabase insert, replace,
 * query, update and delete calls, which return booleans, counts or lists. The constructor opens a
 * writable handle through the helper and registers it in Databases by name. It then reads back
 * whatever handle that registry holds, so every manager built for the same database name shares
 * the first handle registered. Each operation locks on that shared handle, catches any exception
 * and returns false, zero or the rows gathered so far instead of throwing. Query rows are copied
 * into ContentValues, and the cursor is closed before the method returns.
 */
package com.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */
public class DatabaseManager {
	
	/**
	 * Shared handle taken from Databases; it is also the lock object, so managers for the same
	 * name wait on each other.
	 */
	private final SQLiteDatabase database;
	
	/**
	 * If a handle is already registered under this name, the one just opened is not stored and the
	 * registered one is used instead.
	 */
	private DatabaseManager(SQLiteOpenHelper helper) {
		Databases.put(helper.getDatabaseName(), helper.getWritableDatabase());
		database = Databases.get(helper.getDatabaseName());
	}
	
	/**
	 * Builds a new manager on each call; the class lock only serializes construction, and the
	 * state that is shared lives in Databases.
	 */
	public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
		return new DatabaseManager(helper);
	}

	/**
	 * 插入表数据
	 * @param sql
	 * @param bindArgs
	 */
	public boolean insert(String sql, Object[] bindArgs) {
		// Locks on the handle rather than on the instance, because other managers may hold the
		// same handle.
		synchronized (database) {
			try {
				database.execSQL(sql, bindArgs);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * 新增表数据
	 * @param sql
	 */
	public synchronized boolean insert(String sql) {
		synchronized (database) {
			try {
				database.execSQL(sql);
				return true;
			} catch (Exception e) {
				return false;
			} 
		}
	}

	/**
	 * 新增表数据
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public synchronized boolean insert(String table, String nullColumnHack, ContentValues values) {
		synchronized (database) {
			boolean result = false;
			long id = -1;
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which
				// the check below turns into false.
				id = database.insert(table, nullColumnHack, values);
			} catch (Exception e) {
				return result;
			}
			if(id > -1)
				result = true;
			return result;
		}
	}

	/**
	 * 新增或替换表数据
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public synchronized boolean replace(String table, String nullColumnHack, ContentValues values) {
		synchronized (database) {
			boolean result = false;
			long id = -1;
			try {
				// Uses the same -1 convention as insert; a row whose unique key matches is
				// replaced instead of causing a conflict.
				id = database.replace(table, nullColumnHack, values);
			} catch (Exception e) {
				return result;
			}
			if(id > -1)
				result = true;
			return result;
		}
	}
	/**
	 * 查询表数据条数
	 * @param tableName
	 * @return
	 */
	public synchronized int queryCount(String tableName) {
		synchronized (database) {
			int result = 0;
			Cursor cursor = null;
			// Counts by loading every row and taking the cursor's row count; a missing table or
			// any other error gives 0.
			String sql = "select * from " + tableName;
			try {
				cursor = database.rawQuery(sql, null);
				if (cursor != null)
					result = cursor.getCount();
			} catch (Exception e) {
				return result;
			} finally {
				// Closing in finally releases the cursor on both the success and the exception
				// path; the early return inside catch still runs this block.
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}
	
	/**
	 * 查询表全部数据
	 * @param tableName
	 * @return
	 */
	public synchronized List<ContentValues> queryAll(String tableName) {
		synchronized (database) {
			List<ContentValues> result = new ArrayList<ContentValues>();
			Cursor cursor = null;
			String sql = "select * from " + tableName;
			try {
				cursor = database.rawQuery(sql, null);
				if (cursor != null) {
					// An exception partway through the loop returns the rows copied so far, not an
					// empty list.
					while (cursor.moveToNext()) {
						result.add(convert(cursor));
					}
				}
			} catch (Exception e) {
				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	public synchronized List<ContentValues> query(String sql, String[] selectionArgs) {
		synchronized (database) {
			List<ContentValues> result = new ArrayList<ContentValues>();
			Cursor cursor = null;
			try {
				// selectionArgs fills the ? placeholders in order; pass null when the SQL has
				// none.
				cursor = database.rawQuery(sql, selectionArgs);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						result.add(convert(cursor));
					}
				}
			} catch (Exception e) {
				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 查询表数据
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public synchronized List<ContentValues> query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		synchronized (database) {
			List<ContentValues> result = new ArrayList<ContentValues>();
			Cursor cursor = null;
			try {
				// Builds the SELECT from its parts; passing null for a clause leaves that clause
				// out.
				cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						result.add(convert(cursor));
					}
				}
			} catch (Exception e) {
				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}
	
	/**
	 * Copies only the current row, so callers must have moved the cursor onto a row. Every value
	 * is read with getString, so an integer 5 comes back as "5" and SQL NULL as null, whatever the
	 * column type.
	 */
	private ContentValues convert(Cursor cursor) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return values;
	}
	
	/**
	 * 更新表数据
	 * @param sql
	 * @param bindArgs
	 */
	public synchronized boolean update(String sql, Object[] bindArgs) {
		synchronized (database) {
			try {
				database.execSQL(sql, bindArgs);
				return true;
			} catch (Exception e) {
				return false;
			} 
		}
	}
	
	/**
	 * 更新表数据
	 * @param sql
	 */
	public synchronized boolean update(String sql) {
		synchronized (database) {
			try {
				database.execSQL(sql);
				return true;
			} catch (Exception e) {
				return false;
			} 
		}
	}

	/**
	 * 更新表数据
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public synchronized boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (database) {
			boolean result = false;
			int id = -1;
			try {
				// update returns the number of rows changed, which is never negative, so any call
				// that does not throw yields true, including one that matches 0 rows.
				id = database.update(table, values, whereClause, whereArgs);
			} catch (Exception e) {
				return result;
			} 
			if(id > -1)
				result = true;
			return result;
		}
	}

	/**
	 * 删除表数据
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized boolean delete(String table, String whereClause, String[] whereArgs) {
		synchronized (database) {
			boolean result = false;
			int id = -1;
			try {
				// As with update, the affected-row count is 0 or more, so true means the statement
				// ran, not that a row was removed.
				id = database.delete(table, whereClause, whereArgs);
			} catch (Exception e) {
				return result;
			} 
			if(id > -1)
				result = true;
			return result;
		}
	}
	
	/**
	 * 删除表数据
	 * @param sql
	 * @param bindArgs
	 */
	public synchronized boolean delete(String sql, Object[] bindArgs) {
		synchronized (database) {
			try {
				database.execSQL(sql, bindArgs);
				return true;
			} catch (Exception e) {
				return false;
			} 
		}
	}

	/**
	 * 删除表数据
	 * @param sql
	 */
	public synchronized boolean delete(String sql) {
		synchronized (database) {
			try {
				database.execSQL(sql);
				return true;
			} catch (Exception e) {
				return false;
			} 
		}
	}
}
