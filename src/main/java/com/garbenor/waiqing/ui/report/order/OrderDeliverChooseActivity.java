/*
 * Lets the user pick deliverers from a multi-level user list loaded from the deliveryman list
 * endpoint, with search by word. Intent extras drive it: title, name or id set the title, uid and
 * is_need_all go into the request, up_uid labels the order's submitter, delivery_id preselects the
 * current deliverer and max_count caps how many may be chosen. On OK every registered
 * ChooseOkActivityPlugin is given the chosen users before the activity returns its choice result
 * or falls back to the base behaviour.
 */
package com.garbenor.waiqing.ui.report.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class OrderDeliverChooseActivity extends BaseUserMultiLevelActivity {

	public static final String Extra_MaxCount = "max_count";
	public static final String Extra_NeedAll = "is_need_all";
	
	/**
	 * up_uid marks the user shown with the submitter label; delivery_id is preselected when it
	 * appears in a loaded list.
	 */
	String up_uid,delivery_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The choose flag is put into the intent before super.onCreate so the base activity sees
		// it during creation.
		getIntent().putExtra("choose", true);
		super.onCreate(savedInstanceState);
		up_uid = getIntent().getStringExtra("up_uid");
		delivery_id = getIntent().getStringExtra("delivery_id");
		setNoResultTextId(R.string.report_deliver_no_person);
		EditText etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setHint(R.string.org_search_hint);
		// Both runners call the same URL; the search runner sends the typed text under the word
		// key.
		mEventManager.registerEventRunner(getExcuteEventCode(), new SimpleGetListRunner("/distribution/deliveryman/deliverymanlist",getItemClass()));
		mEventManager.registerEventRunner(getSearchEventCode(), new SimpleSearchHttpRunner("/distribution/deliveryman/deliverymanlist", getItemClass()).setSearchHttpKey("word"));

		handleInputData();
		// The max-count interceptor is registered only when the extra is present; without it, the
		// number of choices is not capped here.
		if(getIntent().hasExtra(Extra_MaxCount)){
			int maxCount = getIntent().getIntExtra(Extra_MaxCount, Integer.MAX_VALUE);
			ChooseActivityPlugin<BaseUser> choosePlugin = WUtils.getSinglePlugin(this, ChooseActivityPlugin.class);
			registerPlugin(new ChooseMaxCountActivityPlugin(choosePlugin, maxCount));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// The title falls back from title to name to id; if the chosen extra is empty or missing,
		// the string resource title is used.
		if(getIntent().hasExtra("title")){
			attribute.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			attribute.mTitleText = getIntent().getStringExtra("name");
		}else{
			attribute.mTitleText = getIntent().getStringExtra("id");
		}
		if(TextUtils.isEmpty(attribute.mTitleText)){
			attribute.mTitleTextStringId = R.string.report_deliver_choose_title;
		}
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String,String> map){
		super.onBuildHttpValues(map);
		map.put("uid", getIntent().getStringExtra("uid"));
		// is_need_all is sent only when the caller set it, converted with
		// WUtils.booleanToHttpValue.
		if(getIntent().hasExtra(Extra_NeedAll)){
			map.put(Extra_NeedAll, 
					WUtils.booleanToHttpValue(getIntent().getBooleanExtra(Extra_NeedAll, false)));
		}
	}

	DeliverUserAdapter mDeliverUserAdapter;
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return mDeliverUserAdapter = new DeliverUserAdapter(this);
	}
	
	private class DeliverUserAdapter extends MultiChooseUserAdapter {

		public DeliverUserAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
		}
		
		@Override
		protected void onUpdateView(View view, ViewHolder holder, BaseUser user) {
			super.onUpdateView(view, holder, user);
			// mark the user who submitted the order
			if(user.getId().equals(up_uid)){
				holder.mTextViewName.setText(user.getName() + "("+getString(R.string.report_order_up_user)+")");
			}else{
				holder.mTextViewName.setText(user.getName());
			}
		}
		
	}
	
	@Override
	public Class<?> getItemClass() {
		return DeliverItem.class;
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	protected void onExecuteEventRunEnd(Event event) {
		// The first event parameter is the code of the level that was loaded; it is passed to
		// handleDeptChilds together with whether the request was paged.
		String nextCode = (String)event.getParamAtIndex(0);
		if(event.isSuccess()){
			List<DeliverItem> listNext = event.findReturnParam(List.class);
			handleDeptChilds(event.findParam(HttpPageParam.class) != null, nextCode, listNext);
			// preselect the current deliverer
			if(!TextUtils.isEmpty(delivery_id) && !WUtils.isCollectionEmpty(listNext)){
				for(DeliverItem item : listNext){
					if(TextUtils.equals(item.getId(), delivery_id)){
						addChooseItem(item);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onOKBtnClick(View v) {
		// All ChooseOkActivityPlugin listeners run first, before the choice result is handled.
		for(ChooseOkActivityPlugin plugin : getPlugins(ChooseOkActivityPlugin.class)){
			plugin.onOKBtnClick(this, v, getChooseItems());
		}
		if(WUtils.isChoose(this)){
			handleChooseResultWithHandleNoItem();
		}else{
			super.onOKBtnClick(v);
		}
	}
	
	/**
	 * List item parsed from the deliveryman response; the annotation names id and uid as its id
	 * JSON keys, and getInfo shows its area through the report_deliver_area string.
	 */
	@JsonImplementation(idJsonKey="id,uid")
	static class DeliverItem extends BaseUser {

		public DeliverItem(String aId) {
			super(aId);
		}

		private static final long serialVersionUID = 1L;
		public String area;
		
		@Override
		public String getInfo() {
			return WUtils.getString(R.string.report_deliver_area, area);
		}
		
	}
	
	/**
	 * Caps the number of chosen users at mMaxCount by intercepting additions.
	 */
	private static class ChooseMaxCountActivityPlugin implements ChooseActivityPlugin.ChooseIntercepterPlugin<BaseUser>{

		int mMaxCount = 1;
		ChooseActivityPlugin<BaseUser> mChoosePlugin;
		
		public ChooseMaxCountActivityPlugin(ChooseActivityPlugin<BaseUser> plugin,int maxCount){
			mMaxCount = maxCount;
			mChoosePlugin = plugin;
		}
		
		@Override
		public boolean onInterceptAddItem(BaseUser t) {
			// Example with max 3 and 3 already chosen: the add is intercepted by returning true.
			// With max 1 and 1 chosen, the existing choice is cleared and false lets the new user
			// in.
			if(mChoosePlugin.getChooseCount() >= mMaxCount){
				if(mMaxCount <= 1){//如果预期是单选,则自动切换选择项
					mChoosePlugin.removeAllChoose();
				}else{
					return true;
				}
			}
    		return false;
		}

		@Override
		public boolean onInterceptRemoveItem(BaseUser t) {
			return false;
		}

		@Override
		public boolean onInterceptIsChooseItem(BaseUser t) {
			return false;
		}
		
	}
	
	/**
	 * Listener for the OK button, given the activity, the clicked view and the chosen users;
	 * OrderDeliverActivityPlugin implements it.
	 */
	public interface ChooseOkActivityPlugin extends ActivityBasePlugin{
		public void onOKBtnClick(BaseActivity aty,View view,Collection<BaseUser> collectionChildIds);
	}

	/**
	 * The search code differs from the list code, though both runners registered in onCreate call
	 * the same URL.
	 */
	@Override
	public String getSearchEventCode() {
		return "/distribution/deliveryman/deliverymanlistsearch";
	}

	@Override
	protected String onGetExcuteEventCode() {
		return "/distribution/deliveryman/deliverymanlist";
	}

}
