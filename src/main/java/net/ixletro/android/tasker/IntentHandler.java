/*
 * Handles the intents this activity is registered for, then always finishes without showing its
 * own screen. A widget tap carries a serialized task, which is rebuilt, given the priority from
 * settings and re-broadcast to ReceiverStaticInternal. A VIEW intent with an http or file URI is
 * imported into the profile, task, scene or project directory, chosen by the file name suffix. Any
 * branch that clears the local ok flag ends with a message and hands the same intent to the next
 * matching activity before finishing.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Tasker intent handler.
 *
 * Registered with the package manager as the handler for some Intents that we're
 * interested in. Delegates the handling as appropriate.
 *
 **/
public class IntentHandler extends Activity
{
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		// Runs before any intent handling, so the later branches can rely on whatever it prepares.
		ServiceInitializer.init(this, "IntentHandler");

		Intent intent = getIntent();
		// Starts true; each rejected case sets it false, which triggers the fallback at the end of
		// the method.
		boolean ok = true;

		Resources r = getResources();

		if (intent == null)
			ok = false;
		else
		{
			String action = intent.getAction();

			if (action == null)
			{
				Log.warn("IntentHandler", "called with null action");
				ok = false;
			}
			else if (action.equals("android.intent.action.MAIN"))
			{
                // MAIN is only logged and counted as a failure, so it is passed on to the next
                // matching activity.
                Log.info("IntentHandler", "got action MAIN, data " + intent.getDataString());

				ok = false;
			}
			else if (action.equals("net.ixletro.android.tasker.WIDICKYUM"))
			{
				// activity triggered via widget tap
				Log.info("IntentHandler", "shortcut click: " + intent.toString());

				Bundle extras = intent.getExtras();

				if (extras == null)
				{
					Log.error("IntentHandler", "shortcut intent has no extras");
					ok = false;
				}
				else
				{
					String taskData = extras.getString("mcro");

					if (taskData == null)
					{
						Log.error("IntentHandler", "shortcut click intent has no task extra");
						ok = false;
					}
					else
					{
						// apply the task priority from settings before passing the task on
						int newPri = AppUtilities.getPrefs(this).getInt("wtp", 7);

						Task task = new Task(new ArgsBundle(taskData));
						Log.info("IntentHandler", "shortcut task: " + task.describe(r));

						Log.info("IntentHandler", "update shortcut task pri, " + task.getPriority() + "->" + newPri);
						task.setPriority(newPri);

						// The broadcast targets ReceiverStaticInternal explicitly and carries only
						// the first task part, serialized under the same "mcro" key it arrived
						// with.
						Intent i = new Intent("net.ixletro.android.tasker.WIDICKYUM")
							.setComponent(
								new ComponentName(
									this,
									ReceiverStaticInternal.class
								)
							)
							.putExtra("mcro", task.getTaskPart(0).serialize());

						sendBroadcast(i);
					}
				}
			}
			else
			{
				// let's see if we can import shared data
				Log.info("IntentHandler", "other action: " + action);

				Log.info("IH", intent);

				this.prefs = getSharedPreferences(PrefNames.PREFS, 0);

				String scheme, ssp;
				int messageId = -1;
				File dstDir = null, target = null;
				Uri u = intent.getData();

				if (u == null)
				{
					Log.error("IntentHandler", "null uri");
					ok = false;
				}
				else
				{
					Log.info("IntentHandler", "uri: " + u.toString());

					scheme = u.getScheme();
					ssp = u.getSchemeSpecificPart();

					if (action.equals(Intent.ACTION_VIEW))
					{
						if (scheme == null)
						{
							Log.error("IntentHandler", "null scheme");
							ok = false;
						}
						else if (scheme.equals("http"))
						{
							if (ssp == null)
							{
								Log.error("IntentHandler", "null ssp");
								ok = false;
							}
							else
							{
								// The suffix picks both the message id used in the dialog title
								// and the destination directory; if no suffix matches, dstDir
								// stays null and the intent is rejected below.
								if (ssp.endsWith(".prf.xml"))
								{
									messageId = 939;
									dstDir = Profile.getDirectory();
								}
								else if (ssp.endsWith(".tsk.xml"))
								{
									messageId = 1697;
									dstDir = Task.getDirectory();
								}
								else if (ssp.endsWith(".scn.xml"))
								{
									messageId = R.string.word_scene;
									dstDir = Scene.getDirectory();
								}
								else if (ssp.endsWith(".prj.xml"))
								{
									messageId = 1643;
									dstDir = Project.getDirectory();
								}

								if (dstDir != null)
								{
                                    String title = ResourceHelper.getString(
                                            this,
                                            100,
                                            new Object[] {
                                                    ResourceHelper.getString(
                                                            this,
                                                            messageId,
                                                            new Object[0]
                                                    )
                                            }
                                    );

                                    if (AppUtilities.isWritableDir(dstDir))
									{
                                        File dstPath = new File(
                                                dstDir,
                                                new File(u.getLastPathSegment()).getName()
                                        );

                                        AppUtilities.sendFile(
											this,
                                            title,
                                            u,
                                            dstPath,
											"text/*",
											AppUtilities.format(
                                                    ResourceHelper.getString(
                                                        this,
                                                        1619,
                                                        new Object[0]
                                                    ),
                                                    new Object[] { dstPath.getName() }
											)
                                        );
									}
									else
									{
										AppUtilities.showError(
											this,
											788,
											dstDir.toString()
										);
										// Marks the intent unhandled, so it is also offered to the
										// next matching activity.
										ok = false;
									}
								}
								else
									ok = false;
							}
						}
						else if (scheme.equals("file"))
						{
							if (ssp == null)
							{
								Log.warn("IntentHandler", "null ssp");
								ok = false;
							}
							else
							{
								target = new File(ssp.substring(2));
							}

							// Only true when ssp was null, because the branch above otherwise
							// always creates a File.
							if (target == null)
							{
								Log.warn("IntentHandler", "null target file");
								ok = false;
							}
							else if (!target.exists())
							{
								Log.warn("IntentHandler", "file not exist: " + target);
								ok = false;
							}
							else
							{
								// Same suffix-to-directory mapping as the http branch, but no
								// message id is chosen because the notice below uses fixed ids.
								if (target.getName().endsWith(".prf.xml"))
								{
                                    dstDir = Profile.getDirectory();
								}
								else if (target.getName().endsWith(".tsk.xml"))
								{
									dstDir = Task.getDirectory();
								}
								else if (target.getName().endsWith(".scn.xml"))
								{
									dstDir = Scene.getDirectory();
								}
								else if (target.getName().endsWith(".prj.xml"))
								{
									dstDir = Project.getDirectory();
								}

								if (dstDir != null)
								{
									if (AppUtilities.isWritableDir(dstDir))
									{
                                        File importFile = AppUtilities.copyFile(
                                                target,
                                                dstDir
                                        );

                                        // A null result from copyFile selects notice 640; any
                                        // returned file selects notice 1928.
                                        if (importFile == null)
											AppUtilities.showNotice(this, 303, 640, 1);
										else
											AppUtilities.showNotice(this, 303, 1928, 1);
									}
									else
										AppUtilities.showError(this, 788, dstDir.toString());
								}
								else
									ok = false;
							}
						}
						else
						{
							Log.warn("IntentHandler", "unhandled scheme: " + scheme);
							ok = false;
						}
					}
					else
					{
						Log.warn("IntentHandler", "unhandled action: " + action);
						ok = false;
					}
				}
			}
		}

		if (!ok)
		{
			AppUtilities.showMessage(this, 882, new Object[0]);
			// Hands the unchanged intent to the next activity that matches it, so another app can
			// still handle what this activity rejected.
			startNextMatchingActivity(intent);
		}

		// Reached on every path, including success, so this activity never stays open.
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the preferences reference, which is only assigned in the import branch of
		// onCreate.
		prefs = null;
	}


}
