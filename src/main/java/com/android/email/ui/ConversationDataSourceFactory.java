/*
 * Builds a fresh ConversationDataSource from the same Bundle each time Paging asks for one, and
 * keeps the newest in latestDataSource.
 */
package com.android.email.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import com.android.email.providers.Conversation;

public class  ConversationDataSourceFactory extends DataSource.Factory<Integer, Conversation> {

    Context context;
    Bundle arguments;
    ConversationDataSource latestDataSource;
    public  ConversationDataSourceFactory(Context context, Bundle arguments){
        this.context =context;
        this.arguments = arguments;
    }

    @NonNull
    @Override
    public DataSource<Integer, Conversation> create() {
        latestDataSource = new ConversationDataSource(arguments);
        return latestDataSource;
    }


}
