/*
 * A serializable record for either one handwritten glyph or one plain character, with a binary
 * format. toOutputStream writes the fields and getDataFromInputStream reads them back in the same
 * order, and getStorageSize predicts the byte count of that output. Handwriting type stores width,
 * pen color and a list of float arrays. Any other type value stores only the char.
 */
package com.oppo.email.handwriting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class HandWritingWordData implements Serializable {	

	private static final long serialVersionUID = 6681767754837990112L;

	private int textWidth;
	
	private int type = HANDWRITING_TYPE;
	private int penColor;
	private char text;	
	
	/**
	 * Each array is written with its own length prefix, so arrays may differ in length.
	 */
	private ArrayList<float[]> pathList = new ArrayList<float[]>();
	
	/**
	 * Byte sizes of the DataOutputStream primitives used by toOutputStream, which getStorageSize
	 * sums.
	 */
	public static final int BYTE_LENGTH = 1;
	public static final int CHAR_LENGTH = 2;
	public static final int FLOAT_LENGTH = 4;
	public static final int INT_LENGTH = 4;
	
	public static final int HANDWRITING_TYPE = 0;
	public static final int COMMON_TYPE = 1;
	
	/**
	 * One type byte, then either a 2-byte char or three ints plus, per path, a length int and 4
	 * bytes per float; e.g. paths of 4 and 6 floats give 1 + 12 + 20 + 28 = 61.
	 */
	public int getStorageSize() {
		int size = BYTE_LENGTH;
		if(type == HANDWRITING_TYPE) {
			size += INT_LENGTH * 3;
			for(int j=0; j<getPathList().size(); j++) {
				float[] data = getPathList().get(j);
				size += INT_LENGTH + data.length * FLOAT_LENGTH;
			}
		} else {
			size += CHAR_LENGTH;
		}
		return size;
	}
	
	public DataOutputStream toOutputStream(DataOutputStream mDataOutputStream)
	                                                                    throws IOException {
		// writeByte keeps only the low 8 bits and readByte sign-extends, so only type values in
		// -128..127 read back unchanged.
		mDataOutputStream.writeByte(type);
		if(type == HANDWRITING_TYPE) {
			mDataOutputStream.writeInt(textWidth);
			mDataOutputStream.writeInt(penColor);
			int size = getPathList().size();
			// Count first, then each array with its length, so the reader knows how many floats to
			// read.
			mDataOutputStream.writeInt(size);
			for(int j=0; j<size; j++) {
				float[] data = getPathList().get(j);
				int length = data.length;
				mDataOutputStream.writeInt(length);
				for(int i=0; i<length; i++) {
					mDataOutputStream.writeFloat(data[i]);
				}
			}
		} else {
			mDataOutputStream.writeChar(getText());
		}
		return mDataOutputStream;
	}
	
	public static HandWritingWordData getDataFromInputStream(
			DataInputStream mDataInputStream) throws IOException {
		HandWritingWordData mHandWritingWordData = new HandWritingWordData();
		mHandWritingWordData.type = mDataInputStream.readByte();
		// Any type other than HANDWRITING_TYPE is read as a char record, matching the writer's
		// else branch.
		if(mHandWritingWordData.type == HANDWRITING_TYPE) {
		    mHandWritingWordData.textWidth = mDataInputStream.readInt();
		    mHandWritingWordData.penColor = mDataInputStream.readInt();
		    int size = mDataInputStream.readInt();
		    for(int j=0; j<size; j++) {
		    	int length = mDataInputStream.readInt();
		    	float[] data = new float[length];
		    	for(int i=0; i<length; i++) {
		    		data[i] = mDataInputStream.readFloat();
		    	}
		    	mHandWritingWordData.pathList.add(data);
		    }
		} else {
			mHandWritingWordData.setText(mDataInputStream.readChar());
		}
		
		return mHandWritingWordData;
	}
	
	public int getTextWidth() {
		return textWidth;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getPenColor() {
		return penColor;
	}

	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}
	
	public ArrayList<float[]> getPathList() {
		return pathList;
	}

	public void setPathList(ArrayList<float[]> pathLis) {
		this.pathList = pathLis;
	}
	
	public char getText() {
		return text;
	}

	public void setText(char text) {			
		this.text = text;		
	}
	
	public void clear() {
		// pathList becomes null, so setPathList must supply a list before getPathList is used
		// again.
		pathList = null;
		type = HANDWRITING_TYPE;
		penColor = 0;
		textWidth = 0;
		text = 0;
	}
}
