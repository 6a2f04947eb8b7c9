/*
 * Scheduled job that refreshes the stored per-domain mail server configuration from a remote
 * endpoint. onStartJob reads the scheduler type from the job extras. A cyclic run updates only
 * when DomainSyncSettings says an update is due and otherwise just reschedules; any other type
 * updates at once. The update runs on the network executor: it posts an empty request, parses the
 * JSON reply into domain configs, copies each field into a database entity, and inserts them all.
 */
package com.velberia.email.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.email.sdk.mail.Domain;
import com.google.gson.Gson;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.mail.rom.db.DomainDatabase;

import com.norvavio.mail.rom.db.domain.DomainConfig;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.velberia.email.retrofit.KingsoftHttpUtil;

import com.google.gson.reflect.TypeToken;

import com.velberia.email.statistics.URLMap;

import domainsync.DomainSyncSettings;

public class DomainConfigService extends JobService {

    /**
     * Set in onCreate before any job callback runs. The update task reads it on the executor
     * thread to open the database.
     */
    private Context context;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A missing extra reads as 0, which is then compared with TYPE_CYCLE like any other value.
        int type = jobParameters.getExtras().getInt("domain_scheduler_type");
        Logger2.info("DomainService", "start DomainConfigService job with type:" + type, 0);
        if (type == Domain.DomainSchedulerSetting.TYPE_CYCLE) {
            DomainSyncSettings settings = DomainSyncSettings.getInstance(context);
            if (settings.isConfigUpdateDue()) {
                startUpdate();
            } else {
                settings.scheduleConfigUpdate();
            }
        } else {
            startUpdate();
        }
        // Returning false tells the scheduler the job is already finished. The download keeps
        // running on the executor without being tied to the job's lifetime.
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
            // The empty TreeMap means the request carries no parameters.
            String json = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getDomainConfigUrl(), new TreeMap<>());
            if (!KingsoftHttpUtil.isErrorResult(json)) {
                List<Domain.DomainConfig> v90List = new Gson().fromJson(json,
                        new TypeToken<List<Domain.DomainConfig>>() {
                        }.getType());
                // An empty list leaves the table untouched, and success is still logged.
                if (v90List.size() > 0) {
                    List<DomainConfig> entities = new ArrayList<>();
                    for (Domain.DomainConfig item : v90List) {
                        DomainConfig configEntity = new DomainConfig();
                        configEntity.id = item.getId();
                        configEntity.domain = item.getDomainName();
                        configEntity.recv_flags = item.getRecvFlags();
                        configEntity.send_flags = item.getSendFlags();
                        configEntity.recv_address = item.getRecvAddress();
                        configEntity.send_address = item.getSendAddress();
                        configEntity.recv_protocol = item.getRecvProtocol();
                        configEntity.send_protocol = item.getSendProtocol();
                        configEntity.recv_template = item.getRecvTemplate();
                        configEntity.send_template = item.getSendTemplate();
                        configEntity.recv_port = item.getRecvPort();
                        configEntity.send_port = item.getSendPort();
                        configEntity.level = item.getLevel();
                        entities.add(configEntity);
                    }
                    // All entities are written in one DAO call. How rows with ids that already
                    // exist are handled is decided by that DAO.
                    DomainDatabase.getInstance(context).getConfigDao().insertAll(entities);
                }

                Logger2.info("DomainService", "update domain_config successful:");
            } else {
                // On an error result nothing is parsed or stored; the raw reply is logged.
                Logger2.error("DomainService", "update domain_config error whit json:" + json);
            }
        }
    }
}
