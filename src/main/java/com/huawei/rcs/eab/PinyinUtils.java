/*
 * One ICU transliterator, built on first use and then reused, does the conversion. Han-Latin gives
 * pinyin with tone marks, and Latin-ASCII then strips those marks down to plain letters.
 */
package com.huawei.rcs.eab;

import android.icu.text.Transliterator;

/**
 * 拼音: a name spelled in Latin letters, so that EAB contacts sort alphabetically. Chinese
 * characters become their pinyin ("张三" gives "zhang san"); other text stays as it is.
 */
public class PinyinUtils
{
    private static Transliterator mHanLatin;

    /**
     * Null for a null name.
     */
    public static synchronized String getPinYin(String name)
    {
        if (null == name)
        {
            return null;
        }
        // Built lazily, so a process that never spells a name never builds the transliterator.
        if (null == mHanLatin)
        {
            mHanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return mHanLatin.transliterate(name);
    }

    /**
     * The text with its first letter upper-cased; null or empty text stays as it is.
     */
    public static String capitalize(String text)
    {
        if (null == text || 0 == text.length())
        {
            return text;
        }
        // Example: "zhang san" gives "Zhang san", because only the first character changes.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
