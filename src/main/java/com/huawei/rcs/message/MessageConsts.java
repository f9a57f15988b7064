/*
 * Collects the constants shared by code that reads and writes the message content provider. These
 * are the base content URI and the table URIs built from it, the column names of chat, group,
 * member, file and favourite rows, and the integer or string codes stored in those columns. The
 * base URI is built once, during class initialisation, from the authority JoynMessageProvider
 * reports. Each nested URI class appends one path segment to it, so loading any of them first
 * initialises this class. Equal names in different code tables often mean different numbers:
 * INCOMING is 0 in MessageDirection but 1 in GroupDirection, so read a value with the table that
 * wrote it.
 */
package com.huawei.rcs.message;

import android.net.Uri;

import com.huawei.rcs.message.provider.JoynMessageProvider;

public class MessageConsts {
    /**
     * Not final, but CONTENT_URI is computed from it once during initialisation, so assigning it
     * later changes no URI in this class.
     */
    static String AUTHORITY = JoynMessageProvider.getAuth();
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Type {
        public static final int ALL = 0;
        public static final int INBOX = 1;
        public static final int SENT = 2;
        public static final int DRAFT = 3;
        public static final int OUTBOX = 4;
        public static final int FAILED = 5;
        public static final int QUEUED = 6;
    }

    public static final class ChatType {
        public static final int SINGLE = 1;
        public static final int GROUP = 2;
        public static final int MASS = 3;
    }

    /**
     * Protected, so only this package and subclasses can read it; its 0/1 numbering differs from
     * the 1/2 of GroupDirection and FileDirection.
     */
    protected static final class MessageDirection {
        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;
    }

    public static class Chat {
        public static final String ID = "_id";
        public static final String CONVERSATION_ID = "thread_id";
        public static final String MESSAGE_ID = "msg_id";
        public static final String CONTACT_NUMBER = "address";
        public static final String BODY = "body";
        public static final String TYPE = "type";
        public static final String MESSAGE_STATUS = "status";
        public static final String TIMESTAMP = "date";
        public static final String READ = "read";
        public static final String GLOBAL_MESSAGE_ID = "global_id";
        public static final String GLOBAL_MESSAGE_DATE = "global_date";
        public static final String MESSAGE_TYPE = "im_type";
        /**
         * These three keys are protected, so only this package and subclasses of Chat can name
         * them.
         */
        protected static final String TOTAL_NUMBER = "totalNumber";
        protected static final String REF_NUMBER = "RefNumber";
        protected static final String CURRENT_NUMBER = "currentNumber";
    }

    public static class ChatContentUri {
        public static final Uri ALL_MESSAGE = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "chat");
        public static final Uri CONVERSATION = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "thread");
        public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "conversation_message");
        public static final Uri CONTACT_MESSAGE = Uri
                .withAppendedPath(MessageConsts.CONTENT_URI,
                        "contact_message");
    }

    public static final class ChatConversation {
        public static final String ID = "_id";
        public static final String CHAT_URI = "chat_uri";
        public static final String TIMESTAMP = "date";
    }

    /**
     * RECEIVED through FAILED are distinct single bits (4, 8, 16, 32, 64), so any set of them fits
     * in one int and can be tested with bitwise AND. READ and COMPLETE are both 0, the empty set,
     * and cannot be told apart from each other or from a value with no bit set. NONE is -1, all
     * bits set, so it passes every AND test.
     */
    public static final class MessageStatus {
        static final int NONE = -1;
        static final int COMPLETE = 0;
        public static final int READ = 0;
        public static final int RECEIVED = 4;
        public static final int DELIVERED = 1 << 3;
        public static final int SENT = 1 << 4;
        public static final int SENDING = 1 << 5;
        public static final int FAILED = 1 << 6;
    }

    /**
     * service type
     */
    public static final class MessageType {
        /**
         * MessageEntry repeats each of these strings in its SERVICE_TYPE_ constants and its
         * attachment lookup compares against those copies, so a change here has to be made there
         * too.
         */
        public static final String IMAGE = "rcs.image";
        public static final String VIDEO = "rcs.video";
        public static final String PTT = "rcs.ptt";
        public static final String VCARD = "rcs.vcard";
        public static final String LOCATION = "rcs.location";
        public static final String FILE = "rcs.file";

        /**
         * All begin with rcs.im except SYSTEM and IPSMS, so a prefix test on rcs.im also matches
         * the suffixed forms such as rcs.im.offline_store.
         */
        public static final class ImType {
            public static final String NORMAL = "rcs.im";
            public static final String OFFLINE_STORE = "rcs.im.offline_store";
            public static final String SYSTEM = "rcs.sysim";
            public static final String OFFLINE_SMS = "rcs.im.offline_sms";
            public static final String FORCE_SMS = "rcs.im.force_sms";
            public static final String IPSMS = "rcs.ipsms";
        }
    }

    public static final class GroupConversation {
        public static final String ID = "_id";
        public static final String GROUP_ID = "global_group_id";
        public static final String SUBJECT = "subject";
        public static final String CHAT_URI = "chat_uri";
        public static final String TIMESTAMP = "date";
        public static final String STATUS = "status";
        /**
         * Stored under the column name type, the same name Chat.TYPE and File.DIRECTION use.
         */
        public static final String DIRECTION = "type";
        public static final String OWNER_NUMBER = "owner_addr";
        public static final String DATA1 = "is_saved_to_contact"; // is save to
        // default
        // contact;
        public static final String DATA2 = "is_disp_in_chat_list"; // is display
        // in the chat
        // list;
        static final String NAME = "name";
    }

    public static final class GroupContentUri {
        public static final Uri CONVERSATION = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "group_conversation");
        public static final Uri CONVERSATION_GROUP_ID = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "conversation_group_id");
        public static final Uri ALL_MESSAGE = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "group_all_message");
        public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "group_conversation_message");
        public static final Uri ALL_MEMBER = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "group_all_member");
        public static final Uri CONVERSATION_MEMBER = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "group_conversation_member");
    }

    public static class GroupDirection {
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
    }

    /**
     * Consecutive codes from 0 to 6, not bit flags, so compare them with equality rather than
     * masking.
     */
    public static class GroupStatus {
        public static final int INVALID = 0;
        public static final int READY = 1;
        public static final int NEEDACTIVE = 2;
        public static final int END = 3;
        public static final int NEEDEND = 4;
        public static final int REJECTED = 5;
        public static final int DUMMY_END = 6;
    }

    /**
     * The conversation id is stored under thread_id as in Chat, but the member's number is under
     * rcs_id rather than address.
     */
    public static final class GroupMember {
        public static final String ID = "_id";
        public static final String CONTACT_NUMBER = "rcs_id";
        public static final String NICKNAME = "nickname";
        public static final String CONVERSATION_ID = "thread_id";
        public static final String STATUS = "status";
        public static final String ROLE = "role";
    }

    /**
     * Declared out of numeric order: PENDING is 4, DISCONNECTING 5 and REJECTED 6, and only
     * REJECTED is protected.
     */
    public static class GroupMemberStatus {
        public static final int DEFAULT =0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
        public static final int DELETED = 3;
        public static final int PENDING = 4;
        protected static final int REJECTED = 6;
        public static final int DISCONNECTING = 5;
    }

    public static class GroupMemberRole {
        public static final int ROLE_NONE = 0;
        public static final int ROLE_PARTICIPANT = 1;
        public static final int ROLE_INITIATOR = 2;
    }

    /**
     * Media codes fill 100 to 111 in pairs, each receive code one above its send code: FILE
     * 100/101 (0x65), IMAGE 102/103, PTT 104/105, VCARD 106/107, LOCATION 108/109, VIDEO 110/111
     * (0x6f). Text uses 1, 3 and 4, member events 50 to 53, group events 60 and 61, and CLEAR_MARK
     * 30 (0x1e).
     */
    public static final class GroupMessageType {
        public static final int TEXT_RECV = 1;
        protected static final int TEXT_DRAFT = 3;
        public static final int TEXT_SEND = 4;
        public static final int VIDEO_RECV = 0x6f;
        public static final int VIDEO_SEND = 110;
        public static final int LOCATION_RECV = 109;
        public static final int LOCATION_SEND = 108;
        public static final int VCARD_RECV = 107;
        public static final int VCARD_SEND = 106;
        public static final int PTT_RECV = 0x69;
        public static final int PTT_SEND = 104;
        public static final int IMAGE_RECV =  0x67;
        public static final int IMAGE_SEND = 0x66;
        public static final int FILE_RECV = 0x65;
        public static final int FILE_SEND = 100;
        public static final int CLEAR_MARK = 0x1e;
        public static final int MEMBER_INIVTE = 0x34;
        public static final int MEMBER_REJECT = 0x35;
        /**
         * MEMBER_ENTER (50) and MEMBER_LEAVE (51) are numerically below INVITE (52) and REJECT
         * (53), though declared after them.
         */
        public static final int MEMBER_ENTER = 0x32;
        public static final int MEMBER_LEAVE = 0x33;
        public static final int GROUP_INIVTE = 0x3c;
        public static final int GROUP_END = 0x3d;
        /**
         * At 130 it lies above every other code in this table, so it matches none of them.
         */
        public static final int NONE = 130;
    }

    /*
     * file data
     */
    public static final class File {
        public static final String ID = "_id";
        public static final String TYPE = "file_type";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_SIZE = "file_size";
        /**
         * As in GroupConversation, direction is stored under column type, and several keys differ
         * from their columns, e.g. CONTACT_NUMBER is peer_uri and FILE_CONTENT is file_path.
         */
        public static final String DIRECTION = "type";
        public static final String CONTACT_NUMBER = "peer_uri";
        public static final String FILE_CONTENT = "file_path";
        public static final String FILE_ICON = "compress_path";
        public static final String DURATION = "file_duration";
        public static final String CHAT_TYPE = "chat_type";
        public static final String CONVERSATION_ID = "thread_id";
        public static final String FILE_VALIDITY = "file_validity";
        public static final String MESSAGE_ID = "msg_id";
        public static final String TRANSFERRED = "transfer_progress";
        public static final String STATE = "transfer_status";
        public static final String TRANSFER_PROTOTOL = "transfer_type";
        public static final String GLOBAL_TRANSFER_ID = "global_trans_id";
        public static final String FILE_DOWNLOAD_URL = "file_download_url";
        protected static final String CONTACT_NAME = "peer_name";
        static final String TRANSFER_ID = "transfer_id";
    }

    public static final class FileContentUri {
        public static final Uri FILE_ALL = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "file");
        public static final Uri FILE_MESSAGE_ID = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "file_message_id");
        public static final Uri FILE_CONVERSATION_ID = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "file_conversation_id");
        public static final Uri FILE_GROUP_MESSAGE_ID = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "file_group_message_id");
        public static final Uri FILE_GROUP_CONVERSATION_ID = Uri.withAppendedPath(
                MessageConsts.CONTENT_URI, "file_group_conversation_id");
    }

    /**
     * UNKNOWN is 2 rather than 0, so an unset int field reads as MSRP.
     */
    public static final class TransferPrototol {
        public static final int MSRP = 0;
        public static final int HTTP = 1;
        public static final int UNKNOWN = 2;
    }

    /**
     * Ten consecutive codes from 0 to 9; an unset int field reads as READY.
     */
    public static final class FileStatus {
        public static final int READY = 0;
        public static final int ACCEPTED = 1;
        public static final int TRANSFERRING = 2;
        public static final int COMPLETED = 3;
        public static final int CANCELED = 4;
        public static final int REJECTED = 5;
        public static final int TERMINATED = 6;
        public static final int FAILED = 7;
        public static final int DELIVERED = 8;
        public static final int DISPLAYED = 9;
    }

    public static class FileDirection {
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
    }

    /**
     * Plain codes, not bits: SENDING is 0, 3 is unassigned, and SENT is 1 here but 16 in
     * MessageStatus.
     */
    public static final class GroupMessageStatus {
        public static final int SENDING = 0x0;
        public static final int SENT = 0x1;
        public static final int RECEIVED = 0x2;
        public static final int FAILURE = 0x4;
        public static final int FT_RECVING = 0x5;
        public static final int FT_RECVED = 0x6;
    }

    public static final class FavoriteMessage {
        public static final String ID = "_id";
        public static final String DATE = "date";
        public static final String TYPE = "type";
        public static final String GROUP_CHAT_URI = "group_chat_uri";
        public static final String THREAD_ID = "thread_id";
        public static final String ADDRESS = "address";
        public static final String BODY = "body";
        public static final String GROUP_NAME = "group_name";
        public static final String COLLECTDATE = "collectdate";
        public static final String SUBJECT = "subject";
        public static final String CHATTYPE = "chat_type";
        public static final String ISSENDER = "issender";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_TYPE = "file_type";
        public static final String CONVERSATION_ID = "conversation_id";
        public static final String CONTRIBUTION_ID = "contribution_id";
    }

}
