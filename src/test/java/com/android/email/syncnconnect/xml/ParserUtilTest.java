package com.android.email.syncnconnect.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.android.email.syncnconnect.vo.SncServerSettingsVO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilTest {

    @Test
    public void serverSettingsAreReadFromTheAppsOwnFolderNotSharedStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SncServerSettingsVO settings = new SncServerSettingsVO();
        write(new File(Environment.getExternalStorageDirectory(), "snc_server_settings.xml"));
        assertFalse(ParserUtil.sncServerSettingsXML(context, settings));

        write(new File(context.getFilesDir(), "snc_server_settings.xml"));
        assertTrue(ParserUtil.sncServerSettingsXML(context, settings));
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<sncServerSettings><defaultServer>main</defaultServer><sncServer id=\"main\" name=\"Main\">"
                    + "<provisioningGateway url=\"https://gateway.example/gateway\"/></sncServer></sncServerSettings>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }
}
