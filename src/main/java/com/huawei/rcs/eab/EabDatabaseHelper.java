/*
 * Creates and upgrades the SQLite database that holds the contact, stranger, group and
 * group-membership tables, and hands out one shared helper. getInstance builds the helper on its
 * first call with the given database name and returns that same object until cleanInstance clears
 * it. Android's SQLiteOpenHelper calls onCreate for a new database, and calls onUpgrade when the
 * stored version is below EAB_DATABASE_VERSION. The only upgrade path adds to both person tables
 * the PocNum through City columns that onCreate already declares. dropAll removes all four tables
 * and does not recreate them.
 */
package com.huawei.rcs.eab;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.rcs.log.LogApi;

public class EabDatabaseHelper extends SQLiteOpenHelper {

	protected static final String 		TAG = "EAB_EabDatabaseHelper";
	/**
	 * Version passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on
	 * existing databases with the stored version as oldVersion, so each bump needs a matching case
	 * there.
	 */
	protected static final int			EAB_DATABASE_VERSION = 2;

	/**
	 * Shared helper, replaced only after cleanInstance has set it back to null.
	 */
	private static EabDatabaseHelper 	instance = null;
/**
 * This function is to create eabdatabase helper instance
 */
	protected static synchronized EabDatabaseHelper getInstance(Context context, String eabDatabaseName)
	{
		// The name matters only on the first call. Once instance exists, a different
		// eabDatabaseName is ignored and the helper bound to the first name is returned.
		if (instance == null) {
			instance = new EabDatabaseHelper(context, eabDatabaseName);
		}
		return instance;
	}
	  /**
	   * Private so that callers go through getInstance. The null cursor factory makes queries use
	   * the default cursor.
	   */
	  private EabDatabaseHelper(Context context, String eabDatabaseName) {

		super(context, eabDatabaseName, null, EAB_DATABASE_VERSION);
	}

	/**
	 * Unlike getInstance, this is not synchronized. The next getInstance builds a new helper, and
	 * nothing here closes the old helper or any database it opened.
	 */
	public static void cleanInstance() {
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// EabContactTable and EabStrangerTable get the same column list. upgradeDbToVersion2 also
		// alters both tables alike, so a column added to one belongs in the other, both here and
		// in the upgrade.
		String createContactSql = "CREATE TABLE EabContactTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"Name TEXT, " +
				"NativeName TEXT, " +
				"Account TEXT,  " +
				"ServiceNumber TEXT,  " +
				"Uri TEXT,  " +
				"WorkId TEXT,  " +
				"Gender TEXT,  " +
				"Title TEXT,  " +
				"Company TEXT,  " +
				"Department TEXT,  " +
				"MobilePhone TEXT,  " +
				"FixedPhone TEXT,  " +
				"OtherPhone TEXT,  " +
				"Fax TEXT,  " +
				"Extension TEXT,  " +
				"Email TEXT,  " +
				"ZipCode TEXT,  " +
				"Address TEXT,  " +
				"Signature TEXT,  " +
				"PinYin TEXT,  " +
				"SortKey TEXT,  " +
				"IsStranger INTEGER,  " +
				"Etag TEXT,  " +
				"TimeStamp TEXT,  " +
				"PocNum TEXT,  " +
				"MsgNum TEXT,  " +
				"AutoTel TEXT,  " +
				"OfficeTel TEXT,  " +
				"HomeTel TEXT,  " +
				"SecondHomeTel TEXT,  " +
				"SecondOfficeTel TEXT,  " +
				"SecondMobileTel TEXT,  " +
				"HomeAddress TEXT,  " +
				"OfficeAddress TEXT,  " +
				"OtherAddress TEXT,  " +
				"Age INTEGER,  " +
				"Birthday TEXT,  " +
				"Interest TEXT,  " +
				"Country TEXT,  " +
				"Zone TEXT,  " +
				"City TEXT); ";
		db.execSQL(createContactSql);
        String createStrangerSql = "CREATE TABLE EabStrangerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"Name TEXT, " +
				"NativeName TEXT, " +
				"Account TEXT,  " +
				"ServiceNumber TEXT,  " +
				"Uri TEXT,  " +
				"WorkId TEXT,  " +
				"Gender TEXT,  " +
				"Title TEXT,  " +
				"Company TEXT,  " +
				"Department TEXT,  " +
				"MobilePhone TEXT,  " +
				"FixedPhone TEXT,  " +
				"OtherPhone TEXT,  " +
				"Fax TEXT,  " +
				"Extension TEXT,  " +
				"Email TEXT,  " +
				"ZipCode TEXT,  " +
				"Address TEXT,  " +
				"Signature TEXT,  " +
				"PinYin TEXT,  " +
				"SortKey TEXT,  " +
				"IsStranger INTEGER,  " +
				"Etag TEXT,  " +
				"TimeStamp TEXT,  " +
				"PocNum TEXT,  " +
				"MsgNum TEXT,  " +
				"AutoTel TEXT,  " +
				"OfficeTel TEXT,  " +
				"HomeTel TEXT,  " +
				"SecondHomeTel TEXT,  " +
				"SecondOfficeTel TEXT,  " +
				"SecondMobileTel TEXT,  " +
				"HomeAddress TEXT,  " +
				"OfficeAddress TEXT,  " +
				"OtherAddress TEXT,  " +
				"Age INTEGER,  " +
				"Birthday TEXT,  " +
				"Interest TEXT,  " +
				"Country TEXT,  " +
				"Zone TEXT,  " +
				"City TEXT); ";
		db.execSQL(createStrangerSql);
		
		// Groups are referenced by GroupName in EabGroupMappingTable rather than by _id, so a
		// rename has to update both tables.
		String createGroupSql = "CREATE TABLE EabGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"GroupUri TEXT, " +
				"GroupName TEXT, " +
				"MemberCount INTEGER); ";
		db.execSQL(createGroupSql);
		
		String createGroupMappingSql = "CREATE TABLE EabGroupMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"GroupName TEXT, " +
				"ContactUri TEXT); ";
		db.execSQL(createGroupMappingSql);
	}

	/**
	 * IF EXISTS lets each drop succeed even when a table is absent. Nothing is recreated, so
	 * onCreate or equivalent statements must run before the tables are used again.
	 */
	protected void dropAll(SQLiteDatabase sqLiteDatabase) {
		String dropContactSql = "DROP TABLE IF EXISTS EabContactTable";
		sqLiteDatabase.execSQL(dropContactSql);
        String dropStrangerSql = "DROP TABLE IF EXISTS EabStrangerTable";
		sqLiteDatabase.execSQL(dropStrangerSql);	
		String dropGroupSql = "DROP TABLE IF EXISTS EabGroupTable";
		sqLiteDatabase.execSQL(dropGroupSql);	
		String dropGroupMappingSql = "DROP TABLE IF EXISTS EabGroupMappingTable";
		sqLiteDatabase.execSQL(dropGroupMappingSql);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "Upgrading database from version " +
                oldVersion + " to "
                + newVersion + ".");	
        // Only oldVersion 1 is handled, and any other stored version leaves the schema as it is.
        // The case has no break, so a case added after it would also run for version 1.
        switch (oldVersion) {
	        case 1:
	            if (newVersion > 1) {
	                // The ALTER statements share one transaction, which is committed only if
	                // setTransactionSuccessful is reached after all of them succeed.
	                db.beginTransaction();
	                try {
		    	        upgradeDbToVersion2(db);
		    	        db.setTransactionSuccessful();
	                } catch (Throwable ex) {
		                // Any Throwable is logged and not rethrown. endTransaction then runs
		                // without the success mark, so onUpgrade still returns normally.
		                LogApi.e(TAG, ex.getMessage());
	                } finally {
	                    db.endTransaction();
	                }
	            }
	    }
	}
	
	/**
	 * Adds 17 columns to each of EabContactTable and EabStrangerTable. The names and types match
	 * onCreate, except that Age gets default 0 here. Existing and unset rows in an upgraded
	 * database therefore read Age as 0, while a freshly created database leaves it null.
	 */
	private void upgradeDbToVersion2(SQLiteDatabase db){
    	final String AddPocNum = "ALTER TABLE EabContactTable ADD COLUMN PocNum TEXT;";
    	final String AddMsgNum = "ALTER TABLE EabContactTable ADD COLUMN MsgNum TEXT;";
    	final String AddAutoTel = "ALTER TABLE EabContactTable ADD COLUMN AutoTel TEXT;";
        
    	final String AddOfficeTel = "ALTER TABLE EabContactTable ADD COLUMN OfficeTel TEXT;";
    	final String AddHomeTel= "ALTER TABLE EabContactTable ADD COLUMN HomeTel TEXT;";
    	final String AddSecondHomeTel = "ALTER TABLE EabContactTable ADD COLUMN SecondHomeTel TEXT;";
    	final String AddSecondOfficeTel= "ALTER TABLE EabContactTable ADD COLUMN SecondOfficeTel TEXT;";
    	final String AddSecondMobileTel = "ALTER TABLE EabContactTable ADD COLUMN SecondMobileTel TEXT;";
    	final String AddHomeAddress = "ALTER TABLE EabContactTable ADD COLUMN HomeAddress TEXT;";
    	final String AddOfficeAddress = "ALTER TABLE EabContactTable ADD COLUMN OfficeAddress TEXT;";
    	final String AddOtherAddress = "ALTER TABLE EabContactTable ADD COLUMN OtherAddress TEXT;";
    	final String AddAge = "ALTER TABLE EabContactTable ADD COLUMN Age INTEGER default 0;";
    	final String AddBirthday = "ALTER TABLE EabContactTable ADD COLUMN Birthday TEXT;";
    	final String AddInterest = "ALTER TABLE EabContactTable ADD COLUMN Interest TEXT;";
    	final String AddCountry = "ALTER TABLE EabContactTable ADD COLUMN Country TEXT;";
    	final String AddZone = "ALTER TABLE EabContactTable ADD COLUMN Zone TEXT;";
    	final String AddCity = "ALTER TABLE EabContactTable ADD COLUMN City TEXT;";
    	
    	final String AddStrangerPocNum = "ALTER TABLE EabStrangerTable ADD COLUMN PocNum TEXT;";
    	final String AddStrangerMsgNum = "ALTER TABLE EabStrangerTable ADD COLUMN MsgNum TEXT;";
    	final String AddStrangerAutoTel = "ALTER TABLE EabStrangerTable ADD COLUMN AutoTel TEXT;";
        
    	final String AddStrangerOfficeTel = "ALTER TABLE EabStrangerTable ADD COLUMN OfficeTel TEXT;";
    	final String AddStrangerHomeTel= "ALTER TABLE EabStrangerTable ADD COLUMN HomeTel TEXT;";
    	final String AddStrangerSecondHomeTel = "ALTER TABLE EabStrangerTable ADD COLUMN SecondHomeTel TEXT;";
    	final String AddStrangerSecondOfficeTel= "ALTER TABLE EabStrangerTable ADD COLUMN SecondOfficeTel TEXT;";
    	final String AddStrangerSecondMobileTel = "ALTER TABLE EabStrangerTable ADD COLUMN SecondMobileTel TEXT;";
    	final String AddStrangerHomeAddress = "ALTER TABLE EabStrangerTable ADD COLUMN HomeAddress TEXT;";
    	final String AddStrangerOfficeAddress = "ALTER TABLE EabStrangerTable ADD COLUMN OfficeAddress TEXT;";
    	final String AddStrangerOtherAddress = "ALTER TABLE EabStrangerTable ADD COLUMN OtherAddress TEXT;";
    	final String AddStrangerAge = "ALTER TABLE EabStrangerTable ADD COLUMN Age INTEGER default 0;";
    	final String AddStrangerBirthday = "ALTER TABLE EabStrangerTable ADD COLUMN Birthday TEXT;";
    	final String AddStrangerInterest = "ALTER TABLE EabStrangerTable ADD COLUMN Interest TEXT;";
    	final String AddStrangerCountry = "ALTER TABLE EabStrangerTable ADD COLUMN Country TEXT;";
    	final String AddStrangerZone = "ALTER TABLE EabStrangerTable ADD COLUMN Zone TEXT;";
    	final String AddStrangerCity = "ALTER TABLE EabStrangerTable ADD COLUMN City TEXT;";
    	
    	// Each ALTER TABLE adds a single column, so each needs its own execSQL. If a column
    	// already exists, the statement throws and all remaining statements are skipped.
    	db.execSQL(AddPocNum);
    	db.execSQL(AddMsgNum);
    	db.execSQL(AddAutoTel);
        
    	db.execSQL(AddOfficeTel);
    	db.execSQL(AddHomeTel);
    	db.execSQL(AddSecondHomeTel);
    	db.execSQL(AddSecondOfficeTel);
    	db.execSQL(AddSecondMobileTel);
    	db.execSQL(AddHomeAddress);
    	db.execSQL(AddOfficeAddress);
    	db.execSQL(AddOtherAddress);
    	db.execSQL(AddAge);
    	db.execSQL(AddBirthday);
    	db.execSQL(AddInterest);
    	db.execSQL(AddCountry);
    	db.execSQL(AddZone);
    	db.execSQL(AddCity);
    	
    	// The stranger table receives the same 17 columns in the same order as the contact table
    	// above.
    	db.execSQL(AddStrangerPocNum);
    	db.execSQL(AddStrangerMsgNum);
    	db.execSQL(AddStrangerAutoTel);
        
    	db.execSQL(AddStrangerOfficeTel);
    	db.execSQL(AddStrangerHomeTel);
    	db.execSQL(AddStrangerSecondHomeTel);
    	db.execSQL(AddStrangerSecondOfficeTel);
    	db.execSQL(AddStrangerSecondMobileTel);
    	db.execSQL(AddStrangerHomeAddress);
    	db.execSQL(AddStrangerOfficeAddress);
    	db.execSQL(AddStrangerOtherAddress);
    	db.execSQL(AddStrangerAge);
    	db.execSQL(AddStrangerBirthday);
    	db.execSQL(AddStrangerInterest);
    	db.execSQL(AddStrangerCountry);
    	db.execSQL(AddStrangerZone);
    	db.execSQL(AddStrangerCity);
    
    }
}
