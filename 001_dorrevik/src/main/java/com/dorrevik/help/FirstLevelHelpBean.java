/*
 * Holder for one help chapter: a title and the entry strings passed as varargs, stored as given.
 */
package com.dorrevik.help;

/**
 * 帮助的一章: 标题和它的条目.
 */
public class FirstLevelHelpBean {
    public final String mTitle;
    public final String[] mEntries;

    public FirstLevelHelpBean(String title, String... entries) {
        mTitle = title;
        mEntries = entries;
    }
}
