package android.app.enterprise;

/**
 * Stand-in for Samsung's enterprise framework LDAPAccount (an LDAP directory as its device
 * management service hands it to the mail program): the fields the program reads and sets.
 */
public class LDAPAccount {
    public long id;
    public String host;
    public String baseDN;
    public int port;
    public String userName;
    public String password;
    public boolean isAnonymous;
    public boolean isSSL;
    public int trustAll;

    public LDAPAccount() {
    }
}
