/*
 * A serializable record for one note attribute, using public fields, a type code and an operation
 * flag. getThumbFilepath builds the thumbnail path by appending attrGuid and "_thumb.png" to the
 * folder from G.getNoteFolderPath.
 */
package com.oppo.email.handwriting;

import android.content.Context;

import java.io.Serializable;

public class NoteAttribute implements Serializable{
	private static final long serialVersionUID = -3267956242679906589L;
	
    public NoteAttribute() {
    }

    public NoteAttribute(int type, String guid, byte op) {
        this.type = type;
        attrGuid = guid;
        this.op = op;
    }
	
	public int type;
	public String para;
	public long created;
	public String attrGuid;
	public int owner;
	public int state;
	
	/**
	 * Starts as OP_NONE unless the three-argument constructor sets it.
	 */
	private byte op = OP_NONE;
	
	
	public static final String OP_TYPE = "op_type";
	
	//add, modify, delete 是用来标记NoteAttribute的操作正则类型
	public static final byte OP_NONE = 0;
	public static final byte OP_ADD = 1;
	public static final byte OP_MODIFY = 2;
	public static final byte OP_DELETE = 3;
	
	/**
     * Handwriting
     */
    public static final int TYPE_HANDWRITING = 0;
    /**
     * Tuya
     */
    public static final int TYPE_TUYA = 1;
    /**
     * Text content
     */
    public static final int TYPE_TEXT_CONTENT = 2;
    /**
     * Album
     */
    public static final int TYPE_ALBUM = 3;
    /**
     * Photograph
     */
    public static final int TYPE_PHOTOGRAPH = 4;
    

	public String getThumbFilepath(String parentGuid, Context mCtx)  {
		String attrPath = attrGuid;
		
		// The strings are joined with no separator, so the folder path must end in one; a folder
		// ".../n1/" and guid "a" give ".../n1/a_thumb.png".
		String savePath = G.getNoteFolderPath(parentGuid, mCtx) + attrPath;
		
		return savePath+"_thumb.png";
	}

	
}
