package setuputils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The address suggestions under the login page's address field: the page fills getItems() and the
 * drop-down shows all of them as they are (the page has matched them to the typed text already).
 * Named under its truncated package as its callers import it.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {
    private final List<String> items;

    public SuggestionAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    private SuggestionAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
