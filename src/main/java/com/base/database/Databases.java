/*
 * Process-wide registry of open SQLite handles keyed by database name; the first handle put under
 * a name stays, and later puts for that name are ignored.
 */
package com.base.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class Databases {

	public static Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	
	public static void put(String dataBaseName,SQLiteDatabase db) {
		if(!databases.containsKey(dataBaseName)) {
			databases.put(dataBaseName, db);
		}
	}
	
	public static SQLiteDatabase get(String dataBaseName) {
		return databases.get(dataBaseName);
		
	}
	
}
