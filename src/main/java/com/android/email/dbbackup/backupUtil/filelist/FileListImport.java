/*
 * Builds a Node tree, either by walking a directory on disk or by parsing XML written by
 * FileListExport, and wraps it in a FileList. fromFile drives ListBuilder, which records each
 * entry's permissions, path relative to the root, size and hash, and fails as a whole on any entry
 * it cannot describe. fromXml feeds the file through a SAX parser into ParseHandler, which rejects
 * paths containing a .. segment and yields a list only after the closing list tag. Both return
 * null unless the resulting root has at least one child.
 */
package com.android.email.dbbackup.backupUtil.filelist;

import android.os.Build;

import com.android.email.dbbackup.backupUtil.file.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 文件列表导入工具 */
public final class FileListImport
{
	/**
	 * 获取文件列表
	 * @param root 需要生成文件列表的根目录
	 * @param filter 是否排除特定的文件（文件夹）
	 * @param version 生成xml文件的版本
	 * @return 成功返回文件列表，不成功返回null
	 */
	public static FileList fromFile(File root, FileFilter filter, int version)
	{
		return new ListBuilder(root, filter, version).getFileList();
	}

	/**
	 * 从xml中解析文件列表
	 * @param xml 指定的xml文件
	 */
	public static FileList fromXml(File xml)
	{
		FileList list = null;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			ParseHandler parseHandler = new ParseHandler();
			// The stream is closed in finally even when parsing throws. Any parser, SAX or IO
			// error is printed and leaves the result null.
			InputStream is = new FileInputStream(xml);
			try
			{
				parser.parse(is, parseHandler);
			}
			finally
			{
				is.close();
			}
			list = parseHandler.getFileList();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 生成文件列表类
	 * @see #getFileList()
	 */
	private static final class ListBuilder
	{
		/**
		 * bBackupSHM and bBackupWAL hold the mmssms.db-shm and mmssms.db-wal nodes seen before
		 * mmssms.db, and bBackupDB records that mmssms.db has been seen.
		 */
		Node bBackupSHM = null;
		Node bBackupWAL = null;
		boolean bBackupDB = false;
		private Node mList = null;
		/**
		 * mHistory stacks directory nodes while the walk recurses, and mCurrent is the node that
		 * new entries are attached to.
		 */
		private ArrayList<Node> mHistory = new ArrayList<Node>();
		private Node mCurrent = null;

		private File mRootDir;
		private FileFilter mFilter;
		private int mVer;

		private ListBuilder(File root, FileFilter filter, int version)
		{
			mRootDir = root;
			mFilter = filter;
			mVer = version;
		}

		/**
		 * 取得指定路径的相对路径
		 * @return 返回结果相对于root目录的相对路径，不成功返回null
		 */
		private String getParent(File file)
		{
			String result;
			// The parent is made relative to the root. With root /data/x, the file /data/x/a/b.db
			// gives a, /data/x/b.db gives an empty string, and a path outside the root gives null.
			String path = file.getParent();
			if (path == null)
			{
				result = "";
			}
			else if (path.equals(mRootDir.getPath()))
			{
				result = "";
			}
			else if (path.startsWith(mRootDir.getPath()))
			{
				result = path.substring(mRootDir.getPath().length() + 1);
			}
			else
			{
				result = null;
			}
			return result;
		}

		/** 把目录以及子目录导入到节点中 */
		private boolean toFileNode(File file, FileFilter filter)
		{
			File[] list;
			if (filter != null)
			{
				list = file.listFiles(filter);
			}
			else
			{
				list = file.listFiles();
			}
			if (list != null && list.length > 0)
			{
				for (File f : list)
				{
					// Each entry costs one ls run to get its mode, and a mode or relative parent
					// that cannot be found fails the whole walk.
					String mode = FileUtil.getMod(f);
					String parent = getParent(f);
					if (mode == null)
					{
						return false;
					}
					if (parent == null)
					{
						return false;
					}
					if (f.isDirectory())
					{
						Node dnode = new Node();
						dnode.mType = "directory";
						dnode.mRoot = mRootDir.getPath();
						dnode.mParent = parent;
						dnode.mMode = mode;
						dnode.mName = f.getName();
						dnode.mPath = f.getPath();
						// The hash is the hex form of File.hashCode, which depends on the path,
						// not on the file contents.
						dnode.mHash = Integer.toHexString(f.hashCode());
						if (mCurrent != null)
						{
							mCurrent.mChild.add(dnode);
						}
						else
						{
							return false;
						}
						mHistory.add(mCurrent);
						// The new directory becomes mCurrent while its contents are walked, so
						// they are attached under it.
						mCurrent = dnode;
						if (!toFileNode(f, filter))
						{
							return false;
						}
						mHistory.remove(mCurrent);
						if (mHistory.isEmpty())
						{
							mCurrent = null;
						}
						else
						{
							mCurrent = mHistory.get(mHistory.size() - 1);
						}
					}
					else
					{
						Node fnode = new Node();
						fnode.mType = "file";
						fnode.mRoot = mRootDir.getPath();
						fnode.mParent = parent;
						fnode.mMode = mode;
						fnode.mName = f.getName();
						// The size is recorded as a decimal string of the byte length at the time
						// of the walk.
						fnode.mSize = Long.toString(f.length());
						fnode.mPath = f.getPath();
						fnode.mHash = Integer.toHexString(f.hashCode());
						if (mCurrent != null)
						{
							boolean bAdd = true;
							// bBackupDB is set before the checks below, so a shm or wal file seen
							// after mmssms.db is added where it is found.
							if (fnode.mName.equals("mmssms.db"))
							{
								bBackupDB = true;
							}

							// 数据库文件之前出现的SHM/WAL文件先暂存，放到数据库文件之后
							if (!bBackupDB && fnode.mName.equals("mmssms.db-shm"))
							{
								bBackupSHM = fnode;
								bAdd = false;
							}
							else if (!bBackupDB && fnode.mName.equals("mmssms.db-wal"))
							{
								bBackupWAL = fnode;
								bAdd = false;
							}

							if (bAdd == true)
							{
								mCurrent.mChild.add(fnode);

								// Held SHM and then WAL nodes are appended right after the
								// database node, so they follow it in the list. If mmssms.db never
								// appears, the held nodes are not added.
								if (fnode.mName.equals("mmssms.db"))
								{
									//数据库备份SHM文件
									if (bBackupSHM != null)
									{
										mCurrent.mChild.add(bBackupSHM);
										bBackupSHM = null;
									}

									//数据库备份WAL文件
									if (bBackupWAL != null)
									{
										mCurrent.mChild.add(bBackupWAL);
										bBackupWAL = null;
									}
								}

							}
						}
						else
						{
							return false;
						}
					}
				}
			}
			return true;
		}

		/**
		 * 将根目录内的相关信息导入到文件树中
		 * @return 成功返回true
		 */
		private boolean toFileList()
		{
			mList = new Node();
			mList.mType = "list";
			// The list root records the device model, the root path and the version passed to
			// fromFile, and mHistory starts out holding only this root.
			mList.mModel = Build.MODEL.toString();
			mList.mName = "ROOT";
			mList.mRoot = mRootDir.getPath();
			mList.mVersion = Integer.toString(mVer);
			mCurrent = mList;
			mHistory.clear();
			mHistory.add(mList);
			return toFileNode(mRootDir, mFilter);
		}

		/** 获取文件列表 */
		private FileList getFileList()
		{
			if (mRootDir.exists())
			{
				if (toFileList())
				{
					// An empty root directory, or one whose entries are all filtered out, yields
					// null rather than an empty list.
					if (mList.mChild.size() != 0)
					{
						return new FileList(mList);
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * 解析xml文件
	 * @see #getFileList()
	 */
	private static final class ParseHandler extends DefaultHandler
	{
		private Node mList = null;
		private ArrayList<Node> mHistory = new ArrayList<Node>();
		private Node mCurrent = null;
		private StringBuilder mBuilder = new StringBuilder();
		private boolean mValid = false;

		private boolean isValid()
		{
			return mValid;
		}

		/** 不加载外部实体 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
		{
			// Every external entity resolves to empty input, so the parser reads no content from
			// outside the XML file.
			return new InputSource(new StringReader(""));
		}

		/** 判断相对路径中是否包含指向上级目录的部分 */
		private static boolean hasParentReference(String path)
		{
			if (path == null)
			{
				return false;
			}
			// The path is split on both / and \ and only whole segments are matched. So a/../b is
			// rejected, while ..b or a.. are accepted, and null counts as having no reference.
			for (String part : path.split("[/\\\\]"))
			{
				if ("..".equals(part))
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			// Elements are matched by localName, which is filled because the factory is namespace
			// aware.
			if ("list".equals(localName))
			{
				mList = new Node();
				mList.mType = localName;
				mList.mName = "ROOT";
				mList.mModel = attributes.getValue("model");
				mList.mVersion = attributes.getValue("version");
				mList.mRoot = attributes.getValue("root");
				mHistory.clear();
				mHistory.add(mList);
				mCurrent = mList;
			}
			else if ("file".equals(localName))
			{
				Node file = new Node();
				file.mType = localName;
				// File and directory elements copy the root from the list element, so the list
				// element must come before them.
				file.mRoot = new String(mList.mRoot);
				file.mParent = attributes.getValue("parent");
				file.mMode = attributes.getValue("mode");
				file.mName = attributes.getValue("name");
				file.mSize = attributes.getValue("size");
				if (hasParentReference(file.mParent) || hasParentReference(file.mName))
				{
					throw new SAXException("Invalid file path: " + file.mParent + "/" + file.mName);
				}
				// The full path is rebuilt as root/parent/name; for example, root /data/x, parent
				// a and name b.db give /data/x/a/b.db.
				file.mPath = new File(new File(file.mRoot, file.mParent), file.mName).getPath();
				file.mHash = attributes.getValue("hash");
				if (mCurrent != null)
				{
					mCurrent.mChild.add(file);
				}
			}
			else if ("directory".equals(localName))
			{
				Node dir = new Node();
				dir.mType = localName;
				dir.mRoot = new String(mList.mRoot);
				dir.mParent = attributes.getValue("parent");
				dir.mMode = attributes.getValue("mode");
				dir.mName = attributes.getValue("name");
				if (hasParentReference(dir.mParent) || hasParentReference(dir.mName))
				{
					throw new SAXException("Invalid directory path: " + dir.mParent + "/" + dir.mName);
				}
				dir.mPath = new File(new File(dir.mRoot, dir.mParent), dir.mName).getPath();
				dir.mHash = attributes.getValue("hash");
				if (mCurrent != null)
				{
					mCurrent.mChild.add(dir);
				}
				mHistory.add(mCurrent);
				// The directory becomes mCurrent, so the elements that follow, up to its end tag,
				// are attached under it.
				mCurrent = dir;
			}
			mBuilder.setLength(0);
			super.startElement(uri, localName, name, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			mBuilder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
		{
			if ("list".equals(localName))
			{
				// Only a closing list tag marks the parse as complete, and getFileList returns
				// null without it.
				mValid = true;
			}
			else if ("directory".equals(localName))
			{
				mHistory.remove(mCurrent);
				if (mHistory.isEmpty())
				{
					mCurrent = null;
				}
				else
				{
					mCurrent = mHistory.get(mHistory.size() - 1);
				}
			}
		}

		private FileList getFileList()
		{
			if (mList.mChild.size() != 0 && isValid())
			{
				return new FileList(mList);
			}
			return null;
		}
	}
}
