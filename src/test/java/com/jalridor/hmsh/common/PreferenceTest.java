/*
 * Checks under Robolectric that Preference.deleteString clears the "weifasong" key of a named
 * store while another key in the same store survives. The surviving key is read back through a
 * second Preference built on the same name, so the test only passes if the value outlives the
 * instance that wrote it.
 */
package com.jalridor.hmsh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jalridor.hmsh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    @Test
    public void deleteStringDropsOnlyTheUnsentDraft() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("和沐生活", app.getString(R.string.app_name));
        Preference p = new Preference(app, "drafts");
        p.putString("weifasong", "unsent text");
        p.putString("doc42", "kept");
        p.deleteString();
        assertNull(p.getString("weifasong"));
        assertEquals("kept", new Preference(app, "drafts").getString("doc42"));
    }
}
