/*
 * Scheduled job that refreshes the stored list of known mail domains in the same way as the
 * configuration job. A cyclic run updates only when DomainSyncSettings reports the list update as
 * due and otherwise reschedules it; any other scheduler type updates at once. The update posts an
 * empty request on the network executor, parses the JSON array, keeps each entry whose domain name
 * is not empty, and inserts the resulting entities in a single DAO call.
 */
package com.velberia.email.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.text.TextUtils;

import com.email.sdk.mail.Domain;
import com.google.gson.Gson;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.mail.rom.db.DomainDatabase;

import com.norvavio.mail.rom.db.domain.DomainList;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.velberia.email.retrofit.KingsoftHttpUtil;

import com.google.gson.reflect.TypeToken;

import com.velberia.email.statistics.URLMap;

import domainsync.DomainSyncSettings;

public class DomainListService extends JobService {

    /**
     * The application context is captured in onCreate and reused by the update task on its worker
     * thread.
     */
    private Context context;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        int type = jobParameters.getExtras().getInt("domain_scheduler_type");
        Logger2.info("DomainService", "start DomainListService job with type:" + type, 0);
        if (type == Domain.DomainSchedulerSetting.TYPE_CYCLE) {
            DomainSyncSettings settings = DomainSyncSettings.getInstance(context);
            if (settings.isListUpdateDue()) {
                startUpdate();
            } else {
                settings.scheduleListUpdate();
            }
        } else {
            startUpdate();
        }
        // Returning false marks the job as done immediately, while the download continues on the
        // executor.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    private void startUpdate() {
        Logger2.info("DomainService", "start update domain_list");
        AsyncExecutors.getNetworkExecutor().execute(new DomainListUpdateTask());
    }


    class DomainListUpdateTask implements Runnable {

        @Override
        public void run() {
            String json = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getDomainListUrl(), new TreeMap<>());
            if (!KingsoftHttpUtil.isErrorResult(json)) {
                List<Domain.DomainList> v90List = new Gson().fromJson(json,
                        new TypeToken<List<Domain.DomainList>>() {
                        }.getType());
                if (v90List.size() > 0) {
                    List<DomainList> entities = new ArrayList<>();
                    for (Domain.DomainList item : v90List) {
                        // Entries with a null or empty domain are skipped. For example, a reply of
                        // three items with one blank name stores two rows.
                        if (TextUtils.isEmpty(item.getDomain())) {
                            continue;
                        }
                        DomainList listEntity = new DomainList();
                        listEntity.domain = item.getDomain();
                        entities.add(listEntity);
                    }
                    // If every entry was blank, insertAll receives an empty list.
                    DomainDatabase.getInstance(context).getDomainListDao().insertAll(entities);
                }

                // Success is logged even when nothing was inserted.
                Logger2.info("DomainService", "update domain_list successful:");
            } else {
                Logger2.error("DomainService", "update domain_list error whit json:" + json);
            }
        }
    }
}
