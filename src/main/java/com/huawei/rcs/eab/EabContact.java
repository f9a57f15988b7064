package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.log.LogApi;

import java.io.Serializable;
import java.util.List;

/**
 * Contact class default value is null, do not support removing property in contacts feature, so all setting methods
 * defined protected permission.
 */

public class EabContact implements Serializable {
    /**
     * Bump this when a field change makes older serialized contacts unreadable. A mismatched value
     * makes deserialization throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so subclasses log under the same tag.
     */
    protected static final String TAG = "EAB_EabContact";

    /**
     * Every reference field starts as null, age as 0 and isStranger as false. No constructor fills
     * them, so a contact stays empty until the protected setters run.
     */
    private String uri;

    private String account;

    private String serviceNumber;// service number

    private String name;// * Name;

    private String nativeName;// * Native name;

    private String workId;// * WorkId;

    private String fixedPhone;// * FixedPhone;

    private String mobilePhone;// * MobilePhone;

    private String otherPhone;// * OtherPhone;

    private String email;// * Email;

    private String zipcode;// * Zipcode;

    private String extension;// * Extension;

    private String address;// * Address;

    private String signature;// * Signature;

    private String gender;// * Gender;

    private String title;// * Title;

    private String company;// * Company;

    private String department;// * Department;

    private String fax;// * Fax;

    private String etag;// * Etag;

    private String timeStamp;// * TimeStamp;

    private String pinyin;// * PinYin;

    private String sortkey;// * SortKey;

    /**
     * This list is serialized along with the contact. Every EabGroup in it must itself be
     * Serializable, or writing the contact throws NotSerializableException.
     */
    private List<EabGroup> groupList;// * Group List

    /**
     * Defaults to false, so a contact whose flag was never set reads as a server card under the
     * getIsStranger contract.
     */
    private boolean isStranger;// * whether the contact is a stranger

    private String pocNum;// * poc address

    private String msgNum;// * IM address

    // autotel
    private String autoTel;

    // office phone
    private String officeTel;

    // home
    private String homeTel;

    // second home
    private String secondHomeTel;

    // second office
    private String secondOfficeTel;

    // second mobile
    private String secondMobileTel;

    // home address
    private String homeAddress;

    // office address
    private String officeAddress;

    // other address
    private String otherAddress;

    // age
    private int age;

    // birthday
    private String birthday;

    // interest
    private String interest;

    // country
    private String country;

    // zone
    private String zone;

    // city
    private String city;

    /**
     * Builds one map entry per scalar field; groupList is not included. A null contact returns
     * null rather than an empty map, so callers must check the result before using it.
     */
    protected static ContentValues getContentValues(EabContact contact) {
        if (contact == null) {
            LogApi.d(TAG, "getContentValues contact is null.");
            return null;
        }
        // ContentValues keeps a key even when its value is null, so every key below is always
        // present. Unset fields carry null instead of being left out, and a write with this map
        // stores null for them.
        ContentValues contentValues = new ContentValues();
        // Keys are copied with their exact spelling and case, for example "PinYin" and "SortKey"
        // rather than the field names. Any reader of this map must use the same strings.
        contentValues.put("Name", contact.getName());
        contentValues.put("NativeName", contact.getNativeName());
        contentValues.put("Account", contact.getAccount());
        contentValues.put("ServiceNumber", contact.getServiceNumber());
        contentValues.put("Uri", contact.getUri());
        contentValues.put("WorkId", contact.getWorkId());
        contentValues.put("Gender", contact.getGender());
        contentValues.put("Title", contact.getTitle());
        contentValues.put("Company", contact.getCompany());
        contentValues.put("Department", contact.getDepartment());

        contentValues.put("MobilePhone", contact.getMobilePhone());
        contentValues.put("FixedPhone", contact.getFixedPhone());
        contentValues.put("OtherPhone", contact.getOtherPhone());
        contentValues.put("Fax", contact.getFax());
        contentValues.put("Extension", contact.getExtension());
        contentValues.put("Email", contact.getEmail());
        contentValues.put("Zipcode", contact.getZipcode());
        contentValues.put("Address", contact.getAddress());
        contentValues.put("Signature", contact.getSignature());
        contentValues.put("PinYin", contact.getPinYin());
        contentValues.put("SortKey", contact.getSortkey());

        // IsStranger is always written as true or false and never null, because the field is a
        // primitive. Age is primitive too, so a contact whose age was never set writes 0, which
        // looks the same as an explicit 0.
        contentValues.put("IsStranger", contact.getIsStranger());
        // Etag and TimeStamp have only protected getters, yet they leave the class through this
        // map like the public fields.
        contentValues.put("Etag", contact.getEtag());
        contentValues.put("TimeStamp", contact.getTimeStamp());

        contentValues.put("PocNum", contact.getPocNum());
        contentValues.put("MsgNum", contact.getMsgNum());

        // autotel
        contentValues.put("AutoTel", contact.getAutoTel());

        // office phone
        contentValues.put("OfficeTel", contact.getOfficeTel());

        // home
        contentValues.put("HomeTel", contact.getHomeTel());

        // second home
        contentValues.put("SecondHomeTel", contact.getSecondHomeTel());

        // second office
        contentValues.put("SecondOfficeTel", contact.getSecondOfficeTel());

        // second mobile
        contentValues.put("SecondMobileTel", contact.getSecondMobileTel());

        // home address
        contentValues.put("HomeAddress", contact.getHomeAddress());

        // office address
        contentValues.put("OfficeAddress", contact.getOfficeAddress());

        // other address
        contentValues.put("OtherAddress", contact.getOtherAddress());

        // age
        contentValues.put("Age", contact.getAge());

        // birthday
        contentValues.put("Birthday", contact.getBirthday());

        // interest
        contentValues.put("Interest", contact.getInterest());

        // country
        contentValues.put("Country", contact.getCountry());

        // zone
        contentValues.put("Zone", contact.getZone());

        // city
        contentValues.put("City", contact.getCity());

        return contentValues;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Get contact name.
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    protected void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    /**
     * Get contact native name.
     * 
     * @return nativeName
     */
    public String getNativeName() {
        return nativeName;
    }

    protected void setAccount(String account) {
        this.account = account;
    }

    /**
     * Get contact phone number or SIP ID,the number is associated with the SIM number, contains default country code.
     * 
     * @return account
     */
    public String getAccount() {
        return account;
    }

    protected void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    /**
     * Get service number.
     * 
     * @return ServiceNumber
     */
    public String getServiceNumber() {
        return serviceNumber;
    }

    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Get contact uri, not the account, usually uri is "sip"@"domain" .
     * 
     * @return uri
     */
    public String getUri() {
        return uri;
    }

    protected void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * Get work ID, the contact's unique key.
     * 
     * @return workId
     */
    public String getWorkId() {
        // This class does not enforce the uniqueness the comment above describes. workId is a
        // plain field that may be null or repeated across contacts.
        return workId;
    }

    protected void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Get gender.
     * 
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get contact title, such as special salute.
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    protected void setCompany(String company) {
        this.company = company;
    }

    /**
     * Get company last place of work, the organization name.
     * 
     * @return company
     */
    public String getCompany() {
        return company;
    }

    protected void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Get department.
     * 
     * @return department
     */
    public String getDepartment() {
        return department;
    }

    protected void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Get cell phone number.
     * 
     * @return mobilePhone
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    protected void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    /**
     * Get fixed phone number.
     * 
     * @return fixedPhone
     */
    public String getFixedPhone() {
        return fixedPhone;
    }

    protected void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    /**
     * Get pager phone number.
     * 
     * @return otherPhone
     */
    public String getOtherPhone() {
        return otherPhone;
    }

    protected void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * Get fax number.
     * 
     * @return fax
     */
    public String getFax() {
        return fax;
    }

    protected void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Get extension number.
     * 
     * @return extension
     */
    public String getExtension() {
        return extension;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get contact email address.
     * 
     * @return email
     */
    public String getEmail() {
        return email;
    }

    protected void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Get contact address zip code.
     * 
     * @return zipcode
     */
    public String getZipcode() {
        return zipcode;
    }

    protected void setAddress(String address) {
        this.address = address;
    }

    /**
     * Get company office contact address.
     * 
     * @return address
     */
    public String getAddress() {
        return address;
    }

    protected void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Get contact slogan,such as IM state.
     * 
     * @return signature
     */
    public String getSignature() {
        return signature;
    }

    protected void setIsStranger(boolean isStranger) {
        this.isStranger = isStranger;
    }

    /**
     * True when user save a stranger contact to EABcard folder; False only when the contact is server card.
     * 
     * @return isStranger
     */
    public boolean getIsStranger() {
        // Returns false for a contact on which setIsStranger was never called.
        return isStranger;
    }

    protected void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Only this package and subclasses can call this getter. The etag is still exposed through
     * getContentValues and serialization.
     */
    protected String getEtag() {
        return etag;
    }

    protected void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    protected String getTimeStamp() {
        return timeStamp;
    }

    protected void setGroupList(List<EabGroup> groupList) {
        // Stores the caller's list itself, not a copy. Later changes to that list show up in this
        // contact.
        this.groupList = groupList;
    }

    /**
     * Get the list of contact's group.
     * 
     * @return groupList
     */
    public List<EabGroup> getGroupList() {
        // Returns the stored list itself, or null when none was set. A caller that modifies it
        // changes this contact.
        return groupList;
    }

    protected void setPinYin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Protected like getEtag; the value is still written out under the key "PinYin".
     */
    protected String getPinYin() {
        return pinyin;
    }

    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    protected String getSortkey() {
        return sortkey;
    }

    /**
     * get poc num.
     * 
     * @return String the poc num
     */
    public String getPocNum() {
        return pocNum;
    }

    protected void setPocNum(String pocNum) {
        this.pocNum = pocNum;
    }

    /**
     * get msg num.
     * 
     * @return String the msg num
     */
    public String getMsgNum() {
        return msgNum;
    }

    protected void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }

    /**
     * getAutoTel.
     * 
     * @return String AutoTel
     */
    public String getAutoTel() {
        return autoTel;
    }

    protected void setAutoTel(String autoTel) {
        this.autoTel = autoTel;
    }

    /**
     * getOfficeTel.
     * 
     * @return String officeTel
     */
    public String getOfficeTel() {
        return officeTel;
    }

    protected void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    /**
     * getHomeTel.
     * 
     * @return String homeTel
     */
    public String getHomeTel() {
        return homeTel;
    }

    protected void setHomeTel(String homeTel) {
        this.homeTel = homeTel;
    }

    /**
     * getSecondHomeTel.
     * 
     * @return String secondHomeTel
     */
    public String getSecondHomeTel() {
        return secondHomeTel;
    }

    protected void setSecondHomeTel(String secondHomeTel) {
        this.secondHomeTel = secondHomeTel;
    }

    /**
     * getSecondOfficeTel.
     * 
     * @return String secondOfficeTel
     */
    public String getSecondOfficeTel() {
        return secondOfficeTel;
    }

    protected void setSecondOfficeTel(String secondOfficeTel) {
        this.secondOfficeTel = secondOfficeTel;
    }

    /**
     * getSecondMobileTel.
     * 
     * @return String secondMobileTel
     */
    public String getSecondMobileTel() {
        return secondMobileTel;
    }

    protected void setSecondMobileTel(String secondMobileTel) {
        this.secondMobileTel = secondMobileTel;
    }

    /**
     * getHomeAddress.
     * 
     * @return String homeAddress
     */
    public String getHomeAddress() {
        return homeAddress;
    }

    protected void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    /**
     * getOfficeAddress.
     * 
     * @return String officeAddress
     */
    public String getOfficeAddress() {
        return officeAddress;
    }

    protected void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    /**
     * getOtherAddress.
     * 
     * @return String otherAddress
     */
    public String getOtherAddress() {
        return otherAddress;
    }

    protected void setOtherAddress(String otherAddress) {
        this.otherAddress = otherAddress;
    }

    /**
     * getAge.
     * 
     * @return int age
     */
    public int getAge() {
        return age;
    }

    protected void setAge(int age) {
        this.age = age;
    }

    /**
     * getBirthday.
     * 
     * @return String birthday
     */
    public String getBirthday() {
        return birthday;
    }

    protected void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * getInterest.
     * 
     * @return String interest
     */
    public String getInterest() {
        return interest;
    }

    protected void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * getCountry.
     * 
     * @return String country
     */
    public String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    /**
     * getZone.
     * 
     * @return String zone
     */
    public String getZone() {
        return zone;
    }

    protected void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * getCity.
     * 
     * @return String city
     */
    public String getCity() {
        return city;
    }

    protected void setCity(String city) {
        this.city = city;
    }
}
