/*
 * Base for composite cursor adapters that suggest message recipients. Subclasses supply the
 * lookups (address checks, display-name resolution, queries) and the publishing of result cursors,
 * while the nested Filter classes drive each search. Each filter's load step runs in
 * Filter.performFiltering on a worker thread. The value it returns is handed to the matching
 * publish method in publishResults on the UI thread, which then records the adapter's row count.
 * Partition subclasses tag sections of the composite list, and Recipient packs email and
 * display-name pairs into a byte array and back.
 */
package com.meizu.commonwidget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 通讯录列表的产生基类
 *
 */
public abstract class RecipientBaseAdapter extends CompositeCursorAdapterMz implements Filterable{
    public static final String[] PROJECTION = new String[] {
        "display_name", // 0
        "data1", // 1
        "organization_note", // 2
        "_id", // 3
    };

    public class SnsPartition extends Partition {
    	protected SnsPartition() {
    		super(false, false);
    	}
    }

    /**
     * Carries no state of its own; isGroupPosition recognises group rows solely by this type.
     */
    public class GroupPartition extends Partition {
    	protected GroupPartition() {
    		super(false, false);
    	}
    }
    
    public class FlagPartition extends Partition{
    	public FlagPartition(){
    		super(true, true);
    	}
    }
    
    public class DirectoryPartition extends
            CompositeCursorAdapterMz.Partition {
        public String displayName;
        public long directoryId;
        public CharSequence label;
        /**
         * Filter bound to this directory's id; its results go to publishDirectoryCursor or
         * publishDirectoryOther.
         */
        public DirectoryPartitionFilter filter;
        public String packageName;
        public String accountType;
        public String accountName;
        public String directoryType;
        /** The text this partition's directory was last searched for. */
        public CharSequence constraint;

        public DirectoryPartition() {
            super(false, false);
        }
    }
    
    /**
     * Kept alongside the value passed to the superclass constructor so getMode can report it.
     */
    private int mode;

    public RecipientBaseAdapter(Context context,int mode) {
        super(context,mode);
        this.mode = mode;
    }

    /**
     * Return true if address can receive message
     */
    public abstract boolean isSendableAddress(String thisAddress);

    /**
     * Return true if address in black list
     */
    public abstract boolean isBlockedAddress(String thisAddress);

    /**
     * Return true if this address should be show in ListView
     */
    public boolean isAddressAllowed(String address) {
        // The default lets every address through; subclasses override this to hide some.
        return true;
    }

    public boolean isGroupPosition(int position) {
        // Maps the flat list position to its partition index, then to the Partition object, so the
        // answer depends only on that section's type.
        Partition p = getPartition(getPartitionForPosition(position));
        return p instanceof GroupPartition;
    }

    public abstract boolean hasRecipient(String recipient);

    public abstract void updateRecipient(String address, String displayName);

    public abstract String resolveDisplayName(String address);

    /**
     * Load the data when performing search
     * @param constraint the constraint to perform search with
     * @return a Cursor[] of data loaded
     */
    protected abstract Object loadFilterResults(CharSequence constraint);

    /**
     * publish the loaded data in those cursor into Adapter
     * @param constraint the constraint performed search with
     * @param allContacts
     * @param frequentContacts
     * @param email
     */
    protected abstract void publishCursors(CharSequence constraint, Cursor allContacts, Cursor frequentContacts, Cursor email);
    
    protected void publishOtherResults(CharSequence constraint, Object result){
    	
    }

    protected abstract Object loadDirectoryResults(CharSequence constraint, long directoryId);

    protected abstract void publishDirectoryCursor(CharSequence constraint, long directoryId, Cursor cursor);

    protected void publishDirectoryOther(CharSequence constraint, long directoryId, Object result) {
    }

    @Override
    public Filter getFilter() {
        // A fresh DefaultPartitionFilter is built on each call; the adapter does not cache it.
        return new DefaultPartitionFilter();
    }

    public int getMode(){
    	return mode;
    }

    protected abstract Cursor queryRecipients(final String constraint, boolean mutipleMatches);

    protected abstract void publishSnsCursor(final CharSequence constraint, Cursor cursor);

    public final class DefaultPartitionFilter extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // No string form is offered for a chosen result.
            return null;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Runs off the UI thread, so loadFilterResults may block on queries; whatever it
            // returns reaches publishResults unchanged.
            results.values = loadFilterResults(constraint);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	Object result = results.values;
            if(result != null){
            	// A Cursor[] must hold at least three cursors, read in order as all contacts,
            	// frequent contacts and email; any other non-null value goes to
            	// publishOtherResults, and null publishes nothing.
            	if(result instanceof Cursor[]){
                	Cursor[] cursors = (Cursor[]) result;
                	publishCursors(constraint,cursors[0],cursors[1],cursors[2]);
            	}else{
            		publishOtherResults(constraint, result);
            	}
            }
            // The count is the adapter's total row count after publishing, not the number of
            // loaded items, and it is set even when nothing was published.
            results.count = getCount();
        }
    }

    public final class DirectoryPartitionFilter extends Filter {
        /**
         * Fixed at construction, so every search this filter runs targets one directory.
         */
        private final long directoryId;

        public DirectoryPartitionFilter(int partitionIndex, long directoryId) {
            this.directoryId = directoryId;
        }
        
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return null;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = loadDirectoryResults(constraint, directoryId);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Object result = results.values;
            if (result != null) {
                // A single Cursor goes to publishDirectoryCursor; any other non-null value goes to
                // publishDirectoryOther, and null publishes nothing.
                if (result instanceof Cursor) {
                    Cursor cursor = (Cursor) result;
                    publishDirectoryCursor(constraint, directoryId, cursor);
                } else {
                    publishDirectoryOther(constraint, directoryId, result);
                }
            }

            results.count = getCount();
        }
    }

    public final class SnsPartitionFilter extends Filter{
    	/**
    	 * Passed as the second argument of queryRecipients on each search.
    	 */
    	public boolean exactMatch;
    	/**
    	 * Must be assigned before the filter runs, since both filtering and publishing call
    	 * through it.
    	 */
    	RecipientBaseAdapter adapter;

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return null;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null becomes empty and surrounding whitespace is trimmed, so a constraint of only
            // spaces runs no query and leaves results.values null.
            String filter = constraint == null ? "" : constraint.toString().trim();
            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(filter)) {
                results.values = adapter.queryRecipients(filter,exactMatch);
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// The cursor is null when no query ran, and publishSnsCursor receives it as is.
        	Cursor cursor = (Cursor)results.values;
        	adapter.publishSnsCursor(constraint, cursor);
            results.count = adapter.getCount();
        }
    }
    
    public static class Recipient{
        public String email;
        public String displayName;
        /**
         * Wraps the single recipient in a list so the bytes match serializeList's format and can
         * be read back by deserializeList.
         */
        public static byte[] serialize(Recipient recipient){
        	ArrayList<Recipient> recipients = new ArrayList<Recipient>();
        	recipients.add(recipient);
        	return serializeList(recipients);
        }
        public static byte[] serializeList(ArrayList<Recipient> recipients){
        	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            try{
                Iterator<Recipient> it = recipients.iterator();
                while (it.hasNext()){
                	Recipient recipient = it.next();
                	// Each recipient becomes two writeUTF strings, email then displayName, each a
                	// two-byte length followed by modified UTF-8. For email "a@b" and name "Al"
                	// that is 2+3+2+2 = 9 bytes. Neither field may be null, since writeUTF rejects
                	// null.
                	data.writeUTF(recipient.email);
                	data.writeUTF(recipient.displayName);
                }
            }catch (IOException e) {
            	e.printStackTrace();
            }
            finally{
                try {
					bytes.close();
					data.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            // Closing a ByteArrayOutputStream keeps its contents, so everything written is still
            // returned here.
            return bytes.toByteArray();
        	
        }
        
        public static ArrayList<Recipient> deserializeList(byte[] bytes){
            ArrayList<Recipient> recipients = new ArrayList<Recipient>();
            // Null input yields an empty list rather than null.
            if(bytes == null){
                return recipients;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bis);
            try{
                // Reads email and name pairs until no bytes remain; truncated input ends in an
                // EOFException, caught below, and the list keeps only the pairs that were read in
                // full.
                while (dis.available() > 0) {
                    recipients.add(readFrom(dis));
                }
            }catch (IOException e) {
            	e.printStackTrace();
            }finally{
                try {
                    bis.close();
                    dis.close();
                }catch (IOException e) {
                		e.printStackTrace();
                }
            }
            return recipients;
        }        
        private static Recipient readFrom(DataInputStream dis) throws IOException{
        	// Field order must mirror serializeList: email first, then displayName.
        	Recipient recipient = new Recipient();
        	recipient.email = dis.readUTF();
        	recipient.displayName = dis.readUTF();
            return recipient;
        }
    }

}
