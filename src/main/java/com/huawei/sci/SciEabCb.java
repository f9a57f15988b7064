/*
 * Holds the enterprise address book result codes, the search status strings and the notify
 * parameter identifiers, and routes each response or notification, identified by a buffer id, to
 * whichever listener is registered. Two static slots hold the listeners: setRequestCallback fills
 * the one read by the request dispatchers (eabCb...Rsp and eabCb...ErrRsp), and setNotifyCallback
 * fills the one read by the two eabCb...Nty dispatchers. A listener must be in place before a
 * result arrives. Until then, or after null is set, every dispatcher returns 1 and the buffer id
 * reaches no one.
 */
package com.huawei.sci;

public class SciEabCb {
    //the result code of the SCI request callback
    //represents no error
    public static final int EAB_RESULT_CODE_NO_ERROR = 0;

    //represents the client error
    public static final int EAB_RESULT_CODE_CLIENT_ERROR = 1; 

    //represents the server error
    public static final int EAB_RESULT_CODE_SERVER_ERROR = 2; 

    //eab result code: resource not found error
    public static final int EAB_RESULT_CODE_NOT_FOUND = 3;

    /* eab result code: status not modified */
    public static final int EAB_RESULT_CODE_NOT_MODIFIED = 4;

    //eab result code: unauthorized error
    public static final int EAB_RESULT_CODE_UNAUTHORIZED = 5;
    
     //eab result code: the peer info may not be the latest
    public static final int EAB_RESULT_CODE_NOT_LATEST = 6;
    
    // the warning code for the maximum contact number
    public static final int WARN_CODE_SEARCH_CONTACT_EXCEED_MAX_NUM = 8;
    
    //search eab peer info change
    public static final String SEARCH_EAB_PEER_INFO_CHANGE = "50000";
    //search eab peer info not change
    public static final String SEARCH_EAB_PEER_INFO_NO_CHANGE = "50001";
    //search eab peer info fail
    public static final String SEARCH_EAB_PEER_INFO_FAILED = "50002";
	/** ************************************************************************** */
	/** *****************************notify params****************************** */
	/** ************************************************************************** */ 
	public static final int EN_EAB_NTY_PARA_COOKIE =                1;
	/**
	 * Identifiers run in one unbroken sequence from EN_EAB_NTY_PARA_COOKIE at 1 to
	 * EN_EAB_NTY_PARA_DEPT_CODE at 69, one per field a notification can carry. Each value is
	 * itself the identifier, so renumbering any constant changes which field it names. A new field
	 * needs the next free number, 70, to keep the sequence free of clashes.
	 */
	public static final int EN_EAB_NTY_PARA_CONTACT_ID =            2;	
	public static final int EN_EAB_NTY_PARA_NAME =                  3;	
    public static final int EN_EAB_NTY_PARA_NATIVE_NAME =           4;	
    public static final int EN_EAB_NTY_PARA_NICK_NAME =             5;	
    public static final int EN_EAB_NTY_PARA_ACCOUNT =               6;	
    public static final int EN_EAB_NTY_PARA_SERVICE_NUMBER =        7;	
    public static final int EN_EAB_NTY_PARA_WORK_ID =               8;		
    public static final int EN_EAB_NTY_PARA_GENDER =                9;	
    public static final int EN_EAB_NTY_PARA_TITLE =                 10;	
    public static final int EN_EAB_NTY_PARA_COMPANY =               11;	
    public static final int EN_EAB_NTY_PARA_DEPARTMENT =            12;	
    public static final int EN_EAB_NTY_PARA_MOBILEPHONE =           13;	
    public static final int EN_EAB_NTY_PARA_FIXEDPHONE =            14;	
    public static final int EN_EAB_NTY_PARA_HOMEPHONE =             15;	
    public static final int EN_EAB_NTY_PARA_EXTENSION =             16;	
    public static final int EN_EAB_NTY_PARA_FAX =                   17;	
    public static final int EN_EAB_NTY_PARA_OHTERPHONE =            18;	
    public static final int EN_EAB_NTY_PARA_EMAIL =                 19;	
    public static final int EN_EAB_NTY_PARA_ZIPCODE =               20;	
    public static final int EN_EAB_NTY_PARA_HOMEPAGE =              21;	
    public static final int EN_EAB_NTY_PARA_ADDRESS =               22; 
    public static final int EN_EAB_NTY_PARA_SIGNATURE =             23;	
    public static final int EN_EAB_NTY_PARA_ETAGS =                 24;	
    public static final int EN_EAB_NTY_PARA_TYPE =                  25;	
    public static final int EN_EAB_NTY_PARA_OLD_GRP_NAME =          26;	
    public static final int EN_EAB_NTY_PARA_GRP_NAME =              27;	
    public static final int EN_EAB_NTY_PARA_GRP_ID =                28;	
    public static final int EN_EAB_NTY_PARA_NUMBER =                29;	
    public static final int EN_EAB_NTY_PARA_ARRAY_POINT =           30;	
    public static final int EN_EAB_NTY_PARA_GRP_ARRAY_POINT =       31;	
    public static final int EN_EAB_NTY_PARA_CONTACT_ARRAY_POINT =   32;
    public static final int EN_EAB_NTY_PARA_RSP_STATUS =            33;	
    public static final int EN_EAB_NTY_PARA_DEL_GRP_TYPE =          34;	
    public static final int EN_EAB_NTY_PARA_MEMBER_COUNT =          35;	
    public static final int EN_EAB_NTY_PARA_GRP_COUNT =             36;	
    public static final int EN_EAB_NTY_PARA_GRP_CONTACT_COUNT =     37;
    public static final int EN_EAB_NTY_PARA_URI =                   38;	
    public static final int EN_EAB_NTY_PARA_RESULT_CODE =           39;	
    public static final int EN_EAB_NTY_PARA_BASIC =                 40;	
    public static final int EN_EAB_NTY_PARA_ERROR_STATE_CODE =      41;
    public static final int EN_EAB_NTY_PARA_DESCRIPTION =           42;
    public static final int EN_EAB_NTY_PARA_BUFFER_ID =             43; 
    public static final int EN_EAB_NTY_PARA_DISPLAY_NAME =          44;
    public static final int EN_EAB_NTY_PARA_MEMBER_TYPE =           45;
    public static final int EN_EAB_NTY_PARA_START_PAGE =            46;
    public static final int EN_EAB_NTY_PARA_PAGE_SIZE =             47;	
    public static final int EN_EAB_NTY_PARA_TOTAL_PAGE =            48;	
    public static final int EN_EAB_NTY_PARA_TOTAL_COUNT =           49;	
    public static final int EN_EAB_NTY_PARA_POC_NUM =               50;	
    public static final int EN_EAB_NTY_PARA_MSG_NUM =               51;	
    public static final int EN_EAB_NTY_PARA_ATUO_TEL =              52;	
    public static final int EN_EAB_NTY_PARA_OFFICE_TEL =            53;	
    public static final int EN_EAB_NTY_PARA_SENCOND_HOME_TEL =      54;	
    public static final int EN_EAB_NTY_PARA_SENCOND_OFFICE_TEL =    55;	
    public static final int EN_EAB_NTY_PARA_SENCOND_MOBILE_TEL =    56;	
    public static final int EN_EAB_NTY_PARA_HOME_ADDRESS =          57;	
    public static final int EN_EAB_NTY_PARA_OFFICE_ADDRESS =        58;	
    public static final int EN_EAB_NTY_PARA_OTHER_ADDRESS =         59;	
    public static final int EN_EAB_NTY_PARA_AGE =                   60;	
    public static final int EN_EAB_NTY_PARA_BIRTHDAY =              61;	
    public static final int EN_EAB_NTY_PARA_INTEREST =              62;	
    public static final int EN_EAB_NTY_PARA_COUNTRY =               63;	
    public static final int EN_EAB_NTY_PARA_ZONE =                  64;	
    public static final int EN_EAB_NTY_PARA_CITY =                  65;	
    public static final int EN_EAB_NTY_PARA_BUFFER_COUNT =          66;	
    public static final int EN_EAB_NTY_PARA_DEPT_COUNT =            67;	
    public static final int EN_EAB_NTY_PARA_DEPT_NAME =             68;	
    public static final int EN_EAB_NTY_PARA_DEPT_CODE =             69;	
    /**
     * Listener for notifications, read only by eabCbSyncGroupNty and eabCbBuddyInviteNty and set
     * here through setNotifyCallback. The field is package-private, so any class in com.huawei.sci
     * can also read or replace it directly.
     */
    static NotifyCallback mNotifyCallback;
    /**
     * Listener for request outcomes. All twenty request dispatchers read this field on every call,
     * so replacing it takes effect from the next result delivered.
     */
    static RequestCallback mRequestCallback;
    /**
     * Implemented by the application to receive request outcomes. Each operation has a plain
     * ...Rsp method and a matching ...ErrRsp method, and both receive the buffer id of the result
     * data. Whatever int a method returns is handed back unchanged as the return value of the
     * dispatcher that called it.
     */
    public interface RequestCallback 
    { 
        int sciEabCbSearchEabRsp(int bufId); 
        
        int sciEabCbSearchEabErrRsp(int bufId);
        
        int sciEabCbQueryEabRsp(int bufId); 
        
        int sciEabCbQueryEabErrRsp(int bufId);
        
        int sciEabCbQueryPrvEabRsp(int bufId); 
        
        int sciEabCbQueryPrvEabErrRsp(int bufId);
        
        int sciEabCbModifyPrvEabRsp(int bufId); 
        
        int sciEabCbModifyPrvEabErrRsp(int bufId);
         
        int sciEabCbAddGroupRsp(int bufId);
        
        int sciEabCbAddGroupErrRsp(int bufId);
        
        int sciEabCbDelGroupRsp(int bufId);
        
        int sciEabCbDelGroupErrRsp(int bufId);
        
        int sciEabCbModGroupRsp(int bufId);
        
        int sciEabCbModGroupErrRsp(int bufId);
        
        int sciEabCbGroupAddContactRsp(int bufId);
        
        int sciEabCbGroupAddContactErrRsp(int bufId);
        
        int sciEabCbGroupDelContactRsp(int bufId);
        
        int sciEabCbGroupDelContactErrRsp(int bufId);
        
        int sciEabCbSearchStructureRsp(int bufId);
        
        int sciEabCbSearchStructureErrRsp(int bufId);
    }
    
    
    /**
     * Second listener type, kept apart from RequestCallback so that notification handling can be
     * registered or cleared on its own. Each method receives the buffer id of the notification
     * data, and its return value is passed back unchanged by the matching dispatcher.
     */
    public interface NotifyCallback
    { 
    	int sciEabCbSyncGroupNty(int bufId); 
    	int sciEabCbBuddyInviteNty(int bufId);
    }  

    /**
     * There is a single slot, so each call replaces the earlier request listener and only the last
     * one registered hears results. Passing null makes all twenty request dispatchers return 1.
     */
    public static void setRequestCallback(RequestCallback callback) 
    { 
        mRequestCallback = callback;
    }
    
    /**
     * The same rule holds for the notification slot: the last call wins, and null makes both
     * ...Nty dispatchers return 1.
     */
    public static void setNotifyCallback(NotifyCallback callback)
    { 
        mNotifyCallback = callback;
    }
    
    
    /**
     * Checks the request slot on each call. If a listener is set, the result of its
     * sciEabCbSearchEabRsp is returned as it is. If none is set, bufId is dropped and 1 is
     * returned, the same number as EAB_RESULT_CODE_CLIENT_ERROR. Every dispatcher below follows
     * this pattern and differs only in the listener method it calls.
     */
    public static int eabCbSearchEabRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbSearchEabRsp(bufId);
        } else {
            // A return of 1 means no listener was registered. A listener that itself returns 1
            // looks the same to the caller, so 1 alone cannot show which case happened.
            return 1;
        }
    }


    /**
     * Error counterpart of eabCbSearchEabRsp. It forwards to sciEabCbSearchEabErrRsp on the same
     * listener, with the same fallback of 1.
     */
    public static int eabCbSearchEabErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbSearchEabErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    
    
    /**
     * The query pair is routed through the same request slot. For example, with no listener set, a
     * call with bufId 5 returns 1 and the buffer id 5 goes nowhere.
     */
    public static int eabCbQueryEabRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbQueryEabRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbQueryEabErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbQueryEabErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    /**
     * The Prv query and modify pairs below route to their own listener methods, so a listener must
     * implement all four even if it only acts on some of them.
     */
    public static int eabCbQueryPrvEabRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbQueryPrvEabRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbQueryPrvEabErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbQueryPrvEabErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int eabCbModifyPrvEabRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbModifyPrvEabRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbModifyPrvEabErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbModifyPrvEabErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    
    /**
     * Group add, delete and modify outcomes each have a success and an error dispatcher. All six
     * share the single request listener.
     */
    public static int eabCbAddGroupRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbAddGroupRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbAddGroupErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbAddGroupErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int eabCbDelGroupRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbDelGroupRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbDelGroupErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbDelGroupErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    
    public static int eabCbModGroupRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbModGroupRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbModGroupErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbModGroupErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    /**
     * Member add and delete outcomes for a group. Like the others, these fall back to 1 when no
     * request listener is set.
     */
    public static int eabCbGroupAddContactRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbGroupAddContactRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbGroupAddContactErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbGroupAddContactErrRsp(bufId);
        } else {
            return 1;
        }
    }
    

    public static int eabCbGroupDelContactRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbGroupDelContactRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbGroupDelContactErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbGroupDelContactErrRsp(bufId);
        } else {
            return 1;
        }
    }
    
    /**
     * Last request pair. With it, every method of RequestCallback has exactly one dispatcher here.
     */
    public static int eabCbSearchStructureRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbSearchStructureRsp(bufId);
        } else {
            return 1;
        }
    }
    
    public static int  eabCbSearchStructureErrRsp(int bufId) {
        if (null != mRequestCallback) {
            return mRequestCallback.sciEabCbSearchStructureErrRsp(bufId);
        } else {
            return 1;
        }
    }

    
    /**
     * Reads the notification slot, not the request slot, so registering only a RequestCallback
     * does not deliver this. With no NotifyCallback set it returns 1.
     */
    public static int eabCbSyncGroupNty(int bufId) {
        if (null != mNotifyCallback) {
            return mNotifyCallback.sciEabCbSyncGroupNty(bufId);
        } else {
            return 1;
        }
    }
    
    /**
     * The same notification slot and the same fallback of 1 as eabCbSyncGroupNty. The buffer id is
     * passed through untouched.
     */
    public static int eabCbBuddyInviteNty(int bufId) {
        if (null != mNotifyCallback) {
            return mNotifyCallback.sciEabCbBuddyInviteNty(bufId);
        } else {
            return 1;
        }
    }    
}
