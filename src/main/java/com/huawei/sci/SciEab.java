package com.huawei.sci;

/**
 * Native interface of the enterprise address book (EAB).
 * <br>
 * <b>Description</b> <br>
 * <pre>
 *<b>共用体释义</b><br>
    Paramiters         Description <br>
    long(validate)     唯一流水，回调传回 <br>
</pre>
 * <br>
 * <b>程序的实现思想</b><br>
 * <pre>
    在平台进行处理
    </pre>
 */
public class SciEab {
    /*================== 1.native interface =====================
     * ==========================================================
     * 1.1 for sci call 
     */
    private native static int eabInit();


    /**
     * Public, unlike eabInit, so it can be called directly. Nothing shown here checks that
     * eabInital ran first.
     */
    public native static int eabDestroy();

    
    /**
     * <b>description：get random group ID</b><br>
     * <pre>
     *  获取群组的ID（Call）
     * </pre>
     */
    public native static String getRandomGroupId();

           
    /**
     * <b>description：修改联系人信息</b><br>
     * <pre>
     * @param handle  会话句柄 唯一流水
     * @return 错误码
     *  </pre>
     */
    public native static int modifyEab(long handle, int modifyType);
    
    
    /**
     * <b>description：查询联系人信息</b><br>
     * <pre>
     * @param handle  会话句柄 唯一流水
     * @return 错误码
     * </pre>
     */
    public native static int queryEab(long handle, int queryType, int queryId);
    
    
    /**
     * <b>description：搜索联系人信息</b><br>
     * <pre>
     * @param handle  会话句柄 唯一流水
     * @return 错误码
     * </pre>
     */
    public native static int searchEab(long handle, int searchType, int orderFlag, int searchCount,  String nextPageUri);
    
    
    /** ************************************************************************** **/
    /** *******************************group config******************************* **/
    /** ************************************************************************** **/
    public native static int queryGroupEab(long handle, int flag, int groupId, String groupUri, int groupVisiableOnly);
    

    public native static int addContactGroup(long handle, String queryUri, String modifyDatas);
    
    
    /** ************************************************************************** **/
    /** ***************************** group manager ****************************** **/
    /** ************************************************************************** **/
    public native static int delContactGroup(long handle, String delUri);
    
    public native static int modContactGroup(long handle, String modUri, String modData);
  
    
    /**
     * The handle comes first here, as in every SciEab request, while SciGroup takes it last.
     */
    public native static int contactGroupAddMember(long handle, String modUri, String addDatas, int cmdId);
    
    /**
     * Takes the same argument list as contactGroupAddMember, including the parameter named
     * addDatas.
     */
    public native static int contactGroupDelMember(long handle, String modUri, String addDatas, int cmdId);
    
    /** ************************************************************************** 
     * FUNC: searchEnterpriseStructure
     */ 
    public native static int searchEnterpriseStructure(long handle, int index, int flag, int searchCount, String structureUri);
    
    
    /** ************************************************************************** 
     * set sci config parameter
     */
    public native static int setConfigValue(int paraName, int paraIndex, String paraValue);
    
    
        
    /** ************************************************************************** 
     * get sci config parameter
     */   
    public native static String getConfigValue(int paraName, int index);

    
    /**
     * Loads hw_sys, eab and sci_eab, then calls eabInit. eabInit is private native, so this is the
     * only way in this class to reach it. The libraries must be loaded before the native call, or
     * the JVM has no code to bind it to and eabInit throws UnsatisfiedLinkError.
     */
    public static int eabInital()
    {
    	SciSys.loadLib("hw_sys");
    	SciSys.loadLib("eab");   	
        SciSys.loadLib("sci_eab");            
        return SciEab.eabInit();
    }

}
