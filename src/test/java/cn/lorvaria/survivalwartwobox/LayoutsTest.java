/*
 * Inflates every layout in R.layout inside a plain Activity, into a FrameLayout parent without
 * attaching, so each layout's XML and the views it names are built once.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Field field : R.layout.class.getFields()) {
			try {
				// getInt(null) reads the static id. Any runtime failure becomes an assertion
				// naming the layout.
				assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + field.getName() + " does not inflate: " + e, e);
			}
		}
	}
}
