/*
 * Fills the LoginActivity form, taps submit and reads the result from the toast, from whether the
 * page is finishing, and from the uid and userName in the "survivalwartwobox" shared preferences.
 * The tab views switch the form between login, registration (the email field is shown) and lost
 * password (the username field is hidden). The After hook removes NEW_USER from StandInServer's
 * user list, holding the data object's lock while it iterates, so that
 * newUserRegistersAndIsLoggedIn can register the same name again on its next run.
 */
package cn.lorvaria.survivalwartwobox.usemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.survivalwartwobox.Backend;
import cn.lorvaria.survivalwartwobox.R;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String NEW_USER = "newplayer";

	private LoginActivity page;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Backend.start();
		page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The tests read uid with -1 as the default, so -1 means nothing was stored.
		prefs = page.getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
	}

	@After
	public void removeNewUser() {
		JsonArray users = StandInServer.data().getAsJsonArray("users");
		synchronized (StandInServer.data()) {
			for (Iterator<JsonElement> it = users.iterator(); it.hasNext();) {
				if (NEW_USER.equals(it.next().getAsJsonObject().get("username").getAsString())) {
					it.remove();
				}
			}
		}
	}

	private void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Taps the submit button and waits until the request has ended (the button is enabled again or the page closed). */
	private void submit() {
		page.findViewById(R.id.btn_submit).performClick();
		assertTrue(Backend.waitFor(() -> page.isFinishing() || page.findViewById(R.id.progress_login).getVisibility() == View.GONE));
	}

	@Test
	public void storedUserLogsIn() {
		type(R.id.et_username, "player1");
		type(R.id.et_password, "123456");
		submit();
		// player1 is the stored user on the server, with uid 12.
		assertEquals(12, prefs.getInt("uid", -1));
		assertEquals("player1", prefs.getString("userName", null));
		assertEquals("恭喜，您已经登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		type(R.id.et_username, "player1");
		type(R.id.et_password, "654321");
		submit();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login stores no uid, keeps the page open and enables submit again for another
		// try.
		assertEquals(-1, prefs.getInt("uid", -1));
		assertFalse(page.isFinishing());
		assertTrue(page.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		type(R.id.et_username, "player1");
		// A plain click instead of submit(), because no request should start; the progress view
		// staying GONE shows that none did.
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.progress_login).getVisibility());
	}

	@Test
	public void newUserRegistersAndIsLoggedIn() {
		page.findViewById(R.id.tv_tab_regist).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.et_email).getVisibility());
		type(R.id.et_username, NEW_USER);
		type(R.id.et_password, "abc123");
		type(R.id.et_email, "newplayer@example.com");
		submit();
		// A newly registered user gets a uid above the stored user's 12.
		assertTrue(prefs.getInt("uid", -1) > 12);
		assertEquals(NEW_USER, prefs.getString("userName", null));
		assertTrue(page.isFinishing());
	}

	@Test
	public void takenNameIsRefusedAtRegistration() {
		page.findViewById(R.id.tv_tab_regist).performClick();
		type(R.id.et_username, "player1");
		type(R.id.et_password, "abc123");
		type(R.id.et_email, "other@example.com");
		submit();
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, prefs.getInt("uid", -1));
		assertFalse(page.isFinishing());
	}

	@Test
	public void lostPasswordForKnownAndUnknownEmail() {
		page.findViewById(R.id.tv_tab_pwd).performClick();
		// On the lost-password tab only the email is typed.
		assertEquals(View.GONE, page.findViewById(R.id.et_username).getVisibility());
		type(R.id.et_email, "player1@example.com");
		submit();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码成功发送您邮箱"));

		// Same page again: submit() has already waited for the first request to end, so the second
		// toast is read on its own.
		type(R.id.et_email, "nobody@example.com");
		submit();
		assertEquals("该邮箱没有注册", ShadowToast.getTextOfLatestToast());
	}
}
