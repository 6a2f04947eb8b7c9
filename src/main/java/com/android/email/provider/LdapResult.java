/*
 * Holds one batch of directory lookup results: a start and end range, both zero when built, and a
 * list of entries that addLdapData appends in call order. Each entry carries contact strings,
 * optional picture data and an id that defaults to zero.
 */
package com.android.email.provider;

import java.util.ArrayList;

public class LdapResult {

	public int startRange;
	public int endRange;
	public ArrayList<LdapData> ldapData;

	static public class LdapData {
		public String alias;
		public String company;
		public String display_name;
		public String email_address;
		public String firstName;
		public String homePhone;
		public String lastName;
		public String mobilePhone;
		public String mobile;
		public String office;
		public String title;
		public String workPhone;
		public String pictureData=null;
		public long _id = 0;
	}
	
	public LdapResult() {
		this.startRange = 0;
		this.endRange = 0;
		this.ldapData = new ArrayList<LdapData>();
	}
	
	public void addLdapData(LdapData data)
	{
		ldapData.add(data);
	}
}
