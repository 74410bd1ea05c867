package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.graphics.Bitmap;
import android.util.LruCache;

import c.j.a.d.u;

/**
 * One cell of the drive grid: a drive item, shown by its name (folders end with "/").
 */
public class ItemEntry {
    final ItemAdapter adapter;
    final u item;
    final String id;
    final LruCache<String, Bitmap> thumbnails;
    final OneDriveAuthManager auth;

    public ItemEntry(ItemAdapter adapter, u item, String id, LruCache<String, Bitmap> thumbnails, OneDriveAuthManager auth) {
        this.adapter = adapter;
        this.item = item;
        this.id = id;
        this.thumbnails = thumbnails;
        this.auth = auth;
    }

    @Override
    public String toString() {
        return item.d != null ? item.b + "/" : item.b;
    }
}
