/*
 * Collects query pairs and header pairs separately, then turns them into one list of Graph SDK
 * options. Query options come first in the order they were added, then header options. Null
 * entries are dropped when added.
 */
package com.velberia.mail.graph.graph.odata.builder;

import com.microsoft.graph.options.HeaderOption;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 将Odata查询参数和Header组装为Graph请求的Option列表
 */
public class OdataBuilder {
    List<BaseOdata> odataList = new ArrayList<>();
    List<BaseOdata> headerList = new ArrayList<>();

    public static OdataBuilder newIntance(){
        return new OdataBuilder();
    }

    private OdataBuilder() {
    }

    public OdataBuilder with(BaseOdata odata){
        if(odata == null) return this;
        odataList.add(odata);
        return this;
    }

    public OdataBuilder withHeader(BaseOdata odata) {
        if (odata == null) return this;
        headerList.add(odata);
        return this;
    }

    /**
     * Each call returns a new list built from the current entries. Query values pass through as
     * Objects, while header values go through toString, so every header needs a value before this
     * runs.
     */
    public List<Option> build(){
        List<Option> ops = new ArrayList<>();
        for (BaseOdata odata : odataList) {
            ops.add(new QueryOption(odata.getKey(), odata.value));
        }
        for (BaseOdata odata: headerList){
            ops.add(new HeaderOption(odata.getKey(),odata.value.toString()));
        }
        return ops;
    }
}
