package com.garbenor.waiqing.orders;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.approvals.ApprovalJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The photo report (function 18) beyond adding and opening (OrderJobsTest#photoReportAddedAndOpened). */
@RunWith(RobolectricTestRunner.class)
public class PhotoReportJobsTest {

	/** Tile 拍照: a new photo report opened from its (top) row is deleted on its detail (删除, 是) and leaves the list. */
	@Test
	public void photoReportDeletedFromItsDetail() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "拍照", 20000);
		Screens.waitUntil("photo list", 20000, () -> Screens.texts(list).contains("添加拍照"));
		Activity fill = Screens.tapAndOpen(list, "添加拍照", 20000);
		Screens.waitUntil("photo form", 20000, () -> Screens.texts(fill).contains("照片备注"));
		String remark = "删拍" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "照片备注", remark);
		OrderJobsTest.takePhoto(fill); // a must field
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("the row", 20000, () -> OrderJobsTest.rows(list) > 0);
		int rows = OrderJobsTest.rows(list);
		// the list puts the added record at its top (rows show the user and time, not the remark); its detail shows the remark
		Activity detail = Screens.tapAndOpen(list, "李四", 20000);
		Screens.waitUntil("the detail with its delete tab", 20000,
				() -> Screens.texts(detail).containsAll(java.util.List.of(remark, "删除")));
		StartTest.clickText(detail, "删除");
		Screens.waitUntil("asked", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		Dialog ask = Screens.latestDialog();
		assertTrue(Screens.texts(ask.getWindow().getDecorView()).toString(),
				Screens.texts(ask.getWindow().getDecorView()).contains("确定删除该拍照记录？"));
		Screens.tap(ask, "是");
		Screens.waitUntil("deleted", 20000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing());
		Screens.waitUntil("gone from the list", 20000, () -> OrderJobsTest.rows(list) == rows - 1);
	}

	/** The photo form's pickers: a type and a picture taken with the camera (the first one taken again) come back into their rows and are sent with the report; its detail shows both. */
	@Test
	public void photoTakenInTheFormIsSentAndShownOnTheDetail() throws Exception {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "拍照", 20000);
		Screens.waitUntil("photo list", 20000, () -> Screens.texts(list).contains("添加拍照"));
		Activity fill = Screens.tapAndOpen(list, "添加拍照", 20000);
		Screens.waitUntil("photo form", 20000, () -> Screens.texts(fill).contains("照片备注"));
		StartTest.clickText(fill, "照片");
		// the first picture is taken again from its preview (重试): the camera comes back, and its next picture is kept
		android.content.Intent camera = Screens.nextStarted();
		android.graphics.Bitmap blurred = android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888); // a portrait photo
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(((com.garbenor.core.BaseActivity) fill).getCameraSaveFilePath())) {
			blurred.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		org.robolectric.Shadows.shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, new android.content.Intent());
		Activity preview = Screens.openNext("the photo preview", 20000);
		android.view.View retry = preview.findViewById(R.id.tvRetry);
		android.graphics.Rect onScreen = new android.graphics.Rect();
		assertTrue("重试 on the screen, under the photo", retry.getGlobalVisibleRect(onScreen) && onScreen.height() == retry.getHeight());
		Screens.tapShown(preview, "重试");
		Screens.returnResult(fill, preview);
		Screens.cameraReturns(fill, Screens.nextStarted(), null);
		Screens.waitUntil("the photo in the form's row", 20000, () -> photos(fill).size() == 1);
		ApprovalJobsTest.choose(fill, "类型", "门头"); // the type picker (ChooseItemActivity, /photo/typelist)
		String remark = "带图" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "照片备注", remark);
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// the list fills the screen above its tab buttons: its top row's photo shows whole, not cut at the list's end
		Screens.waitUntil("the photo whole in the list's top row", 20000, () -> {
			Screens.texts(list);
			android.view.View pic = OrderJobsTest.list(list.getWindow().getDecorView()).findViewById(R.id.ivPic); // the top row's
			android.graphics.Rect shown = new android.graphics.Rect();
			return pic != null && pic.getHeight() > 0 && pic.getGlobalVisibleRect(shown) && shown.height() == pic.getHeight();
		});
		// the row's avatar sits at its left, the name (李四) beside it, not under it
		android.view.View row = OrderJobsTest.list(list.getWindow().getDecorView()), avatar = row.findViewById(R.id.ivAvatar), name = row.findViewById(R.id.tv_client_name);
		int[] a = new int[2], n = new int[2];
		avatar.getLocationOnScreen(a);
		name.getLocationOnScreen(n);
		assertTrue(java.util.Arrays.toString(a) + " " + java.util.Arrays.toString(n), avatar.getWidth() > 0 && a[0] + avatar.getWidth() <= n[0]);
		Activity detail = Screens.tapAndOpen(list, "李四", 20000); // the added record is the list's top row
		Screens.waitUntil("the detail with the remark and type", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of(remark, "门头")));
		Screens.waitUntil("the uploaded photo on the detail", 20000,
				() -> photos(detail).size() == 1 && photos(detail).get(0).startsWith("http"));
	}

	/** The photos a photo row shows (PhotoViewProviderVersion2's grid). */
	static java.util.List<String> photos(Activity a) {
		Screens.texts(a);
		android.view.View grid = a.getWindow().getDecorView().findViewById(R.id.llvPhoto);
		if (grid == null) {
			return java.util.List.of();
		}
		com.garbenor.waiqing.adapter.PhotoAdapter pa = ((com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2.AdapterTag) grid.getTag()).mPhotoAdapter;
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < pa.getRealCount(); i++) {
			out.add((String) pa.getItem(i));
		}
		return out;
	}
}
