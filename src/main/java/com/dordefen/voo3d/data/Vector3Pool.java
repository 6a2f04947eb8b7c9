/*
 * Lock-guarded static stack of spare Vector3 objects: m_nPointer indexes the top spare, and −1
 * means none. An empty pool grows by one slot, so capacity equals peak borrowing; vectors come
 * back unreset, and returning extras overflows the array.
 */
package com.dordefen.voo3d.data;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class Vector3Pool
{
	private static Object m_oPoolLock = new Object();
	
	private static Vector3[] m_aPool = new Vector3[0];
	private static int m_nPointer = -1;
	
	public static Vector3 getVector3()
	{
		synchronized (m_oPoolLock)
		{
			if (m_nPointer == -1)
			{
				m_aPool = Arrays.copyOf(m_aPool, m_aPool.length + 1);
				m_aPool[0] = new Vector3();
				m_nPointer++;
			}
			
			Vector3 oVector = m_aPool[m_nPointer];
			m_aPool[m_nPointer--] = null;
			return oVector;
		}
	}
	
	public static void returnVector3(Vector3 oVector)
	{
		synchronized(m_oPoolLock)
		{
			m_aPool[++m_nPointer] = oVector;
		}
	}
}
