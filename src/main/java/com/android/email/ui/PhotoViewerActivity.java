/*
 * Full-screen image viewer that pages through attachment images with a ViewPager, a title showing
 * the position, and a bottom bar for share, save-as and send. Four static launchers put a launch
 * type and its extras into the intent. onCreate builds the views and the adapter first;
 * readLaunchIntent then fills the adapter and, for two of the types, starts an attachment cursor
 * loader. Loader results become Attachment lists that are pushed into the adapter; they drive page
 * states, one automatic download and whether the bar is enabled. For cursor and uri launches, each
 * bar action first matches the uri of the page on screen against the message's attachments to fill
 * the shared attachmentBean.
 */
package com.android.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.browse.AttachmentLoader;
import com.android.email.oplusui.activity.BaseActivity;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.AttachmentBean;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.CodecUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.helper.AttachmentHelper;
import com.android.email.widget.PhotoViewPager;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.material.bottomnavigation.BottomNavigationView;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * 图片查看的Activity。
 * 支持以uri列表、附件id列表、附件Bean或附件列表uri进行加载。
 */
public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * 启动PhotoViewerActivity的方式
     */
    private static final int LAUNCH_TYPE_URIS = 1;
    /**
     * Stored under the launchType extra: 1 by launchForPosition, 2 by launchForIds, 3 by
     * launchForBean and 4 by launchForUri; readLaunchIntent, onDestroy and the bar actions branch
     * on it.
     */
    private static final int LAUNCH_TYPE_CURSOR = 2;
    private static final int LAUNCH_TYPE_BEAN = 3;
    private static final int LAUNCH_TYPE_URI = 4;

    /**
     * 附件加载器的id
     */
    private static final int LOADER_ID_ATTACHMENT_LIST = 1;
    /**
     * onCreateLoader ignores the id and queries attachmentListUri for both loaders; the id only
     * decides which filter loadAttachmentsFromCursor applies.
     */
    private static final int LOADER_ID_MISSING_URIS = 2;

    /**
     * Initial page, taken from the intent or found by selectPositionByUri; it stays 0 when neither
     * sets it.
     */
    private int position = 0; // ViewPager初始位置
    private int launchType = 0; // 创建方式

    /**
     * The adapter is built with this same list object in initViews, before the intent is read; the
     * bean launch appends to it in place.
     */
    private ArrayList<String> attachmentUris = new ArrayList<>(); // uri列表
    private ArrayList<String> attachmentIds = new ArrayList<>(); // 附件id列表
    /**
     * Target of share, save and send; for cursor and uri launches it is overwritten field by field
     * from the attachment that matches the current page.
     */
    private AttachmentBean attachmentBean = new AttachmentBean();

    private long messageId = -1; // 信件id

    private PhotoViewPager viewPager;
    private ImageView backButton; // 返回按钮
    private TextView titleView; // 展示当前位置与页面总数
    private COUINavigationView navigationView; // 底部操作栏
    private LinearLayout titleLayout;
    private PhotoViewPagerAdapter pagerAdapter;
    private AttachmentLoader.AttachmentCursor attachmentCursor; // 附件cursor
    private Uri attachmentListUri; // 附件列表的uri
    private View shareAnchorView = null; // 分享气泡显示的控件

    private Account account = null;

    /**
     * Cleared after the first automatic download from a list-loader result, so later results do
     * not queue again; page swipes still queue through onPageSelected.
     */
    private boolean needsAutoDownload = true; // 需要执行一次主动下载
    /**
     * Set only by a cursor launch whose uri list contains null; it gates the teardown of the
     * missing-uri loader and the bar updates on page change.
     */
    private boolean hasMissingUris = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this, true);
        setContentView(R.layout.activity_photo_viewer);
        // Order matters: readLaunchIntent needs the adapter from initViews and the bar from
        // initNavigationView, and applyStatusBarInset needs titleLayout from initViews.
        initNavigationView();
        initViews();
        applyStatusBarInset();
        readLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the loaders this launch may have started are destroyed; the list loader may already
        // have been destroyed in loadAttachmentsFromCursor once every image had downloaded.
        if (launchType == LAUNCH_TYPE_URI) {
            // 释放对att加载的引用
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_ATTACHMENT_LIST);
        }
        if (hasMissingUris) {
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_MISSING_URIS);
        }
        AttachmentHelper.clearAttachmentCache();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title's top margin is recomputed because the status bar height is read again for the
        // new configuration.
        applyStatusBarInset();
    }

    /**
     * 启动新的Activity显示图片
     */
    public static void launchForUri(Context context, Account account, long messageId, String attachmentUri, Uri uri, ArrayList<String> uriList) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("messageId", messageId);
        // attachmentUri chooses the starting page by exact string match against uriList, and
        // attachmentListUri is what the attachment loader queries.
        intent.putExtra("attachmentUri", attachmentUri);
        intent.putExtra("attachmentListUri", uri);
        intent.putStringArrayListExtra("attachmentUriList", uriList);
        intent.putExtra("launchType", LAUNCH_TYPE_URI);
        context.startActivity(intent);
    }

    /**
     * 启动PhotoViewerActivity，以附件Bean加载。
     */
    public static void launchForBean(Context context, AttachmentBean attachmentBean, Account account) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("attachmentBean", attachmentBean);
        intent.putExtra("launchType", LAUNCH_TYPE_BEAN);
        context.startActivity(intent);

    }

    /**
     * 不根据uri查找位置，直接指定了初始显示图片的位置
     */
    public static void launchForPosition(Context context, ArrayList<String> uriList, int position) {
        // A null or empty list starts nothing, since the viewer would have no page to show.
        if (uriList == null || uriList.isEmpty()) {
            LogUtils.debug("PhotoViewerActivity", "launchPhotoViewerActivity list is null");
            return;
        }
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("attachmentUriList", uriList);
        intent.putExtra("position", position);
        // readLaunchIntent hides the bottom bar for this type, so these pages can only be viewed.
        intent.putExtra("launchType", LAUNCH_TYPE_URIS);
        context.startActivity(intent);
    }

    /**
     * A null entry in urisList makes the viewer start the missing-uri loader; attachmentIds then
     * gives the page order when that loader rebuilds the pages from the cursor.
     */
    public static void launchForIds(Context context, ArrayList<String> urisList, ArrayList<String> attachmentIds,
                                    long messageID, Uri attachListUri, int position) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("attachmentUriList", urisList);
        intent.putStringArrayListExtra("attachmentIdList", attachmentIds);
        intent.putExtra("messageId", messageID);
        intent.putExtra("attachmentListUri", attachListUri);
        intent.putExtra("position", position);
        intent.putExtra("launchType", LAUNCH_TYPE_CURSOR);
        context.startActivity(intent);
    }

    private void saveAttachment() {
        // Returns early when isRapidClick reports a rapid tap, so a burst of taps opens the picker
        // once.
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug("PhotoViewerActivity",
                    "Stop pick folder attachment by fast click.");
            return;
        }

        // For loader-backed launches the bean is refreshed from the page on screen just before
        // use; a bean launch keeps the bean it was started with.
        if (launchType == LAUNCH_TYPE_CURSOR || launchType == LAUNCH_TYPE_URI) {
            resolveCurrentAttachmentBean();
        }

        AttachmentHelper.launchFolderPicker(this, attachmentBean);
    }

    private void sendAttachment() {
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug("PhotoViewerActivity", "Stop send attachment by fast click.");
            return;
        }

        if (launchType == LAUNCH_TYPE_CURSOR || launchType == LAUNCH_TYPE_URI) {
            resolveCurrentAttachmentBean();
        }

        AttachmentHelper.composeWithAttachments(
                this, account, Lists.<Attachment>newArrayList(attachmentBean));
    }

    private void shareAttachment() {
        if (ClickEventUtils.isRapidClick()) {
            LogUtils.debug("PhotoViewerActivity", "Stop share attachment by fast click.");
            return;
        }

        if (launchType == LAUNCH_TYPE_CURSOR || launchType == LAUNCH_TYPE_URI) {
            resolveCurrentAttachmentBean();
        }

        AttachmentHelper.shareSingleAttachment(attachmentBean, this, shareAnchorView);
    }

    private void readLaunchIntent() {
        Intent intent = getIntent();
        // With no extra the value is -1, which matches no case, so only showCurrentPage runs; with
        // an empty list the title then reads 1/0.
        launchType = intent.getIntExtra("launchType", -1);

        ArrayList<String> attachmentUriList = intent.getStringArrayListExtra("attachmentUriList");
        switch (launchType) {
            case LAUNCH_TYPE_URIS: {
                navigationView.setVisibility(View.GONE);
                if (attachmentUriList != null) {
                    // The intent's list replaces the one the adapter was built with, which is why
                    // setUriList follows.
                    attachmentUris = attachmentUriList;
                }
                position = intent.getIntExtra("position", 0);
                pagerAdapter.setUriList(attachmentUris);
                break;
            }

            case LAUNCH_TYPE_CURSOR: {
                if (attachmentUriList != null) {
                    attachmentUris = attachmentUriList;
                }
                // May be null when the extra is absent; the missing-uri branch of
                // loadAttachmentsFromCursor then adds no attachments.
                attachmentIds = intent.getStringArrayListExtra("attachmentIdList");
                messageId = intent.getLongExtra("messageId", -1);
                attachmentListUri = intent.getParcelableExtra("attachmentListUri");
                position = intent.getIntExtra("position", 0);
                pagerAdapter.setUriList(attachmentUris);
                // A null entry marks a uri the caller did not know; the loader result later
                // replaces the whole list with one entry per matched attachment, and display type
                // 4 lets placeholder pages show loading or failure.
                if (attachmentUris != null && attachmentUris.contains(null)) {
                    hasMissingUris = true;
                    // Some uris are missing, load them from the attachment cursor
                    pagerAdapter.setDisplayType(4);
                    LoaderManager.getInstance(this).initLoader(LOADER_ID_MISSING_URIS,
                            null,
                            new AttachLoaderCallbacks());
                }
                break;
            }

            case LAUNCH_TYPE_BEAN: {
                attachmentBean = intent.getParcelableExtra("attachmentBean");
                // Add Url
                attachmentUris.add(TextUtils.isEmpty(attachmentBean.getCachedFileUri()) ? attachmentBean.contentUri.toString() : attachmentBean.getCachedFileUri());
                pagerAdapter.setUriList(attachmentUris);
                account = intent.getParcelableExtra("account");
                break;
            }
            case LAUNCH_TYPE_URI: {
                pagerAdapter.setDisplayType(4);
                account = intent.getParcelableExtra("account");
                messageId = intent.getLongExtra("messageId", -1);
                attachmentListUri = intent.getParcelableExtra("attachmentListUri");
                if (attachmentUriList != null) {
                    attachmentUris = attachmentUriList;
                }
                // The start page is chosen from the tapped uri before the loader starts; the
                // loader then swaps in one entry per non-inline image attachment.
                String uri = intent.getStringExtra("attachmentUri");
                selectPositionByUri(uri);
                LoaderManager.getInstance(this).initLoader(LOADER_ID_ATTACHMENT_LIST,
                        null,
                        new AttachLoaderCallbacks());
                break;
            }
        }
        // Runs for every launch type, after the adapter holds its first list, so both the page
        // index and the title count refer to that list.
        showCurrentPage();
    }

    private void initNavigationView() {
        navigationView = findViewById(R.id.navigation_view_photo_viewer);
        navigationView.setOnNavigationItemSelectedListener(this);
        View dividerView = navigationView.getDividerView();
        if (dividerView != null) {
            ViewGroup.LayoutParams layoutParams = dividerView.getLayoutParams();
            // Setting the divider's height to 0 hides it while leaving it in the layout.
            layoutParams.height = 0;
            dividerView.setLayoutParams(layoutParams);
        }
    }

    private void initViews() {
        titleLayout = findViewById(R.id.ll_title);
        viewPager = findViewById(R.id.photoViewerPager);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        // At this point the adapter shares the attachmentUris list object; readLaunchIntent may
        // later point the field at another list.
        pagerAdapter = new PhotoViewPagerAdapter(this, attachmentUris);
        backButton.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PhotoViewerPageChangeListener());
    }

    /**
     * Rebuilds the adapter's attachments from the current cursor with a filter chosen by loader
     * id: non-inline images for the list loader, inline images ordered by attachmentIds for the
     * missing-uri loader. Both branches refresh the bar's enabled state and destroy their loader
     * once every kept attachment is downloaded, after which no more updates arrive.
     */
    private void loadAttachmentsFromCursor(int id) {
        final ArrayList<Attachment> newAttachments = new ArrayList<>();
        // Rewinds to before the first row so the moveToNext loops see every row, whatever position
        // the cursor was left at.
        attachmentCursor.moveToPosition(-1);
        if (id == LOADER_ID_ATTACHMENT_LIST) {
            boolean displayViewAllLoad = true;
            while (attachmentCursor.moveToNext()) {
                Attachment attachment = attachmentCursor.getCurrentAttachment();
                // The content type is matched by substring, so image/png and image/jpeg both pass;
                // inline images are kept only by the missing-uri branch.
                if (attachment.isInlineAttachment() || !(attachment.getContentType().contains("image"))) {
                    continue;
                }

                newAttachments.add(attachment);
                if (!attachment.isDownloaded()) {
                    displayViewAllLoad = false;
                }
            }

            // An empty result leaves the adapter's previous list and pages as they were.
            if (newAttachments.size() > 0) {
                pagerAdapter.setAttachments(newAttachments);
            }

            // newAttachments is indexed by the pager position, so the list must cover the page on
            // screen. Example: page 2 holds the placeholder and its attachment is neither
            // downloading nor failed, so it is queued once and needsAutoDownload turns false.
            int currentItem = viewPager.getCurrentItem();
            if (needsAutoDownload
                    && "imageCanNotShow".equals(
                    pagerAdapter.getUri(currentItem))
                    && !newAttachments.get(currentItem).isDownloading()
                    && !newAttachments.get(currentItem).isDownloadFailed()) {
                pagerAdapter.loadAttachmentIfNeeded(currentItem);
                needsAutoDownload = false;
            }
            // Set Navigation Bar Display Status
            setMenuEnabled(pagerAdapter.isItemShowable(currentItem));
            // Every kept image is downloaded, so later cursor changes cannot alter any page, and
            // the loader is dropped.
            if (displayViewAllLoad) {
                LoaderManager.getInstance(this).destroyLoader(id);
            }
        } else if (id == LOADER_ID_MISSING_URIS) {
            ArrayMap<String, Attachment> map = new ArrayMap<>();
            boolean displayViewAllLoad = true;
            while (attachmentCursor.moveToNext()) {
                Attachment attachment = attachmentCursor.getCurrentAttachment();
                // The opposite filter to the list branch: only inline images are kept, keyed by id
                // as a string so they can be looked up with the attachmentIds strings.
                if (!attachment.isInlineAttachment() || !(attachment.getContentType().contains("image"))) {
                    continue;
                }

                map.put(String.valueOf(attachment.attachmentId), attachment);
                if (!attachment.isDownloaded()) {
                    displayViewAllLoad = false;
                }
            }

            if (attachmentIds != null) {
                // Ids with no matching attachment are skipped, so there may be fewer pages than in
                // the original uri list; ids [7, 9, 12] with only 7 and 12 in the map give two
                // pages.
                for (String id1 : attachmentIds) {
                    if (map.get(id1) != null) {
                        newAttachments.add(map.get(id1));
                    }
                }
            }

            if (newAttachments.size() > 0) {
                pagerAdapter.setAttachments(newAttachments);
            }

            // Set Navigation Bar Display Status
            setMenuEnabled(pagerAdapter.isItemShowable(viewPager.getCurrentItem()));
            if (displayViewAllLoad) {
                LoaderManager.getInstance(this).destroyLoader(id);
            }
        }
    }

    private void setCurrentPage(int position) {
        if (viewPager != null) {
            // false turns off the smooth-scroll animation, so the pager jumps straight to the
            // page.
            viewPager.setCurrentItem(position, false);
        }
    }

    private void applyStatusBarInset() {
        // The cast requires titleLayout's parent to be a LinearLayout; the top margin equals the
        // status bar height, which keeps the title below the transparent bar set in onCreate.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeightFor(this);
        titleLayout.setLayoutParams(params);
    }

    private void setMenuEnabled(boolean enable) {
        Menu menu = navigationView.getMenu();
        int color = enable ? ResourcesUtils.getColor(R.color.color_white) :
                ResourcesUtils.getColor(R.color.common_menu_disable_color);
        // Each index i is used both as a group id for setGroupEnabled and as an item index for
        // getItem, and every icon is tinted white or the disabled colour.
        for (int i = 0; i < menu.size(); i++) {
            menu.setGroupEnabled(i, enable);
            menu.getItem(i).getIcon().setTint(color);
        }
    }

    private void selectPositionByUri(String uri) {
        if (attachmentUris != null) {
            pagerAdapter.setUriList(attachmentUris);
            for (int i = 0; i < attachmentUris.size(); i++) {
                // uri must be non-null because equals is called on it; only the first match
                // counts, and with no match position keeps its previous value.
                if (uri.equals(attachmentUris.get(i))) {
                    position = i;
                    break;
                }
            }
        }
    }

    private void showCurrentPage() {
        setCurrentPage(position);
        updateTitle(position);
    }

    @VisibleForTesting
    void resolveCurrentAttachmentBean() {
        if (Attachment.isEmlUri(attachmentListUri)) {
            LogUtils.debug("PhotoViewerActivity", "start get current eml attachment bean.");
            resolveCurrentEmlAttachmentBean();
            return;
        }

        EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(PhotoViewerActivity.this, messageId);
        for (EmailContent.Attachment attachment : attachments) {
            // Decoding both sides as UTF-8 lets an encoded and an unencoded form of the same uri
            // compare equal.
            String adapterItemUri = CodecUtils.decodeUrl(pagerAdapter.getUri(viewPager.getCurrentItem()), "UTF-8");
            String contentUri = CodecUtils.decodeUrl(attachment.mContentUri, "UTF-8");
            String cachedFileUri = CodecUtils.decodeUrl(attachment.mCachedFileUri, "UTF-8");
            LogUtils.debug("PhotoViewerActivity",
                    "getCurrentAttachmentBean adapterItemUri: %s contentUri: %s cachedFileUri: %s",
                    adapterItemUri, contentUri, cachedFileUri);
            if (adapterItemUri != null
                    && (adapterItemUri.equals(contentUri)
                            || adapterItemUri.equals(cachedFileUri))) {
                attachmentBean.setName(attachment.mFileName);
                attachmentBean.setLocation(attachment.mLocation);
                attachmentBean.setId(attachment.mId);
                attachmentBean.contentType = attachment.mMimeType;
                attachmentBean.contentUri = Uri.parse(contentUri);
                attachmentBean.setCachedFileUri(cachedFileUri);
                attachmentBean.setMimeType(attachment.mMimeType);
                attachmentBean.size = (int) attachment.mSize;
                break;
            }
        }
    }

    @VisibleForTesting
    void resolveCurrentEmlAttachmentBean() {
        Attachment[] attachments = Attachment.getEmlAttachments(PhotoViewerActivity.this, attachmentListUri);
        for (Attachment attachment : attachments) {
            String adapterItemUri = CodecUtils.decodeUrl(pagerAdapter.getUri(viewPager.getCurrentItem()), "UTF-8");
            Uri contentUri = attachment.contentUri;
            // A null content uri is replaced by an empty string before decoding and comparison.
            String contentUriStr = contentUri != null ? CodecUtils.decodeUrl(contentUri.toString(), "UTF-8") : "";
            String cachedFileUri = CodecUtils.decodeUrl(attachment.getCachedFileUri(), "UTF-8");
            LogUtils.debug("PhotoViewerActivity",
                    "getCurrentEmlAttachmentBean adapterItemUri: %s contentUri: %s cachedFileUri: %s",
                    adapterItemUri, contentUri, cachedFileUri);
            if (adapterItemUri != null
                    && (adapterItemUri.equals(contentUriStr)
                            || adapterItemUri.equals(cachedFileUri))) {
                attachmentBean.setName(attachment.getName());
                attachmentBean.setId(attachment.id);
                attachmentBean.contentType = attachment.contentType;
                attachmentBean.contentUri = contentUri;
                attachmentBean.setCachedFileUri(cachedFileUri);
                attachmentBean.setMimeType(attachment.contentType);
                attachmentBean.size = attachment.size;
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled picks and results without a data uri are ignored.
        if (resultCode == Activity.RESULT_OK
                && resultData != null && resultData.getData() != null) {
            switch (requestCode) {
                case 4096: // 选择保存目录的结果
                    // The bean is resolved again from the page on screen at the moment the result
                    // arrives, before the save uses it.
                    if (launchType == LAUNCH_TYPE_CURSOR || launchType == LAUNCH_TYPE_URI) {
                        resolveCurrentAttachmentBean();
                    }
                    Uri destinationUri = resultData.getData();
                    LogUtils.debug("PhotoViewerActivity", "saveAs att#%d to %s",
                        attachmentBean.id, destinationUri.getPath());
                    AttachmentHelper.saveAttachmentAs(attachmentBean, destinationUri);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_share:
                // On large screens the share button is passed as the anchor for the share popup;
                // otherwise null is passed.
                shareAnchorView = ScreenUtils.isLargeScreen(PhotoViewerActivity.this) ? findViewById(R.id.navigation_share) : null;
                shareAttachment();
                break;
            case R.id.navigation_save_as:
                saveAttachment();
                break;
            case R.id.navigation_send:
                sendAttachment();
                break;
            default:
                break;
        }
        // Returning false tells the bottom navigation view not to show the tapped item as
        // selected.
        return false;
    }

    @Override
    protected void updateNavigationBarColor() {
        NavigationBarUtil.setActivityNavigationBarColor(this, getColor(R.color.color_black));
    }

    public void updateTitle(int currentPosition) {
        int total = pagerAdapter.getCount();
        // Shows a 1-based index over the adapter count; position 2 of 5 pages reads 3/5.
        titleView.setText((currentPosition + 1) + "/" + total);
    }

    class PhotoViewerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int currentPosition) {
            updateTitle(currentPosition);
            // Only uri launches queue downloads on a swipe; missing-uri launches only refresh the
            // bar.
            if (launchType == LAUNCH_TYPE_URI) {
                pagerAdapter.loadAttachmentIfNeeded(currentPosition);
            }
            if (launchType == LAUNCH_TYPE_URI || hasMissingUris) {
                setMenuEnabled(pagerAdapter.isItemShowable(currentPosition));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    class AttachLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads attachmentListUri, so initLoader must run after readLaunchIntent has set that
            // field.
            return new AttachmentLoader(PhotoViewerActivity.this,
                    attachmentListUri);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            attachmentCursor = (AttachmentLoader.AttachmentCursor) data;
            // A null or closed cursor tears the loader down instead of updating the pages.
            if (attachmentCursor != null && !attachmentCursor.isClosed()) {
                loadAttachmentsFromCursor(loader.getId());
            } else {
                LoaderManager.getInstance(PhotoViewerActivity.this).destroyLoader(
                        loader.getId());
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Dropped so loadAttachmentsFromCursor is not handed a cursor the loader has released.
            attachmentCursor = null;
        }
    }
}
