/*
 * Shows a vertical list of test admin rows: onCreate sets the layout, then builds a
 * TestAdminInfoRVAdapter, asks it to refresh its rows and attaches it to the rvTestAdminInfo
 * RecyclerView with a LinearLayoutManager.
 */
package com.telleria.circlehome.ui.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

public class TestAdminInfoActivity extends AppCompatActivity {

    private TestAdminItemAdapter adapter;
    private RecyclerView recyclerView;

    private void setupRecyclerView() {
        this.adapter = new TestAdminInfoRVAdapter(this);
        // The rows are added later, on the main thread, and the adapter then reports them.
        adapter.refresh();
        recyclerView = findViewById(R.id.rvTestAdminInfo);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_admin_info);
        // Runs after setContentView, because findViewById only finds rvTestAdminInfo once the
        // layout is set; before that it returns null and setLayoutManager would throw.
        setupRecyclerView();
    }
}
