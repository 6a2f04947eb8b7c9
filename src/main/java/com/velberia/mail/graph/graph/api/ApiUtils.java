/*
 * Resolves MSAL accounts through AuthProviderManager and keeps per-account token strings and cloud
 * type codes in the SpUtil store. Each stored value sits under a fixed prefix plus the account
 * identifier, and every accessor skips the store when the identifier is empty.
 */
package com.velberia.mail.graph.graph.api;

import android.text.TextUtils;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.utils.SpUtil;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.exception.MsalException;

public class ApiUtils {

    public static final String GRAPH_AZURE_KEY_SALT = "GRAPH_AZURE_TYPE_";
    public static final String GRAPH_TOKEN_KEY_SALT = "GRAPH_TOKEN_";


    /**
     * 根据account identifier 获取Account 并封装为MsAccount
     * @throws MsalException
     * @throws InterruptedException
     */
    public static MsAccount getMsAccount(String accountIdentifier) throws MsalException, InterruptedException {
        // Delegates the lookup, which may throw MsalException or InterruptedException, and wraps
        // the returned IAccount in a new MsAccount.
        IAccount account = getAccount(accountIdentifier);
        return new MsAccount(account);
    }

    /**
     * 根据accountIdentifier 获取IAccount  对象
     * @param accountIdentifier
     * @return
     * @throws MsalException
     * @throws InterruptedException
     */
    public static IAccount getAccount(String accountIdentifier) throws MsalException, InterruptedException {
        return AuthProviderManager.getIntance().getAccount(accountIdentifier);
    }


    /**
     * 保存token
     *
     * @param accountIdentifier
     * @param token
     */
    public static void saveToken(String accountIdentifier, String token) {
        if (TextUtils.isEmpty(accountIdentifier))return;
        // The key is the prefix plus the identifier: identifier "abc" is stored under
        // "GRAPH_TOKEN_abc".
        SpUtil.getInstace().save(
                GRAPH_TOKEN_KEY_SALT+accountIdentifier,
                token
        );
    }

    /**
     * 根据accountIdentifier 从sp获取 token
     * @param accountIdentifier
     * @return
     */
    public static String getTokenFromSp(String accountIdentifier){
        // An empty identifier skips the store and is handed back unchanged; a non-empty identifier
        // with no saved token yields the default "miss".
        if (TextUtils.isEmpty(accountIdentifier))return accountIdentifier;
        return SpUtil.getInstace().getString(GRAPH_TOKEN_KEY_SALT+accountIdentifier,"miss");
    }

    /**
     * 保存azuretype
     * @param accountIdentifier
     * @param type
     */
    public static void saveAzuretype(String accountIdentifier, int type){
        if (TextUtils.isEmpty(accountIdentifier)){
            return;
        }
        SpUtil.getInstace().save(
                GRAPH_AZURE_KEY_SALT+accountIdentifier,
                type
        );
    }

    public static int getAzuretype(String accountIdentifier){
        if (TextUtils.isEmpty(accountIdentifier)){
            return -1;
        }
        // -1 means no type was saved or the identifier was empty; it matches no AzureProvider
        // TYPE_ code, so passing it on to those getters throws IllegalArgumentException.
        return SpUtil.getInstace().getInt(GRAPH_AZURE_KEY_SALT+accountIdentifier,-1);
    }

    
}
