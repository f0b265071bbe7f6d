/*
 * A backup agent and a pair of static helpers for saving and restoring the app's preferences. The
 * agent registers a SharedPreferencesBackupHelper for the "user_preferences" file and runs each
 * framework backup and restore pass while holding a shared monitor. Separately, backupUserPrefs
 * Java-serializes the whole default preferences map into the app's external files directory.
 * restoreUserPrefs reads that file back through a class whitelist and replaces every default
 * preference with its contents. It then records the installed version code, so a given version
 * restores only once.
 */
package com.fenvidor.media.gifmaker;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackupHelper extends BackupAgentHelper {

    private static final String logTag = null;
    /**
     * This zero-length array serves only as a monitor. onBackup and onRestore both synchronize on
     * it, so the two passes never overlap in this process. It is package-visible, so other code in
     * this package can take the same lock.
     */
    static final Object[] lock = new Object[0];

    /**
     * These are the only class names the restore stream may resolve; any other class in the
     * serialized graph fails with InvalidClassException. Number is listed because deserializing an
     * Integer, Long or Float also resolves its superclass descriptor, java.lang.Number.
     */
    private static final Set<String> restorableTypes = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Number",
            "java.lang.String"));

    @Override
    public void onCreate() {
        // This backs up the "user_preferences" file under the key "prefs". That file is not the
        // default <package>_preferences file that backupUserPrefs reads.
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "user_preferences");
        addHelper("prefs", prefs);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        synchronized (lock) {
            Log.i("", " onBackup  ");
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        synchronized (lock) {
            Log.i("", " onRestore  ");
            super.onRestore(data, appVersionCode, newState);
        }
    }


    public static boolean backupUserPrefs(Context context) {
        boolean result = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This path is built only to check that the default preferences file exists. The data
            // that gets written comes from getAll(), not from this file.
            File srcPrefsFile = new File(context.getFilesDir()
                    .getParentFile(), "shared_prefs/"
                    + context.getPackageName() + "_preferences.xml");
            // When no default preferences have been saved yet, nothing is written and the method
            // returns false.
            if (srcPrefsFile.exists()) {
                File backupPrefsFile = new File(
                        context.getExternalFilesDir(null),
                        "preferenceBackup.xml");
                ObjectOutputStream output = null;
                try {
                    output = new ObjectOutputStream(new FileOutputStream(
                            backupPrefsFile));
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // The map is written with Java serialization, so despite its .xml name the
                    // backup file holds an object stream. It can only be read back with
                    // ObjectInputStream, as restoreUserPrefs does.
                    output.writeObject(pref.getAll());
                    // Set once the map is written; cleared again if flush or close fails afterwards.
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Flushing and closing happen in finally, so the stream is closed even when
                    // writeObject threw.
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        result = false;
                    }
                }
                Log.i(logTag, " backup backupUserPrefs " + result);
            }
        }
        return result;
    }


    public static boolean restoreUserPrefs(Context context) {
        @SuppressWarnings("resource")
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        boolean result = false;
        int versionCode;
        try {
            // If the installed version code can't be read, the method returns false before
            // touching any preferences.
            versionCode = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).versionCode;
        } catch (Exception ex) {
            return result;
        }
        // only restore once per installed version
        if (AppHelper.getVersionCode(context) != versionCode) {
            // The file name and directory must match what backupUserPrefs writes. A missing file
            // ends in FileNotFoundException and a false result.
            File backupPrefsFile = new File(context.getExternalFilesDir(null), "preferenceBackup.xml");
            try {
                fileInput = new FileInputStream(backupPrefsFile);
                // resolveClass checks each class descriptor against restorableTypes before any
                // object of that class is created.
                input = new ObjectInputStream(fileInput) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!restorableTypes.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected type in preference backup");
                        }
                        return super.resolveClass(desc);
                    }
                };
                SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The clear is only applied if commit is reached. If readObject or the cast
                // throws, the editor is dropped and the current preferences stay as they were.
                prefEdit.clear();
                @SuppressWarnings("unchecked")
                Map<String, ?> entries = (Map<String, ?>) input.readObject();
                for (Map.Entry<String, ?> entry : entries.entrySet()) {
                    Object valueObj = entry.getValue();
                    String key = entry.getKey();
                    // Entries with null values are dropped rather than stored.
                    if (valueObj == null) {
                        continue;
                    }
                    if (valueObj instanceof Boolean) {
                        prefEdit.putBoolean(key, (Boolean) valueObj);
                    } else if (valueObj instanceof Float) {
                        prefEdit.putFloat(key, (Float) valueObj);
                    } else if (valueObj instanceof Integer) {
                        prefEdit.putInt(key, (Integer) valueObj);
                    } else if (valueObj instanceof Long) {
                        prefEdit.putLong(key, (Long) valueObj);
                    } else if (valueObj instanceof String) {
                        prefEdit.putString(key, ((String) valueObj));
                    } else if (valueObj instanceof Set) {
                        Set<?> temp = (Set<?>) valueObj;
                        boolean isStringSet = true;
                        for (Object val : temp) {
                            if (!(val instanceof String)) {
                                isStringSet = false;
                                break;
                            }
                        }
                        if (isStringSet) {
                            prefEdit.putStringSet(key,
                                    (Set<String>) valueObj);

                        }
                    }
                }
                prefEdit.commit();
                // The version is recorded only after a successful commit. A failed restore leaves
                // it unchanged, so the next call tries again.
                AppHelper.setVersionCode(context, versionCode);
                result = true;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                try {
                    // Closing the ObjectInputStream also closes fileInput. fileInput is closed
                    // directly only when the ObjectInputStream constructor failed, for example on
                    // a bad stream header.
                    if (input != null) {
                        input.close();
                    } else if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
}
