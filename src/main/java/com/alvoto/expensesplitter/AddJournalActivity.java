package com.alvoto.expensesplitter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.CustomMemberIconAdapter;
import com.alvoto.expensesplitter.helperclasses.BaseAvatarActivity;
import com.alvoto.expensesplitter.helperclasses.CustomImageUtils;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import java.util.ArrayList;

/**
 * Screen for creating or editing a journal; member rows are written to PEOPLE as soon as they are
 * added or edited, while the journal row itself is written only on submit.
 */
public class AddJournalActivity extends BaseAvatarActivity {
    // Journal details

    SQLiteDatabase db;
    private int journalID;
    private String journalName;
    ArrayList<String> memberList = new ArrayList<>();
    /**
     * Member ids removed in this session; their rows are detached from the journal only when the
     * journal is submitted.
     */
    ArrayList<String> deleteMembers = new ArrayList<>();
    /**
     * Member rows inserted in this session; onDestroy deletes any still listed, so a journal left
     * without submitting leaves no new members behind.
     */
    ArrayList<String> newMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_journal);
            getSupportActionBar().setTitle(R.string.title_activity_add_journal);

            // DB connection
            db = new DatabaseHelper(this).getWritableDatabase();

            // Picking a journal image on tapping the avatar
            findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestImage();
                }
            });

            // Retrieve journal details if editing rather than making a new journal
            if (getIntent().hasExtra("Journal ID")) {
                // The default of 0 is used only if the extra holds no int.
                journalID = getIntent().getIntExtra("Journal ID", 0);
                journalName = getIntent().getStringExtra("Journal Name");

                // Journal name
                EditText journalNameField = findViewById(R.id.new_journal_name);
                journalNameField.setText(journalName);

                // Preparing Members
                // Retrieving members from People table
                Cursor query = DatabaseHelper.getCursorToPeopleTable(new String[]{"JOURNAL_ID"}, new String[]{journalID + ""});
                // The loop advances by count rather than by the return value of moveToNext, so it
                // reads every row only if the cursor starts on the first row.
                for (int i = 0; i < query.getCount(); i++, query.moveToNext()) {
                    // Populating members list
                    memberList.add(query.getString(query.getColumnIndex("_id")));
                }
                query.close();

                // Journal Image
                query = DatabaseHelper.getCursorToJournalTable(new String[]{"_id"}, new String[]{journalID + ""});
                // The IMAGE blob is read without moving the cursor, so the cursor is expected to
                // already sit on the journal row.
                avatarBytes = query.getBlob(query.getColumnIndex("IMAGE"));
                query.close();
                if (avatarBytes != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                    Bitmap circularBmp = CustomImageUtils.getCircularBitmap(bmp, true);
                    // Updating Image
                    ImageView avatar = findViewById(R.id.avatar);
                    avatar.setImageBitmap(circularBmp);
                }
            } else { // New journal
                // Fetching the max journal ID
                Cursor query = db.query("JOURNALS",
                        new String[]{"MAX(_id)"},
                        null, null, null, null, null);
                query.moveToFirst();
                // MAX over an empty table still yields one row holding NULL, which getInt reads as
                // 0, so the first journal gets id 1 here as well.
                if (query.getCount() > 0) {
                    // Example: with journals 1, 2 and 5 stored, the new journal takes id 6.
                    journalID = query.getInt(0) + 1; // Max Journal ID in DB + 1
                } else {
                    journalID = 1;
                }
                query.close();
            }
            // Populating member icons in ListView
            updateMemberListView();
        } catch (NumberFormatException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // These request codes belong to the image picking in the base class and are passed
                // on to it, unless a member whose id is the same code comes back.
                case REQUEST_CAMERA:
                case REQUEST_GALLERY:
                    if (!data.hasExtra("Member ID")) {
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                // Any other request code is a member id, or REQUEST_NEW_MEMBER for a new member;
                // the member screen hands back the id it was opened with, "-1" for a new member.
                default: // Adding/Editing member details to the Array of members
                    String memberId = data.getStringExtra("Member ID");

                    String newName = data.getStringExtra("Member Name");
                    byte[] image = data.getByteArrayExtra("Member Image");

                    putMember(memberId, newName, image);
                    break;
            }

        } else if (resultCode == AddMemberActivity.RESULT_DELETE_MEMBER) {
            // For a delete result the request code is the id of the member that was opened.
            String memberId = Integer.toString(requestCode);
            deleteMembers.add(memberId);
            memberList.remove(memberId);
            updateMemberListView();
        }
    }

    public void onClickAdd(View view) {
        Intent addMemberIntent = new Intent(this, AddMemberActivity.class);
        addMemberIntent.putExtra("Member ID", "-1");
        startActivityForResult(addMemberIntent, AddMemberActivity.REQUEST_NEW_MEMBER);
    }

    protected void putMember(String memberId, String newName, byte[] image) {
        // Saving all member details
        ContentValues cv = new ContentValues();
        cv.put("MEMBER_NAME", newName);
        cv.put("JOURNAL_ID", journalID);
        cv.put("IMAGE", image);
        // "-1" marks a new member, an id no stored member has.
        if (Integer.valueOf(memberId) == -1) { // Add New member
            db.insert("PEOPLE", null, cv);

            // Fetching the last member row of the people table
            Cursor query = DatabaseHelper.getCursorToPeopleTable();
            // The new row is taken to be the last row of the people cursor, which assumes that
            // cursor lists the newest insert last.
            query.moveToLast();
            String newMemberId = query.getString(query.getColumnIndex("_id"));
            query.close();
            memberList.add(newMemberId);

            newMembers.add(newMemberId);
        } else { // Edit existing member
            db.update("PEOPLE", cv, "_id = ?", new String[]{memberId});
        }
        // Refreshing the icon list view
        updateMemberListView();
    }

    protected void updateMemberListView() {
        // Populating the member grid with an "add member" footer button
        ImageView footer_imageview = new ImageView(this);
        footer_imageview.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_add_black_36dp));
        footer_imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        footer_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdd(v);
            }
        });
        // The grid is rebuilt with a fresh adapter on every change so it always mirrors
        // memberList.
        CustomMemberIconAdapter member_list_adapter = new CustomMemberIconAdapter(this, memberList.toArray(new String[memberList.size()]), footer_imageview);

        // Opening the member screen on tapping a member icon
        RecyclerView gridView = findViewById(R.id.member_list_view);
        member_list_adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Intent viewMemberIntent = new Intent(AddJournalActivity.this, AddMemberActivity.class);
                viewMemberIntent.putExtra("Member ID", memberList.get(position));
                // The member id is used as the request code, so onActivityResult can tell which
                // member came back.
                startActivityForResult(viewMemberIntent, Integer.valueOf(memberList.get(position)));
            }
        });
        gridView.setAdapter(member_list_adapter);
        // Four icons per row.
        gridView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
    }

    protected void removeDeletedMembers() {
        // Removing selected members from list of journal members
        ContentValues cv = new ContentValues();
        // Deleted members are not removed from PEOPLE; they are moved to journal -1 and their
        // image is blanked.
        cv.put("JOURNAL_ID", -1);
        cv.put("IMAGE", "");

        try {
            for (String member_id : deleteMembers) {
                // The JOURNAL_ID condition limits the change to members of this journal.
                db.update("PEOPLE", cv, "_id = ? AND JOURNAL_ID = ?", new String[]{member_id, journalID + ""});
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onSubmit(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // A journal needs at least two members; nothing is saved until then.
        if (memberList.size() < 2) {
            Toast.makeText(this, "Please add at least two members", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Detaching deleted members runs first, before the journal row stores the member
                // list.
                removeDeletedMembers();
                // Fetching journal name
                String newJournalName = ((EditText) findViewById(R.id.new_journal_name)).getText().toString();
                // Converting members to String representation
                String membersString = TextUtils.join(",", memberList.toArray(new String[memberList.size()]));
                // Saving journal

                SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("JOURNAL_NAME", newJournalName);
                // Members are stored as a comma-joined list of PEOPLE ids, e.g. "3,7,12".
                cv.put("MEMBERS", membersString);
                cv.put("_id", journalID);
                cv.put("IMAGE", avatarBytes);
                if (getIntent().hasExtra("Journal ID")) {
                    // Updating existing journal
                    db.update("JOURNALS", cv, "_id = ?", new String[]{journalID + ""});
                    Toast.makeText(this, "Journal Modified", Toast.LENGTH_SHORT).show();
                } else { // Adding a new journal
                    db.insert("JOURNALS", null, cv);
                    Toast.makeText(this, "New Journal Added", Toast.LENGTH_SHORT).show();
                }
                db.close();
                // Emptying this list keeps onDestroy from deleting the members just saved with the
                // journal.
                newMembers.clear();
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                Toast.makeText(this, "Error in adding new journal", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                back = super.onOptionsItemSelected(item);
                break;
        }
        return back;
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including configuration changes, so unsaved new members are
        // deleted whenever the activity is torn down.
        if (!newMembers.isEmpty()) // Clearing the newly added members that were discarded
            for (String member : newMembers) { // Deleting the member from the db
                db.delete("PEOPLE", "_id = ?", new String[]{member});
            }
        db.close();

        super.onDestroy();
    }
}
