/*
 * Table and column names shared by DBHelper's CREATE TABLE statements and DBUtil's queries, one
 * nested interface per table; DBHelper also gives each table a BaseColumns._ID key.
 */
package okhttp3.httpdns.db;

public interface DBConstants {

  interface Columns {

  }

  interface AddressInfoColumns {
    String TABLE_NAME = "address_info";
    String HOST = "host";
    String DNS_TYPE = "dnsType";
    String CARRIER = "carrier";
    String TIMESTAMP = "timestamp";
  }

  interface DnListColumns {
    String TABLE_NAME = "dn_list";
    String HOST = "host";
  }

  /**
   * DBUtil matches an ip_info row by host, dnsType, ip, port, carrier and oppoSet together.
   */
  interface IpInfoColumns {
    String TABLE_NAME = "ip_info";
    String HOST = "host";
    String DNS_TYPE = "dnsType";
    String TTL = "ttl";
    String IP = "ip";
    String PORT = "port";
    String WEIGHT = "weight";
    String OPPOSET = "oppoSet";
    String CARRIER = "carrier";
    String FAIL_COUNT = "failCount";
    String FAIL_TIME = "failTime";
    String FAIL_MSG = "failMsg";
  }

  interface OppoSetColumns {
    String TABLE_NAME = "oppo_set";
    String HOST = "host";
    String OPPOSET = "oppoSet";
    String EXPIRED_AT = "expiredAt";
  }
}
