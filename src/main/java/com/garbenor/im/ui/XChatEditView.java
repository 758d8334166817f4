package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat's input bar (xlibrary_chatedit): the text field with its send button, the "add"
 * button that opens the panel of send plugins (pages of a grid), and the other pull-up panels
 * below the bar. In a ChatActivity, send and the plugins act on that chat.
 */
public class XChatEditView extends LinearLayout implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Shows the send or the add button as the text is empty or not.
	 */
	public interface SendBtnShowHandler{
		public void onTextEmptyChanged(boolean empty);
	}
	
	public static class SimpleSendBtnShowHandler implements SendBtnShowHandler{
		private final View mBtnSend;
		private final View mBtnAdd;
		
		public SimpleSendBtnShowHandler(View btnSend,View btnAdd){
			mBtnSend = btnSend;
			mBtnAdd = btnAdd;
		}

		@Override
		public void onTextEmptyChanged(boolean empty) {
			if(mBtnSend != null){
				mBtnSend.setVisibility(empty ? View.GONE : View.VISIBLE);
			}
			if(mBtnAdd != null){
				mBtnAdd.setVisibility(empty ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * The send plugins, 8 a page.
	 */
	public static class MorePagerAdapter extends PagerAdapter{
		
		private static final int PageSize = 8;
		
		private final List<SendPlugin> mPlugins;
		private final AdapterView.OnItemClickListener mListener;
		
		public MorePagerAdapter(List<SendPlugin> list,AdapterView.OnItemClickListener onitemclicklistener){
			mPlugins = list;
			mListener = onitemclicklistener;
		}
		
		public GridView onCreateGridView(Context context){
			GridView gv = new GridView(context);
			gv.setNumColumns(4);
			return gv;
		}

		@Override
		public int getCount() {
			return (mPlugins.size() + PageSize - 1) / PageSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gv = onCreateGridView(container.getContext());
			int start = position * PageSize;
			gv.setAdapter(new PluginAdapter(mPlugins.subList(start, Math.min(mPlugins.size(), start + PageSize))));
			gv.setOnItemClickListener(mListener);
			container.addView(gv);
			return gv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	private static class PluginAdapter extends BaseAdapter{
		private final List<SendPlugin> mPlugins;
		
		PluginAdapter(List<SendPlugin> plugins){
			mPlugins = plugins;
		}

		@Override
		public int getCount() {
			return mPlugins.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlugins.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.xlibrary_adapter_sendplugin);
			}
			SendPlugin p = mPlugins.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			if(iv != null){
				iv.setImageResource(p.getIconResId());
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			if(tv != null){
				tv.setText(p.getName());
			}
			return convertView;
		}
	}
	
	protected EditText			mEditText;
	protected View				mViewMoreSet;
	private ViewPager			mViewPagerMore;
	private final List<SendPlugin>	mSendPlugins = new ArrayList<SendPlugin>();
	private final List<View>		mPullUpViews = new ArrayList<View>();
	private final List<SendBtnShowHandler> mSendBtnShowHandlers = new ArrayList<SendBtnShowHandler>();
	private RecordViewHelper	mRecordViewHelper;
	
	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public XChatEditView(Context context){
		super(context);
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		addView(onCreateEditView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mEditText = (EditText) findViewById(R.id.etTalk);
		mViewMoreSet = findViewById(R.id.viewMoreSet);
		mViewPagerMore = (ViewPager) findViewById(R.id.vpMore);
		if(mViewMoreSet != null){
			addPullUpView(mViewMoreSet);
		}
		setClick(R.id.btnSend);
		setClick(R.id.btnAdd);
		setClick(R.id.btnSwitch);
		if(mEditText != null){
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					for(SendBtnShowHandler h : mSendBtnShowHandlers){
						h.onTextEmptyChanged(s.length() == 0);
					}
				}
			});
		}
		View talk = findViewById(R.id.btnPressTalk);
		if(talk != null){
			mRecordViewHelper = onCreateRecordViewHelper();
			mRecordViewHelper.onCreate(talk);
		}
		hideAllPullUpView(false);
	}
	
	private void setClick(int id){
		View v = findViewById(id);
		if(v != null){
			v.setOnClickListener(this);
		}
	}
	
	protected View onCreateEditView(){
		return SystemUtils.inflate(getContext(), R.layout.xlibrary_chatedit);
	}
	
	protected RecordViewHelper onCreateRecordViewHelper(){
		return new RecordViewHelper();
	}
	
	public RecordViewHelper getRecordViewHelper(){
		return mRecordViewHelper;
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	public void registerSendBtnShowHandler(SendBtnShowHandler handler){
		mSendBtnShowHandlers.add(handler);
		handler.onTextEmptyChanged(mEditText == null || mEditText.length() == 0);
	}
	
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> list){
		return new MorePagerAdapter(list, this);
	}
	
	/**
	 * Plugins are shown by their sort key.
	 */
	public void addSendPlugin(SendPlugin plugin){
		mSendPlugins.add(plugin);
		Collections.sort(mSendPlugins, new Comparator<SendPlugin>() {
			@Override
			public int compare(SendPlugin p1, SendPlugin p2) {
				return p1.getSortKey() - p2.getSortKey();
			}
		});
		if(mViewPagerMore != null){
			mViewPagerMore.setAdapter(onCreateMorePagerAdapter(mSendPlugins));
		}
	}
	
	public List<SendPlugin> getSendPlugins(){
		return mSendPlugins;
	}
	
	/**
	 * Focuses the edit text and opens the soft keyboard for it.
	 */
	public void showInputMethod(){
		if(mEditText != null){
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	public void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
	
	public void addPullUpView(View v){
		if(!mPullUpViews.contains(v)){
			mPullUpViews.add(v);
		}
	}
	
	public boolean isPullUpViewVisible(View v){
		return v.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Shows the panel, hiding the others.
	 */
	public void showPullUpview(View v){
		for(View p : mPullUpViews){
			p.setVisibility(p == v ? View.VISIBLE : View.GONE);
		}
	}
	
	public void hidePullUpView(View v,boolean anim){
		v.setVisibility(View.GONE);
	}
	
	public void hideAllPullUpView(boolean anim){
		for(View p : mPullUpViews){
			hidePullUpView(p, anim);
		}
	}
	
	/**
	 * Switches between the text field and the press-to-talk button.
	 */
	protected void onClickSwitchBtn(View view){
		View talk = findViewById(R.id.btnPressTalk);
		if(talk != null && mEditText != null){
			boolean voice = talk.getVisibility() != View.VISIBLE;
			talk.setVisibility(voice ? View.VISIBLE : View.GONE);
			mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSend){
			String text = mEditText == null ? null : mEditText.getText().toString();
			if(!TextUtils.isEmpty(text) && getContext() instanceof ChatActivity){
				((ChatActivity) getContext()).sendText(text);
				mEditText.setText(null);
			}
		}else if(id == R.id.btnAdd){
			if(mViewMoreSet != null){
				if(isPullUpViewVisible(mViewMoreSet)){
					hidePullUpView(mViewMoreSet, true);
				}else{
					showPullUpview(mViewMoreSet);
				}
			}
		}else if(id == R.id.btnSwitch){
			onClickSwitchBtn(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof SendPlugin && getContext() instanceof ChatActivity){
			((ChatActivity) getContext()).onSendPluginClicked((SendPlugin) item);
		}
	}
}
