/*
 * Holds a single native render-options object shared by the whole process. getHandle writes a
 * color mode's antialias, night-mode, background and font colors into it, then returns its handle.
 * Since one object serves every caller, getHandle is synchronized, and the handle carries the
 * settings of the most recent call.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import cn.norvavio.moffice.pdf.core.common.RenderColorMode;
import cn.norvavio.moffice.pdf.core.util.JNIUtils;

class PDFPageReflowOption {
    private long mHandle;
    private static PDFPageReflowOption INSTANCE = new PDFPageReflowOption();
    private PDFPageReflowOption(){
    	Long ptr = JNIUtils.initialNativeHandle();
    	this.native_create(ptr);
        this.mHandle = ptr;
    }
    
    static synchronized long getHandle(RenderColorMode colorMode) {
    	// antiColor feeds the antialias flag and isNightMode feeds the inversion flag, following
    	// the parameter order of set.
    	PDFPageReflowOption.INSTANCE.set(colorMode.antiColor(), colorMode.isNightMode()
    			, colorMode.getBackColor(), colorMode.getFontColor());
    	return PDFPageReflowOption.INSTANCE.mHandle;
    }
    
    /**
     * 
     * @param needAntialias 是否抗锯齿
     * @param needInversion 是否补色
     * @param backgroundColor 背景色
     * @param fontColor 字体色彩
     */
    private void set(boolean needAntialias, boolean needInversion, 
    		int backgroundColor, int fontColor) {
    	this.native_set(this.mHandle, needAntialias, needInversion
    			, backgroundColor, fontColor);
    }
    
    private native int native_create(Long pagehand);
    private native void native_set(long pagehand, boolean needAntialias
    		, boolean needInversion, int backgroundColor, int fontColor);
}
