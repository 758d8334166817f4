/*
 * Message-center list of recent chats with a per-row "open" remark state and two popup menus.
 * Opening a row's remark panel makes it the adapter's open item and fades a mask in to half alpha.
 * Back, the mask, or a tap not taken by a row control closes it and fades the mask out. The
 * mHasClicked flag links these paths: a child click sets it, and the posted single-tap check
 * clears it instead of closing. The title's add button shows a menu of three fixed entries plus
 * entries from MessageMenuPlugin managers. Long-pressing a row shows a delete/pin/remark popup
 * whose target is stored with setTag and highlighted until the popup closes.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.recentchat.RecentChatAdapter;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.AddContactFromOrgActivity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.im.SyncRecentChatManager;
import com.garbenor.waiqing.im.ui.MessageMenu;
import com.garbenor.waiqing.im.ui.MessageMenuPlugin;
import com.garbenor.waiqing.im.ui.WQRecentChatAdapter;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class WQRecentChatActivity extends RecentChatActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener{

	/**
	 * Alpha the mask fades to while a row is open.
	 */
	public static final float Mask_Alpha = 0.5f;
	/**
	 * Fade length in milliseconds, used for the mask in both directions.
	 */
	public static final int AnimateDuration = 200;
	private PopupWindow mMenuPopupWindow;
	private PopupWindow mPopupWindow;
	private GestureDetector mGestureDetector;
	private WQRecentChatAdapter mAdapter;
	private View mViewMask;
	/**
	 * Set by onChildViewClicked and consumed by the next single-tap check, so that tap does not
	 * close the open item.
	 */
	private boolean mHasClicked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.nav2_btn_add);
		mViewMask = findViewById(R.id.viewMask);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.bg_color));
		// The mask starts fully transparent. Both fades start from its current alpha, so a fade
		// cut short continues smoothly.
		ViewHelper.setAlpha(mViewMask, 0);
		
		useReadMessageValueLoader();
		
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
            	// Deferred to the message queue so a child click from the same tap can set
            	// mHasClicked first. A tap that produced no such click closes the open item.
            	mViewMask.post(new Runnable() {
					
					@Override
					public void run() {
						if (mHasClicked) {
							mHasClicked = false;
						}else{
							clearOpenItem();
						}
					}
				});
            	
            	return super.onSingleTapUp(ev);
            }
        });
	}
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.message_center;
		baseAttribute.mActivityLayoutId = R.layout.im_activity_recentchat;
	}
	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		mAdapter = new WQRecentChatAdapter(this);
		return mAdapter;
	}
	@Override
	public void onBackPressed() {
		// With nothing open, back goes to the home screen instead of finishing. With a row open,
		// back only closes that row.
		if (mAdapter.getOpenItem() == null) {
			SystemUtils.launchHome(this);
		}else{
			clearOpenItem();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = super.dispatchTouchEvent(ev);
		// The event is dispatched to views first. The detector only watches it and does not change
		// the returned value.
		mGestureDetector.onTouchEvent(ev);
		return bRet;
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The popup and its menu are built once, on the first tap, and reused. Plugin entries
		// therefore reflect the managers present at that first tap.
		if(mMenuPopupWindow == null){
			ListView listView = new ListView(this);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setFooterDividersEnabled(false);
			listView.setDivider(getResources().getDrawable(R.drawable.msg_nav_add_line));
			mMenuPopupWindow = new PopupWindow(listView, SystemUtils.dipToPixel(this, 126),SystemUtils.dipToPixel(this, 160));
			listView.setPadding(0, SystemUtils.dipToPixel(this, 8), 0, 0);
			mMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.msg_nav_add));
			mMenuPopupWindow.setAnimationStyle(R.style.popup_right_top_animtion);
			mMenuPopupWindow.setFocusable(true);
			MenuItemAdapter adapter = new MenuItemAdapter();
			adapter.addItem(new MessageMenu(R.string.launch_groupchat,R.drawable.msg_nav_add_group));
			adapter.addItem(new MessageMenu(R.string.addressbooks,R.drawable.msg_nav_add_address));
			adapter.addItem(new MessageMenu(R.string.add_friend,R.drawable.msg_nav_add_user));
			
			List<MessageMenu> templist;
			for(MessageMenuPlugin plugin:XApplication.getManagers(MessageMenuPlugin.class)){
				// Each plugin fills a fresh list, and null entries are dropped before they reach
				// the adapter.
				templist = new ArrayList<MessageMenu>();
				plugin.onCreateMenu(this, templist);
				for(MessageMenu menu:templist){
					if(menu != null){
						adapter.addItem(menu);
					}
				}
			}
			listView.setAdapter(adapter);
			// Menu taps go through this activity's item-click handling, where MessageMenu objects
			// are recognised.
			listView.setOnItemClickListener(this);
		}
		Rect frame = new Rect();  
		int[] location = new int[2];
		mRelativeLayoutTitle.getLocationOnScreen(location);
		mRelativeLayoutTitle.getLocalVisibleRect(frame);
		// k is the title bar's top on screen and l is its visible height. The menu opens 7 dp from
		// the right and 3 dp below the bar. Example: top 50 px, height 96 px, density 2 gives y =
		// 50 + 96 + 6 = 152 px.
		int k = location[1];
		int l = frame.height();
		
		mMenuPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, SystemUtils.dipToPixel(this, 7), k + l + SystemUtils.dipToPixel(this, 3));
	}
	protected void clearOpenItem(){
		// Does nothing when no row is open, so repeated taps do not rerun the fade or touch the
		// listener.
		if (mAdapter.getOpenItem() != null) {
			mAdapter.setOpenItem(null);
			ObjectAnimator.ofFloat(mViewMask, "alpha", ViewHelper.getAlpha(mViewMask),0).setDuration(AnimateDuration).start();
			// Once it fades out, the mask stops catching clicks.
			mViewMask.setOnClickListener(null);
		}
	}
	protected void setOpenItem(RecentChat recentChat){
		mAdapter.setOpenItem(recentChat);
		ObjectAnimator.ofFloat(mViewMask, "alpha", ViewHelper.getAlpha(mViewMask),Mask_Alpha).setDuration(AnimateDuration).start();
		// While shown, the mask catches clicks, and onClick's viewMask branch closes the row.
		mViewMask.setOnClickListener(this);
	}
	@Override
	protected void onItemClick(RecentChat recentChat) {
		// A row tap is ignored while any remark panel is open. The same tap's single-tap check
		// then closes the panel.
		if (mAdapter.getOpenItem() == null) {
			super.onItemClick(recentChat);			
		}
	}
	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, Object obj,View view) {
		if(obj instanceof MessageMenu){
			MessageMenu messageMenu = (MessageMenu) obj;
			// Built-in entries are matched by comparing the menu id with their string resource id
			// as text. Any other entry falls through to its own listener, if it has one.
			if(String.valueOf(R.string.launch_groupchat).equals(messageMenu.getId())){
				SystemUtils.launchActivity(this, CreateGroupTabActivity.class);
			}else if(String.valueOf(R.string.addressbooks).equals(messageMenu.getId())){
				SystemUtils.launchActivity(this, WQAddressBooksActivity.class);
			}else if(String.valueOf(R.string.add_friend).equals(messageMenu.getId())){
				
				Bundle b = new Bundle();
				b.putString("title", getString(R.string.add_friend_from_org));
				SystemUtils.launchActivity(this, AddContactFromOrgActivity.class, b);
			}else if(messageMenu.mListener != null){
				messageMenu.mListener.onClick(view);
			}
			// The menu closes after any MessageMenu tap, even one with no matching action.
			mMenuPopupWindow.dismiss();
		}else{
			super.onItemClick(parent, obj, view);
		}
	}
	@Override
	public void onChildViewClicked(BaseAdapter baseAdapter, Object obj,int viewId, View view) {
		super.onChildViewClicked(baseAdapter, obj, viewId, view);
		
		
		// Set for every child click, including the one that opens a panel, so the single-tap check
		// queued by the same tap does not close it at once.
		mHasClicked = true;
		
		if(viewId == R.id.btnClose){
			final RecentChat recentChat = (RecentChat) obj;
			// Any dialog button closes the open row. Only the positive button clears the remark.
			showYesNoDialog(R.string.dialog_delete_remark_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						RecentChatManager.getInstance().editRecentChat(recentChat.getId(), new RecentChatEditCallback() {
							
							@Override
							public boolean onEditRecentChat(RecentChat rc) {
								// Empties the remark text in place and stores it back on the chat
								// inside the manager's edit callback.
								RemarkInfo info = (RemarkInfo) rc.getExtraObj();
								info.mInfo = "";
								rc.setExtraObj(info);
								return true;
							}
						});
					}
					clearOpenItem();
				}
			});
		}else if(viewId == R.id.viewRemarkClick){
			// Toggles: the remark tap opens this row when none is open and otherwise closes the
			// open one.
			if (mAdapter.getOpenItem() == null) {
				setOpenItem((RecentChat) obj);
			}else{
				clearOpenItem();
			}
		}else if(viewId == R.id.btnRemark){
			RecentChat recentChat = (RecentChat) obj;
			RemarkActivity.launch(this, recentChat.getId(), recentChat.getName(), SyncRecentChatManager.getRemarkInfo(recentChat));
		}else if (viewId == R.id.viewMask) {
			clearOpenItem();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj!=null&&obj instanceof RecentChat){
			RecentChat recentChat = (RecentChat) obj;
			// Stores the target chat so the popup's buttons in onClick can read it back with
			// getTag.
			setTag(recentChat);
			mAdapter.setSelectItem(recentChat);
			// The popup is built once. The pin label is refreshed on every show to match this
			// chat's current pin state.
			if(mPopupWindow == null){
				View contentView = SystemUtils.inflate(this, R.layout.recentchat_popup);
				contentView.findViewById(R.id.tvDelete).setOnClickListener(this);
				contentView.findViewById(R.id.tvTop).setOnClickListener(this);
				contentView.findViewById(R.id.tvRemark).setOnClickListener(this);
				mPopupWindow = new PopupWindow(contentView, SystemUtils.dipToPixel(this, 210),SystemUtils.dipToPixel(this, 52));
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopupWindow.setFocusable(true);
				mPopupWindow.setAnimationStyle(R.style.popup_animtion);
				mPopupWindow.setOnDismissListener(this);
			}
			
			TextView tv = (TextView) mPopupWindow.getContentView().findViewById(R.id.tvTop);
			if(RecentChatManager.getInstance().isTopId(recentChat.getId())){
				tv.setText(R.string.cancel_top);
			}else{
				tv.setText(R.string.top);
			}
			
			SystemUtils.showPopupWindowByListItem(mPopupWindow, getListView(), view);
		}
		// Always returns true, so the long press is consumed and no click follows, even for rows
		// that are not chats.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Mask clicks only close the open row. Every other id is a popup entry that acts on the
		// stored chat.
		if (id == R.id.viewMask) {
			clearOpenItem();
		}else{
			Object obj = getTag();
			if(obj!=null&&obj instanceof RecentChat){
				RecentChat recentChat = (RecentChat) obj;
				// The popup is closed before the action runs, which also clears the row highlight
				// through onDismiss.
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
				}
				if(id == R.id.tvDelete){
					RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
					// The delete event carries the chat id and is sent after the manager removes
					// the chat.
					pushEvent(EventCode.DB_DeleteMessage, recentChat.getId());
				}else if(id == R.id.tvTop){
					// Flips the pin state: a pinned chat is unpinned, and any other chat is
					// pinned.
					if(RecentChatManager.getInstance().isTopId(recentChat.getId())){
						RecentChatManager.getInstance().removeTopId(recentChat.getId());
					}else{
						RecentChatManager.getInstance().addTopId(recentChat.getId());
					}
				}
				else if (id == R.id.tvRemark) {
					RemarkActivity.launch(this, recentChat.getId(), recentChat.getName(), SyncRecentChatManager.getRemarkInfo(recentChat));
				}
			}
		}
	}

	@Override
	public void onDismiss() {
		// Clears the long-press highlight however the popup was closed.
		mAdapter.setSelectItem(null);
	}
	
	/**
	 * Menu rows are plain TextViews: 14 sp white text, at least 48 dp tall, 16 dp left padding,
	 * with the entry's icon on the left.
	 */
	private static class MenuItemAdapter extends SetBaseAdapter<MessageMenu>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Styling is applied only when a view is created. Text and icon are rebound on every
			// call, since a recycled view may have shown another entry.
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				SystemUtils.setTextColorResId(tv, R.color.white);
				tv.setGravity(Gravity.CENTER_VERTICAL);
			
				tv.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 48));
				SystemUtils.setPaddingLeft(convertView, SystemUtils.dipToPixel(parent.getContext(), 16));
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 4));
			}
			MessageMenu messageMenu = (MessageMenu) getItem(position);
			TextView tv = (TextView) convertView;
			tv.setText(messageMenu.getName());
			tv.setCompoundDrawablesWithIntrinsicBounds(messageMenu.mIcon, 0, 0, 0);
			return convertView;
		}
		
	}
}
