/*
 * Bottom input bar for writing a comment on a list item or a reply to a comment. mId and mReplyId
 * hold the current target, and prepareComment sets them before showing the bar. showCommentMode
 * and hideCommentMode tell every VisibleChangePlugin about the change, and hiding clears the
 * target only when there is no draft. A send click hands the target to the send handler, which
 * reads the fields back through buildEditCommentValues. ListCommentPlugin calls resetEditComment
 * after a successful add.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garbenor.common.EmojiInputFilter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDProtocol;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewCommentPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class SimpleCommentEditActivityPlugin extends ActivityPlugin<BaseActivity>
		implements CommentEditActivityPlugin,View.OnClickListener{

	private CommentEditSendHandler mSendHandler;
	
	protected EditText mEdtTalk;
	private View mBtnSend;
	private View mViewTalk;
	
	private String mId;
	private String mReplyId;
	private InputMethodManager mInputMethodManager;

	public SimpleCommentEditActivityPlugin(CommentEditSendHandler handler){
		mSendHandler = handler;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		// Reuses a viewTalk from the layout if present. Otherwise it inflates a detached one,
		// which showCommentMode adds on first show.
		mViewTalk = activity.findViewById(R.id.viewTalk);
		if(mViewTalk == null){
			mViewTalk = SystemUtils.inflate(activity, R.layout.layout_send_comments);
		}
		mEdtTalk = (EditText) mViewTalk.findViewById(R.id.etTalk);
		mBtnSend = mViewTalk.findViewById(R.id.btnSend);
		
		activity.registerPlugin(new TabButtonViewCommentPlugin(false));

		mViewTalk.setVisibility(View.GONE);
		
		mInputMethodManager = 
				(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		SystemUtils.addEditTextInputFilter(mEdtTalk, new EmojiInputFilter());
		
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		hideCommentMode();
		return super.onBackPressed();
	}
	
	// a touch outside the input bar closes it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// offsetTo moves the visible rect to the view's screen position so it can be tested
		// against the raw touch point. Returning false lets the touch go on as usual.
		if(ev.getAction() == MotionEvent.ACTION_DOWN && isShowing()){
			int xInScreen = (int)ev.getRawX();
			int yInScreen = (int)ev.getRawY();
			Rect r = new Rect();
			final int loc[] = new int[2];
			mViewTalk.getGlobalVisibleRect(r);
			mViewTalk.getLocationOnScreen(loc);
			r.offsetTo(loc[0], loc[1]);
			if(!r.contains(xInScreen, yInScreen)){
				hideCommentMode();
			}	
		}
		return false;
	}
	
	public boolean isShowing(){
		return mViewTalk.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void startEditComment(final IDProtocol listItem,final Comment comment) {
		// A new comment always opens the bar. A reply with an empty input retargets at once, while
		// the same target reopens the bar.
		if(comment == null){
			prepareComment(listItem.getId(),null);
			showCommentMode();
		}else{
			if(TextUtils.isEmpty(mEdtTalk.getText())){
				mEdtTalk.setHint(mActivity.getString(R.string.reply_hint, comment.uname));
				prepareComment(listItem.getId(),comment.getId());
			}else if(listItem.getId().equals(mId) && comment.getId().equals(mReplyId)){
				showCommentMode();
			}else{
				// With a draft for another target, a one-item dialog asks first, and choosing it
				// discards the draft and retargets.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getDialogContext());
				builder.setItems
					(new String[]{mActivity.getString(R.string.reply)+comment.uname}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEdtTalk.setText(null);
							mEdtTalk.setHint(mActivity.getString(R.string.reply_hint, comment.uname));
							prepareComment(listItem.getId(),comment.getId());
						}
					});
				builder.create().show();
			}
		}
	}

	@Override
	public void resetEditComment() {
		mEdtTalk.setText(null);
		hideCommentMode();
	}

	@Override
	public HashMap<String, String> buildEditCommentValues() {
		HashMap<String, String> values = new HashMap<String, String>();
		// comm_id is null for a top-level comment and the replied-to comment's id for a reply.
		values.put("comm_id", mReplyId);
		values.put("content", SystemUtils.getTrimText(mEdtTalk));
		return values;
	}
	
	protected void prepareComment(String id,String reply_id){
		mId = id;
		mReplyId = reply_id;
		showCommentMode();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSend){
			// Blank or whitespace-only input is never sent.
			if(!TextUtils.isEmpty(SystemUtils.getTrimText(mEdtTalk))){
				mSendHandler.onSendComment(mId,mReplyId, this);
			}
		}
	}

	public void showCommentMode(){
		for(VisibleChangePlugin plugin:mActivity.getPlugins(VisibleChangePlugin.class)){
			plugin.onVisibleChanged(this,true);
		}
		
		// Only a view that has no parent yet is added. It goes into the XScreenView bottom area
		// when that view exists, otherwise at the bottom of the content.
		if(mViewTalk.getParent() == null){
			XScreenView xScreenView = (XScreenView) mActivity.findViewById(R.id.xscreen_view);
			if(xScreenView != null){
				xScreenView.addBottomView(mViewTalk,
						WUtils.dipToPixel(3),new XScreenView.XScreenLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}else{
				mActivity.addContentView(mViewTalk, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
			}
		}
		mViewTalk.setVisibility(View.VISIBLE);
		
		mEdtTalk.requestFocus();
		mInputMethodManager.showSoftInput(mEdtTalk, InputMethodManager.SHOW_FORCED);
	}
	
	public void hideCommentMode(){
		for(VisibleChangePlugin plugin:mActivity.getPlugins(VisibleChangePlugin.class)){
			plugin.onVisibleChanged(this,false);
		}
		mViewTalk.setVisibility(View.GONE);
		
		// The target ids are cleared only when the input is
		// empty, so a draft keeps its target.
		mInputMethodManager.hideSoftInputFromWindow(mEdtTalk.getWindowToken(), 0);
		if(TextUtils.isEmpty(mEdtTalk.getText())){
			mEdtTalk.setHint(R.string.comment_input_hint);
			mId = "";
			mReplyId = "";
		}
	}
}
