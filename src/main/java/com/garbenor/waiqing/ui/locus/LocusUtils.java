/*
 * Offers the ways of contacting a user: in-app chat when IM is enabled, a phone call always, and
 * the user's direct-leader list when that setting is on. With more than one option it builds a
 * menu dialog; when only the phone option is present, that option runs at once.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Dialog;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class LocusUtils {
	
	public static void showContactMenu(final BaseActivity activity,final String uid,final String uname,final String phone){
		// Menu ids 1, 2 and 3 must match the cases in the listener's switch.
		List<Menu> listMenu = new ArrayList<Menu>();
		if(GlobalSetting.UseIM_Chat){
			listMenu.add(new Menu(1, R.string.internal_communication));
		}
		listMenu.add(new Menu(2, R.string.phone_communication));
		if(GlobalSetting.HasDirectLeaderList){
			listMenu.add(new Menu(3, WUtils.getString(R.string.contact) + WUtils.getString(R.string.user_directly_leader_title)));
		}
		
		OnMenuClickListener l = new OnMenuClickListener() {
			@Override
			public void onMenuClicked(Dialog dlg, Menu menu) {
				switch(menu.getId()){
				case 1:
					ActivityType.launchChatActivity(activity, 1, uid, uname);
					break;
				case 2:
					SystemUtils.callPhone(activity, phone);
					break;
				case 3:
					UserDirectlyLeaderActivity.launch(activity, uid);
					break;
				}
			}
		};
		if(listMenu.size() > 1){
			MenuFactory.Builder mb = new MenuFactory.Builder(activity.getDialogContext());
			for(Menu m : listMenu){
				mb.addMenu(m);
			}
			mb.setOnMenuClickListener(l).build();
		}else{
			// a single option is run directly without showing a menu
			Menu m = WUtils.getFirstItem(listMenu);
			if(m != null){
				// The listener never reads its dialog argument, so this new Dialog is not used by
				// it.
				l.onMenuClicked(new Dialog(activity.getDialogContext()), m);
			}
		}
		
	}
}
