/*
 * Answers read-only queries over a Node tree whose root is the list node. It collects all file or
 * directory nodes in pre-order, sums file sizes and finds the largest file. Every walk recurses
 * over mChild, and only nodes of type file contribute to sizes.
 */
package com.android.email.dbbackup.backupUtil.filelist;

import java.util.ArrayList;

/** 文件列表，从ROOT开始的文件树 */
public class FileList
{
	/** 根节点 */
	private Node mRootNode;

	/**
	 * 构造函数，如果只有根节点（即不包含任何内容）也是合法的。
	 * @param root 列表内容的根节点，为一棵树
	 */
	public FileList(Node root)
	{
		mRootNode = root;
	}

	/** 获取文件列表的model */
	public String getModel()
	{
		return mRootNode.mModel;
	}

	/** 判断该节点是否是一个文件节点 */
	private boolean isFileNode(Node node)
	{
		// A file node also needs a size string, so a file entry without one is not returned by
		// nodeFiles.
		if (node.mSize != null && node.mType != null && node.mType.equals("file"))
			return true;
		else
			return false;
	}

	/** 在这个节点以下搜索全部文件类型的节点 */
	private void grabFileNodes(Node node, ArrayList<Node> fileList)
	{
		if (isFileNode(node))
		{
			fileList.add(node);
		}
		if (node.mChild.size() == 0)
		{
			return;
		}
		else
		{
			for (Node n : node.mChild)
			{
				grabFileNodes(n, fileList);
			}
		}
	}

	/** 判断该节点是否是一个文件夹节点 */
	private boolean isDirNode(Node node)
	{
		if (node.mType != null && node.mType.equals("directory"))
			return true;
		else
			return false;
	}

	/** 在这个节点以下搜索全部文件夹类型的节点 */
	private void grabDirNodes(Node node, ArrayList<Node> dirList)
	{
		if (isDirNode(node))
		{
			dirList.add(node);
		}
		if (node.mChild.size() == 0)
		{
			return;
		}
		else
		{
			for (Node n : node.mChild)
			{
				grabDirNodes(n, dirList);
			}
		}
	}

	/** 递归统计文件列表以下所有文件的大小（仅适用于文件节点，目录节点并不统计文件夹的大小） */
	private long sizeAll(Node node)
	{
		// node.size() is 0 for list and directory nodes, so only file sizes are summed; for
		// example, files of 100 and 250 bytes in any directories give 350.
		long size = node.size();
		if (node.mChild.size() == 0)
		{
			return size;
		}
		else
		{
			for (Node n : node.mChild)
			{
				size += sizeAll(n);
			}
		}
		return size;
	}

	/** 递归查找文件列表以下最大文件的大小（仅适用于文件节点） */
	private long sizeBig(Node node, long size)
	{
		// The running maximum is passed through the recursion, and a tree without files yields 0.
		if (size < node.size())
			size = node.size();
		if (node.mChild.size() == 0)
		{
			return size;
		}
		else
		{
			for (Node n : node.mChild)
			{
				size = sizeBig(n, size);
			}
		}
		return size;
	}

	/** 获取列表中最大文件的大小 */
	public long sizeBig()
	{
		return sizeBig(mRootNode, 0);
	}

	/** 计算列表中全部文件的总大小 */
	public long sizeAll()
	{
		return sizeAll(mRootNode);
	}

	/** 获得全部文件类型的节点数据 */
	public ArrayList<Node> nodeFiles()
	{
		ArrayList<Node> fileList = new ArrayList<Node>();
		grabFileNodes(mRootNode, fileList);
		return fileList;
	}

	/** 获得全部文件夹类型的节点数据 */
	public ArrayList<Node> nodeDirs()
	{
		ArrayList<Node> dirList = new ArrayList<Node>();
		grabDirNodes(mRootNode, dirList);
		return dirList;
	}

	/** 获得全部内容 */
	public Node get()
	{
		return mRootNode;
	}
}
