/*
 * Builds each screen that has no entry point in the app from a bare Intent, then checks what the
 * screen does on its own. The history search forwards its keyword to the results screen. The
 * detail screen lists the signed-in user's profile. The mobile-change form rejects bad input case
 * by case. The register and temporary-password screens show their action-bar title and close on
 * back. Tests that read account data sign a new user in first, so the screen has a session to use.
 */
package com.jalridor.hmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.hmsh.addfriend.AddFriendResultActivity;
import com.jalridor.hmsh.forgetpwd.TempPwdActivity;
import com.jalridor.hmsh.personinfo.ChangeMobileActivity;
import com.jalridor.hmsh.personinfo.DetailInfoActivity;
import com.jalridor.hmsh.register.RegisterLoginActivity;
import com.jalridor.hmsh.register.RegisterNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that nothing in the app opens: each started by an Intent, as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensJobsTest {

	/**
	 * Builds the activity with an explicit Intent that names its own class and runs it through
	 * setup, so it is created, started and resumed before the test reads its views.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void historyListHandsTheKeywordToTheSearch() {
		TestSupport.signIn(TestSupport.newUser("13900120501", "secret1"));
		HistoryListActivity search = start(HistoryListActivity.class);
		// While the search box is empty the click must start nothing; only after text is typed
		// does it open the results screen, with the text as the keyword extra.
		search.findViewById(R.id.search_linner).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.tv_search)).setText("13900120501");
		search.findViewById(R.id.search_linner).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(AddFriendResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900120501", next.getStringExtra("keyword"));
	}

	@Test
	public void detailInfoShowsTheUsersProfile() {
		TestSupport.signIn(TestSupport.newUser("13900120502", "secret1"));
		DetailInfoActivity detail = start(DetailInfoActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.listView_personinfo);
		TestSupport.waitFor("the profile", () -> list.getAdapter() != null);
		StringBuilder shown = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Footer rows are left out of the count so only data rows are read. Each row is joined as
		// name=value; so one assertion can look for the mobile pair.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			shown.append(((TextView) row.findViewById(R.id.person_info_item_name)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.person_info_item_sub)).getText()).append(';');
		}
		assertTrue(shown.toString(), shown.toString().contains("Mobile=13900120502;"));
	}

	@Test
	public void changeMobileChecksTheNumberAndTheCode() {
		TestSupport.signIn(TestSupport.newUser("13900120503", "secret1"));
		ChangeMobileActivity change = start(ChangeMobileActivity.class);
		// Each row holds the mobile, the code and the toast expected: an empty field, a five-digit
		// number, a code containing a letter, and a valid pair. The valid pair must raise no
		// toast, hence null.
		String[][] cases = { { "", "123456", "请输入相关信息" }, { "12345", "123456", "请输入正确的手机号码" },
				{ "13900120599", "12a456", "验证码是由0-9组成的6个数字" }, { "13900120599", "123456", null } };
		for (String[] c : cases) {
			// Toasts are cleared for each case so that a toast left by the previous case cannot
			// satisfy this case's assertion.
			ShadowToast.reset();
			((EditText) change.findViewById(R.id.mobile)).setText(c[0]);
			((EditText) change.findViewById(R.id.code)).setText(c[1]);
			change.findViewById(R.id.submit_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theRegisterAndTemporaryPasswordScreensShowTheirTitleAndGoBack() {
		RegisterNewActivity register = start(RegisterNewActivity.class);
		register.findViewById(R.id.new_reg).performClick();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
		// The second register screen is built from the Intent the first one started, so it gets
		// whatever extras that click set.
		Activity[] screens = { register, Robolectric.buildActivity(RegisterLoginActivity.class, next).setup().get(),
				start(TempPwdActivity.class) };
		String[] titles = { "注册", "注册", "临时密码" };
		for (int i = 0; i < screens.length; i++) {
			View bar = screens[i].getActionBar().getCustomView();
			assertEquals(titles[i], ((TextView) bar.findViewById(R.id.textView_title)).getText().toString());
			bar.findViewById(R.id.back_actionBar).performClick();
			assertTrue(screens[i].isFinishing());
		}
	}
}
