/*
 * Item-click listener for a SearchView suggestion list that passes the clicked position to
 * SearchView.onItemClicked with 0 and null for the other arguments, ignoring the row id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public class SuggestionClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final SearchView searchView;

    public SuggestionClickListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        searchView.onItemClicked(position, 0, null);
    }
}
