/*
 * Builds a list screen: sets the title from its arguments, opens the downloaded database at the
 * stored dataPath, reads the user's contacts sorted by the column that the category argument
 * names, and fills a one-line list with them.
 */
package com.fenretix.conference2021.ui.BCFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenretix.conference2021.R;
import com.fenretix.conference2021.helper.DatabaseHelper;

/** Contact listing: the "title" argument over the user's scanned contacts, ordered by the "category" column. */
public class NavigationBCFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(getArguments().getString("title"));
        SharedPreferences settings = getActivity().getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
        DatabaseHelper db = new DatabaseHelper(getContext(), settings.getString("dataPath", "none"));
        db.openDataBase();
        // Each row holds one column, the first and last name joined by a space, e.g. Cara and
        // Byrne give "Cara Byrne".
        String[][] contacts = db.getContacts(settings.getInt("userID", 0), getArguments().getString("category"));
        // Closing here is fine because rows has already copied every value out of the cursor.
        db.close();
        ArrayAdapter<String> names = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (String[] contact : contacts) {
            names.add(contact[0]);
        }
        ((ListView) rootView.findViewById(R.id.list)).setAdapter(names);
        return rootView;
    }
}
