/*
 * Static helpers around a native PDF library: building a PDF from image files, inserting images
 * into an existing page, counting pages, and rendering pages to JPEG files. The static initializer
 * loads the native library and initializes the module manager once, before any method runs.
 * renderingTasks holds a per-path flag: renderPdfToImages sets it true, markCancelled sets it
 * false, and the render loop checks isRendering between and after pages to stop early.
 * computeScale sets the bitmap size used for rendering, and insertImagesIntoPage divides by the
 * same scale to turn zones in rendered-image pixels back into page units.
 */
package com.velberia.email.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.Nullable;

import cn.norvavio.base.exception.FileDamagedException;
import cn.norvavio.base.exception.SuffixErrorException;
import cn.norvavio.base.exception.UnsupportedSecurityException;
import cn.norvavio.moffice.pdf.core.io.PDFFileAccess;
import cn.norvavio.moffice.pdf.core.io.PDFNativeSaver;
import cn.norvavio.moffice.pdf.core.shared.PDFException;
import cn.norvavio.moffice.pdf.core.shared.PDFModuleMgr;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.std.PDFPage;

import image.ScreenImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

import org.apache.commons.io.IOUtils;

public abstract class PDFManager {

    private final static String TAG = "PDFManager";
    /**
     * Concurrent map so markCancelled and a running render loop can read and write flags from
     * different threads; an entry exists only while a render for that path is running or after a
     * cancel.
     */
    private static Map<String, Boolean> renderingTasks = new ConcurrentHashMap<>();

    static {
        System.loadLibrary("kwopdf");
        new PDFModuleMgr().initialize();

    }

    public interface OnPDFRenderListener {
        void onPageRendered(int pageNumber, String pdfImagePath);
    }

    public interface PdfCreateListener {
        void onCreateFinished(boolean isSuccess);
    }

    /**
     * 根据传入宽高计算图片缩放的比例：宽小于2400且高小于3600时，放大到其中一边达到上限；
     * 宽大于2400且高大于3600时，按两者中较大的比例缩小；其余情况不缩放
     */
    private static float computeScale(float width, float height) {
        // Worked cases: a 612x792 page gives 3.92 and 4.55, both above 1, so 3.92 is used (about
        // 2400x3105). A 3000x4000 page gives 0.8 and 0.9, so 0.9 is used. A 3000x3000 page gives
        // 0.8 and 1.2, mixed, so it stays 1.
        float scale = 1;
        float shortEdgeScale = 2400 / width;
        float longEdgeScale = 3600 / height;
        if (shortEdgeScale > 1 && longEdgeScale > 1) {
            scale = shortEdgeScale > longEdgeScale ? longEdgeScale : shortEdgeScale;
        } else if (shortEdgeScale < 1 && longEdgeScale < 1) {
            scale = shortEdgeScale < longEdgeScale ? longEdgeScale : shortEdgeScale;
        }
        return scale;
    }

    /**
     * Only flips the flag; the render loop notices at its next check and removes the entry itself.
     */
    public static void markCancelled(String pdfPah) {
        renderingTasks.put(pdfPah, false);
    }

    /**
     * 将图片转化为pdf并保存到pdfPath，返回生成的页数，失败返回0，出错返回-1
     */
    public static int createPdfFromImages(List<String> images, String pdfPath, PdfCreateListener listener) {
        int pageCount = 0;
        if (images == null || images.isEmpty()) {
            return pageCount;
        }
        // 默认页面尺寸（Letter）
        float sWidth = 612;
        float sHeight = 792;

        //页面尺寸取默认尺寸与所有图片尺寸中的最大值
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, without pixel memory; on a file that cannot be decoded, outWidth
        // and outHeight come back as -1, and such images are skipped below. The same options
        // object is reused, so each decode overwrites the previous size.
        options.inJustDecodeBounds = true;
        Map<String, Pair<Integer, Integer>> imgSizes = new HashMap<>();
        for (String imagePath : images) {
            BitmapFactory.decodeFile(imagePath, options);
            imgSizes.put(imagePath, new Pair<>(options.outWidth, options.outHeight));

            if (sWidth < options.outWidth) {
                sWidth = options.outWidth;
            }
            if (sHeight < options.outHeight) {
                sHeight = options.outHeight;
            }
        }
        RectF rectf = new RectF();

        PDFDocument pdfDocument = null;
        try {
            pdfDocument = PDFDocument.create();
            for (String imagePath : images) {
                Pair<Integer, Integer> ia = imgSizes.get(imagePath);
                if (ia.first <= 0 || ia.second <= 0) {
                    //图片长宽不合法，不创建
                    continue;
                }
                // For a 1000x1000 page and a 500x1000 image, scaleX 2 > scaleY 1, giving rect
                // 250..750 across the full height. A 1000x500 image gives scaleX 1 < scaleY 2, so
                // the rect covers the full width and 500 units of height from the origin.
                float scaleX = sWidth / ia.first;
                float scaleY = sHeight / ia.second;
                if (scaleX > scaleY) {
                    //高度铺满，水平居中，两侧留白
                    float viewW = scaleY * ia.first;
                    rectf.set((sWidth - viewW) / 2, 0, (sWidth + viewW) / 2, sHeight);
                } else {
                    //宽度铺满，顶部对齐
                    rectf.set(0, 0, sWidth, scaleX * ia.second);
                }
                PDFPage pdfPage = pdfDocument.createPage(sWidth, sHeight);
                pdfPage.addJpegImage(imagePath, rectf);
            }
            // Saves only when at least one page was made, so a list of only unreadable images
            // yields 0 and a false callback.
            int createdCount = pdfDocument.getPageCount();
            if (createdCount > 0 && savePdfDocument(pdfDocument, pdfPath)) {
                if (listener != null) {
                    listener.onCreateFinished(true);
                }
                pageCount = createdCount;
            } else {
                if (listener != null) {
                    listener.onCreateFinished(false);
                }
            }
        } catch (PDFException e) {
            e.printStackTrace();
            if (pdfDocument != null) {
                pdfDocument.closeDocument();
            }
            return -1;
        }
        pdfDocument.closeDocument();
        return pageCount;
    }

    /**
     * Creates the parent folders and the file, then drives the native saver step by step.
     * continueParsing returns a progress value: 100 means done, a negative value means failure.
     * The loop also stops if the document becomes invalid. The saver handle is always deleted, and
     * the file is removed unless progress reached exactly 100.
     */
    public static boolean savePdfDocument(PDFDocument document, String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        PDFNativeSaver pdfNativeSaver = new PDFNativeSaver();
        long pid = pdfNativeSaver.create(document.getHandle());
        boolean isStart = pdfNativeSaver.start(pid, file.getAbsolutePath());
        if (!isStart) {
            pdfNativeSaver.delete(pid);
            file.delete();
            return false;
        }
        int progress = 0;
        while (progress < 100 && progress >= 0) {
            if (!document.isValid()) {
                break;
            }

            progress = pdfNativeSaver.continueParsing(pid, 1000);
        }
        Logger2.debug(TAG, "export progress:" + progress + ",creator:" + pid);
        pdfNativeSaver.delete(pid);
        if (progress != 100) {
            file.delete();
            return false;
        }
        return true;
    }

    /**
     * 将图片插入到pdf文档中。
     *
     * @param pdfPath pdf文档的路径
     * @param images  图片路径
     * @param zones   图片需要在pdf中填充的位置，与images对应
     */
    public static boolean insertImagesIntoPage(String pdfPath, List<String> images, int page, List<RectF> zones) {
        PDFDocument document = null;
        try {
            document = PDFDocument.open(pdfPath);
        } catch (PDFException e) {
            e.printStackTrace();
        }

        // Any open failure, or images and zones of unequal length, returns false after closing
        // whatever was opened.
        if (document == null || images.size() != zones.size() || page > document.getPageCount()) {
            if (document != null) {
                document.closeDocument();
            }
            return false;
        }
        PDFPage pdfPage = document.getPage(page);
        pdfPage.parsePage(true);
        // Zones are taken as pixel positions on an image rendered with this same scale. For a
        // 612x792 page, scale is about 3.92, so a zone left of 392 maps back to 100. The caller's
        // RectF objects are rescaled in place.
        float scale = computeScale(pdfPage.getWidth(), pdfPage.getHeight());
        int i = 0;
        for (String imagePath : images) {
            RectF rectF = zones.get(i++);
            // 按渲染时的缩放比例还原到页面尺寸
            rectF.set(rectF.left / scale, rectF.top / scale, rectF.right / scale, rectF.bottom / scale);

            // The text after the last dot is the extension, and a path with no dot uses the whole
            // path. PNG files are decoded to a Bitmap; every other file is handed over as JPEG.
            int subIndex = imagePath.lastIndexOf(".");
            String extendName = imagePath.substring(subIndex + 1);
            if (extendName != null && extendName.equalsIgnoreCase("png")) {
                pdfPage.addImage(BitmapFactory.decodeFile(imagePath), rectF);
            } else {
                pdfPage.addJpegImage(imagePath, rectF);
            }
        }

        // Writes back to the same path; true is returned even when the document has no file access
        // and nothing is saved.
        PDFFileAccess fileAccess = document.getFileAccess();
        if (fileAccess != null) {
            fileAccess.saveFile(pdfPath, true);
        }
        document.closeDocument();
        return true;
    }

    /**
     * 打开pdf文档，返回总的页数目，出错的情况返回零
     *
     * @param path pdf文件的路径
     */
    public static int getPageCount(String path) {
        // Any open error is printed and reported as 0 pages, so callers cannot tell an empty
        // document from a failure.
        PDFDocument document = null;
        try {
            document = PDFDocument.open(path);
        } catch (PDFException | SuffixErrorException | UnsupportedSecurityException
                | FileDamagedException e) {
            e.printStackTrace();
        }

        if (document == null) {
            return 0;
        }

        int pageCount = document.getPageCount();
        document.closeDocument();
        return pageCount;
    }

    private static String createImageFileName() {
        // Names are unique to the millisecond.
        String timeName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return "/IMAGE_" + timeName + ".jpg";
    }

    /**
     * A missing entry counts as not rendering, so this returns false both after the loop removes a
     * path and for a path never started.
     */
    public static boolean isRendering(String path) {
        Boolean isCanceled = renderingTasks.get(path);
        return isCanceled != null ? isCanceled : false;
    }

    /**
     * 渲染路径对应的pdf文件，将其按照页转化为图，并返回调用者所需要渲染的图
     *
     * @param pdfPah  pdf文件的路径
     * @return 返回渲染的图片的路径列表
     */
    public static List<String> renderPdfToImages(Context context, String pdfPah, int renderIndex, int renderNum,
                                                 @Nullable OnPDFRenderListener onPDFRenderListener) {
        if (renderIndex > renderNum && renderNum > 0) {
            new IllegalStateException("renderIndex should be less than renderNum");
        }

        // The flag is set before opening, and both exits (open failure and normal end) remove it
        // again. Page indexes are 1-based: renderIndex is raised to at least 1, and a renderNum
        // below 1 or past the page count means render through the last page.
        renderingTasks.put(pdfPah, true);
        PDFDocument document = null;
        try {
            document = PDFDocument.open(pdfPah);
        } catch (PDFException | SuffixErrorException | UnsupportedSecurityException
                | FileDamagedException e) {
            e.printStackTrace();
        }

        if (document == null) {
            renderingTasks.remove(pdfPah);
            return null;
        }

        if (renderIndex < 1) {
            renderIndex = 1;
        }
        if (renderNum < 1 || renderNum > document.getPageCount()) {
            renderNum = document.getPageCount();
        }

        render.PageRenderer pageRender = new render.PageRenderer();
        List<String> pdfImagePathList = new ArrayList<>();
        pageRender.setDocument(document);

        float baseWidth = 0;
        float baseHeight = 0;
        Bitmap bitmap = null;
        ScreenImage screenImage = null;
        Matrix matrix = new Matrix();
        long start = System.currentTimeMillis();
        // Pages with zero or negative size are skipped without producing an image or a callback.
        while (renderIndex <= renderNum && isRendering(pdfPah)) {
            float width = pageRender.getPageWidth(renderIndex);
            float height = pageRender.getPageHeight(renderIndex);
            if (width <= 0 || height <= 0) {
                //宽或高为0的页直接跳过
                renderIndex++;
                continue;
            }

            // The bitmap and ScreenImage are rebuilt only when the page size changes, so a run of
            // same-size pages reuses one buffer. ARGB_4444 takes 2 bytes per pixel, so a 2400x3105
            // bitmap needs about 14.9 MB.
            if (baseWidth != width || baseHeight != height) {
                baseWidth = width;
                baseHeight = height;
                float scale = computeScale(width, height);
                matrix.setScale(scale, scale);
                width = width * scale;
                height = height * scale;
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
                screenImage = ScreenImage.create(bitmap, matrix, null, false, false);
            }

            if (bitmap != null) {
                pageRender.renderPage(renderIndex, screenImage);

                // Checked again after the page draws, so a cancel that arrives during rendering
                // stops before that page is saved.
                if (!isRendering(pdfPah)) {
                    break;
                }

                // Each image goes under the app's external files folder in pdf/image. The listener
                // gets a 0-based page number, and pages whose JPEG fails to save are left out of
                // both the list and the callbacks.
                String pdfImagePath = context.getExternalFilesDir("pdf/image").getAbsolutePath() +
                        createImageFileName();
                if (saveBitmap(bitmap, pdfImagePath)) {
                    pdfImagePathList.add(pdfImagePath);
                    if (onPDFRenderListener != null) {
                        onPDFRenderListener.onPageRendered(renderIndex - 1, pdfImagePath);
                    }
                }
            }
            renderIndex++;
        }

        // The renderer is released and the bitmap recycled even after a cancel, and the path's
        // flag is cleared so isRendering turns false.
        pageRender.release();
        if (bitmap != null) {
            bitmap.recycle();
        }
        renderingTasks.remove(pdfPah);
        long end = System.currentTimeMillis();
        Logger2.debug(TAG, "renderPdf Pdf render finish,cost time:" + (end - start));
        return pdfImagePathList;
    }

    public static List<String> renderPdfFromPage(Context context, String path, int index, @Nullable OnPDFRenderListener listener) {
        // A renderNum of -1 means render from index through the last page.
        return renderPdfToImages(context, path, index, -1, listener);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, creating the parent folders and the file first. Any
     * file or stream error returns false. closeQuietly in finally covers the error paths where the
     * streams were not closed above.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream fips = null;
        try {
            fips = new FileOutputStream(file);
            BufferedOutputStream bufferd = new BufferedOutputStream(fips);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferd);
            bufferd.flush();
            bufferd.close();
            fips.close();
        } catch (FileNotFoundException e) {
            Logger2.debug(TAG, "saveBitmap :" + e.toString());
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            Logger2.debug(TAG, "saveBitmap :" + e2.toString());
            return false;
        } finally {
            IOUtils.closeQuietly(fips);
        }

        return true;
    }
}
