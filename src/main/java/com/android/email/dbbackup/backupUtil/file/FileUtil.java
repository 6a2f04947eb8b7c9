/*
 * Filesystem helpers for backup work. They compute and delete directory trees recursively, create
 * directories and copy files with an optional chmod run through CommandLine, and read a permission
 * by parsing ls output with ModeParser. They also query free space on internal and external
 * storage. Permission changes and lookups count as successful only when the external command exits
 * with code 0.
 */
package com.android.email.dbbackup.backupUtil.file;

import android.os.Environment;
import android.os.StatFs;

import com.android.email.dbbackup.backupUtil.cmd.CommandLine;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 文件操作工具 */
public class FileUtil
{
	private static String TAG = FileUtil.class.getSimpleName();

	/**
	 * 获取文件夹总大小
	 */
	public static long sizeDir(File directory, FileFilter filter)
	{
		File[] list;
		if (filter == null)
		{
			list = directory.listFiles();
		}
		else
		{
			list = directory.listFiles(filter);
		}
		// listFiles gives null when the path is not a readable directory, so a missing or
		// plain-file argument counts as size 0.
		if (list == null)
		{
			return 0;
		}

		long size = 0;
		for (File f : list)
		{
			// The same filter is applied at every level of the recursion, so a subdirectory the
			// filter excludes contributes nothing.
			if (f.isDirectory())
			{
				size += sizeDir(f, filter);
			}
			else
			{
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 創建檔案夾
	 * @param directory 要创建的文件夹，null返回false
	 * @param mode 創建檔案夾的权限，null表示不修改
	 * @return 文件夹创造成功返回true，failed false
	 */
	public static boolean mkDir(File directory, String mode)
	{
		if (directory == null)
		{
			return false;
		}
		// An existing path counts as success without running chmod, even if it is a file.
		if (directory.exists())
		{
			return true;
		}
		boolean result = false;
		// mkdir creates only the last path element, so a missing parent makes this fail and return
		// false.
		if (directory.mkdir())
		{
			if (mode != null)
			{
				result = CommandLine.exec(new String[] { "chmod", mode, directory.getPath() }, 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 刪除文件夾
	 * @param directory 要删除的目录
	 * @param filter 递归子文件夹的过滤规则，null不过滤
	 * @param deleteDirectory 是否删除自身
	 * @return 目录不存在或有文件删除失败返回false，否则返回true（子文件夹的删除结果不影响返回值）
	 */
	public static boolean rmDir(File directory, FileFilter filter, boolean deleteDirectory)
	{
		boolean result = false;
		if (directory.exists())
		{
			File[] list;
			if (filter == null)
			{
				list = directory.listFiles();
			}
			else
			{
				list = directory.listFiles(filter);
			}
			if (list == null)
			{
				result = true;
			}
			else
			{
				for (File f : list)
				{
					if (f.isDirectory())
					{
						// The result of deleting a subdirectory is ignored, so failures deeper in
						// the tree do not change the return value.
						rmDir(f, filter, true);
					}
					else
					{
						// The first file that cannot be deleted ends the call with false, leaving
						// later entries and the directory itself in place.
						if (!f.delete())
						{
							return result;
						}
					}
				}
				if (deleteDirectory)
				{
					directory.delete();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * 回调进度
	 */
	public interface OnProgressCallback
	{
		public void onProgress(int index, int current, int total);
	}

	/**
	 * 复制文件流到文件
	 * @param input 输入流
	 * @param output 输出文件
	 * @param callback 回调函数
	 * @return 写入成功返回true，failed返回false
	 */
	public static boolean copyToFile(InputStream input, File output, OnProgressCallback callback)
	{
		boolean result = false;
		try
		{
			// Any existing output is deleted first. The input stream is not closed here; the
			// caller owns it.
			if (output.exists())
			{
				output.delete();
			}
			OutputStream oStream = new FileOutputStream(output);
			try
			{

				byte[] b = new byte[4096];
				int len;
				int times = 0;
				int size = 0;
				// The total passed to the callback is the available() count taken before copying.
				// With 10000 bytes available and each read filling the buffer, the callbacks are
				// (0, 4096, 10000), (1, 8192, 10000) and (2, 10000, 10000).
				int length = input.available();

				while ((len = input.read(b)) >= 0)
				{
					oStream.write(b, 0, len);
					if (callback != null)
					{
						callback.onProgress(times, size += len, length);
						times++;
					}
				}
				result = true;
			}
			finally
			{
				oStream.close();
			}
		}
		catch (IOException e)
		{
			// Any IO failure, including one from close, reports false, and a partly written output
			// file stays on disk.
			result = false;
		}
		return result;
	}

	/**
	 * 复制文件
	 * @param src 源文件，必须是存在的文件
	 * @param dest 目标文件
	 * @param mode 新文件的权限，null表示不修改
	 * @return 拷贝成功返回true，failed false
	 */
	public static boolean copyFile(File src, File dest, String mode, OnProgressCallback callback)
	{
		boolean result = false;
		/* 数据拷贝 */
		boolean copy;
		try
		{
			InputStream in = new FileInputStream(src);
			try
			{
				copy = copyToFile(in, dest, callback);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			copy = false;
		}
		/* 权限拷贝 */
		if (copy)
		{
			if (mode != null)
			{
				result = CommandLine.exec(new String[] { "chmod", mode, dest.getPath() }, 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获得文件的权限
	 * @param file 目标文件，必须存在
	 * @return 正确返回权限字符串，failed null
	 */
	public static String getMod(File file)
	{
		String result = CommandLine.execForResult(new String[] { "ls", "-d", "-l", file.getPath() }, 0);
		if (result != null)
		{
			// The first space-separated field of ls -l output is the type and permission string,
			// such as -rwxr-xr-x, which ModeParser turns into octal digits.
			String s[] = result.split(" ", 2);
			if (s != null && s.length == 2)
			{
				ModeParser mode = new ModeParser(s[0]);
				result = mode.parse();
				if (result != null)
				{
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * 获取内部储存设备剩余空间
	 * @return 返回内部可用空间的byte值
	 */
	public static long getInternalAvailableSize()
	{
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blocSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// Both factors are held as long, so the product is computed in long arithmetic; for
		// example, 1000 available blocks of 4096 bytes give 4096000.
		return availableBlocks * blocSize;
	}

	/**
	 * 判断外部储存设备是否可用
	 */
	public static boolean isExternalAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * 获取外部储存设备剩余空间
	 * @return 返回外部可用空间的byte值
	 */
	public static long getExternalAvailableSize()
	{
		String state = Environment.getExternalStorageState();
		// External storage that is not mounted reports 0 without querying StatFs.
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blocSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * blocSize;
	}
}
