/*
 * Shows a client's photos in a swipeable viewer and, when the caller grants edit rights, lets the
 * user delete the photo on screen or add new ones. The photo list, client id and rights arrive as
 * intent extras, and buildLaunchBundle writes them under the keys that onCreate and
 * onCreatePicProvider read back. Adding and deleting are passed to the ClientPhotoActivityPlugin,
 * which calls onItemPicsChanged with the new list. That callback swaps the provider's contents and
 * reloads the pager. A long press on any image offers to save it to the device.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientManageLookPhotosActivity extends LookPhotosActivity2 implements ClientPhotoActivityPlugin.OnItemPicsChangeListener{
	
	private ClientPhotoActivityPlugin mPhotoPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsAutoHideTitle(false);
		
		String id = getIntent().getStringExtra("id");
		// The plugin is built and given its listener before registration, so any list change it
		// reports reaches onItemPicsChanged.
		mPhotoPlugin = new ClientPhotoActivityPlugin(id);
		mPhotoPlugin.setOnItemPicsChangeListener(this);
		registerPlugin(mPhotoPlugin);
		
		ClientManageActivity.Auth auth = (ClientManageActivity.Auth) getIntent().getSerializableExtra("auth");
		// A missing "auth" extra is treated the same as no edit rights: neither the delete nor the
		// add button is created.
		if(auth != null && auth.edit){
			addImageButtonInTitleRight(R.drawable.nav2_btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager's current index is used directly as the provider index, so the
					// pager and the provider must stay in the same order.
					ClientManage.PicInfo picInfo = (ClientManage.PicInfo) getPicProvider().get(getViewPager().getCurrentItem());
					mPhotoPlugin.requestDeletePhoto(picInfo);
				}
			});
			
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.nav2_btn_photo);
			WUtils.addSecondTitleRightView(mRelativeLayoutTitle, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int MAX_COUNT = 10;
					// The check uses >=, so a 10th photo can still be added when 9 are shown, and
					// a press with 10 shows the toast instead.
					if(getPicProvider().size() >= MAX_COUNT){
						mToastManager.show(getString(R.string.toast_choose_pic_max_count, MAX_COUNT));
					}else{
						mPhotoPlugin.requestAddPhoto();
					}
				}
			});
		}
	}
	
	public static Bundle buildLaunchBundle(String id,ClientManageActivity.Auth auth,String firstPicId,ArrayList<ClientManage.PicInfo> picInfos){
		Bundle bundle = new Bundle();
		// The first picture id is stored under "pic", a key that this class never reads itself.
		bundle.putString("pic", firstPicId);
		bundle.putSerializable("picinfos", picInfos);
		bundle.putString("id", id);
		bundle.putSerializable("auth", auth);
		return bundle;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected PicProvider onCreatePicProvider() {
		// The list comes from the "picinfos" extra written by buildLaunchBundle, and the cast
		// relies on that key holding a list of PicInfo.
		ArrayList<ClientManage.PicInfo> picInfos = (ArrayList<ClientManage.PicInfo>) getIntent().getSerializableExtra("picinfos");
		return new SimpleProtocolProvider<ClientManage.PicInfo>(picInfos);
	}

	@Override
	public void onInitImageView(ImageView iv, int position, final String url) {
		super.onInitImageView(iv, position, url);
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Context c = getDialogContext();
				List<Menu> lsData = new ArrayList<Menu>();
				// The menu holds a single entry, so it is the only one that can report position 0
				// in the click handler below.
				lsData.add(new Menu(1, R.string.goods_picture_save_to_local));
				MenuFactory.getInstance().showMenu(c, lsData, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//保存图片到本地
							WUtils.savePictureToLocal(ClientManageLookPhotosActivity.this,getLoadUrl(url));
							break;
						}
					}
				});
				return false;
			}
		});
	}

	@Override
	public void onItemPicsChanged(List<ClientManage.PicInfo> picinfos) {
		// The provider is replaced first and the viewer is reloaded after it, so the pager redraws
		// from the updated list.
		getPicProvider().replaceAll(picinfos);
		reload();
	}
	
}
