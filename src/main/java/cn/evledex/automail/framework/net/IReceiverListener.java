/*
 * A single-method listener that is handed a ReceiveResult object.
 */
package cn.evledex.automail.framework.net;

/**
 * 接口回调
 */
public interface IReceiverListener {
	void onReceive(ReceiveResult receiveResult);
}
