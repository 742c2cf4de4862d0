package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	// a number names the resource s<N> / a<N>; an R id is used as it is; args are formatted in
	@Test
	public void resourceNumbersResolveByName()
	{
		Resources r = ctx.getResources();
		assertEquals(ctx.getString(R.string.s937), ResourceHelper.getString(ctx, 937));
		assertArrayEquals(r.getStringArray(R.array.a44), ResourceHelper.getStrings(r, 44));
		assertEquals("OK", ResourceHelper.getString(ctx, R.string.button_label_ok));
		assertTrue(ResourceHelper.getString(ctx, 788, new Object[] { "/sd/x" }).contains("/sd/x"));
	}

	// cancelling a choice list reports -1: the icon type list then ends ImageSelect
	@Test
	public void cancelledChoiceListEndsImageSelect()
	{
		ImageSelect is = Robolectric.buildActivity(ImageSelect.class, ImageSelect.createIntent(ctx, 0x20 | 0x80)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(is.isFinishing());
	}
}
