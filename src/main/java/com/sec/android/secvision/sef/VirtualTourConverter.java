/*
 * Renders Sweep frames and encodes them to an MP4 through a native library, using two threads
 * joined by a two-slot blocking queue. processShare is the producer: it computes the output size,
 * signals it under mMutexObject, renders frames into a ring of four direct buffers and queues each
 * one, then ends with a one-byte marker. convertToMP4 is the consumer: it waits for the size
 * signal, initialises the native encoder, takes frames until the marker or a count cap and then
 * deinitialises. mSweep and mOutputMP4file must be set before either one starts.
 */
package com.sec.android.secvision.sef;

import android.os.Handler;
import android.util.Log;

import com.dordefen.sweep.Sweep;
import com.dordefen.sweep.SweepOffScreen;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class VirtualTourConverter {
    private Sweep mSweep = null;
    private String mOutputMP4file = null;
    private Handler mHandler = null;
    /**
     * Same value that ShareHandler switches on to start processShare.
     */
    private final int MSG_START_CONVERTING = 0;
    private int mImageSize = 0;
    /**
     * A capacity of 2 limits how far rendering can run ahead of encoding, because put blocks while
     * two frames are waiting.
     */
    private BlockingQueue<byte[]> mFrameQueue = new ArrayBlockingQueue<byte[]>(
            2);
    private int mWidth = 0;
    private int mHeight = 0;
    private ByteBuffer[] mInputBuffer = new ByteBuffer[4]; // Pool of frame buffers shared with the encoder
    private boolean mIsLast = false;
    /**
     * Monitor for mSizeReady: processShare notifies on it and convertToMP4 waits on it.
     */
    private Object mMutexObject = new Object();
    private boolean mIsProcessing = false;
    /**
     * Stays false until the width and height are final, so the consumer never initialises the
     * encoder with a partial size.
     */
    private boolean mSizeReady = false;
    
    /**
     * Must run on a different thread from convertToMP4. Otherwise put blocks once two frames are
     * queued and nothing ever takes them.
     */
    final void processShare() {
        
        mWidth = mSweep.getImageWidth();
        mHeight = mSweep.getImageHeight();
        // Caps the longer side at 800 while keeping the aspect ratio: 1600x1000 gives ratio 0.625,
        // so 800x500. An image with equal sides, or one no larger than 800, is not scaled.
        if (mWidth > mHeight && mWidth > 800) {
            float fAspectRatio = (float) mHeight / (float) mWidth;
            mWidth = 800;
            mHeight = (int) (mWidth * fAspectRatio);
        } else if (mHeight > mWidth && mHeight > 800) {
            float fAspectRatio = (float) mWidth / (float) mHeight;
            mHeight = 800;
            mWidth = (int) (mHeight * fAspectRatio);
        }
        // Rounds both sides down to multiples of 16, so 800x500 becomes 800x496.
        mWidth = (mWidth/16)*16;
        mHeight = (mHeight/16)*16;
        // The dimensions are written before this block, so the monitor hand-off makes the final
        // values visible to the waiting consumer.
        synchronized (mMutexObject) {
            Log.i ("VirtualTourConverter", "Notifying");
            mSizeReady = true;
            mMutexObject.notify();
            Log.i ("VirtualTourConverter", "Notified");
        }
        // Four bytes per pixel: 800x496 gives 1587200 bytes per frame buffer.
        mImageSize = mWidth * mHeight * 4;
        int fps = 25;
        // 25 fps matches the frame rate passed to the native encoder init.
        SweepOffScreen sweepOffScreen = new SweepOffScreen(mWidth, mHeight, fps, 1, new SEFImageProvider());
        sweepOffScreen.setAutodriveVelocity(130, 20);
        sweepOffScreen.setSweep(mSweep);
        // Four buffers cover two queued frames, one frame being encoded and one being rendered, so
        // no buffer is overwritten while the encoder still reads it.
        for (int i = 0; i < 4; i++) {
            mInputBuffer[i] = ByteBuffer.allocateDirect(mImageSize);
        }
        
        // count is the number of frames rendered, and index picks the ring slot as count mod 4.
        int count = 0, index = 0;
        long time_obtain=0, nst = 0;
        do{
            Log.i ("VirtualTourConverter", "Entering Count obtain = "+count);
            nst = System.nanoTime();
            // Returns true for the last frame. time_obtain adds up only the rendering time, for
            // the closing log.
            mIsLast = sweepOffScreen.getNextFrameAsByteBuffer(mInputBuffer[index]);           
            time_obtain += (System.nanoTime() - nst);
            try {
                // Queues the buffer's backing array itself, so the ring rotation above is what
                // keeps its contents intact until they are encoded.
                mFrameQueue.put(mInputBuffer[index].array());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            index = count%4;
            // Resets position and limit of the next slot before it is rendered into again.
            mInputBuffer[index].clear();                    
        }while (mIsLast==false && (count<=2250));
        try {
            // A one-byte frame tells the encoder that the stream has ended
            mFrameQueue.put(new byte[1]);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i ("VirtualTourConverter", "Last frame in renderer!");            
        mIsProcessing = false;
        sweepOffScreen.dispose();
        Log.i ("VirtualTourConverter", mWidth+"x"+mHeight+" VConfig: 1"+"Time taken for obtaining = "+(((float)time_obtain)/1E09)+" count = "+count+"Exiting processShare()");
    }

    /**
     * Blocks first on the size signal and then on the queue, so it needs its own thread alongside
     * processShare.
     */
    final void convertToMP4() {
        
        try {
            synchronized(mMutexObject){
                // The loop skips waiting if the notify already happened and waits again after a
                // spurious wakeup.
                while(!mSizeReady){
                    Log.i("VirtualTourConverter", "Waiting for width or height notify");
                    // Waits until processShare has finished computing and rounding the
                    // dimensions used below.
                    mMutexObject.wait();
                    Log.i("VirtualTourConverter", "Received notify for width or height waiting over");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("VirtualTourConverter",
                "Encoding parameters: width="+mWidth+", height="+mHeight+", mOutputMP4file="+mOutputMP4file);
        long nst0 = System.nanoTime();
        // The native signature names the three zeros as sample rate, PCM format and channel
        // config; 25 is the frame rate.
        SNConvert2MP4_init(mWidth, mHeight, mOutputMP4file, 0, 0, 25, 0);
        Log.i ("VirtualTourConverter", "Time taken for initialisation = "+(float)(((System.nanoTime()-nst0))/1E09));
      
        
        long time_convert = 0;
        int count = 0;
      
        do{
            byte[] buffer = null;
            try {
                buffer = mFrameQueue.take();
                // A one-byte array is processShare's end marker. The count cap matches the
                // producer's limit, so after 2251 encoded frames the next take is the marker.
                if(buffer.length==1 || (count>2250)){ //Exit convert loop when it is last frame
                    Log.i ("VirtualTourConverter", "Last frame in encoder!");
                    break;
                }
               
            Log.i ("VirtualTourConverter", "Entering Count convert = "+count);
            nst0 = System.nanoTime(); 
            SNConvert2MP4(buffer,mWidth,mHeight);
            time_convert +=(System.nanoTime() - nst0);
            
             ++count;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
          
        }while(true);
        Log.i ("VirtualTourConverter", mWidth+"x"+mHeight+" VConfig: 1 "+"Time taken for conversion = "+(((float)time_convert)/1E09)+" Count = "+count);

        Log.i ("VirtualTourConverter", "Deinitialising");
        nst0 = System.nanoTime(); 
        // Runs once after the loop ends, pairing with the init call above.
        SNConvert2MP4_deinit(mWidth, mHeight);
        Log.i ("VirtualTourConverter", "Time taken for deinitialisation = "+((float)(System.nanoTime() - nst0))/1E09);

    }
    
    private VirtualTourConverter() {
    }

    static {
        // Loads the native library behind the three SNConvert2MP4 methods once, when the class is
        // initialised.
        System.loadLibrary("MP4Converter");
    }

    /**
     * Takes one frame of width*height*4 bytes, as sized by processShare.
     */
    private static native int SNConvert2MP4(byte[] frame, int width, int height);
    private static native int SNConvert2MP4_init(int width, int height, String outputFile, int sampleRate, int pcmFormat, int fps, int channelConfig);
    private static native int SNConvert2MP4_deinit(int width, int height);
}
