package com.android.email.dbbackup.backupUtil;

/**
 *全局变量和锁
 */
public class Lock
{
	/** 线程锁 */
	public static Object[] lock = new Object[1];

	/** 状态 */
	public static int value = 0;
}
