/*
 * Codes passed as status_code to handleMessage. Values 1 to 4 report failed single or group sends.
 * Values 5 to 13 ask for a resend, a group recreate or rejoin, or report that all group messages
 * failed.
 */
package com.huawei.rcs.message;

public interface ICommonCallback {
    int STATUS_SINGLE_MESSAGE_SEND_FAIL = 1;
    int STATUS_SINGLE_FILE_SEND_FAIL = 2;
    int STATUS_GROUP_MESSAGE_SEND_FAIL = 3;
    int STATUS_GROUP_FILE_SEND_FAIL = 4;
    int CMD_SINGLE_RESEND_MESSAGE = 5;
    int CMD_SINGLE_RESEND_LOCATION = 6;
    int CMD_SINGLE_RESEND_FILE = 7;
    int CMD_GROUP_RESEND_MESSAGE = 8;
    int CMD_GROUP_RESEND_FILE = 9;
    int CMD_GROUP_RECREATE = 10;
    int CMD_GROUP_RESEND_LOCATION = 11;
    int CMD_GROUP_MESSAGE_ALL_FAIL = 12;
    int CMD_GROUP_REJOIN = 13;
    void handleMessage(int status_code, long threadId, long imMode, Object msgItem);
}
