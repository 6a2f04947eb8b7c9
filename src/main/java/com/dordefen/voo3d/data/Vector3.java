/*
 * Mutable 3D float vector whose arithmetic mostly works in place; the signed-angle and
 * axis-rotation methods borrow temporaries from Vector3Pool and Matrix4Pool and hand them back
 * before returning.
 */
package com.dordefen.voo3d.data;

import android.util.Log;

import java.text.DecimalFormat;

public class Vector3
{
	public float x,y,z;
	
	public Vector3()
	{
		this.x = this.y = this.z = 0.0f;
	}

	public Vector3(float nx, float ny, float nz)
	{
		this.x = nx;
		this.y = ny;
		this.z = nz;
	}
	
	public void reset(float px, float py, float pz)
	{
		this.x = px;
		this.y = py;
		this.z = pz;
	}
	
	@Override
	public Vector3 clone()
	{
		return new Vector3(this.x, this.y, this.z);
	}	
	
	public void copy(Vector3 p_oVector)
	{
		this.x = p_oVector.x;
		this.y = p_oVector.y;
		this.z = p_oVector.z;
	}
	
	public float getNorm()
	{
		return (float) Math.sqrt(this.x*this.x + this.y*this.y + this.z*this.z);
	}
	
	/**
	 * Returns the length measured before scaling; a zero vector is left as is to avoid dividing by
	 * zero, and a unit vector needs no change.
	 */
	public float normalize()
	{
		float norm = getNorm();
		if(norm != 0.0f && norm != 1.0f)
		{
			this.x /= norm;
			this.y /= norm;
			this.z /= norm;
		}
		return norm;
	}
	
	public void add(Vector3 p_oVector)
	{
		this.x += p_oVector.x;
		this.y += p_oVector.y;
		this.z += p_oVector.z;
	}
	
	public void sub(Vector3 p_oVector) 
	{
		this.x -= p_oVector.x;
		this.y -= p_oVector.y;
		this.z -= p_oVector.z;
	}
	
	public void scale(float n)
	{
		this.x *= n;
		this.y *= n;
		this.z *= n;
	}

	public float dot(Vector3 p_oVector)
	{
		return this.x * p_oVector.x + this.y * p_oVector.y + this.z * p_oVector.z;
	}

	public Vector3 cross(Vector3 p_oVector)
	{
		return new Vector3(this.y   * p_oVector.z - this.z * p_oVector.y,
		                   this.z   * p_oVector.x - this.x * p_oVector.z,
		                   this.x * p_oVector.y   - this.y * p_oVector.x);
		
	}
	
	/**
	 * p_oResult must be neither this nor p_oVector, since the y and z rows read x or y fields
	 * after p_oResult.x has been written.
	 */
	public void cross(Vector3 p_oVector, Vector3 p_oResult)
	{
		p_oResult.x= (this.y * p_oVector.z - this.z * p_oVector.y);
		p_oResult.y= (this.z * p_oVector.x - this.x * p_oVector.z);
		p_oResult.z= (this.x * p_oVector.y - this.y * p_oVector.x);
	}
	
	/**
	 * Same as cross, with the result normalized; parallel inputs give a zero result, which
	 * normalize leaves at zero.
	 */
	public void unitCross(Vector3 p_oVector, Vector3 p_oResult)
	{
		p_oResult.x= (this.y * p_oVector.z - this.z * p_oVector.y);
		p_oResult.y= (this.z * p_oVector.x - this.x * p_oVector.z);
		p_oResult.z= (this.x * p_oVector.y - this.y * p_oVector.x);
		p_oResult.normalize();
	}

	public float getDistance(Vector3 p_oVector)
	{
		float dx = p_oVector.x - this.x;
		float dy = p_oVector.y - this.y;
		float dz = p_oVector.z - this.z;
		return (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
	}
	
	/**
	 * Unsigned angle in radians from 0 to π. atan2 of sin and cos stays accurate near 0 and π, a
	 * negative sin² from rounding is clamped to zero, and a zero-length vector gives 0.
	 */
	public float getAngle(Vector3 p_oVector)
	{
		float cos = 0.0f;
		float norm1 = getNorm();
		float norm2 = p_oVector.getNorm();
		float product = norm1 * norm2;
		
		if (product != 0.0f)
		{
			cos = this.dot(p_oVector) / product;
			float cos2 = 1 - cos * cos;
			
			if(cos2 < 0.0f) 
			{
				Log.e("Vector3::getAngle", "Wrong Sin^2 for Cos: " + cos);
				cos2 = 0.0f;
			}
			return (float) Math.atan2(Math.sqrt(cos2), cos);
		}
		return 0.0f;
	}
	
	/**
	 * Signed angle in radians about vAxis. Both vectors are crossed with the axis, giving their
	 * parts perpendicular to it turned 90° and normalized; acos gives the angle between those, and
	 * the sign is positive when their cross product points along vAxis.
	 */
	public float getAngle(Vector3 v, Vector3 vAxis)
	{
        final  Vector3 vN1 = Vector3Pool.getVector3();
        final  Vector3 vN2 = Vector3Pool.getVector3();
        final  Vector3 vCross = Vector3Pool.getVector3();

        vAxis.unitCross(this, vN1);
        vAxis.unitCross(v, vN2);

        vN1.cross(vN2,vCross);

        float fCos = vN1.dot(vN2);
            // clamp to -1.0 to 1.0 to deal with numerical errors giving 1.0001
            // which causes acos to return NaN
        if (fCos > 1.0f)
        	fCos = 1.0f;
        else if (fCos <-1.0f)
                fCos = -1.0f;

        float fSign = vCross.dot(vAxis);
        if (fSign != 0.0f)
                fSign = fSign / Math.abs(fSign);

        Vector3Pool.returnVector3(vN1);
        Vector3Pool.returnVector3(vN2);
        Vector3Pool.returnVector3(vCross);

        return (float)(fSign*Math.acos(fCos));
	}

	/**
	 * Rotates about y by fAngle radians, unlike Matrix4, which takes degrees; π/2 turns (1,0,0)
	 * into about (0,0,−1).
	 */
	public void rotateY(float fAngle)
	{
		float	vWx		= x;
		float	vWz		= z;
		
		float	fCos	= (float) Math.cos(fAngle);
		float	fSin	= (float) Math.sin(fAngle);
			
		x	= (vWx*fCos) + (vWz*fSin);
		z	= (-vWx*fSin) + (vWz * fCos);
	}
	
	/**
	 * fAngle is in radians and is converted to degrees for axisRotation; vAxis should be unit
	 * length.
	 */
	public void rotateAxis(float fAngle, Vector3 vAxis)
	{
		Matrix4 oR = Matrix4Pool.getMatrix4();
		oR.axisRotation(vAxis, 180.0f*fAngle/((float)Math.PI));
		oR.vectorMult3x3(this);
		Matrix4Pool.returnMatrix4(oR);
	}

	@Override
	public String toString()
	{
		return toString(2);
	}

	/**
	 * DecimalFormat uses the default locale, so the decimal separator and grouping can vary.
	 */
	public String toString(int decPlaces)
	{
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decPlaces);
		return "("+df.format(x)+", "+df.format(y)+", "+df.format(z)+")";
	}
}
