/*
 * Turns a mail server's login error into a user-facing message. getmessageNet strips the user's
 * address from the raw error text and posts it, with the host and protocol, to a remote
 * error-mapping service. It then passes the returned status code and help link to getPromote,
 * which picks the matching localized text. The Context given to the constructor is needed for that
 * lookup, and without it no Result is made. Any failure along the way yields null rather than an
 * exception.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.email.statistics.URLMap;
import com.velberia.mail.utils.Utils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginServiceErrProm {
	/**
	 * Status codes as returned in the service's value field; getPromote maps each one to a string
	 * resource.
	 */
	public static final int ser_resp_err_map_serclosed = 0;
	public static final int account_setup_failed_dlg_auth_message = 1;
	public static final int ser_resp_err_map_nouser = 2;
	public static final int ser_resp_err_map_1or0 = 3;
	public static final int ser_resp_err_map_1or0_url = 4;
	public static final int ser_resp_err_map_ssl = 5;
	public static final int ser_resp_err_map_mailbox_not_open = 6;
	public static final int ser_resp_err_map_mailbox_locked = 7;
	public static final int ser_resp_err_map_landing_more_failure = 8;
	public static final int ser_resp_err_map_landing_too_frequently = 9;
	public static final int ser_resp_err_map_max_connections = 10;
	private Context mContext;

	public Result getmessageNet(String host, String protocol, String errorInfo, String address) {
		try {
			String info = removeAddress(errorInfo, address);
			// TreeMap sends the form fields in key order.
			Map<String, String> postParams = new TreeMap<String, String>();
			postParams.put("domain", host);
			postParams.put("protocol", protocol);
			postParams.put("info", info.trim());
			String httpPostRequestV2 = KingsoftHttpUtil.sendHttpPostRequestV2(URLMap.getSerLoginErrMapUrl(), postParams);
			JSONObject jo = new JSONObject(httpPostRequestV2);
			// getString and getInt throw when a key is missing, which lands in the catch below and
			// returns null.
			String url = jo.getString("url");
			if (!TextUtils.isEmpty(url)) {
				String mode = "day";
				if (Utils.isDarkMode()) {
					mode = "night";
				}
				// Tells the help page which theme to use. For example, a returned url u becomes
				// u?mode=night in dark mode and u?mode=day otherwise; an empty url stays empty.
				url = url + String.format("?mode=%s", mode);
			}
			return getPromote(jo.getInt("value"), protocol, url, host);
		} catch (Exception e) {
		}
		return null;
	}

	private String removeAddress(String info, String address) {
		try {
			// With an empty address the text is returned as is. A null address or null info throws
			// and the text comes back unchanged.
			if (address.equals("")) {
				return info;
			}
			info = info.replace(address, "");
			// After the whole address is removed, its part before @ is removed too, so a bare user
			// name in the message goes as well.
			if (address.contains("@")) {
				info = info.replace(address.split("@")[0], "");
			}
			return info;
		} catch (Exception e) {
			return info;
		}
	}

	private Result getPromote(int status, String protocol, String errorUrl, String host) {
		String title = "";
		if (mContext == null) {
			return null;
		}
		// A null protocol is formatted as an empty string rather than the text null.
		if (protocol == null) {
			protocol = "";
		}
		switch (status) {
			case ser_resp_err_map_serclosed:
				title = String.format(mContext.getResources().getString(R.string.ser_resp_err_map_serclosed), protocol);
				break;
			case account_setup_failed_dlg_auth_message:
				title = mContext.getResources().getString(R.string.account_setup_failed_dlg_auth_message);
				break;
			case ser_resp_err_map_nouser:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_nouser);
				break;
			// Codes 3 and 4 build the same either-or message and differ only in the second half,
			// which uses the serclosed_info text for 3 and the serclosed text for 4.
			case ser_resp_err_map_1or0:
				title =
						String.format(mContext.getResources().getString(R.string.ser_resp_err_map_or),
								mContext.getResources().getString(R.string.ser_resp_err_map_pserr),
								String.format(mContext.getResources().getString(R.string.ser_resp_err_map_serclosed_info), protocol));
				break;
			case ser_resp_err_map_1or0_url:
				title =
						String.format(mContext.getResources().getString(R.string.ser_resp_err_map_or),
								mContext.getResources().getString(R.string.ser_resp_err_map_pserr),
								String.format(mContext.getResources().getString(R.string.ser_resp_err_map_serclosed), protocol));
				break;
			case ser_resp_err_map_ssl:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_ssl);
				break;
			case ser_resp_err_map_mailbox_not_open:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_mailbox_not_open);
				break;
			case ser_resp_err_map_mailbox_locked:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_mailbox_locked);
				break;
			case ser_resp_err_map_landing_more_failure:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_landing_more_failure);
				break;
			case ser_resp_err_map_landing_too_frequently:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_landing_too_frequently);
				break;
			case ser_resp_err_map_max_connections:
				title = mContext.getResources().getString(R.string.ser_resp_err_map_max_connections);
				break;
			// Codes outside 0 to 10 give null.
			default:
				return null;
		}
		if (title != null) {
			// The constructor's errMsg is overwritten at once; errUrl carries the themed link or
			// the empty string.
			Result result = new Result("");
			result.errKey = status;
			result.errMsg = title;
			result.errUrl = errorUrl;
			return result;
		}
		return null;
	}

	public static class Result {
		public int errKey = -1;
		public String errMsg = "";
		public String errUrl = null;

		public Result(String title) {
			this.errMsg = title;
		}
	}

	public LoginServiceErrProm(Context context) {
		this.mContext = context;
	}
}
