/*
 * Robolectric tests of the start screen, which lists journals as cards. They cover opening a card,
 * backup and restore from the options menu, the ad row, and first-run hints. The ad row's
 * visibility depends on a start counter kept in shared preferences. Backup and restore work on
 * files under external storage, so those tests grant storage permissions before clicking the menu
 * items. Restore runs as a chain: a confirm dialog, a document picker, then onActivityResult,
 * which pick delivers with the activity paused and resumed around it.
 */
package com.alvoto.expensesplitter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JournalListActivityTest extends AppTestCase {

    @Test
    public void startScreenShowsEveryJournalAsACardThatOpensIt() {
        addJournal(1, "Trip", null, "Ann", "Bob");
        addJournal(2, "Flat", null, "Cy", "Di", "Ed");

        JournalListActivity activity = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        // Lets the cards bind before they are read.
        idle();

        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        String screen = texts(list).toString();
        assertTrue(screen, screen.contains("Trip") && screen.contains("(2 members)"));
        assertTrue(screen, screen.contains("Flat") && screen.contains("(3 members)"));

        // Position 1 is Flat; its tap starts JournalActivity with Flat's id and name as extras.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("Journal ID", -1));
        assertEquals("Flat", opened.getStringExtra("Journal Name"));
    }

    private static File backupFolder() {
        // Backups land in this folder under external storage, and the tests read the files there
        // directly.
        return new File(Environment.getExternalStorageDirectory(), "Expense Splitter/Backup folder");
    }

    @Test
    public void backupCopiesTheDatabaseUnderTodaysDateWithoutOverwriting() throws Exception {
        addJournal(1, "Trip", null, "Ann", "Bob");
        // Granted up front so that the backup can write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_backup);
        // A second backup on the same day.
        shadowOf(list).clickMenuItem(R.id.action_backup);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        byte[] database = Files.readAllBytes(list.getDatabasePath("DATABASE.sqlite").toPath());
        // The first copy is named by today's date and the second gets "(2)" instead of overwriting
        // it; both match the live database byte for byte.
        assertArrayEquals(database, Files.readAllBytes(new File(backupFolder(), today + ".db").toPath()));
        assertArrayEquals(database, Files.readAllBytes(new File(backupFolder(), today + "(2).db").toPath()));
    }

    @Test
    public void restoreReplacesTheDatabaseWithThePickedFile() throws Exception {
        addJournal(1, "Old", null, "Ann", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<JournalListActivity> controller = Robolectric.buildActivity(JournalListActivity.class).setup();
        JournalListActivity list = controller.get();
        shadowOf(list).clickMenuItem(R.id.action_backup);
        // Takes the first file in the folder as the backup just made.
        File backup = backupFolder().listFiles()[0];
        // Added after the backup, so restoring that backup must remove it.
        addJournal(2, "New", null, "Cy", "Di");

        shadowOf(list).clickMenuItem(R.id.action_restore);
        // Restore first asks for confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        // Confirming opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // A cancelled pick leaves both journals in place.
        pick(controller, picker.requestCode, Activity.RESULT_CANCELED, null);
        RecyclerView cards = list.findViewById(R.id.list);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Bytes that are not a database give a toast with the cause, and both journals stay.
        pick(controller, picker.requestCode, Activity.RESULT_OK, served(list, "notes", "Trip notes: Ann owes Bob 5".getBytes()));
        assertEquals("Restore failed.\nCause:Not a database file", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cards.getAdapter().getItemCount());

        pick(controller, picker.requestCode, Activity.RESULT_OK, served(list, "backup", Files.readAllBytes(backup.toPath())));
        // Restoring the backup brings back the state at the time it was made: only Old.
        assertEquals("[, Old, (2 members)]", texts(cards).toString());

        pick(controller, picker.requestCode, Activity.RESULT_OK, versionOneFile());
        // A version 1 file is upgraded on restore. Its journal appears, its 64 expense totals
        // 64.00, and the database then reports version 2.
        assertEquals("[, Old Flat, (2 members)]", texts(cards).toString());
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("64.00", text(open(list, JournalActivity.class), R.id.totalExpense));
        assertEquals(2, SQLiteDatabase.openDatabase(list.getDatabasePath("DATABASE.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).getVersion());
    }

    /** The picker's answer handed back while the list is paused, as when the picker closes. */
    private static void pick(ActivityController<JournalListActivity> controller, int requestCode, int result, Uri file) {
        // Pause, result, then resume, in that order. idle lets the list reload before it is read.
        controller.pause();
        shadowOf(controller.get()).callOnActivityResult(requestCode, result, new Intent().setData(file));
        controller.resume();
        idle();
    }

    /** A document that its provider serves as a plain stream, not as a file. */
    private static Uri served(Activity activity, String name, byte[] bytes) {
        // A content URI whose bytes come only from the registered stream, so restore must read
        // through the content resolver rather than a file path.
        Uri uri = Uri.parse("content://documents/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** A backup made by the earlier database version: "Old Flat", where Ivy paid 64.00 for both. */
    private static Uri versionOneFile() {
        File file = new File(backupFolder(), "version1.db");
        // versionOneDatabase, from the base class, creates the old tables in this file.
        SQLiteDatabase old = versionOneDatabase(file);
        // One journal with members 1 and 2. Ivy pays 64, split 32 each with Jon.
        old.execSQL("INSERT INTO JOURNALS VALUES (1, 'Old Flat', '1,2', NULL)");
        old.execSQL("INSERT INTO PEOPLE VALUES (1, 'Ivy', 1, NULL), (2, 'Jon', 1, NULL)");
        old.execSQL("INSERT INTO TRANSACTIONS VALUES (1, '01/02/2026', '10:00', 64, '1#amt64.0', '1#amt32.0,2#amt32.0',"
                + " '', 'Rent', 'Expense', 1)");
        // Marked as version 1, so restoring it has to upgrade it.
        old.setVersion(1);
        old.close();
        // A file URI, unlike the streams from served.
        return Uri.fromFile(file);
    }

    @Test
    public void thirdStartRequestsAnAdWhoseFailedLoadHidesItsRow() {
        for (int start = 1; start <= 3; start++) {
            JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
            // The first two starts show the ad row. The third requests an ad, and its failed load
            // hides the row.
            assertEquals("start " + start, start < 3 ? View.VISIBLE : View.GONE, list.findViewById(R.id.adLayout).getVisibility());
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.alvoto.expensesplitter", 0);
        // After the three starts the counter reads 4.
        assertEquals(4, prefs.getInt("runInstance", 0));

        addJournal(1, "Trip", null, "Ann", "Bob");
        Intent trip = new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip");
        // JournalActivity reads the same counter, and at 4 its ad row is gone.
        assertEquals(View.GONE, Robolectric.buildActivity(JournalActivity.class, trip).setup().get()
                .findViewById(R.id.adLayout).getVisibility());
        // commit writes the counter before the next activity reads it.
        prefs.edit().putInt("runInstance", 3).commit();
        assertEquals(View.VISIBLE, Robolectric.buildActivity(JournalActivity.class, trip).setup().get()
                .findViewById(R.id.adLayout).getVisibility());
    }

    private static ShowcaseView hint(Activity activity) {
        // Hints are added as ShowcaseView children of the content view; the result is null when
        // there is none.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ShowcaseView)
                return (ShowcaseView) content.getChildAt(i);
        return null;
    }

    @Test
    public void firstRunHintsShowOnlyUntilDismissed() {
        addJournal(1, "Trip", null, "Ann", "Bob");
        Intent trip = new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip");
        // On the first start, both screens show their hint.
        Activity[] first = {Robolectric.buildActivity(JournalListActivity.class).setup().get(),
                Robolectric.buildActivity(JournalActivity.class, trip).setup().get()};
        for (Activity activity : first) {
            assertTrue(hint(activity).isShowing());
            // A touch released at (1, 1) dismisses the hint; idle lets the dismissal finish.
            hint(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
        }
        // Built again, neither screen shows a hint, whether it is absent or hidden.
        Activity[] next = {Robolectric.buildActivity(JournalListActivity.class).setup().get(),
                Robolectric.buildActivity(JournalActivity.class, trip).setup().get()};
        for (Activity activity : next)
            assertTrue(hint(activity) == null || !hint(activity).isShowing());
    }
}
