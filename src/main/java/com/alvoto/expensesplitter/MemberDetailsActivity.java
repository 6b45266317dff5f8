/*
 * Shows a journal's members in a scrollable list, with an up button that closes the screen.
 * onCreate reads the journal ID, the journal name and a serialized members array from the
 * launching intent. onResume builds a fresh adapter over that array each time the screen comes
 * back to the front. It then scrolls to the position the intent carries.
 */
package com.alvoto.expensesplitter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.alvoto.expensesplitter.adapters.CustomMemberDetailsAdapter;
import com.alvoto.expensesplitter.helperclasses.Member;

public class MemberDetailsActivity extends AppCompatActivity {
    private String journalName;
    private int journalID;
    private Member[] members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_child_recycler_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 is what the field holds when the intent has no journal ID.
        journalID = getIntent().getIntExtra("Journal ID", -1);
        journalName = getIntent().getStringExtra("Journal Name");
        getSupportActionBar().setTitle(journalName);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The extra comes back as Object[], so each element is cast to Member one at a time into a
        // Member array of the same length.
        Object[] memberObjects = (Object[]) getIntent().getSerializableExtra("Members");
        members = new Member[memberObjects.length];
        for (int i = 0; i < memberObjects.length; i++) {
            members[i] = (Member) memberObjects[i];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecyclerView memberlist = findViewById(R.id.list);
        CustomMemberDetailsAdapter customAdapter = new CustomMemberDetailsAdapter(this, members);
        memberlist.setAdapter(customAdapter);
        memberlist.setLayoutManager(new LinearLayoutManager(this));
        // With no Position extra the list scrolls to 0, its first row.
        memberlist.scrollToPosition(getIntent().getIntExtra("Position", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
