/*
 * Holds the data for one entry of the file tree and is used by the disk walker, the XML reader and
 * the XML writer. Its fields are public strings set directly by those builders, and mChild is the
 * only field that is non-null after construction.
 */
package com.android.email.dbbackup.backupUtil.filelist;

import java.util.ArrayList;

/**
 * 文件列表的节点，仅用作存储文件系统到文件信息的对应。
 * 结构：type(list/directory/file)
 * 属性：model,version
 * 导出时必备字段：
 * 1、顶层的list节点必须包含model，version，root
 * 2、directory节点必须包含parent，mode，name，hash
 * 3、file节点必须包含parent，mode，name，size，hash
 * @see NodeTag
 */
public class Node implements NodeTag
{
	/** 设备型号 */
	public String mModel;
	/** 该树所包含的版本号 */
	public String mVersion;
	/** 节点的类型，包括list：树的根节点，directory：文件夹节点，file：文件节点 */
	public String mType;
	/** 文件系统的根目录 */
	public String mRoot;
	/** 文件的父目录（相对路径） */
	public String mParent;
	/** 文件的权限，格式类似于"0755" */
	public String mMode;
	/** 文件的文件名 */
	public String mName;
	/** 文件的字节大小 */
	public String mSize;
	
	/** 文件的完整路径 */
	public String mPath;
	/** 文件的hash值 */
	public String mHash;
	/** 节点的子项 */
	public ArrayList<Node> mChild;

	public Node()
	{
		mModel = null;
		mVersion = null;
		mType = null;
		mRoot = null;
		mParent = null;
		mMode = null;
		mName = null;
		mSize = null;
		mPath = null;
		mHash = null;
		mChild = new ArrayList<Node>();
	}

	/**
	 * 获取当前节点的以byte计的文件大小，若节点不是文件类型的节点，返回0
	 * @return 文件节点返回大小，其他节点返回0
	 */
	public long size()
	{
		// Non-file nodes, and file nodes without a size, give 0. A size string that is not a
		// decimal number makes Long.parseLong throw NumberFormatException.
		if (mSize == null || mType == null || !mType.equals("file"))
			return 0;
		else
			return Long.parseLong(mSize);
	}

	@Override
	public String toString()
	{
		// The model, version, path and hash are left out of this text.
		String string;
		string = "type=" + mType;
		string += "\nroot=" + mRoot;
		string += "\nparent=" + mParent;
		string += "\nmode=" + mMode;
		string += "\nname=" + mName;
		string += "\nsize=" + mSize;
		string += "\nchild count=" + mChild.size();
		return string;
	}
}
