/*
 * Keeps one process-wide registry, per MSAL account id, of Graph service clients, OkHttp clients,
 * MSAL accounts, Azure cloud types and access tokens, each built on first request and then reused.
 * getProvider builds a Graph client from the shared OkHttp client and the account's Azure type, so
 * those caches fill as a side effect. The token pair stores a refresh time beside the token:
 * getToken hands out whatever is cached, while getExpiredToken hands it out only if refreshToken
 * stored it less than two minutes ago. The maps and the persisted values from ApiUtils are written
 * together by refreshToken and saveAzureType.
 */
package com.velberia.mail.graph.graph.authprovider;

import android.text.TextUtils;
import android.util.Pair;

import com.velberia.mail.graph.auth.MSAuthenticationHelper;
import com.velberia.mail.graph.auth.azure.AzureProvider;
import com.velberia.mail.graph.graph.api.ApiUtils;
import com.velberia.mail.graph.graph.authprovider.custom.GraphClientConfig;
import com.velberia.mail.graph.graph.authprovider.custom.OkhttpProvider;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class AuthProviderManager {

	/**
	 * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	private static volatile AuthProviderManager INTANCE ;
	/**
	 * Keyed by account id; the Long is the millis of the last refreshToken call, or 0 for a token
	 * loaded from storage.
	 */
	public Map<String, Pair<Long,String>> tokenMap = new ConcurrentHashMap<>(); // accountId
	public Map<String,OkHttpClient> okClientMap =new ConcurrentHashMap<>();
	public Map<String,Integer> azureTypeMap =new ConcurrentHashMap<>();
	public Map<String,IAccount> accountMap =new ConcurrentHashMap<>();
	Map<String,IGraphServiceClient> authProviderMap =new ConcurrentHashMap<>();

	public static AuthProviderManager getIntance(){
		if (INTANCE==null){
			synchronized (AuthProviderManager.class){
				if (INTANCE==null){
					INTANCE=new AuthProviderManager();
				}
			}
		}
		return INTANCE;
	}

	public IGraphServiceClient getProvider (String developnmentKey) throws MsalException, InterruptedException {
		return getProvider(ApiUtils.getMsAccount(developnmentKey));
	}

	/**
	 * Returns null for a null account or one without a real account id, otherwise one cached
	 * client per id.
	 */
	public IGraphServiceClient getProvider (MsAccount msAccount) {
		if (msAccount ==null){
			return null;
		}
		IAccount msALAccount = msAccount.getRealAccount();
		if (msALAccount!=null&& !TextUtils.isEmpty(msALAccount.getId())){
			String accountId = msALAccount.getId();
			// Locking makes check-then-create atomic, so two threads never build two clients for
			// one id; getOkHttpClient and getAzureType take the same reentrant lock.
			synchronized (this){
				IGraphServiceClient gsc=authProviderMap.get(accountId);
				if (gsc==null){
					gsc = GraphServiceClient.fromConfig (new GraphClientConfig(accountId,getOkHttpClient(accountId)));
					gsc.setServiceRoot(AzureProvider.getAzureServiceEndpoint(getAzureType(msALAccount)));
					authProviderMap.put(accountId, gsc);
				}
				return gsc;
			}
		}
		return null;
	}

	/**
	 * The first client application that knows the id wins; a miss is not cached, so every later
	 * call for that id queries all applications again.
	 */
	public IAccount getAccount(String accountId) throws MsalException, InterruptedException {
		if (TextUtils.isEmpty(accountId)){
			return null;
		}
		IAccount account = accountMap.get(accountId);
		if (account==null){
			for (IMultipleAccountPublicClientApplication clientApplication : MSAuthenticationHelper.getInstance().getClientApplications()){
				IAccount ac =clientApplication.getAccount(accountId);
				if (ac!=null){
				  account=ac;
					break;
				}
			}
			if (account!=null){
				accountMap.put(accountId,account);
			}
		}
		return account;
	}
	/**
	 * Returns -1 for a null account; otherwise the persisted type is read once and kept in the
	 * map.
	 */
	public int getAzureType(IAccount ac){
		if (ac==null){
			return -1;
		}
		int type;
		String accountId = ac.getId();
		synchronized (this){
			Integer i = azureTypeMap.get(accountId);
			if (i ==null){
				i=ApiUtils.getAzuretype(accountId);
				azureTypeMap.put(accountId, i);
			}
			type=i;
		}
		return type;
	}

	/**
	 * Writes both the in-memory map and persistent storage so getAzureType and later sessions
	 * agree.
	 */
	public void saveAzureType(String accountId,int azuretype){
	    if(TextUtils.isEmpty(accountId)){
	        return;
        }
        azureTypeMap.put(accountId,azuretype);
	    ApiUtils.saveAzuretype(accountId,azuretype);
    }

	/**
	 * Builds one OkHttp client per account, which carries that account's TokenInterceptor.
	 */
	public OkHttpClient getOkHttpClient(String accountId) {
		synchronized (this){
			OkHttpClient okClient=okClientMap.get(accountId);
			if(okClient==null) {
				okClient = OkhttpProvider.getOkHttpClient(accountId).build();
				okClientMap.put(accountId, okClient);
			}
			return okClient;
		}
	}

	public OkHttpClient getOkHttpClientByIdentifier(String ideitifier) throws MsalException, InterruptedException {
		IAccount account = ApiUtils.getMsAccount(ideitifier).getRealAccount();
		if(account==null){
			return null;
		}
		return getOkHttpClient(account.getId());
	}

	/**
	 * Stamping the current time marks the token as fresh for getExpiredToken.
	 */
	public synchronized void refreshToken(String accountId, String token) {
		tokenMap.put(accountId, new Pair<>(System.currentTimeMillis(),token));
		ApiUtils.saveToken(accountId,token);
	}

	/**
	 * Returns the cached token only within 120000 ms of its refresh, else "". Refreshed at t=1000
	 * and asked at t=91000 gives the token; asked at t=131000 gives "".
	 */
	public synchronized String getExpiredToken(String accountId) {
		Pair<Long, String> pair =tokenMap.get(accountId);
		if (pair==null){
			String token= ApiUtils.getTokenFromSp(accountId);
			if (TextUtils.isEmpty(token)){
				return "";
			}else {
				// Time 0 makes a token loaded from storage always count as stale here.
				pair=new Pair<>(0L,token);
				tokenMap.put(accountId,pair);
			}

		}
		long lastAccessTime= pair.first;
		String token = pair.second;
		if (TextUtils.isEmpty(token)){
			return "";
		}
		// a token refreshed within the last two minutes is reused
		if (System.currentTimeMillis()-lastAccessTime<120000){
			return token;
		}
		return "";
	}
	/**
	 * Unlike getExpiredToken this ignores age, returning "miss" when no token is cached or stored.
	 */
	public synchronized String getToken(String accountId){
		Pair<Long, String> pair =tokenMap.get(accountId);
		if (pair==null){
			String token= ApiUtils.getTokenFromSp(accountId);
			if (TextUtils.isEmpty(token)){
				return "miss";
			}else {
				pair=new Pair<>(0L,token);
				tokenMap.put(accountId,pair);
			}
		}
		String token = pair.second;
		if (!TextUtils.isEmpty(token)){
			return token;
		}
		return "miss";
	}

}
