/*
 * Converts a golf-shot source into an MP4 at the target path on an AsyncTask and reports to a
 * listener. The background step publishes progress 0, encodes with a fixed logo image and then
 * publishes 1. AsyncTask delivers both updates and the final code to the listener on the main
 * thread. The outer paths and listener must be set before the task runs.
 */
package com.sec.android.secvision.sef;

import android.os.AsyncTask;
import android.util.Log;

import com.samsung.android.transcode.EncodeGolfShot;

import java.io.IOException;

class GolfShotConverter {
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

            // If either path is null, encoding is skipped, so the listener sees only progress 0
            // before completion.
            if (mSrcPath == null | mTargetPath == null) {
                Log.e("GolfShotConverter", " is null, the outFilePath of convertToMP4 is null");
                ret = 0;
            } else {
                EncodeGolfShot then_ = new EncodeGolfShot(mTargetPath, 5, mSrcPath);
                then_.setLogo("/system/cameradata/secvision/golfshot/golf_shot_icon.png");
                IOException e;
                // An IOException is printed and swallowed, so progress 1 is still published.
                try {
                    then_.encode();
                } catch (IOException exp) {
                    e = exp;
                    e.printStackTrace();
                }
                publishProgress(nProgress);
                nProgress++;
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.i("GolfShotConverter", "onProgressUpdate: progress" + progress);
            mListener.onConvertProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Every path in doInBackground leaves ret at 0, so the completion code is always 0.
            mListener.onConvertCompleted(result);
        }
    }

}
