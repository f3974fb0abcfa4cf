/*
 * Plain record for one captured notification: its row id, key, package, notification id, texts,
 * post time, type and block flags. readNotification fills only some of these fields, and the rest
 * keep Java defaults.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;

public final class NotificationEntry implements Serializable {
    public static int BLOCK_ALL = 0;
    public static int BLOCK_NONE = 0;
    public static int TYPE_AGGREGATE = 0;
    public static int TYPE_NORMAL = 0;
    public static int TYPE_ONGOING = 0;
    public PendingIntent contentIntent;
    public int rowId;
    public String notificationKey;
    public String packageName;
    public int notificationId;
    public long postTime;
    public int type;
    public int category;
    public int block;
    public String extra;
    public String tag;
    public int appBlock;
    public String title;
    public StatusBarNotification statusBarNotification;
    public boolean silent;
    public String description;
    public int rowCount;

    static {
        TYPE_NORMAL = 0;
        TYPE_ONGOING = 1;
        TYPE_AGGREGATE = 2;
        BLOCK_NONE = 0;
        BLOCK_ALL = 1;
    }
}
