package cn.evledex.automail.net.interfaces;

/**
 * 获取配置信息的回调函数
 */
public interface CallbackGetConfig extends DataCallBack {
	/**
	 * 请求配置结果回调
	 * 
	 * @param isSuccess
	 *            请求成功	，FALSE为请求失败
	 * @param resultCode
	 *            返回码
	 * @param description
	 *            描述信息
	 * @param isEnabled
	 *            native激活是否开启
	 * @param isWifiscanEnabled
	 *            AP扫描是否开启
	 * @param isBaseStationscanEnable
	 *            基站扫描是否开启
	 * @param isAppscanEnabled
	 *            App扫描是否开启
	 * @param isDirectPush
	 *            直接push是否开启
	 * @param callerNumber
	 *            短信发送方手机号
	 * @param messageText
	 *            短信发送内容
	 * @param pushConfig
	 *            App配置信息
	 * @param wifiscanInterval
	 *            AP扫描间隔时间
	 * @param wifidataSubmitInterval
	 *            AP上传时间
	 * @param paUrl
	 *            PA请求地址
	 */
	void onCallback(boolean isSuccess, String resultCode, String description, boolean isEnabled,
					boolean isWifiscanEnabled, boolean isBaseStationscanEnable, boolean isAppscanEnabled, boolean isDirectPush,
					String callerNumber, String messageText, String pushConfig, String wifiscanInterval, String wifidataSubmitInterval,
					String paUrl, String msisdn, String storeCount);
}
