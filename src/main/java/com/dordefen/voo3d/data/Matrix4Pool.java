/*
 * Lock-guarded static stack of spare Matrix4 objects: m_nPointer indexes the top spare, and −1
 * means none. An empty pool grows by one slot, so capacity equals peak borrowing; matrices come
 * back unreset, and returning extras overflows the array.
 */
package com.dordefen.voo3d.data;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class Matrix4Pool
{
	private static Object m_oPoolLock = new Object();
	
	private static Matrix4[] m_aPool = new Matrix4[0];
	private static int m_nPointer = -1;
	
	public static Matrix4 getMatrix4()
	{
		synchronized (m_oPoolLock)
		{
			if (m_nPointer == -1)
			{
				m_aPool = Arrays.copyOf(m_aPool, m_aPool.length + 1);
				m_aPool[0] = new Matrix4();
				m_nPointer++;
			}
			
			Matrix4 oMatrix = m_aPool[m_nPointer];
			m_aPool[m_nPointer--] = null;
			return oMatrix;
		}
	}
	
	public static void returnMatrix4(Matrix4 oMatrix)
	{
		synchronized(m_oPoolLock)
		{
			m_aPool[++m_nPointer] = oMatrix;
		}
	}
}
