/*
 * Wraps one SQLite table of contact records keyed by their Uri column: its schema, its DROP
 * statement and the reads and writes on it. createInstance builds a single instance and
 * getInstance fetches it. Every database call goes through the static helper, which both the
 * constructor and setHelper overwrite, so all callers share it. insert, delete, update and query
 * pass straight to SQLiteDatabase, and the Uri-based helpers build on them: getContactInfo maps a
 * row to an EabContact, getContactSummary, getEtag and getTimeStamp read a few columns, and
 * updateTimeStamp writes the current time. The read helpers close their cursor and return null
 * when no row matches or an exception is caught.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

public class EabStrangerTable {

    protected static final String TAG = "EAB_EabStrangerTable";
    
    protected static final String EAB_STRANGER_TABLE = "EabStrangerTable";
    /**
     * _id autoincrements, IsStranger and Age are INTEGER and the rest are TEXT. The column order
     * here is not the order of the SELECT in getContactInfo, which leaves out PinYin, SortKey,
     * Etag and TimeStamp, so the *_INDEX constants follow that SELECT, not this layout.
     */
    protected static final String EAB_SQL_CREATE_STRANGER_TABLE =  "CREATE TABLE "
     + EAB_STRANGER_TABLE + " (" 
     + "_id INTEGER PRIMARY KEY" 
     + " AUTOINCREMENT, " 
     + "Name TEXT, "
     + "NativeName TEXT, "
     + "Account TEXT, "
     + " ServiceNumber TEXT, "
     + " Uri TEXT, "
     + " WorkId TEXT, "
     + " Gender TEXT, "
     + " Title TEXT, "
     + " Company TEXT, "
     + " Department TEXT, "
     + " MobilePhone TEXT, "
     + " FixedPhone TEXT, "
     + " OtherPhone TEXT, "
     + " Fax TEXT, "
     + " Extension TEXT, "
     + " Email TEXT, "
     + " ZipCode TEXT, "
     + " Address TEXT, "
     + " Signature TEXT, "
     + " PinYin TEXT, "
     + " SortKey TEXT, "
     + " IsStranger INTEGER, "
     + " Etag TEXT, "
     + " TimeStamp TEXT, " 
     + " PocNum TEXT, "
     + " MsgNum TEXT, "
     + " AutoTel TEXT, "
     + " OfficeTel TEXT, "
     + " HomeTel TEXT, "
     + " SecondHomeTel TEXT, "
     + " SecondOfficeTel TEXT, "
     + " SecondMobileTel TEXT, "
     + " HomeAddress TEXT, "
     + " OfficeAddress TEXT, "
     + " OtherAddress TEXT, "
     + " Age INTEGER, "
     + " Birthday TEXT, "
     + " Interest TEXT, "
     + " Country TEXT, "
     + " Zone TEXT, "
     + " City TEXT); ";
    
    /**
     * IF EXISTS keeps the statement from failing when the table has not been created.
     */
    protected static final String EAB_SQL_DROP_STRANGER_TABLE = "DROP TABLE IF EXISTS " + EAB_STRANGER_TABLE;
    
    // Index for SQL columns
    private static final int ID_INDEX = 0;
    /**
     * Each index is one more than the previous, so they run from 0 to 37 in the exact order of the
     * SELECT in getContactInfo: Name is 1, Uri 5, IsStranger 20, City 37. Adding or moving a
     * column in that SELECT needs the same change here, or every later getter reads the wrong
     * column.
     */
    private static final int NAME_INDEX = ID_INDEX + 1;
    private static final int NATIVE_NAME_INDEX = NAME_INDEX + 1;
    private static final int ACCOUNT_INDEX = NATIVE_NAME_INDEX + 1;
    private static final int SERVICE_NUMBER_INDEX = ACCOUNT_INDEX + 1;
    private static final int URI_INDEX = SERVICE_NUMBER_INDEX + 1;
    private static final int WORK_ID_INDEX = URI_INDEX + 1;
    private static final int GENDER_INDEX = WORK_ID_INDEX + 1;
    private static final int TITLE_INDEX = GENDER_INDEX + 1;
    private static final int COMPANY_INDEX = TITLE_INDEX + 1;
    private static final int DEPARTMENT_INDEX = COMPANY_INDEX + 1;
    private static final int MOBILE_PHONE_INDEX = DEPARTMENT_INDEX + 1;
    private static final int FIXED_PHONE_INDEX = MOBILE_PHONE_INDEX + 1;
    private static final int OTHER_PHONE_INDEX = FIXED_PHONE_INDEX + 1;
    private static final int FAX_INDEX = OTHER_PHONE_INDEX + 1;
    private static final int EXTENSION_INDEX = FAX_INDEX + 1;
    private static final int EMAIL_INDEX = EXTENSION_INDEX + 1;
    private static final int ZIPCODE_INDEX = EMAIL_INDEX + 1;
    private static final int ADDRESS_INDEX = ZIPCODE_INDEX + 1;
    private static final int SIGNATURE_INDEX = ADDRESS_INDEX + 1;
    private static final int IS_STRANGER_INDEX = SIGNATURE_INDEX + 1;
    
    /**
     * Follows IsStranger directly because the SELECT skips PinYin, SortKey, Etag and TimeStamp, so
     * PocNum is 21 here although it is column 25 of the table.
     */
    private static final int POC_NUM_INDEX = IS_STRANGER_INDEX + 1;
    private static final int MSG_NUM_INDEX = POC_NUM_INDEX + 1;
    private static final int AUTO_TEL_INDEX = MSG_NUM_INDEX + 1;
    private static final int OFFICE_TEL_INDEX = AUTO_TEL_INDEX + 1;
    private static final int HOME_TEL_INDEX = OFFICE_TEL_INDEX + 1;
    private static final int SECOND_HOME_TEL_INDEX = HOME_TEL_INDEX + 1;
    private static final int SECOND_OFFICE_TEL_INDEX = SECOND_HOME_TEL_INDEX + 1;
    private static final int SECOND_MOBILE_TEL_INDEX = SECOND_OFFICE_TEL_INDEX + 1;
    private static final int HOME_ADDRESS_INDEX = SECOND_MOBILE_TEL_INDEX + 1;
    private static final int OFFICE_ADDRESS_INDEX = HOME_ADDRESS_INDEX + 1;
    private static final int OTHER_ADDRESS_INDEX = OFFICE_ADDRESS_INDEX + 1;
    private static final int AGE_INDEX = OTHER_ADDRESS_INDEX + 1;
    private static final int BIRTHDAY_INDEX = AGE_INDEX + 1;
    private static final int INTEREST_INDEX = BIRTHDAY_INDEX + 1;
    private static final int COUNTRY_INDEX = INTEREST_INDEX + 1;
    private static final int ZONE_INDEX = COUNTRY_INDEX + 1;
    private static final int CITY_INDEX = ZONE_INDEX + 1;
    
    //instance 
    private static EabStrangerTable instance = null;
    
    /**
     * Static, so one helper serves the whole class; the constructor and setHelper both write it
     * and the last write wins.
     */
    private static EabDatabaseHelper helper = null;
    
    /**
     * Builds the instance only on the first call; later calls keep the existing instance and
     * ignore their helper argument. synchronized stops two threads from both seeing null and
     * building two instances.
     */
    protected static synchronized void createInstance(EabDatabaseHelper helper){
        if (instance == null){
            instance = new EabStrangerTable(helper);
        }
    }
    
    /**
     * Returns null until createInstance has run, and is not synchronized, so createInstance must
     * have completed first.
     */
    protected static EabStrangerTable getInstance(){
        return instance;
    }
    
    private EabStrangerTable(EabDatabaseHelper helper) {
        EabStrangerTable.helper = helper;
    }
    
    /**
     * Replaces the shared static helper, so every later database call in this class uses the new
     * one.
     */
    protected void setHelper(EabDatabaseHelper helper){
        EabStrangerTable.helper = helper;
    }
    
    /**************************eab database operations***************************/
    protected long insert(ContentValues values) {
        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails;
        // keys in values must be column names from the CREATE statement.
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.insert(EAB_STRANGER_TABLE, null, values);
    }
    
    /**
     * A null where clause deletes every row, per SQLiteDatabase.delete; the count of removed rows
     * is dropped.
     */
    protected void delete(String where, String whereArgs[]) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(EAB_STRANGER_TABLE, where, whereArgs);
    }
    
    protected void update(ContentValues values, String where, String whereArgs[]) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update(EAB_STRANGER_TABLE, values, where, whereArgs);
    }
    
    /**
     * Each ? in selection is bound from selectionArgs, and the projection order fixes the cursor
     * positions callers read by index. The caller must close the returned cursor.
     */
    protected Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.query(EAB_STRANGER_TABLE, projection, selection, selectionArgs, null,
                null, sortOrder);
    }
    
    /**
     * Runs the given SQL with no bound arguments, so any values must already be in the string; the
     * caller must close the returned cursor.
     */
    protected Cursor rawQuery(String str) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.rawQuery(str, null);
    }
    
    /**
     * Applies values to every row whose Uri equals strUri; the row count from update is not passed
     * on, so this returns 0 even when no row matched.
     */
    protected int updateContactInfo(String strUri,ContentValues values) {
        String strWhere = "Uri=?";
        String[] strSelectArgs = new String[]{strUri};
        update(values, strWhere, strSelectArgs);
        return 0;
    }
    
    /**
     * True only if getContactInfo finds a row and the Uri it read back equals strUri; a missing
     * row or a caught query error makes getContactInfo return null, which gives false.
     */
    protected boolean isExistContact(String strUri){
        boolean isExist = false;
        EabContact contact = getContactInfo(strUri);
        if ((contact != null) && contact.getUri().equals(strUri)){
            isExist = true;
        }
        return isExist;
    }
    
    /**
     * Reads the first row whose Uri equals strUri into a new EabContact, or returns null when none
     * matches or the query throws before the object is built. Columns are read by the *_INDEX
     * constants, so the SELECT list must keep their order. Etag, TimeStamp, PinYin and SortKey are
     * not selected, so this method sets none of them.
     */
    protected EabContact getContactInfo(String strUri) {
        String strSql = "SELECT _id,"
                      + "Name,"
                      + "NativeName,"
                      + "Account,"
                      + "ServiceNumber,"
                      + "Uri,"
                      + "WorkId,"
                      + "Gender,"
                      + "Title,"
                      + "Company,"
                      + "Department,"
                      + "MobilePhone,"
                      + "FixedPhone,"
                      + "OtherPhone,"
                      + "Fax,"
                      + "Extension,"
                      + "Email,"
                      + "ZipCode,"
                      + "Address,"
                      + "Signature,"
                      + "IsStranger,"
                      + "PocNum,"
                      + "MsgNum,"
                      + "AutoTel,"
                      + "OfficeTel,"
                      + "HomeTel,"
                      + "SecondHomeTel,"
                      + "SecondOfficeTel,"
                      + "SecondMobileTel,"
                      + "HomeAddress,"
                      + "OfficeAddress,"
                      + "OtherAddress,"
                      + "Age,"
                      + "Birthday,"
                      + "Interest,"
                      + "Country,"
                      + "Zone,"
                      + "City"
                      + " FROM " + EAB_STRANGER_TABLE
                      + " WHERE Uri=?";
        // Declared outside try so the finally block can close it even when reading a column
        // throws.
        Cursor cursor = null;
        EabContact contactInfo = null;
        try{
            // the uri is passed as a bound argument
            cursor = helper.getWritableDatabase().rawQuery(strSql, new String[]{strUri});
            if (cursor != null){
                // On an empty result moveToFirst leaves the cursor after the last row, so the
                // isAfterLast test is the no-match check; if several rows share the Uri, only the
                // first is read.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()){
                    contactInfo = new EabContact();
                    String name = cursor.getString(NAME_INDEX);
                    String nativeName = cursor.getString(NATIVE_NAME_INDEX);
                    String account = cursor.getString(ACCOUNT_INDEX);
                    String serviceNumber = cursor.getString(SERVICE_NUMBER_INDEX);
                    String uri = cursor.getString(URI_INDEX);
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
                    contactInfo.setUri(uri);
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
                    contactInfo.setAddress(address);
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
                    // Only the stored value 1 marks a stranger; 0 or any other number sets false.
                    if (1 == isStranger){
                        contactInfo.setIsStranger(true);
                    }else{
                        contactInfo.setIsStranger(false);
                    }
                }
            }
        }catch(Exception e){
            // The exception is logged and swallowed. The column reads all come after the
            // EabContact is created, so a failure there returns that object with none of its
            // fields set rather than null.
            e.printStackTrace();
            LogApi.e(TAG, "getContactInfo get Exception" + e.getMessage());
        }finally{
            // Runs on success, no match and error alike, so each path closes the cursor.
            if (cursor != null){
                cursor.close();
            }
        } 
        return contactInfo;
    }
    
    /**
     * Stores the current epoch-millisecond text for the contact's Uri. The key "Timestamp" reaches
     * the TimeStamp column because SQLite column names are case-insensitive. Returns 0 whether or
     * not a row was updated.
     */
    protected int updateTimeStamp(String strUri){
        ContentValues cv = new ContentValues();
        String timeStamp = EabUtils.getCurrentSysTime();
        cv.put("Timestamp", timeStamp);
        updateContactInfo(strUri,cv);
        return 0;
    }
    
    /**
     * The projection fixes cursor positions 0 to 4 as _id, Name, Uri, Account and SortKey.
     * NAME_INDEX (1) and ACCOUNT_INDEX (3) line up with Name and Account here, and Uri and SortKey
     * are read by their literal positions 2 and 4.
     */
    protected EabContactSummary getContactSummary(String strUri){
        String[] projection = new String[]{
                "_id",
                "Name",
                "Uri",
                "Account",
                "SortKey",
        };
        String selection = "Uri=?";
        String[] selectionArg = new String[]{strUri};
        String sortOrder = null;
        Cursor cursor = null;
        EabContactSummary contactSummary = null;
        try{
            // query binds strUri to Uri=?, and only the first matching row is used; null is
            // returned when none matches or an exception is caught.
            cursor = query(projection, selection, selectionArg, sortOrder);
            if (cursor != null){
                cursor.moveToFirst();
                if (!cursor.isAfterLast()){
                    contactSummary = new EabContactSummary();
                    String name = cursor.getString(NAME_INDEX);
                    String uri = cursor.getString(2);
                    String account = cursor.getString(ACCOUNT_INDEX);
                    String sortkey = cursor.getString(4);
                    contactSummary.setName(name);
                    contactSummary.setUri(uri);
                    contactSummary.setAccount(account);
                    contactSummary.setSortKey(sortkey);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            LogApi.e(TAG, "getContactSummary get Exception" + e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return contactSummary;
    }
    
    /**
     * Position 1 is Etag because the projection puts _id first; null is returned when no row
     * matches or the query throws.
     */
    protected String getEtag(String strUri){
        String[] projection = new String[]{"_id","Etag"};
        String selection = "Uri=?";
        String[] selectionArg = new String[]{strUri};
        String sortOrder = null;
        String strEtag = null;
        Cursor cursor = null;
        try{
            cursor = query(projection, selection, selectionArg, sortOrder);
            if (cursor != null){
                cursor.moveToFirst();
                if (!cursor.isAfterLast()){
                    strEtag = cursor.getString(1);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            LogApi.e(TAG, "getEtag get Exception" + e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return strEtag;
    }
    
    /**
     * Returns the TimeStamp text written by updateTimeStamp, or null when no row matches or the
     * query throws; passed to EabUtils.isNeedFresh, a null makes it report that a refresh is
     * needed.
     */
    protected String getTimeStamp(String strUri){
        String[] projection = new String[]{"_id","TimeStamp"};
        String selection = "Uri=?";
        String[] selectionArg = new String[]{strUri};
        String sortOrder = null;
        String strTimeStamp = null;
        Cursor cursor = null;
        try{
            cursor = query(projection, selection, selectionArg, sortOrder);
            if (cursor != null){
                cursor.moveToFirst();
                if (!cursor.isAfterLast()){
                    strTimeStamp = cursor.getString(1);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            LogApi.e(TAG, "getTimeStamp get Exception" + e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return strTimeStamp;
    }
}
