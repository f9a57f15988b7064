/*
 * Fixed by its constructor and has no setters. For "张三" matched by "张", start is 0 and end is 1,
 * so end minus start is the length of the highlight.
 */
package com.huawei.rcs.contact;

/**
 * A search hit: the matched text (display name or number) and the highlighted range [start, end)
 * in it.
 */
public class SearchMatchInfo
{
    private String text;
    
    private int start;
    
    private int end;
    
    public SearchMatchInfo(String text, int start, int end)
    {
        this.text = text;
        this.start = start;
        this.end = end;
    }
    
    public String getText()
    {
        return text;
    }
    
    public int getStart()
    {
        return start;
    }
    
    public int getEnd()
    {
        return end;
    }
}
