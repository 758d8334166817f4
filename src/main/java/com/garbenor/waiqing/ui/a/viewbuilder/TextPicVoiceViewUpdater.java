/*
 * Shows an item's text, a playable voice clip and a photo list in one block, reading the item
 * through TextPicVoiceProtocol.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linearlistview.LinearListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class TextPicVoiceViewUpdater implements ViewUpdater {

	private SimplePlayVoiceActivityPlugin mPlayVoicePlugin;
    
	@Override
	public View onCreateView(ViewUpdaterManager updaterManager) {
		LinearLayout ll = new LinearLayout(updaterManager.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(updaterManager.getContext()).inflate(R.layout.common_list_item_content, ll);
		// Sets up the view holder for the new layout before the first update reads it.
		SimpleViewHolder.get(ll);
		return ll;
	}

	@Override
	public void onUpdateView(ViewUpdaterManager updaterManager, View view) {
		SimpleViewHolder holder = SimpleViewHolder.get(view);
		// The current item must implement TextPicVoiceProtocol, or this cast fails.
		TextPicVoiceProtocol content = (TextPicVoiceProtocol) updaterManager.getItem();
		
		holder.setTextEmptyGone(R.id.tvContent, content.getContent());

        final Voice voice = content.getVoice();
        // The play plugin is looked up once from the hosting activity, which must be a
        // BaseActivity, and then reused for later rows.
        if(mPlayVoicePlugin == null){
        	mPlayVoicePlugin = WUtils.getSinglePlugin((BaseActivity)view.getContext(), SimplePlayVoiceActivityPlugin.class);
        }
        SimplePlayVoiceActivityPlugin.updateHttpVoiceUI(mPlayVoicePlugin, holder.findView(R.id.viewVoice), voice);
        
        LinearListView lvPhotos = (LinearListView) holder.findView(R.id.lvPhotos);
		// Photos are bound into the inline list view inside this block.
		WUtils.updateListPhoto(lvPhotos, content.getPics());
	}

}
