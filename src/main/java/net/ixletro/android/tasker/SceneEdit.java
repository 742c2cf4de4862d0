package net.ixletro.android.tasker;

/**
 * The scene editor screen. Settings.applyHideStatusBar tells it apart by its class.
 */
public class SceneEdit extends MyActivity
{
}
