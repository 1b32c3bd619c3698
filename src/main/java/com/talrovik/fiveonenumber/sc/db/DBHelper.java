/*
 * Creates and migrates the app's SQLite database. onCreate builds the full current schema in one
 * pass. onUpgrade hands off to upgradeSchema, which applies numbered steps in ascending order,
 * each guarded by the stored version. Besides detail tables for call records, messages, virtual
 * numbers and push messages, the schema keeps two summary tables, tb_records_last per number and
 * tb_message_last per thread. Triggers on the detail tables rewrite these after every insert,
 * update and delete.
 */
package com.talrovik.fiveonenumber.sc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrovik.fiveonenumber.sc.log.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "51number.db";
	/**
	 * Raise this only together with a new getVersion() block in upgradeSchema and the same change in
	 * onCreate. A fresh install runs only onCreate, and an existing one runs only the upgrade
	 * steps.
	 */
	private static final int DATABASE_VERSION = 8;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows with isNew=1 are what the triggers below count as newCount for a number.
		sql = "CREATE TABLE [tb_call_records] ("+
				"[id] INTEGER PRIMARY KEY AUTOINCREMENT, [_id] INTEGER, [name] TEXT, [number] TEXT,"+
				"[contactId] INTEGER, [date] INTEGER, [isNew] INTEGER, [type] INTEGER, [duration] INTEGER)";
		db.execSQL(sql);
		
		// The id key and the date column both replace on conflict, so inserting a message whose
		// date equals an existing row's date deletes that row first. address may not be null.
		sql="CREATE TABLE [tb_message] (\r\n" + 
		"  [id] INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, \r\n" + 
		"  [_id] INTEGER, \r\n" + 
		"  [thread_id] TEXT, \r\n" + 
		"  [name] TEXT, \r\n" + 
		"  [address] TEXT NOT NULL, \r\n" + 
		"  [read] INTEGER, \r\n" + 
		"  [body] TEXT, \r\n" + 
		"  [status] INTEGER, \r\n" + 
		"  [date] INTEGER UNIQUE ON CONFLICT REPLACE, \r\n" + 
		"  [type] INTEGER);";
	
		db.execSQL(sql);
		// virtualPhone is UNIQUE ON CONFLICT REPLACE, which is what lets
		// VirtualPhoneDaoImpl.insertAll overwrite an existing number. areaName, checkEndTime,
		// VirtualType, fee and chargeType are also added by upgrade steps 2, 5, 7 and 8, and both
		// paths must end with the same column set.
		sql = "CREATE TABLE [tb_virtual_phone] ("+
		"[id] INTEGER PRIMARY KEY AUTOINCREMENT, [_id] INTEGER, [virtualPhone] TEXT UNIQUE ON CONFLICT REPLACE, " +
		"  [sid] INTEGER, "+
		" [accessCode] TEXT, [status] INTEGER, "+
				" [busiType] INTEGER, [chargeType] TEXT, [isValid] INTEGER, [fee] TEXT, [powerFlag] INTEGER, "+
				" [areaName] TEXT, [checkEndTime] TEXT,[VirtualType] INTEGER);" ;
		db.execSQL(sql);
		

		// Holds one summary row per thread_id, replaced whenever a trigger writes that thread
		// again. RTRIM collation ignores trailing spaces when address and body are compared.
		sql="CREATE TABLE [tb_message_last] (\r\n" + 
		"  [id] INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, \r\n" + 
		"  [thread_id] TEXT UNIQUE ON CONFLICT REPLACE, \r\n" + 
		"  [name] TEXT, \r\n" + 
		"  [address] TEXT COLLATE RTRIM, \r\n" + 
		"  [newCount] INTEGER, \r\n" + 
		"  [body] TEXT COLLATE RTRIM, \r\n" + 
		"  [total] INTEGER, \r\n" + 
		"  [date] INTEGER, \r\n" + 
		"  [type] INTEGER);";
		db.execSQL(sql);
		

		// Holds one summary row per number, replaced by the call-record triggers.
		sql="CREATE TABLE [tb_records_last] ( " +
				"[id] INTEGER PRIMARY KEY AUTOINCREMENT,  " +
				" [name] TEXT,  " +
				"  [number] TEXT UNIQUE ON CONFLICT REPLACE,  " +
				"  [date] INTEGER,  " +
				"  [newCount] INTEGER,  " +
				"  [type] INTEGER,  " +
				"  [duration] INTEGER,  " +
				"  [total] INTEGER);";
		db.execSQL(sql);
		
		
		// Writes the summary from the inserted row itself, so name, date, type and duration come
		// from the newest insert even if that call is older than existing ones. newCount counts
		// isNew=1 rows for the number only when the inserted row has type 3, and is 0 otherwise.
		// Example: with two calls already stored, inserting a third with type 1 stores newCount 0
		// and total 3, since the trigger runs after the insert.
		sql= "CREATE TRIGGER [trg_on_records_insert] AFTER INSERT ON [tb_call_records] BEGIN    replace into tb_records_last (name,number,date,newCount,type,duration,total)     values (NEW.name,NEW.number,NEW.date,           (select count(1) from tb_call_records where isNew=1 and number=NEW.number and NEW.type=3),           NEW.type,NEW.duration,           (select count(1) from tb_call_records where number=NEW.number)); END;";
		db.execSQL(sql);
		
		// Unlike the insert trigger, this takes type, duration and date from the latest row by
		// date and counts isNew=1 rows whatever their type. Because REPLACE deletes and reinserts,
		// the summary row gets a new id each time. Upgrade step 4 recreates this same trigger, and
		// the two must stay identical.
		sql="CREATE TRIGGER [trg_on_record_update]" +
				"\r\n" + 
				"\t\t\t\tAFTER UPDATE" +
				"\r\n" + 
				"\t\t\t\tON [tb_call_records]" +
				"\r\n" + 
				"\t\t\t\tBEGIN  " +
				"\r\n" + 
				"\r\n" + 
				"\t\t\t\treplace into tb_records_last (name,number,newCount,type,duration,total,date)     " +
				"\r\n" + 
				"\t\t\t\tvalues (" +
				"\r\n" + 
				"\t\t\t\t       NEW.name,NEW.number," +
				"\r\n" + 
				"\t\t\t\t       (select count(1) from tb_call_records where isNew=1 and number=NEW.number)," +
				"\r\n" + 
				"\t\t\t\t       (select type from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)," +
				"\r\n" + 
				"\t\t\t\t       (select duration from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)," +
				"\r\n" + 
				"\t\t\t\t       (select count(1) from tb_call_records where number=NEW.number)," +
				"       " +
				"\r\n" + 
				"\t\t\t\t       (select date from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)" +
				"\r\n" + 
				"\t\t\t\t       );   " +
				"\r\n" + 
				"\r\n" + 
				"\t\t\t\tEND;";
		db.execSQL(sql);
		
		
		// Recomputes the summary from the remaining rows, then removes it once total is 0. For
		// example, deleting a number's last call drops its summary entry.
		sql = "CREATE TRIGGER [trg_on_records_del]"+
		"\r\n" + 
		"AFTER DELETE"+
		"\r\n" + 
		"ON [tb_call_records]"+
		"\r\n" + 
		"BEGIN "+
		"\r\n" + 
		"update tb_records_last set "+
		"\r\n" + 
		"       newCount=(SELECT COUNT(*) FROM tb_call_records cr WHERE cr.number=OLD.number and cr.isNew=1),"+
		"\r\n" + 
		"       total=(SELECT COUNT(*) FROM tb_call_records cr WHERE cr.number=OLD.number),"+
		"\r\n" + 
		"       type=(select type from tb_call_records cr where cr.number=OLD.number order by date desc limit 0,1),        "+
		"\r\n" + 
		"       duration=(select duration from tb_call_records cr where cr.number=OLD.number order by date desc limit 0,1),        "+
		"\r\n" + 
		"       date=(select date from tb_call_records cr where cr.number=OLD.number order by date desc limit 0,1)  "+
		"\r\n" + 
		"WHERE number=OLD.number; "+
		"\r\n" + 
		"delete from tb_records_last where total=0 and number=OLD.number;"+
		"\r\n" + 
		"END;";
		db.execSQL(sql);
		
		// The counts include the new message because the trigger runs after the insert. body, date
		// and type come from the inserted row rather than from the thread's latest message by
		// date.
		sql="CREATE TRIGGER [trg_on_msg_insert]"+
		"\r\n" + 
		"AFTER INSERT"+
		"\r\n" + 
		"ON [tb_message]"+
		"\r\n" + 
		"BEGIN"+
		"\r\n" + 
		"replace into tb_message_last(thread_id,name,address,body,date,type,newCount,total) " +
		"\r\n" + 
		"values(NEW.thread_id,NEW.name,NEW.address,NEW.body,NEW.date,NEW.type,"+
		"\r\n" + 
		"(select count(*) from tb_message where read=0 and thread_id=NEW.thread_id),"+
		"\r\n" + 
		"(select count(*) from tb_message where thread_id=NEW.thread_id));"+
		"\r\n" + 
		"END;";
		db.execSQL(sql);
		
		// Recomputes body, date and type from the thread's latest message by date, together with
		// the unread (read=0) and total counts.
		sql="CREATE TRIGGER [trg_on_msg_update]"+
		"\r\n" + 
		"AFTER UPDATE"+
		"\r\n" + 
		"ON [tb_message]"+
		"\r\n" + 
		"BEGIN" +
		"\r\n" + 
		"\r\n" + 
		"replace into tb_message_last(thread_id,name,address,body,date,type,newCount,total) "+
		"\r\n" + 
		"\t\tvalues(NEW.thread_id,NEW.name,NEW.address,"+
		"\r\n" + 
		"\t\t(select body from tb_message where thread_id=NEW.thread_id order by date desc limit 0,1),"+
		"\r\n" + 
		"\t\t(select date from tb_message where thread_id=NEW.thread_id order by date desc limit 0,1),"+
		"\r\n" + 
		"\t\t(select type from tb_message where thread_id=NEW.thread_id order by date desc limit 0,1),"+
		"\r\n" + 
		"\t\t(select count(*) from tb_message where read=0 and thread_id=NEW.thread_id), "+
		"\r\n" + 
		"\t\t(select count(*) from tb_message where thread_id=NEW.thread_id) "+
		"\r\n" + 
		"\t\t); "+
		"\r\n" + 
		"END;";
		db.execSQL(sql);
		
		// Upgrade step 3 creates the same statement. It drops the thread's summary row when the
		// thread's last message is deleted.
		sql="CREATE TRIGGER [trg_on_msg_del]"+
		"\r\n" + 
		"AFTER DELETE"+
		"\r\n" + 
		"ON [tb_message]"+
		"\r\n" + 
		"BEGIN "+
		"\r\n" + 
		"update tb_message_last set  "+
		"\r\n" + 
		"       newCount=(select count(*) from tb_message m where m.thread_id=OLD.thread_id and m.read=0),"+
		"\r\n" + 
		"       total=(select count(*) from tb_message m where m.thread_id=OLD.thread_id),"+
		"\r\n" + 
		"       body=(select body from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1),"+
		"\r\n" + 
		"       type=(select type from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1),"+
		"\r\n" + 
		"       date=(select date from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1)  "+
		"\r\n" + 
		"       where thread_id=OLD.thread_id;  "+
		"\r\n" + 
		"delete from tb_message_last where total=0 and thread_id=OLD.thread_id;  "+
		"\r\n" + 
		"END";
		db.execSQL(sql);
		
		// Includes type and number directly, matching what steps 2 and 6 produce on an upgraded
		// database.
		sql = "CREATE TABLE [tb_push_message] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [content] TEXT, [status] INTEGER,[type] INTEGER,[number] TEXT, [date] INTEGER)";
		db.execSQL(sql);
		
	}
	SQLiteDatabase db;
	/**
	 * Holds each statement in turn for onCreate. upgradeSchema declares its own local strings.
	 */
	String sql;
	/**
	 * SQLiteOpenHelper runs this inside one transaction and sets the new version only after it
	 * returns. So getVersion() in upgradeSchema still reports the old version, each step runs once,
	 * and a step that throws rolls back the whole upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Steps are chosen from db.getVersion(), which equals oldVersion here. newVersion is
		// passed only for the log messages.
		upgradeSchema(db,newVersion);
	}
	
	
	// Applies every schema step newer than the database's stored version
	void upgradeSchema(SQLiteDatabase db,int newVersion){
		// Each block is a separate if, not an else-if, so a database at version 1 runs steps 2
		// through 8 in order, while one at version 5 runs only 6, 7 and 8.
		if(db.getVersion()<2){
			
			String sql = "CREATE TABLE [tb_push_message] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [content] TEXT, [status] INTEGER, [date] INTEGER)";
			db.execSQL(sql);
			sql = "ALTER table tb_virtual_phone add column areaName TEXT";
			db.execSQL(sql);
			sql = "ALTER table tb_virtual_phone add column checkEndTime TEXT";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "db update to version code:"+newVersion);
		
		}
		// Dropping with IF EXISTS before creating lets the trigger take its new body whether or
		// not it existed.
		if(db.getVersion()<3){
			String sql="DROP TRIGGER IF EXISTS [trg_on_msg_del]";
			db.execSQL(sql);
			sql="CREATE TRIGGER [trg_on_msg_del]"+
			"\r\n" +
			"AFTER DELETE"+
			"\r\n" +
			"ON [tb_message]"+
			"\r\n" +
			"BEGIN "+
			"\r\n" +
			"update tb_message_last set  "+
			"\r\n" +
			"       newCount=(select count(*) from tb_message m where m.thread_id=OLD.thread_id and m.read=0),"+
			"\r\n" +
			"       total=(select count(*) from tb_message m where m.thread_id=OLD.thread_id),"+
			"\r\n" +
			"       body=(select body from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1),"+
			"\r\n" +
			"       type=(select type from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1),"+
			"\r\n" +
			"       date=(select date from tb_message where thread_id=OLD.thread_id  order by date desc limit 0,1)  "+
			"\r\n" +
			"       where thread_id=OLD.thread_id;  "+
			"\r\n" +
			"delete from tb_message_last where total=0 and thread_id=OLD.thread_id;  "+
			"\r\n" +
			"END";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "UPATE TRIGGER [trb_on_msg_del]");
		}
		
		if(db.getVersion()<4){
			String sql="DROP TRIGGER IF EXISTS [trg_on_record_update]";
			db.execSQL(sql);
			
			sql="CREATE TRIGGER [trg_on_record_update]" +
					"\r\n" + 
					"\t\t\t\tAFTER UPDATE" +
					"\r\n" + 
					"\t\t\t\tON [tb_call_records]" +
					"\r\n" + 
					"\t\t\t\tBEGIN  " +
					"\r\n" + 
					"\r\n" + 
					"\t\t\t\treplace into tb_records_last (name,number,newCount,type,duration,total,date)     " +
					"\r\n" + 
					"\t\t\t\tvalues (" +
					"\r\n" + 
					"\t\t\t\t       NEW.name,NEW.number," +
					"\r\n" + 
					"\t\t\t\t       (select count(1) from tb_call_records where isNew=1 and number=NEW.number)," +
					"\r\n" + 
					"\t\t\t\t       (select type from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)," +
					"\r\n" + 
					"\t\t\t\t       (select duration from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)," +
					"\r\n" + 
					"\t\t\t\t       (select count(1) from tb_call_records where number=NEW.number)," +
					"       " +
					"\r\n" + 
					"\t\t\t\t       (select date from tb_call_records cr where cr.number=NEW.number order by date desc limit 0,1)" +
					"\r\n" + 
					"\t\t\t\t       );   " +
					"\r\n" + 
					"\r\n" + 
					"\t\t\t\tEND;";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "UPATE TRIGGER [trg_on_record_update]");
		}
		// ALTER TABLE appends the column at the end, so column order differs from onCreate, and
		// readers must look columns up by name.
		if(db.getVersion()<5){
			String sql = "ALTER table tb_virtual_phone add column VirtualType INTEGER";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "db update to version code:"+newVersion);
		}
		
		// ALTER TABLE leaves the new columns NULL in existing rows. The UPDATE then gives every
		// existing push message type 2, while number stays NULL.
		if(db.getVersion()<6){
			String sql = "ALTER table tb_push_message add COLUMN type INTEGER";
			db.execSQL(sql);
			sql = "ALTER table tb_push_message add COLUMN number TEXT";
			db.execSQL(sql);
			sql = "UPDATE tb_push_message SET type=2";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "db update to version code:"+newVersion);
		}
		
		// fee and chargeType are added in separate steps, so a database at version 7 receives only
		// chargeType.
		if(db.getVersion()<7){
			String sql ="ALTER TABLE tb_virtual_phone ADD COLUMN fee TEXT";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "db update to version code:"+newVersion);
		}
		if(db.getVersion()<8){
			String sql ="ALTER TABLE tb_virtual_phone ADD COLUMN chargeType TEXT";
			db.execSQL(sql);
			LogUtil.debug(getClass(), "db update to version code:"+newVersion);
		}
		
	}
}
