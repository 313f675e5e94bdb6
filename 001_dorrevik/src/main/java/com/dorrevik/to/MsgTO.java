/*
 * Message record parsed from bulletin answers; DatabaseUtil maps it column for column to the local
 * msg table.
 */
package com.dorrevik.to;

/**
 * 消息. id is the row in the local store, 0 until saved there.
 */
public class MsgTO extends ResTO {
    public long id;
    public String createdByInfo;
    public String createdDate;
    public String content;
    public String createdAvatar;
    public long datetimestamp;
    public boolean isRead;
}
