package com.garbenor.waiqing.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.clientmanage.ClientManageActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageFillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** §3 client management (function 9) as a user reaches it from the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

	/** The tile opens the client list, which loads its total (and its rows) from the server. */
	@Test
	public void clientListFromTile() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity list = Ui.tapTileAndOpen(main, "客户");
		assertEquals(ClientManageActivity.class, list.getClass());
		Screens.waitUntil("the total", 20000, () -> Screens.texts(list).stream().anyMatch(t -> t.startsWith("合计信息")));
		Screens.show(1, list);
	}

	/** The card "add client": the auth check, the only template taken at once, then its form. */
	@Test
	public void addClientCardOpensTheTemplatesForm() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity templates = Screens.tapAndOpen(main, "添加客户", 20000);
		Screens.waitUntil("the only template is taken", 20000, templates::isFinishing);
		Ui.returnResult(main, templates);
		Activity fill = Screens.openNext("fill", 20000);
		assertEquals(ClientManageFillActivity.class, fill.getClass());
		Screens.waitUntil("form", 20000, () -> Screens.texts(fill).contains("客户名称"));
		Screens.show(2, fill);
	}

	/** Through the form: tap the name row, type a unique name, submit, confirm; the client list then shows it. */
	@Test
	public void clientAddedThroughTheFormShowsInTheList() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity templates = Screens.tapAndOpen(main, "添加客户", 20000);
		Screens.waitUntil("the only template is taken", 20000, templates::isFinishing);
		Ui.returnResult(main, templates);
		Activity fill = Screens.openNext("fill", 20000);
		Screens.waitUntil("form", 20000, () -> Screens.texts(fill).contains("客户名称"));
		String name = "新客户" + System.nanoTime() % 100000;
		StartTest.clickText(fill, "客户名称");
		Screens.texts(fill);
		EditText box = null;
		for (View v = StartTest.find(fill.getWindow().getDecorView(), "客户名称"); box == null && v != null; v = (View) v.getParent()) {
			box = visibleEdit(v);
		}
		assertNotNull("the name row's edit box", box);
		box.setText(name);
		StartTest.clickText(fill, "提交");
		StartTest.find(Screens.latestDialog().getWindow().getDecorView(), "确定").performClick();
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Screens.waitUntil("the new client in the list", 20000, () -> Screens.texts(list).contains(name));
		Screens.show(3, list);
	}

	private static EditText visibleEdit(View v) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = visibleEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** The card "client distribution" shows the clients near the user on the map. */
}
