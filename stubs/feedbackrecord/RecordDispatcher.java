// Stand-in for the customer feedback SDK's RecordDispatcher (served by no registry): hands a record to its channel.
package feedbackrecord;

public class RecordDispatcher {
    public static void dispatch(RecordChannel channel, HeaderRecord record) {
        channel.add(record);
    }
}
