/*
 * Keeps the set of document trees the app can access and asks the user for one when an action's
 * file needs it. Trees are keyed as "authority/tree id" by treeOf. The set is filled from
 * persisted grants in requestAccess and from picker results in handleResult, which must receive
 * the result for request code 2. Access to the set is synchronized.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocFileHelper
{
	// document trees ("authority/tree id") whose grant is kept
	private static final Set<String> granted = new HashSet<>();

	static String treeOf(Uri uri)
	{
		List<String> path = uri.getPathSegments();
		// Tree URIs have the path "tree/<id>/..."; any other shape gives null.
		return (path.size() >= 2 && "tree".equals(path.get(0))) ? uri.getAuthority() + "/" + path.get(1) : null;
	}

	static synchronized boolean isGranted(String tree)
	{
		return granted.contains(tree);
	}

	// the grants kept from an earlier run may already cover the action: then no request is needed
	static void requestAccess(Activity activity, SetupCallback cb)
	{
		if (AppUtilities.getSdkVersion() >= 21)
			for (UriPermission p : activity.getContentResolver().getPersistedUriPermissions())
				addGrant(p.getUri());

		// Without an "aci" bundle there is no action to check, so the picker is shown.
		Bundle action = activity.getIntent().getBundleExtra("aci");
		if (action != null && !ActionChecks.needsDocumentAccess(new ActionParams(new ArgsBundle(action))))
			cb.onSetup(true);
		else
		{
			try
			{
				// Request code 2; the activity must pass this result on to handleResult.
				activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
			}
			catch (Exception e)
			{
				Log.warn("DocFileHelper", "no document tree picker: " + e);
				cb.onSetup(false);
			}
		}
	}

	static void handleResult(Activity activity, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
		{
			Uri tree = data.getData();
			// Only the read and write bits of the returned flags are persisted.
			UriPermissionHelper.persistPermission(activity.getContentResolver(), tree, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			addGrant(tree);
		}
	}

	private static synchronized void addGrant(Uri uri)
	{
		String tree = treeOf(uri);
		if (tree != null)
			granted.add(tree);
	}
}
