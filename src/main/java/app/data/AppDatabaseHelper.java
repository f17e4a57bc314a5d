/*
 * Keeps a local SQLite database with two tables, czjl and zszp, behind one shared helper and
 * offers string-only query and execute calls on it. Each call is synchronized on the helper, opens
 * the writable database and closes it in finally, so calls run one at a time and each one reopens
 * the connection. Query results are maps keyed by lowercased column name, with SQL NULL turned
 * into an empty string. Query failures yield empty results, while execute failures are reported
 * through lastError.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds the message of the latest failed execStatements call. It is never reset on success, so
     * it can describe an earlier failure.
     */
    public String lastError = "";

    public synchronized String getLastError() { return lastError; }

    public synchronized Map<String,String> querySingle(String sql, String[] params){
        Map<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, params);
            // Only the first row is read. An empty result or any exception leaves the map empty,
            // and lastError is not set.
            if(cursor != null && cursor.moveToFirst()){
                for(int i=0;i<cursor.getColumnCount();i++){
                    map.put(cursor.getColumnName(i).toLowerCase(), cursor.getString(i)==null?"":cursor.getString(i));
                }
            }
        } catch(Exception e){
        } finally {
            if(cursor != null) cursor.close();
            db.close();
        }
        return map;
    }

    public synchronized boolean execStatements(String... sql){
        SQLiteDatabase db = getWritableDatabase();
        try{
            // Statements run in the given order and stop at the first failure. Statements already
            // run stay applied, since no transaction wraps them.
            for(String s:sql){
                db.execSQL(s);
            }
        } catch(Exception e){
            lastError = e.getMessage();
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    public synchronized List<Map<String,String>> queryList(String sql, String[] params){
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, params);
            // Column names are counted once before the loop. If rawQuery throws, the catch below
            // leaves the list empty.
            int colCount = cursor.getColumnCount();
            while(cursor.moveToNext()){
                Map<String, String> map = new HashMap<String, String>();
                for(int i=0;i<colCount;i++){
                    map.put(cursor.getColumnName(i).toLowerCase(), cursor.getString(i)==null?"":cursor.getString(i));
                }
                result.add(map);
            }
        } catch(Exception e){
        } finally {
            if(cursor != null) cursor.close();
            db.close();
        }
        return result;
    }

    public static AppDatabaseHelper instance;
    /**
     * Double-checked creation: the first caller's context builds the one helper that every later
     * call gets.
     */
    public static AppDatabaseHelper getInstance(Context context){
        if(instance == null){
            synchronized (AppDatabaseHelper.class) {
                if(instance == null){
                    instance = new AppDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public AppDatabaseHelper(Context context) {
        // Version 3 of appweb.db; raising this number makes existing databases go through
        // onUpgrade.
        super(context, "appweb.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table czjl(_id integer primary key autoincrement,lx text,bz text,sj timestamp)");
        db.execSQL("create table zszp(_id integer primary key autoincrement,bh text,path text,ph text,sj date,lx integer,bz integer,pssj text,sl integer,jy text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 2 is migrated in place, by adding zszp.jy. Any other older version drops
        // and recreates both tables, discarding their rows.
        if(oldVersion == 2){
            db.execSQL("ALTER TABLE zszp ADD COLUMN jy text;");
        } else {
            db.execSQL("DROP TABLE IF EXISTS czjl");
            db.execSQL("DROP TABLE IF EXISTS zszp");
            db.execSQL("create table czjl(_id integer primary key autoincrement,lx text,bz text,sj timestamp)");
            db.execSQL("create table zszp(_id integer primary key autoincrement,bh text,path text,ph text,sj date,lx integer,bz integer,pssj text,sl integer,jy text)");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Opening with a lower version than the stored one drops and recreates both tables, so all
        // rows are lost.
        db.execSQL("DROP TABLE IF EXISTS czjl");
        db.execSQL("DROP TABLE IF EXISTS zszp");
        db.execSQL("create table czjl(_id integer primary key autoincrement,lx text,bz text,sj timestamp)");
        db.execSQL("create table zszp(_id integer primary key autoincrement,bh text,path text,ph text,sj date,lx integer,bz integer,pssj text,sl integer,jy text)");
    }

}
