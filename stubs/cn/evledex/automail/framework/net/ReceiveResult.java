// Stand-in for the mail-activation SDK's network result (cn.evledex.automail, served by no registry): one answer of the
// activation server, which is not there.
package cn.evledex.automail.framework.net;

public class ReceiveResult {
}
