package com.huawei.rcs.eab;

/**
 * EabContactSummary.
 * <p>
 * List head simple content class, not including phone number and email address information.
 */
public class EabContactSummary {

    /**
     * Every field stays null until its setter runs. Phone and email are not kept here, so they
     * must be read from EabContact.
     */
    private String name;

    private String account;

    private String uri;

    private String sortkey;

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Get contact name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Get contact uri, not the account, usually uri is "sip"@"domain" .
     * 
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    protected void setAccount(String account) {
        this.account = account;
    }

    /**
     * Get contact phone number or SIP ID,the number is associated with the SIM number, contains default country code.
     * 
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * This class spells the setter setSortKey, while EabContact uses setSortkey. Code copying
     * between the two must use each class's spelling.
     */
    protected void setSortKey(String sortkey) {
        this.sortkey = sortkey;
    }

    /**
     * Get sort key.
     * 
     * @return sortkey
     */
    public String getSortKey() {
        return sortkey;
    }
}
