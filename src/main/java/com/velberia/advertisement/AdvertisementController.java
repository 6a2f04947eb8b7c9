/*
 * Loads the banner list off the main thread: an AsyncTask on a shared single-thread executor
 * fetches the response and parses it into BannerBean objects. It hands the list, which may be
 * null, to the callback on the main thread.
 */
package com.velberia.advertisement;

import android.content.Context;
import android.os.AsyncTask;

import com.velberia.advertisement.bean.BannerBean;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.mail.querylib.utils.CustomThreadPoolFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class AdvertisementController {

    private static ThreadFactory sThreadFactory = new CustomThreadPoolFactory(
            "AdvertisementThread");
    /**
     * One worker thread, so banner requests run one at a time in submission order.
     */
    private static ExecutorService sThreadPool = Executors

            .newSingleThreadExecutor(sThreadFactory);

    public static void getBanners(final Context context, final boolean isVip,
                                  final AdvertisementControllerCallbacks callbacks) {

        AsyncTask<Object, Void, List<BannerBean>> getBannersTask = new AsyncTask<Object, Void, List<BannerBean>>() {

            @Override
            protected List<BannerBean> doInBackground(Object... params) {
                JSONObject result = AdvertisementRemoteHandler.fetchBanners(
                        context, isVip ? 1 : 0, AppDeviceInfo.getTheAppDeviceInfo(context).getAppID());
                return IntegralNetUtils.parseBanners(result);
            }

            @Override
            protected void onPostExecute(List<BannerBean> bannerBeans) {
                // The listener is optional; a null list means an empty response or no readable
                // data array.
                if (callbacks != null) {
                    callbacks.onLoadBannersFinished(bannerBeans);
                }
            }

        };

        getBannersTask.executeOnExecutor(sThreadPool);
    }

    public interface AdvertisementControllerCallbacks {
        void onLoadBannersFinished(List<BannerBean> bannerBeans);
    }

}
