package com.velberia.email.receivetime;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.GsonBuilder;
import com.velberia.email.receivetime.info.ReceiveInfo;
import com.velberia.email.receivetime.info.ReceiveInfoAdapter;
import com.velberia.email.receivetime.info.ReceiveInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The receive-time job: the collector's record() stores a ReceiveInfo in ReceiveTime.db, the
 * uploader reads it back per account and sends it in the adapter's short-field JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeAnalyzerTest {
  @Test
  public void recordStoresRowsPerAccountAndTheUploadBodyCarriesThem() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ReceiveInfo info = new ReceiveInfo();
    info.setUuid("u1");
    info.setSrTime(1000L);
    info.setCrTime(2000L);
    info.setProtocol("imap");
    info.setAppVersion("9.1");
    info.setOsVersion("14");
    info.setDomain("example.org");
    info.setSyncFlag(3);
    List<Object> read = new ArrayList<>();
    // Room refuses the main thread; the collector records from the sync thread.
    Thread worker = new Thread(() -> {
      new TimeAnalyzer().record(info, context);
      ReceiveInfoDao dao = ReceiveTimeDataBase.getInstance(context).getReceiveInfoDao();
      read.add(dao.queryUUid());
      read.add(dao.queryAll("u1"));
      dao.delete("u1");
      read.add(dao.queryAll("u1"));
    });
    worker.start();
    worker.join();

    assertEquals(List.of("u1"), read.get(0));
    List<?> rows = (List<?>) read.get(1);
    assertEquals(1, rows.size());
    assertEquals(List.of(), read.get(2));
    String json = new GsonBuilder().registerTypeAdapter(ReceiveInfo.class, new ReceiveInfoAdapter())
        .create().toJson(rows);
    assertEquals("[{\"uuid\":\"u1\",\"rd\":\"example.org\",\"rc\":2000,\"rs\":1000,\"av\":\"9.1\","
        + "\"rp\":\"imap\",\"fre\":0,\"ov\":\"14\",\"flag\":3,\"nt\":0}]", json);
  }
}
