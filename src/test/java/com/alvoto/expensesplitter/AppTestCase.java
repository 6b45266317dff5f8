package com.alvoto.expensesplitter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests: a fresh DatabaseHelper instance for each test (its static field
 * outlives a test under Robolectric) and rows stored as the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static SQLiteDatabase database;

    @Before
    public void forgetDatabaseHelper() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        database = null;
    }

    /** The test's own connection to the app's database. */
    protected static SQLiteDatabase db() {
        if (database == null || !database.isOpen())
            database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        return database;
    }

    protected static int addMember(int journalId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("MEMBER_NAME", name);
        cv.put("JOURNAL_ID", journalId);
        return (int) db().insert("PEOPLE", null, cv);
    }

    /** Stores a journal with new members of the given names; returns their ids. */
    protected static int[] addJournal(int journalId, String journalName, byte[] image, String... memberNames) {
        int[] ids = new int[memberNames.length];
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < memberNames.length; i++) {
            ids[i] = addMember(journalId, memberNames[i]);
            members.append(i == 0 ? "" : ",").append(ids[i]);
        }
        ContentValues cv = new ContentValues();
        cv.put("_id", journalId);
        cv.put("JOURNAL_NAME", journalName);
        cv.put("MEMBERS", members.toString());
        cv.put("IMAGE", image);
        db().insert("JOURNALS", null, cv);
        return ids;
    }

    protected static long addTransaction(int journalId, String type, double amount, String paidBy, String paidFor,
                                         String category, String description) {
        ContentValues cv = new ContentValues();
        cv.put("DATE", "01/02/2026");
        cv.put("TIME", "10:00");
        cv.put("AMOUNT", amount);
        cv.put("PAIDBY", paidBy);
        cv.put("PAIDFOR", paidFor);
        cv.put("CATEGORY", category);
        cv.put("DESCRIPTION", description);
        cv.put("TYPE", type);
        cv.put("JOURNAL_ID", journalId);
        return db().insert("TRANSACTIONS", null, cv);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The texts of the visible TextViews below a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
