/*
 * Creates and upgrades the app's SQLite database and provides static read helpers over its tables.
 * The first DatabaseHelper constructed becomes the shared instance that every static method uses,
 * so one must exist before any of them is called. onCreate builds the transactions, journals,
 * people and categories tables. onUpgrade rebuilds the transactions table with the current schema
 * and copies the old rows across. The cursor methods return cursors already moved to the first
 * row; the caller owns them and must close them.
 */
package com.alvoto.expensesplitter.helperclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * This class contains functions which provides methods to access the tables by name. It can
 * be considered as interface between actual database and rest of the application
 */

public class DatabaseHelper extends SQLiteOpenHelper {
  public static final String TRANSACTION_TABLE_NAME = "TRANSACTIONS";
  public static final String LIST_OF_JOURNAL_TABLE_NAME = "JOURNALS";
  public static final String LIST_OF_PEOPLE_TABLE_NAME = "PEOPLE";
  public static final String LIST_OF_CATEGORY_TABLE_NAME = "CATEGORIES";
  public static final String DB_Name = "DATABASE.sqlite";
  /**
   * When this value is raised, SQLiteOpenHelper calls onUpgrade on an existing database the next
   * time it is opened.
   */
  private static final int DB_VERSION =2;
  /**
   * Shared by onCreate and onUpgrade, so new and upgraded databases get the same transactions
   * schema. getColumnNames must list exactly these columns in the same order.
   */
  static final String createTransactionsTableCmd="CREATE TABLE "+TRANSACTION_TABLE_NAME+" (" +
              "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "DATE TEXT," +
              "TIME TEXT," +
              "AMOUNT REAL," +
              "PAIDBY TEXT," +
              "PAIDFOR TEXT," +
              "CATEGORY TEXT," +
              "DESCRIPTION TEXT," +
              "TYPE TEXT," +
              "JOURNAL_ID INTEGER," +
              "RECEIPT BLOB);";
  /**
   * Set only by the first constructor call; later instances do not replace it.
   */
  private static DatabaseHelper instance;
  Context context;

  public DatabaseHelper(Context contextLocal) {
    super(contextLocal, DB_Name, null, DB_VERSION);
    context=contextLocal;
    if (instance==null) {
      instance=this;
    }
  }



  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    try {
      sqLiteDatabase.execSQL(createTransactionsTableCmd);

      String createJournalsTableCmd = "CREATE TABLE " + LIST_OF_JOURNAL_TABLE_NAME + " (" +
              "_id INTEGER PRIMARY KEY," +
              "JOURNAL_NAME TEXT," +
              "MEMBERS TEXT," +
              "IMAGE BLOB);";
      sqLiteDatabase.execSQL(createJournalsTableCmd);

      String createPeopleTableCmd = "CREATE TABLE " + LIST_OF_PEOPLE_TABLE_NAME + " (" +
              "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "MEMBER_NAME TEXT," +
              "JOURNAL_ID INTEGER," +
              "IMAGE BLOB);";
      sqLiteDatabase.execSQL(createPeopleTableCmd);

      String createCategoriesTableCmd = "CREATE TABLE " + LIST_OF_CATEGORY_TABLE_NAME + " (" +
              "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "CATEGORY_NAME TEXT," +
              "IMAGE BLOB);";
      sqLiteDatabase.execSQL(createCategoriesTableCmd);
    } catch (Exception e) {
    }
  }

  /**
   * Returns the name of the member with this _id, or "" when no row matches. If the query throws,
   * it shows a toast with the error and returns null.
   */
  public static String getMemberNameById(String idString) {
    String memberName=null;
    try {
      Cursor cursor = instance.getReadableDatabase().query(LIST_OF_PEOPLE_TABLE_NAME, new String[]{"MEMBER_NAME"}, "_id = ?", new String[]{idString}, null, null, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        memberName = cursor.getString(0);
      }
      else
        memberName="";
      cursor.close();
    } catch (Exception e) {
      Toast.makeText(instance.context,e.getMessage(),Toast.LENGTH_SHORT).show();
    }
    return memberName;
  }

  /**
   * Returns the IMAGE blob of the member with this _id. It returns null when no row matches, when
   * the column is null, or when the query throws.
   */
  public static byte[] getMemberImageById(String idString) {
    byte[] image=null;
    try {
      Cursor cursor = instance.getReadableDatabase().query(LIST_OF_PEOPLE_TABLE_NAME, new String[]{"IMAGE"}, "_id = ?", new String[]{idString}, null, null, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        image = cursor.getBlob(0);
      }
      cursor.close();
    } catch (Exception e) {
      Toast.makeText(instance.context,e.getMessage(),Toast.LENGTH_SHORT).show();
    }
    return image;
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
      sqLiteDatabase.execSQL("ALTER TABLE " + TRANSACTION_TABLE_NAME +
                      " RENAME TO " + TRANSACTION_TABLE_NAME+"_old");
      sqLiteDatabase.execSQL(createTransactionsTableCmd);
      String[] newTableColumns=getColumnNames(TRANSACTION_TABLE_NAME);
      String newColumns=TextUtils.join(",",newTableColumns);

      // newColumns is "_id,DATE,...,JOURNAL_ID,RECEIPT"; removing ",RECEIPT" gives the column list
      // used on both sides of the INSERT ... SELECT.
      sqLiteDatabase.execSQL("INSERT INTO " +TRANSACTION_TABLE_NAME+"("+newColumns.replace(",RECEIPT","")+") " +
              "SELECT " +newColumns.replace(",RECEIPT","") +
              " FROM " +TRANSACTION_TABLE_NAME+"_old");
      sqLiteDatabase.execSQL("DROP TABLE " +TRANSACTION_TABLE_NAME+"_old");
  }


  /**
   * Returns the column list used in queries for a table name. CATEGORIES and any unknown name give
   * null.
   */
  public static String[] getColumnNames(String tableName){
    String[] columns=null;
    switch (tableName){
      case TRANSACTION_TABLE_NAME:
        columns= new String[]{"_id", "DATE",
                "TIME", "AMOUNT", "PAIDBY",
                "PAIDFOR", "CATEGORY",
                "DESCRIPTION", "TYPE",
                "JOURNAL_ID","RECEIPT"};
        break;
      case LIST_OF_JOURNAL_TABLE_NAME:
        columns = new String[]{"_id", "JOURNAL_NAME","MEMBERS","IMAGE"};
        break;
      case LIST_OF_PEOPLE_TABLE_NAME:
        columns = new String[]{"_id", "MEMBER_NAME","JOURNAL_ID","IMAGE"};
        break;
    }

    return columns;
  }

  public static Cursor getCursorToJournalTable(){
    return getCursorToJournalTable(null,null);
  }

  /**
   * Builds an AND of equality tests from the column names in whereclauseTokens, each bound to the
   * value at the same index in whereclauseValues. For example, {"_id","JOURNAL_NAME"} gives "_id =
   * ? AND JOURNAL_NAME = ?". Null tokens select all rows. When tokens are given, the array must be
   * non-empty and the two arrays must have the same length.
   */
  public static Cursor getCursorToJournalTable(String[] whereclauseTokens,String[] whereclauseValues){
    String whereClause=null;

    if (whereclauseTokens!=null) {
      whereClause = whereclauseTokens[0] + " = ?";
      for (int i = 1; i < whereclauseTokens.length; i++) {
        whereClause += " AND " + whereclauseTokens[i] + " = ?";
      }
    }

    String [] columns=DatabaseHelper.getColumnNames(DatabaseHelper.LIST_OF_JOURNAL_TABLE_NAME);
    Cursor cursor=instance.getReadableDatabase().query(DatabaseHelper.LIST_OF_JOURNAL_TABLE_NAME, columns,whereClause,whereclauseValues,null,null,null);
    // Leaves the cursor on the first row, or past the end if there are no rows.
    cursor.moveToFirst();
    return cursor;
  }

  public static Cursor getCursorToPeopleTable(){
    return getCursorToPeopleTable(null,null);
  }

  /**
   * Builds the where clause the same way as the journal lookup, but queries the people table.
   */
  public static Cursor getCursorToPeopleTable(String[] whereclauseTokens,String[] whereclauseValues){
    String whereClause=null;

    if (whereclauseTokens!=null) {
      whereClause = whereclauseTokens[0] + " = ?";
      for (int i = 1; i < whereclauseTokens.length; i++) {
        whereClause += " AND " + whereclauseTokens[i] + " = ?";
      }
    }

    String [] columns=DatabaseHelper.getColumnNames(DatabaseHelper.LIST_OF_PEOPLE_TABLE_NAME);
    Cursor cursor=instance.getReadableDatabase().query(DatabaseHelper.LIST_OF_PEOPLE_TABLE_NAME, columns,whereClause,whereclauseValues,null,null,null);
    cursor.moveToFirst();
    return cursor;
  }
}
