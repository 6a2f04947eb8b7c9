/*
 * Stores a 4×4 float matrix in sixteen public fields whose suffix is the column-major index, so
 * field eN sits at row N % 4, column N / 4. Instances are mutable: identity, multiply and
 * transpose rewrite the fields in place, while clone gives an independent copy through the
 * sixteen-argument constructor. multiply post-multiplies, so after a.multiply(b) a vector
 * transformed by a has b applied first.
 */
package com.sec.android.secvision.solutions.virtualtour;

/** Matrix4 which holds an affine 3-D transform, in the column major order */
public class Matrix4
{
	/**
	 * Each declaration row is one matrix row; e12, e13 and e14 form the last column.
	 */
	public float e0, e4, e8, e12;
    public float e1, e5, e9, e13;
    public float e2, e6, e10, e14;
    public float e3, e7, e11, e15;
	
	/** Create identity matrix */
	public Matrix4()
	{
		this.identity();
	}

	/** Create a matrix using the given 16 elements */
	public Matrix4(float e0, float e4, float e8, float e12,
			float e1, float e5, float e9, float e13, float e2, float e6,
			float e10, float e14, float e3, float e7, float e11, float e15)
	{
		// Parameters arrive in row-major reading order, matching the field rows, so a call reads
		// like the written matrix.
		this.e0 = e0;
		this.e4 = e4;
		this.e8 = e8;
		this.e12 = e12;
		this.e1 = e1;
		this.e5 = e5;
		this.e9 = e9;
		this.e13 = e13;
		this.e2 = e2;
		this.e6 = e6;
		this.e10 = e10;
		this.e14 = e14;
		this.e3 = e3;
		this.e7 = e7;
		this.e11 = e11;
		this.e15 = e15;
	}
	
	/** Reset to identity */
	public void identity()
	{
		this.e0 = 1f; this.e4 = 0f; this.e8 = 0f; this.e12 = 0f;
		this.e1 = 0f; this.e5 = 1f; this.e9 = 0f; this.e13 = 0f;
		this.e2 = 0f; this.e6 = 0f; this.e10 = 1f; this.e14 = 0f;
		this.e3 = 0f; this.e7 = 0f; this.e11 = 0f; this.e15 = 1f;
		return;
	}

	/** Returns a copy of object */
	@Override
	public Matrix4 clone()
	{
		return new Matrix4(e0, e4, e8, e12, e1, e5, e9, e13, e2, e6, e10, e14,
				e3, e7, e11, e15);
	}
	
	/** Multiply by the given matrix */
	public void multiply(Matrix4 m)
	{
		// Both operands are copied to locals first because the fields are overwritten while later
		// sums still need the old values, and m may be this same object.
		float a0=this.e0, a1=this.e1, a2=this.e2, a3=this.e3;
		float a4=this.e4, a5=this.e5, a6=this.e6, a7=this.e7;
		float a8=this.e8, a9=this.e9, a10=this.e10, a11=this.e11;
		float a12=this.e12, a13=this.e13, a14=this.e14, a15=this.e15;
		float b0=m.e0, b1=m.e1, b2=m.e2, b3=m.e3;
		float b4=m.e4, b5=m.e5, b6=m.e6, b7=m.e7;
		float b8=m.e8, b9=m.e9, b10=m.e10, b11=m.e11;
		float b12=m.e12, b13=m.e13, b14=m.e14, b15=m.e15;
		
		// Each entry is a row of this times a column of m; if this has e12 = 5 and m has e12 = 2,
		// both otherwise identity, e12 becomes 1·2 + 5·1 = 7.
		e0 = a0*b0 + a4*b1 + a8*b2 + a12*b3;
        e4 = a0*b4 + a4*b5 + a8*b6 + a12*b7;
        e8 = a0*b8 + a4*b9 + a8*b10 + a12*b11;
        e12 = a0*b12 + a4*b13 + a8*b14 + a12*b15;
        e1 = a1*b0 + a5*b1 + a9*b2 + a13*b3;
        e5 = a1*b4 + a5*b5 + a9*b6 + a13*b7;
        e9 = a1*b8 + a5*b9 + a9*b10 + a13*b11;
        e13 = a1*b12 + a5*b13 + a9*b14 + a13*b15;
        e2 = a2*b0 + a6*b1 + a10*b2 + a14*b3;
        e6 = a2*b4 + a6*b5 + a10*b6 + a14*b7;
        e10 = a2*b8 + a6*b9 + a10*b10 + a14*b11;
        e14 = a2*b12 + a6*b13 + a10*b14 + a14*b15;
        e3 = a3*b0 + a7*b1 + a11*b2 + a15*b3;
        e7 = a3*b4 + a7*b5 + a11*b6 + a15*b7;
        e11 = a3*b8 + a7*b9 + a11*b10 + a15*b11;
        e15 = a3*b12 + a7*b13 + a11*b14 + a15*b15;
	}

	/** Transpose this Matrix4 */
	public void transpose()
	{
		// Locals are named by row and column, so mRC holds the old entry at row R, column C.
		float m11 = this.e0, m12 = this.e4, m13 = this.e8, m14 = this.e12;
        float m21 = this.e1, m22 = this.e5, m23 = this.e9, m24 = this.e13;
        float m31 = this.e2, m32 = this.e6, m33 = this.e10, m34 = this.e14;
        float m41 = this.e3, m42 = this.e7, m43 = this.e11, m44 = this.e15;
        		
		// Each new row takes an old column; e4 (row 0, column 1) receives the old e1 (row 1,
		// column 0).
		e0 = m11; e4 = m21; e8 = m31; e12 = m41;
		e1 = m12; e5 = m22; e9 = m32; e13 = m42;
        e2 = m13; e6 = m23; e10 = m33; e14 = m43;
        e3 = m14; e7 = m24; e11 = m34; e15 = m44;
	}
	
	/** Return string repr. */
	public String toString()
	{
		// Prints one matrix row per line, in the same order as the constructor arguments.
		String str = "";
		str += "(" + e0 + ", " + e4 + ", " + e8 + ", " + e12 + ",\n";
		str += " " + e1 + ", " + e5 + ", " + e9 + ", " + e13 + ",\n";
		str += " " + e2 + ", " + e6 + ", " + e10 + ", " + e14 + ",\n";
		str += " " + e3 + ", " + e7 + ", " + e11 + ", " + e15 + ")\n";
		
		return str;
	}
}
