/*
 * Builds and serves the icon grid a composer shows for choosing an attachment source or content to
 * insert; each cell holds a title resource, an icon and an app-type command. The constructor
 * stores the context and the mode flags in static fields and then calls getData, which picks one
 * of three type tables. In attach mode, getData first runs makeupPriorityInfo to rank the types by
 * usage counts read from the contextual usage provider. Each type becomes zero or more items
 * through AddPackageItem4Attach or AddPackageItem4Insert, which try candidate packages in fallback
 * order. getView draws cells from the shared static list, and updatePriorityInfo records a tap by
 * raising that type's stored usage count.
 */
package com.android.email.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.utils.PackageInfo;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * All list state is static, so constructing a new adapter replaces the items seen through every
 * existing instance and through the static helpers.
 */
public class IconGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Each constructor call sets this, and static code such as isCalendarString and the maps cases
	 * reads it, so an adapter must be built before those run.
	 */
	private static Context mContext;

	/**
	 * getData reads these flags to choose a type table; only the constructor assigns them, and it
	 * does so just before calling getData.
	 */
	private static boolean isAttach = false;
	private static boolean isDrawingMode = false;

	/**
	 * This is null until the first adapter is built. getApplicationStringResId and getItem check
	 * for that, while getCount and getView assume the list is set.
	 */
	private static List<AttachmentGridItem> gridItem = null;

	/**
	 * One grid cell. mCommand is an APP_TYPE value, and packageName is the package that supplied
	 * the entry, or the tag AMAP for the extra maps entry.
	 */
	public static class AttachmentGridItem {
		private int mTitleResId;
		private Drawable mAppIcon;
		private int mCommand;
		private String packageName;

		public AttachmentGridItem(int titleResId, Drawable appIcon, int command, String pkg) {
			mTitleResId = titleResId;
			mAppIcon = appIcon;
			mCommand = command;
			packageName = pkg;
		}

		public int getCommand() {
			return mCommand;
		}

		public String getPkgName() {
			return packageName;
		}
	}

	/**
	 * The order matters: mContext must be set before isCalendarString, which reads it, and both
	 * flags must be set before getData, which branches on them.
	 */
	public IconGridAdapter(Context c, boolean _isAttach, boolean _isDrawingMode) {
		mInflater = LayoutInflater.from(c);
		mContext = c;
		calendarAppName = isCalendarString();
		isAttach = _isAttach;
		isDrawingMode = _isDrawingMode;
		gridItem = IconGridAdapter.getData(mContext);
	}

	@Override
	public int getCount() {
		// This relies on the constructor having filled gridItem; getData never returns null.
		return gridItem.size();
	}

	/**
	 * type is a grid position, not an APP_TYPE value. It indexes gridItem and returns that cell's
	 * title resource, or 0 before any list exists.
	 */
	public static int getApplicationStringResId(int type)
	{
		return gridItem == null ? 0 : gridItem.get(type).mTitleResId;
	}

	/**
	 * Returns the AttachmentGridItem at the position, or null when no list has been built; an
	 * out-of-range position throws from List.get.
	 */
	public Object getItem(int objpeition) {
		AttachmentGridItem item = null;
		if(gridItem == null) return null;
		else item = gridItem.get(objpeition);
		return item;
	}

	@Override
	public long getItemId(int id) {
		// Every position reports id 0, so item ids can't tell cells apart.
		return 0;
	}

	/**
	 * Holds the result of isCalendarString; each constructor call refreshes it.
	 */
	static boolean calendarAppName = false;
	/**
	 * Returns true only when the com.android.calendar package exists and its label equals the
	 * R.string.calendar text. A missing package is caught and gives false.
	 */
	private static boolean isCalendarString() {
		String calName = null;
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo("com.android.calendar", 0);
			calName = mContext.getPackageManager().getApplicationLabel(ai).toString();
		} catch(NameNotFoundException e) {
			e.printStackTrace();
		}
		if(calName != null && calName.equals(mContext.getResources().getString(R.string.calendar)))
			return true;
		else
			return false;
	}

	/**
	 * Appends the item or items for one APP_TYPE to list; a type whose candidate packages are all
	 * disabled or give no icon adds nothing. Where several packages are listed, they are tried in
	 * order, and the first one addEnabledPackageItem accepts wins, so each type adds at most one
	 * item except maps.
	 */
	protected static void AddPackageItem4Attach(Context ctx, List<AttachmentGridItem> list, int itemtype)
	{
		EmailLog.d("AddAttachAdapter","AddPackageItem Adding : itemType"+itemtype);
		switch (itemtype) {
		case APP_TYPE_FILECABINET:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.myfiles", list,
					R.string.composer_attach_myfiles,
					R.drawable.popup_attach_myfiles,
					APP_TYPE_FILECABINET)) {
				addEnabledPackageItem(ctx, "com.sec.android.app.myfiles2", list,
						R.string.composer_attach_myfiles,
						R.drawable.popup_attach_myfiles,
						APP_TYPE_FILECABINET);
			}
			break;

		// Uses the same file-manager packages as the file cabinet case, with the audio title and
		// icon.
		case APP_TYPE_AUDIO:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.myfiles", list,
					R.string.composer_attach_audio,
					R.drawable.popup_attach_audio,
					APP_TYPE_AUDIO)) {
				addEnabledPackageItem(ctx, "com.sec.android.app.myfiles2", list,
						R.string.composer_attach_audio,
						R.drawable.popup_attach_audio,
						APP_TYPE_AUDIO);
			}
			break;

		// Tries three gallery packages in turn and stops at the first that is enabled and yields
		// an icon.
		case APP_TYPE_GALLERY:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.gallery3d", list,
					R.string.composer_attach_image,
					R.drawable.popup_attach_pictures,
					APP_TYPE_GALLERY)) {
				if(!addEnabledPackageItem(ctx, "com.cooliris.media", list,
						R.string.composer_attach_image,
						R.drawable.popup_attach_pictures,
						APP_TYPE_GALLERY)) {
					addEnabledPackageItem(ctx, "com.sec.android.gallery3d", list,
					R.string.composer_attach_image,
					R.drawable.popup_attach_pictures,
					APP_TYPE_GALLERY);
				}
			}
			break;

		case APP_TYPE_VIDEO:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.gallery3d", list,
					R.string.composer_attach_video,
					R.drawable.popup_attach_videos,
					APP_TYPE_VIDEO)) {
				if(!addEnabledPackageItem(ctx, "com.cooliris.media", list,
						R.string.composer_attach_video,
						R.drawable.popup_attach_videos,
						APP_TYPE_VIDEO)) {
					addEnabledPackageItem(ctx, "com.sec.android.gallery3d", list,
							R.string.composer_attach_video,
							R.drawable.popup_attach_videos,
							APP_TYPE_VIDEO);
				}
			}
			break;

		case APP_TYPE_TAKEVIDEO:
			addEnabledPackageItem(ctx, "com.sec.android.app.camera", list,
					R.string.composer_attach_record_video, R.drawable.popup_attach_capture_video,
					APP_TYPE_TAKEVIDEO);
			break;

		case APP_TYPE_TAKEPICTURE:
			addEnabledPackageItem(ctx, "com.sec.android.app.camera", list,
					R.string.composer_attach_take_photo,
					R.drawable.popup_attach_capture_picture,
					APP_TYPE_TAKEPICTURE);
			break;

		case APP_TYPE_RECORDAUDIO:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.voicerecorder", list,
					R.string.composer_attach_record_audio,
					R.drawable.popup_attach_record_audio,
					APP_TYPE_RECORDAUDIO)) {
				addEnabledPackageItem(ctx, "com.sec.android.app.voicenote", list,
						R.string.composer_attach_record_audio,
						R.drawable.popup_attach_record_audio,
						APP_TYPE_RECORDAUDIO);
			}
			break;

		case APP_TYPE_MAP:
			int drawbleId = -1;
			Drawable drawable = null;
			// The maps entry needs the gms package to be both enabled and installed. It is tagged
			// with the maps package even when the generic location icon is shown, and the bundled
			// icon is loaded through the static mContext.
			if(PackageInfo.isEnabledPkg(ctx, "com.google.android.gms") && PackageInfo.hasPackage(ctx, "com.google.android.gms")) {
				// the maps app's own icon is used only when it is enabled outside a container
				if(Utility.isInContainer(ctx) || !PackageInfo.isEnabledPkg(ctx, "com.google.android.apps.maps")) {
					drawbleId = R.drawable.popup_attach_location;
				} else {
					drawbleId = -1;
				}

				// drawbleId stays -1 only when maps is enabled outside a container. In that case
				// the maps app's own icon is fetched, and a null icon drops the entry.
				if(drawbleId < 0) {
					drawable = EmailUtility.getApplicationIcon(ctx, "com.google.android.apps.maps");
				} else {
					drawable = mContext.getResources().getDrawable(drawbleId);
				}
				if(drawable != null)
					addItem(list, R.string.composer_attach_maps, drawable, APP_TYPE_MAP, "com.google.android.apps.maps");
			}

			// This check is independent of the branch above: mainland China models outside a
			// container get a second maps entry tagged AMAP, so this case adds zero, one or two
			// items.
			if(com.android.emailcommon.utility.Utility.isMainlandChinaModel()) {
				if(!Utility.isInContainer(ctx)) {
					drawable = ctx.getResources().getDrawable(R.drawable.attach_map);
					if(drawable != null)
						addItem(list, R.string.composer_attach_maps, drawable, APP_TYPE_MAP, "AMAP");
				}
			}

			break;

		case APP_TYPE_SCRAPBOOK:
			addEnabledPackageItem(ctx, "com.samsung.android.app.pinboard", list,
					R.string.composer_attach_scrapbook,
					R.drawable.email_detail_ic_scrapbook,
					APP_TYPE_SCRAPBOOK);
			break;

		case APP_TYPE_SNOTE:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.snotebook", list,
					R.string.composer_attach_s_note,
					R.drawable.popup_attach_s_note,
					APP_TYPE_SNOTE)) {
				addEnabledPackageItem(ctx, "com.samsung.android.snote", list,
						R.string.composer_attach_s_note,
						R.drawable.popup_attach_s_note,
						APP_TYPE_SNOTE);
			}
			break;

		case APP_TYPE_MEMO:
			addEnabledPackageItem(ctx, "com.samsung.android.app.memo", list,
					R.string.composer_attach_memo,
					R.drawable.popup_attach_memo,
					APP_TYPE_MEMO);
			break;

		case APP_TYPE_SMEMO:
			// Passing -1 as the drawable makes addEnabledPackageItem use the app's own icon
			// instead of a bundled one.
			addEnabledPackageItem(ctx, "com.sec.android.widgetapp.diotek.smemo", list,
					R.string.composer_attach_s_memo,-1,
					APP_TYPE_SMEMO);
			break;

		case APP_TYPE_CONTACT:
			addEnabledPackageItem(ctx, PackageInfo.CONTACT, list,R.string.composer_attach_contacts,
					R.drawable.popup_attach_contacts,
					APP_TYPE_CONTACT);
			break;

		case APP_TYPE_CALENDAR:
			// The title follows the installed calendar's label. When the label equals the
			// composer_attach_calendar text, that resource is used; otherwise R.string.calendar is
			// used. matchAppIDsValueWithGridSelectecd maps both back to APP_TYPE_CALENDAR.
			String calName = null;
			try {
				ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo("com.android.calendar", 0);
				calName = ctx.getPackageManager().getApplicationLabel(ai).toString();
			} catch(NameNotFoundException e) {
				e.printStackTrace();
			}
			if(calName != null && calName.equals(mContext.getResources().getString(R.string.composer_attach_calendar)))
				addEnabledPackageItem(ctx, "com.android.calendar", list, R.string.composer_attach_calendar,
						R.drawable.popup_attach_splanner,
						APP_TYPE_CALENDAR);
			else
				addEnabledPackageItem(ctx, "com.android.calendar", list, R.string.calendar,
						R.drawable.popup_attach_splanner,
						APP_TYPE_CALENDAR);
			break;

		default:
			// A value with no case only logs and adds no item.
			EmailLog.d("AddAttachAdapter","AddPackageItem failure : unknown itemType");
		break;
		}
	}

	/**
	 * Insert-mode variant with the same candidate packages. Only gallery, take picture, maps, S
	 * note, memo, S memo, contacts and calendar have cases, so the file cabinet, audio, video,
	 * recording and scrapbook types fall to the default and add nothing when getData walks the
	 * full table.
	 */
	protected static void AddPackageItem4Insert(Context ctx, List<AttachmentGridItem> list, int itemtype)
	{
		EmailLog.d("AddAttachAdapter","AddPackageItem Adding : itemType"+itemtype);
		switch (itemtype) {
		case APP_TYPE_GALLERY:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.gallery3d", list,
					R.string.composer_attach_image,
					R.drawable.popup_attach_pictures,
					APP_TYPE_GALLERY)) {
				if(!addEnabledPackageItem(ctx, "com.cooliris.media", list,
						R.string.composer_attach_image,
						R.drawable.popup_attach_pictures,
						APP_TYPE_GALLERY)) {
					addEnabledPackageItem(ctx, "com.sec.android.gallery3d", list,
					R.string.composer_attach_image,
					R.drawable.popup_attach_pictures,
					APP_TYPE_GALLERY);
				}
			}
			break;

		case APP_TYPE_TAKEPICTURE:
			addEnabledPackageItem(ctx, "com.sec.android.app.camera", list,
					R.string.composer_attach_take_photo,
					R.drawable.popup_attach_capture_picture,
					APP_TYPE_TAKEPICTURE);
			break;

		case APP_TYPE_MAP:
			// Same two-source maps logic as the attach variant, again loading the bundled icon
			// through the static mContext.
			int drawbleId = -1;

			Drawable drawable = null;
			if(PackageInfo.isEnabledPkg(ctx, "com.google.android.gms") && PackageInfo.hasPackage(ctx, "com.google.android.gms")) {
				// the maps app's own icon is used only when it is enabled outside a container
				if(Utility.isInContainer(ctx) || !PackageInfo.isEnabledPkg(ctx, "com.google.android.apps.maps")) {
					drawbleId = R.drawable.popup_attach_location;
				} else {
					drawbleId = -1;
				}

				if(drawbleId < 0) {
					drawable = EmailUtility.getApplicationIcon(ctx, "com.google.android.apps.maps");
				} else {
					drawable = mContext.getResources().getDrawable(drawbleId);
				}
				if(drawable != null)
					addItem(list, R.string.composer_attach_maps, drawable, APP_TYPE_MAP, "com.google.android.apps.maps"); 
			}

			if(com.android.emailcommon.utility.Utility.isMainlandChinaModel()) {
				if(!Utility.isInContainer(ctx)) {
					drawable = ctx.getResources().getDrawable(R.drawable.attach_map);
					if(drawable != null)
						addItem(list, R.string.composer_attach_maps, drawable, APP_TYPE_MAP, "AMAP");
				}
			}
			break;

		case APP_TYPE_SNOTE:
			if (!addEnabledPackageItem(ctx, "com.sec.android.app.snotebook", list,
					R.string.composer_attach_s_note,
					R.drawable.popup_attach_s_note,
					APP_TYPE_SNOTE)) {
				addEnabledPackageItem(ctx, "com.samsung.android.snote", list,
						R.string.composer_attach_s_note,
						R.drawable.popup_attach_s_note,
						APP_TYPE_SNOTE);
			}
			break;

		case APP_TYPE_MEMO:
			addEnabledPackageItem(ctx, "com.samsung.android.app.memo", list,
					R.string.composer_attach_memo,
					R.drawable.popup_attach_memo,
					APP_TYPE_MEMO);
			break;

		case APP_TYPE_SMEMO:
			addEnabledPackageItem(ctx, "com.sec.android.widgetapp.diotek.smemo", list,
					R.string.composer_attach_s_memo,-1,
					APP_TYPE_SMEMO);
			break;

		case APP_TYPE_CONTACT:
			addEnabledPackageItem(ctx, PackageInfo.CONTACT, list,R.string.composer_attach_contacts,
					R.drawable.popup_attach_contacts,
					APP_TYPE_CONTACT);
			break;

		case APP_TYPE_CALENDAR:
			String calName = null;
			try {
				ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo("com.android.calendar", 0);
				calName = ctx.getPackageManager().getApplicationLabel(ai).toString();
			} catch(NameNotFoundException e) {
				e.printStackTrace();
			}
			if(calName != null && calName.equals(mContext.getResources().getString(R.string.composer_attach_calendar)))
				addEnabledPackageItem(ctx, "com.android.calendar", list, R.string.composer_attach_calendar,
						R.drawable.popup_attach_splanner,
						APP_TYPE_CALENDAR);
			else
				addEnabledPackageItem(ctx, "com.android.calendar", list, R.string.calendar,
						R.drawable.popup_attach_splanner,
						APP_TYPE_CALENDAR);
			break;

		default:
			EmailLog.d("AddAttachAdapter","AddPackageItem failure : unknown itemType");
		break;
		}
	}


	// Attach Icon Grid properties

	private static final int APP_TYPE_FILECABINET 	= 0; 
	/**
	 * APP_TYPE values are the commands grid items carry and the numbers the usage provider stores
	 * in data_int_1. Renumbering one orphans its stored rows, which makeupPriorityInfo then
	 * deletes.
	 */
	private static final int APP_TYPE_CONTACT 		= 1; 
	private static final int APP_TYPE_CALENDAR 		= 2; 
	private static final int APP_TYPE_GALLERY 		= 4; 
	private static final int APP_TYPE_TAKEPICTURE	= 5; 
	private static final int APP_TYPE_VIDEO 		= 6; 
	private static final int APP_TYPE_TAKEVIDEO 	= 7; 
	private static final int APP_TYPE_MAP 			= 8; 
	private static final int APP_TYPE_AUDIO			= 9; 
	private static final int APP_TYPE_RECORDAUDIO 	= 16; 
	private static final int APP_TYPE_MEMO 			= 17; 
	private static final int APP_TYPE_SMEMO 		= 18; 
	private static final int APP_TYPE_SNOTE 		= 19; 
	private static final int APP_TYPE_SCRAPBOOK 	= 20; 

	/**
	 * Column indexes into each table row. Column 0 holds the row's fixed APP_TYPE and is never
	 * rewritten.
	 */
	private static final int APP_INDEX_AVAILABLE	= 1;
	private static final int APP_INDEX_VALUE 		= 2;
	private static final int APP_INDEX_USAGECOUNT 	= 3;

	/**
	 * A mutable table. Column 0 fixes the set and default order of attach types, while
	 * makeupPriorityInfo rewrites the other columns. AVAILABLE belongs to the row's own type, but
	 * VALUE and USAGECOUNT at row i describe the i-th ranked type, which is not necessarily that
	 * row's type.
	 */
	private static int[][] VALID_ATTACHMENT_APP_IDS = {
		{APP_TYPE_FILECABINET, -1, -1, -1  },
		{APP_TYPE_GALLERY, -1, -1, -1 },
		{APP_TYPE_TAKEPICTURE, -1, -1, -1 },
		{APP_TYPE_VIDEO, -1, -1, -1 },
		{APP_TYPE_TAKEVIDEO, -1, -1, -1 },
		{APP_TYPE_AUDIO, -1, -1, -1 },
		{APP_TYPE_RECORDAUDIO, -1, -1, -1 },
		{APP_TYPE_MEMO, -1, -1, -1 },
		{APP_TYPE_SMEMO, -1, -1, -1 },
		{APP_TYPE_SNOTE, -1, -1, -1 },
		{APP_TYPE_CALENDAR, -1, -1, -1 },
		{APP_TYPE_CONTACT, -1, -1, -1 },
		{APP_TYPE_MAP, -1, -1, -1 },
		{APP_TYPE_SCRAPBOOK, -1, -1, -1 },
	};

	/**
	 * Drawing mode offers only these two types, built through the insert variant.
	 */
	private static int[][] VALID_INSERT_APPS_IDS_DRAWINGMODE = {
		{APP_TYPE_GALLERY, -1, -1, -1 },
		{APP_TYPE_MAP, -1, -1, -1},
	};

	/**
	 * Returns true only when pkg is enabled and an icon was found, which lets callers chain
	 * fallback packages. A negative drawRes asks for the app's own icon, and a null icon counts as
	 * failure so the next package is tried.
	 */
	private static boolean addEnabledPackageItem(Context ctx, String pkg, List<AttachmentGridItem> list, int titleRes, int drawRes, int cmd ) {
		if(PackageInfo.isEnabledPkg(ctx, pkg)) {
			Drawable drawable = null;
			if(drawRes < 0) {
				drawable = EmailUtility.getApplicationIcon(ctx, pkg);
			} else {
				drawable = ctx.getResources().getDrawable(drawRes);
			}
			if(drawable != null) {
				addItem(list, titleRes, drawable, cmd, pkg); //pkg
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends without checking for duplicates, which is how maps can appear twice.
	 */
	protected static void addItem(List<AttachmentGridItem> list, int titleRes, Drawable drawable, int cmd, String pkg) {
		AttachmentGridItem item;
		item = new AttachmentGridItem(titleRes, drawable, cmd, pkg); //pkg
		list.add(item);
	}

	/**
	 * Turns a grid position into an APP_TYPE by reading the cell's title resource and mapping it
	 * back. A title with no case is returned unchanged as a resource id, which then matches no
	 * ranked row.
	 */
	private static int matchAppIDsValueWithGridSelectecd(int resourceID) {
		int appID = getApplicationStringResId(resourceID);
		switch (appID) {
		case R.string.composer_attach_scrapbook:
			appID = APP_TYPE_SCRAPBOOK;
			break;
		case R.string.composer_attach_myfiles:
			appID = APP_TYPE_FILECABINET;
			break;
		case R.string.composer_attach_contacts:
			appID = APP_TYPE_CONTACT;
			break;
		case R.string.calendar:
		case R.string.composer_attach_calendar:
			appID = APP_TYPE_CALENDAR;
			break;
		case R.string.composer_attach_memo:
			appID = APP_TYPE_MEMO;
			break;
		case R.string.composer_attach_s_memo:
			appID = APP_TYPE_SMEMO;
			break;
		case R.string.composer_attach_s_note:
			appID = APP_TYPE_SNOTE;
			break;
		case R.string.composer_attach_image:
			appID = APP_TYPE_GALLERY;
			break;
		case R.string.composer_attach_take_photo:
			appID = APP_TYPE_TAKEPICTURE;
			break;
		case R.string.composer_attach_video:
			appID = APP_TYPE_VIDEO;
			break;
		case R.string.composer_attach_record_video:
			appID = APP_TYPE_TAKEVIDEO;
			break;
		case R.string.composer_attach_audio:
			appID = APP_TYPE_AUDIO;
			break;
		case R.string.composer_attach_record_audio:
			appID = APP_TYPE_RECORDAUDIO;
			break;
		case R.string.composer_attach_maps:
			appID = APP_TYPE_MAP;
			break;
		}
		return appID;
	}

	/**
	 * Records one use of the grid cell at index. The ranked table row whose VALUE equals the
	 * cell's type has its count raised in memory, and the provider row whose data_int_1 equals
	 * that type receives the new count and the current time. VALUE is filled only by
	 * makeupPriorityInfo, so until an attach-mode adapter has been built no row matches and
	 * nothing is written.
	 */
	public static void updatePriorityInfo(Context context, int index) {
		int usagecount = -1;
		final int appID = matchAppIDsValueWithGridSelectecd(index);

		ContentValues values = new ContentValues();
		for(int[] app : VALID_ATTACHMENT_APP_IDS) {
			if(app[APP_INDEX_VALUE] == appID) { 
				app[APP_INDEX_USAGECOUNT]++; 
				usagecount = app[APP_INDEX_USAGECOUNT]; 
				break;
			}
		}
		if(usagecount != -1) {
			values.put("data_int_2", usagecount);
			// The time is stored as whole epoch seconds cast to int and serves as the tie-break in
			// makeupPriorityInfo's sort order.
			values.put("data_int_3", (int)(System.currentTimeMillis() / 1000L)); 
			context.getContentResolver().update(ContentUris.withAppendedId(EmailContent.EmailContextualUsageInfoColumns.CONTENT_URI_CAT1, 0), values, "data_int_1=" + appID, null);
		}
	}

	/// should be called before getData : this function sets correct priority information
	private static boolean makeupPriorityInfo(Context context) {
		// Reads stored usage sorted by count, then by recency, both descending, and writes ranks
		// into the table after resetting all three working columns to -1. For example, stored rows
		// for gallery (count 5) then maps (count 2) give row 0 VALUE 4 with count 5 and row 1
		// VALUE 8 with count 2. Rows 2 to 13 then get the other twelve types in table order from
		// file cabinet, each with count 0 and a newly inserted provider row. Exceptions are
		// printed and swallowed, and the method always returns true.
		EmailLog.d("AddAttachAdapter", "makeupPriorityInfo START");
		int i = 0;
		Cursor cursor = null;
		for(final int[] app : VALID_ATTACHMENT_APP_IDS) {
			app[APP_INDEX_AVAILABLE] = -1;
			app[APP_INDEX_VALUE] = -1;
			app[APP_INDEX_USAGECOUNT] = -1;
		}
		try {
			StringBuilder tobedeleted = null;
			cursor = context.getContentResolver().query(ContentUris.withAppendedId(EmailContent.EmailContextualUsageInfoColumns.CONTENT_URI_CAT1, 0), new String[] {"_id",
					"data_int_1", 
					"data_int_2", 
					"data_int_3"},
					null, null, "data_int_2 desc, data_int_3 desc");
			// An empty result skips straight to inserting a row for every type.
			if(cursor.moveToFirst()) { 
				do {
					boolean matched = false;
					final int id = cursor.getInt(0);
					final int appID = cursor.getInt(1);
					final int usageCount = cursor.getInt(2);
					final int lastUsageTime = cursor.getInt(3);

					for(int[] app : VALID_ATTACHMENT_APP_IDS) {

						if(app[0] == appID) {
							app[APP_INDEX_AVAILABLE] = 1;
							matched = true;
							break;
						}
					}
					// i advances only on matched rows, so ranks stay dense even when unknown rows
					// sit between known ones.
					if(matched) {
						VALID_ATTACHMENT_APP_IDS[i][APP_INDEX_VALUE] = appID;
						VALID_ATTACHMENT_APP_IDS[i][APP_INDEX_USAGECOUNT] = usageCount;
						i++;
					} else {
						if(tobedeleted == null)
							tobedeleted = new StringBuilder("_id in (-1");
						tobedeleted.append("," + id);
					}
					EmailLog.d("AddAttachAdapter","Usage info " + appID + "/" + usageCount + "/" + lastUsageTime + "/" + i + "/" + matched);
				} while (cursor.moveToNext());
			}
			if(tobedeleted != null) {
				tobedeleted.append(')');
				context.getContentResolver().delete(ContentUris.withAppendedId(EmailContent.EmailContextualUsageInfoColumns.CONTENT_URI_CAT1, 0) , tobedeleted.toString(), null);
			}
			//Create a new priority info for app which is not in database
			for(int[] app : VALID_ATTACHMENT_APP_IDS) {
				// AVAILABLE is still -1 only for types that no stored row matched.
				if(app[APP_INDEX_AVAILABLE] >= 0) continue; //Skipped apps which is in database

				//Create a new entry because this app is not in database
				VALID_ATTACHMENT_APP_IDS[i][APP_INDEX_VALUE] = app[0]; 
				app[APP_INDEX_AVAILABLE] = 1;
				VALID_ATTACHMENT_APP_IDS[i][APP_INDEX_USAGECOUNT] = 0;
				i++;

				ContentValues values = new ContentValues();
				// The new row starts with zero count and zero time, so on the next read it sorts
				// after every type with a positive count.
				values.put("cat_1", 0);
				values.put("data_int_1", app[0]);
				values.put("data_int_2", 0);
				values.put("data_int_3", 0);
				values.put("data_int_4", 0);
				context.getContentResolver().insert(EmailContent.EmailContextualUsageInfoColumns.CONTENT_URI, values);
				EmailLog.d("AddAttachAdapter","makeupPriorityInfo new " + values.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}

		EmailLog.d("AddAttachAdapter", "makeupPriorityInfo END");
		return true;
	}

	/// lists the applications to show; in attach mode the stored priority order is used
	protected static List<AttachmentGridItem> getData(Context ctx) {
		List<AttachmentGridItem> list = new ArrayList<AttachmentGridItem>();

		// isAttach takes precedence over isDrawingMode when both are set.
		if(isAttach) {
			int item_cnt = 0;
			makeupPriorityInfo(ctx);
			for(final int[] app : VALID_ATTACHMENT_APP_IDS) {
				if (app[APP_INDEX_VALUE] != -1) {
					IconGridAdapter.AddPackageItem4Attach(ctx, list, app[APP_INDEX_VALUE]);
					item_cnt++;
				}
			}
			// item_cnt counts types tried, not items added. This fallback therefore runs only when
			// every VALUE is still -1, for example after an exception before any rank was written,
			// and it then uses column 0's fixed order.
			if(item_cnt == 0) {
				EmailLog.d("AddAttachAdapter","getData use predefined items");
				for(final int[] app : VALID_ATTACHMENT_APP_IDS) {
					IconGridAdapter.AddPackageItem4Attach(ctx, list, app[0]);
					item_cnt++;
				}
			}
		}
		else if ( isDrawingMode ) {
			for(final int[] app : VALID_INSERT_APPS_IDS_DRAWINGMODE) {
				IconGridAdapter.AddPackageItem4Insert(ctx, list, app[0]);
			}
		}
		else {
			// Walks the full attach table by column 0 in fixed order and ignores stored usage;
			// types without an insert case add nothing.
			for(final int[] app : VALID_ATTACHMENT_APP_IDS) {
				IconGridAdapter.AddPackageItem4Insert(ctx, list, app[0]);
			}
		}
		return list;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder, so findViewById runs only for freshly
		// inflated cells. Inflating with a null parent means the XML root's layout params are not
		// applied.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.icon_grid_categorycontent, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.categoryText);
			holder.icon = (ImageView) convertView.findViewById(R.id.categoryimage);
			convertView.setTag(holder);

		}
		else
			holder = (ViewHolder) convertView.getTag();


		holder.icon.setAdjustViewBounds(true);
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Reads the static list, so after another adapter is constructed this position refers to
		// that adapter's items.
		AttachmentGridItem item = gridItem.get(position);
		holder.icon.setImageDrawable(item.mAppIcon);
		holder.title.setText(mContext.getResources().getString(item.mTitleResId));
		return convertView;
	}
}
