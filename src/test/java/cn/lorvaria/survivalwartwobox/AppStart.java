package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import cn.lorvaria.survivalwartwobox.view.AutoScrollViewPager;

/**
 * The start command: the stand-in server is started, the user allows the permissions, and the host
 * launches TransitionActivity, lets time run and starts each screen the app asks for until MainPage
 * shows. A PNG of every screen is saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File screens = new File(System.getProperty("user.dir") + "/target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		// The Choreographer is paused so frames advance only when show() moves the clock.
		ShadowChoreographer.setPaused(true);
		Backend.start();
		// Permissions granted up front so no permission request stops the first screens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartPageTest.PERMISSIONS);
		screens.mkdirs();

		Activity screen = Robolectric.buildActivity(TransitionActivity.class).setup().get();
		// Each screen must start another within the bound, or the test fails naming the screen.
		while (!(screen instanceof MainPage)) {
			Activity current = screen;
			assertTrue("no screen after " + current.getClass().getSimpleName(),
					show(current, () -> shadowOf(current).peekNextStartedActivity() != null, 0));
			save(current);
			// get consumes the started intent; the peek above leaves it in place.
			Intent next = shadowOf(current).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		MainPage main = (MainPage) screen;
		AutoScrollViewPager banner = main.findViewById(R.id.pager1);
		// The banner is played at least 1500 ms. The result is not asserted, since the isShown
		// check follows.
		show(main, () -> banner.getChildCount() > 0 && main.findViewById(R.id.layout_1) != null, 1500);
		save(main);
		assertTrue(main.findViewById(R.id.layout_1).isShown());
	}

	/**
	 * Plays the display: frame by frame the clock moves 16 ms and the window is drawn (Robolectric
	 * does not draw windows, and animations, cross-fades and pager scrolls go on only when drawn), at
	 * about the real pace so that answers and images arrive, until the condition holds (15 s real-time
	 * bound) and at least minMillis have passed.
	 */
	private static boolean show(Activity activity, BooleanSupplier until, long minMillis) throws Exception {
		// The bound is real time; t counts only the advanced clock.
		long end = System.currentTimeMillis() + 15000;
		for (long t = 0; t < minMillis || !until.getAsBoolean(); t += 16) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			StartPageTest.advance(16);
			draw(activity);
			// The real 10 ms pause lets network and image threads deliver while the clock moves 16
			// ms.
			Thread.sleep(10);
		}
		return true;
	}

	private static Bitmap draw(Activity activity) throws ReflectiveOperationException {
		View decor = activity.getWindow().getDecorView();
		// The private attach info's drawing time is set to the advanced clock, so drawn animations
		// read that time.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(decor);
		if (info != null) {
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(info, SystemClock.uptimeMillis());
		}
		// A window not laid out yet is sized to the display, so the bitmap is never zero-sized.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void save(Activity activity) throws Exception {
		// Files are numbered in order, e.g. 01-TransitionActivity.png.
		File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(file)) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath());
	}
}
