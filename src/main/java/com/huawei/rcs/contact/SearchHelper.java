/*
 * Searches the phone list cached in ContactsManager and the device contacts provider for entries
 * matching typed text, records the hit position in a SearchMatchInfo and returns the matches. Each
 * keyword becomes a regex in which every character may be followed by an optional backtick, so a
 * match can span the backtick-separated pieces of the short and full letter forms. The dial-plate
 * variant also lets each digit stand for its keypad letters. getMatchInfo tries name, number,
 * short letter and full letter in that order, and the first hit wins. searchContact keeps one hit
 * per contact id and then adds matching contacts that have no phone number.
 */
package com.huawei.rcs.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper类，用于简化搜索工作。
 * 
 */
public class SearchHelper
{
    private static final String TAG = "Contact_SearchHelper";
    
    private static final int HAS_PHONE_NUMBER = 1; //contact有电话号码
    
    /**
     * The index is the digit's value, so '7' picks "[7PQRS]", which matches the digit itself or
     * any of its keypad letters.
     */
    private static String[] NUM_TO_LETTER_ARR = { "[0]", "[1]", "[2ABC]",
            "[3DEF]", "[4GHI]", "[5JKL]", "[6MNO]", "[7PQRS]", "[8TUV]",
            "[9WXYZ]" };

    /**
     * Used only to reach the contacts provider in getPhonesInPhoneBook.
     */
    private Context mContext;

    public SearchHelper(Context context)
    {
        this.mContext = context;
    }
    
    /**
     * 根据关键字在ContactsManager中搜索 对应搜索优先级：简拼，显示名称，电话号码，全拼。
     * @param phoneNum
     *          输入框中的字符串
     * @return List<BO_Phone> phoneList
     */
    public List<BO_Phone> searchInDialPlate(String phoneNum)
    {
        
        // Match info is set on the BO_Phone objects returned here, not on copies.
        List<BO_Phone> phoneListCache = ContactsManager.getInstance().getAllPhones();
        
        List<BO_Phone> phoneList;
        
        // A blank input returns every cached phone in a new list, each with its match info
        // cleared.
        if(phoneNum == null || "".equals(phoneNum.trim()))
        {//没有输入框字符，所有都满足条件
            for(BO_Phone phone : phoneListCache)
            {
                phone.clearSearchMatchInfo();
            }
            // The new list can be changed by callers without changing the list from getAllPhones.
            phoneList = new ArrayList<BO_Phone>(phoneListCache);
        }
        else
        {
            // For example "26" becomes "[2ABC][`]?[6MNO][`]?", which, case-insensitively, finds
            // "An" in the name "Ann".
            String regPhoneNum = getRegularExpressionInDialPlate(phoneNum);
            //有输入框字符，进行简拼，显示名称，电话号码，全拼搜索
            phoneList = new ArrayList<BO_Phone>();
            HashMap<Long, BO_Phone> phoneMap = new HashMap<Long, BO_Phone>();
            
            // fullLetterMatcher can hit anywhere in its text, while fromBeginMatcher is anchored
            // at the start; both are reused for every phone by resetting them.
            Matcher fullLetterMatcher = Pattern.compile(regPhoneNum, Pattern.CASE_INSENSITIVE).matcher("");
            Matcher fromBeginMatcher = Pattern.compile("^" + regPhoneNum, Pattern.CASE_INSENSITIVE).matcher("");
            // The first pass collects short-letter hits so they lead the result; phoneMap serves
            // only as a set of their ids, and its null values are never read.
            for (BO_Phone phone : phoneListCache)
            {
                //匹配shortletter
                SearchMatchInfo match = null;
                // Short letters are not tried when the sort key equals the display name; such a
                // phone can still match in the second pass.
                if (!phone.getSortkey().equalsIgnoreCase(phone.getDisplayname()))
                {
                    match = matchShortLetter(fullLetterMatcher, phone.getShortLetter(), phone.getDisplayname());
                }
                
                if (match != null) {
                    phone.setSearchMatchInfo(match);
                    phoneList.add(phone);
                    phoneMap.put(phone.getId(), null);
                }
            }
            
            //跳过简拼已匹配的，再匹配名称、号码和全拼
            for (BO_Phone phone : phoneListCache)
            {
                // A phone already taken by its short letter is not added a second time.
                if (!phoneMap.containsKey(phone.getId())) {
                    //匹配名称
                    SearchMatchInfo match = matchName(fullLetterMatcher, phone.getDisplayname());
                    
                    //匹配号码
                    if (match == null)
                    {
                        // The raw input is used here, not the regex, so number matching is a plain
                        // case-insensitive substring test.
                        match = matchNumber(phone.getNumber(), phoneNum);
                    }
                  
                    //匹配fullletter
                    if (match == null && !phone.getSortkey().equalsIgnoreCase(phone.getFullLetter()))
                    {
                        // The full letter must match from its first character because
                        // fromBeginMatcher is anchored with "^".
                        match = matchFullLetter(fromBeginMatcher, phone.getFullLetter(), phone.getDisplayname());
                    }
                    
                    if (match != null)
                    {
                        phone.setSearchMatchInfo(match);
                        phoneList.add(phone);
                    }
                }
            }
            phoneMap.clear();
        }

        return phoneList;
    }
    
	
    /**
     * 以输入内容为条件搜索匹配结果，以名字、号码和字母为搜索条件。
     * @param keyword
     * @return
     */
    public List<BO_Phone> searchPhone(String keyword)
    {
        String regex = "";
        // A null or blank keyword leaves regex empty, and search then takes the branch that never
        // compiles it.
        if(keyword != null && !keyword.trim().equals(""))
        {
            regex = getRegularExpression(keyword);
        }
        
        return search(regex, keyword);
    }
    
    /**
     * 查找指定内容的电话号码列表
     * 
     * @param regex
     *            正则表达式
     * @param keyword
     *            （查找内容）关键字。
     * @return
     */
    private List<BO_Phone> search(String regex, String keyword)
    {
        List<BO_Phone> phoneListCache = ContactsManager.getInstance().getAllPhones();
        
        List<BO_Phone> phoneList;
        
        // With a blank keyword, match info is cleared on each non-null phone and a copy of the
        // whole list is returned, null entries included.
        if(keyword == null || "".equals(keyword.trim()))
        {//没有输入框字符，所有都满足条件
            for(BO_Phone phone : phoneListCache)
            {
                if( phone == null)
                {
                    LogApi.e(TAG, "phone is null tag one");
                    continue;
                }
                phone.clearSearchMatchInfo();
            }
            phoneList = new ArrayList<BO_Phone>(phoneListCache);
        }
        else
        {
            //有输入框字符，进行搜索
            phoneList = new ArrayList<BO_Phone>();
            
            
            Matcher fullLetterMatcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher("");
            Matcher fromBeginMatcher = Pattern.compile("^" + regex, Pattern.CASE_INSENSITIVE).matcher("");
            for (BO_Phone phone : phoneListCache)
            {
                if( phone == null)
                {
                    LogApi.e(TAG, "phone is null tag two");
                    continue;
                }
                // Unlike the dial-plate search, all four kinds of match are tried for each phone
                // in one pass, so the results keep the cache order.
                SearchMatchInfo match = getMatchInfo(keyword, phone.getDisplayname(), phone.getSortkey(), phone.getNumber(),
                       phone.getShortLetter(), phone.getFullLetter(), fromBeginMatcher, fullLetterMatcher);
       
                if (match != null)
                {
                    phone.setSearchMatchInfo(match);
                    phoneList.add(phone);
                }
            }
            
            phoneListCache.clear();
        }
        return phoneList;
    }
 
    /**
     * Returns the first of the four matches that succeeds, or null; callers add only non-null
     * results.
     */
    private SearchMatchInfo getMatchInfo(String keyword, String name, String sortKey, String number,
            String shortLetter, String fullLetter, Matcher fromBeginMatcher, Matcher fullLetterMatcher)
    {
        SearchMatchInfo match = matchName(keyword, name);
        
        if (match == null)
        {
            match = matchNumber(number, keyword);
        }
        
        // 匹配shortletter, 当sortkey和名称相同时不进行匹配
        if (match == null && !sortKey.equalsIgnoreCase(name))
        {
            match = matchShortLetter(fullLetterMatcher, shortLetter, name);
        }
        
        // 匹配fulletter
        if (match == null && !sortKey.equalsIgnoreCase(name))
        {
            match = matchFullLetter(fromBeginMatcher, fullLetter, name);
        }
        return match;
    }
    
	/**
	 * 搜索名称匹配结果
	 * @param keyword
	 * @param name
	 * @return
	 */
    private SearchMatchInfo matchName(String keyword, String name)
    {
        SearchMatchInfo match = null;
		// A null or blank name gives no match; the index found in the upper-cased name is used as
		// the range in the original name, e.g. "an" in "Dan" gives 1 to 3.
		if(name != null && !name.trim().equals(""))
		{
            //查找时，转为大写进行搜索，不区分大小写
		    int start = name.toUpperCase(Locale.getDefault()).indexOf(keyword.toUpperCase(Locale.getDefault()));
			if(start > -1)
            {
                match = new SearchMatchInfo(name, start, start + keyword.length());
            }
		}
		return match;
    }
    
    /**
     * 搜索名称匹配结果
     * @param sortkeyLetterMatcher
     * @param name
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchName(Matcher sortkeyLetterMatcher, String name)
    {
        SearchMatchInfo match = null;
        if(name != null && !name.trim().equals(""))
        {
            // The regex runs directly over the name, and the reported range is the matcher's start
            // and end within it.
            sortkeyLetterMatcher.reset(name);
            if(sortkeyLetterMatcher.find())
            {
                match = new SearchMatchInfo(name, sortkeyLetterMatcher.start(),
                        sortkeyLetterMatcher.end());
            }
        }
        return match;
    }
    
    /**
     * 搜索号码匹配结果
     * @param number
     * @param keyword
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchNumber(String number, String keyword)
    {
        SearchMatchInfo match = null;
        // This is the same case-insensitive substring test as the string matchName, applied to the
        // number; "55" in "0755123" gives 2 to 4.
        if(number != null && !number.trim().equals(""))
        {
            //查找时，转为大写进行搜索，不区分大小写
            int start = number.toUpperCase(Locale.getDefault()).indexOf(keyword.toUpperCase(Locale.getDefault()));
            if(start > -1)
            {
                match = new SearchMatchInfo(number, start, start + keyword.length());
            }
        }
        return match;
    }
    
    /**
     * 搜索shortletter匹配结果
     * @param ma
     * @param shortLetter
     * @param displayName
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchShortLetter(Matcher ma, String shortLetter, String displayName)
    {
        SearchMatchInfo match = null;
        // Offsets found in the short letter are reused as offsets into displayName, one letter for
        // each name character.
        ma.reset(shortLetter);
        if (ma.find())
        {
            //判断ma.end()是否超出字符串范围
            if(ma.end() > displayName.length())
            {
                //超出，则替换为displayName的末尾字符
                LogApi.d(TAG, "matchShortLetter error, shortLetter=" + shortLetter + " displayName=" + displayName);
                // When the end overruns the name, a range of the same length is placed at the
                // name's tail: a two-character hit ending at 4 in a three-character name becomes 1
                // to 3.
                match = new SearchMatchInfo(displayName, displayName.length()-ma.group().length(), displayName.length());
            }
            else
            {
                match = new SearchMatchInfo(displayName, ma.start(), ma.end());
            }
        }
        return match;
    }
    
    /**
     * 搜索fullletter匹配结果
     * @param ma
     * @param fullLetter
     * @param displayName
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchFullLetter(Matcher ma, String fullLetter, String displayName)
    {
        SearchMatchInfo match = null;
        ma.reset(fullLetter);
        if (ma.find())
        {
            // Each backtick in the matched text separates the pieces for one name character, so
            // the number of pieces is how many leading characters to highlight: "ZHANG`S" splits
            // into two, giving 0 to 2.
            String group = ma.group();
            int length = group.split("`").length;
            //起始位置为0，fullletter对应的displayName应该为最前面
            match = new SearchMatchInfo(displayName, 0, length);
        }
        return match;
    }
    
    /**
     * 获取对应的正则表达式
     * 
     * @param condition
     *            输入框内的内容
     * @return 对应的正则表达式
     */
    private String getRegularExpressionInDialPlate(String condition)
    {
        // Each input character becomes one class plus an optional backtick; digits use
        // NUM_TO_LETTER_ARR and anything else is quoted literally, so "2a" gives
        // "[2ABC][`]?\Qa\E[`]?".
        StringBuffer sf = new StringBuffer();
        int conditionLength = condition.length();
        for(int i = 0; i < conditionLength; i++)
        {
            char caritem = condition.charAt(i);
            if(caritem <= '9' && caritem >= '0')
            {
                sf.append(NUM_TO_LETTER_ARR[(condition.charAt(i) - '0')]);
            }
            else
            {
                sf.append(Pattern.quote("" + caritem));
            }
            sf.append("[`]?");
        }
        return sf.toString();
    }
    
    /**
     * 获取对应的正则表达式
     * @param condition
     * @return 对应的正则表达式
     */
    private String getRegularExpression(String condition)
    {
        // Every character is quoted so that regex symbols in the keyword match literally; "a."
        // yields "\Qa\E[`]?\Q.\E[`]?", and an empty condition yields an empty pattern that matches
        // at any position.
        StringBuffer sf = new StringBuffer();
        int conditionLength = condition.length();
        for(int i = 0; i < conditionLength; i++)
        {
            char caritem = condition.charAt(i);
            sf.append(Pattern.quote("" + caritem)).append("[`]?");
        }
        return sf.toString();
    }

    public List<_ContactSummary> searchContact(String condition)
    {
        List<BO_Phone> phoneList = ContactsManager.getInstance().getAllPhones();
        
        // This map, keyed by contact id as a string, is used both to filter the cached phones and
        // to find contacts that have no number.
        HashMap<String, BO_Phone> phonesInPhoneBookMap = getPhonesInPhoneBook();
        
        List<_ContactSummary> containPhoneList = new ArrayList<_ContactSummary>();
        HashMap<Long, _ContactSummary> containPhoneMap = new HashMap<Long, _ContactSummary>();

        String regex = getRegularExpression(condition);
        Matcher fullLetterMatcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher("");
        Matcher fromBeginMatcher = Pattern.compile("^" + regex, Pattern.CASE_INSENSITIVE).matcher("");
        for (BO_Phone phone : phoneList)
        { 
            long id = phone.getContact_id();
            BO_Phone contactInfo = phonesInPhoneBookMap.get(String.valueOf(id));
            //如果有这个联系人且containPhone容器没有这个联系人的电话
            if (phonesInPhoneBookMap.containsKey(String.valueOf(id)) && !containPhoneMap.containsKey(id))
            {
                SearchMatchInfo match = getMatchInfo(condition, phone.getDisplayname(), phone.getSortkey(), phone.getNumber(), phone.getShortLetter() ,
                        phone.getFullLetter(), fromBeginMatcher, fullLetterMatcher);
                if (match != null)
                {
                    _ContactSummary contact = new _ContactSummary(id, phone.getDisplayname(),
                            phone.getPhotoId(), phone.getSortkey());

                    contact.setSearchMatchInfo(match);
                    
                    // contactInfo is the provider row, not the cached phone, so the has-number
                    // flag comes from the contacts provider; without a number, CapqUtil's invalid
                    // buddy info is used and its values are copied in the same way.
                    boolean hasPhoneNumber = contactInfo.getHasPhoneNum();
                    CapqUtil.BuddyInfo buddyInfo = null;
                    
                    if(hasPhoneNumber)
                    {
                        buddyInfo = CapqUtil.getInstance().getBuddyInfo(id);
                    }
                    else
                    {
                        buddyInfo = CapqUtil.getInstance().getInvalidBuddyInfo();
                    }
                    contact.setRcsUser(buddyInfo.isRcsUser());
                    contact.setStatus(buddyInfo.getStatus());
                    contact.setNote(buddyInfo.getNote());
                    contact.setDomains(buddyInfo.getDomains());

                    containPhoneMap.put(id, contact);
                    containPhoneList.add(contact);
                }

            }
        }
        
        // Contacts without a phone number are appended after all the phone-based hits.
        searchNoPhoneContact(containPhoneList, condition, phonesInPhoneBookMap);
        containPhoneMap.clear();
        phoneList.clear();
        return containPhoneList;

    }
    
    /**
     * 搜索没有电话号码的匹配联系人
     * @param list 已搜索的联系人列表
     * @param condition 字符条件
     * @param phoneMap 联系人map
     */
    private void searchNoPhoneContact(List<_ContactSummary> list, String condition, HashMap<String, BO_Phone> phoneMap)
    {
        String regex = getRegularExpression(condition);
        Matcher fullLetterMatcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher("");
        Matcher fromBeginMatcher = Pattern.compile("^" + regex, Pattern.CASE_INSENSITIVE).matcher("");
        
        //循环所有联系人
        Set<Map.Entry<String, BO_Phone>> set = phoneMap.entrySet();
        for (Iterator<Map.Entry<String, BO_Phone>> it = set.iterator(); it.hasNext();)
        {
            // Entries come in HashMap order, so these appended results have no defined order.
            BO_Phone phone = it.next().getValue(); 
            //phone没有电话号码
            if(!phone.getHasPhoneNum())
            {
                long id = phone.getContact_id();
                String displayName = phone.getDisplayname();
                long photoId = phone.getPhotoId();
                String sortkey = phone.getSortkey();
                // With an empty number, matchNumber never matches, so only the name and the letter
                // forms derived from the sort key can hit.
                String number = "";
                
                //号码为空字符串，由sortkey解析shortletter和fullletter
                String shortLetter = SortkeyUtils.parseShortLetter(sortkey, displayName);
                String fullLetter = SortkeyUtils.parseFullLetter(sortkey, displayName);
                
                //搜索match
                SearchMatchInfo match = getMatchInfo(condition, displayName, sortkey, number, shortLetter , fullLetter, fromBeginMatcher, fullLetterMatcher);
                if (match != null)
                {
                  
                    // These summaries get no rcs user, status, note or domains values.
                    _ContactSummary contact = new _ContactSummary(id, displayName, photoId, sortkey);

                    contact.setSearchMatchInfo(match);
                    list.add(contact);
                }
            }
        }
    }

    /**
     * 获取系统通讯录contact_id对应的联系人列表，获取通讯录所有contact（Contact_id, DisplayName,PhotoId, Sortkey,HasPhoneNumber）
     * @return 联系人列表
     */
    private HashMap<String, BO_Phone> getPhonesInPhoneBook()
    {
        HashMap<String, BO_Phone> result = new HashMap<String, BO_Phone>();
        
        // Five columns are read with no selection, so every contact row in the provider is loaded.
        Cursor cursor = mContext.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER,
                            ContactsContract.Contacts.PHOTO_ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.SORT_KEY_PRIMARY },
                    null, null, null);
     
        try
        {
            // A null cursor or one with no rows yields an empty map; the cursor is closed in
            // finally even if reading a column throws.
            if (cursor != null && cursor.moveToFirst())
            {
                int iID= cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int iDisplayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int iSortkey = cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
                int iPhotoID = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                int iHasPhoneNumber = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                
                do {
                    long id = cursor.getLong(iID);

                    String displayname = cursor.getString(iDisplayName);
               
                    String sortkey = cursor.getString(iSortkey);
                    
                    long photoId = cursor.getLong(iPhotoID);
             
                    int hasPhoneNum = cursor.getInt(iHasPhoneNumber);


                    String strContactId = String.valueOf(id);
                    // HAS_PHONE_NUMBER is read as an integer, and any non-zero value counts as
                    // true.
                    boolean hasPhoneNumBool = (hasPhoneNum!= 0);
                    
                    //serverId为0,number为空，不解析shortletter和fullletter
            		BO_Phone phone = new BO_Phone(0, id, 0, "", displayname, 0,
            		       sortkey, photoId);
            		
            		phone.setHasPhoneNum(hasPhoneNumBool);
            		
            		
            		//以contactid和一个bo_phone对象存储
                    result.put(strContactId, phone);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    
}
