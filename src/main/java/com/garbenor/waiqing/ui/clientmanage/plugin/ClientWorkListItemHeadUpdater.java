/*
 * Fills the header of a client business list row from an item that is both a BaseItem and a
 * ClientBusinessItemProtocol: user name, avatar, edit button, time and number. A new row view is
 * inflated only when none is recycled. At that point its edit button is wired to the activity's
 * edit listener if the activity is a ListItemActivity. Each bind then tags the button with the
 * current item.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class ClientWorkListItemHeadUpdater<Item extends BaseItem & ClientWorkListItemHeadUpdater.ClientBusinessItemProtocol,Adapter>
	implements AdapterUpdater<Item, Adapter>{
	
	/**
	 * Returns true when it has set the text; false falls back to the default time format.
	 */
	public interface TextSetter<Item>{
		public boolean onSetText(TextView tv,Item item);
	}
	
	public interface ClientBusinessItemProtocol{
		public String getUserId();
		public String getUserAvatar();
		public CharSequence getUserName();
		public long getBusinessTime();
		public String getBusinessNum();
		public boolean canEdit();
	}
	
	private BaseActivity mActivity;
	private TextSetter<Item> mTimeTextSetter;
	
	public ClientWorkListItemHeadUpdater(BaseActivity activity){
		mActivity = activity;
	}
	public ClientWorkListItemHeadUpdater<Item, Adapter> setTimeTextSetter(TextSetter<Item> timeTextSetter){
		mTimeTextSetter = timeTextSetter;
		return this;
	}
	@Override
	public View getView(Item item, Adapter adapter, int position, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.clientmanage_business_list_item_head);
			SimpleViewHolder sv = SimpleViewHolder.get(convertView);
			if(mActivity instanceof ListItemActivity){
				((ListItemActivity)mActivity).setEditClickListener(sv.findView(R.id.tvEdit));
			}
		}
		SimpleViewHolder svHead = SimpleViewHolder.get(convertView);
		svHead.setText(R.id.tvName, item.getUserName());
		ImageView iv = (ImageView) svHead.findView(R.id.ivAvatar);
		String avatar = item.getUserAvatar();
		// With no avatar URL the picture is looked up by user id; otherwise it is loaded from the
		// URL with a default user image.
		if(TextUtils.isEmpty(avatar)){
			VCardProvider.getInstance().setAvatar(iv, item.getUserId());
		}else{
			XApplication.setBitmap(iv, avatar, R.drawable.avatar_user);
		}
		// Both branches are needed because rows are recycled: a view shown for an editable item
		// must be hidden again for one that is not.
		if(item.canEdit()){
			View viewEdit = svHead.findView(R.id.tvEdit);
			viewEdit.setVisibility(View.VISIBLE);
			viewEdit.setTag(item);
		}else{
			svHead.hide(R.id.tvEdit);
		}
		TextView tvTime = (TextView) svHead.findView(R.id.tvTime);
		// With no setter, or one that returns false, the business time is shown through
		// DateFormatUtils.formatMdHm.
		if(mTimeTextSetter == null || !mTimeTextSetter.onSetText(tvTime, item)){
			tvTime.setText(DateFormatUtils.formatMdHm(item.getBusinessTime()));
		}
		svHead.setText(R.id.tvNum, item.getBusinessNum());
		return convertView;
	}

}
