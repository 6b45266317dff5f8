/*
 * Registers the app's database file with Android's backup framework under the key "main_database".
 */
package com.alvoto.expensesplitter.helperclasses;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import java.io.File;

public class BackupAgent extends BackupAgentHelper {
  @Override
  public void onCreate(){
    FileBackupHelper fileBackupHelper=new FileBackupHelper(this,DatabaseHelper.DB_Name);
    addHelper("main_database",fileBackupHelper);
  }

  @Override
  public File getFilesDir() {
    File file = getDatabasePath(DatabaseHelper.DB_Name);
    return file.getParentFile();
  }
}
