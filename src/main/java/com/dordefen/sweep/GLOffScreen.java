/*
 * Renders into an off-screen EGL pbuffer with an OpenGL ES 2 context and reads the pixels back
 * into a caller's ByteBuffer. The constructor sets up the display, config, context and surface,
 * and records the creating thread's name. setRenderer, post and getByteBuffer each make the
 * context current, and they act only on a thread with that name; otherwise they log and return
 * early. setRenderer calls onInit once, and each getByteBuffer call draws one frame through
 * onDrawFrame before copying it out; dispose releases the EGL objects and has to come last.
 */
package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLOffScreen
{
	/**
	 * onInit runs from setRenderer and onDrawFrame before every pixel read, each with the context
	 * current on the calling thread.
	 */
	public interface Renderer
	{
		void onInit(GL10 gl, EGLConfig config);
		void onDrawFrame(GL10 gl);
	}
	
	int mWidth;
	int mHeight;
	/**
	 * 0 selects RGB565 for both the EGL config and the read format; any other value selects
	 * RGBA8888.
	 */
	int mConfig = 1;
	/**
	 * Stays null when no config matched, and then every thread check fails.
	 */
	String mThreadOwner;
	
	EGL10 mEGL;
	EGLDisplay mEGLDisplay;
	EGLConfig mEGLConfig;
	EGLContext mEGLContext;
	EGLSurface mEGLSurface;
	EGLConfig[] mEGLConfigs;
	
	Bitmap mBitmap;
	ByteBuffer mByteBuffer;
	
	Renderer mRenderer;
	
	public GLOffScreen(int width, int height, int config)
	{
		mWidth = width;
		mHeight = height;
		mConfig = config;
		
		mBitmap = null;
		mByteBuffer = null;
		
		int version[] = new int[2];
        // The pbuffer size matches the rectangle that getByteBuffer reads back.
        int[] attribList = 
        	{
	            EGL10.EGL_WIDTH, mWidth,
	            EGL10.EGL_HEIGHT, mHeight,
	            EGL10.EGL_NONE
	        };
		
        mEGL = (EGL10)EGLContext.getEGL();        
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);        
        mEGL.eglInitialize(mEGLDisplay, version);
        
        mEGLConfig = chooseConfig();
        // With no matching config, the context and surface are never created and mThreadOwner
        // stays null.
        if (mEGLConfig != null)
        {
            // Requests a client version 2 context, matching the GLES20 calls used for read-back.
            mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, new int[]
            										{
                                                        EGL14.EGL_CONTEXT_CLIENT_VERSION,
                                                        2,
                                                        EGL10.EGL_NONE
                                                    });
            mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribList);
            	
            mThreadOwner = Thread.currentThread().getName();
        }
	}
	
	/**
	 * Unbinds the context before destroying the surface and context, then resets the fields to
	 * EGL's no-object values; a second call skips all EGL work because mEGL is then null.
	 */
	public void dispose()
	{
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = null;
		mByteBuffer = null;
		
		if (mEGL != null)
		{
			if (mEGLDisplay != EGL10.EGL_NO_DISPLAY)
	        {
				mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				
				if (mEGLSurface != EGL10.EGL_NO_SURFACE)
					mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
				
				if (mEGLContext != EGL10.EGL_NO_CONTEXT)
					mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
	        }
			
			mEGLContext = EGL10.EGL_NO_CONTEXT;
			mEGLSurface = EGL10.EGL_NO_SURFACE;
			mEGLDisplay = EGL10.EGL_NO_DISPLAY;
			mEGL = null;
		}
	}
	
	/**
	 * The renderer is stored before the thread check, so a call from the wrong thread still keeps
	 * it but skips onInit.
	 */
	public void setRenderer(Renderer renderer)
    {
		mRenderer = renderer;

		if (!Thread.currentThread().getName().equals(mThreadOwner))
        {
            Log.e("GLOffScreen", "setRenderer: This thread does not own the OpenGL context.");
            return;
        }
		else
		{
			// The context must be current on this thread before the renderer issues any GL call.
			mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);	        
	        GL10 oGL10 = (GL10)mEGLContext.getGL();
	    	     	        
	        mRenderer.onInit(oGL10, mEGLConfig);
		}
    }
	
	/**
	 * Runs r synchronously on the calling thread with the context current; nothing is queued.
	 */
	public void post(Runnable r)
	{
		if (!Thread.currentThread().getName().equals(mThreadOwner))
        {
            Log.e("GLOffScreen", "post: This thread does not own the OpenGL context.");
            return;
        }
		else
		{
			mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);	        
			r.run();    	     	        
		}
    }

	/**
	 * Returns 0 after a frame is read, -1 when no renderer is set and -2 on a thread other than
	 * the owner. The buffer needs width × height × 2 bytes for config 0 and × 4 otherwise; for
	 * example, 640 × 480 RGBA needs 1,228,800 bytes. Rows arrive bottom-up because glReadPixels
	 * starts at the lower-left corner.
	 */
	public int getByteBuffer(ByteBuffer byteBuffer)
	{
		int nResult = 0;
		
		if (mRenderer == null)
		{
			Log.e("GLOffScreen", "getByteBuffer: Renderer was not set.");
			nResult = -1;
		}
		else if (!Thread.currentThread().getName().equals(mThreadOwner))
        {
            Log.e("GLOffScreen", "getByteBuffer: This thread does not own the OpenGL context.");
            nResult = -2;
        }
		else
		{
			mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);	        
	        GL10 oGL10 = (GL10)mEGLContext.getGL();
	    	     	        
	        mRenderer.onDrawFrame(oGL10);
	        // Resetting the position makes the pixels fill the buffer from index 0, whatever
	        // earlier reads left behind.
	        byteBuffer.position(0);
	        
	        GLES20.glReadPixels(0, 0, mWidth, mHeight, mConfig == 0 ? GLES20.GL_RGB : GLES20.GL_RGBA, mConfig == 0 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, byteBuffer);
		}
		
		return nResult;
	}
	
	/**
	 * Fills 15 ints, which are seven key/value pairs plus the EGL_NONE terminator, to ask for a
	 * pbuffer config with 8-bit depth and no stencil. It then queries twice, once for the count
	 * and once to fill mEGLConfigs, and returns the first match or null when none exists.
	 */
	private EGLConfig chooseConfig()
    {
        int[] attribList = new int[15];        
        
        // color config
        if (mConfig == 0)
	        { // RGB565, no alpha
	        	attribList[0] = EGL10.EGL_SURFACE_TYPE;
	            attribList[1] = EGL10.EGL_PBUFFER_BIT;
	            attribList[2] = EGL10.EGL_DEPTH_SIZE;
	            attribList[3] = 8;
	            attribList[4] = EGL10.EGL_STENCIL_SIZE;
	            attribList[5] = 0;
	            attribList[6] = EGL10.EGL_RED_SIZE;
	            attribList[7] = 5;
	            attribList[8] = EGL10.EGL_GREEN_SIZE;
	            attribList[9] = 6;
	            attribList[10] = EGL10.EGL_BLUE_SIZE;
	            attribList[11] = 5;
	            attribList[12] = EGL10.EGL_ALPHA_SIZE;
	            attribList[13] = 0;
	            attribList[14] = EGL10.EGL_NONE;
	        }
        else
        { // RGBA8888
        	attribList[0] = EGL10.EGL_SURFACE_TYPE;
            attribList[1] = EGL10.EGL_PBUFFER_BIT;
            attribList[2] = EGL10.EGL_DEPTH_SIZE;
            attribList[3] = 8;
            attribList[4] = EGL10.EGL_STENCIL_SIZE;
            attribList[5] = 0;
            attribList[6] = EGL10.EGL_RED_SIZE;
            attribList[7] = 8;
            attribList[8] = EGL10.EGL_GREEN_SIZE;
            attribList[9] = 8;
            attribList[10] = EGL10.EGL_BLUE_SIZE;
            attribList[11] = 8;
            attribList[12] = EGL10.EGL_ALPHA_SIZE;
            attribList[13] = 8;
            attribList[14] = EGL10.EGL_NONE;
        }

        int[] numConfig = new int[1];
        int configSize = 1;
        EGLConfig config = null;

        // Issue the config query specifying only the limits
        mEGL.eglChooseConfig(mEGLDisplay, attribList, null, 0, numConfig);

        // A count of zero leaves config null and skips the allocation.
        if (numConfig[0] > 0)
        {
            // Allocate EGLConfig array
            configSize = numConfig[0];
            mEGLConfigs = new EGLConfig[configSize];
            
            // This time around get the configs themselves
            mEGL.eglChooseConfig(mEGLDisplay, attribList, mEGLConfigs, configSize, numConfig);
            // Take the first config
            config = mEGLConfigs[0];
        }

        return config;
    }
}
