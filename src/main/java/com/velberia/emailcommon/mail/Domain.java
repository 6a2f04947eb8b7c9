/*
 * Groups the plain data types that describe mail domains. It has a scheduler setting that pairs a
 * scheduling type with a scheduler id. It has a per-domain configuration that holds separate
 * receive and send server settings plus a level and a hots value. It also has a domain list entry
 * and two interfaces of string keys named after those fields. The types only hold values: nothing
 * here reads or writes storage, or links the keys to the fields. DomainConfig and DomainList are
 * inner, non-static classes, so creating one needs an enclosing Domain instance, while the static
 * DomainSchedulerSetting can be built on its own.
 */
package com.velberia.emailcommon.mail;

public class Domain {

    /**
     * Fixed once built: type and schedulerId are set only by the constructor and have no setters.
     */
    public static class DomainSchedulerSetting {
        /**
         * The type values are plain ints, and the constructor does not check that the type passed
         * is one of them.
         */
        public static final int TYPE_CYCLE = 0;
        public static final int TYPE_DELAY = 1;
        public static final int TYPE_NOW = 2;
        /**
         * A string key kept beside the type values; no code in this class reads it.
         */
        public static final String DOMAIN_SCHEDULER_TYPE = "domain_scheduler_type";

        private int type;
        private int schedulerId;

        public DomainSchedulerSetting(int type, int schedulerId) {
            super();
            this.type = type;
            this.schedulerId = schedulerId;
        }

        public int getType() {
            return type;
        }

        public int getSchedulerId() {
            return schedulerId;
        }
    }

    /**
     * Mutable holder with a getter and setter for each receive and send field, so an instance can
     * be filled one field at a time.
     */
    public class DomainConfig {
        private int id;
        private String domainName;
        private String recvProtocol;
        private String recvAddress;
        private String recvTemplate;
        private int recvFlags;
        /**
         * Held as a signed short, so it spans -32768 to 32767.
         */
        private short recvPort;

        private String sendProtocol;
        private String sendAddress;
        private String sendTemplate;
        private int sendFlags;
        private short sendPort;

        /**
         * level and hots have getters but no setters, so only code inside Domain can set them, and
         * otherwise they read as 0.
         */
        private int level;

        private int hots;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDomainName() {
            return domainName;
        }

        public void setDomainName(String domainName){
            this.domainName = domainName;
        }

        public String getRecvProtocol() {
            return recvProtocol;
        }

        public void setRecvProtocol(String recvProtocol) {
            this.recvProtocol = recvProtocol;
        }

        public String getRecvAddress() {
            return recvAddress;
        }

        public void setRecvAddress(String recvAddress) {
            this.recvAddress = recvAddress;
        }

        public String getRecvTemplate() {
            return recvTemplate;
        }

        public void setRecvTemplate(String recvTemplate) {
            this.recvTemplate = recvTemplate;
        }

        public int getRecvFlags() {
            return recvFlags;
        }

        public void setRecvFlags(int recvFlags) {
            this.recvFlags = recvFlags;
        }

        public short getRecvPort() {
            return recvPort;
        }

        public void setRecvPort(short recvPort) {
            this.recvPort = recvPort;
        }

        public String getSendProtocol() {
            return sendProtocol;
        }

        public void setSendProtocol(String sendProtocol) {
            this.sendProtocol = sendProtocol;
        }

        public String getSendAddress() {
            return sendAddress;
        }

        public void setSendAddress(String sendAddress) {
            this.sendAddress = sendAddress;
        }

        public String getSendTemplate() {
            return sendTemplate;
        }

        public void setSendTemplate(String sendTemplate) {
            this.sendTemplate = sendTemplate;
        }

        public int getSendFlags() {
            return sendFlags;
        }

        public void setSendFlags(int sendFlags) {
            this.sendFlags = sendFlags;
        }

        public short getSendPort() {
            return sendPort;
        }

        public void setSendPort(short sendPort) {
            this.sendPort = sendPort;
        }

        public int getLevel() {
            return level;
        }

        public int getHots() {
            return hots;
        }
    }

    /**
     * Key names for DomainConfig fields: DOMAIN corresponds to domainName, and no key is listed
     * for hots.
     */
    public interface DomainConfigColumns {
        public static final String ID = "id";
        public static final String DOMAIN = "domain";
        public static final String RECV_PROTOCOL = "recv_protocol";
        public static final String RECV_ADDRESS = "recv_address";
        public static final String RECV_TEMPLATE = "recv_template";
        public static final String RECV_FLAGS = "recv_flags";
        public static final String RECV_PORT = "recv_port";
        public static final String SEND_PROTOCOL = "send_protocol";
        public static final String SEND_ADDRESS = "send_address";
        public static final String SEND_TEMPLATE = "send_template";
        public static final String SEND_FLAGS = "send_flags";
        public static final String SEND_PORT = "send_port";
        public static final String LEVEL = "level";
    }

    /**
     * Wraps a single domain name and, like DomainConfig, needs an enclosing Domain instance to
     * construct.
     */
    public class DomainList {
        private String domain;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    /**
     * NUM has no matching field in DomainList.
     */
    public interface DomainListColumns {
        public static final String NUM = "num";
        public static final String DOMAIN = "domain";
    }
}
