/*
 * Serves read-only data to other apps: a task list and two preference flags through query, and
 * image content relayed through openAssetFile. onCreate registers the two paths with the
 * UriMatcher that query dispatches on, so it must run before any query. Each query branch narrows
 * the caller's projection with validateColumns and fills a MatrixCursor with one row per task or a
 * single row of flags. Unmatched URIs, disabled access or rejected projections give a null cursor.
 * Writes are not supported: update, delete and insert return 0 or null.
 */
package net.ixletro.android.tasker;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MyContentProvider extends ContentProvider
{
	private final static String TAG = "CP";

	/**
	 * Column names query can fill; a projection that names any other column is rejected by
	 * validateColumns.
	 */
	private static final String[] taskColumns = {"name", "project_name"};
	private static final String[] prefColumns = {"enabled", "ext_access"};
	
	private static final int TASKS = 1000;
	private static final int PREFS = 1001;
	
	/**
	 * Built in onCreate; maps the tasks and prefs paths under the provider authority to TASKS and
	 * PREFS, and anything else to NO_MATCH.
	 */
	private UriMatcher uriMatcher;
	
	@Override
	public boolean onCreate() 
	{
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("net.ixletro.android.tasker", "tasks", TASKS);
		uriMatcher.addURI("net.ixletro.android.tasker", "prefs", PREFS);
		return false;
	}

	@Override
	public String getType(Uri uri) 
	{
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		// Stays null on every rejection path and on FileNotFoundException or SecurityException, so
		// callers get null rather than an exception.
		AssetFileDescriptor afd = null;
		
		try	{			
			Log.debug(TAG, "openAssetFile: " + uri);
			
			if (uri == null) {
				Log.warn(TAG, "openAssetFile: null uri");
				return null;
			}

			// Checks run in order: caller checking must be possible, then the caller must be the
			// one allowed package, then the URI must have a path.
			if (!CallerVerifier.canCheckCaller()) {
				Log.warn(TAG, "openAssetFile: can't check calling package");
				return null;
			}
			
			String callingPackage = CallerVerifier.getCallingPackage(this);
			boolean bValidRequest = callingPackage != null && "net.ixletro.android.appfactory".equals(callingPackage);
			if (!bValidRequest) {
				Log.warn(TAG, "openAssetFile: calling from invalid pkg");
				return null;
			}
			
			String path = uri.getPath();
			if (path == null) {
				Log.warn(TAG, "openAssetFile: null path");
				return null;
			}
			
			path = path.replaceFirst("/factoryimages/", "content://");
			
			Log.debug(TAG, "openAssetFile: original uri: " + path);
			
			ContentResolver cr = getContext().getContentResolver();
			try {
				afd = cr.openAssetFileDescriptor(Uri.parse(path), "r");
			}
			catch (FileNotFoundException fnfe) {
				Log.debug(TAG, "openAssetFile: " + uri, fnfe);
			}
		}
		catch (SecurityException e) {
			Log.debug(TAG, "openAssetFile", e);
		}		
		return afd;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		Log.debug(TAG, "query: " + uri);
		
		switch (this.uriMatcher.match(uri)) {
		case TASKS:
		{
			// Task listing is gated by the external access preference; when it is off, the cursor
			// stays null.
			if (!Settings.isAllowExt(getContext())) {
				Log.warn(TAG, "external access disabled");
				break;
			}

			projection = validateColumns(projection, taskColumns);
			if ((projection != null) && (projection.length > 0)) {
				MatrixCursor mc = new MatrixCursor(projection);
				
				TaskRegistry taskReg = TaskRegistryProvider.getRegistry(getContext());
				ArrayList<Task> tasks = taskReg.getTasks(-2, TaskSortOrder.Alpha);
					for (Task task : tasks) {
						// Cells follow projection order, so a projection of {project_name, name}
						// puts the project name first in each row.
						Object[] row = new Object[projection.length];
						
						for (int c = 0; c < projection.length; c++) {
							if (projection[c].equals("name"))
								row[c] = task.getName();
							else if (projection[c].equals("project_name")) {
								row[c] = taskReg.getProjectName(taskReg.getProject(task.getProjectId()));
							}
						}
						mc.addRow(row);
					}
				cursor = mc;
			}			
			break;
		}
		case PREFS:
		{
			// Unlike tasks, prefs are answered even when external access is off; the single row
			// reports ext_access and enabled as "true" or "false" strings.
			projection = validateColumns(projection, prefColumns);
			if ((projection != null) && (projection.length > 0)) {
				MatrixCursor mc = new MatrixCursor(projection);
				Object[] row = new Object[projection.length];
				for (int c=0; c < projection.length; c++) {
					if (projection[c].equals("ext_access"))
						row[c] = String.valueOf(Settings.isAllowExt(getContext()));
					else if (projection[c].equals("enabled"))
						row[c] = String.valueOf(MonitorService.isEnabled(getContext()));
				}
				mc.addRow(row);
				cursor = mc;
			}			
			break;
		}

		default:
			Log.warn(TAG, "unhandled uri " + uri);
			break;
		}
		return cursor;
	}

	// returns the requested columns if all are available, the available ones if none requested, else null
	private static String[] validateColumns(String[] projection, String[] available) {
		// Example: {name} against taskColumns returns {name}; {name, id} logs id and returns null;
		// a null projection returns the available array itself, the shared static one.
		if (projection != null) {
			boolean bAvail = true;
			for (String col : projection) {
				if (AppUtilities.indexOf(col, available) == -1) {
					Log.warn(TAG, "unknown column: " + col);
					bAvail = false;
					break;
				}
			}
			if (!bAvail)
				projection = null;
		}
		else
			projection = available;
		return projection;
	}
	
	
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String s, String[] as) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		return null;
	}
}
