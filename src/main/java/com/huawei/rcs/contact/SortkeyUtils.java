/*
 * Splits the sort key into whitespace tokens and walks the display name once, giving each
 * character one spelling; the two public methods differ only in how they join those spellings.
 * Because matching only moves forward through the tokens, a name that repeats a character gets
 * each occurrence's own syllable.
 */
package com.huawei.rcs.contact;

import android.text.TextUtils;

/**
 * Short and full letters of a name, read from the contacts provider's sort key. For a Chinese name
 * the sort key holds each Han character after its syllable in upper case ("张三" has
 * "ZHANG 张 SAN 三"); other characters stand for themselves. Both results hold one entry per
 * display-name character, so a match range in them is also a range in the name.
 */
public class SortkeyUtils
{
    /**
     * The first letter of each character's spelling: "张三" gives "ZS", "5#院房东" "5#YFD".
     */
    public static String parseShortLetter(String sortkey, String displayName)
    {
        StringBuilder shortLetter = new StringBuilder();
        for (String spelling : getSpellings(sortkey, displayName))
        {
            // Each spelling is either a display-name character or a non-empty split token, so
            // charAt(0) always has a character to take.
            shortLetter.append(spelling.charAt(0));
        }
        return shortLetter.toString();
    }
    
    /**
     * Each character's spelling, joined by a backtick: "张三" gives "ZHANG`SAN".
     */
    public static String parseFullLetter(String sortkey, String displayName)
    {
        return TextUtils.join("`", getSpellings(sortkey, displayName));
    }
    
    /**
     * One spelling per display-name character: a Han character takes the token before its own in
     * the sort key, any other character (or a Han one the key does not spell) stands for itself.
     */
    private static String[] getSpellings(String sortkey, String displayName)
    {
        if (displayName == null)
        {
            return new String[0];
        }
        // A null sort key gives no tokens, so every character spells itself.
        String[] tokens = sortkey == null ? new String[0] : sortkey.trim().split("\\s+");
        String[] spellings = new String[displayName.length()];
        // the earliest token index at which the next character may stand, after its syllable
        int next = 1;
        for (int i = 0; i < spellings.length; i++)
        {
            char c = displayName.charAt(i);
            spellings[i] = String.valueOf(c);
            // Only Han characters are looked up. Letters, digits and symbols keep their own
            // character, so they never consume a token.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
            {
                for (int k = next; k < tokens.length; k++)
                {
                    // Example: for "三三" with the key "SAN 三 SAN 三", the first character matches
                    // token 1 (next becomes 3) and the second matches token 3, not token 1 again.
                    if (tokens[k].equals(spellings[i]))
                    {
                        spellings[i] = tokens[k - 1];
                        // Skips this character and the following syllable, since a later Han
                        // character needs at least one token before it.
                        next = k + 2;
                        break;
                    }
                }
            }
        }
        return spellings;
    }
}
