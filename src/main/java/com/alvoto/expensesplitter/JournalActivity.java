/*
 * Shows one journal. It reads the journal's id and name from the launching intent and loads its
 * header picture, tinting the app bar from it. It then rebuilds every member's balance from the
 * stored transactions, hands the members to the tabbed pager, and fills in the total and
 * per-member average of expenses. The db field is opened in onStart and closed at the end of
 * initMembers, so initMembers must run before initTabLayout and calculateExpenses, which both rely
 * on the members array it fills. The add button and the edit and delete items pass the journal id
 * and name on as intent extras, and export writes an HTML report to external storage once the
 * write permission is held. Every start re-reads the name from the journal's row, so a rename
 * shows on return.
 */
package com.alvoto.expensesplitter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.ViewPagerAdapter;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;
import com.alvoto.expensesplitter.helperclasses.Member;
import com.alvoto.expensesplitter.helperclasses.PermissionsManager;
import com.alvoto.expensesplitter.helperclasses.ReportExporter;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JournalActivity extends AppCompatActivity {

    /**
     * Opened in onStart and closed at the end of initMembers, so it is not usable afterwards;
     * calculateExpenses opens its own connection for that reason.
     */
    SQLiteDatabase db;
    /**
     * One entry per PEOPLE row of this journal, in query order, with every transaction's credits
     * and debits already applied; shared with the pager fragments and the report exporter.
     */
    private Member[] members;
    /**
     * Read from the "Journal ID" extra on every start; it defaults to 0 when the extra is absent.
     */
    private int journalID;
    public String journalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ad container follows the load outcome: it is removed from the layout when a load
        // fails and shown when one succeeds.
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

        // The run counter is only read here, while JournalListActivity raises it, so ads are
        // requested only after the stored count has passed 3.
        if(getSharedPreferences("com.alvoto.expensesplitter", MODE_PRIVATE).getInt("runInstance", 1) > 3) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // The id given to singleShot is what the showcase library uses to remember a dismissed
        // hint, so the tip over the add button is not shown on every open.
        new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(findViewById(R.id.fab)))
                .setContentTitle("Add transaction")
                .setContentText("Click this button to add a transaction")
                .singleShot(33)
                .hideOnTouchOutside()
                .build();
    }

    /**
     * Looks up the platform dimension status_bar_height by name; when the lookup gives id 0 the
     * result stays 0, otherwise it is that size in pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * All loading is done here rather than in onCreate, so returning from the add or edit screens
     * re-reads the journal, its members and its totals.
     */
    @Override
    protected void onStart() {
        super.onStart();
        journalID = getIntent().getIntExtra("Journal ID", 0);
        journalName = getIntent().getStringExtra("Journal Name");

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(journalName);

        try {
            SQLiteOpenHelper databaseHelper = new DatabaseHelper(this);
            db = databaseHelper.getReadableDatabase();
            // Fetches only the IMAGE column of this journal; if no row matches, getBlob throws,
            // and the catch below shows the message and skips member, tab and total setup.
            Cursor cursorToJournalTable = db.query("JOURNALS", new String[]{"IMAGE"}, "_id = ?", new String[]{"" + journalID}, null, null, null);
            cursorToJournalTable.moveToFirst();
            byte[] imageBytes=cursorToJournalTable.getBlob(0);
            cursorToJournalTable.close();
            // The name is re-read from the row too, so a rename on the edit screen shows on return.
            cursorToJournalTable = DatabaseHelper.getCursorToJournalTable(new String[]{"_id"}, new String[]{"" + journalID});
            journalName = cursorToJournalTable.getString(1);
            cursorToJournalTable.close();
            collapsingToolbar.setTitle(journalName);

            // The translucent status bar flag needs API 19, so older devices keep the default bar.
            if(Build.VERSION.SDK_INT >= 19) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // A null blob means the journal has no picture: the header image view is removed and
            // the default colours stay.
            if(imageBytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ImageView mImageView = findViewById(R.id.groupimageView);
                mImageView.setImageBitmap(bmp);

                Palette palette = Palette.from(bmp).generate();
                // Takes the picture's dark vibrant swatch, or the app's primary colour when the
                // palette finds none, and applies it to the collapsed scrim, the app bar and both
                // border strips so they match.
                int color = palette.getDarkVibrantColor(ContextCompat.getColor(this, R.color.colorPrimary));
                collapsingToolbar.setContentScrimColor(color);
                findViewById(R.id.app_bar_layout).setBackgroundColor(color);
                findViewById(R.id.tab_bar_border).setBackgroundColor(color);
                findViewById(R.id.bottom_bar_border).setBackgroundColor(color);

            }
            else {
                findViewById(R.id.groupimageView).setVisibility(View.GONE);
            }

            // Order matters: initMembers fills members and closes db, initTabLayout puts members
            // into the fragments' bundle, and calculateExpenses divides by members.length.
            initMembers();
            initTabLayout();
            calculateExpenses();
        }
        catch (Exception ex) {
            // Any failure while loading is reported only by its message; whatever was set before
            // the exception stays on screen.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sums AMOUNT over this journal's rows whose TYPE is "Expense", so settlements are left out;
     * e.g. expenses of 30 and 45 shared by 3 members show 75.00 and 25.00.
     */
    private void calculateExpenses() {
        // A fresh connection is needed because initMembers has already closed the db field.
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();

        Cursor cursor = db.query("TRANSACTIONS",
                new String[]{"SUM(AMOUNT) AS TOTAL"},
                "JOURNAL_ID = ? AND TYPE = ?", new String[]{ ""+journalID, "Expense"}, null, null, null);
        cursor.moveToFirst();
        // SUM over no rows is SQL NULL, which Android's SQLite cursor reads as 0, so an empty
        // journal shows 0.00; with no members the average is a double division by zero and shows a
        // non-numeric value instead of throwing.
        double total = cursor.getDouble(0);
        ((TextView)findViewById(R.id.totalExpense)).setText(String.format("%.02f" , total));
        ((TextView)findViewById(R.id.averageExpense)).setText(String.format("%.02f" , total/members.length));
        cursor.close();
        db.close();
    }

    /**
     * Builds one Bundle with the journal id, name and the member array and gives it to a new
     * ViewPagerAdapter, so the fragments see the balances as computed on this start.
     */
    private void initTabLayout() {
        //Initializing the tablayout
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        Bundle journalDetails = new Bundle();
        journalDetails.putInt("Journal ID", journalID);
        journalDetails.putString("Journal Name", journalName);
        // The Member array is stored as a Serializable, so Member objects must stay serializable
        // for the bundle to be saved.
        journalDetails.putSerializable("Members", members);

        //Creating our pager adapter
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), journalDetails);

        //Adding adapter to pager
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        //Linking the tabs with the pager
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds members from the PEOPLE rows, then replays every transaction of the journal onto
     * them: each payer is credited and each sharer debited with their own amount.
     */
    private void initMembers() {
        Cursor cursor = db.query("PEOPLE", new String[]{"_id", "MEMBER_NAME", "IMAGE"},"JOURNAL_ID = ?", new String[]{""+journalID}, null, null, null);
        cursor.moveToFirst();
        // Sized from the row count, so a journal with no people gets an empty array and every
        // transaction below matches nobody.
        members = new Member[cursor.getCount()];

        for(int i = 0; i < cursor.getCount(); i++) {
            byte[] image = cursor.getBlob(2);
            // The _id column is read as text and parsed back to an int for the Member constructor.
            members[i] = new Member(Integer.valueOf(cursor.getString(0)), cursor.getString(1), image);
            cursor.moveToNext();
        }
        cursor.close();

        cursor = db.query("TRANSACTIONS",
                new String[]{"PAIDBY", "PAIDFOR", "TYPE"}, "JOURNAL_ID = ?", new String[]{""+journalID}, null, null ,null);
        cursor.moveToFirst();
        for(int i =0; i<cursor.getCount(); i++) {
            // PAIDBY and PAIDFOR hold comma-separated entries of the form name#amtamount; e.g.
            // "X#amt30,Y#amt20" splits into X with 30 and Y with 20.
            String[] paidByMembers = cursor.getString(0).split(",");
            String[] sharedByMembers = cursor.getString(1).split(",");

            for(int j = 0; j<paidByMembers.length; j++) {
                String[] member_amount = paidByMembers[j].split("#amt");
                for(Member member : members) {
                    // Each name part is compared through Member.equals, and only the first match
                    // takes the amount because of the break; a name that matches no member is
                    // skipped.
                    if (member.equals(member_amount[0])) {
                        // Rows whose TYPE is "Expense" are recorded as DIRECT, and every other
                        // type as SETTLEMENT.
                        member.addCredit(Double.valueOf(member_amount[1]),
                                cursor.getString(2).equals("Expense") ? Member.transactionType.DIRECT : Member.transactionType.SETTLEMENT);
                        break;
                    }
                }
            }

            // Same parsing for the sharers, recorded as debits, so a member who both paid and
            // shared receives both entries.
            for(int j = 0; j<sharedByMembers.length; j++) {
                String[] member_amount = sharedByMembers[j].split("#amt");
                for(Member member : members) {
                    if (member.equals(member_amount[0])) {
                        member.addDebit(Double.valueOf(member_amount[1]),
                                cursor.getString(2).equals("Expense") ? Member.transactionType.DIRECT : Member.transactionType.SETTLEMENT);
                        break;
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Closes the connection opened in onStart; any later query in this activity has to open
        // its own.
        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_journal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes the same two extras this activity reads in onStart, so the add screen knows which
     * journal to write to.
     */
    public void onClickFab(View view) {
        Intent intent=new Intent(this, AddTransactionActivity.class);
        intent.putExtra("Journal ID", journalID);
        intent.putExtra("Journal Name", journalName);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.action_export:
                // A true result is taken as the permission already being held and exports at once;
                // otherwise the export is started from onRequestPermissionsResult.
                result = PermissionsManager.requestIfNotGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(result)
                    exportReport();
                break;
            case R.id.action_edit_journal:
                Intent intent = new Intent(JournalActivity.this, AddJournalActivity.class);
                intent.putExtra("Journal ID", journalID);
                intent.putExtra("Journal Name", journalName);
                startActivity(intent);
                break;
            case R.id.action_delete_journal:
                deleteJournal();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Only PermissionsManager's request code with a first result of granted starts the export; a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportReport();
                }
                break;
        }
    }



    /**
     * Copies the report_template.html asset byte for byte into a file named after the journal
     * under the external Expense Splitter/Report folder, then has ReportExporter write the
     * members' figures into that file.
     */
    protected void exportReport() {
        try {
            InputStream inputStream = getAssets().open("report_template.html");

            File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Expense Splitter/Report");

            // The mkdirs result is not checked; an existing folder is fine, and a folder that
            // cannot be made surfaces as an IOException from FileOutputStream.
            sd.mkdirs();

            // The journal name forms the file name, so exporting the same journal again overwrites
            // the earlier report.
            final File out = new File(sd, "report_" + journalName + ".html");
            // Both streams are closed even when the copy fails.
            try (InputStream template = inputStream; OutputStream outputStream = new FileOutputStream(out)) {
                byte[] buffer = new byte[1024];
                int numberOfBytesRead;

                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                while ((numberOfBytesRead = template.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, numberOfBytesRead);
                }

                outputStream.flush();
            }

            ReportExporter reportExporter = new ReportExporter(journalName, members);
            // A false result is shown as missing external storage, while an IOException from the
            // copy above goes to the catch instead.
            if (reportExporter.export(out, ReportExporter.ReportType.HTML)) {
                Toast.makeText(JournalActivity.this, "Export successful", Toast.LENGTH_SHORT).show();
                AlertDialog alertDialog = new AlertDialog.Builder(JournalActivity.this)
                        .setTitle("Export successful").setMessage("Report stored in \nsdcard/Expense Splitter/Report")
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Expense Splitter Report");
                                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + out));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find attached report generated from Expense Splitter");

                                startActivity(Intent.createChooser(emailIntent, "Choose email client"));
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();

                alertDialog.show();
            }
            else {
                Toast.makeText(JournalActivity.this, "External storage not found", Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException ioe) {
            Toast.makeText(JournalActivity.this, "Export failed.\nCause:"+ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes nothing itself: on Yes it starts JournalListActivity with a deletion extra plus the
     * id and name, and that activity removes the rows and offers undo; either answer finishes this
     * screen.
     */
    protected void deleteJournal() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.delete_warning)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            Intent intent = new Intent(JournalActivity.this, JournalListActivity.class);
                            intent.putExtra("Delete Journal", true);
                            intent.putExtra("Journal ID", journalID);
                            intent.putExtra("Journal Name", journalName);
                            startActivity(intent);
                            finish();
                        }
                        catch (Exception e) {
                            Toast.makeText(JournalActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        alertDialog.show();
    }
}
