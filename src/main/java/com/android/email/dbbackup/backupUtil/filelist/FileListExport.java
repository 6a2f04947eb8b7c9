/*
 * Serializes a FileList tree to an XML string through XmlHelper, walking the nodes depth-first.
 * The list node starts the document and opens an element wrapping its children, and directory
 * nodes open elements wrapping theirs. File nodes become single elements. Any node missing a
 * required attribute stops the walk, and toXml then returns null.
 */
package com.android.email.dbbackup.backupUtil.filelist;

import android.content.ContentValues;

import java.util.Iterator;

/** 文件列表导出工具 */
public class FileListExport
{
	public static String toXml(FileList list)
	{
		return new Builder(list).getXmlString();
	}

	private static final class Builder
	{
		private FileList mList;

		private Builder(FileList list)
		{
			mList = list;
		}

		private boolean childToXml(Node node, XmlHelper builder)
		{
			if (node.mChild.size() > 0)
			{
				Iterator<Node> iterator = node.mChild.iterator();
				while (iterator.hasNext())
				{
					Node element = iterator.next();
					if (!nodeToXml(element, builder))
					{
						return false;
					}
				}
			}
			return true;
		}

		private boolean nodeToXml(Node node, XmlHelper builder)
		{
			ContentValues attributes = new ContentValues();
			// A node with a null or unknown type produces no output and its children are not
			// visited, but the walk continues.
			if (node.mType != null)
			{
				if (node.mType.equals("list"))
				{
					// The required attributes match what fromXml reads back for the list element,
					// and one missing value fails the whole export.
					if (node.mModel == null || node.mVersion == null || node.mRoot == null)
					{
						return false;
					}
					builder.startDocument();
					attributes.put("model", node.mModel);
					attributes.put("version", node.mVersion);
					attributes.put("root", node.mRoot);
					builder.openMultiElement("list", attributes);
					// A failure anywhere in the subtree returns before the closing tag, so no
					// partial document is returned.
					if (!childToXml(node, builder))
					{
						return false;
					}
					builder.closeMultiElement("list");
				}
				else if (node.mType.equals("directory"))
				{
					if (node.mMode == null || node.mParent == null || node.mName == null || node.mHash == null)
					{
						return false;
					}
					attributes.put("mode", node.mMode);
					attributes.put("parent", node.mParent);
					attributes.put("name", node.mName);
					attributes.put("hash", node.mHash);
					builder.openMultiElement("directory", attributes);
					if (!childToXml(node, builder))
					{
						return false;
					}
					builder.closeMultiElement("directory");
				}
				else if (node.mType.equals("file"))
				{
					if (node.mMode == null || node.mParent == null || node.mName == null || node.mSize == null || node.mHash == null)
					{
						return false;
					}
					attributes.put("mode", node.mMode);
					attributes.put("size", node.mSize);
					attributes.put("parent", node.mParent);
					attributes.put("name", node.mName);
					attributes.put("hash", node.mHash);
					builder.insertSingleElement("file", attributes);
				}
			}
			return true;
		}

		private String getXmlString()
		{
			XmlHelper builder = new XmlHelper();
			if (nodeToXml(mList.get(), builder))
			{
				return builder.get();
			}
			else
			{
				return null;
			}
		}
	}
}
