// Stand-in for the customer feedback SDK's RecordChannel (served by no registry): the channel that keeps the header
// records dispatched to it, in memory; nothing is sent anywhere.
package feedbackrecord;

import java.util.ArrayList;
import java.util.List;

public class RecordChannel {
    public static final RecordChannel instance = new RecordChannel();

    private final List<HeaderRecord> records = new ArrayList<>();

    synchronized void add(HeaderRecord record) {
        records.add(record);
    }
}
