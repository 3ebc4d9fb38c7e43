/*
 * Checks that the library's R class in com.ralnonia.swiper carries the same string, style and
 * drawable ids as the app's own R, and that the launcher icon really loads through them at its
 * expected size.
 */
package com.ralnonia.swiper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	/** The library's hand-written R must reach the app's own resources by its fixed ids. */
	@Test
	public void libraryIdsResolveToTheAppResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(com.android.ryx.ruishua.R.string.app_name),
				context.getString(R.string.app_name));
		assertEquals(com.android.ryx.ruishua.R.style.AppTheme, R.style.AppTheme);
		assertEquals(com.android.ryx.ruishua.R.style.AppBaseTheme, R.style.AppBaseTheme);
		assertEquals(com.android.ryx.ruishua.R.drawable.ic_launcher, R.drawable.ic_launcher);
		// The icon's intrinsic width in pixels is turned into dp by multiplying by 160 and
		// dividing by densityDpi; at 160 dpi a 48-pixel icon gives 48.
		assertEquals(48, context.getResources().getDrawable(R.drawable.ic_launcher, null).getIntrinsicWidth()
				* 160 / context.getResources().getDisplayMetrics().densityDpi);
	}
}
