package com.dordefen.geometry;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
final public class MatrixPool 
{		
	private static Object m_oPoolLock = new Object();
	/**
	 * The pool starts with no matrices, and a pointer of -1 marks it empty.
	 */
	private static Matrix m_aPool[] = new Matrix[0];
	private static int m_nPointer = -1;		
}
