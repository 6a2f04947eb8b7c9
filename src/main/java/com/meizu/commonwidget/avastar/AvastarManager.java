/*
 * Chooses and renders contact avatar drawables from rules stored as a JSON raw resource. loadRules
 * stores the context and reads the rule, trying an international variant first on international
 * products. It builds groups of names, match keys and members whose drawable ids are found by
 * reflection on internal R classes, and must run before createAvatar. createAvatar picks a group
 * whose keys occur in the name, chooses a member from the name's hash and draws it at thumbnail or
 * large size, or falls back to a generated header. Reflected classes and the chosen resource
 * source are static, shared by all instances.
 */
package com.meizu.commonwidget.avastar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meizu.common.util.ContactHeaderUtils;
import com.meizu.common.util.ReflectUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AvastarManager
{
	/**
	 * Set by loadRules; every resource lookup goes through it, so loadRules must run before
	 * createAvatar or createThumbnail.
	 */
	private Context context = null;

	/**
	 * Pixel sizes of the rendered avatar: the small pair is used for thumbnails, the large pair
	 * otherwise.
	 */
	private int smallWidth = 120;
	private int smallHeight = 120;
	private int largeWidth = 600;
	private int largeHeight = 600;
	/**
	 * Opaque white, passed to ContactHeaderUtils when a header is generated from the name.
	 */
	private int fallbackColor = 0xFFFFFFFF;

	private Group[] groups = null;

	/**
	 * True when no rule text could be read, which sends createAvatar to the generated header.
	 */
	private boolean groupsUnavailable = false;

	static private Class<?> androidRawClass;
	static private Class<?> androidDrawableClass;
	static private Class<?> flymeRawClass;
	static private Class<?> flymeDrawableClass;
	/**
	 * Once set, later raw and drawable lookups go straight to the flyme classes and skip
	 * com.android.internal.
	 */
	static private boolean useFlymeResources = false;

	public static class Group
	{
		public static class Member
		{
			public int index;
			public int thumbResId;
			public int avatarResId;
		}

		public String name = null;
		public Member[] members = null;
		public String[] keys = null;
	}

	/**
	 * Any reflection failure, including the class being absent, yields false.
	 */
	private boolean isInternationalProduct() {
		boolean isInternational = false;
		try {
			Class<?> c = Class.forName("android.os.BuildExt");
			Method m = c.getMethod("isProductInternational");
			isInternational = (Boolean)m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInternational;
	}

	private String readFlymeRawResource(String idStr) {
		String rawContent = null;
		try{
			if(flymeRawClass == null){
				flymeRawClass = Class.forName("com.flyme.internal.R$raw");
			}

			Field field = flymeRawClass.getDeclaredField(idStr);
			Integer resIdInt = (Integer)field.get(null);
			// A positive id marks the flyme classes as the resource source for all later lookups.
			if(resIdInt>0){
				useFlymeResources = true;
			}
			InputStream is = context.getResources().openRawResource(resIdInt);
			// Reads the stream's available() bytes in one read and decodes them with the platform
			// default charset; any failure returns null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			rawContent = new String(buffer);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return rawContent;
	}

	private int getFlymeDrawableId(String idStr) {
		try{
			if(flymeDrawableClass == null){
				flymeDrawableClass = Class.forName("com.flyme.internal.R$drawable");
			}

			Field field = flymeDrawableClass.getDeclaredField(idStr);
			int resIdInt = (Integer)field.get(null);
			if(resIdInt>0){
				useFlymeResources = true;
			}
			return resIdInt;
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(NoSuchFieldException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
		// -1 signals an unresolved drawable; loadRules drops members that carry it.
		return -1;
	}

	public BitmapDrawable createThumbnail(int id, int width, int height) {
		Bitmap background = null;
		Drawable drawable = null;
		try {
			drawable = context.getResources().getDrawable(id);
			if (drawable == null) {
				return null;
			}
			// Opaque drawables use RGB_565, which takes half the memory of ARGB_8888; anything
			// with transparency keeps ARGB_8888.
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			background = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(background);
			
			// Set the canvas night mode through reflection; failures are ignored.
			try {
				ReflectUtils.from(canvas)
						.method("setNightModeUseOf", int.class)
						.invoke(canvas, 2);
			} catch (Exception ignored) {
			}

			// Bounds equal to the bitmap size stretch the drawable to fill it.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return new BitmapDrawable(context.getResources(), background);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected Group findGroupByName(String name) {
		// Linear search by exact name; returns null when no group matches.
		for (int i = 0; i < groups.length; ++i) {
			if (groups[i].name.equals(name)) {
				return groups[i];
			}
		}

		return null;
	}

	protected String loadRawResource(String idStr) {
		String rawContent = null;
		try{
			// Lookup order is the flyme classes if already flagged, otherwise com.android.internal
			// R$raw, or the flyme class when that class is absent. A missing field or resource is
			// retried through readFlymeRawResource.
			if(useFlymeResources){
				return readFlymeRawResource(idStr);
			}
			// try com.android.internal resources first
			if(androidRawClass == null){
					try {
						androidRawClass = Class.forName("com.android.internal.R$raw");
					} catch (ClassNotFoundException e) {
						androidRawClass = Class.forName("com.flyme.internal.R$raw");
					}
				}
				Field field = androidRawClass.getDeclaredField(idStr);
				Integer resIdInt = (Integer)field.get(null);
				InputStream is = context.getResources().openRawResource(resIdInt);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				rawContent = new String(buffer);
				is.close();
		}catch(ClassNotFoundException e){
				return readFlymeRawResource(idStr);
		}catch(NoSuchFieldException e){
				return readFlymeRawResource(idStr);
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			return readFlymeRawResource(idStr);
		} catch (FileNotFoundException e) {
			return readFlymeRawResource(idStr);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rawContent;
	}

	protected Group matchGroup(String subject) {
		List matches = new ArrayList();

		for (int i = 0; i < groups.length; ++i) {
			Group group = groups[i];

			// Groups without keys never match.
			if (group.keys == null || group.keys.length <= 0) {
				continue;
			}

			for (int j = 0; j < group.keys.length; ++j) {
				final String key = group.keys[j];
				// Every key found as a substring of subject adds one entry, so a group with
				// several matching keys appears several times.
				if (subject.indexOf(key) >= 0) {
					double delta = SimilarityMatch.similarity(key, subject);
					matches.add(new SimilarityMatch.SortObject(delta, group));
				}
			}
		}

		if (matches.size() > 0) {
			// The first entry under SimilarityMatch.SortObject's ordering wins; its score comes
			// from SimilarityMatch.similarity(key, subject).
			Collections.sort(matches);
			return (Group)((SimilarityMatch.SortObject)matches.get(0)).item;
		} else {
			// With no key matched, falls back to the group with this name, or null if the rules
			// lack it.
			return findGroupByName("随机");
		}
	}

	protected int getDrawableId(String idStr) {
		try{
			// Follows the same order as loadRawResource; returns -1 when neither source defines
			// the name.
			if(useFlymeResources){
				return getFlymeDrawableId(idStr);
			}
			if(androidDrawableClass == null){
				androidDrawableClass = Class.forName("com.android.internal.R$drawable");
			}

			Field field = androidDrawableClass.getDeclaredField(idStr);
			int resIdInt = (Integer)field.get(null);
			return resIdInt;
		}catch(ClassNotFoundException e){
			return getFlymeDrawableId(idStr);
		}catch(NoSuchFieldException e){
			return getFlymeDrawableId(idStr);
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
		return -1;
	}

	public void loadRules(Context context) {
		this.context = context; 
		String rawContent = null;
		// International products try their own rule first and fall back to the general rule when
		// it cannot be read.
		if(isInternationalProduct()) {
			rawContent = loadRawResource("mz_contact_avastar_rule_international");
		}
		if (rawContent == null) {
		    rawContent = loadRawResource("mz_contact_avastar_rule");
		}

		// With no rule text the groups are cleared, and createAvatar then uses generated headers.
		if (rawContent == null) {
			groupsUnavailable = true;
			groups = null;
			return;
		} else {
			groupsUnavailable = false;
		}
		JSONTokener jsonTokener = new JSONTokener(rawContent);

		try {
			JSONObject json = (JSONObject)jsonTokener.nextValue();
			JSONArray arrGroups = json.getJSONArray("groups");
			groups = new Group[arrGroups.length()];

			for (int i = 0; i < groups.length; ++i) {
				Group group = new Group();
				JSONObject groupItem = arrGroups.getJSONObject(i);
				group.name = groupItem.getString("name");

				JSONArray arrRes = groupItem.getJSONArray("resources");
				List<Object> avatars = new ArrayList<Object>();
				for (int j = 0; j < arrRes.length(); ++j) {
					Group.Member member = new Group.Member();
					member.index = arrRes.getInt(j);
					// Pads to two digits: index 7 gives "07", so the names become
					// mz_avastar_person_thumb_07 and mz_avastar_person_07, while 12 stays "12".
					String numStr = member.index > 9 ? "" + member.index : "0" + member.index;
					member.thumbResId = getDrawableId("mz_avastar_person_thumb_" + numStr);
					member.avatarResId = getDrawableId("mz_avastar_person_" + numStr);
					
					// A missing thumbnail reuses the full avatar; a member is kept only when both
					// ids resolved.
					if (member.thumbResId == -1) {
						member.thumbResId = member.avatarResId;
					}

					if (member.thumbResId != -1 && member.avatarResId != -1) {
						avatars.add(member);
					}
				}
				group.members = new Group.Member[avatars.size()];
				avatars.toArray(group.members);

				JSONArray arrKeys = groupItem.getJSONArray("keys");
				group.keys = new String[arrKeys.length()];
				for (int k = 0; k < group.keys.length; ++k) {
					group.keys[k] = arrKeys.getString(k);
				}

				groups[i] = group;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Drawable createAvatar(String name, boolean smartMatch, boolean thumbNail) {
		int width = thumbNail ? smallWidth : largeWidth;
		int height = thumbNail ? smallHeight : largeHeight;
		// Null or empty names get the default person drawable at the requested size.
		if (name == null || name.equals("")) {
			return createThumbnail(R.drawable.mz_avastar_person_00, width, height);
		}

		// Without smart matching, or without rules, a header is generated from the name itself.
		if (!smartMatch || groupsUnavailable) {
			return ContactHeaderUtils.createContactHeader(context.getResources(), width, height, name, name, fallbackColor);
		}

		Group group = matchGroup(name);
		Group.Member member = null;
		if (group != null && group.members.length != 0) {
			// The same name always maps to the same member: a name whose hashCode is -7, in a
			// group of 3 members, gives 7 % 3 = 1.
			int index = Math.abs(name.hashCode()) % group.members.length;
			member = group.members[index];
		}
		// No matched group, or a group with no members, yields null.
		if (member == null) {
			return null;
		}

		int resId = member.avatarResId;
		if (resId == -1) {
			return null;
		}

		if (thumbNail) {
			// Thumbnails draw thumbResId, which loadRules already set to avatarResId when no
			// thumbnail exists.
			resId = member.thumbResId;
			return createThumbnail(resId, width, height);
		} else {
			return createThumbnail(resId, width, height);
		}
	}
}
