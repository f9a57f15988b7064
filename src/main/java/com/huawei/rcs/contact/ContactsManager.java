/*
 * Reads every phone row of the system contacts with one query sorted by sort key and turns each
 * row into a BO_Phone. The map from the last successful read lets a row that comes back unchanged
 * keep its old object, so a search match or hasPhoneNum flag set on it survives a re-read. A
 * changed row gets a new object with those fields cleared. getAllPhones is synchronized, so reads
 * run one at a time.
 */
package com.huawei.rcs.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The phones of the system contacts (Android's contacts provider), one BO_Phone per phone row.
 */
public class ContactsManager
{
    private static final String TAG = "Contact_ContactsManager";
    
    /**
     * The cursor is read by position, so this order must match the indices used below: 0 id, 1
     * contact id, 2 number, 3 name, 4 sort key, 5 photo id.
     */
    private static final String[] PHONE_PROJECTION = { Phone._ID, Phone.CONTACT_ID, Phone.NUMBER,
            Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.PHOTO_ID };
    
    private static ContactsManager mInstance;
    
    /** The phones of the last read by row id: a row read again unchanged keeps its object. */
    private HashMap<Long, BO_Phone> mPhones = new HashMap<Long, BO_Phone>();
    
    public static synchronized ContactsManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ContactsManager();
        }
        return mInstance;
    }
    
    /**
     * Every phone, in sort-key order, in a new list on each call: callers may clear it. The
     * BO_Phone objects are shared between calls, so they carry the latest search highlight. Without
     * a contacts provider the list is empty.
     */
    public synchronized List<BO_Phone> getAllPhones()
    {
        List<BO_Phone> phones = new ArrayList<BO_Phone>();
        Context context = ContactApi.getContext();
        Cursor cursor = context == null ? null : context.getContentResolver().query(Phone.CONTENT_URI,
                PHONE_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY);
        if (cursor == null)
        {
            LogApi.e(TAG, "getAllPhones no contacts provider.");
            return phones;
        }
        HashMap<Long, BO_Phone> read = new HashMap<Long, BO_Phone>();
        try
        {
            while (cursor.moveToNext())
            {
                // serverId and type are passed as 0, since this query does not read them.
                BO_Phone phone = new BO_Phone(cursor.getLong(0), cursor.getLong(1), 0, cursor.getString(2),
                        cursor.getString(3), 0, cursor.getString(4), cursor.getLong(5));
                BO_Phone known = mPhones.get(phone.getId());
                // Every column that was read must match. An edited number or a renamed contact
                // gets a fresh object, which also recomputes its letters.
                if (known != null && known.getContact_id() == phone.getContact_id()
                        && TextUtils.equals(known.getNumber(), phone.getNumber())
                        && TextUtils.equals(known.getDisplayname(), phone.getDisplayname())
                        && TextUtils.equals(known.getSortkey(), phone.getSortkey())
                        && known.getPhotoId() == phone.getPhotoId())
                {
                    phone = known;
                }
                read.put(phone.getId(), phone);
                phones.add(phone);
            }
        }
        finally
        {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
        // Replacing the map drops rows deleted since the last read; when the cursor is null the
        // earlier map is kept.
        mPhones = read;
        return phones;
    }
}
