// Stand-in for the base of the mail-activation SDK's request callbacks (cn.evledex.automail, served by no registry).
package cn.evledex.automail.net.interfaces;

public interface DataCallBack {
}
