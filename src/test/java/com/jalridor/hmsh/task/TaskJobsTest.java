/*
 * Checks that the task list binds MainService while it runs and survives recreation. It then
 * checks that the task detail screen shows a task stored in the stub backend. The test creates
 * MainService itself and registers its binder for the CONNECT intent, so the shadow application
 * hands that binder to the list's bindService call. Counting bound connections against a baseline
 * shows one connection added while the list runs and released on stop.
 */
package com.jalridor.hmsh.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.MainService;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.TaskApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	@Test
	public void taskListBindsTheMainServiceAndShowsATask() {
		User u = TestSupport.newUser("13800007201", "secret1");
		ChatNewActivity main = TestSupport.signIn(u);
		// the manifest's intent filter resolves the list's action to MainService
		Application app = RuntimeEnvironment.getApplication();
		MainService service = Robolectric.buildService(MainService.class).create().get();
		Intent connect = new Intent("com.jalridor.hmsh.action.CONNECT").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(connect, new ComponentName(app, MainService.class),
				service.onBind(connect));
		// A baseline, so that the assertions count only the list's own connection and not any made
		// during sign-in.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		ActivityController<ListTaskActivity> list = Robolectric.buildActivity(ListTaskActivity.class,
				new Intent(main, ListTaskActivity.class)).setup();
		assertNotNull(list.get().findViewById(R.id.msg_listView));
		list.recreate(); // a rotation rebuilds the list's fragment from the saved state
		assertNotNull(list.get().findViewById(R.id.msg_listView));
		// Exactly one connection after recreate means the old instance's connection was released
		// before the new one bound; otherwise the count would be bound + 2.
		assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
		list.stop();
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());

		TaskApi.Doc task = new TaskApi.Doc();
		task.docId = String.valueOf(TestSupport.server().store.next("doc"));
		task.appid = "11";
		task.senderid = u.id_user;
		task.actiontoken = Store.token(4);
		task.data.put("msubject", "Fitting");
		task.data.put("start_date", "2026-12-18 09:00:00");
		task.data.put("message_body", "Costumes for scene 3.");
		// The task is keyed by docId in the stub's task data, and the same docId is passed to
		// TaskInfoActivity below.
		TestSupport.server().store.part(TaskApi.TaskData.class).docs.put(task.docId, task);
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class,
				new Intent(main, TaskInfoActivity.class).putExtra("docID", task.docId)).setup().get();
		TextView subject = (TextView) info.findViewById(R.id.textView_subject);
		// The detail loads after setup returns, so the subject is polled until it has text.
		TestSupport.waitFor("the task", () -> subject.getText().length() > 0);
		assertEquals("Fitting", subject.getText().toString());
		assertEquals("Costumes for scene 3.", ((TextView) info.findViewById(R.id.textView_body)).getText().toString());
	}
}
