/*
 * Shows a goods item's photos in a pager built on the parent photo viewer, and adds a title-bar
 * delete button when the launch flag allows edits. Deleting a photo and setting a cover both send
 * the "/report/goods/edit" event with the goods id from the intent. onEventRunEnd tells the two
 * apart by whether the request map carried cover_pic. A successful delete removes the photo from
 * the pic provider and reloads, while a successful cover change writes the new cover into the
 * locally stored Goods row on a background thread. finish returns the remaining picture list as
 * the result.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GoodsDetailLookPhotosActivity extends LookPhotosActivity2{
	
	private boolean isCanEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the large-image choice is already in place when the
		// parent's setup runs.
		setUseLargeImage(true);
		super.onCreate(savedInstanceState);
		// Both the delete button and the long-press cover menu push this event, so its runner must
		// be registered here.
		mEventManager.registerEventRunner("/report/goods/edit", new SimpleRunner(
				"/report/goods/edit"));
		setIsAutoHideTitle(false);
		setAddSaveBtn(false);
		// Defaults to false, so without the extra the delete button is never added.
		isCanEdit = getIntent().getBooleanExtra("isCanEdit", false);
		addDeletePermissonOrNot();
	}
	
	private void addDeletePermissonOrNot(){
		if(isCanEdit){
			ImageView image = new ImageView(GoodsDetailLookPhotosActivity.this);
			image.setImageResource(R.drawable.nav2_btn_del);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relParams.setMargins(0, 0, WUtils.dipToPixel(14), 0);
			getViewTitle().addView(image,relParams);
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showYesNoDialog(R.string.ok, R.string.cancel, R.string.goods_sure_to_delete_image, new PositveButtonDialogClickListener() {
						
						@Override
						public void onPositiveButtonClicked(
								DialogInterface dialog) {
							// The photo currently shown in the pager is the one deleted; its pic
							// goes out inside a one-element JSON array under del_pics.
							int position = getViewPager().getCurrentItem();
							String del_pic = getPicProvider().get(position).getPic();
							JSONArray delPicsArr = new JSONArray();
							Propertys propertys = new Propertys();
							delPicsArr.put(del_pic);
							propertys.put("id", getGoodsId());
							propertys.put("del_pics", delPicsArr);
							HashMap<String, String> mapValue = propertys.toMap();
							pushEvent("/report/goods/edit", mapValue,position);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Reads the "id" extra that lauch sets; a launch without it gives null.
	 */
	private String getGoodsId(){
		return getIntent().getStringExtra("id");
	}
	
	@Override
	public void finish() {
		Intent data = new Intent();
		// Copies the provider's current list, so the caller sees photos deleted here; the result
		// is RESULT_OK even when nothing changed.
		data.putExtra("pics", new ArrayList<String>(getPicProvider().getAllPic()));
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}
	
	public static void lauch(Activity activity, String goodsId,String pic,ArrayList<String> allPic, boolean isCanEdit,int requestCode){
		Intent intent = new Intent(activity,GoodsDetailLookPhotosActivity.class);
		intent.putExtra("id", goodsId);
		// "id" is put on the intent directly, while the other three extras come from
		// buildLaunchBundle.
		intent.putExtras(buildLaunchBundle(pic, allPic, isCanEdit));
		activity.startActivityForResult(intent,requestCode);
	}
	
	public static Bundle buildLaunchBundle(String pic,ArrayList<String> allPic, boolean isCanEdit){
		Bundle bundle = new Bundle();
		bundle.putString("pic", pic);
		bundle.putSerializable("pics", allPic);
		bundle.putBoolean("isCanEdit", isCanEdit);
		return bundle;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/report/goods/edit") && event.isSuccess()){
			// The request map is read back from the event; a map carrying cover_pic marks a cover
			// change, otherwise the event is treated as a delete.
			HashMap<String, String> mapValue = event.findParam(HashMap.class);
			final String cover_pic = mapValue.get("cover_pic");
			if(!TextUtils.isEmpty(cover_pic)){
				mToastManager.show(R.string.set_success);
				// The goods id is read here, before the database work moves to the background
				// runnable.
				final String goodsId = getGoodsId();
				WQApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						String keyTableName = RecentUseHelper.getTableName(Goods.class);
						Goods goods = (Goods) XDB.getInstance().readById(keyTableName, goodsId, true);
						// If no local Goods row exists for this id, nothing is written.
						if(goods != null){
							goods.pic = cover_pic;
							XDB.getInstance().updateOrInsert(keyTableName, goods);
						}
					}
				});
			}else{
				mToastManager.show(R.string.goods_delete_photos_success);
				String del_picsStr = mapValue.get("del_pics");
				// Takes the first entry of the del_pics array sent earlier, so ["a.jpg"] gives
				// "a.jpg"; reload runs only if that pic was still in the provider.
				String del_pic = WUtils.safeToJsonArray(del_picsStr).optString(0);
				if(getPicProvider().remove(del_pic)){
					reload();
				}
			}
		}
	}
	
	@Override
	public void onInitImageView(ImageView imageView, int position, final String url) {
		super.onInitImageView(imageView, position, url);
		// A long press offers two menu ids: 1 saves the loaded image to the device, 2 sets the
		// current photo as the cover.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ArrayList<Menu> listMenu = new ArrayList<Menu>();
				listMenu.add(new Menu(1, R.string.goods_picture_save_to_local));
				listMenu.add(new Menu(2, R.string.goods_picture_set_screen));
				MenuFactory.getInstance().showMenu(v.getContext(), listMenu, new OnMenuClickListener() {
					
					@Override
					public void onMenuClicked(Dialog dlg, Menu menu) {
						if(menu.getId() == 1){
							WUtils.savePictureToLocal(GoodsDetailLookPhotosActivity.this, getLoadUrl(url));
						}else if(menu.getId() == 2){
							// The cover request uses the pager's current item and sends the goods
							// id with that pic as cover_pic.
							int postion = getViewPager().getCurrentItem();
							String coverpic = getPicProvider().get(postion).getPic();
							pushEvent("/report/goods/edit", new HttpMapValueBuilder()
							.put("id", getGoodsId())
							.put("cover_pic", coverpic)
							.build());
						}
					}
				});
				return false;
			}
		});
	}
}
