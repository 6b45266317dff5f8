/*
 * Tests of the journal screen's menu on a journal "Trip", where Ann paid 30 split evenly with Bob.
 * A second journal, "Flat", must survive the deletion. openTrip stores both and builds
 * JournalActivity from its extras, and answer presses a button on the latest dialog and lets
 * queued work run. Export goes through a permission request, its result, the report file, a
 * confirmation dialog and then a share chooser. Delete goes through a confirm dialog, the end of
 * the screen, the start list and Undo.
 */
package com.alvoto.expensesplitter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The journal screen's menu: export and delete with Undo. */
public class JournalMenuTest extends AppTestCase {

    private static JournalActivity openTrip() {
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob");
        addTransaction(1, "Expense", 30, ids[0] + "#amt30.0", ids[0] + "#amt15.0," + ids[1] + "#amt15.0", "", "");
        addJournal(2, "Flat", null, "Cy", "Di");
        return Robolectric.buildActivity(JournalActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip")).setup().get();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void exportWritesTheReportOnceWritingIsAllowedAndOffersToSendIt() throws Exception {
        JournalActivity journal = openTrip();
        shadowOf(journal).clickMenuItem(R.id.action_export);
        ShadowActivity.PermissionsRequest request = shadowOf(journal).getLastRequestedPermission();
        // Request code 123 must come back unchanged when the result is delivered.
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        File report = new File(Environment.getExternalStorageDirectory(), "Expense Splitter/Report/report_Trip.html");
        // No report is written while writing is not allowed.
        assertFalse(report.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand, with the same code and permission.
        journal.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String html = new String(Files.readAllBytes(report.toPath()));
        assertTrue(html, html.contains("<h1>Trip</h1>") && html.contains("Total expense: 30.0"));
        // Member rows follow the order of member details: index, name, paid directly, settlements
        // paid, total paid, share, settlements received, total received, and balance. Ann's
        // balance is 15 received minus 30 paid = -15, and Bob's is 15 - 0 = 15.
        assertTrue(html, html.contains("<tr><td>1<td>Ann<td>30.0<td>0.0<td>30.0<td>15.0<td>0.0<td>15.0<td>-15.0</tr>"));
        assertTrue(html, html.contains("<tr><td>2<td>Bob<td>0.0<td>0.0<td>0.0<td>15.0<td>0.0<td>15.0<td>15.0</tr>"));
        assertFalse(html, html.contains("$"));
        assertEquals("Report stored in \nsdcard/Expense Splitter/Report",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The positive button wraps an ACTION_SEND of the report file in a chooser.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(journal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(report.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void deletedJournalLeavesTheListUntilUndoBringsItBack() {
        JournalActivity journal = openTrip();
        shadowOf(journal).clickMenuItem(R.id.action_delete_journal);
        // The negative answer still finishes the screen, but both journals stay.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(journal.isFinishing());
        assertEquals(2, count("JOURNALS", null));

        // Rebuilt from the same intent to try the delete again.
        journal = Robolectric.buildActivity(JournalActivity.class, journal.getIntent()).setup().get();
        shadowOf(journal).clickMenuItem(R.id.action_delete_journal);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(journal.isFinishing());
        // Finishing after deletion opens the list, which now holds only Flat.
        JournalListActivity list = open(journal, JournalListActivity.class);
        RecyclerView cards = list.findViewById(R.id.list);
        assertEquals("[, Flat, (2 members)]", texts(cards).toString());
        // The journal, its people and its transactions are all gone.
        assertEquals("0 0 0", count("JOURNALS", "_id = 1") + " " + count("PEOPLE", "JOURNAL_ID = 1") + " "
                + count("TRANSACTIONS", "JOURNAL_ID = 1"));

        // Built again with a saved state, as after a rotation, the list deletes nothing again.
        Robolectric.buildActivity(JournalListActivity.class, list.getIntent()).setup(new Bundle());
        // Undo on the first list restores 1 journal, 2 people and 1 transaction, and the list
        // shows both cards again.
        click(list, "Undo");
        assertEquals("1 2 1", count("JOURNALS", "_id = 1") + " " + count("PEOPLE", "JOURNAL_ID = 1") + " "
                + count("TRANSACTIONS", "JOURNAL_ID = 1"));
        assertEquals(2, cards.getAdapter().getItemCount());
    }
}
