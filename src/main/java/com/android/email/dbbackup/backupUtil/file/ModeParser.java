/*
 * Converts the 10-character permission field of ls -l into a four-digit octal string such as 0755.
 * The constructor accepts only input of exactly 10 bytes. parse then looks up each character after
 * the first in a table for its position, and each match adds values into one of the four digits
 * held by Mode. Digit 0 collects the setuid, setgid and sticky bits, and digits 1 to 3 collect the
 * owner, group and others.
 */
package com.android.email.dbbackup.backupUtil.file;

import java.util.HashMap;

/** 解析ls -l的结果获得权限 */
public class ModeParser
{
	static String TAG = "ModeParser";

	private final boolean mValid;
	private byte[] mValue;
	private Mode mMode;

	public ModeParser(String value)
	{
		if (value == null)
		{
			mValue = null;
		}
		else
		{
			mValue = value.getBytes();
		}
		if (mValue != null && mValue.length == 10)
		{
			mValid = true;
			mMode = new Mode();
		}
		else
		{
			mValid = false;
		}
	}

	public boolean isValid()
	{
		return mValid;
	}

	/**
	 * Couple is one contribution to the result: which of the four digits it goes to (user, 0 to 3)
	 * and how much to add to that digit.
	 */
	class Couple
	{
		int mUser;
		byte mMode;

		public Couple(int user, byte mode)
		{
			mUser = user;
			mMode = mode;
		}

		public int user()
		{
			return mUser;
		}

		public byte mode()
		{
			return mMode;
		}
	}

	HashMap<Byte, Couple[]> OWNER_R = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> OWNER_W = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> OWNER_X = new HashMap<Byte, Couple[]>(4);
	HashMap<Byte, Couple[]> GROUP_R = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> GROUP_W = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> GROUP_X = new HashMap<Byte, Couple[]>(4);

	HashMap<Byte, Couple[]> WORLD_R = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> WORLD_W = new HashMap<Byte, Couple[]>(2);
	HashMap<Byte, Couple[]> WORLD_X = new HashMap<Byte, Couple[]>(4);
	{
		/* suid:4,sgid:2,svtx:1 */
		OWNER_R.put((byte) 'r', new Couple[] { new Couple(1, (byte) 4) });
		OWNER_R.put((byte) '-', new Couple[] { new Couple(1, (byte) 0) });
		OWNER_W.put((byte) 'w', new Couple[] { new Couple(1, (byte) 2) });
		OWNER_W.put((byte) '-', new Couple[] { new Couple(1, (byte) 0) });
		OWNER_X.put((byte) 'x', new Couple[] { new Couple(1, (byte) 1) });
		// A lower-case s means execute plus setuid, so it adds to two digits. An upper-case S adds
		// setuid only.
		OWNER_X.put((byte) 's', new Couple[] { new Couple(1, (byte) 1), new Couple(0, (byte) 4) });
		OWNER_X.put((byte) 'S', new Couple[] { new Couple(0, (byte) 4) });
		OWNER_X.put((byte) '-', new Couple[] { new Couple(1, (byte) 0) });

		GROUP_R.put((byte) 'r', new Couple[] { new Couple(2, (byte) 4) });
		GROUP_R.put((byte) '-', new Couple[] { new Couple(2, (byte) 0) });
		GROUP_W.put((byte) 'w', new Couple[] { new Couple(2, (byte) 2) });
		GROUP_W.put((byte) '-', new Couple[] { new Couple(2, (byte) 0) });
		GROUP_X.put((byte) 'x', new Couple[] { new Couple(2, (byte) 1) });
		GROUP_X.put((byte) 's', new Couple[] { new Couple(2, (byte) 1), new Couple(0, (byte) 2) });
		GROUP_X.put((byte) 'S', new Couple[] { new Couple(0, (byte) 2) });
		GROUP_X.put((byte) '-', new Couple[] { new Couple(2, (byte) 0) });

		WORLD_R.put((byte) 'r', new Couple[] { new Couple(3, (byte) 4) });
		WORLD_R.put((byte) '-', new Couple[] { new Couple(3, (byte) 0) });
		WORLD_W.put((byte) 'w', new Couple[] { new Couple(3, (byte) 2) });
		WORLD_W.put((byte) '-', new Couple[] { new Couple(3, (byte) 0) });
		WORLD_X.put((byte) 'x', new Couple[] { new Couple(3, (byte) 1) });
		WORLD_X.put((byte) 't', new Couple[] { new Couple(3, (byte) 1), new Couple(0, (byte) 1) });
		WORLD_X.put((byte) 'T', new Couple[] { new Couple(0, (byte) 1) });
		WORLD_X.put((byte) '-', new Couple[] { new Couple(3, (byte) 0) });
	}

	/**
	 * Index 0 is null, so the file type character such as - or d is skipped. Indexes 1 to 9 follow
	 * the rwxrwxrwx order.
	 */
	Object[] mTable = new Object[] { null, OWNER_R, OWNER_W, OWNER_X, GROUP_R, GROUP_W, GROUP_X, WORLD_R, WORLD_W, WORLD_X };

	static class Mode
	{
		private byte[] mMode;

		public Mode()
		{
			// Digits start as the character '0' and values are added to that byte, so adding 4, 2
			// and 1 turns '0' into '7'.
			mMode = new byte[] { '0', '0', '0', '0' };
		}

		public void add(int user, byte permission)
		{
			mMode[user] += permission;
		}

		@Override
		public String toString()
		{
			return new String(mMode);
		}
	}

	public String parse()
	{
		String result;
		if (isValid())
		{
			for (int i = 0; i < mValue.length; i++)
			{
				@SuppressWarnings("unchecked")
				HashMap<Byte, Couple[]> map = (HashMap<Byte, Couple[]>) mTable[i];

				if (map != null)
				{
					// A character that is not in the table for its position makes the whole parse
					// return null.
					Couple[] c = map.get(mValue[i]);
					if (c == null)
					{
						return null;
					}
					for (Couple cc : c)
					{
						// Values accumulate in the instance's mMode, so each parser is to be
						// parsed once; getMod builds a new one per call.
						mMode.add(cc.user(), cc.mode());
					}
				}
			}
			// For example, drwxr-x--x gives 0, 7, 5 and 1, producing 0751. In -rwsr-xr-x the s
			// adds 4 to digit 0, producing 4755.
			result = mMode.toString();
		}
		else
		{
			result = null;
		}
		return result;
	}
}
