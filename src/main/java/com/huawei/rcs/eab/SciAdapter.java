/*
 * Builds SciXBuffer request buffers for contact lookups and hands them to SciEab.
 * batchGetContactInfo is the main path. It takes a group's contact Uris, keeps those still
 * unqueried whose stored timestamp is stale, marks them Querying, packs them with their Etags into
 * batches of up to MAX_BATCH_QUERY_CONTACT_NUM, and sends each batch with its own cookie.
 * setBuffer and querySingleEabSetBuffer build per-contact and single-query buffers, and
 * getContactBufId serialises a whole EabContact. createInstance creates the one instance and
 * getInstance fetches it.
 */
package com.huawei.rcs.eab;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.List;

public class SciAdapter {
    
    protected static final String TAG = "EAB_SciAdapter";
    
    protected static final int EAB_TASK_PRIORITY_NORMAL = 1;
    protected static final int EAB_TASK_PRIORITY_HIGH = 2;
    
    // the max number of contacts in one group batch request.
    protected static final int MAX_BATCH_QUERY_CONTACT_NUM = 20;

    // instance 
    private static SciAdapter instance = null;
    
    /**
     * Creates the adapter on the first call only; synchronized so concurrent first calls cannot
     * build two. getInstance returns null before this runs.
     */
    protected static synchronized void createInstance(){
        if (instance == null)
        {
            instance = new SciAdapter();
        }
    }
    
    protected static SciAdapter getInstance() {
        return instance;
    }
    
    /**
     * Returns the id of a new "Contact" buffer that holds the Uri under the account key and the
     * Etag; batchGetContactInfo adds one of these per contact to its batch buffer.
     */
    static protected int setBuffer(String strUri, String etag) {
        int contact_buffer = SciXBuffer.XBufCreate("Contact");
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT, strUri);
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ETAGS, etag);
        return contact_buffer;
    }
        
    /**
     * Builds the same contact buffer as setBuffer and adds its id with XBufAddLong as the only
     * entry of a new "QueryEab" buffer, whose id is returned.
     */
    protected static int querySingleEabSetBuffer(String strUri, String etag) {
        int zBufId = SciXBuffer.XBufCreate("QueryEab");
        int contact_buffer = SciXBuffer.XBufCreate("Contact");
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT, strUri);
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ETAGS, etag);
        SciXBuffer.XBufAddLong(zBufId, 0, contact_buffer);
        return zBufId;
    }
    
    /**
     * Returns 0 in every case; nothing is sent when no contact of the group needs a refresh.
     */
    protected int batchGetContactInfo(String notifyName,int priority) {
        List<String> contact_uri_list = null;
        List<BatchQuery> batch_query_list = new ArrayList<BatchQuery>();
        contact_uri_list = EabGroupMappingTable.getInstance().getContactUriList(notifyName);
        BatchQuery batch = null;
        LogApi.i(TAG, "batchGetContactInfo groupName : " + notifyName);
        int unquery_count = 0;
        List<String> unquery_list = new ArrayList<String>();
        // A contact is picked only if its query state is Unquery and isNeedFresh says its stored
        // timestamp is missing or older than the refresh window; contacts in any other state are
        // skipped.
        for (String contact_uri : contact_uri_list){
            if (EabManager.Unquery == EabManager.getQueryState(contact_uri)){
                String old_time_stamp = EabContactTable.getInstance().getTimeStamp(contact_uri);
                String new_time_stamp = EabUtils.getCurrentSysTime();
                boolean need_fresh = EabUtils.isNeedFresh(old_time_stamp,new_time_stamp);
                if (need_fresh){
                    unquery_count++;    
                    unquery_list.add(contact_uri);
                }                
            }
        }
        
        LogApi.i(TAG, "batchGetContactInfo unquery_count : " + unquery_count);
        boolean need_fresh = false;
        if (unquery_count > 0){
            need_fresh = true;
        }
        
        if (need_fresh){
            // Fewer than MAX_BATCH_QUERY_CONTACT_NUM contacts fit in one batch; exactly 20 goes to
            // the else branch, where it still forms a single batch of 20.
            if (unquery_count < MAX_BATCH_QUERY_CONTACT_NUM){
                int zBufId = SciXBuffer.XBufCreate("BatchQueryEab");
                batch = new BatchQuery(zBufId, unquery_count);
                batch_query_list.add(batch);
                for (String contact_uri : unquery_list){
                    String contact_etag = EabContactTable.getInstance().getEtag(contact_uri);
                    LogApi.i(TAG, "batchGetContactInfo contact_uri : " + contact_uri);
                    LogApi.i(TAG, "batchGetContactInfo etag : " + contact_etag);
                    int zBufId_index = setBuffer(contact_uri, contact_etag);
                    // Each contact is set to Querying as it is added, before any batch is sent, so
                    // a call made meanwhile will not pick it again.
                    EabManager.setQueryState(contact_uri, EabManager.Querying);
                    SciXBuffer.XBufAddLong(zBufId, 0, zBufId_index);
                }            
            }else{
                int contact_index = 0;
                for (String contact_uri : unquery_list){
                    // A new batch starts at indexes 0, 20, 40 and so on, with a member count of 20
                    // or, for the last batch, what remains: with 45 contacts, index 40 gives 45 -
                    // 40 = 5. The count must equal the number of contacts actually added, since
                    // queryGroupEab receives it.
                    if (contact_index % MAX_BATCH_QUERY_CONTACT_NUM == 0){
                        int zBufId = SciXBuffer.XBufCreate("BatchQueryEab");
                        int member_count;
                        if ((unquery_count - contact_index) < MAX_BATCH_QUERY_CONTACT_NUM){
                            member_count = (unquery_count - contact_index);
                        }else{
                            member_count = MAX_BATCH_QUERY_CONTACT_NUM;
                        }
                        batch = new BatchQuery(zBufId, member_count);
                        batch_query_list.add(batch);
                    }
                    String contact_etag = EabContactTable.getInstance().getEtag(contact_uri);
                    int zBufId_index = setBuffer(contact_uri, contact_etag);
                    EabManager.setQueryState(contact_uri, EabManager.Querying);
                    // batch is the buffer opened at the most recent multiple of 20, so each
                    // contact lands in the current batch.
                    SciXBuffer.XBufAddLong(batch.getBufId(), 0, zBufId_index);
                    contact_index++;
                }
            }
            
            // Each batch is sent separately with a fresh cookie from EabManager, the group name
            // and the caller's priority.
            for (BatchQuery item : batch_query_list){
                long dwCookie = EabManager.getCookie();
                SciEab.queryGroupEab(dwCookie, item.getBufId(),item.getMemberCount(), notifyName, priority);
            }
        }        
        return 0;
    }
    
    protected String getRandomGroupId(){
        return SciEab.getRandomGroupId();
    }
    
    /**
     * Returns -1 without creating a buffer when the contact is null. Otherwise it returns the id
     * of a new "Contact" buffer filled with the contact's Etag, Uri, account, phone, address and
     * profile fields under their SciEabCb keys.
     */
    protected int getContactBufId(EabContact contatctInfo){
        int contact_buffer = -1;
        if (null == contatctInfo){
            LogApi.i(TAG, "getContactBufId contatctInfo is null");
            return contact_buffer;
        }
        contact_buffer = SciXBuffer.XBufCreate("Contact");
        
        //save etag
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ETAGS, contatctInfo.getEtag());
        
        //save uri
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_URI, contatctInfo.getUri());
        
        //save account
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT, contatctInfo.getAccount());
        
        //save poc num
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_POC_NUM, contatctInfo.getPocNum());
        
        //save msg num
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_MSG_NUM, contatctInfo.getMsgNum());
        
        // save Fax
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_FAX, contatctInfo.getFax());
        
        // save Home Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_HOMEPHONE, contatctInfo.getHomeTel());
        
        // save Office Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_OFFICE_TEL, contatctInfo.getOfficeTel());
        
        //save mobile phone
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_MOBILEPHONE, contatctInfo.getMobilePhone());
        
        // save auto Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ATUO_TEL, contatctInfo.getAutoTel());
        
        // save second Home Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_SENCOND_HOME_TEL, contatctInfo.getSecondHomeTel());
                
        // save second Office Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_SENCOND_OFFICE_TEL, contatctInfo.getSecondOfficeTel());
                
        // save second Mobile Tel
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_SENCOND_MOBILE_TEL, contatctInfo.getSecondMobileTel());
                    
        // save Home Address
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_HOME_ADDRESS, contatctInfo.getHomeAddress());
        
        // save Office Address
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_OFFICE_ADDRESS, contatctInfo.getOfficeAddress());
            
        // save Other Address
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_OTHER_ADDRESS, contatctInfo.getOtherAddress());
                    
        //save email
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_EMAIL, contatctInfo.getEmail());
                    
        //save name
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_NAME, contatctInfo.getName());
        
        // save gender
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_GENDER, contatctInfo.getGender());
        
        // save Birthday.
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_BIRTHDAY, contatctInfo.getBirthday());
        
        // save Interest
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_INTEREST, contatctInfo.getInterest());        
            
        // save title
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_TITLE, contatctInfo.getTitle());
        
        // save country
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_COUNTRY, contatctInfo.getCountry());
        
        // save zone
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_ZONE, contatctInfo.getZone());
        
        // save city
        SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_CITY, contatctInfo.getCity());
        
        // save Age.
        int age = contatctInfo.getAge();
        // Only a positive age is sent, as decimal text (35 becomes "35"); 0 or a negative age is
        // sent as null.
        if (age > 0){
            SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_AGE, String.valueOf(age));
        }else{
            SciXBuffer.XBufAddStr(contact_buffer, SciEabCb.EN_EAB_NTY_PARA_AGE, null);
        }        
        return contact_buffer;
    }
    
    /**
     * Pairs a batch buffer id with the number of contacts added to it, the two values
     * queryGroupEab needs for each batch; as an inner class it is created from an adapter
     * instance.
     */
    class BatchQuery {
        private int zBufId;
        private int memberCount;
        
        protected BatchQuery(int zBufId, int memberCount) {
            this.zBufId = zBufId;
            this.memberCount = memberCount;
        }
    
        protected int getBufId() {
            return zBufId;
        }
    
        protected int getMemberCount() {
            return memberCount;
        }
    }

}
