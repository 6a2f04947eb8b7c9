/*
 * Keeps a 4x4 float matrix in column-major order and overwrites it in place with identity,
 * perspective and rotation matrices, with angles in degrees. multiply post-multiplies it,
 * vectorMult and vectorMult3x3 transform a Vector3 in place, and FillArray exports the entries in
 * the same column-major order.
 */
package com.dordefen.voo3d.data;

public class Matrix4
{
	/**
	 * eN holds column N/4, row N%4: e12, e13 and e14 are the translation, and e3, e7, e11 and e15
	 * are the bottom row.
	 */
	public float e0;
	public float e1;
	public float e2;
	public float e3;
	public float e4;
	public float e5;
	public float e6;
	public float e7;
	public float e8;
	public float e9;
	public float e10;
	public float e11;
	public float e12;
	public float e13;
	public float e14;
	public float e15;
	
	public Matrix4()
	{
		identity();
	}
	
	/**
	 * Arguments go row by row, so a call reads like the matrix written out; the first four fill
	 * row 0 (e0, e4, e8, e12).
	 */
	public Matrix4(float p_fE0, float p_fE4, float p_fE8, float p_fE12,
	               float p_fE1, float p_fE5, float p_fE9, float p_fE13,
	               float p_fE2, float p_fE6, float p_fE10, float p_fE14,
	               float p_fE3, float p_fE7, float p_fE11, float p_fE15)
	{
		e0 = p_fE0;
		e4 = p_fE4;
		e8 = p_fE8;
		e12= p_fE12;
		e1 = p_fE1;
		e5 = p_fE5;
		e9 = p_fE9;
		e13= p_fE13;
		e2 = p_fE2;
		e6 = p_fE6;
		e10= p_fE10;
		e14= p_fE14;
		e3 = p_fE3;
		e7 = p_fE7;
		e11= p_fE11;
		e15= p_fE15;
	}
	
	public void identity()
	{
		e0	=1.0f;      e4	=0.0f;      e8	=0.0f;      e12	=0.0f;
		e1	=0.0f;      e5	=1.0f;      e9	=0.0f;      e13	=0.0f;
		e2	=0.0f;      e6	=0.0f;      e10=1.0f;       e14	=0.0f;
		e3	=0.0f;      e7	=0.0f;      e11=0.0f;       e15=1.0f; 
	}
	
	@Override
	public Matrix4 clone()
	{
		return new Matrix4(e0,e4,e8,e12,e1,e5,e9,e13,e2,e6,e10,e14,e3,e7,e11,e15);
	}	
	
	public void copy(Matrix4 m)
	{
		e0	= m.e0; e4	= m.e4; e8	= m.e8; e12 = m.e12;
		e1	= m.e1; e5	= m.e5; e9	= m.e9; e13 = m.e13;
		e2	= m.e2; e6	= m.e6; e10 = m.e10;e14 = m.e14;
		e3	= m.e3; e7	= m.e7; e11 = m.e11;e15 = m.e15;
	}
	
	public void FillArray(float[] arr)
	{
		arr[0] = e0; arr[4]= e4; arr[8] = e8; arr[12]= e12;
		arr[1] = e1; arr[5]= e5; arr[9] = e9; arr[13]= e13;
		arr[2] = e2; arr[6]= e6; arr[10]= e10;arr[14]= e14;
		arr[3] = e3; arr[7]= e7; arr[11]= e11;arr[15]= e15;
	}
	
	/**
	 * Builds a symmetric frustum from a vertical field of view in degrees: ymax =
	 * zNear·tan(fov/2), and the x bounds are the y bounds times aspectRatioWH. Example: fov 90,
	 * zNear 1 and aspect 2 give ymax 1 and xmax 2, so e0 = 2·1/(2−(−2)) = 0.5 and e8 = 0.
	 */
	public void perspectiveFieldOfViewRH( float fieldOfViewY, float aspectRatioWH, float zNear, float zFar )
	{
		float ymax = (float)(zNear * Math.tan( fieldOfViewY * Math.PI / 180.0 / 2.0 ));
		float ymin = -ymax;
		float xmin = ymin * aspectRatioWH;
		float xmax = ymax * aspectRatioWH;
		
		frustumRH( xmin, xmax, ymin, ymax, zNear, zFar );
	}
	
	/**
	 * Overwrites all sixteen entries with a right-handed perspective projection, where e11 = −1
	 * copies −z into w. After the divide by w, z = −zNear maps to −1 and z = −zFar to +1: with
	 * zNear 1 and zFar 3, e10 = −2 and e14 = −3, so z = −3 gives 3/3 = 1.
	 */
	public void frustumRH( float left, float right, float top, float bottom, float zNear, float zFar )
	{
		e0	= 2.0f * zNear / ( right  - left   ); e4	= 0f;                        e8	= ( right  + left   ) / ( right  - left   );  e12 = 0f;
		e1	= 0f;                         e5	= 2.0f * zNear / ( top    - bottom );  e9	= ( top    + bottom ) / ( top    - bottom );  e13 = 0f;
		e2	= 0f;                         e6	= 0f;                        e10	= -( zFar  + zNear  ) / ( zFar  - zNear   );  e14 = -2.0f * zNear * zFar / ( zFar  - zNear   );
		e3	= 0f;                         e7	= 0f;                        e11	= -1.0f;                                       e15 = 0f;
	}

	/**
	 * Replaces this with this × m, this on the left. Both operands are copied to locals first, so
	 * m may be this same object without reading entries already overwritten.
	 */
	public void multiply(Matrix4 m)
	{
		float a0 = this.e0;  
        float a1 = this.e1;  
        float a2 = this.e2;  
        float a3 = this.e3;  
        float a4 = this.e4;  
        float a5 = this.e5;  
        float a6 = this.e6;  
        float a7 = this.e7;  
        float a8 = this.e8;  
        float a9 = this.e9;  
        float a10 = this.e10;  
        float a11 = this.e11;  
        float a12 = this.e12;  
        float a13 = this.e13;  
        float a14 = this.e14;  
        float a15 = this.e15;
        float	b0	= m.e0 ,  b1	= m.e1 ,  b2		= m.e2 , b3		= m.e3;
		float	b4	= m.e4 ,  b5	= m.e5 ,  b6		= m.e6 , b7		= m.e7;
		float	b8	= m.e8 ,  b9	= m.e9 ,  b10		= m.e10, b11	= m.e11;
		float	b12	= m.e12,  b13	= m.e13,  b14		= m.e14, b15	= m.e15;

		e0	= a0*b0  + a4*b1  + a8 *b2  + a12*b3 ;
		e4	= a0*b4  + a4*b5  + a8 *b6  + a12*b7 ;
		e8	= a0*b8  + a4*b9  + a8 *b10 + a12*b11;
		e12 = a0*b12 + a4*b13 + a8 *b14 + a12*b15;

		e1	= a1*b0  + a5*b1  + a9* b2  + a13*b3 ;
		e5	= a1*b4  + a5*b5  + a9* b6  + a13*b7 ;
		e9	= a1*b8  + a5*b9  + a9* b10 + a13*b11;
		e13 = a1*b12 + a5*b13 + a9* b14 + a13*b15;

		e2	= a2*b0  + a6*b1  + a10*b2   + a14*b3 ;
		e6	= a2*b4  + a6*b5  + a10*b6   + a14*b7 ;
		e10	= a2*b8  + a6*b9  + a10*b10  + a14*b11;
		e14	= a2*b12 + a6*b13 + a10*b14  + a14*b15;

		e3	= a3*b0  + a7*b1  + a11 *b2  + a15 *b3 ;
		e7	= a3*b4  + a7*b5  + a11 *b6  + a15 *b7 ;
		e11	= a3*b8  + a7*b9  + a11 *b10 + a15* b11;
		e15	= a3*b12 + a7*b13 + a11 *b14 + a15* b15;
	}

	/**
	 * Treats the vector as a point with w = 1, so the translation is added; the bottom row is
	 * ignored and there is no perspective divide.
	 */
	public void vectorMult(Vector3 p_oVector )
	{
		float	px	= p_oVector.x;
        float	py	= p_oVector.y;
        float	pz	= p_oVector.z;

        p_oVector.x	= e0*px + e4*py + e8*pz + e12;
        p_oVector.y	= e1*px + e5*py + e9*pz + e13;
        p_oVector.z	= e2*px + e6*py + e10*pz+ e14;
	}
	
	/**
	 * Uses only the 3x3 block, so translation is ignored.
	 */
	public void vectorMult3x3(Vector3 p_oVector )
	{
		float	px	= p_oVector.x;
        float	py	= p_oVector.y;
        float	pz	= p_oVector.z;

        p_oVector.x	= e0*px + e4*py + e8*pz;
        p_oVector.y	= e1*px + e5*py + e9*pz;
        p_oVector.z	= e2*px + e6*py + e10*pz;
	}
	
	/**
	 * Resets to identity, then rotates about +x by angle degrees: y' = c·y − s·z and z' = s·y +
	 * c·z, so 90 turns (0,1,0) into about (0,0,1).
	 */
	public void rotationX(float angle)
	{
		identity();
		float ang = (float) Math.PI * angle / 180.0f;
		
		float c = (float) Math.cos(ang);
		float s = (float) Math.sin(ang);
		
		e5  = c; e9  = -s;
		e6  = s; e10 =  c;
	}
	
	/**
	 * Resets to identity and fills the 3x3 block with the axis-angle rotation for angle degrees;
	 * the formula expects p_oAxis to have unit length, and it is not normalized here.
	 */
	public void axisRotation(Vector3 p_oAxis, float angle)
	{
		identity();
		
		float ang = (float) Math.PI * angle / 180.0f;
		
		float	c	= (float) Math.cos( ang );
		float	s	= (float) Math.sin( ang );
		float	t	= 1.0f - c;

		float suv = p_oAxis.x*p_oAxis.y*t;
		float svw = p_oAxis.y*p_oAxis.z*t;
		float suw = p_oAxis.x*p_oAxis.z*t;
		float sw  = s*p_oAxis.z;
		float sv  = s*p_oAxis.y;
		float su  = s*p_oAxis.x;
		
		e0 = p_oAxis.x*p_oAxis.x*t + c;
		e4 = -sw+suv;
		e8 = sv+suw;
		e1 = sw+suv;
		e5 = p_oAxis.y*p_oAxis.y*t + c;
		e9 = -su+svw;
		e2 = -sv+suw;
		e6 = su+svw;
		e10= p_oAxis.z*p_oAxis.z*t + c;
	}

	@Override
	public String toString() {
		String s = "(" + e0 + ", " + e4 + ", " + e8  + ", " + e12 + ",\n";
		       s+= " " + e1 + ", " + e5 + ", " + e9  + ", " + e13 + ",\n";
		       s+= " " + e2 + ", " + e6 + ", " + e10 + ", " + e14 + ",\n";
		       s+= " " + e3 + ", " + e7 + ", " + e11 + ", " + e15 + ")\n";
		return s;
	}
	
	
	
}
