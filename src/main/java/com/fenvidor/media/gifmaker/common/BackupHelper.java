/*
 * Copies the app's default SharedPreferences in two ways. The first is the Android backup
 * framework: onCreate registers a SharedPreferencesBackupHelper, and onBackup and onRestore run it
 * under a shared lock. The second is a pair of static methods that Java-serialize the preference
 * map to a file in the app's external files directory and read it back. restoreUserPrefs runs at
 * most once per installed version code: it compares against the code saved through
 * PrefsDialogHelper and saves the new one after a restore. Reads go through openPrefsInput, which
 * resolves only the listed classes.
 */
package com.fenvidor.media.gifmaker.common;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
	/**
	 * onBackup and onRestore lock the same object, so a backup and a restore also cannot overlap
	 * each other.
	 */
	static final Object[] LOCK = new Object[0];
	private static final String LOG_TAG = null;

	// Classes that may appear in a serialized preference map.
	private static final Set<String> PREFS_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.HashMap", "java.util.LinkedHashMap",
			"java.util.HashSet", "java.util.LinkedHashSet",
			"java.lang.String", "java.lang.Boolean", "java.lang.Number",
			"java.lang.Integer", "java.lang.Long", "java.lang.Float"));

	/**
	 * Returns a stream on which readObject throws InvalidClassException for any class name not in
	 * PREFS_CLASSES and for any proxy class.
	 */
	private static ObjectInputStream openPrefsInput(File file) throws IOException {
		FileInputStream lIn = new FileInputStream(file);
		try {
		return new ObjectInputStream(lIn) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				// Names are matched exactly, so for example java.lang.Double is rejected.
				// Superclass descriptors are resolved too, which is why java.lang.Number must be
				// listed for Integer, Long and Float to load.
				if (!PREFS_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in preference backup");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in preference backup");
			}
		};
		} catch (IOException lIoEx) {
			// The ObjectInputStream constructor reads the stream header and can throw here; the
			// file stream is closed so it does not stay open, and the error is rethrown.
			try {
				lIn.close();
			} catch (IOException lCloseEx) {
				lCloseEx.printStackTrace();
			}
			throw lIoEx;
		}
	}

	// Backup the user's SharedPreferences into files.
	public static boolean backupUserPrefs(Context iContext) {
		ObjectOutputStream lOutput = null;
		boolean flag = false;

		// The backup file lives on external storage, so nothing is written unless it is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			
			return false;
		}

		// Writes only when the default preferences XML already exists in the app data directory;
		// otherwise flag stays false and nothing is logged.
		if (new File(iContext.getFilesDir().getParentFile(),
				"shared_prefs/" + iContext.getPackageName()
						+ "_preferences.xml").exists()) {
			// Any earlier backup is overwritten. Despite the .xml name, the file holds a
			// Java-serialized map, not XML.
			File lFile = new File(iContext.getExternalFilesDir(null),
					"preferenceBackup.xml");

			try {
				lOutput = new ObjectOutputStream(new FileOutputStream(lFile));

				// Write the shared preferences.
				lOutput.writeObject(PreferenceManager.getDefaultSharedPreferences(
						iContext).getAll());

				// Reached only after writeObject completes. A failure while flushing or closing is
				// logged and clears the result again.
				flag = true;
			} catch (FileNotFoundException lFnfEx) {
				lFnfEx.printStackTrace();
			} catch (Exception lEx) {
				lEx.printStackTrace();
			} finally {
				if (lOutput != null) {
					try {
						lOutput.flush();
						lOutput.close();
					} catch (IOException lIoEx) {
						lIoEx.printStackTrace();
						flag = false;
					}
				}
			}

			Log.i(LOG_TAG, " backup backupUserPrefs "+flag);
		}
		
		return flag;
	}

	// Restore the user's SharedPreferences from files.
	public static boolean restoreUserPrefs(Context iContext) {
		// Returns false without touching preferences in three cases: the version code cannot be
		// read, it equals the saved one, or there is no backup file.
		ObjectInputStream lInput = null;
		boolean flag = false;

		int versionCode = 0;
		try {
			PackageInfo info = iContext.getPackageManager().getPackageInfo(iContext.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			return flag;
		}
		// Example: if saved and installed codes are both 12, it returns at once. After an update
		// to 13 the restore runs and saves 13, so later calls return early again.
		if (PrefsDialogHelper.getVersionCode(iContext) == versionCode) {
			return flag;
		}
		File lFile = new File(iContext.getExternalFilesDir(null),
				"preferenceBackup.xml");
		if (lFile == null || !lFile.exists()) {
			return flag;
		}

		try {
			lInput = openPrefsInput(lFile);

			SharedPreferences.Editor prefEdit = PreferenceManager
					.getDefaultSharedPreferences(iContext).edit();
			// The clear takes effect at commit, so keys missing from the backup are dropped. If
			// readObject or the loop throws, commit is never reached and the current preferences
			// stay as they were.
			prefEdit.clear();
			@SuppressWarnings("unchecked")
			Map<String, ?> entries = (Map<String, ?>) lInput.readObject();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();

				// Null values are skipped, so because of the clear above those keys end up
				// removed.
				if (v == null) {
					continue;
				}

				// Values of any other type, such as a map nested in the entries, match no branch
				// and are left out.
				if (v instanceof Boolean) {
					prefEdit.putBoolean(key, ((Boolean) v).booleanValue());
				} else if (v instanceof Float) {
					prefEdit.putFloat(key, ((Float) v).floatValue());
				} else if (v instanceof Integer) {
					prefEdit.putInt(key, ((Integer) v).intValue());
				} else if (v instanceof Long) {
					prefEdit.putLong(key, ((Long) v).longValue());
				} else if (v instanceof String) {
					prefEdit.putString(key, ((String) v));
				} else if (v instanceof Set) {
					@SuppressWarnings("unchecked")
					Set<String> strings = (Set<String>) v;
					// Only store the set if every element is a String.
					boolean setValid = true;
					for (Object item : strings) {
						if (!(item instanceof String)) {
							setValid = false;
							break;
						}
					}
					if (setValid) {
						prefEdit.putStringSet(key, strings);
					}
				}
			}
			prefEdit.commit();
			// Saved only after commit is called, so a restore that throws is tried again on the
			// next call.
			PrefsDialogHelper.saveVersionCode(iContext, versionCode);

			flag = true;
		} catch (FileNotFoundException lFnfEx) {
			lFnfEx.printStackTrace();
		} catch (IOException lIoEx) {
			lIoEx.printStackTrace();
		} catch (Exception lCnfEx) {
			lCnfEx.printStackTrace();
		} finally {
			if (lInput != null) {
				try {
					lInput.close();
				} catch (IOException lIoEx) {
					lIoEx.printStackTrace();
				}
			}
		}

		return flag;
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		// Wrapping this call in a synchronized block will keep two backups from
		// running simultaneously.
		synchronized (LOCK) {
			
			Log.i("", " onBackup  ");

			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onCreate() {

		// This names the package-named default file, the one the static methods back up and
		// restore.
		SharedPreferencesBackupHelper lHelper = new SharedPreferencesBackupHelper(
				this, getPackageName() + "_preferences");
		// The key "prefs" tags this helper's data in the backup set, and restored data is routed
		// to the helper added under the same key.
		addHelper("prefs", lHelper);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		// Wrapping this call in a synchronized block will keep two restores
		// from running simultaneously.
		synchronized (LOCK) {
			
			Log.i("", " onRestore  ");
			
			super.onRestore(data, appVersionCode, newState);
		}
	}

}
