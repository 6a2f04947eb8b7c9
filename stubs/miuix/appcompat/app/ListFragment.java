// Stand-in for the MIUIX UI library's ListFragment (Xiaomi's UI library, served by no registry): the miuix Fragment
// stand-in holding a list, the ListView of its view whose id is android.R.id.list, as AndroidX's ListFragment has it.
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView listView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener((parent, v, position, id) -> onListItemClick(listView, v, position, id));
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    /** The list's rows; kept until the list's view exists. */
    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /** A tap on a row of the list. */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
