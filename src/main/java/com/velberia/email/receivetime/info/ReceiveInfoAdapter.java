/*
 * Gson adapter that writes a ReceiveInfo as one flat JSON object under short keys and does not
 * support reading.
 */
package com.velberia.email.receivetime.info;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;


import java.io.IOException;

public class ReceiveInfoAdapter extends TypeAdapter<ReceiveInfo> {
    @Override
    public void write(JsonWriter jsonWriter, ReceiveInfo o) throws IOException {
        writeReceiveTime(jsonWriter, o);
    }

    /**
     * Returns null without consuming the reader, so parsing a ReceiveInfo always yields null.
     */
    @Override
    public ReceiveInfo read(JsonReader jsonReader) {
        //我们不需要反序列化
        return null;
    }

    /**
     * Keys differ from ReceiveTimeAdapter's: the domain goes under "rd", the network type under
     * "nt", and "flag" carries the sync flag.
     */
    public void writeReceiveTime(JsonWriter jsonWriter, ReceiveInfo receiveInfo) throws IOException {
        jsonWriter.beginObject();
        jsonWriter
                .name("uuid").value(receiveInfo.getUuid())
                .name("rd").value(receiveInfo.getDomain())
                .name("rc").value(receiveInfo.getCrTime())
                .name("rs").value(receiveInfo.getSrTime())
                .name("av").value(receiveInfo.getAppVersion())
                .name("rp").value(receiveInfo.getProtocol())
                .name("fre").value(receiveInfo.getFrequency())
                .name("ov").value(receiveInfo.getOsVersion())
                .name("flag").value(receiveInfo.getSyncFlag())
                .name("nt").value(receiveInfo.getNetWorkType());
        jsonWriter.endObject();

    }

}
