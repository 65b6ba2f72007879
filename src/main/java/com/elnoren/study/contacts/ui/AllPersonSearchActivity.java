/*
 * Loads every stored contact once in onCreate. On each edit of the search box it rebuilds two
 * parallel lists: found, with the matching persons, and names, with their text for the
 * ArrayAdapter. It then refreshes the list. A tap opens PersonalInfoActivity with the puid and uid
 * of the person at the same position in found.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.mine.PersonalInfoActivity;

import app.base.util.StringUtil;
import app.core.base.ui.BaseActivity;
import contact.sync.dao.ContactPersonDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people of the synced contacts whose name (or its pinyin) holds the words typed; a tap opens the person's page.
 */
public class AllPersonSearchActivity extends BaseActivity {
    public ListView listView;
    private final List<ContactPersonInfo> found = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        listView = findViewById(R.id.lv_results);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        // The tapped position indexes found. This works because found and names are cleared and
        // filled together, in the same order and to the same length.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this,
                PersonalInfoActivity.class).putExtra("puid", found.get(position).getPuid()).putExtra("uid", found.get(position).getUid())));
        // Read once, on the main thread. Contacts synced while the screen is open are not searched
        // until it is opened again.
        List<ContactPersonInfo> persons = ContactPersonDao.getInstance(this).getPersons();
        EditText search = findViewById(R.id.et_search);
        search.setHint(R.string.contacts_search_hint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and lowercased, and the name is lowercased too, but the
                // pinyin is compared as stored. For example, typing " Zhang " becomes "zhang",
                // which finds "Zhang San" by name.
                String words = s.toString().trim().toLowerCase();
                found.clear();
                names.clear();
                // An empty or blank query loops over an empty list, so clearing the box empties
                // the results instead of listing everyone.
                for (ContactPersonInfo person : words.isEmpty() ? new ArrayList<ContactPersonInfo>() : persons) {
                    if (StringUtil.nonNull(person.getName()).toLowerCase().contains(words)
                            || StringUtil.nonNull(person.getFullpinyin()).contains(words)) {
                        found.add(person);
                        names.add(person.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
