/*
 * Keeps an ordered list of dordefen objects and the transitions that join each one to the next,
 * and turns their images into textures. clone deep-copies both lists and rebuilds the links so the
 * copy's dordefens and transitions point at each other. getNeighbours orders the dordefens by
 * index distance from one of them. createLowResTextures and createHighResTextures decode every
 * image at a sample size and hand each bitmap to its dordefen. On KitKat and later the low-res
 * path runs four DecodeImageRunnable workers that share the pools and hand-off queue held in this
 * object's fields, which are set only during that call.
 */
package com.dordefen.sweep;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;

public final class Sweep
{
    public static String VERSION = "1.9.5e 13/08/2014";
    static boolean POT_TEXTURES = false;

    public static String KEYWORD = "Dordefen_Sweep_VirtualTour";

    /**
     * Passed with an image index to the image provider to fetch each image's compressed data.
     */
    String                              m_strSEFFile;

    ExecutorService                     m_oExecutorService = null;
    /**
     * Hand-off point from decoder workers to the thread running createLowResTextures; each entry
     * pairs a dordefen index with its decoded bitmap.
     */
    SynchronousQueue<AbstractMap.SimpleEntry<Integer, Bitmap>> m_decodedBitmaps = null;
    /**
     * Pool of reusable read buffers, created only when the images are not preloaded in their
     * dordefens.
     */
    ConcurrentLinkedQueue<byte[]>       m_baImages = null;
    /**
     * Pool of four target bitmaps that workers decode into and that the calling thread refills
     * after building each texture.
     */
    ConcurrentLinkedQueue<Bitmap>       m_bmImages = null;

    int                                 m_nWidth = 0;
    int                                 m_nHeight = 0;
    int                                 m_nImageWidth = 0;
    int                                 m_nImageHeight = 0;
    int                                 m_nOrientation = 0;
    float                               m_fRadiusOffset = -150.f;
    DordefenGeometry                      m_oGeometry = new DordefenGeometry();

    ArrayList<Dordefen>                   m_aVoovios = new ArrayList<Dordefen>();
    ArrayList<Transition>               m_aTransitions = new ArrayList<Transition>();

    float                               m_fFOV = 50.f;

    int                                 m_nState = 0;

    public class NodeInfo
    {
    }

    Sweep()
    {
    }

    /**
     * Builds the copy field by field instead of calling super.clone, so the executor, queues and
     * pools start out null in the copy.
     */
    @Override
    public Sweep clone()
    {
        Sweep oSweep = new Sweep();
        oSweep.m_strSEFFile = m_strSEFFile;
        oSweep.m_nWidth = m_nWidth;
        oSweep.m_nHeight = m_nHeight;
        oSweep.m_nImageWidth = m_nImageWidth;
        oSweep.m_nImageHeight = m_nImageHeight;
        oSweep.m_nOrientation = m_nOrientation;
        oSweep.m_fRadiusOffset = m_fRadiusOffset;
        // Only the reference is copied, so both sweeps share one DordefenGeometry.
        oSweep.m_oGeometry = m_oGeometry;
        oSweep.m_fFOV = m_fFOV;
        oSweep.m_nState = m_nState;
        
        for (int i = 0; i < m_aVoovios.size(); i++)
        {
            Dordefen oDordefen = m_aVoovios.get(i).clone();
            // Re-point the cloned dordefen's owner at the copy.
            oDordefen.m_oSweep = oSweep;
            oSweep.m_aVoovios.add(oDordefen);
        }

        // Transition i joins dordefen i to dordefen i+1, so there must be fewer transitions than
        // voovios or get(i + 1) throws. In a dordefen, slot 0 holds its outgoing transition and slot
        // 1 its incoming one.
        for (int i = 0, len = m_aTransitions.size(); i < len; i++)
        {
            Transition oTransition = m_aTransitions.get(i).clone();
            // The cloned transition's links are overwritten with the copy's dordefens, which is
            // why all dordefens are cloned first.
            oTransition.m_oSweep = oSweep;
            Dordefen oDordefen0 = oSweep.m_aVoovios.get(i);
            Dordefen oDordefen1 = oSweep.m_aVoovios.get(i + 1);
            oTransition.m_aVoovios[0] = oDordefen0;
            oTransition.m_aVoovios[1] = oDordefen1;
            oDordefen0.m_aTransitions[0] = oTransition;
            oDordefen1.m_aTransitions[1] = oTransition;

            oSweep.m_aTransitions.add(oTransition);
        }

        return oSweep;
    }

    public int size()
    {
        return m_aVoovios.size();
    }

    /**
     * Fills aSet with the current dordefen followed by the others in order of growing distance, with
     * the right neighbour before the left at equal distance. It sets m_nDistance on each dordefen as
     * a side effect. m_nId is used as the list index.
     */
    void getNeighbours(Dordefen oCurrentDordefen, ArrayList<Dordefen> aSet)
    {
        aSet.clear();
        oCurrentDordefen.m_nDistance = 0;
        aSet.add(oCurrentDordefen);

        int nVoovios = m_aVoovios.size();

        // Loop far enough to reach the farther end. Example: 5 dordefens, current id 1: nLimit =
        // max(1, 3) = 3, giving [1, 2, 0, 3, 4] with distances 0, 1, 1, 2, 3.
        int nLimit = Math.max(oCurrentDordefen.m_nId, nVoovios - oCurrentDordefen.m_nId - 1);

        for (int i = 1; i <= nLimit; i++)
        {
            int nLeft = oCurrentDordefen.m_nId - i;
            int nRight = oCurrentDordefen.m_nId + i;

            if (nRight < nVoovios)
            {
                Dordefen oDordefen = m_aVoovios.get(nRight);
                oDordefen.m_nDistance = i;
                aSet.add(oDordefen);
            }

            // A side that has run out is skipped; in the example, at i = 2 nLeft is -1, so only 3
            // is added.
            if ( nLeft >= 0 )
            {
                Dordefen oDordefen = m_aVoovios.get(nLeft);
                oDordefen.m_nDistance = i;
                aSet.add(oDordefen);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void createLowResTextures(ResourceManager oResourceManager, int nLowResSampleSize)
    {
        // For a 90 or 270 degree EXIF orientation the target bitmaps take m_nImageHeight as width
        // and m_nImageWidth as height.
        boolean bPortrait = ( m_nOrientation == ExifInterface.ORIENTATION_ROTATE_90 || m_nOrientation == ExifInterface.ORIENTATION_ROTATE_270 );

        int imageWidth = ( bPortrait ) ? m_nImageHeight : m_nImageWidth;
        int imageHeight = ( bPortrait ) ? m_nImageWidth : m_nImageHeight;

        int nImages = m_aVoovios.size();

        // Target size is the image size times 1/sample size, truncated: 3264 x 2448 at sample size
        // 4 gives 816 x 612, or 612 x 816 when portrait.
        float fScale = 1.f / nLowResSampleSize;
        int nLowResWidth  = (int)( imageWidth  * fScale );
        int nLowResHeight = (int)( imageHeight * fScale );
        Bitmap bmImage;

        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        // Before KitKat each image is drawn scaled onto one bitmap on this thread; from KitKat on,
        // worker threads decode into pooled bitmaps through inBitmap.
        if (currentAPIVersion < android.os.Build.VERSION_CODES.KITKAT)
        {
            // Reuse
            bmImage = Bitmap.createBitmap(nLowResWidth, nLowResHeight, Config.RGB_565);
            // One canvas and one bitmap serve every image, so each dordefen is handed the same
            // bitmap, which is redrawn on the next pass and recycled after the loop.
            Canvas oCanvas = new Canvas(bmImage);
            Matrix oS = new Matrix();
            for ( int i = 0; i < nImages; i++ )
            {
                Dordefen oDordefen = m_aVoovios.get(i);

                oResourceManager.getImage(oDordefen);
    
                oS.setScale(fScale, fScale);
                // The scaled draw reads oResourceManager.m_bmImage right after getImage is called
                // for this dordefen.
                oCanvas.drawBitmap(oResourceManager.m_bmImage, oS, null);
    
                oDordefen.CreateLowResTexture(bmImage);
            }
            bmImage.recycle();
        }
        else
        {
            // Decode on 4 worker threads, recycling a pool of 4 bitmaps (and byte buffers)
            m_oExecutorService = Executors.newFixedThreadPool( 4 );
            m_decodedBitmaps = new SynchronousQueue< AbstractMap.SimpleEntry<Integer, Bitmap> >();
            // Only the first dordefen is checked, so either all images must be preloaded or none.
            // This also requires at least one dordefen.
            boolean bPreloadedSweepImages = m_aVoovios.get(0).m_baImage != null;
            if ( !bPreloadedSweepImages ) m_baImages = new ConcurrentLinkedQueue<byte[]>();
            m_bmImages = new ConcurrentLinkedQueue<Bitmap>();

            for ( int i = 0; i < 4; i++ )
            {
                // Each read buffer has the length of oResourceManager.m_baImage, so that array
                // must be at least as long as any image's data.
                if ( !bPreloadedSweepImages ) m_baImages.add( new byte[ oResourceManager.m_baImage.length ] );
                // Four bitmaps for four threads: at most four decodes are outstanding at once, so
                // a worker's remove never finds the pool empty.
                m_bmImages.add( Bitmap.createBitmap(nLowResWidth, nLowResHeight, Config.RGB_565) );
            }

            // Start up to four decodes; with 2 images only indexes 0 and 1 are submitted.
            int decompressed = Math.min( 4, nImages );

            for ( int i = 0; i < decompressed; i++ )
                m_oExecutorService.execute( new DecodeImageRunnable( i, oResourceManager, nLowResSampleSize ) );

            boolean bInterrupted = false;
            for ( int i = 0; i < nImages; i++ )
            {
                try
                {
                    // The SynchronousQueue hands each result over directly, so a worker blocks
                    // until this thread takes it. Results come in any order, and the key maps each
                    // back to its dordefen.
                    AbstractMap.SimpleEntry<Integer, Bitmap> result = m_decodedBitmaps.take();
                    bmImage = result.getValue();
    
                    Dordefen oDordefen = m_aVoovios.get( result.getKey() );
                    oDordefen.CreateLowResTexture( bmImage );
                    // The bitmap goes back to the pool before the next index is submitted; if a
                    // worker's decode allocated a new bitmap, that one took the recycled one's
                    // place, so the pool still ends up with four.
                    m_bmImages.add( bmImage );
                    // decompressed is the next index to decode; the post-increment submits it and
                    // advances, so every index is submitted exactly once.
                    if ( decompressed < nImages ) m_oExecutorService.execute( new DecodeImageRunnable( decompressed++, oResourceManager, nLowResSampleSize ) );
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                    bInterrupted = true;
                    // Retry the same take so no result is skipped; the thread's interrupt flag is
                    // restored only after cleanup.
                    i--;
                }
            }

            // Once every result is taken all four pooled bitmaps are back in the queue, so four
            // removes drain it.
            for ( int i = 0; i < 4; i++ )
            {
                bmImage = m_bmImages.remove();
                bmImage.recycle();
            }
            m_baImages = null;
            m_bmImages = null;
            // shutdown lets the idle pool threads end, and the fields are cleared so none of these
            // resources outlive this call.
            m_oExecutorService.shutdown();
            m_oExecutorService = null;
            m_decodedBitmaps = null;
            if ( bInterrupted ) Thread.currentThread().interrupt();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void createHighResTextures(ResourceManager oResourceManager, int nHighResSampleSize, Bitmap.Config config)
    {
        boolean bPortrait = ( m_nOrientation == ExifInterface.ORIENTATION_ROTATE_90 || m_nOrientation == ExifInterface.ORIENTATION_ROTATE_270 );

        int imageWidth = ( bPortrait ) ? m_nImageHeight : m_nImageWidth;
        int imageHeight = ( bPortrait ) ? m_nImageWidth : m_nImageHeight;

        int nImages = m_aVoovios.size();

        float fScale = 1.f / nHighResSampleSize;
        int nHighResWidth  = (int)( imageWidth  * fScale );
        int nHighResHeight = (int)( imageHeight * fScale );
        // One bitmap of the target size; on KitKat and later it is set as inBitmap so the decoder
        // can write into it.
        Bitmap bmImage = Bitmap.createBitmap(nHighResWidth, nHighResHeight, config);

        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;

        Options options = new Options();
        options.inPreferredConfig = config;
        options.inSampleSize = nHighResSampleSize;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.KITKAT)
            options.inBitmap = bmImage;

        int maxSize = Integer.MIN_VALUE;
        // Sizing the shared buffer to the largest m_baSize lets one array hold every image; with
        // no dordefens maxSize stays Integer.MIN_VALUE and the allocation throws
        // NegativeArraySizeException.
        for ( int i = 0; i < nImages; i++ ) maxSize = Math.max( maxSize, m_aVoovios.get( i ).m_baSize );
        byte[] baImage = new byte[ maxSize ];
        for ( int i = 0; i < nImages; i++ )
        {
            Dordefen oDordefen = m_aVoovios.get( i );
            // Data is fetched by list index i, and only the first m_baSize bytes are decoded since
            // the buffer may be longer.
            oResourceManager.m_oImageProvider.getImageDataByIndex( m_strSEFFile, baImage, i );

            Bitmap bmDecodedImage = BitmapFactory.decodeByteArray(baImage, 0, oDordefen.m_baSize, options );
            // When the decoder returns a new bitmap instead of reusing bmImage, the previous one
            // is recycled and the new one is kept for the texture and the final recycle.
            if ( bmDecodedImage != bmImage ) bmImage.recycle();
            bmImage = bmDecodedImage;
    
            oDordefen.CreateHighResTexture( bmImage );
        }
        bmImage.recycle();
    }

    public int getImageWidth()
    {
        return m_nImageWidth;
    }

    public int getImageHeight()
    {
        return m_nImageHeight;
    }

    /**
     * Decodes one image at the low-res sample size into a bitmap borrowed from m_bmImages and
     * hands the index and bitmap to m_decodedBitmaps; it needs the pools that createLowResTextures
     * creates.
     */
    class DecodeImageRunnable implements Runnable
    {
        private int m_nImageIndex;
        private ResourceManager m_oResourceManager;
        private int m_nLowResSampleSize;

        DecodeImageRunnable( int nImageIndex, ResourceManager oResourceManager, int nLowResSampleSize )
        {
            m_nImageIndex = nImageIndex;
            m_oResourceManager = oResourceManager;
            m_nLowResSampleSize = nLowResSampleSize;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void run()
        {
            Options options = new Options();
            options.inPreferredConfig = Config.RGB_565;
            options.inSampleSize = m_nLowResSampleSize;
            Bitmap bitmap = m_bmImages.remove();
            options.inBitmap = bitmap;

            Dordefen oDordefen = m_aVoovios.get( m_nImageIndex );

            Bitmap bmDecodedImage;

            // Preloaded bytes are decoded in place; otherwise a pooled buffer is borrowed, filled
            // from the image provider and returned after decoding.
            if ( oDordefen.m_baImage != null )
            {
                byte[] baImage = oDordefen.m_baImage;
                bmDecodedImage = BitmapFactory.decodeByteArray( baImage, 0, oDordefen.m_baSize, options );
            }
            else
            {
                byte[] baImage = m_baImages.remove();
                m_oResourceManager.m_oImageProvider.getImageDataByIndex( m_strSEFFile, baImage, m_nImageIndex );
                bmDecodedImage = BitmapFactory.decodeByteArray( baImage, 0, oDordefen.m_baSize, options );
                m_baImages.add( baImage );
            }
    
            // If the decoder did not reuse the pooled bitmap, that bitmap is recycled and the new
            // one travels on in its place.
            if ( bmDecodedImage != bitmap ) bitmap.recycle();

            try
            {
                // put blocks until the calling thread takes this entry.
                m_decodedBitmaps.put( new AbstractMap.SimpleEntry<Integer, Bitmap>( m_nImageIndex, bmDecodedImage ) );
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
    }
}
