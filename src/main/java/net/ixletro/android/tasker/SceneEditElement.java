package net.ixletro.android.tasker;

/**
 * The scene element editor screen. Settings.applyHideStatusBar tells it apart by its class.
 */
public class SceneEditElement extends MyActivity
{
}
