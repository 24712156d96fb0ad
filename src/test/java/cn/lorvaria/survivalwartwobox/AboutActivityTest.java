/*
 * Checks under Robolectric that AboutActivity shows the expected version text, and that tapping
 * btn_pref puts the account text on the clipboard and shows a confirmation toast.
 */
package cn.lorvaria.survivalwartwobox;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionAndCopiesTheAccount() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("生存战争2盒子 版本：1.0",
				((TextView) activity.findViewById(R.id.about_us_dotaartifact_tv)).getText().toString());

		// The clipboard and the toast are read right after the click without waiting, so the copy
		// must happen inside the click handler.
		activity.findViewById(R.id.btn_pref).performClick();

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sampleaccount", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}
}
