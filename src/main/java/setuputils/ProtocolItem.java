package setuputils;

/**
 * An entry of the login page's protocol selector: the account type it picks (0 Exchange, 1 POP3,
 * 2 IMAP, 3 the recommended one) and the label it shows. Named under its truncated package as its
 * callers import it.
 */
public class ProtocolItem {
    public Object type;
    public String label;

    public ProtocolItem(Object type, String label) {
        this.type = type;
        this.label = label;
    }

    /** The selector shows the label. */
    @Override
    public String toString() {
        return label;
    }
}
