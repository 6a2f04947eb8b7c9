/*
 * Backs the PDF viewer. It renders a PDF attachment, or a signed copy of it, page by page into
 * image files whose paths are stored as PdfImage rows, and it exposes those paths and related rows
 * as LiveData. When a signature is first saved, the attachment is copied into app storage, the
 * images are stamped onto the copy, a PdfEntity row is created and the attachment is flagged as
 * signed; later saves stamp the same copy and re-render only the changed page. The public fields
 * mPdfEntity, mIsOpenSignPdf, mRenderPdfUrl and uiAttachment are shared with the caller and decide
 * which file and which image rows every step works on. Slow work runs on a common thread pool and
 * reports completion by posting true to a LiveData.
 */
package com.velberia.email.pdf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentBean;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.FileUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.pdf.PdfEntity;
import com.norvavio.mail.rom.db.pdf.PdfImage;
import com.norvavio.mail.rom.db.pdf.SignatureEntity;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.dao.MessageDao;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * pdf 查看和签名处理ViewModel
 */
public class PDFViewerViewModel extends BaseViewModel {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "PDFManager";

    /**
     * Room database singleton from the application context; every PdfEntity, PdfImage and
     * SignatureEntity read or write here goes through it.
     */
    private final RoomDatabase mRoomDatabase;

    //pdf entity
    public PdfEntity mPdfEntity;

    //屏幕页码
    public int mCurrentPage = 1;

    //是否打开了签名的pdf
    public boolean mIsOpenSignPdf = false;

    /***
     * 用来标识有新的签名的pdf
     */
    public boolean mIsNeedLoadSignPdfImage;

    //附件实体
    public EmailContent.Attachment uiAttachment;

    /**
     * Not read or written anywhere in this class; any use belongs to the caller.
     */
    public boolean mIsFirstLoadImageUrls = true;

    public String mRenderPdfUrl;

    /**
     * Built once per ViewModel: after the first call, later attachment ids are ignored and the
     * first query's LiveData is returned.
     */
    private LiveData<AttachmentBean> mAttachmentLiveData;

    //从邮件详情打开（显示回复）
    public boolean fromEmailDetail;

    //邮件有多个收件人（显示回复全部）
    public boolean replyAllEnabled;

    //保存完成后要做的回复、编辑
    public boolean pendingReply;
    public boolean pendingReplyAll;
    public boolean pendingEditAction;

    //需要重新渲染
    public boolean needRerender;

    private final MessageDao mMessageDao;

    public PDFViewerViewModel(@NonNull Application application) {
        super(application);
        mRoomDatabase = RoomDatabase.getInstance(application);
        mMessageDao = DaoManager.getInstance().getDao(MessageDao.class);
    }

    public LiveData<PdfEntity> loadSignPdfByAttachmentKey(long attachmentKey){
        return mRoomDatabase.pdfEntityDao().loadSignPdfByAttachmentKey(attachmentKey);
    }

    /**
     * The selection string limits the query to the row with this id that is not marked deleted.
     */
    public LiveData<AttachmentBean> getAttachmentLiveData(long attachmentId) {
        if (mAttachmentLiveData == null) {
            StringBuilder selection = new StringBuilder("_id = ")
                    .append(attachmentId)
                    .append(" and isDeleted = 0");
            mAttachmentLiveData = mMessageDao.getAttachmentLiveDataFromId(EmailContent.Attachment.CONTENT_URI.toString(), selection.toString(), this);
        }
        return mAttachmentLiveData;
    }

    /**
     * All three LiveData below are only ever posted true, from pool threads. They signal that the
     * background work has ended, not that it succeeded.
     */
    private final MutableLiveData<Boolean> mSaveSignatureLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mHandleInvalidPdfImageLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mSaveSignBitmapLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getSaveSignatureLiveData(){
        return mSaveSignatureLiveData;
    }

    public LiveData<Boolean> getHandleInvalidPdfImageLiveData() {
        return mHandleInvalidPdfImageLiveData;
    }

    public LiveData<Boolean> getSaveSignBitmapLiveData(){
        return mSaveSignBitmapLiveData;
    }

    /**
     * The key is read as an attachment key when isOriginal is true and as a PdfEntity uid
     * otherwise, so it has to match the flag.
     */
    public LiveData<List<String>> loadImageUrls(boolean isOriginal, long key){
        LiveData<List<String>> imageLiveData;
        if (isOriginal) {
            imageLiveData = mRoomDatabase.pdfImageDao().loadImageUrlsByAttachmentKey(key);
        } else {
            imageLiveData = mRoomDatabase.pdfImageDao().loadImageUrlsByPdfEntityKey(key);
        }
        return imageLiveData;
    }

    /***
     *
     * @param isOriginal true 渲染原始pdf,false 渲染签名的pdf
     * @param index attachment key or pdfEntity key
     * @param renderPdfUrl 需要渲染的pdf文件
     */
    public void renderPdfAsync(boolean isOriginal, long index, String renderPdfUrl){
        // Moves the render and its database inserts off the calling thread onto the shared pool.
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                renderPdfSync(isOriginal,index,renderPdfUrl);
            }
        });
    }

    /***
     * 渲染pdf并保存将渲染生成的图片的路径保存数据库
     */
    public void renderPdfSync(boolean isOriginal, long index, String renderPdfUrl) {
        String pdfPath = AttachmentUtils.getAbsoluteLocalFileUrl(renderPdfUrl);
        LogUtils.d(TAG, "renderPdfSync pdfPath:%s", pdfPath);
        PDFManager.renderPdfFromPage(getApplication(), pdfPath, 1,
                new PDFManager.OnPDFRenderListener() {
                    @Override
                    public void onPageRendered(int position, String url) {
                        LogUtils.d(TAG, "renderPdfSync onRender position:%d,url:%s", position, url);
                        PdfImage pdfImage = new PdfImage("file://" + url,
                                index, System.currentTimeMillis(), position, isOriginal);
                        mRoomDatabase.pdfImageDao().insert(pdfImage);
                    }
                });

    }

    /***
     *
     * @return 生成签名后的pdf path
     */
    private String getSignPdfUrl() {
        // Returns null only when the attachment's file name would place the copy outside its
        // folder; otherwise returns an absolute path for insertImagesIntoPage.
        String signPDFUrl;
        if (mPdfEntity == null) {
            //第一次保存签名
            String dictPath = "pdf/pdf/" + uiAttachment.mId;
            File signDir = getContext().getExternalFilesDir(dictPath);
            File signFile = new File(signDir, uiAttachment.mFileName);
            // Rejects names that escape the per-attachment folder, for example a file name of
            // "../8/a.pdf" under folder 7.
            if (!isInsideFolder(signDir, signFile)) {
                LogUtils.d(TAG, "getSignPdfUrl invalid file name:%s", uiAttachment.mFileName);
                return null;
            }
            signPDFUrl = signFile.getAbsolutePath();
            LogUtils.d(TAG, "getSignPdfUrl signPDFUrl:%s", signPDFUrl);
            FileUtils.copyFile(AttachmentUtils.getAbsoluteLocalFileUrl(mRenderPdfUrl), signPDFUrl);
        } else {
            //第n次添加签名
            signPDFUrl = mRenderPdfUrl;
        }
        return AttachmentUtils.getAbsoluteLocalFileUrl(signPDFUrl);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. Example:
     * folder /d/pdf/pdf/7 and file /d/pdf/pdf/7/../8/a.pdf give the base "/d/pdf/pdf/7/" and the
     * file path "/d/pdf/pdf/8/a.pdf", so the result is false. The trailing separator keeps
     * "/d/x10/a" from matching the folder "/d/x1". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void saveSignature(long accountKey, int pageNum, List<String> signPathList,
                              List<RectF> imgRectList) {
        // A page number of 0 returns without posting to mSaveSignatureLiveData. Page numbers are
        // 1-based, as renderPdfAndUpdateImageUrl maps page n to image position n-1.
        if (pageNum == 0) {
            return;
        }
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String signPDFUrl = getSignPdfUrl();
                if (signPDFUrl == null) {
                    // Posts even when no target path could be built, so an observer waiting on the
                    // save is always released.
                    mSaveSignatureLiveData.postValue(true);
                    return;
                }
                boolean isSuccess = PDFManager.insertImagesIntoPage(signPDFUrl, signPathList,
                        pageNum, imgRectList);
                LogUtils.d(TAG, "saveSignature isSuccess:%b,signPDFUrl:%s", isSuccess, signPDFUrl);
                if (isSuccess) {
                    handlerSaveSignatureSuccess(accountKey, signPDFUrl,pageNum);
                }

                // Reached whether or not insertion succeeded; a failed insert leaves the database
                // and the render state untouched.
                mSaveSignatureLiveData.postValue(true);
            }
        });
    }

    /***
     *
     * @param signPdfUrl 已经生成的签名pdf的path
     */
    private void handlerSaveSignatureSuccess(long accountKey,String signPdfUrl, int pageNum) {

        // A null mPdfEntity marks the first successful save for this attachment in this ViewModel.
        if (mPdfEntity == null) {
            //第一次保存 签名
            deleteInvalidPdfImages(true);

            //为pdf创建pdfEntity
            String pdfUrl = "file://" + signPdfUrl;
            mPdfEntity = new PdfEntity(pdfUrl, uiAttachment.mFileName, uiAttachment.mId,
                    accountKey, System.currentTimeMillis());
            long uid = mRoomDatabase.pdfEntityDao().insert(mPdfEntity);
            // The uid must be set before renderPdfSync below, because the signed pages' image rows
            // are keyed by it.
            mPdfEntity.uid = uid;
            LogUtils.d(TAG, "saveSignature success mPdfEntity uid:%d", mPdfEntity.uid);

            //更新attachment的sign状态
            updateAttachmentDb(uiAttachment.mId, true);

            //渲染签名后的pdf
            mRenderPdfUrl = mPdfEntity.pdfUrl;
            // Renders the whole signed copy synchronously on this pool thread, marking each image
            // as not original.
            renderPdfSync(false, mPdfEntity.uid, mRenderPdfUrl);

            mIsOpenSignPdf = true;
        } else {
            // On later saves only the stamped page is re-rendered and swapped in.
            renderPdfAndUpdateImageUrl(signPdfUrl,pageNum);
        }
        // Set on both paths so the caller knows the signed page images have changed.
        mIsNeedLoadSignPdfImage = true;
    }

    /***
     * 删除无效的pdf image，包括数据库、文件
     * 1.在没有保存过签名的情况下，删除对应的原始pdf图片即可
     * 2.在保存了签名的情况下，删除对应pdfEntity的pdf图片
     *
     */
    private void deleteInvalidPdfImages(boolean isSignPdf) {
        List<String> imageUrlList;
        // With isSignPdf, the PdfEntity is looked up by attachment key in the database rather than
        // taken from mPdfEntity. This also covers a copy saved earlier, before this ViewModel
        // existed.
        if (isSignPdf) {
            PdfEntity signPdfEntity = mRoomDatabase.pdfEntityDao().loadSignPdfEntityByAttachmentKey(uiAttachment.mId);
            if (signPdfEntity != null) {
                //需要删除旧的签名图片和记录
                imageUrlList = mRoomDatabase.pdfImageDao().loadImageUrlListByPdfEntityKey(signPdfEntity.uid);
                //删除数据库记录
                mRoomDatabase.pdfImageDao().deleteByPdfEntityKey(signPdfEntity.uid);

                mRoomDatabase.pdfEntityDao().deleteByAttachmentKey(uiAttachment.mId);
            } else {
                imageUrlList = new ArrayList<>();
            }
        } else if (mIsOpenSignPdf) {
            // This branch needs mPdfEntity to be non-null while mIsOpenSignPdf is true.
            imageUrlList = mRoomDatabase.pdfImageDao().loadImageUrlListByPdfEntityKey(mPdfEntity.uid);
            //删除数据库记录
            mRoomDatabase.pdfImageDao().deleteByPdfEntityKey(mPdfEntity.uid);
        } else {
            imageUrlList = mRoomDatabase.pdfImageDao().loadImageUrlListByAttachmentKey(uiAttachment.mId);
            //删除数据库记录
            mRoomDatabase.pdfImageDao().deleteByAttachmentKey(uiAttachment.mId);
        }
        LogUtils.d(TAG, "deleteInvalidPdfImages imageUrlList size:%d", imageUrlList.size());
        //删除无效的图片文件（根据pdfImage数据库记录的url）
        for (String imageUrl : imageUrlList) {
            String path = AttachmentUtils.getAbsoluteLocalFileUrl(imageUrl);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void updateAttachmentDb(long attachmentId, boolean isSign) {
        ContentValues cv = new ContentValues();
        // Writes the attachment row's isSign column as 1 or 0 through the content resolver.
        cv.put("isSign", isSign ? 1 : 0);
        Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId);
        getContext().getContentResolver().update(uri, cv, null, null);
    }

    /***
     * 对签名后文件的对应的页进行渲染并更新到数据库
     */
    private void renderPdfAndUpdateImageUrl(String signPdfUrl, int pageNum) {
        // Renders only the one page, giving from and to both as pageNum; the first URL returned is
        // taken as that page's image.
        List<String> urls = PDFManager.renderPdfToImages(getApplication(), signPdfUrl, pageNum, pageNum, null);

        //更新对应页码的图片和数据库记录
        if (!urls.isEmpty()) {
            // Page numbers are 1-based and image positions 0-based: page 3 is the row at position
            // 2.
            PdfImage pdfImage = mRoomDatabase.pdfImageDao().loadImageByPdfEntityKeyAndPosition(mPdfEntity.uid, pageNum - 1);
            if (pdfImage != null) {
                String oldImageUrl = AttachmentUtils.getAbsoluteLocalFileUrl(pdfImage.imageUrl);
                pdfImage.imageUrl = "file://" + urls.get(0);
                LogUtils.d(TAG, "new sign oldImageUrl:%s,url:%s", oldImageUrl, pdfImage.imageUrl);
                // The row is updated before the old file is deleted, so the stored URL never
                // points at a file that has been removed. If no row exists, the new image is kept
                // and no row is changed.
                mRoomDatabase.pdfImageDao().update(pdfImage);
                File file = new File(oldImageUrl);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }


    /***
     * 删除无效的pdf image，包括数据库、文件
     */
    public void handleInvalidPdfImages() {
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Passes false, so the branch depends on mIsOpenSignPdf: the signed copy's images
                // when it is open, otherwise the original attachment's images.
                deleteInvalidPdfImages(false);
                mHandleInvalidPdfImageLiveData.postValue(true);
            }
        });
    }

    /***
     * 检测渲染的原始文件或签名文件是否存在，不存在时进行对应的处理
     */
    public boolean checkRenderFileExists() {
        boolean isFileExists;
        // With the signed copy open but no PdfEntity loaded yet, nothing can be checked, so the
        // file is assumed to be present.
        if (mIsOpenSignPdf && mPdfEntity == null) {
            isFileExists = true;
        } else {
            isFileExists = mIsOpenSignPdf
                    ? new File(AttachmentUtils.getAbsoluteLocalFileUrl(mPdfEntity.pdfUrl)).exists()
                    : AttachmentUtils.attachmentExists(getContext(),
                    Uri.parse(uiAttachment.mContentUri));
            if (!isFileExists) {
                // Only starts asynchronous handling; the result returned here is not affected by
                // it.
                handleFileNotExists();
            }
        }
        return isFileExists;
    }

    private void handleFileNotExists() {
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A known signed copy that is missing has its attachment's isSign flag cleared.
                // Otherwise the original attachment file is what is missing.
                if (mPdfEntity != null) {
                    if (uiAttachment != null) {
                        updateAttachmentDb(uiAttachment.mId, false);
                    }
                    Utility.showToast(R.string.pdf_viewer_sign_file_damage_toast);
                } else {
                    Utility.showToast(R.string.file_not_found_redownload);
                }
            }
        });
    }

    /**
     * Cached like mAttachmentLiveData: the first account key passed wins for the life of the
     * ViewModel.
     */
    private LiveData<List<SignatureEntity>> mSignatureEntityLivaData;

    public LiveData<List<SignatureEntity>> loadSignatureByAccountKey(long accountKey) {
        if (mSignatureEntityLivaData == null) {
            mSignatureEntityLivaData = mRoomDatabase.signatureEntityDao().loadSignatureByAccountKey(accountKey);
        }
        return mSignatureEntityLivaData;
    }

    /***
     * 当签名数据有变化时，先检查每个签名文件是否存在，删除不存在的签名及数据库记录
     */
    public void handleInvalidSignature(List<SignatureEntity> value){
        StringBuffer invalidIds = new StringBuffer();
        // Walks backwards so remove(i) never shifts an entry that has not been visited yet. The
        // caller's list is changed in place.
        for (int i = value.size() - 1; i >= 0; i--) {
            SignatureEntity signatureEntity = value.get(i);
            File file = new File(signatureEntity.signatureUrl);
            if (!file.exists()) {
                //移除不存在的对应本地文件的签名
                value.remove(i);
                // Builds a comma-separated id list. For example, with uids 4 and 9 missing in the
                // list [4, 7, 9], the result after the trailing comma is removed is "9,4".
                invalidIds.append(signatureEntity.uid).append(",");
            }
        }
        if (invalidIds.length() > 0) {
            invalidIds.deleteCharAt(invalidIds.length() - 1);
            // File checks run on the calling thread; only the database delete goes to the pool.
            ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    mRoomDatabase.signatureEntityDao().deleteByIds(invalidIds.toString());
                }
            });
        }
    }

    public void saveSignBitmap(Bitmap signBitmap,long accountKey) {
        // A null bitmap is ignored and nothing is posted.
        if (signBitmap != null) {
            ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The file name carries a timestamp down to milliseconds, so two saves in the
                    // same second still get separate files.
                    String fileName = "/IMAGE_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
                            .format(new Date()) + ".png";
                    String path = getContext().getExternalFilesDir("pdf/signature").getAbsolutePath()
                            + fileName;
                    boolean isSuccess = FileUtils.saveSignatureBitmap(signBitmap, path);
                    if (isSuccess) {
                        SignatureEntity signatureEntity = new SignatureEntity(accountKey,path,System.currentTimeMillis());
                        mRoomDatabase.signatureEntityDao().insert(signatureEntity);
                    }
                    // Posted even when writing the PNG failed, in which case no row is inserted.
                    mSaveSignBitmapLiveData.postValue(true);
                }
            });
        }
    }


    /**
     * Copies the open file into the device's Download folder: a signed copy into email/pdfSign,
     * the attachment itself into email, under its file name.
     */
    public void saveToLocal() {
        // The source, file name and folder are fixed on the calling thread, so changes to the
        // fields after this call do not affect the copy.
        final String sourcePath = AttachmentUtils.getAbsoluteLocalFileUrl(mRenderPdfUrl);
        final String fileName = uiAttachment != null ? uiAttachment.mFileName : new File(sourcePath).getName();
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                mIsOpenSignPdf ? "email/pdfSign" : "email");
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir, fileName);
                // The folder is created on demand, and a file name that resolves outside it is
                // skipped. The copy's result is only logged.
                if ((dir.isDirectory() || dir.mkdirs()) && isInsideFolder(dir, target)) {
                    boolean isSuccess = FileUtils.copyFile(sourcePath, target.getAbsolutePath());
                    LogUtils.d(TAG, "saveToLocal isSuccess:%b,path:%s", isSuccess, target.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Drops the signed copy of the attachment: its row, its page images and its file, and the
     * attachment is no longer marked signed.
     */
    public void discardSignature() {
        // Captured locally because mPdfEntity is set to null below, before the background work
        // runs.
        final PdfEntity pdfEntity = mPdfEntity;
        if (pdfEntity == null || uiAttachment == null) {
            return;
        }
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Removes this attachment's PdfEntity and image rows and files, looked up by
                // attachment key.
                deleteInvalidPdfImages(true);
                File file = new File(AttachmentUtils.getAbsoluteLocalFileUrl(pdfEntity.pdfUrl));
                if (file.exists()) {
                    file.delete();
                }
                updateAttachmentDb(uiAttachment.mId, false);
            }
        });
        // These resets run at once on the calling thread, while the deletions above may still be
        // in progress.
        mPdfEntity = null;
        mIsOpenSignPdf = false;
        mRenderPdfUrl = AttachmentManagerUtilities.resolveFilePath(getContext(), uiAttachment.getContentUri());
    }
}
