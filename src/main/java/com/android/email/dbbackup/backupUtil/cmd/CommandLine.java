/*
 * Runs external commands through Runtime.exec and judges success only by comparing the exit code
 * with a value the caller passes in. execute starts the process and blocks in waitFor, and exec
 * and execForResult build on it. Every path ends in release, which closes the three process
 * streams and destroys the process.
 */
package com.android.email.dbbackup.backupUtil.cmd;

import java.io.IOException;
import java.io.InputStream;

/** shell工具*/
public class CommandLine
{
	static String TAG = "CommandLine";

	/**
	 * 執行shell命令
	 * @param commands 要执行的命令
	 * @return 执行成功返回process，失败返回null
	 */
	private static Process execute(String[] commands, int success_code)
	{
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(commands);
			try
			{
				// Blocks until the command exits. An interrupt, or an exit code other than
				// success_code, falls through to release and a null return.
				int result = process.waitFor();
				if (result == success_code)
				{
					return process;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (process != null)
		{
			release(process);
		}
		return null;
	}

	/**
	 * 关闭进程的输入输出流并结束进程
	 * @param process 要释放的进程
	 */
	private static void release(Process process)
	{
		try
		{
			process.getInputStream().close();
			process.getErrorStream().close();
			process.getOutputStream().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		process.destroy();
	}

	/**
	 * 執行shell命令，返回是否執行成功
	 * @param commands 要执行的命令
	 * @return 执行成功返回true，失败返回false
	 */
	public static boolean exec(String[] commands, int success_code)
	{
		Process process = execute(commands, success_code);
		boolean result = process != null;
		if (result)
		{
			release(process);
		}
		return result;
	}

	/**
	 * 執行shell命令，返回輸出值
	 * @param commands 要执行的命令
	 * @return 执行结果，失败返回null
	 */
	public static String execForResult(String[] commands, int success_code)
	{
		String result = null;
		Process process = execute(commands, success_code);
		if (process != null)
		{
			InputStream o = process.getInputStream();
			try
			{
				// Reads only the bytes reported as available after the command has exited, so the
				// result is whatever output is buffered at that point. A command that prints
				// nothing gives an empty string, not null.
				byte[] list = new byte[o.available()];
				o.read(list, 0, o.available());
				result = new String(list);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			release(process);
		}
		return result;
	}
}
