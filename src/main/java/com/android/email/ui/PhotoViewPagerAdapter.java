/*
 * Feeds a ViewPager of full-screen photos from a list of uri strings, one page per entry. Callers
 * either set the uri list directly or hand over attachments, which setAttachments turns into uris,
 * putting a placeholder string in place of any attachment not yet downloaded. With display type 4,
 * a placeholder page shows a loading or failure layout chosen from the matching attachment's
 * state; otherwise every entry goes to Glide. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged rebuilds every live page. loadAttachmentIfNeeded queues the download of a
 * page's attachment through the adapter's one action handler.
 */
package com.android.email.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.browse.AttachmentActionHandler;
import com.android.email.providers.Attachment;
import com.android.email.utils.LogUtils;
import com.android.email.widget.photoview.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看的列表数据适配器
 */
public class PhotoViewPagerAdapter extends PagerAdapter {
    private final String logTag = "PhotoViewPagerAdapter";

    /**
     * Backing list for getCount and every per-position lookup, so it must be non-null before the
     * pager asks for a count; after setAttachments it holds one entry per attachment at the same
     * index.
     */
    private List<String> uriList; // 附件uri列表
    private final AttachmentActionHandler actionHandler;
    private ArrayList<Attachment> attachments; // 附件列表
    /**
     * Read only by instantiateItem; any value other than 4 sends every entry, placeholder
     * included, straight to Glide.
     */
    private int displayType = -1; // -1 默认, 4 显示加载中/加载失败状态

    public PhotoViewPagerAdapter(Context context, ArrayList<String> list) {
        uriList = list;
        // Download requests from loadAttachmentIfNeeded go through this handler, which is built
        // from only a context.
        actionHandler = new AttachmentActionHandler(context, null, null);
    }

    /**
     * Updates the uri list.
     */
    public void setUriList(List<String> list) {
        if (list != null) {
            LogUtils.debug(logTag, "adapter setUriList : " + list);
        }

        uriList = list;
        // Together with POSITION_NONE from getItemPosition, this makes the pager destroy and
        // re-instantiate every live page, so new uris and states show up.
        notifyDataSetChanged();
    }

    /**
     * Compares the list sizes, then only the downloaded and download-failed flags, pairing items by index. A change in
     * downloading or downloadable state alone does not count as different.
     */
    private boolean hasDifferentAttachments(ArrayList<Attachment> newAttachments, ArrayList<Attachment> oldAttachments) {
        // A size change counts as different on its own; going from 3 to 4 attachments returns true
        // without comparing any items.
        if (newAttachments.size() != oldAttachments.size()) {
            return true;
        }
        boolean attachmentsAdded = false;
        for (int i = 0; i < newAttachments.size(); i++) {
            Attachment newAtt = newAttachments.get(i);
            Attachment oldAtt = oldAttachments.get(i);

            if (newAtt.isDownloaded() != oldAtt.isDownloaded() || newAtt.isDownloadFailed() != oldAtt.isDownloadFailed()) {
                attachmentsAdded = true;
                break;
            }
        }
        return attachmentsAdded;
    }

    public void setAttachments(ArrayList<Attachment> attachmentsList) {
        // The first call always applies because attachments starts null; later calls with the same
        // size and unchanged downloaded and failed flags return early, so no page is rebuilt.
        if (attachments != null && !hasDifferentAttachments(attachmentsList, attachments)) {
            // Nothing changed.
            return;
        }
        attachments = attachmentsList;

        ArrayList<String> current = new ArrayList<>();
        for (Attachment attachment : attachmentsList) {
            if (attachment.isDownloaded()) {
                current.add(attachment.contentUri.toString());
            } else {
                // Placeholder string that instantiateItem, isItemShowable and the activity compare
                // against; for example, attachments [downloaded, downloading] give [uri0,
                // placeholder].
                current.add("imageCanNotShow");
            }
        }
        setUriList(current);
    }

    public void setDisplayType(int type) {
        displayType = type;
    }

    @Override
    public int getCount() {
        return uriList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;//需要每次重新加载。
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because both paths below add the view to the container themselves
        // before returning it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_view, container, false);
        PhotoView photoView = view.findViewById(R.id.photoView);
        LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        LinearLayout failLayout = (LinearLayout) view.findViewById(R.id.failLayout);

        String item = uriList.get(position);

        // Outside display type 4 the loading and fail layouts keep their inflated visibility, and
        // the entry goes to Glide as it is.
        if (displayType != 4) {
            LogUtils.debug(logTag, "adapter actual show uri : " + item);
            // Integer.MIN_VALUE is Glide's original-size value, so the image is decoded at full
            // size rather than fitted to the view; RGB_565 uses half the memory per pixel of
            // ARGB_8888.
            Glide.with(EmailApplication.getAppContext()).load(item)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_RGB_565).into(photoView);
            container.addView(view);
            return view;
        }

        if (!"imageCanNotShow".equals(item)) {
            loadingLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            Glide.with(EmailApplication.getAppContext()).load(item)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_RGB_565).into(photoView);
        } else {
            // A null attachments list means no states are known yet, so the page shows loading.
            // Downloading is checked first, so an attachment that is both downloading and failed
            // shows loading. If none of the three states match, the inflated visibilities stay.
            if (attachments == null || attachments.get(position).isDownloading()) {
                loadingLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            } else if (attachments.get(position).isDownloadFailed()) {
                loadingLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
            } else if (attachments.get(position).isDownloadable()) {
                loadingLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * 当前展示的图片能否显示
     *
     * @param position 当前展示图片的下标
     * @return true 当前图片能显示
     */
    public boolean isItemShowable(int position) {
        // A null or placeholder entry is not showable; the activity uses the result to enable or
        // grey out its bottom bar.
        if ("imageCanNotShow".equals(uriList.get(position)) || uriList.get(position) == null) {
            return false;
        }
        return true;
    }

    public String getUri(int position) {
        LogUtils.debug(logTag, "adapter getCurrentUri : " + uriList.get(position));
        return uriList.get(position);
    }

    public void loadAttachmentIfNeeded(int position) {
        // Does nothing until setAttachments has run, and skips an attachment already marked
        // failed, so a failed page is not queued again just by being shown.
        if (attachments != null && attachments.get(position).isDownloadable() && !attachments.get(position).isDownloadFailed()) {
            actionHandler.queueDownload(attachments.get(position), 0);
        }
    }
}
