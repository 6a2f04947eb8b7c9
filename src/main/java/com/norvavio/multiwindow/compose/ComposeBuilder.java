package com.norvavio.multiwindow.compose;

import android.net.Uri;

import androidx.navigation.NavDirections;

import com.email.sdk.api.Account2;

import java.util.List;

import util.ToastUtils;

/**
 * What a new mail's compose screen opens with, for callers that hold the SDK's account: the attachments and the
 * sending account, handed on to {@link ComposeDirectionsBuilder}.
 */
public class ComposeBuilder {

    private final ComposeDirectionsBuilder directions = ComposeDirectionsBuilder.compose();

    public static ComposeBuilder create() {
        return new ComposeBuilder();
    }

    public ComposeBuilder setAttachments(List<Uri> uris) {
        directions.setAttachments(uris);
        return this;
    }

    public ComposeBuilder setAccount(Account2 account) {
        directions.setAccount(ToastUtils.toUri(account.getUri()));
        return this;
    }

    /** The navigation to the compose screen. */
    public NavDirections build() {
        return directions.buildMailDirections();
    }
}
