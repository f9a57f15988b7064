package com.huawei.rcs.message;

import android.content.Context;

/**
 * One stored message of a group chat. The id, thread, address, body, read, type, date, status and
 * global fields belong to BaseMessageEntry.
 */
public class GroupMessageEntry extends BaseMessageEntry {

    private int operatecode;
    private int errorcode;
    private String metadata;
    private String refferedByUri;

    /**
     * 构造函数
     *
     * @param i_id id
     * @param i_threadid 群组线程号
     * @param i_address 地址
     * @param i_body 内容
     * @param i_read 是否已读
     * @param i_type 消息类型
     * @param i_date 本地时间
     * @param i_status 消息状态
     * @param i_operatecode 操作类型
     * @param i_errorcode 错误代码
     * @param i_metadata 元数据信息
     * @param i_gmsgid 全球消息号
     * @param i_globaldate 全球时间
     */
    public GroupMessageEntry(Context context, long i_id, long i_threadid,
            String i_address, String i_body, int i_read, int i_type,
            long i_date, int i_status, int i_operatecode, int i_errorcode,
            String i_metadata, String i_gmsgid, String i_globaldate) {
        // refferedByUri is not a constructor argument and stays null until setRefferedByUri is
        // called.
        super(context);
        mId = i_id;
        thread_id = i_threadid;
        address = i_address;
        body = i_body;
        read = i_read;
        type = i_type;
        date = i_date;
        status = i_status;
        operatecode = i_operatecode;
        errorcode = i_errorcode;
        metadata = i_metadata;
        // The signature takes i_gmsgid before i_globaldate, so callers must keep that order; both
        // are Strings and a swap would still compile.
        globalDate = i_globaldate;
        globalmsgid = i_gmsgid;
    }

    /**
     * 获取操作类型
     *
     * @return operatecode
     */
    public int getOperateCode() {
        return operatecode;
    }

    /**
     * 获取错误类型
     *
     * @return errorcode
     */
    public int getErrorCode() {
        return errorcode;
    }

    /**
     * 获取元数据
     *
     * @return metaData
     */
    public String getMetaData() {
        return metadata;
    }

    /**
     * 设置操作类型
     *
     * @param i_operatecode 操作类型
     */
    public void setOperateCode(int i_operatecode) {
        operatecode = i_operatecode;
    }

    /**
     * 设置错误类型
     *
     * @param i_errorcode 错误类型
     */
    public void setErrorCode(int i_errorcode) {
        errorcode = i_errorcode;
    }

    /**
     * 设置元数据
     *
     * @param i_metadata 元数据
     */
    public void setMetaData(String i_metadata) {
        metadata = i_metadata;
    }
    public String getRefferedByUri()
    {
    	return refferedByUri;
    }
    public void setRefferedByUri(String s)
    {
    	refferedByUri = s;
    }
}
