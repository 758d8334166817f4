package com.garbenor.waiqing.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garbenor.waiqing.Screens;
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

	/** The card "client distribution" shows the clients near the user on the map. */
}
