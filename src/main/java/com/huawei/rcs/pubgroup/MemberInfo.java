/*
 * Plain holder for one row of PubGroupMappingTable, with every field at its default until set, so
 * a new instance has a null uri and status 0. It is Serializable so that a PubGroup carrying a
 * member list stays serializable.
 */
package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * A member of a public group: its uri, status (PUBGROUP_MEMBER_STATUS_*), whether it owns the
 * group, and the display name it uses there.
 */
public class MemberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uri;
    private int status;
    /**
     * Stored as IsOwner 1 or 0, and read back as true for any nonzero value.
     */
    private boolean isOwner;
    private String myDisplayName;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getMyDisplayName() {
        return myDisplayName;
    }

    public void setMyDisplayName(String myDisplayName) {
        this.myDisplayName = myDisplayName;
    }
}
