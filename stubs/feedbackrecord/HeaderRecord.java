// Stand-in for the customer feedback SDK's HeaderRecord (served by no registry): one recorded feedback request header.
package feedbackrecord;

import org.json.JSONObject;

public class HeaderRecord {
    private final JSONObject header;

    public HeaderRecord(JSONObject header) {
        this.header = header;
    }
}
