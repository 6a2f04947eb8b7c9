/*
 * Holds one attachment's MIME type, name, date and byte size, which the four-argument constructor
 * sets together. It also holds an icon resource id and a preformatted size string that callers set
 * separately. AttachmentAdapter reads the name, date, icon and size string to draw a row.
 */
package com.velberia.email.mail.attachment;

import java.util.Date;

public class FileInfo {
    private String mMime;
    private String mName;
    private Date mDate;
    private long mSize;
    /**
     * Set only through setDisplaySize and never derived from mSize.
     */
    private String mDisplaySize;
    private int mFormatIcon;
    
    public FileInfo() {
        
    }
    
    public FileInfo(String mime, String name, Date date, long size) {
        this.mMime = mime;
        this.mName = name;
        this.mDate = date;
        this.mSize = size;
    }
    
    public String getMime() {
        return mMime;
    }
    
    public String getName() {
        return mName;
    }
    
    public Date getDate() {
        return mDate;
    }
    
    public long getSize() {
        return mSize;
    }
    
    public void setFormatIcon(int icon) {
        this.mFormatIcon = icon;
    }
    
    public int getFormatIcon() {
        return this.mFormatIcon;
    }
    
    public void setDisplaySize(String displaySize) {
        this.mDisplaySize = displaySize;
    }
    
    public String getDisplaySize() {
        return this.mDisplaySize;
    }
}
