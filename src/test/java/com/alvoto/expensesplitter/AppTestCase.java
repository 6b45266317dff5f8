package com.alvoto.expensesplitter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a fresh DatabaseHelper instance for each test (its static field
 * outlives a test under Robolectric) and rows stored as the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static SQLiteDatabase database;
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Before
    public void forgetDatabaseHelper() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        database = null;
        requestCodes.clear();
    }

    /** The test's own connection to the app's database. */
    protected static SQLiteDatabase db() {
        if (database == null || !database.isOpen())
            database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        return database;
    }

    /**
     * A new database file with the tables of the earlier database version, whose TRANSACTIONS had
     * no RECEIPT; the caller adds rows, sets version 1 and closes it.
     */
    protected static SQLiteDatabase versionOneDatabase(File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TRANSACTIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, TIME TEXT,"
                + " AMOUNT REAL, PAIDBY TEXT, PAIDFOR TEXT, CATEGORY TEXT, DESCRIPTION TEXT, TYPE TEXT, JOURNAL_ID INTEGER)");
        old.execSQL("CREATE TABLE JOURNALS (_id INTEGER PRIMARY KEY, JOURNAL_NAME TEXT, MEMBERS TEXT, IMAGE BLOB)");
        old.execSQL("CREATE TABLE PEOPLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEMBER_NAME TEXT, JOURNAL_ID INTEGER,"
                + " IMAGE BLOB)");
        old.execSQL("CREATE TABLE CATEGORIES (_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_NAME TEXT, IMAGE BLOB)");
        return old;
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

    /** Builds, as the app's intent asks, the activity that the caller started last. */
    protected static <T extends Activity> T open(Activity caller, Class<T> expected) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, started.intent).setup().get();
        requestCodes.put(activity, started.requestCode);
        idle();
        return activity;
    }

    /** Shows one of the journal screen's tabs, as a swipe does, and returns its view. */
    protected static View tab(JournalActivity journal, int position) {
        ViewPager pager = journal.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Hands the result that a finished activity set back to the activity that started it. */
    protected static void handBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCodes.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Clicks the visible view below root that shows this text, as a user's tap would. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        assertTrue(view.performClick());
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    protected static int count(String table, String where) {
        return (int) DatabaseUtils.queryNumEntries(db(), table, where);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks a picture of the given size for an avatar screen: the avatar's dialog, "Choose from
     * Library" with the storage permission held, and the picker's answer handed back.
     */
    protected static void pickPicture(Activity activity, int width, int height) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", content.getAction() + " " + content.getType());
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().setData(pictureFile(width, height)));
        idle();
    }

    /** A picture in the gallery; Robolectric's MediaStore gives it the hinted size. */
    private static Uri pictureFile(int width, int height) {
        Uri picture = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        ShadowBitmapFactory.provideWidthAndHeightHints(picture, width, height);
        return picture;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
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
