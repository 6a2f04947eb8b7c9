/*
 * Maps a fetch type to an OData query. For the header type it starts a fresh OdataBuilder, selects
 * internetMessageHeaders, from, subject and the to, cc and bcc recipient fields, then calls build;
 * every other type builds nothing. Callers receive no policy object either way.
 */
package com.velberia.graph.service.fetch;

import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.SelectOdata;

public class FetchManager {
    // 拉取的类型
    public final static int FETCH_TYPE_HEADER = 0X0101;

    /**
     * 根据拉取类型构建查询参数
     * @param type
     * @return 当前总是返回 null
     */
    public static ISyncMessage getFetchPolicy(int type){
        // A new builder is made on each call, so calls share no query state.
        OdataBuilder odataBuilder = OdataBuilder.newIntance();
        if(type == FETCH_TYPE_HEADER){
            odataBuilder.with(SelectOdata.get().with("internetMessageHeaders").with("from").with("subject")
                    .with("toRecipients").with("ccRecipients").with("bccRecipients"));
            odataBuilder.build();
            return null;
        }
        else {
            return null;
        }
    }
}
