/*
 * Declares shared static state for a Matrix4 pool: a lock object, an array that starts empty and a
 * pointer starting at -1, one below the first index.
 */
package com.dordefen.geometry;

import android.annotation.TargetApi;
import android.os.Build;

import com.dordefen.voo3d.data.Matrix4;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
final public class MatrixPool 
{		
	private static Object m_oPoolLock = new Object();
	private static Matrix4 m_aPool[] = new Matrix4[0];
	private static int m_nPointer = -1;		
}
