/*
 * Maps file extensions to numeric file types, MIME types and list icons, and uses that table to
 * choose an icon for an attachment and to open a file with an ACTION_VIEW intent. The static block
 * at the end fills three static maps through addFileType when the class loads, and every lookup
 * then reads them by the uppercase extension that getExtension produces. For a few container
 * extensions, the ones accepted by needToCheckMimeType, the extension is not enough. For those,
 * getFileType, getSmallIcon and openFile probe the content through MediaMetadataRetriever and
 * switch to an audio-only entry keyed with an _A suffix, and SCCFileUtil reads a MIME string from
 * the file header. Numeric file types are grouped into value ranges, so the category predicates
 * classify a type with plain bounds checks.
 */
package com.android.email.activity.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.email.Log;
import com.android.email.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static state and static methods. The private maps are filled once by the static
 * initializer, and no shown code removes entries, so every lookup after class loading sees the
 * same table.
 */
public class MediaFile {

    // comma separated list of all registered file extensions
    public static String sFileExtensions;

    // maps file extension to MediaFileType
    private static HashMap<String, MediaFileType> sFileTypeMap
            = new HashMap<String, MediaFileType>();

    // maps mime type to file type
    private static HashMap<String, Integer> sMimeTypeMap
            = new HashMap<String, Integer>();

    /**
     * Extension-to-MIME map kept alongside sFileTypeMap and keyed by the same uppercase
     * extensions.
     */
    private static HashMap<String, String> sMimeType = new HashMap<String, String>();

    /**
     * Registers one extension in all three maps. Calling it again with the same extension replaces
     * that extension's row and MIME entry. The reverse map is keyed by MIME type, so a later
     * extension with the same MIME type redirects getFileTypeForMimeType to its own file type.
     */
    static void addFileType(String extension, int fileType, String mimeType,
            String description, int iconSmall, int iconLarge) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType,
                description, iconSmall, iconLarge));
        sMimeTypeMap.put(mimeType, Integer.valueOf(fileType));
        sMimeType.put(extension, mimeType);
    }

    /**
     * Audio covers two ranges. The first is 1..21, MP3 through QCP, which includes PYA at 12 and
     * the _A container variants at 16..20. The second is 22..25, the MIDI family, whose aliases
     * all share 22. Type 0, returned for unknown files, falls in no range here or in the other
     * predicates, so an unknown file never matches a category.
     */
    static public boolean isAudioFileType(int fileType) {
        return ((fileType >= FILE_TYPE_MP3 && fileType <= FILE_TYPE_QCP)
                || (fileType >= FILE_TYPE_MID && fileType <= LAST_MIDI_FILE_TYPE));
    }

    /**
     * Video is the closed range 31..51, so FILE_TYPE_SDP (50) also counts as video even though it
     * is registered with MIME type application/sdp.
     */
    static public boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE);
    }

    /**
     * Image is 61..66, JPEG through DCF_I, which also takes in GIF, PNG, BMP and WBMP. WEBP (146)
     * and GOLF (149) lie outside it, so openFile sends them down its generic branch rather than
     * the image branch.
     */
    static public boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE);
    }

    /**
     * Document is 78..86, ASC through GUL, which covers the text, PDF and office codes. DCF, ODF,
     * EPUB, SWF and SVG (87..91) fall outside it.
     */
    static public boolean isDocumentFileType(int fileType) {
        return ((fileType >= FIRST_DOCUMENT_FILE_TYPE && fileType <= LAST_DOCUMENT_FILE_TYPE));
    }

    /**
     * Only the two package codes match. openFile gives both a fixed MIME type in place of the one
     * it resolved.
     */
    static public boolean isInstallFileType(int fileType) {
        return (fileType == FILE_TYPE_APK || fileType == FILE_TYPE_WGT);
    }

    /**
     * Matches the vCard code 121 only. VCS and ICS share 120 and VTS is 123, so none of them
     * count.
     */
    static public boolean isVCFType(int fileType) {
        return (fileType == FILE_TYPE_VCF);
    }

    /**
     * One table row: the numeric type used by the category predicates, the MIME type used for
     * intents, and the icon resource ids. Every registration in the static block passes 0 for
     * iconLarge. The methods here read only fileType, mimeType and iconSmall.
     */
    static class MediaFileType {
        int fileType;
        String mimeType;
        String description;

        int iconSmall;
        int iconLarge;

        MediaFileType(int fileType, String mimeType, String description,
                int iconSmall, int iconLarge) {
            this.fileType = fileType;
            this.mimeType = mimeType;
            this.description = description;
            this.iconSmall = iconSmall;
            this.iconLarge = iconLarge;
        }
    }

    /**
     * Numeric codes group related formats into the ranges tested by the predicates above. A value
     * that repeats another constant, as with the MIDI, word processor, spreadsheet and
     * presentation aliases, makes those formats indistinguishable both to these checks and to
     * getFileTypeForMimeType.
     */
    static private final int FILE_TYPE_MP3     = 1;
    static private final int FILE_TYPE_M4A     = 2;
    static private final int FILE_TYPE_WAV     = 3;
    static private final int FILE_TYPE_AMR     = 4;
    static private final int FILE_TYPE_AWB     = 5;
    static private final int FILE_TYPE_WMA     = 6;
    static private final int FILE_TYPE_OGG     = 7;
    static private final int FILE_TYPE_AAC     = 8;
    static private final int FILE_TYPE_3GA     = 9;
    static private final int FILE_TYPE_FLAC     = 10;
    static private final int FILE_TYPE_PYA    = 12; // PlayReady audio (PYA container)
    static private final int FILE_TYPE_MP4_A  = 16;
    static private final int FILE_TYPE_3GP_A  = 17;
    static private final int FILE_TYPE_3G2_A  = 18;
    static private final int FILE_TYPE_ASF_A  = 19;
    static private final int FILE_TYPE_3GPP_A = 20;
    static private final int FILE_TYPE_QCP    = 21;

    // MIDI
    static private final int FILE_TYPE_MID    = 22;
    static private final int FILE_TYPE_MIDI   = 22;
    static private final int FILE_TYPE_XMF    = 22;
    static private final int FILE_TYPE_MXMF   = 22;
    static private final int FILE_TYPE_RTTTL  = 22;
    static private final int FILE_TYPE_SMF    = 23;
    static private final int FILE_TYPE_IMY    = 24;
    /**
     * Upper bound of the MIDI range in isAudioFileType. It sits above the last MIDI constant (24),
     * so a value of 25 also counts as audio.
     */
    static private final int LAST_MIDI_FILE_TYPE = 25;

    // MP4
    static private final int FILE_TYPE_MP4    = 31;
    static private final int FILE_TYPE_M4V    = 32;
    static private final int FILE_TYPE_3GPP   = 33;
    static private final int FILE_TYPE_3GPP2  = 34;
    static private final int FILE_TYPE_WMV    = 35;
    static private final int FILE_TYPE_MPEG   = 36;
    static private final int FILE_TYPE_ASF    = 37;
    static private final int FILE_TYPE_AVI    = 38;
    static private final int FILE_TYPE_DIVX   = 39;
    static private final int FILE_TYPE_FLV    = 40;
    static private final int FILE_TYPE_MKV    = 41;
    static private final int FILE_TYPE_MOV    = 42;
    static private final int FILE_TYPE_PYV    = 43; // PlayReady video (PYV container)
    static private final int FILE_TYPE_WEBM   = 47;
    static private final int FILE_TYPE_SDP    = 50;
    static private final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    /**
     * Bounds used by isVideoFileType. A new video code must stay within 31..51 to be treated as
     * video.
     */
    static private final int LAST_VIDEO_FILE_TYPE  = 51;

    // Image
    static private final int FILE_TYPE_JPEG   = 61;
    static private final int FILE_TYPE_DCF_I  = 66; // DRM protected JPEG
    static private final int FILE_TYPE_GIF    = 62;
    static private final int FILE_TYPE_PNG    = 63;
    static private final int FILE_TYPE_BMP    = 64;
    static private final int FILE_TYPE_WBMP   = 65;
    static private final int FILE_TYPE_WEBP   = 146;
    static private final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    /**
     * The image range ends at DCF_I (66), not at WBMP (65), so the DRM-protected JPEG type is
     * included. A new image code placed outside 61..66 would not be classified as an image.
     */
    static private final int LAST_IMAGE_FILE_TYPE  = FILE_TYPE_DCF_I;

    // Playlists
    static private final int FILE_TYPE_M3U    = 71;
    static private final int FILE_TYPE_PLS    = 72;
    static private final int FILE_TYPE_WPL    = 73;

    // Document
    static private final int FILE_TYPE_TXT     = 85;
    static private final int FILE_TYPE_PDF     = 81;
    static private final int FILE_TYPE_RTF     = 82;
    /**
     * RTF and the word processor formats all share 82, so the file type alone cannot tell them
     * apart. Their registered MIME types still distinguish DOCX, DOCM, DOTX and DOTM from the
     * rest.
     */
    static private final int FILE_TYPE_DOC     = 82;
    static private final int FILE_TYPE_DOCX    = 82; // MS ODF .docx(open office XML file)
    static private final int FILE_TYPE_DOCM    = 82; // MS ODF .docm(open office XML file)
    static private final int FILE_TYPE_DOT     = 82; // MS .dot document template
    static private final int FILE_TYPE_DOTX    = 82; // The word processing Dotx template document
    static private final int FILE_TYPE_DOTM    = 82; // The word processing Dotm template document

    static private final int FILE_TYPE_CSV     = 80;
    static private final int FILE_TYPE_XLS     = 83;
    static private final int FILE_TYPE_XLSX    = 83; // MS ODF .xlsx(open office XML file)
    static private final int FILE_TYPE_XLSM    = 83; // MS ODF .xlsm (open office XML file)
    static private final int FILE_TYPE_XLT     = 83; // MS .xlt spreadsheet template document
    static private final int FILE_TYPE_XLTX    = 83; // MS ODF .xltx
    static private final int FILE_TYPE_XLTM    = 83; // MS ODF .xltm
    static private final int FILE_TYPE_XLA     = 83;

    static private final int FILE_TYPE_PPT     = 84;
    static private final int FILE_TYPE_PPTX    = 84; // The presentation document
    static private final int FILE_TYPE_PPSX    = 84; // slide show document
    static private final int FILE_TYPE_PPTM    = 84; // The presentation Pptm document
    /**
     * PPS and PPA use 79 rather than 84. Both values are still inside the document range.
     */
    static private final int FILE_TYPE_PPS     = 79;
    static private final int FILE_TYPE_POT     = 84; // MS .pot slide template document
    static private final int FILE_TYPE_POTX    = 84; // MS office presentation template file (.potx)
    static private final int FILE_TYPE_PPA     = 79; // MS office presentation addin file (.ppa)
    static private final int FILE_TYPE_PPAM    = 84; // MS office presentation addin file (.ppam)
    static private final int FILE_TYPE_PPSM    = 84; // The presentation slide show Ppsm document

    static private final int FILE_TYPE_ASC     = 78;

    static private final int FILE_TYPE_GUL    = 86;

    static private final int FILE_TYPE_DCF     = 87;
    static private final int FILE_TYPE_ODF     = 88;

    static private final int FILE_TYPE_EPUB    = 89;
    static private final int FILE_TYPE_ACSM    = 89;

    static private final int FILE_TYPE_SWF     = 90;
    static private final int FILE_TYPE_SVG     = 91;

    static private final int FIRST_DOCUMENT_FILE_TYPE = FILE_TYPE_ASC;
    /**
     * Bounds used by isDocumentFileType: 78..86 inclusive.
     */
    static private final int LAST_DOCUMENT_FILE_TYPE  = FILE_TYPE_GUL;

    // Install
    static private final int FILE_TYPE_APK     = 100; // Android package file
    /**
     * openFile compares against these two values exactly to choose the package MIME type for its
     * intent.
     */
    static private final int FILE_TYPE_WGT     = 101; // widget package file

    static private final int FILE_TYPE_JAD    = 110;
    static private final int FILE_TYPE_JAR    = 111;

    static private final int FILE_TYPE_VCS    = 120;
    static private final int FILE_TYPE_VCF    = 121;
    static private final int FILE_TYPE_VNT    = 122;
    static private final int FILE_TYPE_VTS    = 123;

    static private final int FILE_TYPE_HTML   = 126;

    static private final int FILE_TYPE_XML    = 127;
    static private final int FILE_TYPE_XHTML  = 128;
    static private final int FILE_TYPE_MHTML  = 129;

    // Hwp file
    static private final int FILE_TYPE_HWP = 141;
    /**
     * HWP and HWT share 141, which is outside the document range, so isDocumentFileType rejects
     * them.
     */
    static private final int FILE_TYPE_HWT = 141;

    // eml File type
    static private final int FILE_TYPE_EML = 142;

    // zip file type
    static private final int FILE_TYPE_ZIP = 143;

    // ebook file type
    static private final int FILE_TYPE_SNB = 144;

    // StoryAlbum file type
    static private final int FILE_TYPE_SSF = 145;

    // SPD
    static private final int FILE_TYPE_SPD = 147;

    // scrapbook
    static private final int FILE_TYPE_SCC = 148;
    static private final int FILE_TYPE_GOLF = 149;

    // pfx file type
    static private final int FILE_TYPE_PFX = 150;

    /**
     * Returns true only for MP4, 3GP, 3G2, ASF, 3GPP, SCC and DCF. For these extensions callers
     * look past the extension and probe the file itself. The comparison uses uppercase literals,
     * which works because getExtension uppercases, so both clip.mp4 and clip.MP4 give true. A path
     * without a dot gives a null extension and therefore false.
     */
    public static boolean needToCheckMimeType(String path) {
        String extension = getExtension(path);
        if (extension == null) {
            return false;
        }

        if ("MP4".equals(extension) || "3GP".equals(extension) || "3G2".equals(extension) || "ASF".equals(extension)
                || "3GPP".equals(extension) || "SCC".equals(extension) || "DCF".equals(extension)) {
            return true;
        }

        return false;
    }

    /**
     * Determines the mime type of a file from its SCC header or, failing that,
     * from whether its media content is audio only.
     *
     * @param path, the path of the media file to be scanned.
     * @return the determined mime type, or null if it can't be determined
     */
    public static String getMimeTypeFromMediaStore(String path, Context context) {
        String extension = getExtension(path);
        if (extension == null) {
            return null;
        }

        try {
            // The header check runs first and does not depend on the extension. A file whose
            // header carries the SCC marker therefore returns its embedded MIME string even when
            // it is named .mp4.
            if (SCCFileUtil.isSCCFile(path)) {
                return SCCFileUtil.getMimetypeFromSCCFile(path);
            }
            // For audio-only content the key becomes the extension plus _A. For example, clip.3GP
            // whose metadata MIME type maps to an audio code yields 3GP_A, so the result is
            // audio/3gpp instead of video/3gpp. Any exception, including a key with no row, is
            // printed and ends in the null return below.
            if (isAudioInMediaStore(path, context)) {
                return sFileTypeMap.get(extension + "_A").mimeType;
            } else {
                return sFileTypeMap.get(extension).mimeType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reports whether the container's own metadata MIME type maps to an audio file type. The
     * string only counts if a registration used exactly that MIME type: audio/mp4 maps to 16 and
     * gives true, video/mp4 maps to 32 and gives false, and an unregistered string maps to 0 and
     * gives false. A null path, an unreadable file or a failing retriever leaves mimeType null,
     * which also gives false.
     */
    public static boolean isAudioInMediaStore(String path, Context context) {
        String mimeType = null;
        int fileType = 0;
        // The finally block releases the retriever whether or not setDataSource succeeds, so its
        // native resources are freed after every call.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (path != null) {
                mmr.setDataSource(path);
                mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mimeType != null) {
            fileType = getFileTypeForMimeType(mimeType);
            return isAudioFileType(fileType);
        }
        return false;
    }

    /**
     * Reads a MIME string stored at fixed offsets in a file's header and tests it for the SCC
     * marker. Each method opens the file on its own, so every call costs one file open and a few
     * reads.
     */
    public static class SCCFileUtil {
        /**
         * Header layout as read here: skip 22 bytes, read a 4-byte little-endian length, skip 12
         * more bytes, then read that many bytes into a 128-byte buffer. The text is decoded with
         * the default charset and trimmed, and trim also removes the zero bytes left in the unused
         * tail because they sort below the space character. A header without the marker gives the
         * fixed string ERR_NOT_SCC_FILE rather than null. A missing file throws from the stream
         * constructor, which sits outside the try.
         */
        public static String getMimetypeFromSCCFile(String sccFile) throws IOException {
            File file = new File(sccFile);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf4Pklen = new byte[4];
            byte[] buf128Mimetype = new byte[128];
            try {
                fis.skip(22);
                fis.read(buf4Pklen, 0, 4);
                // Example: length bytes 0x1E 0x00 0x00 0x00 decode little-endian to 30, so 30
                // bytes of MIME text are read.
                int pklen = byteToInt(buf4Pklen, ByteOrder.LITTLE_ENDIAN);
                fis.skip(12);
                // The length must be between 0 and 128 for this read to fit the buffer. Any other
                // value throws and is handled by the catch.
                fis.read(buf128Mimetype, 0, pklen);

                String tmp = new String(buf128Mimetype);
                fis.close();
                // Uses contains rather than equals, so every subtype carrying the marker text is
                // accepted, including the story album and pinall types that getSmallIcon tells
                // apart.
                if (tmp.contains("application/vnd.samsung.scc")) {
                    return tmp.trim();
                } else {
                    return "ERR_NOT_SCC_FILE";
                }

            } catch (Exception e) {
                fis.close();
                return e.toString();
            }
        }

        /**
         * Return true if the File with path is SCC
         *
         * @param sccFile path with name
         * @return true if the file header carries an SCC mime type, false otherwise
         * @throws IOException For access the media binary data
         */
        public static boolean isSCCFile(String sccFile) throws IOException {
            // Parses the header the same way as getMimetypeFromSCCFile but returns a boolean. The
            // stream is opened inside the try, so a missing or unreadable file gives false instead
            // of throwing. The declared IOException can come from closing the stream in the catch.
            File file = new File(sccFile);
            FileInputStream fis = null;
            byte[] buf4Pklen = new byte[4];
            byte[] buf128Mimetype = new byte[128];
            try {
                fis = new FileInputStream(file);
                fis.skip(22);
                fis.read(buf4Pklen, 0, 4);
                int pklen = byteToInt(buf4Pklen, ByteOrder.LITTLE_ENDIAN);
                fis.skip(12);
                fis.read(buf128Mimetype, 0, pklen);
                String temp = new String(buf128Mimetype);
                fis.close();
                if (temp.contains("application/vnd.samsung.scc")) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                if (fis != null) {
                    fis.close();
                }
                return false;
            }
        }

        /**
         * Writes the given bytes into a 4-byte buffer in the requested order and reads them back
         * as an int. The array must hold exactly 4 bytes: more overflow the buffer, and fewer
         * leave getInt short of data. Example: {0x80, 0, 0, 0} gives 128 in little-endian order,
         * while the same bytes in big-endian order give a negative value.
         */
        private static int byteToInt(final byte[] bytes, ByteOrder byteOrder) {
            ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / 8);
            buff.order(byteOrder);
            buff.put(bytes);
            ((Buffer) buff).flip();
            // The flip on the line above, called through the Buffer type, sets the limit to 4 and
            // the position back to 0, so getInt reads the four bytes just written.
            return buff.getInt();
        }

        /**
         * Returns the small icon for an SCC file.
         * @param path
         * @return
         */
        public static int getSmallIcon(String path) {
            // Chooses an icon from the MIME string found in the header. The exact story album and
            // pinall types get their own icons. Anything else falls through to the generic SCC
            // icon, including ERR_NOT_SCC_FILE, an empty path or a read error. When the
            // ro.product.device property starts with ja3g, the pinall case and the fallback use
            // list_icon_etc instead.
            if (!TextUtils.isEmpty(path)) {
                try {
                    String mimetype = SCCFileUtil.getMimetypeFromSCCFile(path);
                    if (mimetype.equals("application/vnd.samsung.scc.storyalbum")) {
                        return R.drawable.list_icon_storyalbum;
                    }
                    if (mimetype.equals("application/vnd.samsung.scc.pinall")) {
                        if (SystemProperties.get("ro.product.device").startsWith("ja3g")) {
                            return R.drawable.list_icon_etc;
                        } else {
                            return R.drawable.list_icon_scrapbook;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (SystemProperties.get("ro.product.device").startsWith("ja3g")) {
                return R.drawable.list_icon_etc;
            } else {
                return R.drawable.list_icon_scc_common;
            }
        }
    }

    /**
     * Returns the text after the last dot, uppercased with Locale.ENGLISH so the result does not
     * depend on the device locale; under a Turkish default locale, for example, i would otherwise
     * become a dotted capital I. Examples: docs/Report.v2.pdf gives PDF, and name. gives an empty
     * string. A path with no dot, or a null path, gives null, which the callers here treat as
     * unknown.
     */
    public static String getExtension(String path) {
        String result = null;
        if (path != null) {
            // lastIndexOf scans the whole path, so when the file name has no dot, a dot in a
            // directory name is used instead.
            int lastDot = path.lastIndexOf('.');
            if (lastDot >= 0) {
                result = path.substring(lastDot + 1).toUpperCase(Locale.ENGLISH);
            }
        }
        return result;
    }

    /**
     * Starts from the extension's row. For the checkable container extensions other than SCC it
     * then refines that row: audio-only content switches to the _A row, and a caller MIME type
     * starting with image switches to the _I row. The image check runs last, so it wins when both
     * apply. Example: x.dcf with mimetype image/jpeg ends at DCF_I, type 66. The result is null
     * when a suffixed key has no row.
     */
    public static MediaFileType getFileType(String path, Context context, String mimetype) {
        String extension = getExtension(path);
        MediaFileType temp;
        if (extension == null) {
            return null;
        }

        temp = sFileTypeMap.get(extension);
        if (needToCheckMimeType(path)) {
            // SCC files keep the plain SCC row. getSmallIcon and openFile take their specific type
            // from the header instead.
            if (!"SCC".equals(extension)) {
                if (isAudioInMediaStore(path, context)) {
                    temp = sFileTypeMap.get(extension + "_A");
                }
                if (mimetype != null && mimetype.startsWith("image")) {
                    temp = sFileTypeMap.get(extension + "_I");
                }
            }
        }
        return temp;
    }

    /**
     * Extension-only lookup that never touches the file. getFileTypeInt and getMimeType build on
     * it, so neither of them probes content.
     */
    public static MediaFileType getFileType(String path) {
        String extension = getExtension(path);
        if (extension == null) {
            return null;
        }
        return sFileTypeMap.get(extension);
    }

    /**
     * Returns 0 for an unknown extension, a value outside every category range.
     */
    public static int getFileTypeInt(String path) {
        MediaFileType type = getFileType(path);
        return type == null ? 0 : type.fileType;
    }

    /**
     * Returns the empty string rather than null for an unknown extension. openFile treats empty
     * and null alike.
     */
    public static String getMimeType(String path) {
        MediaFileType type = getFileType(path);
        return type == null ? "" : type.mimeType;
    }

    /**
     * Chooses the list icon for an attachment. For .scc names the caller's MIME type decides when
     * it is one of the two known subtypes; otherwise SCCFileUtil reads the header. Every other
     * file goes through getFileType with content probing, so an audio-only .mp4 gets the music
     * icon of MP4_A. Unknown types get list_icon_etc.
     */
    public static int getSmallIcon(String path, String mimetype, Context context) {
        if (needToCheckMimeType(path)) {
            String extension = getExtension(path);
            if ("SCC".equals(extension)) {
                if (mimetype != null && mimetype.equals("application/vnd.samsung.scc.storyalbum")) {
                    return R.drawable.list_icon_storyalbum;
                } else if (mimetype != null && mimetype.equals("application/vnd.samsung.scc.pinall")) {
                    if (SystemProperties.get("ro.product.device").startsWith("ja3g")) {
                        return R.drawable.list_icon_etc;
                    } else {
                        return R.drawable.list_icon_scrapbook;
                    }
                } else {
                    return SCCFileUtil.getSmallIcon(path);
                }
            }
        }
        // This call may open the file through MediaMetadataRetriever when the extension is one of
        // the checkable ones.
        MediaFileType type = getFileType(path, context, mimetype);
        if (type == null) {
            // A file with the .blob extension that is declared audio/mp4 borrows the M4A row,
            // whose icon is list_icon_amr.
            if ("audio/mp4".equals(mimetype)) {
                String extension = getExtension(path);
                if ("BLOB".equals(extension)) {
                    extension = "M4A";
                    type = sFileTypeMap.get(extension);
                }
            }
        }
        return type == null ? R.drawable.list_icon_etc : type.iconSmall;
    }

    /**
     * Exact, case-sensitive reverse lookup that returns 0 for an unknown MIME type. Because later
     * registrations overwrite earlier ones, video/mp4 gives 32 (M4V) rather than 31, which is
     * still inside the video range.
     */
    public static int getFileTypeForMimeType(String mimeType) {
        Integer value = sMimeTypeMap.get(mimeType);
        return (value == null ? 0 : value.intValue());
    }

    /**
     * Same lookup as getMimeType but takes a bare extension and uppercases it first. It returns
     * null rather than empty for an unknown or null extension.
     */
    public static String getMimeTypeForView(String extention) {
        if (extention != null) {
            MediaFileType type = sFileTypeMap.get(extention.toUpperCase(Locale.ENGLISH));
            return (type == null) ? null : type.mimeType;
        }
        return null;
    }

    /**
     * Starts an ACTION_VIEW activity for a saved file and reports whether it did. The numeric type
     * comes from the extension alone, while the MIME type is resolved separately and may come from
     * probing the content, so the two can disagree. For example, an audio-only clip.mp4 is type
     * 31, video, but gets MIME type audio/mp4. Returns false for a null file, a failing path
     * lookup or no matching activity.
     */
    public static boolean openFile(File f, Activity context, String attachmentMimeType) {
        if (null == f) {
            return false;
        } else {
            String filePath;
            int fileType;
            try {
                filePath = f.getAbsolutePath();
                // fileType depends only on the extension; getAbsolutePath builds the path string
                // without opening the file.
                fileType = MediaFile.getFileTypeInt(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            String mimeType = null;
            Uri uri;

            // The supplied type is lowercased before the comparisons below, so APPLICATION/TXT is
            // also rewritten to text/plain.
            if (null != attachmentMimeType) {
                mimeType = attachmentMimeType.toLowerCase();
            }
            // Only application/txt and message/rfc822 are kept from the supplied type, with the
            // first rewritten to text/plain. Any other supplied value, and a missing one, is
            // replaced by a type derived from the file: by probing the content for checkable
            // extensions, and from the extension table otherwise.
            if (mimeType != null && mimeType.equals("application/txt")) {
                mimeType = "text/plain";
            } else if (mimeType != null && mimeType.equals("message/rfc822")) {
                mimeType = "message/rfc822";
            } else if ((mimeType == null) || "".equals(mimeType)) {
                if (MediaFile.needToCheckMimeType(filePath)) {
                    mimeType = MediaFile.getMimeTypeFromMediaStore(filePath, context);
                } else {
                    mimeType = MediaFile.getMimeType(filePath);
                }
            } else {
                if (MediaFile.needToCheckMimeType(filePath)) {
                    mimeType = MediaFile.getMimeTypeFromMediaStore(filePath, context);
                } else {
                    mimeType = MediaFile.getMimeType(filePath);
                }
            }

            // From here on mimeType is never null, which the equals calls further down rely on.
            if ((null == mimeType) || mimeType.isEmpty()) {
                mimeType = "";
            }
            Intent intent;
            // Package files get fixed MIME types regardless of what was resolved above.
            if (MediaFile.isInstallFileType(fileType)) {
                intent = new Intent(Intent.ACTION_VIEW);
                if (FILE_TYPE_APK == fileType) {
                    intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                } else if (FILE_TYPE_WGT == fileType) {
                    intent.setDataAndType(Uri.fromFile(f), "application/vnd.samsung.widget");
                }
            } else if (MediaFile.isImageFileType(fileType)) {
                // Image types grant read access to the URI and also put it in EXTRA_STREAM, so a
                // receiver can take it either as the data or as a stream.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri myUri = Uri.fromFile(f);
                intent.setDataAndType(myUri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, myUri);
                Log.i("MediaFile", "Clicked Uri =>  MIME type = " + mimeType);
            } else {
                // The header check runs for every file that is neither an image nor a package, so
                // an SCC file is recognised even when its extension maps to another type. If the
                // header lacks the marker, the resolved type is kept.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                uri = Uri.fromFile(f);
                String fileExtension = getExtension(f.getAbsolutePath());
                try {
                    if (SCCFileUtil.isSCCFile(filePath)) {
                        mimeType = SCCFileUtil.getMimetypeFromSCCFile(filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // fileExtension is already uppercase, so equalsIgnoreCase is what lets the
                // lowercase literals match. Example: a .vnt file resolved to
                // application/octet-stream becomes text/x-vnote and then receives the isSavedMemo
                // extra below.
                if ("application/octet-stream".equals(mimeType)) {
                    if (null != fileExtension && "eml".equalsIgnoreCase(fileExtension)) {
                        mimeType = "message/rfc822";
                    } else if (null != fileExtension && "imy".equalsIgnoreCase(fileExtension)) {
                        mimeType = "audio/imelody";
                    } else if (null != fileExtension && ("pfx".equalsIgnoreCase(fileExtension) || "p12".equalsIgnoreCase(fileExtension))) {
                        mimeType = "application/x-pkcs12";
                    } else if (null != fileExtension && "vnt".equalsIgnoreCase(fileExtension)) {
                        mimeType = "text/x-vnote";
                    } else if (null != fileExtension && "VTS".equalsIgnoreCase(fileExtension)) {
                        mimeType = "text/x-vtodo";
                    }
                }
                intent.setDataAndType(uri, mimeType);
                // Each of these extras is added only for an exact match on its MIME string.
                if (mimeType.equals("application/spd")) {
                    intent.putExtra("isFromEmailPreview", true);
                }
                if (mimeType.equals("text/x-vnote")) {
                    intent.putExtra("isSavedMemo", true);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.w("MediaFile", "Clicked uri : mime type = " + mimeType);
            }

            // Only ActivityNotFoundException is caught. A missing viewer therefore gives false,
            // while any other failure from startActivity reaches the caller.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                return false;
            }
        }
        return true;
    }

    static {

        // Registration order matters for sMimeTypeMap, because each MIME type keeps the file type
        // of its last registration. Static initialisers run in textual order, so the map fields
        // above are created before this block. Moving the block above them would make addFileType
        // run against null maps.
        addFileType("EML", FILE_TYPE_EML, "message/rfc822", "EML", R.drawable.list_icon_eml, 0);

        addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg", "Mpeg", R.drawable.list_icon_music, 0);
        addFileType("M4A", FILE_TYPE_M4A, "audio/mp4", "M4A", R.drawable.list_icon_amr, 0);
        addFileType("WAV", FILE_TYPE_WAV, "audio/x-wav", "WAVE", R.drawable.list_icon_music, 0);
        addFileType("AMR", FILE_TYPE_AMR, "audio/amr", "AMR", R.drawable.list_icon_amr, 0);
        addFileType("AWB", FILE_TYPE_AWB, "audio/amr-wb", "AWB", R.drawable.list_icon_amr, 0);
        addFileType("WMA", FILE_TYPE_WMA, "audio/x-ms-wma", "WMA", R.drawable.list_icon_music, 0);
        addFileType("OGG", FILE_TYPE_OGG, "audio/ogg", "OGG", R.drawable.list_icon_music, 0);
        addFileType("OGA", FILE_TYPE_OGG, "audio/ogg", "OGA", R.drawable.list_icon_music, 0);
        addFileType("AAC", FILE_TYPE_AAC, "audio/aac", "AAC", R.drawable.list_icon_music, 0);
        addFileType("3GA", FILE_TYPE_3GA, "audio/3gpp", "3GA", R.drawable.list_icon_amr, 0);
        addFileType("FLAC", FILE_TYPE_FLAC, "audio/flac", "FLAC", R.drawable.list_icon_music, 0);

        addFileType("MPGA", FILE_TYPE_MP3, "audio/mpeg", "MPGA", R.drawable.list_icon_music, 0);
        // The _A keys are not real extensions. They are the audio-only rows that getFileType and
        // getMimeTypeFromMediaStore reach by appending _A to a checkable extension. M4A is not in
        // needToCheckMimeType's list, so only MP4, 3GP, 3G2, ASF and 3GPP lead to an _A key that
        // way.
        addFileType("M4A_A", FILE_TYPE_M4A, "audio/mp4", "M4A Audio",
                R.drawable.list_icon_amr, 0);
        addFileType("MP4_A", FILE_TYPE_MP4_A, "audio/mp4", "MP4 Audio",
                R.drawable.list_icon_music, 0);
        addFileType("3GP_A", FILE_TYPE_3GP_A, "audio/3gpp", "3GP Audio",
                R.drawable.list_icon_music, 0);
        addFileType("3G2_A", FILE_TYPE_3G2_A, "audio/3gpp2", "3G2 Audio",
                R.drawable.list_icon_music, 0);
        addFileType("ASF_A", FILE_TYPE_ASF_A, "audio/x-ms-asf", "ASF Audio",
                R.drawable.list_icon_music, 0);
        addFileType("3GPP_A", FILE_TYPE_3GPP_A, "audio/3gpp", "3GPP",
                R.drawable.list_icon_music, 0);

        // MID, XMF, MXMF, RTTTL, MIDI, RTX and OTA all register type 22 with audio/midi, so every
        // type and MIME lookup treats them the same.
        addFileType("MID", FILE_TYPE_MID, "audio/midi", "MIDI",
                R.drawable.list_icon_music, 0);
        addFileType("XMF", FILE_TYPE_XMF, "audio/midi", "XMF",
                R.drawable.list_icon_music, 0);
        addFileType("MXMF", FILE_TYPE_MXMF, "audio/midi", "MXMF",
                R.drawable.list_icon_music, 0);
        addFileType("RTTTL", FILE_TYPE_RTTTL, "audio/midi", "RTTTL",
                R.drawable.list_icon_music, 0);
        addFileType("SMF", FILE_TYPE_SMF, "audio/sp-midi", "SMF",
                R.drawable.list_icon_music, 0);
        addFileType("IMY", FILE_TYPE_IMY, "audio/imelody", "IMY",
                R.drawable.list_icon_music, 0);
        addFileType("MIDI", FILE_TYPE_MIDI, "audio/midi", "MIDI",
                R.drawable.list_icon_music, 0);
        addFileType("RTX", FILE_TYPE_RTTTL, "audio/midi", "MIDI",
                R.drawable.list_icon_music, 0);
        addFileType("OTA", FILE_TYPE_RTTTL, "audio/midi", "MIDI",
                R.drawable.list_icon_music, 0);
        addFileType("PYA", FILE_TYPE_PYA, "audio/vnd.ms-playready.media.pya", "PYA",
                R.drawable.list_icon_music, 0);
        addFileType("QCP", FILE_TYPE_QCP, "audio/qcelp", "QCP",
                R.drawable.list_icon_music, 0);

        addFileType("MPEG", FILE_TYPE_MPEG, "video/mpeg", "MPEG",
                R.drawable.list_icon_video, 0);
        addFileType("MPG", FILE_TYPE_MPEG, "video/mpeg", "MPEG",
                R.drawable.list_icon_video, 0);
        // MP4 and M4V share video/mp4. M4V is registered second, so getFileTypeForMimeType returns
        // its code for that string.
        addFileType("MP4", FILE_TYPE_MP4, "video/mp4", "MP4", R.drawable.list_icon_video, 0);
        addFileType("M4V", FILE_TYPE_M4V, "video/mp4", "M4V", R.drawable.list_icon_video, 0);
        addFileType("3GP", FILE_TYPE_3GPP, "video/3gpp", "3GP", R.drawable.list_icon_video, 0);
        addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp", "3GPP", R.drawable.list_icon_video, 0);
        addFileType("3G2", FILE_TYPE_3GPP2, "video/3gpp2", "3G2", R.drawable.list_icon_video, 0);
        addFileType("3GPP2", FILE_TYPE_3GPP2, "video/3gpp2", "3GPP2",
                R.drawable.list_icon_video, 0);
        addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv", "WMV", R.drawable.list_icon_video, 0);

        addFileType("ASF", FILE_TYPE_ASF, "video/x-ms-asf", "ASF", R.drawable.list_icon_video, 0);
        addFileType("AVI", FILE_TYPE_AVI, "video/avi", "AVI", R.drawable.list_icon_video, 0);
        addFileType("DIVX", FILE_TYPE_DIVX, "video/divx", "DIVX", R.drawable.list_icon_video, 0);
        addFileType("FLV", FILE_TYPE_FLV, "video/flv", "FLV", R.drawable.list_icon_video, 0);
        addFileType("MKV", FILE_TYPE_MKV, "video/mkv", "MKV", R.drawable.list_icon_video, 0);
        addFileType("SDP", FILE_TYPE_SDP, "application/sdp", "SDP", R.drawable.list_icon_video, 0);
        addFileType("MOV", FILE_TYPE_MOV, "video/quicktime", "MOV", R.drawable.list_icon_video, 0);
        addFileType("PYV", FILE_TYPE_PYV, "video/vnd.ms-playready.media.pyv", "PYV",
                R.drawable.list_icon_video, 0);
        addFileType("WEBM", FILE_TYPE_WEBM, "video/webm", "WEBM", R.drawable.list_icon_video, 0);

        addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg", "JPEG", R.drawable.list_icon_images, 0);
        addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg", "JPEG", R.drawable.list_icon_images, 0);
        // getFileType reaches this row when a .dcf file is given an image MIME type. Its code, 66,
        // is the top of the image range.
        addFileType("DCF_I", FILE_TYPE_DCF_I, "image/dcf", "DCF Image",
                R.drawable.list_icon_images, 0);
        addFileType("MY5", FILE_TYPE_JPEG, "image/vnd.tmo.my5", "JPEG",
                R.drawable.list_icon_images, 0);
        addFileType("GIF", FILE_TYPE_GIF, "image/gif", "GIF", R.drawable.list_icon_images, 0);
        addFileType("PNG", FILE_TYPE_PNG, "image/png", "PNG", R.drawable.list_icon_images, 0);
        addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp", "Microsoft BMP",
                R.drawable.list_icon_images, 0);
        addFileType("WBMP", FILE_TYPE_WBMP, "image/vnd.wap.wbmp", "Wireless BMP",
                R.drawable.list_icon_images, 0);

        addFileType("M3U", FILE_TYPE_M3U, "audio/x-mpegurl", "M3U", R.drawable.list_icon_etc, 0);
        addFileType("PLS", FILE_TYPE_PLS, "audio/x-scpls", "PLS", R.drawable.list_icon_etc, 0);
        addFileType("WPL", FILE_TYPE_WPL, "application/vnd.ms-wpl", "WPL",
                R.drawable.list_icon_etc, 0);

        addFileType("PDF", FILE_TYPE_PDF, "application/pdf", "Acrobat PDF",
                R.drawable.list_icon_pdf, 0);
        addFileType("RTF", FILE_TYPE_RTF, "application/msword", "Microsoft Office WORD",
                R.drawable.list_icon_rtf, 0);
        addFileType("DOC", FILE_TYPE_DOC, "application/msword", "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("GOLF", FILE_TYPE_GOLF, "image/*", "GOLF", R.drawable.list_icon_images, 0);
        addFileType("DOCX", FILE_TYPE_DOCX,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("DOT", FILE_TYPE_DOT, "application/msword", "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("DOTX", FILE_TYPE_DOTX,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("DOCM", FILE_TYPE_DOCM,
                "application/vnd.ms-word.document.macroEnabled.12", "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("DOTM", FILE_TYPE_DOTM,
            "application/vnd.ms-word.template.macroEnabled.12", "Microsoft Office WORD",
                R.drawable.list_icon_doc, 0);
        addFileType("CSV", FILE_TYPE_CSV, "text/comma-separated-values",
                "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("XLS", FILE_TYPE_XLS, "application/vnd.ms-excel", "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("XLT", FILE_TYPE_XLT, "application/vnd.ms-excel", "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("XLA", FILE_TYPE_XLA, "application/vnd.ms-excel", "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("XLSX", FILE_TYPE_XLSX,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "Microsoft Office Excel", R.drawable.list_icon_xls, 0);
        addFileType("XLTX", FILE_TYPE_XLTX,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "Microsoft Office Excel", R.drawable.list_icon_xls, 0);
        addFileType("XLSM", FILE_TYPE_XLSM,
                "application/vnd.ms-excel.sheet.macroEnabled.12", "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("XLTM", FILE_TYPE_XLTM,
                "application/vnd.ms-excel.template.macroEnabled.12", "Microsoft Office Excel",
                R.drawable.list_icon_xls, 0);
        addFileType("PPT", FILE_TYPE_PPT, "application/vnd.ms-powerpoint",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("POT", FILE_TYPE_POT, "application/vnd.ms-powerpoint",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPS", FILE_TYPE_PPS, "application/vnd.ms-powerpoint",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPA", FILE_TYPE_PPA, "application/vnd.ms-powerpoint",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPSX", FILE_TYPE_PPSX,
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);

        addFileType("PPTX", FILE_TYPE_PPTX,
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("POTX", FILE_TYPE_POTX,
                "application/vnd.openxmlformats-officedocument.presentationml.template",
            "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPAM", FILE_TYPE_PPAM,
                "application/vnd.ms-powerpoint.addin.macroEnabled.12",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPTM", FILE_TYPE_PPTM,
                "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPTM", FILE_TYPE_PPTM,
                "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
                "Microsoft Office PowerPoint", R.drawable.list_icon_ppt, 0);
        addFileType("PPSM", FILE_TYPE_PPSM,
                "application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "Microsoft Office PowerPoint",
                R.drawable.list_icon_ppt, 0);
        // ASC and TXT both register text/plain. TXT is registered last, so it is what the
        // MIME-to-type map returns.
        addFileType("ASC", FILE_TYPE_ASC, "text/plain", "Text Document", R.drawable.list_icon_txt, 0);
        addFileType("TXT", FILE_TYPE_TXT, "text/plain", "Text Document", R.drawable.list_icon_txt, 0);

        addFileType("GUL", FILE_TYPE_GUL, "application/jungumword", "Jungum Word",
                R.drawable.list_icon_jungeum_global, 0);

        addFileType("EPUB", FILE_TYPE_EPUB, "application/epub+zip", "eBookReader",
                R.drawable.list_icon_txt, 0);
        addFileType("ACSM", FILE_TYPE_ACSM, "application/vnd.adobe.adept+xml", "eBookReader",
                R.drawable.list_icon_txt, 0);

        addFileType("SWF", FILE_TYPE_SWF, "application/x-shockwave-flash", "SWF",
                R.drawable.list_icon_mhtml, 0);
        addFileType("SVG", FILE_TYPE_SVG, "image/svg+xml", "SVG", R.drawable.list_icon_mhtml, 0);

        // DCF and ODF share a MIME type. ODF is registered later, so that MIME string maps to 88.
        addFileType("DCF", FILE_TYPE_DCF, "application/vnd.oma.drm.content", "DRM Content",
                R.drawable.list_icon_etc, 0);
        addFileType("ODF", FILE_TYPE_ODF, "application/vnd.oma.drm.content", "DRM Content",
                R.drawable.list_icon_etc, 0);

        addFileType("APK", FILE_TYPE_APK, "application/vnd.android.package-archive", "Android package install file",
                R.drawable.list_icon_apk, 0);
        addFileType("JAD", FILE_TYPE_JAD, "text/vnd.sun.j2me.app-descriptor", "JAD",
                R.drawable.list_icon_etc, 0);
        addFileType("JAR", FILE_TYPE_JAR, "application/java-archive", "JAR",
                R.drawable.list_icon_etc, 0);

        addFileType("VCS", FILE_TYPE_VCS, "text/x-vCalendar", "VCS", R.drawable.list_icon_calendar, 0);
        addFileType("ICS", FILE_TYPE_VCS, "text/x-vCalendar", "ICS", R.drawable.list_icon_calendar, 0);
        addFileType("VTS", FILE_TYPE_VTS, "text/x-vtodo", "VTS", R.drawable.list_icon_calendar, 0);
        addFileType("VCF", FILE_TYPE_VCF, "text/x-vcard", "VCF", R.drawable.list_icon_contacts, 0);
        addFileType("VNT", FILE_TYPE_VNT, "text/x-vnote", "VNT", R.drawable.list_icon_rtf, 0);

        addFileType("HTML", FILE_TYPE_HTML, "text/html", "HTML", R.drawable.list_icon_html, 0);
        addFileType("HTM", FILE_TYPE_HTML, "text/html", "HTML", R.drawable.list_icon_html, 0);
        addFileType("XHTML", FILE_TYPE_XHTML, "text/html", "XHTML", R.drawable.list_icon_html, 0);
        addFileType("XML", FILE_TYPE_XML, "application/xhtml+xml", "XML",
                R.drawable.list_icon_html, 0);
        addFileType("MHT", FILE_TYPE_MHTML, "multipart/related", "MHTML",
                R.drawable.list_icon_mhtml, 0);
        addFileType("MHTM", FILE_TYPE_MHTML, "multipart/related", "MHTML",
                R.drawable.list_icon_mhtml, 0);
        addFileType("MHTML", FILE_TYPE_MHTML, "multipart/related", "MHTML",
                R.drawable.list_icon_mhtml, 0);
        addFileType("WGT", FILE_TYPE_WGT, "application/vnd.samsung.widget", "WGT",
                R.drawable.list_icon_html, 0);

        addFileType("HWP", FILE_TYPE_HWP, "application/x-hwp", "HWP", R.drawable.list_icon_hwp, 0);
        addFileType("HWT", FILE_TYPE_HWT, "application/x-hwp", "HWT", R.drawable.list_icon_hwp, 0);
        addFileType("ZIP", FILE_TYPE_ZIP, "application/zip", "ZIP", R.drawable.list_icon_compressed, 0);
        addFileType("SNB", FILE_TYPE_SNB, "application/snb", "SNB", R.drawable.list_icon_snb, 0);
        addFileType("SSF", FILE_TYPE_SSF, "application/ssf", "SSF", R.drawable.list_icon_storyalbum, 0);
        addFileType("WEBP", FILE_TYPE_WEBP, "image/webp", "WEBP",
                R.drawable.list_icon_images, 0);

        // These two extensions are registered as application/octet-stream, the case that
        // openFile's extension fallback inspects. Neither extension is in that fallback's list, so
        // they keep octet-stream.
        addFileType("SNBKP", FILE_TYPE_SNB, "application/octet-stream", "SNB", R.drawable.list_icon_snb, 0);
        addFileType("SMBKP", FILE_TYPE_SNB, "application/octet-stream", "SNB", R.drawable.list_icon_snb, 0);

        addFileType("SPD", FILE_TYPE_SPD, "application/spd", "SPD", R.drawable.email_detail_ic_spd, 0);
        // SCC gets a generic MIME type here. The specific subtype comes from the file header
        // through SCCFileUtil.
        addFileType("SCC", FILE_TYPE_SCC, "application/scc", "SCC", R.drawable.list_icon_scc_common, 0);
        addFileType("PFX", FILE_TYPE_PFX, "application/x-pkcs12", "PFX", R.drawable.list_icon_etc, 0);
        addFileType("P12", FILE_TYPE_PFX, "application/x-pkcs12", "P12", R.drawable.list_icon_etc, 0);

        // Joins every key with commas, including the synthetic _A and _I keys. HashMap gives no
        // fixed order, so the sequence of extensions is not stable.
        StringBuilder formats = new StringBuilder();
        for (String key : sFileTypeMap.keySet()) {
            if (formats.length() > 0) {
                formats.append(',');
            }
            formats.append(key);
        }
        sFileExtensions = formats.toString();
    }

}
