package com.jalridor.hmsh;

import android.app.Fragment;

import com.jalridor.hmsh.fragment.AssistFragment;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.setup.SetupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@Test
	public void aSignedInUserOpensEachOfTheFiveTabs() {
		ChatNewActivity main = TestSupport.signIn(TestSupport.newUser("13800001001", "secret1"));
		TestSupport.waitFor("the mall tab", () -> shown(main, WeiYingGouFragment.class));
		int[] tabs = { R.id.ll_msg, R.id.ll_dong, R.id.ll_me, R.id.ll_assist, R.id.ll_weiyinggou };
		Class<?>[] types = { ChatNewFrangment.class, NewsListFragment.class, SetupFragment.class, AssistFragment.class,
				WeiYingGouFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Class<?> type = types[i];
			TestSupport.waitFor(type.getSimpleName(), () -> shown(main, type));
		}
	}

	/** The tab's fragment is the one shown, with its view made. */
	static boolean shown(ChatNewActivity main, Class<?> type) {
		main.getFragmentManager().executePendingTransactions();
		for (Fragment each : main.getFragmentManager().getFragments()) {
			if (type.isInstance(each) && each.isVisible() && each.getView() != null) {
				return true;
			}
		}
		return false;
	}
}
