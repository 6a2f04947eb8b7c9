package com.velberia.emailcommon;

import com.norvavio.multiwindow.adapter.WpsCloneable;

import java.io.Serializable;
import java.util.regex.Matcher;

/**
 * Represents an email provider. An email provider is used by
 * the email application to set up accounts.
 */
public class WpsProvider extends WpsCloneable implements Serializable, Cloneable {

    /**
     * Serial version UID for serialization across versions.
     */
    private static final long serialVersionUID = 8511656164616538989L;

    /**
     * Values for from, which starts as INPUT.
     */
    public static final int DB = 1;
    public static final int NET = 2;
    public static final int INPUT = 3;

    public static final int PROVIDER_UNVERIFIED = 0;
    public static final int PROVIDER_VERIFIED = 1;



    public String recv_address; // 接收服务器 地址
    public int recvPort; // 接收服务器 端口
    public int recv_flag = 9; // 接收服务器 使用ssl协议还是tsl协议
    public String send_address; // 发送服务器
    public int sendPort; // 发送服务器端口
    public int send_flag = 9; // 发送 使用ssl协议还是tsl协议

    public String label;
    public int level;
    public String domain;
    /** Contains the {$domain} template. */
    public String incomingUriTemplate;
    /** Contains the {$email}, {$user} and {$domain} templates. */
    public String incomingUsernameTemplate;
    /** Contains the {$domain} template. */
    public String outgoingUriTemplate;
    /** Contains the {$email}, {$user} and {$domain} templates. */
    public String outgoingUsernameTemplate;
    public int accountType;
    public String note;
    public String id;
    public String incomingUri;
    public String incomingUsername;
    public String outgoingUri;
    public String outgoingUsername;
    public String domain2 = ""; // 服务器地址及端口拆分
    public String send_protocol; // 发送协议 smtp,smtps
    public String oauth; // 是否支持OAuth授权
    public int providerId; // 箱子 id
    public int verified;
    public int from = 3; // 1 用户数据库 2网络服务器 3输入
    public int hots; // 热门箱子使用得排列得依据 计数

    /**
     * Each provider can chain further servers through next; onFiledClone copies this chain rather
     * than sharing it.
     */
    public WpsProvider next;//简单单链表 用来保持多个服务器
    
    public boolean isUsed = false;//已被使用

    /**
     * 快速登录同时填充URL,用户名
     * @param emailAddress
     */
    public void expandTemplates(final String emailAddress) {
        // A null address leaves the four expanded fields as they were.
        if (emailAddress == null) {

            return;
        }
        final String[] parts = emailAddress.split("@");
        final String user = parts[0];
        incomingUri = expandTemplate(incomingUriTemplate, emailAddress, user);
        incomingUsername = expandTemplate(incomingUsernameTemplate, emailAddress, user);
        outgoingUri = expandTemplate(outgoingUriTemplate, emailAddress, user);
        outgoingUsername = expandTemplate(outgoingUsernameTemplate, emailAddress, user);
    }

    /**
     * The template must not be null. Each $email, $user and $domain in it is replaced wherever it
     * occurs.
     */
    private String expandTemplate(final String template, final String emailNew,
            final String userNew) {
        String ret = template;
        // quoteReplacement keeps a $ or \ in the address from being read as a group reference by
        // replaceAll.
        ret = ret.replaceAll("\\$email", Matcher.quoteReplacement(emailNew));
        ret = ret.replaceAll("\\$user", Matcher.quoteReplacement(userNew));
        ret = ret.replaceAll("\\$domain", domain);
        return ret;
    }

    @Override
    public String toString() {
        return "Provider [id=" + id + ", label=" + label + ", domain=" + domain
                + ", incomingUriTemplate=" + incomingUriTemplate
                + ", incomingUsernameTemplate=" + incomingUsernameTemplate
                + ", outgoingUriTemplate=" + outgoingUriTemplate
                + ", outgoingUsernameTemplate=" + outgoingUsernameTemplate
                + ", incomingUri=" + incomingUri
                + ", incomingUsername=" + incomingUsername + ", outgoingUri="
                + outgoingUri + ", outgoingUsername=" + outgoingUsername
                + ", note=" + note + ",recvPort=" + recvPort + ",sendPort="
                + sendPort + "]";
    }

    /**
     * incomingUriTemplate must be non-null. Any occurrence of "eas" in it counts.
     */
    public boolean isExchange() {
        // The only exchange "provider" is Exchange; so if the incomingUri is an EAS URI,
        // this is an Exchange account.
        return (incomingUriTemplate.contains("eas"));
    }

    /**
     * A null argument gives false. Otherwise both domains must be non-null, and they are compared
     * after trimming.
     */
    public boolean isDemoEquals(final WpsProvider newProvider) {
        if (newProvider != null && newProvider.domain.trim().equals(domain.trim())) {
            return true;
        }
        return false;
    }

    @Override
    public void onFiledClone(final Object cloneObj) throws CloneNotSupportedException {
        WpsProvider cloneProvider = (WpsProvider) cloneObj;
        // next is cloned rather than shared, so changing the copy's chain leaves the original's
        // chain as it was.
        cloneProvider.next = next == null ? null : (WpsProvider) next.clone();
    }
}
