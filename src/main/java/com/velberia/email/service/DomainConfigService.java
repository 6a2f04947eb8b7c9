package com.velberia.email.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.email.sdk.mail.Domain;
import com.google.gson.Gson;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.mail.rom.db.DomainDatabase;

import e8.DomainConfigEntity;

import g5.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import k4.HttpUtils;

import l3.TypeReference;

import l4.DomainUrls;

import q3.DomainSyncSettings;

/**
 * Job that downloads domain server configurations and stores them in DomainDatabase.
 */
public class DomainConfigService extends JobService {

    private Context context;

    @Override
    public void onCreate() {
        // Set before any job starts so the update task can use the application context.
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A missing key reads as 0, which is the periodic case. Type 0 updates only when due and
        // otherwise reschedules. Any other type forces an update.
        int type = jobParameters.getExtras().getInt("domain_scheduler_type");
        Logger2.info("DomainService", "start DomainConfigService job with type:" + type, 0);
        if (type == 0) {
            DomainSyncSettings settings = DomainSyncSettings.getInstance(context);
            if (settings.isConfigUpdateDue()) {
                startUpdate();
            } else {
                settings.scheduleConfigUpdate();
            }
        } else {
            startUpdate();
        }
        // False because the download runs on the network executor. The job is reported finished at
        // once, and onStopJob will not be called for it.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    private void startUpdate() {
        Logger2.info("DomainService", "start update domain_config");
        AsyncExecutors.getNetworkExecutor().execute(new DomainConfigUpdateTask());
    }

    class DomainConfigUpdateTask implements Runnable {

        @Override
        public void run() {
            String json = HttpUtils.request(DomainUrls.getDomainConfigUrl(), new TreeMap<>());
            // Only a response that HttpUtils does not flag as failed is parsed. Failures are
            // logged with the raw response.
            if (!HttpUtils.isFailed(json)) {
                List<Domain.DomainConfig> v90List = new Gson().fromJson(json,
                        new TypeReference<List<Domain.DomainConfig>>() {
                        }.getType());
                // An empty list leaves the stored configs unchanged but is still logged as
                // success.
                if (v90List.size() > 0) {
                    List<DomainConfigEntity> entities = new ArrayList<>();
                    for (Domain.DomainConfig item : v90List) {
                        DomainConfigEntity configEntity = new DomainConfigEntity();
                        configEntity.id = item.getId();
                        configEntity.domainName = item.getDomainName();
                        configEntity.recvFlags = item.getRecvFlags();
                        configEntity.sendFlags = item.getSendFlags();
                        configEntity.recvAddress = item.getRecvAddress();
                        configEntity.sendAddress = item.getSendAddress();
                        configEntity.recvProtocol = item.getRecvProtocol();
                        configEntity.sendProtocol = item.getSendProtocol();
                        configEntity.recvUseSSl = item.getRecvTemplate();
                        configEntity.sendUseSSl = item.getSendTemplate();
                        configEntity.recvPort = item.getRecvPort();
                        configEntity.sendPort = item.getSendPort();
                        configEntity.iconUrl = item.getHots();
                        entities.add(configEntity);
                    }
                    // The whole batch is written in a single insertAll call.
                    DomainDatabase.getInstance(context).getConfigDao().insertAll(entities);
                }

                Logger2.info("DomainService", "update domain_config successful:");
            } else {
                Logger2.error("DomainService", "update domain_config error whit json:" + json);
            }
        }
    }
}
