/*
 * Declares the three orientation values Horizontal, VLeft and VRight.
 */
package net.ixletro.android.tasker;

public enum Orientation { Horizontal, VLeft, VRight }
