package s8;

import androidx.lifecycle.MutableLiveData;

import com.email.sdk.api.ChatMessage;

import java.util.List;

/**
 * The chat's messages once their folders, accounts and conversations are filled in (the chat
 * screen's cache items are made from them), named under its truncated package as its caller
 * imports it.
 */
public class ConvertCacheLiveData extends MutableLiveData<List<ChatMessage>> {
}
