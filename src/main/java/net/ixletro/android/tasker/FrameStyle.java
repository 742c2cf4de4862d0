/*
 * Five frame styles: a solid line, or short or long square or round dots.
 */
package net.ixletro.android.tasker;

public enum FrameStyle { Line, ShortSquareDots, ShortRoundDots, LongSquareDots, LongRoundDots }
