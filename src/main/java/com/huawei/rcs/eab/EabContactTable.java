/*
 * Stores and reads EAB contact records in one SQLite table through a single shared instance. A
 * caller first runs createInstance with a database helper and then uses getInstance; the helper
 * sits in a static field that every method uses to open the writable database. Lookups select rows
 * by the Uri column and map them into EabContact or EabContactSummary objects, reading only the
 * first matching row where one contact is expected. Writes go through thin insert, update and
 * delete wrappers. The group listing also reads the group mapping table and may ask SciAdapter to
 * fetch member data.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens the database with getWritableDatabase, even for plain reads. The lookup
 * methods log failures and return null or a shorter list instead of throwing.
 */
public class EabContactTable{
    protected static final String TAG = "EAB_EabContactTable";
    protected static final String EAB_CONTACT_TABLE = "EabContactTable";
    
    /**
     * Uri has no UNIQUE constraint, so several rows can share one Uri, and the single-contact
     * lookups below read only the first match. Besides _id, IsStranger and Age are the only
     * INTEGER columns. AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
     */
    protected static final String EAB_SQL_CREATE_CONTACT_TABLE = "CREATE TABLE " + EAB_CONTACT_TABLE + " (" 
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", Name TEXT"
			+ ", NativeName TEXT"
            + ", Account TEXT"
            + ",  ServiceNumber TEXT"
            + ",  Uri TEXT"
            + ",  WorkId TEXT"
            + ",  Gender TEXT"
            + ",  Title TEXT"
            + ",  Company TEXT"
            + ",  Department TEXT"
            + ",  MobilePhone TEXT"
            + ",  FixedPhone TEXT"
            + ",  OtherPhone TEXT"
            + ",  Fax TEXT"
            + ",  Extension TEXT"
            + ",  Email TEXT"
            + ",  ZipCode TEXT"
            + ",  Address TEXT"
            + ",  Signature TEXT"
            + ",  PinYin TEXT"
            + ",  SortKey TEXT"
            + ",  IsStranger INTEGER"
            + ",  Etag TEXT"
            + ",  TimeStamp TEXT"
            + ",  PocNum TEXT"
            + ",  MsgNum TEXT"
            + ",  AutoTel TEXT"
            + ",  OfficeTel TEXT"
            + ",  HomeTel TEXT"
            + ",  SecondHomeTel TEXT"
            + ",  SecondOfficeTel TEXT"
            + ",  SecondMobileTel TEXT"
            + ",  HomeAddress TEXT"
            + ",  OfficeAddress TEXT"
            + ",  OtherAddress TEXT"
            + ",  Age INTEGER"
            + ",  Birthday TEXT"
            + ",  Interest TEXT"
            + ",  Country TEXT"
            + ",  Zone TEXT"
            + ",  City TEXT); ";

    /**
     * IF EXISTS lets this statement run without error on a database where the table was never
     * created.
     */
    protected static final String EAB_SQL_DROP_CONTACT_TABLE = "DROP TABLE IF EXISTS " + EAB_CONTACT_TABLE;
    
    /**
     * These positions follow the SELECT list in getContactInfo, not the table's column order. For
     * example, IsStranger is column 22 in the table (counting _id as 0) but index 20 here, because
     * PinYin and SortKey are not selected. Adding a column to that SELECT means shifting every
     * later index.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int NATIVE_NAME_INDEX = 2;
    private static final int ACCOUNT_INDEX = 3;
    private static final int SERVICE_NUMBER_INDEX = 4;
    private static final int URI_INDEX = 5;
    private static final int WORK_ID_INDEX = 6;
    private static final int GENDER_INDEX = 7;
    private static final int TITLE_INDEX = 8;
    private static final int COMPANY_INDEX = 9;
    private static final int DEPARTMENT_INDEX = 10;
    private static final int MOBILE_PHONE_INDEX = 11;
    private static final int FIXED_PHONE_INDEX = 12;
    private static final int OTHER_PHONE_INDEX = 13;
    private static final int FAX_INDEX = 14;
    private static final int EXTENSION_INDEX = 15;
    private static final int EMAIL_INDEX = 16;
    private static final int ZIPCODE_INDEX = 17;
    private static final int ADDRESS_INDEX = 18;
    private static final int SIGNATURE_INDEX = 19;
    private static final int IS_STRANGER_INDEX = 20;
    private static final int POC_NUM_INDEX = 21;
    private static final int MSG_NUM_INDEX = 22;
    private static final int AUTO_TEL_INDEX = 23;
    private static final int OFFICE_TEL_INDEX = 24;
    private static final int HOME_TEL_INDEX = 25;
    private static final int SECOND_HOME_TEL_INDEX = 26;
    private static final int SECOND_OFFICE_TEL_INDEX = 27;
    private static final int SECOND_MOBILE_TEL_INDEX = 28;
    private static final int HOME_ADDRESS_INDEX = 29;
    private static final int OFFICE_ADDRESS_INDEX = 30;
    private static final int OTHER_ADDRESS_INDEX = 31;
    private static final int AGE_INDEX = 32;
    private static final int BIRTHDAY_INDEX = 33;
    private static final int INTEREST_INDEX = 34;
    private static final int COUNTRY_INDEX = 35;
    private static final int ZONE_INDEX = 36;
    private static final int CITY_INDEX = 37;
    
    /**
     * Set once by createInstance and never cleared; until then getInstance returns null.
     */
    private static EabContactTable instance = null;
    /**
     * Static, so the constructor and setHelper change the helper for every caller of this class at
     * once.
     */
    private static EabDatabaseHelper helper = null;
    
   /**
    * create EabContactTable instance.
    */
   protected static synchronized void createInstance(EabDatabaseHelper dbHelper){
	   // The null check runs under the class lock, so repeated calls keep the first instance and
	   // ignore any later dbHelper. setHelper can still replace the helper afterwards.
	   if(instance == null){
		   instance = new EabContactTable(dbHelper);
	   }

   }
   /**
    * get EabContactTable instance.
    */
   protected static EabContactTable getInstance(){
	   // Not synchronized; returns whatever createInstance has stored, or null before that.
	   return instance;
   }
   /**
    * constuctor function.
    */
   private EabContactTable(EabDatabaseHelper dbHelper){
	   // Building the singleton also sets the static helper that all methods share.
	   helper = dbHelper;
   }
  /**
   * set EabDatabaseHelper instance.
   */
   protected void setHelper(EabDatabaseHelper dbHelper){
	   helper = dbHelper;
   }
   /**
    * insert content into table.
    */
    protected long insert(ContentValues values){
    	// Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
    	SQLiteDatabase db = helper.getWritableDatabase();
		return db.insert(EAB_CONTACT_TABLE, null, values);
    }
     /**
     * delete record from table.
     */
    protected void delete(String whereClause, String[] whereArgs){
    	SQLiteDatabase db = helper.getWritableDatabase();
    	// The number of deleted rows that SQLiteDatabase.delete returns is dropped here.
    	db.delete(EAB_CONTACT_TABLE, whereClause, whereArgs);
    }
    /**
     * update records in table.
     */
    protected void update(ContentValues values, String whereClause,
			String[] whereArgs){
    	SQLiteDatabase db = helper.getWritableDatabase();
    	// The number of updated rows is dropped, so callers cannot tell whether any row matched.
    	db.update(EAB_CONTACT_TABLE, values, whereClause, whereArgs);
    }
    /**
     * get database query result.
     */
    protected Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder){
    	SQLiteDatabase db = helper.getWritableDatabase();
		// groupBy and having are passed as null. The caller owns the returned cursor and must
		// close it.
		return db.query(EAB_CONTACT_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }
   /**
    * get database query result.
    */
    protected Cursor rawQuery(String sql){
    	SQLiteDatabase db = helper.getWritableDatabase();
    	// No bind arguments are passed, so the caller must already have written every value into
    	// sql.
    	return db.rawQuery(sql, null);
    }
   /**
    * update the contact info.
    */
    protected int updateContactInfo(String uri, ContentValues contactValues) {
        // Updates every row with this Uri, not just the first, and returns 0 whatever the outcome.
        String where = "Uri=?";
        String[] selectionArgs = new String[] {uri};
        update(contactValues, where, selectionArgs);
        return 0;
    }
   /**
    * decide if contact is exist by uri.
    */
    protected boolean isExistContact(String uri){
        // True only when getContactInfo found a row and that row's stored Uri equals the argument
        // exactly; an empty or failed lookup gives false.
        EabContact contactInfo = getContactInfo(uri);
        boolean isExistContact = false;
        if ((contactInfo != null) && contactInfo.getUri().equals(uri)) {
            isExistContact = true;
        }
        return isExistContact;
    }

    /**
     * get the contact info.
     */
    protected EabContact getContactInfo(String uri) {
        EabContact contactInfo = null;
        // The column order here defines the *_INDEX constants. PinYin, SortKey, Etag and TimeStamp
        // are left out, so they are never loaded into the EabContact.
        String sql = "SELECT _id" // index ID_INDEX
        		+ ",Name" // index NAME_INDEX
        		+ ",NativeName" // index NATIVE_NAME_INDEX
				+ ",Account" // index ACCOUNT_INDEX
				+ ",ServiceNumber" // index SERVICE_NUMBER_INDEX
				+ ",Uri" // index URI_INDEX
				+ ",WorkId" // index WORK_ID_INDEX
				+ ",Gender" // index GENDER_INDEX
				+ ",Title" // index TITLE_INDEX
				+ ",Company" // index COMPANY_INDEX
				+ ",Department" // index DEPARTMENT_INDEX
				+ ",MobilePhone" // index MOBILE_PHONE_INDEX
				+ ",FixedPhone" // index FIXED_PHONE_INDEX
				+ ",OtherPhone" // index OTHER_PHONE_INDEX
				+ ",Fax" // index FAX_INDEX
				+ ",Extension" // index EXTENSION_INDEX
				+ ",Email" // index EMAIL_INDEX
				+ ",ZipCode" // index ZIPCODE_INDEX
				+ ",Address" // index ADDRESS_INDEX
				+ ",Signature" // index SIGNATURE_INDEX
				+ ",IsStranger" // index IS_STRANGER_INDEX
				+ ",PocNum" // index POC_NUM_INDEX
				+ ",MsgNum" // index MSG_NUM_INDEX
				+ ",AutoTel" // index AUTO_TEL_INDEX
				+ ",OfficeTel" // index OFFICE_TEL_INDEX
				+ ",HomeTel" // index HOME_TEL_INDEX
				+ ",SecondHomeTel" // index SECOND_HOME_TEL_INDEX
				+ ",SecondOfficeTel" // index SECOND_OFFICE_TEL_INDEX
				+ ",SecondMobileTel" // index SECOND_MOBILE_TEL_INDEX
				+ ",HomeAddress" // index HOME_ADDRESS_INDEX
				+ ",OfficeAddress" // index OFFICE_ADDRESS_INDEX
				+ ",OtherAddress" // index OTHER_ADDRESS_INDEX
				+ ",Age" // index AGE_INDEX
				+ ",Birthday" // index BIRTHDAY_INDEX
				+ ",Interest" // index INTEREST_INDEX
				+ ",Country" // index COUNTRY_INDEX
				+ ",Zone" // index ZONE_INDEX
				+ ",City" // index CITY_INDEX
                + " FROM " + EAB_CONTACT_TABLE 
                + " WHERE Uri=?";
        Cursor cursor = null;
        
        try {
            // The uri is bound to the ? placeholder rather than joined into the SQL text.
            cursor = helper.getWritableDatabase().rawQuery(sql, new String[] {uri});
            if (cursor == null) {
                return contactInfo;
            }
            // On an empty result the cursor is already past the end, so the loop body never runs
            // and null is returned.
            cursor.moveToFirst();
            // Because of the break below, the body runs at most once; if duplicate rows share the
            // Uri, only the first one SQLite returns is used.
            while (!cursor.isAfterLast()) {
                contactInfo = new EabContact();

                // Index 0, the _id column, is selected but never read.
                String name = cursor.getString(NAME_INDEX);
                String nativeName = cursor.getString(NATIVE_NAME_INDEX);
                String account = cursor.getString(ACCOUNT_INDEX);
                String serviceNumber = cursor.getString(SERVICE_NUMBER_INDEX);
                String resultUri = cursor.getString(URI_INDEX);
                String workId = cursor.getString(WORK_ID_INDEX);
                String gender = cursor.getString(GENDER_INDEX);
                String title = cursor.getString(TITLE_INDEX);
                String company = cursor.getString(COMPANY_INDEX);
                String department = cursor.getString(DEPARTMENT_INDEX);
                String mobilePhone = cursor.getString(MOBILE_PHONE_INDEX);
                String fixedPhone = cursor.getString(FIXED_PHONE_INDEX);
                String otherPhone = cursor.getString(OTHER_PHONE_INDEX);
                String fax = cursor.getString(FAX_INDEX);
                String extension = cursor.getString(EXTENSION_INDEX);
                String email = cursor.getString(EMAIL_INDEX);
                String zipcode = cursor.getString(ZIPCODE_INDEX);
                String address = cursor.getString(ADDRESS_INDEX);
                String signature = cursor.getString(SIGNATURE_INDEX);
                // Read as an int and turned into a boolean only after the other setters run.
                int isStranger = cursor.getInt(IS_STRANGER_INDEX);
                String pocNum = cursor.getString(POC_NUM_INDEX);
                String msgNum = cursor.getString(MSG_NUM_INDEX);
                String autoTel = cursor.getString(AUTO_TEL_INDEX);
                String officeTel = cursor.getString(OFFICE_TEL_INDEX);
                String homeTel = cursor.getString(HOME_TEL_INDEX);
                String secondHomeTel = cursor.getString(SECOND_HOME_TEL_INDEX);
                String secondOfficeTel = cursor.getString(SECOND_OFFICE_TEL_INDEX);
                String secondMobileTel = cursor.getString(SECOND_MOBILE_TEL_INDEX);
                String homeAddress = cursor.getString(HOME_ADDRESS_INDEX);
                String officeAddress = cursor.getString(OFFICE_ADDRESS_INDEX);
                String otherAddress = cursor.getString(OTHER_ADDRESS_INDEX);
                int age = cursor.getInt(AGE_INDEX);
                String birthday = cursor.getString(BIRTHDAY_INDEX);
                String interest = cursor.getString(INTEREST_INDEX);
                String country = cursor.getString(COUNTRY_INDEX);
                String zone = cursor.getString(ZONE_INDEX);
                String city = cursor.getString(CITY_INDEX);
                
                contactInfo.setName(name);
                contactInfo.setNativeName(nativeName);
                contactInfo.setAccount(account);
                contactInfo.setServiceNumber(serviceNumber);
                contactInfo.setUri(resultUri);
                contactInfo.setWorkId(workId);
                contactInfo.setGender(gender);
                contactInfo.setTitle(title);
                contactInfo.setCompany(company);
                contactInfo.setDepartment(department);
                contactInfo.setMobilePhone(mobilePhone);
                contactInfo.setFixedPhone(fixedPhone);
                contactInfo.setOtherPhone(otherPhone);
                contactInfo.setFax(fax);
                contactInfo.setExtension(extension);
                contactInfo.setEmail(email);
                contactInfo.setZipcode(zipcode);
                contactInfo.setAddress(address);
                contactInfo.setSignature(signature);
                contactInfo.setPocNum(pocNum);
                contactInfo.setMsgNum(msgNum);
                contactInfo.setAutoTel(autoTel);
                contactInfo.setOfficeTel(officeTel);
                contactInfo.setHomeTel(homeTel);
                contactInfo.setSecondHomeTel(secondHomeTel);
                contactInfo.setSecondOfficeTel(secondOfficeTel);
                contactInfo.setSecondMobileTel(secondMobileTel);
                contactInfo.setHomeAddress(homeAddress);
                contactInfo.setOfficeAddress(officeAddress);
                contactInfo.setOtherAddress(otherAddress);
                contactInfo.setAge(age);
                contactInfo.setBirthday(birthday);
                contactInfo.setInterest(interest);
                contactInfo.setCountry(country);
                contactInfo.setZone(zone);
                contactInfo.setCity(city);
                
                // Only a stored 1 marks a stranger; any other value gives false.
                if (isStranger == 1) {
                	contactInfo.setIsStranger(true);
                } else {
                	contactInfo.setIsStranger(false);
                }
                break;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller gets whatever contactInfo held at
            // that point instead of an error.
            e.printStackTrace();
            LogApi.e(TAG, "getContactInfo get Exception" + e.getMessage());
        } finally {
            // Runs on every exit, including the early return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactInfo;
    }
    /**
     * get the specific contact etag.
     */
    protected String getEtag(String uri) {
        String etag = null;
        // _id is selected first, so the Etag value sits at column index 1.
        String[] projection = new String[] {
                "_id",
                "Etag"
        };

        String selection = "Uri=?";
        String[] selectionArgs = new String[] { uri };

        Cursor cursor = null;
        try {
            cursor = query(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Takes the first matching row only. etag stays null when no row matches or
                    // when the column is NULL.
                    etag = cursor.getString(1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogApi.e(TAG, "getEtag get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return etag;
    }
    /**
     * get the specific contact TimeStamp.
     */
    protected String getTimeStamp(String uri) {
        String timeStamp = null;
        // Same pattern as getEtag: _id comes first, so TimeStamp is read from index 1.
        String[] projection = new String[] {
                "_id",
                "TimeStamp"
        };

        String selection = "Uri=?";
        String[] selectionArgs = new String[] { uri };

        Cursor cursor = null;
        try {
            cursor = query(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Only the first row is read; null is returned if no row has this Uri.
                    timeStamp = cursor.getString(1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogApi.e(TAG, "getTimeStamp get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return timeStamp;
    }
    /**
     * get all contacts summary list.
     */
    protected List<EabContactSummary> getContactSummaryList() {
        List<EabContactSummary> contactSummaryList = new ArrayList<EabContactSummary>();
        EabContactSummary contactSummary;
        // Rows are ordered by PinYin, although PinYin is not selected and the summary carries
        // SortKey instead.
        String sql ="SELECT _id"
                + ",Name"
                + ",Uri"
                + ",Account"
                + ",SortKey"
                + " FROM " + EAB_CONTACT_TABLE 
                + " ORDER BY PinYin";

        Cursor cursor = null;
        try {
            // A null cursor yields the empty list created above.
            cursor = rawQuery(sql);
            if (cursor == null) {
                return contactSummaryList ;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                contactSummary = new EabContactSummary();

                // Index 0 is _id, so the summary fields start at index 1.
                String name = cursor.getString(1);
                String uri = cursor.getString(2);
                String account = cursor.getString(3);
                String sortKey = cursor.getString(4);
                
                contactSummary.setName(name);
                contactSummary.setUri(uri);
                contactSummary.setAccount(account);
                contactSummary.setSortKey(sortKey);
                contactSummaryList.add(contactSummary);
                
                // Unlike the single-row lookups, this loop advances the cursor, so every row
                // becomes a summary.
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // If an exception occurs mid-loop, the summaries already added are still returned.
            e.printStackTrace();
            LogApi.e(TAG, "getContactSummaryList get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactSummaryList ;
    }
    /**
     * get the specific contact summary.
     */
    protected EabContactSummary getContactSummary(String uri) {
    	// Stays null when no row has this Uri, which lets callers tell a missing contact from an
    	// empty one.
    	EabContactSummary contactSummary = null;
        String[] projection = new String[] {
                "_id",
                "Name",
                "Uri",
                "Account",
                "SortKey"
        };

        String selection = "Uri=?";
        String[] selectionArgs = new String[] { uri };
        Cursor cursor = null;
        try {
            cursor = query(projection, selection, selectionArgs, null);
            if (cursor == null) {
                return contactSummary;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	contactSummary = new EabContactSummary();

                String name = cursor.getString(1);
                String resultUri = cursor.getString(2);
                String account = cursor.getString(3);
                String sortKey = cursor.getString(4);
                
                contactSummary.setName(name);
                contactSummary.setUri(resultUri);
                contactSummary.setAccount(account);
                contactSummary.setSortKey(sortKey);
                // Stops after the first row, so duplicate Uri rows do not change the result.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogApi.e(TAG, "getContactSummary get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactSummary;
    }
    /**
     * get group contact summary list.
     */
    protected List<EabContactSummary> getGroupContactSummaryList(String groupName) {
        List<EabContactSummary> contactSummaryList = new ArrayList<EabContactSummary>();
        // EabGroupMappingTable.getInstance must already return an instance. The output follows
        // this list's order, not PinYin.
        List<String> contactUriList = EabGroupMappingTable.getInstance().getContactUriList(groupName);
        EabContactSummary contactSummary;
 
        // Counts members whose stored Account is non-empty; the comparison with the list size
        // below decides whether to fetch from the server.
        int count = 0;
        for (String uri : contactUriList) {
            String name = null;
            String account = null;
            String sortKey = null;
            String[] projection = new String[] {
                    "_id",
                    "Name",
                    "Account",
                    "SortKey"
            };

            String selection = "Uri=?";
            String[] selectionArgs = new String[] { uri };
            String sortOrder = "PinYin";

            Cursor cursor = null;
            try {
                // Runs one query per member; the PinYin sort affects the result only when several
                // rows share the Uri.
                cursor = query(projection, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        name = cursor.getString(1);
                        account = cursor.getString(2);
                        sortKey = cursor.getString(3);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogApi.e(TAG, "getGroupContactSummaryList get Exception" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
                        
            // A summary is added even when no local row exists, holding the group's uri with null
            // name, account and sort key.
            contactSummary = new EabContactSummary();
            contactSummary.setName(name);
            contactSummary.setUri(uri);
            contactSummary.setAccount(account);
            contactSummary.setSortKey(sortKey);
            contactSummaryList.add(contactSummary);
            
            // Example: in a group of three URIs where one has no row and one has an empty Account,
            // count ends at 1, and 1 < 3 triggers the batch fetch.
            if ((account != null) && (account.length() != 0)) {
            	count++;
            }
        }
        
        // some members have no account yet, fetch their info from the server
        if (count < contactUriList.size()) {
        	// The high priority is passed through unchanged. The fetch runs after all local rows have
        	// been read, and the partly filled list is still returned.
        	SciAdapter.getInstance().batchGetContactInfo(groupName, SciAdapter.EAB_TASK_PRIORITY_HIGH);
        }
        
        return contactSummaryList;
    }
    /**
     * update timestamp info.
     */
    protected int updateTimeStamp(String uri) {
        ContentValues values = new ContentValues();
        // EabUtils supplies the current time as a string in its own format.
        String curTime = EabUtils.getCurrentSysTime();
        // SQLite matches column names without regard to case, so the key Timestamp writes the
        // TimeStamp column.
        values.put("Timestamp", curTime);
        updateContactInfo(uri, values);
        // Always returns 0; the update result is not passed on.
        return 0;
    }
    /**
     * search the specific contact by condition.
     */
    protected List<EabContactSummary> searchContact(String condition) {
        List<EabContactSummary> contactSummaryList = new ArrayList<EabContactSummary>();
        EabContactSummary contactSummary;
        String[] projection = new String[] {
                "_id",
                "Name",
                "Uri",
                "Account",
                "SortKey"
        };
        String selection = "Name LIKE ? OR Account LIKE ?";
        // The term is wrapped as %term%, so it matches anywhere in Name or Account; for example,
        // li becomes %li% and matches Alice. A % or _ inside the term also acts as a wildcard, and
        // SQLite's LIKE ignores case only for ASCII letters.
        String[] selectionArgs = new String[] { "%" + condition + "%", "%" + condition + "%" };

        // Results are ordered by PinYin even though that column is not in the projection.
        String sortOrder = "PinYin";

        Cursor cursor = null;
        try {
            cursor = query(projection, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                return contactSummaryList ;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	contactSummary = new EabContactSummary();

                String name = cursor.getString(1);
                String uri = cursor.getString(2);
                String account = cursor.getString(3);
                String sortKey = cursor.getString(4);
                
                contactSummary.setName(name);
                contactSummary.setUri(uri);
                contactSummary.setUri(uri);
                contactSummary.setAccount(account);
                contactSummary.setSortKey(sortKey);
                contactSummaryList.add(contactSummary);
                
                // Advances through every row, so all matches are returned, not just the first.
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogApi.e(TAG, "searchContact get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactSummaryList ;
    }
    /**
     * delete the specific contact.
     */
    protected int deleteContact(String uri) {
        String selection = "Uri=?";
        String[] selectionArgs = {uri};
        // Removes every row with this Uri and returns 0 however many rows were deleted.
        delete(selection, selectionArgs);
        return 0;
    }
    /**
     * delete all database record.
     */
    protected void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null whereClause makes SQLiteDatabase.delete remove all rows while keeping the table
        // and its schema.
        db.delete(EAB_CONTACT_TABLE, null, null);
    }
    
    /**
     * A mutable pair of a contact Uri and a querying flag. As a non-static inner class, each
     * QueryState holds a reference to an enclosing EabContactTable and can only be created through
     * one.
     */
    class QueryState {
    	private String contactUri;
    	private boolean isQuerying;

    	protected QueryState (String uri, boolean isQuerying) {
    		this.contactUri = uri;
    		this.isQuerying = isQuerying;
    	}

    	protected void setContactUri(String uri) {
    		this.contactUri = uri;
    	}

    	public String getContactUri() {
    		return this.contactUri;
    	}

    	protected void setIsQuerying(boolean isQuerying) {
    		this.isQuerying = isQuerying;
    	}

    	public boolean getIsQuerying() {
    		return this.isQuerying;
    	}
    }

}
