package com.oplus.nearx.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.oplus.common.Logger;
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.oplus.nearx.cloudconfig.bean.CoreEntity;
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams;
import com.oplus.nearx.cloudconfig.bean.SystemCondition;
import com.oplus.nearx.cloudconfig.datasource.CheckUpdateRequest;
import com.oplus.nearx.cloudconfig.device.MatchConditions;
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider;
import com.oplus.nearx.net.ICloudHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The cloud-config controller, built with the program's context, reads a database config that
 * the device holds (offline: no update is asked for, and the stored copy stays in use).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigCtrlTest {
    @Test
    public void builtControllerReadsStoredDatabaseConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored as the device keeps a config: product "" (the Builder's), id mail_config, type 1, version 3.
        String name = "cc__1_mail_config_3";
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 20; i++) columns.append(", data").append(i).append(" TEXT NOT NULL DEFAULT ''");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE CoreEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT" + columns + ")");
        db.execSQL("INSERT INTO CoreEntity (data1, data2) VALUES (?, ?)", new Object[] {"imap.example.com", "993"});
        db.close();

        CloudConfigCtrl ctrl = new CloudConfigCtrl.Builder().build(app);
        assertTrue(ctrl.isInitialized());
        assertEquals(3, ctrl.getConfigTrace("mail_config").getConfigVersion());
        EntityDBProvider provider = (EntityDBProvider) ctrl.getEntityProvider("mail_config", 3, false);
        List<CoreEntity> rows = provider.queryEntities(new EntityQueryParams("mail_config", null, Collections.emptyList()));
        assertEquals(1, rows.size());
        assertEquals("imap.example.com", rows.get(0).getData1());
        assertEquals("993", rows.get(0).getData2());
        app.deleteDatabase(name);
    }

    /** The update check tells the server the device's brand, model and region, each in its own field. */
    @Test
    public void checkUpdateSendsBrandModelAndRegionInTheirFields() throws Exception {
        String[] url = new String[1];
        ICloudHttpClient client = request -> {
            url[0] = request.getUrl();
            throw new IOException("offline");
        };
        MatchConditions device = new MatchConditions("com.android.email", 1, null, null, "PHONE-1", null, 35,
                "CN", "BrandX", null, null, null, Collections.emptyMap());
        new CheckUpdateRequest(client, new Logger(), "mail", device)
                .checkUpdate("https://cc.example/check", Collections.emptyList(), 3);

        String body = url[0].substring(url[0].indexOf("body=") + 5, url[0].indexOf("&cloudConfigVersion"));
        byte[] bytes = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(body)))
                .readAllBytes();
        SystemCondition sent = CheckUpdateConfigRequest.ADAPTER.decode(bytes).getSystem_condition();
        assertEquals("BrandX", sent.getPlatformBrand());
        assertEquals("PHONE-1", sent.getModel());
        assertEquals("CN", sent.getRegionCode());
    }
}
