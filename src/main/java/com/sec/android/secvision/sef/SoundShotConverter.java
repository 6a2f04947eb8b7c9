/*
 * Converts a JPEG carrying embedded audio into an MP4 on an AsyncTask and reports to a listener.
 * Progress 0 is published first. SEF.checkAudioInJPEG then locates the audio, and encoding with a
 * fixed logo runs only when the first entry has a positive offset and length. Progress 1 follows
 * the encode. The outer paths and listener must be set before execution.
 */
package com.sec.android.secvision.sef;

import android.os.AsyncTask;
import android.util.Log;

import com.samsung.android.transcode.EncodeSoundNShot;

import java.io.IOException;

class SoundShotConverter {
    private String mSrcPath = null;
    private String mTargetPath = null;

    private SEFConverter.OnConvertListener mListener = null;

    public class ConvertMP4Task extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer ret = 0;
            int nProgress = 0;
            publishProgress(nProgress);
            nProgress++;
            // A null result means the audio check found nothing usable, and the task ends after
            // progress 0 only.
            SEF.QdioJPEGData qdioData = SEF.checkAudioInJPEG(mSrcPath);
            if (qdioData != null) {
                int offset = qdioData.getStartOffset(0);
                int len = qdioData.getLength(0);
                Log.i ("SoundShotConverter", "offset/len = "+offset+"/"+len);
                // For example, an offset of 0 or a length of 0 skips encoding, and no second
                // progress update is sent.
                if (offset > 0 && len > 0) {
                    EncodeSoundNShot then_ = new EncodeSoundNShot (mTargetPath, 5, mSrcPath);
                    then_.setLogo("/system/cameradata/secvision/soundshot/sound_shot_icon.png");
                    // An IOException is printed and swallowed, so progress 1 is still published.
                    try {
                    then_.encode();
                    }catch (IOException exp) {exp.printStackTrace();}
                    publishProgress(nProgress);
                    nProgress++;
                } else {
                    ret = 0;
                }
            } else {
                Log.e("SoundShotConverter", "because qdioData is null, the outFilePath of convertToMP4 is null");
                ret = 0;
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.i("SoundShotConverter" , "onProgressUpdate: progress" + progress);
            // mListener must be non-null; progress[0] is the single value passed by each
            // publishProgress call.
            mListener.onConvertProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Every path leaves ret at 0, so the listener always receives code 0.
            mListener.onConvertCompleted(result);
        }
    }
}
