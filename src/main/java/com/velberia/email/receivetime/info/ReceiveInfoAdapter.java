package com.velberia.email.receivetime.info;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import entity.ReceiveInfo;

import java.io.IOException;

public class ReceiveInfoAdapter extends TypeAdapter<ReceiveInfo> {
    @Override
    public void write(JsonWriter jsonWriter, ReceiveInfo o) throws IOException {
        writeReceiveTime(jsonWriter, o);
    }

    @Override
    public ReceiveInfo read(JsonReader jsonReader) {
        //我们不需要反序列化
        return null;
    }

    public void writeReceiveTime(JsonWriter jsonWriter, ReceiveInfo receiveInfo) throws IOException {
        jsonWriter.beginObject();
        jsonWriter
                .name("uuid").value(receiveInfo.getUuid())
                .name("rd").value(receiveInfo.getRd())
                .name("rc").value(receiveInfo.getRc())
                .name("rs").value(receiveInfo.getRs())
                .name("av").value(receiveInfo.getAv())
                .name("rp").value(receiveInfo.getRp())
                .name("fre").value(receiveInfo.getFre())
                .name("ov").value(receiveInfo.getOv())
                .name("flag").value(receiveInfo.getFlag())
                .name("nt").value(receiveInfo.getNt());
        jsonWriter.endObject();

    }

}
