// Stand-in for the mail-activation SDK's request callback (cn.evledex.automail, served by no registry): the result of one
// request to the activation server, with its status code, description and the response's values.
package cn.evledex.automail.net.interfaces;

public interface RequestCallback extends DataCallBack {
    void onCallback(boolean success, String statusCode, String desc, Object... response);
}
