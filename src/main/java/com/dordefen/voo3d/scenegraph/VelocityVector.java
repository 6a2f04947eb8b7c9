package com.dordefen.voo3d.scenegraph;

import com.dordefen.voo3d.data.Vector3;

public class VelocityVector
{
	// Type of the velocity vector.
	public int m_nType;

	// Angular velocity around x.
	public float m_fAVRotateX;

	// Angular velocity around z.
	public float m_fAVRotateZ;

	// Angular velocity around y.
	public float m_fAVRotateY;

	// Linear velocity along the forward axis.
	public float m_fLVHorizontally;

	// Linear velocity along the side axis.
	public float m_fLVSideways;

	// Linear velocity along the vertical (up/down) axis.
	public float m_fLVUpwards;

	// Angular velocity of the field of view (Fov) of the viewer.
	public float m_fAVFov;

	// Velocity vector multiplier indices, one per axis (x, y, z).
	public int[] m_aMultiplier;

	// Velocity vector multiplier values for every possible index of the "aMultiplier" field.
	// The 1st index specifies the axis, the 2nd the multiplier index.
	public float[][] m_aMultiplierValues;

	// Multiplier for linear velocity.
	public float m_fMultiplierLinear;

	// Multiplier for angular velocity.
	public float m_fMultiplierAngular;

	// Multiplier for angular velocity of the Fov.
	public float m_fMultiplierZoom;

	// Bit mask of the allowed movements.
	public int m_nAllowedMovements;

	// Velocity vector.
	public Vector3 m_vVel;

	public VelocityVector()
	{
		this(0);
	}

	public VelocityVector(int p_nType)
	{
		m_nType = p_nType;

		//
		// Initialize multipliers.
		//
		m_aMultiplier = new int[3];

		// Each axis offers multipliers 1, 2.5 and 0.4, so an m_aMultiplier entry must stay within
		// 0 to 2.
		m_aMultiplierValues = new float[][] { { 1.0f, 2.5f, 0.4f }, { 1.0f, 2.5f, 0.4f }, { 1.0f, 2.5f, 0.4f } };
		m_fMultiplierLinear = 1.0f;
		m_fMultiplierAngular = 1.0f;
		m_fMultiplierZoom = 1.0f;

		// Initially the lower eight movement bits are allowed.
		m_nAllowedMovements = 255;

		// Clears bit 3 (value 8): 255 & ~8 = 247, leaving bits 0-2 and 4-7 allowed.
		ForbidMovements(8);

		// Zero also allocates m_vVel, so it must run before the velocity is read.
		Zero();
	}

	/**
	 * Replaces m_vVel with a new vector, so earlier references to it stop tracking this object.
	 */
	public void Zero()
	{
		m_fAVRotateX = 0.0f;
		m_fAVRotateZ = 0.0f;
		m_fAVRotateY = 0.0f;
		m_fLVHorizontally = 0.0f;
		m_fLVSideways = 0.0f;
		m_fLVUpwards = 0.0f;

		m_fAVFov = 0.0f;

		m_aMultiplier[0] = 0;
		m_aMultiplier[1] = 0;
		m_aMultiplier[2] = 0;

		m_vVel = new Vector3();
	}

	public void ForbidMovements(int p_nMovements)
	{
		// Only clears bits; nothing here allows a movement again.
		m_nAllowedMovements &= (~p_nMovements);
	}
}
