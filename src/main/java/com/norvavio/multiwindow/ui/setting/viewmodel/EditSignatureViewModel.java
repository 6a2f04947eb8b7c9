/*
 * Lets the user pick a picture, crop it in a gallery app, and shrink the result for a signature.
 * In one flow, launchers registered by setResultRegister chain picking into cropping and then
 * compressImage. In the other, pickImage and processImage start the same intents on an activity
 * that handles its own results. cropIntent stores the output file and its content URI in shared
 * fields, which the compression step reads on a pool thread before posting the URI. getPicLiveData
 * must have been called before a crop finishes, and setResultRegister before selectPic or cropPic.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.R;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditSignatureViewModel extends BaseViewModel {

    private ActivityResultLauncher<Intent> mSelectPicLauncher;
    private ActivityResultLauncher<Intent> mCutPicLauncher;

    /**
     * Created lazily by getPicLiveData and dropped by resetPicLiveData, so the next getter call
     * hands out a new LiveData with no value.
     */
    private MutableLiveData<Uri> mPicLiveData;
    /**
     * Output file for the current crop, paired with mPicUri. Every cropIntent call overwrites
     * both, so only the latest crop is compressed and posted.
     */
    private File mPicFile;
    private Uri mPicUri;

    public EditSignatureViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Uri> getPicLiveData() {
        if (mPicLiveData == null) {
            mPicLiveData = new MutableLiveData<>();
        }
        return mPicLiveData;
    }

    public void resetPicLiveData() {
        mPicLiveData = null;
    }

    /**
     * Registers under the fixed keys "selectImage" and "cutPic". A successful pick with data
     * passes its URI to cropPic, and a successful crop compresses the file if one was prepared.
     * Cancelled results do nothing.
     */
    public void setResultRegister(ActivityResultRegistry registry) {
        mSelectPicLauncher = registry.register("selectImage",
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        cropPic(uri);
                    }
                });

        mCutPicLauncher = registry.register("cutPic",
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (mPicFile != null) {
                            compressImage();
                        }
                    }
                });
    }

    public void selectPic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mSelectPicLauncher.launch(intent);
    }

    private void cropPic(Uri uri) {
        // Whether the gallery app exists decides which of two packages performs the crop.
        mCutPicLauncher.launch(cropIntent(uri, AttachmentUtilities.isGalleryExist()));
    }

    /** Opens the picture picker on the activity; the picked picture comes back to it under requestCode. */
    public void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops the picked picture on the activity; the crop comes back to it under requestCode, then compressImage. */
    public void processImage(Activity activity, int requestCode, Uri uri, boolean galleryInstalled) {
        // Here the caller supplies galleryInstalled, while cropPic asks AttachmentUtilities.
        activity.startActivityForResult(cropIntent(uri, galleryInstalled), requestCode);
    }

    /**
     * Replaces mPicFile and mPicUri with a new file named from the current millisecond time plus
     * "signature.jpg" in the app's external "signature" directory. The file is not created here;
     * the crop app writes it through the URI.
     */
    private Intent cropIntent(Uri uri, boolean galleryInstalled) {
        //创建保存压缩图片的路径和文件名
        mPicFile = new File(getApplication().getExternalFilesDir("signature"),
                System.currentTimeMillis() + "signature.jpg");
        // The authority must match a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException.
        mPicUri = FileProvider.getUriForFile(getApplication().getApplicationContext(),
                "com.android.email.fileprovider",
                mPicFile);
        //判断是否存在MIUI相册，否就用MIUI的查看图片进行裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        String pkgName = galleryInstalled ? "com.miui.gallery" : "com.miui.mediaviewer";
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("output", mPicUri);
        intent.setPackage(pkgName);
        // The crop app gets read access to the source and read/write access to the output. Without
        // the write grant it could not save to mPicUri.
        getApplication().getApplicationContext().grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getApplication().getApplicationContext().grantUriPermission(pkgName, mPicUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public void compressImage() {
        ThreadPoolUtil.getCommonThreadPool().execute(cutThread);
    }

    /**
     * Runs on the pool: it rewrites the cropped file in place, then posts mPicUri. mPicLiveData
     * must already exist at that point.
     */
    private final Runnable cutThread = new Runnable() {
        @Override
        public void run() {
            compressImageFromFile(mPicFile.getAbsolutePath());
            mPicLiveData.postValue(mPicUri);
        }
    };

    /**
     * Downsamples the picture so its height comes near the signature height resource, re-encodes
     * it as JPEG, and overwrites the same path.
     */
    private void compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        //定义预设大小
        float targetheight = getApplication().getResources().getDimension(R.dimen.accountsignature_height);
        //计算压缩比例 如果计算结果为2 表示压缩两倍
        int be = (int) Math.ceil(options.outHeight / targetheight);
        // For example, an outHeight of 600 with a 200 px target gives be = 3, and the decoder may
        // round that down to a power of two. A picture no taller than the target gives be ≤ 1 and
        // returns without rewriting.
        if (be <= 1) be = 1;
        if (be == 1) {
            return;
        }
        //设置压缩比例
        options.inSampleSize = be;
        options.inPurgeable = true;
        options.inInputShareable = true;

        //重新读入图片并压缩
        Bitmap newBitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode leaves the file as the crop app wrote it.
        if (newBitmap == null) {
            LogUtils.e(LogUtils.TAG, "decode bitmap failed: " + path);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            //压缩图片
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 判断如果图片大于1M,进行压缩
            if ((baos.toByteArray().length / 1024) > 1024) {
                // Quality is 100 MiB divided by the byte size. A 2 MiB first encoding (2,097,152
                // bytes) gives quality 50, and anything over the 1 MiB threshold yields at most
                // 99.
                int offset = 100 * 1024 * 1024 / baos.toByteArray().length;
                baos.reset();
                newBitmap.compress(Bitmap.CompressFormat.JPEG, offset, baos);
            }
            //覆盖文件
            fos = new FileOutputStream(path);
            fos.write(baos.toByteArray());//写入文件
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.TAG, "compress bitmap failed, err msg : ", e);
        } finally {
            // Both streams are closed and the bitmap is recycled whether or not the write
            // succeeded.
            try {
                if (fos != null) {
                    fos.close();
                }
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(LogUtils.TAG, "close FileOutputStream failed, err msg : ", e);
            }
            if (null != newBitmap) {
                newBitmap.recycle();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Requires that setResultRegister ran, since both launcher fields are set only there.
        mSelectPicLauncher.unregister();
        mCutPicLauncher.unregister();
    }
}
