/*
 * Lists all journals in a two-column staggered grid, querying the JOURNALS table again each time
 * the screen resumes. Every creation raises a shared run counter that gates ad loading here and in
 * JournalActivity. Menu items back up the SQLite file to external storage or restore it from a
 * document the user picks, each behind a storage permission, and chosenTask records which one to
 * run after the permission dialog. When started with a deletion extra, it copies the journal's
 * rows into backup tables, deletes them and offers an Undo that copies them back.
 */
package com.alvoto.expensesplitter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.CustomJournalListAdapter;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;
import com.alvoto.expensesplitter.helperclasses.PermissionsManager;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class JournalListActivity extends AppCompatActivity {

    /**
     * Shared by the list query, the deletion and its Undo action; both onResume and
     * submitForDeletion assign it.
     */
    SQLiteDatabase db;
    /**
     * Backs the list adapter, so it stays open while the list is shown and is closed only before a
     * new query or in onDestroy.
     */
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_list);

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.app_name);

        //Initiate firebase analytics
        FirebaseAnalytics.getInstance(this);

        AdView mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                findViewById(R.id.adLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            }
        });
        SharedPreferences prefs = getSharedPreferences("com.alvoto.expensesplitter", MODE_PRIVATE);
        int runInstance = prefs.getInt("runInstance", 1);
        // The counter starts at 1 and is raised before the check; e.g. the first launch stores 2,
        // the second 3, and the third stores 4 and is the first to request an ad.
        prefs.edit().putInt("runInstance", ++runInstance).commit();
        if(runInstance > 3) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // The singleShot id differs from the journal screen's so each hint is remembered on its
        // own; the showcase's button is hidden, so the hint closes only by a touch outside.
        new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(findViewById(R.id.fab)))
                .setContentTitle("Add new journal")
                .setContentText("Click this button to add a journal")
                .hideOnTouchOutside()
                .singleShot(23)
                .build().hideButton();

        // Set by JournalActivity's delete confirmation; a missing id falls back to -1. A recreated
        // screen (e.g. after a rotation) has a saved state and deletes nothing again.
        if(savedInstanceState == null && getIntent().hasExtra(getString(R.string.delete_journal))) {
            submitForDeletion(getIntent().getIntExtra("Journal ID", -1), getIntent().getStringExtra("Journal Name"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the previous cursor and connection first, since every resume opens new ones for a
        // new adapter; a deletion may have opened the connection without a cursor.
        closeQuery();
        RecyclerView journalList = findViewById(R.id.list);

        try {
            SQLiteOpenHelper databaseHelper = new DatabaseHelper(this);
            db = databaseHelper.getReadableDatabase();

            // All journals, with no filter or order; the adapter reads the id, name, members and
            // image columns.
            cursor = db.query("JOURNALS", new String[]{"_id", "JOURNAL_NAME", "MEMBERS", "IMAGE"},
                    null, null, null, null, null);
            
            CustomJournalListAdapter adapter = new CustomJournalListAdapter(this, cursor);
            journalList.setAdapter(adapter);
            journalList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either field is still null when onResume's query failed.
        closeQuery();
    }

    /** Closes the list's cursor and connection, each only if it was opened. */
    private void closeQuery() {
        if(cursor != null)
            cursor.close();
        if(db != null)
            db.close();
    }

    public void onClickFab(View view) {
        Intent intent=new Intent(this, AddJournalActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_journal_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 0 means backup and 1 means restore; onRequestPermissionsResult reads this and ignores the
     * request code.
     */
    int chosenTask;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.action_backup:
                // chosenTask is set before any permission reply can arrive, because the reply
                // comes back through a later callback.
                result = PermissionsManager.requestIfNotGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                chosenTask = 0;
                if(result)
                    backupDatabaseToSDCard();
                break;
            case R.id.action_restore:
                chosenTask = 1;
                // Restore only reads the picked file, so it asks for read permission rather than
                // write.
                result = PermissionsManager.requestIfNotGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(result)
                    restoreDatabaseFromSDCard();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (chosenTask) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backupDatabaseToSDCard();
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restoreDatabaseFromSDCard();
                }
                break;
        }
    }

    /**
     * Copies the app's database file unchanged into the external Backup folder under a date-based
     * name.
     */
    private void backupDatabaseToSDCard() {
        try {
            Toast.makeText(this, "Backup Started", Toast.LENGTH_SHORT).show();
            File sd = new File(Environment.getExternalStorageDirectory(), "Expense Splitter/Backup folder/");
            sd.mkdirs();
            // canWrite is false when the folder could not be made or storage is unavailable, and
            // that case is reported as missing storage.
            if (sd.canWrite()) {
                File currDB = getDatabasePath(DatabaseHelper.DB_Name);
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from zero, hence the +1; the name is year-month-day with a
                // two-digit month and day.
                String currentDate = String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                File targetDB = new File(sd, currentDate + ".db");
                // An existing name gets a counter: the second backup on a day is named with (2),
                // the next with (3), and so on, so no backup is overwritten.
                int i = 2;
                while (targetDB.exists()) {
                    targetDB = new File(sd, currentDate + "(" + i++ + ").db");
                }
                // Copies the whole source, by its size, starting at position 0 of the target; both
                // channels are closed even when the copy fails.
                try (FileChannel src = new FileInputStream(currDB).getChannel();
                     FileChannel dst = new FileOutputStream(targetDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(this, "Database saved in sdcard\\Expense Splitter\\Backup folder", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, "External storage not found", Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException ioe) {
            Toast.makeText(this, "Backup failed.\nCause:"+ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only asks for confirmation and opens the system document picker; the copy itself happens in
     * onActivityResult once a file is picked.
     */
    private void restoreDatabaseFromSDCard() {
        new AlertDialog.Builder(this)
            .setTitle("WARNING!")
                .setMessage("All current journals will be deleted after restore. Sure to proceed?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent fileChooserIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        fileChooserIntent.setType("*/*");
                        startActivityForResult(fileChooserIntent, REQUEST_DATABASE_FILE);
                    }})
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }}).show();
    }

    /**
     * Request code that ties the picker's result back to the restore.
     */
    private final static int REQUEST_DATABASE_FILE = 1801;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code does nothing.
        if (requestCode == REQUEST_DATABASE_FILE && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();

                // The picked stream is read as a stream, whatever the provider serves, and its bytes
                // replace the database file in place: only a file that starts with SQLite's header,
                // and only once the list's own cursor and connection are closed.
                try (InputStream backupDB = getContentResolver().openInputStream(uri)) {
                    File targetDB = getDatabasePath(DatabaseHelper.DB_Name);
                    byte[] buffer = new byte[1024];
                    new DataInputStream(backupDB).readFully(buffer, 0, 16);
                    if (!new String(buffer, 0, 16, "US-ASCII").equals("SQLite format 3\0"))
                        throw new IOException("Not a database file");
                    closeQuery();
                    try (OutputStream dst = new FileOutputStream(targetDB)) {
                        for (int bytesRead = 16; bytesRead != -1; bytesRead = backupDB.read(buffer))
                            dst.write(buffer, 0, bytesRead);
                    }
                }
                // The list is rebuilt from the restored file in onResume, which runs after this
                // result is delivered.
                Toast.makeText(JournalListActivity.this, "Restore successful", Toast.LENGTH_SHORT).show();
            }
            catch (IOException ioe) {
                Toast.makeText(JournalListActivity.this, "Restore failed.\nCause:"+ioe.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the journal, its transactions and its people into three _BAK tables, then deletes the
     * originals; the copies remain until the next deletion drops them, so only the latest deletion
     * can be undone.
     */
    public void submitForDeletion(int journalID, String journalName) {
        db = new DatabaseHelper(this).getWritableDatabase();
        // Dropped first because CREATE TABLE ... AS fails when the table already exists.
        db.execSQL("DROP TABLE IF EXISTS JOURNAL_TABLE_BAK");
        db.execSQL("DROP TABLE IF EXISTS TRANSACTION_TABLE_BAK");
        db.execSQL("DROP TABLE IF EXISTS PEOPLE_TABLE_BAK");
        // CREATE TABLE AS with SELECT * keeps the source's column order, which the Undo inserts
        // depend on.
        db.execSQL("CREATE TABLE JOURNAL_TABLE_BAK AS SELECT * FROM JOURNALS WHERE _id = " + journalID);
        db.execSQL("CREATE TABLE TRANSACTION_TABLE_BAK AS SELECT * FROM TRANSACTIONS WHERE JOURNAL_ID = " + journalID);
        db.execSQL("CREATE TABLE PEOPLE_TABLE_BAK AS SELECT * FROM PEOPLE WHERE JOURNAL_ID = " + journalID);
        db.delete("JOURNALS", "_id = ?", new String[]{""+journalID});
        db.delete("TRANSACTIONS", "JOURNAL_ID = ?", new String[]{""+journalID});
        db.delete ("PEOPLE", "JOURNAL_ID = ?", new String[]{""+journalID});

        Snackbar.make(findViewById(R.id.journal_list_base_layout), "Journal: " + journalName + " deleted",
                Snackbar.LENGTH_LONG).setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts under the names from DatabaseHelper.getColumnNames, which must list the
                // columns in table order for SELECT * to line up; restored rows keep their old
                // ids.
                db.execSQL("INSERT INTO JOURNALS("
                        + TextUtils.join(",", DatabaseHelper.getColumnNames("JOURNALS"))
                        + ") SELECT * FROM JOURNAL_TABLE_BAK");
                db.execSQL("INSERT INTO TRANSACTIONS("
                        + TextUtils.join(",", DatabaseHelper.getColumnNames("TRANSACTIONS"))
                        + ") SELECT * FROM TRANSACTION_TABLE_BAK");
                db.execSQL("INSERT INTO PEOPLE("
                        + TextUtils.join(",", DatabaseHelper.getColumnNames("PEOPLE"))
                        + ") SELECT * FROM PEOPLE_TABLE_BAK");
                // Runs the list query again so the restored journal reappears; onResume first
                // closes the current cursor and the db field.
                onResume();
            }
        }).show();
    }
}
