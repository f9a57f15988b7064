/*
 * Handles the SciEab request and notify callbacks: it unpacks their SciXBuffer handles into
 * EabContact, EabGroup and mapping rows, keeps the local contact, stranger, group and mapping
 * tables in step, and reports each outcome as a LocalBroadcastManager intent. init must run first,
 * because it stores the Context and registers the two anonymous callback objects with SciEabCb.
 * Each callback returns 1 and does nothing when its handle is 0; otherwise it reads the fields it
 * needs, updates tables and EabManager state, broadcasts, deletes zBufId and returns 0. Nested
 * member buffers are walked with XBufGetNextUlong and freed before the array and the outer buffer
 * that hold them. A group sync notification wipes and rebuilds the tables, then starts a
 * background thread that asks for each group's contact details.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.List;

public class SciEabCbImpl
{
    private static final String TAG = "EAB_SciEabCbImpl";
    /**
     * Context for every LocalBroadcastManager lookup. It starts as EabApi.getContext() when the
     * class loads, and init replaces it. Broadcasts use whichever value is current when a callback
     * runs.
     */
    private static Context mContext = EabApi.getContext();
    
    /**
     * Answers to requests made through SciEab: searches, queries, profile edits and group edits.
     * Each success/error pair except the query answers broadcasts the same action.
     * PARAM_EAB_RESULT_CODE is 0 on success and non-zero on error, so one receiver can handle both
     * outcomes.
     */
    private static SciEabCb.RequestCallback sciEabRequestCb = new SciEabCb.RequestCallback()
    {
        // Turns one page of server search results into a list of EabContact and broadcasts it with
        // the paging numbers and the cookie. The outer buffer holds the paging fields and an array
        // handle, and each member sits in its own buffer inside that array.
        @Override
        public int sciEabCbSearchEabRsp(int zBufId)
        {
            LogApi.i(TAG, "sent sciEabCbSearchEabRsp");
            // 分页查找返回响应回调
            if (0 == zBufId)
            {
                // A 0 handle is rejected with return 1 before any field is read, so no broadcast
                // goes out and nothing is deleted.
                LogApi.e(TAG, "sciEabCbSearchEabRsp zBufId is null");
                return 1;
            }
            else
            {
                // The cookie is copied unchanged into PARAM_EAB_COOKIE, so a receiver can tell
                // which search this page answers.
                int cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                // buffer_id is the array of per-member buffers. It is walked below and deleted
                // only after every member has been read.
                long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ARRAY_POINT, 0, 0L);
                long start_page = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_START_PAGE, 0, 0L);
                long page_size = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_PAGE_SIZE, 0, 0L);
                long total_page = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_TOTAL_PAGE, 0, 0L);
                long total_count = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_TOTAL_COUNT, 0, 0L);
                // member_count sets how many times XBufGetNextUlong is called. A value of 0 or
                // below gives an empty list, but the success broadcast with code 0 is still sent.
                int member_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_MEMBER_COUNT, 0, 0L);
                LogApi.i(TAG,"sciEabCbSearchEabRsp member_count : " + member_count);

                ArrayList<EabContact> contact_list = new ArrayList<EabContact>();
                if (0 < member_count)
                {
                    int index = 0;
                    // index is raised before each read, so the loop runs exactly member_count
                    // times. With member_count 3, three member handles are read in order, and each
                    // is released right after its contact is built.
                    while (index < member_count)
                    {
                        index++;
                        int buffer_index = (int)SciXBuffer.XBufGetNextUlong((int)buffer_id);
                        // The mapping table keeps URIs, so the member is looked up by its field-38
                        // URI. Without one it is reported as a stranger.
                        String contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                        boolean isStranger = true;
                        if (null != contact_uri)
                        {
                            isStranger = EabGroupMappingTable.getInstance().isStranger(contact_uri);
                        }
                        // getSingleContactInfo reads from the member buffer, so it must run before
                        // XBufDelete below releases that buffer.
                        EabContact contact = getSingleContactInfo(buffer_index);
                        contact.setIsStranger(isStranger);
                        contact_list.add(contact);
                        SciXBuffer.XBufDelete(buffer_index);
                    }
                }
               
                // The page numbers go out as long extras and the contacts as an ArrayList under
                // PARAM_EAB_CONTACT_LIST. sciEabCbSearchEabErrRsp sends this same action with a
                // non-zero code and no list.
                Intent intent = new Intent("EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_COOKIE", cookie);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                intent.putExtra("PARAM_EAB_START_PAGE", start_page);
                intent.putExtra("PARAM_EAB_PAGE_SIZE", page_size);
                intent.putExtra("PARAM_EAB_TOTAL_PAGE", total_page);
                intent.putExtra("PARAM_EAB_TOTAL_COUNT", total_count);
                intent.putExtra("PARAM_EAB_CONTACT_LIST", contact_list);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                // Release order follows ownership: each member buffer was freed in the loop, then
                // the array goes, and the outer buffer that referenced it goes last.
                SciXBuffer.XBufDelete((int)buffer_id);
                SciXBuffer.XBufDelete(zBufId);
                LogApi.i(TAG, "sent sciSearchEabRsp");
                return 0;
            }
        }

        // Reports a failed server search on the same action as a success, but with no paging
        // extras or list. Only WARN_CODE_SEARCH_CONTACT_EXCEED_MAX_NUM maps to result code 2; any
        // other status value maps to 1.
        @Override
        public int sciEabCbSearchEabErrRsp(int zBufId)
        {
            LogApi.i(TAG, "sciEabCbSearchEabErrRsp");
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbSearchEabErrRsp zBufId is null");
                return 1;
            }
            else
            {
                int cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                long dwstatusCode = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ERROR_STATE_CODE, 0, 0L);
                int dwStatus;
                if (SciEabCb.WARN_CODE_SEARCH_CONTACT_EXCEED_MAX_NUM == dwstatusCode)
                {
                    dwStatus = 2;
                }
                else
                {
                    dwStatus = 1;
                }
                
                Intent intent = new Intent("EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_COOKIE", cookie);
                intent.putExtra("PARAM_EAB_RESULT_CODE", dwStatus);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbSearchEabErrRsp");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Handles contact-detail answers for one contact or for a whole group, and also serves
        // sciEabCbQueryPrvEabRsp. It first marks every account in the status list as Queried, then
        // stores the returned cards, then picks one broadcast. A group summary goes out when a
        // non-empty group name came back. Otherwise a single-contact change goes out, but only
        // when exactly one member was stored. When neither holds, nothing is broadcast.
        @Override
        public int sciEabCbQueryEabRsp(int zBufId)
        {
            LogApi.i(TAG, "sciEabCbQueryEabRsp");
            if (0 == zBufId)
            {
                LogApi.e(TAG, "SciEabCbImpl sciQueryEabRsp zBufId is null");
                return 1;
            }
            else
            {
                int buffer_index;
                int member_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_MEMBER_COUNT, 0, 0L);
                // Two nested lists arrive. buffer_id is the member array with the returned cards.
                // sa_buffer_id is a list whose entries carry account strings to be marked as
                // queried. Each list has its own count, member_count and sa_buffer_count.
                long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ARRAY_POINT, 0, 0L);
                long sa_buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_ID, 0, 0L);
                long sa_buffer_count = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_COUNT, 0, 0L);
                String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                LogApi.i(TAG,"sciEabCbQueryEabRsp member_count : " + member_count);

                // Each account in the status list is set to EabManager.Queried. The loop runs
                // sa_buffer_count times and frees every entry it reads.
                for (int index = 0; index < sa_buffer_count; index++)
                {
                    buffer_index = (int)SciXBuffer.XBufGetNextUlong((int)sa_buffer_id);
                    if (buffer_index < 0)
                    {
                        buffer_index =  (int)SciXBuffer.XBufGetNextUlong((int)sa_buffer_id);
                    }
                    String eab_contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT, 0, null);
                    EabManager.setQueryState(eab_contact_uri, EabManager.Queried);
                    SciXBuffer.XBufDelete(buffer_index);
                }

                // contact_uri stays null and isNeedBroadcast stays false unless exactly one member
                // is handled below. Both are read again when the broadcast is chosen.
                String contact_uri = null;
                boolean isNeedBroadcast = false;
                // A single card is routed by the mapping table. A URI it reports as a stranger
                // goes to EabStrangerTable; any other URI goes to EabContactTable. The helper
                // deletes the member buffer itself and returns whether a broadcast is due.
                if (1 == member_count)
                {
                    buffer_index = (int)SciXBuffer.XBufGetNextUlong((int)buffer_id);
                    contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                    // A member without a URI is neither stored nor broadcast, so isNeedBroadcast
                    // stays false.
                    if (contact_uri != null)
                    {
                        if (EabGroupMappingTable.getInstance().isStranger(contact_uri))
                        {
                            isNeedBroadcast = updateStrangerInfo(buffer_index);
                        }
                        else
                        {
                            isNeedBroadcast = updateSingleContactInfo(buffer_index);
                        }
                    }
                }
                else if (1 < member_count )
                {
                    // Two or more cards always go to EabContactTable in one pass, whatever the
                    // mapping table says. updateBatchContactInfo deletes each member buffer as it
                    // goes.
                    updateBatchContactInfo(member_count, (int)buffer_id);
                }

                // When a non-empty group name came back, one summary broadcast for that group is
                // sent instead of a per-contact one. For example, an answer with 3 cards and group
                // name "Team" sends EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED once with "Team".
                if ((null != group_name) && (0 != group_name.length()))
                {
                    eabCbQueryBatchContact(group_name);
                }
                else
                {
                    if ((1 == member_count) && (isNeedBroadcast))
                    {
                        eabCbQuerySingleContact(contact_uri);
                    }
                }
                 
                LogApi.i(TAG, "sent sciEabCbQueryEabRsp");
                // The status list and the member array are released before the outer buffer that
                // referenced them. Entries read from them were freed above as they were processed.
                SciXBuffer.XBufDelete((int)sa_buffer_id);
                SciXBuffer.XBufDelete((int)buffer_id);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }
        
        // Tells receivers that the stored card for contactUri changed. No result code extra is set
        // on this path, while sciEabCbQueryEabErrRsp sends the same action with code 1.
        private int eabCbQuerySingleContact(String contactUri)
        {
            Intent intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            return 0;
        }
        
        // Announces new member details for a group under EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED.
        // Receivers get only the group name, not the contacts.
        private int eabCbQueryBatchContact(String groupName)
        {
            Intent intent = new Intent("EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED");
            intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            return 0;
        }

        // Saves one queried card for a stranger URI into EabStrangerTable and returns whether
        // receivers should hear about it. On the change code, the row is updated when the URI
        // exists and inserted otherwise. A -1L from insert suppresses the broadcast. The no-change
        // code only refreshes the row's timestamp and returns false. The member buffer is deleted
        // here, so callers must not touch it afterwards.
        private boolean updateStrangerInfo(int bufferId)
        {
            boolean isNeedBroadcast = false;
            LogApi.i(TAG, "updateStrangerInfo");
            String result_code = SciXBuffer.XBufGetFiledStrX(bufferId, SciEabCb.EN_EAB_NTY_PARA_RESULT_CODE, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(bufferId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
            // A missing result code is replaced by SEARCH_EAB_PEER_INFO_FAILED, so equals() below
            // never runs on a null string.
            if (null == result_code)
            {
                result_code = SciEabCb.SEARCH_EAB_PEER_INFO_FAILED;
            }
            if (result_code.equals(SciEabCb.SEARCH_EAB_PEER_INFO_CHANGE))
            {
                EabContact contact = getSingleContactInfo(bufferId);
                // The row is kept under the field-38 URI it is looked up by, whatever
                // getIsSuptPrvEab() gave.
                contact.setUri(contact_uri);
                // The row is stamped with the current system time from EabUtils on every stored
                // change.
                String time_stamp = EabUtils.getCurrentSysTime();
                contact.setTimeStamp(time_stamp);
                contact.setIsStranger(true);
                // ContentValues are built only after URI, timestamp and stranger flag are set, so
                // the stored row holds those final values.
                ContentValues content = EabContact.getContentValues(contact);
                isNeedBroadcast = true;
                if (EabStrangerTable.getInstance().isExistContact(contact_uri))
                {
                    LogApi.i(TAG, "EabStrangerTable update");
                    EabStrangerTable.getInstance().updateContactInfo(contact.getUri(), content);
                }
                else
                {
                    LogApi.i(TAG, "EabStrangerTable insert");
                    if (EabStrangerTable.getInstance().insert(content) == -1L)
                    {
                        isNeedBroadcast = false;
                    }
                }
            }
            else if (result_code.equals(SciEabCb.SEARCH_EAB_PEER_INFO_NO_CHANGE))
            {
                EabStrangerTable.getInstance().updateTimeStamp(contact_uri);
            }
            SciXBuffer.XBufDelete(bufferId);
            return isNeedBroadcast;
        }

        // Follows the same steps as updateStrangerInfo, but writes to EabContactTable with
        // isStranger false. The change code stores the full card and returns true, unless insert
        // gives -1L. The no-change code only refreshes the timestamp, and any other code changes
        // nothing. The member buffer is deleted before returning.
        private boolean updateSingleContactInfo(int bufferId)
        {
            boolean isNeedBroadcast = false;
            LogApi.i(TAG, "updateSingleContactInfo");

            String result_code = SciXBuffer.XBufGetFiledStrX(bufferId, SciEabCb.EN_EAB_NTY_PARA_RESULT_CODE, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(bufferId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
            if (null == result_code)
            {
                result_code = SciEabCb.SEARCH_EAB_PEER_INFO_FAILED;
            }
            if (result_code.equals(SciEabCb.SEARCH_EAB_PEER_INFO_CHANGE))
            {
                EabContact contact = getSingleContactInfo(bufferId);
                // As in the stranger path, the row is keyed by the URI read from the member
                // buffer, not by the one getSingleContactInfo chose.
                contact.setUri(contact_uri);
                String time_stamp = EabUtils.getCurrentSysTime();
                contact.setTimeStamp(time_stamp);
                contact.setIsStranger(false);
                ContentValues content = EabContact.getContentValues(contact);
                isNeedBroadcast = true;
                if (EabContactTable.getInstance().isExistContact(contact_uri))
                {
                    LogApi.i(TAG, "EabContactTable update");
                    EabContactTable.getInstance().updateContactInfo(contact.getUri(), content);
                }
                else
                {
                    LogApi.i(TAG, "EabContactTable insert");
                    if (EabContactTable.getInstance().insert(content) == -1L)
                    {
                        isNeedBroadcast = false;
                    }

                }
            }
            else if (result_code.equals(SciEabCb.SEARCH_EAB_PEER_INFO_NO_CHANGE))
            {
                EabContactTable.getInstance().updateTimeStamp(contact_uri);
            }
            SciXBuffer.XBufDelete(bufferId);
            return isNeedBroadcast;
        }

        // Stores memberCount cards from the member array into EabContactTable, taking one
        // XBufGetNextUlong handle per card. On the change code, the full card is written, updating
        // or inserting by URI. Every other code only refreshes that URI's timestamp. No broadcast
        // decision is made here, and the return is always 0.
        private int updateBatchContactInfo(int memberCount, int bufferId)
        {
            LogApi.i(TAG, "updateBatchContactInfo");
            int buffer_index;
            String contact_uri;
            String result_code;
            int index = 0;
            // index is raised before the read, so the loop runs exactly memberCount times. For
            // example, memberCount 2 reads two handles and deletes both.
            while (index < memberCount)
            {
                index++;
                buffer_index = (int)SciXBuffer.XBufGetNextUlong(bufferId);
                result_code = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_RESULT_CODE, 0, null);
                contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                if (null == result_code)
                {
                    result_code = SciEabCb.SEARCH_EAB_PEER_INFO_FAILED;
                }
                LogApi.i(TAG, "updateBatchContactInfo contact_uri : " + contact_uri);
                LogApi.i(TAG, "updateBatchContactInfo result_code : " + result_code);
                if (result_code.equals(SciEabCb.SEARCH_EAB_PEER_INFO_CHANGE))
                {
                    EabContact contact = getSingleContactInfo(buffer_index);
                    contact.setUri(contact_uri);
                    String time_stamp = EabUtils.getCurrentSysTime();
                    contact.setTimeStamp(time_stamp);
                    contact.setIsStranger(false);
                    ContentValues content = EabContact.getContentValues(contact);
                    if (EabContactTable.getInstance().isExistContact(contact_uri))
                    {
                        LogApi.i(TAG, "updateBatchContactInfo update");
                        EabContactTable.getInstance().updateContactInfo(contact.getUri(), content);
                    }
                    else
                    {
                        LogApi.i(TAG, "updateBatchContactInfo insert");
                        EabContactTable.getInstance().insert(content);
                    }
                }
                else
                {
                    EabContactTable.getInstance().updateTimeStamp(contact_uri);
                }
                SciXBuffer.XBufDelete(buffer_index);
            }
            return 0;
        }

        // Builds an EabContact from every profile field of one member buffer. The buffer is only
        // read here; each caller deletes it afterwards. The derived values are the URI choice, the
        // integer age, the pinyin and the one-letter sort key.
        private EabContact getSingleContactInfo(int zBufId)
        {
            EabContact contact = new EabContact();
            String name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_NAME, 0, null);
            String native_name = SciXBuffer.XBufGetFiledStrX(zBufId,
                    SciEabCb.EN_EAB_NTY_PARA_NATIVE_NAME, 0, null);
            String account = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT,
                    0, null);
            String service_number = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SERVICE_NUMBER, 0, null);
            String uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
            String work_id = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_WORK_ID, 0, null);
            String gender = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GENDER, 0, null);
            String title = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_TITLE, 0, null);
            String company = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COMPANY, 0, null);
            String department = SciXBuffer.XBufGetFiledStrX(zBufId,
                    SciEabCb.EN_EAB_NTY_PARA_DEPARTMENT, 0, null);
            String mobile_phone = SciXBuffer.XBufGetFiledStrX(zBufId,
                    SciEabCb.EN_EAB_NTY_PARA_MOBILEPHONE, 0, null);
            String fixed_phone = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_FIXEDPHONE, 0, null);
            String other_phone = SciXBuffer.XBufGetFiledStrX(zBufId,
                    SciEabCb.EN_EAB_NTY_PARA_OHTERPHONE, 0, null);
            String fax = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_FAX, 0, null);
            String extension = SciXBuffer.XBufGetFiledStrX(zBufId,
                    SciEabCb.EN_EAB_NTY_PARA_EXTENSION, 0, null);
            String email = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_EMAIL,
                    0, null);
            String zip_code = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ZIPCODE, 0, null);
            String address = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ADDRESS, 0, null);
            String signature = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SIGNATURE, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ETAGS, 0, null);
            String pocNum = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_POC_NUM, 0, null);
            String msgNum = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_MSG_NUM, 0, null);
            String autoTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ATUO_TEL, 0, null);
            String officeTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_OFFICE_TEL, 0, null);
            String homeTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_HOMEPHONE, 0, null);
            String secondHomeTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SENCOND_HOME_TEL, 0, null);
            String secondOfficeTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SENCOND_OFFICE_TEL, 0, null);
            String secondMobileTel = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SENCOND_MOBILE_TEL, 0, null);
            String homeAddress = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_HOME_ADDRESS, 0, null);
            String officeAddress = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_OFFICE_ADDRESS, 0, null);
            String otherAddress = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_OTHER_ADDRESS, 0, null);
            String age = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_AGE, 0, null);
            String birthday = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BIRTHDAY, 0, null);
            String interest = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_INTEREST, 0, null);
            String country = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COUNTRY, 0, null);
            String zone = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ZONE, 0, null);
            String city = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_CITY, 0, null);

            contact.setName(name);
            contact.setNativeName(native_name);
            contact.setAccount(account);
            contact.setServiceNumber(service_number);
            // The URI depends on EabManager.getIsSuptPrvEab(): field 38 when it is true, otherwise
            // the service number. The query and modify answers store it under field 38.
            if (EabManager.getIsSuptPrvEab())
            {
                contact.setUri(uri);
            }
            else
            {
                contact.setUri(service_number);
            }
            contact.setWorkId(work_id);
            contact.setGender(gender);
            contact.setTitle(title);
            contact.setCompany(company);
            contact.setDepartment(department);
            contact.setMobilePhone(mobile_phone);
            contact.setFixedPhone(fixed_phone);
            contact.setOtherPhone(other_phone);
            contact.setFax(fax);
            contact.setExtension(extension);
            contact.setEmail(email);
            contact.setZipcode(zip_code);
            contact.setAddress(address);
            contact.setSignature(signature);
            contact.setEtag(etag);
            contact.setPocNum(pocNum);
            contact.setMsgNum(msgNum);
            contact.setAutoTel(autoTel);
            contact.setOfficeTel(officeTel);
            contact.setHomeTel(homeTel);
            contact.setSecondHomeTel(secondHomeTel);
            contact.setSecondOfficeTel(secondOfficeTel);
            contact.setSecondMobileTel(secondMobileTel);
            contact.setHomeAddress(homeAddress);
            contact.setOfficeAddress(officeAddress);
            contact.setOtherAddress(otherAddress);
            contact.setBirthday(birthday);
            contact.setInterest(interest);
            contact.setCountry(country);
            contact.setZone(zone);
            contact.setCity(city);
            // Age is set only when the field is non-empty. A non-empty value must hold a decimal
            // integer, because it goes through Integer.parseInt.
            if ((null != age) && (0 != age.length()))
            {
                contact.setAge(Integer.parseInt(age));
            }
            // Pinyin is derived from the name field and stored next to it. Both later feed the
            // sort key.
            String pinyin = PinyinUtils.getPinYin(name);
            contact.setPinYin(pinyin);

            // The sort key is the first character of PinyinUtils.capitalize(pinyin), upper-cased;
            // if capitalize returns "wang", the key is "W". A null or empty pinyin leaves the sort
            // key unset.
            if ((null != pinyin) && (0 != pinyin.length()))
            {
                String sortkey_text = PinyinUtils.capitalize(pinyin);
                contact.setSortkey(String.valueOf(sortkey_text.charAt(0))
                        .toUpperCase());
            }
            return contact;
        }

        // Reports a failed query on EVENT_EAB_CONTACT_INFO_CHANGED with result code 1. No contact
        // URI extra is set, and no table or query state is touched.
        @Override
        public int sciEabCbQueryEabErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbQueryEabErrRsp zBufId is null");
                return 1;
            }
            else
            {
                Intent intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbQueryEabErrRsp");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Private-card query answers are handed unchanged to sciEabCbQueryEabRsp, which marks
        // query states, stores cards and broadcasts for them too.
        @Override
        public int sciEabCbQueryPrvEabRsp(int zBufId)
        {
            LogApi.i(TAG, "sciEabCbQueryPrvEabRsp");
            return sciEabCbQueryEabRsp(zBufId);
        }

        // Handles a failed private-card query. With several members, each URI not already Queried
        // is set to Unquery. With one member, the URI is set to Queried, its EabContactTable
        // timestamp is refreshed, and it is added to the broadcast.
        @Override
        public int sciEabCbQueryPrvEabErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbQueryPrvEabErrRsp zBufId is null");
                return 1;
            }
            else
            {
                // Unlike the success path, the member list here is read from the
                // EN_EAB_NTY_PARA_BUFFER_ID field, not from the array-point field.
                long sa_buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_ID, 0, 0L);
                int member_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_MEMBER_COUNT, 0, 0L);
                long result_code = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ERROR_STATE_CODE, 0, 0L);
                int broadcast_result_code;
                // The error state maps to the broadcast code: 4 becomes 3, 5 becomes 4, and
                // anything else becomes 1. An error state of 5, for instance, is sent as
                // PARAM_EAB_RESULT_CODE 4.
                if (result_code == 4L)
                {
                    broadcast_result_code = 3;
                }
                else if (result_code == 5L)
                {
                    broadcast_result_code = 4;
                }
                else
                {
                    broadcast_result_code = 1;
                }
                int buffer_index;
                String contact_uri;
                String single_contact_uri = null;
                if (sa_buffer_id < 0)
                {
                    sa_buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_ID, 0, 0L);
                }
                // URIs already marked Queried, for example by an earlier successful answer, keep
                // that state; all others become Unquery. Each entry buffer is freed after its URI
                // is read.
                if (1 < member_count)
                {
                    int index = 0;
                    while (index < member_count)
                    {
                        buffer_index = (int)SciXBuffer.XBufGetNextUlong((int)sa_buffer_id);
                        contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                        if (EabManager.getQueryState(contact_uri) != EabManager.Queried)
                        {
                            EabManager.setQueryState(contact_uri, EabManager.Unquery);
                        }
                        SciXBuffer.XBufDelete(buffer_index);
                        index++;
                    }
                }
                else if (1 == member_count)
                {
                    buffer_index = (int)SciXBuffer.XBufGetNextUlong((int)sa_buffer_id);
                    contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                    single_contact_uri = contact_uri;
                    EabManager.setQueryState(contact_uri, EabManager.Queried);
                    EabContactTable.getInstance().updateTimeStamp(contact_uri);
                    SciXBuffer.XBufDelete(buffer_index);
                }
                
                Intent intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
                intent.putExtra("PARAM_EAB_RESULT_CODE", broadcast_result_code);
                // The URI extra is added only in the single-member case. With several members, or
                // none, the receiver gets just the code.
                if (1 == member_count)
                {
                    intent.putExtra("PARAM_EAB_CONTACT_URI", single_contact_uri);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbQueryPrvEabErrRsp");
                SciXBuffer.XBufDelete((int)sa_buffer_id);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Stores the user's own card after a successful edit. The edited profile comes in a nested
        // buffer at EN_EAB_NTY_PARA_BUFFER_ID. The new etag comes from the outer buffer and is set
        // after getSingleContactInfo, so it overrides any etag read from the nested one. The card
        // is written to EabContactTable as a non-stranger, updating or inserting by URI, and
        // EVENT_EAB_MODIFY_MY_INFO_RESULT is sent with code 0.
        @Override
        public int sciEabCbModifyPrvEabRsp(int zBufId)
        {
            int cookie, buffer_index;

            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbModifyPrvEabRsp zBufId is null");
                return 1;
            }
            else
            {
                cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                buffer_index = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_ID, 0, 0L);
                String etag = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ETAGS, 0, null);

                EabContact contact = getSingleContactInfo(buffer_index);
                // The card is kept under its field-38 URI, which modifyMyInfo reads the etag by.
                contact.setUri(SciXBuffer.XBufGetFiledStrX(buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null));
                contact.setEtag(etag);
                contact.setIsStranger(false);
                ContentValues content = EabContact.getContentValues(contact);
                if (EabContactTable.getInstance().isExistContact(contact.getUri()))
                {
                    LogApi.i(TAG, "EabContactTable update");
                    EabContactTable.getInstance().updateContactInfo(contact.getUri(), content);
                }
                else
                {
                    LogApi.i(TAG, "EabContactTable insert");
                    EabContactTable.getInstance().insert(content);
                }
                
                Intent intent = new Intent("EVENT_EAB_MODIFY_MY_INFO_RESULT");
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbModifyPrvEabRsp");
                // The nested buffer is freed before the outer one that referenced it.
                SciXBuffer.XBufDelete(buffer_index);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Reports a rejected edit on the same action as a success. The error state maps to the
        // code: 6 stays 6, 5 becomes 4, and anything else becomes 1. No table changes, but both
        // the nested and the outer buffer are still deleted.
        @Override
        public int sciEabCbModifyPrvEabErrRsp(int zBufId)
        {
            int cookie, buffer_index;

            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbModifyPrvEabErrRsp zBufId is null");
                return 1;
            }
            else
            {
                cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                buffer_index = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_BUFFER_ID, 0, 0L);
                long dwStatus = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ERROR_STATE_CODE, 0, 0L);
                int broadcast_result_code;
                if (dwStatus == 6L)
                {
                    broadcast_result_code = 6;
                }
                else if (dwStatus == 5L)
                {
                    broadcast_result_code = 4;
                }
                else
                {
                    broadcast_result_code = 1;
                }
                Intent intent = new Intent("EVENT_EAB_MODIFY_MY_INFO_RESULT");
                intent.putExtra("PARAM_EAB_RESULT_CODE", broadcast_result_code);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbModifyPrvEabErrRsp");
                SciXBuffer.XBufDelete(buffer_index);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }
        
        // Applies a confirmed group rename locally. The old name is read from EabGroupTable by
        // group id before anything is renamed, so the broadcast can report both names. The member
        // count kept under the old name is copied to the new name before EabGroupTable and
        // EabGroupMappingTable are renamed.
        @Override
        public int sciEabCbModGroupRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbModGroupRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ID, 0, null);
                 String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 String old_group_name = EabGroupTable.getInstance().getGroupName(group_uri);
                 int member_count = EabManager.getInstance().getGroupMemberCount(old_group_name);
                 EabManager.getInstance().setGroupMemberCount(new_group_name, member_count);
                 EabGroupTable.getInstance().updateGroupName(old_group_name, new_group_name);
                 EabGroupMappingTable.getInstance().updateGroupName(old_group_name, new_group_name);
                 Intent intent = new Intent("EVENT_EAB_MOD_GROUP_NAME_RESULT");
                 intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", old_group_name);
                 intent.putExtra("PARAM_EAB_NEW_GROUP_NAME", new_group_name);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbModGroupRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
            }
        }
        
        // Reports a rejected rename. Both names come from the buffer itself, not from the group
        // table, and no local state changes.
        @Override
        public int sciEabCbModGroupErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbModGroupErrRsp zBufId is null");
                return 1;
            }
            else
            {
                String group_old_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_OLD_GRP_NAME, 0, null);
                String group_new_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                Intent intent = new Intent("EVENT_EAB_MOD_GROUP_NAME_RESULT");
                intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", group_old_name);
                intent.putExtra("PARAM_EAB_NEW_GROUP_NAME", group_new_name);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbModGroupErrRsp");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }
        
        // Removes one contact from a group locally. The group id is turned into a name through
        // EabGroupTable. Then the mapping row and the contact row for the URI are deleted, and
        // EabManager.deleteGroupMemberCount is called for that group. The broadcast carries the
        // resolved name, the URI and code 0.
        @Override
        public int sciEabCbGroupDelContactRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbGroupDelContactRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ID, 0, null);
                 String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                 String group_name = EabGroupTable.getInstance().getGroupName(group_uri);
                 EabGroupMappingTable.getInstance().deleteContact(group_name, contact_uri);
                 EabContactTable.getInstance().deleteContact(contact_uri);
                 EabManager.getInstance().deleteGroupMemberCount(group_name);
                 Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbGroupDelContactRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }

        // Failure counterpart. The group name and URI come straight from the buffer, and nothing
        // local changes.
        @Override
        public int sciEabCbGroupDelContactErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbGroupDelContactErrRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                 Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbGroupDelContactErrRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Records a contact added to a group. The name read from the buffer is replaced by the one
        // EabGroupTable holds for the group id. That name is used for the mapping row, the member
        // count and the broadcast. The URI is reset to Unquery and a detail query is started at
        // once. If no contact row exists yet, a placeholder is inserted whose name, pinyin and URI
        // are all the URI itself.
        @Override
        public int sciEabCbGroupAddContactRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbGroupAddContactRsp zBufId is null");
                return 1;
            }
            else
            {
                String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ID, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                group_name = EabGroupTable.getInstance().getGroupName(group_uri);
                EabGroupMappingTable.getInstance().addContact(group_name, contact_uri);
                
                EabManager.addGroupMemberCount(group_name);
                EabManager.setQueryState(contact_uri, EabManager.Unquery);
                EabManager.getInstance().queryContactInfo(contact_uri);
                if (!EabContactTable.getInstance().isExistContact(contact_uri))
                {
                    EabContact contact = new EabContact();
                    contact.setName(contact_uri);
                    contact.setUri(contact_uri);
                    contact.setPinYin(contact_uri);
                    if (null != contact_uri)
                    {
                        // The placeholder's sort key is the URI's first character upper-cased;
                        // "tel:+100" gives "T". A null URI skips this step.
                        contact.setSortkey(String.valueOf(contact_uri.charAt(0)).toUpperCase());
                    }
                    ContentValues content_contact = EabContact.getContentValues(contact);
                    EabContactTable.getInstance().insert(content_contact);
                }
                Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbGroupAddContactRsp");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Failure counterpart, reported with code 1. No mapping, count or query state changes.
        @Override
        public int sciEabCbGroupAddContactErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbGroupAddContactErrRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                 Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbGroupAddContactErrRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Deletes a group and every contact row listed under it. The URI list is read from
        // EabGroupMappingTable before that table's rows for the group are deleted, because the
        // list drives the contact deletions. The member count for the name is then set to 0.
        @Override
        public int sciEabCbDelGroupRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbDelGroupRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_id = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ID, 0, null);
                 String group_name = EabGroupTable.getInstance().getGroupName(group_id);
                 EabGroupTable.getInstance().deleteGroup(group_name);
                 
                 List<String> contact_uri_list = EabGroupMappingTable.getInstance().getContactUriList(group_name);
                 for (String contact_uri : contact_uri_list)
                 {
                     EabContactTable.getInstance().deleteContact(contact_uri);
                 }
                 
                 EabGroupMappingTable.getInstance().deleteGroup(group_name);
                 EabManager.getInstance().setGroupMemberCount(group_name, 0);
                 Intent intent = new Intent("EVENT_EAB_DELETE_GROUP_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbDelGroupRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Failure counterpart. Only the buffer's group name and code 1 are broadcast.
        @Override
        public int sciEabCbDelGroupErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbDelGroupErrRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 Intent intent = new Intent("EVENT_EAB_DELETE_GROUP_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbDelGroupErrRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Stores a newly created group under the name and id the buffer returned, then broadcasts
        // EVENT_EAB_CREATE_GROUP_RESULT with code 0.
        @Override
        public int sciEabCbAddGroupRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbAddGroupRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 String group_id = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ID, 0, null);
                 EabGroupTable.getInstance().addNewGroup(group_name, group_id);
                 Intent intent = new Intent("EVENT_EAB_CREATE_GROUP_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbAddGroupRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Failure counterpart. No group row is added, and code 1 is broadcast.
        @Override
        public int sciEabCbAddGroupErrRsp(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbAddGroupErrRsp zBufId is null");
                return 1;
             }
             else
             {
                 String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                 Intent intent = new Intent("EVENT_EAB_CREATE_GROUP_RESULT");
                 intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                 intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                 LogApi.i(TAG, "sent sciEabCbAddGroupErrRsp");
                 SciXBuffer.XBufDelete(zBufId);
                 return 0;
             }
        }
        
        // Returns one page of a structure search with departments and members. Unlike the contact
        // search, entries are not nested buffers but indexed fields of the outer buffer, read by
        // position through the third XBufGetFiledStrX argument, so only zBufId is freed.
        // Departments become EabDept items. Members become thin EabContact items holding name,
        // account, service number and the stranger flag.
        @Override
        public int sciEabCbSearchStructureRsp(int zBufId)
        {
            LogApi.i(TAG, "sent sciEabCbSearchStructureRsp");
            // search查找返回响应回调
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbSearchStructureRsp zBufId is null");
                return 1;
            }
            else
            {
                int cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                long start_page = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_START_PAGE, 0, 0L);
                long page_size = SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_PAGE_SIZE, 0, 0L);
                int dept_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_DEPT_COUNT, 0, 0L);
                int member_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_MEMBER_COUNT, 0, 0L);
                LogApi.i(TAG,"sciEabCbSearchStructureRsp dept_count : " + dept_count + " member_count : " + member_count);
                
                ArrayList<EabDept> department_List = new ArrayList<EabDept>();
                ArrayList<EabContact> contact_list = new ArrayList<EabContact>();
                
                // Name and code are paired by position. With dept_count 2, positions 0 and 1 of
                // both fields are read and become two EabDept items.
                for(int index = 0;index< dept_count;index++)
                {
                    String deptName = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_DEPT_NAME, index, null);
                    String deptCode = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_DEPT_CODE, index, null);
                    EabDept department = new EabDept();
                    department.setDeptName(deptName);
                    department.setDeptCode(deptCode);
                    department_List.add(department);
                }

                // Member fields are read at the same positions, so the name, account and service
                // number at index 1 all belong to the second member.
                for(int index = 0;index< member_count;index++)
                {
                    String name = SciXBuffer.XBufGetFiledStrX(zBufId,
                            SciEabCb.EN_EAB_NTY_PARA_NAME, index, null);
                    String account = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_ACCOUNT,
                            index, null);
                    String service_number = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_SERVICE_NUMBER,
                            index, null);
                    EabContact contact = new EabContact();
                    contact.setName(name);
                    contact.setAccount(account);
                    contact.setServiceNumber(service_number);
                    boolean isStranger = true;
                    // The mapping table keeps URIs, so the member is looked up by the URI made from
                    // its service number. Without a service number it is reported as a stranger.
                    if (null != service_number)
                    {
                        isStranger = EabGroupMappingTable.getInstance().isStranger(
                                SysApi.PhoneUtils.adjustNumberToUri(service_number));
                    }
                    contact.setIsStranger(isStranger);
                    contact_list.add(contact);
                }
                
                // The paging numbers and both lists go out with code 0. Unlike the contact search,
                // no total page or total count is sent.
                Intent intent = new Intent("EVENT_EAB_SEARCH_STRUCTURE_RESULT"
                        );
                intent.putExtra("PARAM_EAB_COOKIE", cookie);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                intent.putExtra("PARAM_EAB_START_PAGE", start_page);
                intent.putExtra("PARAM_EAB_PAGE_SIZE", page_size);
                intent.putExtra("PARAM_EAB_DEPT_LIST", department_List);
                intent.putExtra("PARAM_EAB_CONTACT_LIST", contact_list);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                SciXBuffer.XBufDelete(zBufId);
                LogApi.i(TAG, "sent sciSearchStructureRsp");
                return 0;
            }
        }

        // Failure counterpart. Only the cookie and code 1 are sent, on the same action as a
        // success.
        @Override
        public int sciEabCbSearchStructureErrRsp(int zBufId)
        {
            LogApi.i(TAG, "sciEabCbSearchStructureErrRsp");
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbSearchStructureErrRsp zBufId is null");
                return 1;
            }
            else
            {
                int cookie = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_COOKIE, 0, 0L);
                Intent intent = new Intent("EVENT_EAB_SEARCH_STRUCTURE_RESULT"
                        );
                intent.putExtra("PARAM_EAB_COOKIE", cookie);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbSearchStructureErrRsp");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }
    };

    /**
     * Notifications, as opposed to request answers: a full group sync and an invitation.
     */
    private static SciEabCb.NotifyCallback sciEabNotifyCb = new SciEabCb.NotifyCallback()
    {
        // Rebuilds the local address book from a sync notification. EabManager.cleanTable runs
        // first, then the group, mapping and contact tables are emptied, and then the user's own
        // card is queried. Groups are inserted before contacts, so the count pass at the end of
        // getSyncContactList finds every group. Group details are fetched on a background thread.
        // EVENT_EAB_GROUP_LIST_CHANGED is sent even when no group arrived.
        @Override
        public int sciEabCbSyncGroupNty(int zBufId)
        {
            int group_buffer_id;   
            int contact_buffer_id;
            
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbSyncGroupNty zBufId is null");
                return 1;
            }
            else
            {
                int group_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_COUNT, 0, 0L);
                int contact_count = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_CONTACT_COUNT, 0, 0L);
                group_buffer_id = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_GRP_ARRAY_POINT, 0, 0L);
                contact_buffer_id = (int)SciXBuffer.XBufGetFiledLongX(zBufId, SciEabCb.EN_EAB_NTY_PARA_CONTACT_ARRAY_POINT, 0, 0L);
                LogApi.i(TAG, "sciEabCbSyncGroupNty group_count : " + group_count);
                LogApi.i(TAG, "sciEabCbSyncGroupNty contact_count : " + contact_count);
                
                // 清空所有通讯录相关表
                EabManager.getInstance().cleanTable();
                EabGroupTable.getInstance().deleteAll();
                EabGroupMappingTable.getInstance().deleteAll();
                EabContactTable.getInstance().deleteAll();

                // The current login name is turned into a URI, and a single-card query for it is
                // sent with SciEab.queryEab, so the user's own card is asked for on every sync.
                String user_name = LoginApi.getCurUserName();
                String user_uri = SysApi.PhoneUtils.adjustNumberToUri(user_name);
                int bufid_query = 0;
                bufid_query = SciAdapter.querySingleEabSetBuffer(user_uri,null);
                SciEab.queryEab(0L, bufid_query, 1);
                
                // Contacts are read only when at least one group arrived. With group_count 0, the
                // contact array is not walked.
                if (0 < group_count)
                {
                    List<String> group_name_list = getSyncGroupList(group_count, group_buffer_id);
                    // Must follow getSyncGroupList, because it sets each group's member count by
                    // listing EabGroupTable, which that call fills.
                    getSyncContactList(contact_count, contact_buffer_id);
                    BatchQueryEab batch = new BatchQueryEab(group_name_list);
                    // The batch queries run on a new thread, so this callback returns without
                    // waiting for them.
                    Thread thread = new Thread(batch);
                    thread.start();
                }
                
                Intent intent = new Intent("EVENT_EAB_GROUP_LIST_CHANGED");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbSyncGroupNty");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Passes the URI from an invitation on as EVENT_EAB_BE_ADDED_CONTACT. Nothing is stored,
        // and no query state changes.
        @Override
        public int sciEabCbBuddyInviteNty(int zBufId)
        {
            if (0 == zBufId)
            {
                LogApi.e(TAG, "sciEabCbBuddyInviteNty zBufId is null");
                return 1;
            }
            else
            {
                String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                Intent intent = new Intent("EVENT_EAB_BE_ADDED_CONTACT");
                intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                LogApi.i(TAG, "sent sciEabCbBuddyInviteNty");
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }
        }

        // Inserts one EabGroupTable row per group buffer, using the URI field as the group URI and
        // the group-name field as its name. It returns the names in arrival order for the batch
        // thread. The array buffer is deleted after all groupCount entries are read.
        private List<String> getSyncGroupList(int groupCount, int groupBufferId)
        {
            String group_uri;
            String group_name;
            List<String> group_name_list = new ArrayList<String>();
            int group_buffer_index;
            int index = 0;
            while (index < groupCount)
            {
                index++;
                group_buffer_index = (int)SciXBuffer.XBufGetNextUlong(groupBufferId);
                group_uri = SciXBuffer.XBufGetFiledStrX(group_buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                group_name = SciXBuffer.XBufGetFiledStrX(group_buffer_index, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                group_name_list.add(group_name);
                LogApi.i(TAG, "getSyncGroupList group_uri : " + group_uri);
                LogApi.i(TAG, "getSyncGroupList group_name : " + group_name);
                EabGroup group = new EabGroup();
                group.setGroupUri(group_uri);
                group.setGroupName(group_name);
                ContentValues content = EabGroup.getContentValues(group);
                EabGroupTable.getInstance().insert(content);
                SciXBuffer.XBufDelete(group_buffer_index);
            }
            SciXBuffer.XBufDelete(groupBufferId);
            return group_name_list;
        }
        
        // Each entry pairs one contact URI with one group name. Every entry adds one to its
        // group's count, sets the URI to Unquery and inserts a mapping row. A placeholder contact
        // row is added only when the URI has no row yet. For example, entries (a,Team), (b,Team)
        // and (a,Home) add 2 to Team and 1 to Home, and insert two contact rows. Afterwards each
        // group's tallied count is written into EabGroupTable.
        private int getSyncContactList(int contactCount, int contactBufferId)
        {
            int contact_buffer_index;
            int index = 0;
            while (index < contactCount)
            {
                index++;
                contact_buffer_index = (int)SciXBuffer.XBufGetNextUlong(contactBufferId);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(contact_buffer_index, SciEabCb.EN_EAB_NTY_PARA_URI, 0, null);
                String group_name = SciXBuffer.XBufGetFiledStrX(contact_buffer_index, SciEabCb.EN_EAB_NTY_PARA_GRP_NAME, 0, null);
                LogApi.i(TAG, "getSyncContactList contact_uri : " + contact_uri);
                LogApi.i(TAG, "getSyncContactList group_name : " + group_name);
                EabManager.addGroupMemberCount(group_name);
                EabManager.setQueryState(contact_uri, EabManager.Unquery);
                EabGroupMapping mapping = new EabGroupMapping();
                mapping.setGroupName(group_name);
                mapping.setContactUri(contact_uri);
                ContentValues content_mapping = EabGroupMapping.getContentValues(mapping);
                EabGroupMappingTable.getInstance().insert(content_mapping);
                // The entry buffer is freed once its two strings are read. The placeholder step
                // below uses only the URI string already taken from it.
                SciXBuffer.XBufDelete(contact_buffer_index);

                if (!EabContactTable.getInstance().isExistContact(contact_uri))
                {
                    EabContact contact = new EabContact();
                    contact.setName(contact_uri);
                    contact.setUri(contact_uri);
                    contact.setPinYin(contact_uri);
                    if (null != contact_uri)
                    {
                        // The placeholder sort key is the URI's first character upper-cased, the
                        // same rule sciEabCbGroupAddContactRsp uses.
                        contact.setSortkey(String.valueOf(contact_uri.charAt(0)).toUpperCase());
                    }
                    ContentValues content_contact = EabContact.getContentValues(contact);
                    EabContactTable.getInstance().insert(content_contact);
                }
            }

            // Counts are written only for groups present in EabGroupTable, which getSyncGroupList
            // has just filled.
            List<String> group_name_list = EabGroupTable.getInstance().getGroupNameList();
            for (String group_name : group_name_list)
            {
                int member_count = EabManager.getInstance().getGroupMemberCount(group_name);
                LogApi.i(TAG, "getSyncContactList member_count : " + member_count);
                EabGroupTable.getInstance().updateGroupMemberCount(group_name, member_count);
            }
            SciXBuffer.XBufDelete(contactBufferId);
            return 0;
        }
        
        // Walks the synced group names on its own thread. For each group it asks SciAdapter for
        // contact details at normal priority, pausing 500 ms between requests. The list is the one
        // getSyncGroupList returned and is only read here.
        class BatchQueryEab implements Runnable
        {
            private List<String> groupNameList;
            
            public BatchQueryEab(List<String> groupNameList)
            {
                this.groupNameList = groupNameList;
            }
            
            @Override
            public void run()
            {
                for (String group_name : groupNameList)
                {
                    SciAdapter.getInstance().batchGetContactInfo(group_name, SciAdapter.EAB_TASK_PRIORITY_NORMAL);
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted pause is logged, and the loop moves on to the next group.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Must be called before any callback can fire. It swaps in the given Context for broadcasts,
     * registers both callback objects with SciEabCb, and always returns 0.
     */
    protected static int init(Context ctx)
    {
        mContext = ctx;
        SciEabCb.setRequestCallback(sciEabRequestCb);
        SciEabCb.setNotifyCallback(sciEabNotifyCb);
        return 0;
    }

    /**
     * Does nothing and returns 0.
     */
    protected static int destroy()
    {
        return 0;
    }
}
