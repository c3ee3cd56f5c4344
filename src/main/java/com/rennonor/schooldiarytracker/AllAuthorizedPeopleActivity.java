/*
 * Shows a vertical list of the guardians passed in the launching intent, bound through
 * AuthorizedPeopleAdapter with its flag set to false.
 */
package com.rennonor.schooldiarytracker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rennonor.schooldiarytracker.adaptor.AuthorizedPeopleAdapter;
import com.rennonor.schooldiarytracker.models.GuardiansModel;

import java.util.List;

/**
 * Lists the people allowed to take a child, passed in as "authorizedPersonData".
 */
public class AllAuthorizedPeopleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_view);
        setTitle("Authorized people");
        // The cast is unchecked, so the extra must be a List of GuardiansModel. If the extra is
        // missing, the list is null and goes straight to the adapter.
        @SuppressWarnings("unchecked")
        List<GuardiansModel> guardians = (List<GuardiansModel>) getIntent().getSerializableExtra("authorizedPersonData");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AuthorizedPeopleAdapter(this, guardians, false));
    }
}
