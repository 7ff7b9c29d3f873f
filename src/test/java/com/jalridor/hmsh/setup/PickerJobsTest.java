/*
 * Opens the date and sex pickers under Robolectric and checks the "result" string each returns on
 * submit. submit builds a picker from its intent, turns each listed wheel, clicks submit and reads
 * the result extra. One date intent is reused, so each putExtra replaces dateTime, and calls that
 * add none start from the last value given.
 */
package com.jalridor.hmsh.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.myaddress.AddressJobsTest;
import com.jalridor.hmsh.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

	/** What a picker opened by intent returns once its wheels are turned by the given items (5 rows shown). */
	private static String submit(Class<? extends Activity> type, Intent intent, int... wheelAndItems) {
		Activity picker = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < wheelAndItems.length; i += 2) {
			AddressJobsTest.turn((WheelView) picker.findViewById(wheelAndItems[i]), wheelAndItems[i + 1], 5);
		}
		picker.findViewById(R.id.submit).performClick();
		return shadowOf(picker).getResultIntent().getStringExtra("result");
	}

	@Test
	public void theWheelsOfferTheItemsOfTheirRanges() {
		Intent date = new Intent(RuntimeEnvironment.getApplication(), SelectDateActivity.class);
		assertEquals("the date given", "2000-02-10 00:00",
				submit(SelectDateActivity.class, date.putExtra("dateTime", "2000-02-10")));
		// From 2000-02-10, 19 more days reach the 29th, which exists because 2000 is a leap year.
		assertEquals("a leap February", "2000-02-29 00:00", submit(SelectDateActivity.class, date, R.id.day, 19));
		assertEquals("a common February turns round after the 28th", "2100-02-01 00:00",
				submit(SelectDateActivity.class, date.putExtra("dateTime", "2100-02-10"), R.id.day, 19));
		assertEquals("the day kept within the month", "2001-02-28 00:00",
				submit(SelectDateActivity.class, date.putExtra("dateTime", "2001-01-31"), R.id.month, 1));
		// The intent still holds 2001-01-31, so one month back wraps January round to December and
		// keeps the 31st.
		assertEquals("the months turn round", "2001-12-31 00:00", submit(SelectDateActivity.class, date, R.id.month, -1));

		Intent sex = new Intent(RuntimeEnvironment.getApplication(), SelectSexActivity.class);
		String male = RuntimeEnvironment.getApplication().getString(R.string.Male);
		String female = RuntimeEnvironment.getApplication().getString(R.string.Female);
		assertEquals("the sex given", female, submit(SelectSexActivity.class, sex.putExtra("sex", female)));
		// The sex intent still carries female from the line above; turning back one item gives
		// male.
		assertEquals(male, submit(SelectSexActivity.class, sex, R.id.sex, -1));
	}
}
