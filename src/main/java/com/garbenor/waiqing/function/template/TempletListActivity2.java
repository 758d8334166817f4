/*
 * Lets the user pick a template for the current function and hands it back to the caller through
 * setResult. onCreate sets the title, may register a filter plugin, and registers a
 * pull-to-refresh plugin that loads the list with the GetTempletList event. onCreateAdapter wraps
 * TempletAdapter in a search-text filter and an animating wrapper. When the load ends,
 * onRefreshEventEnd does one of three things: it shows a dialog and closes, returns the single
 * item at once, or reveals the list so the user can choose by tapping an item or pressing OK.
 */
package com.garbenor.waiqing.function.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.FilterAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.wrapper.AnimatableAdapterWrapper;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksSearchActivity;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TempletListActivity2 extends PullToRefreshActivity implements View.OnClickListener{
	
	/**
	 * Boolean extra, read from the intent itself or from its "datas" bundle; when either is true,
	 * TempletListItemFilterPluginCanUse is registered.
	 */
	public static final String Extra_CheckUse = "check_use";
	/**
	 * Boolean extra read by isDefault0; when it is false, an item returned automatically has its
	 * id cleared.
	 */
	public static final String Extra_Default_0 = "default_0";

	protected SetBaseAdapter<IdAndName> mAdapter;
	protected FilterAdapterWrapper mFilterAdapterWrapper;
	
	/**
	 * Returns true only when the item has a can_use property and that property is false; an item
	 * without the property yields false.
	 */
	public static class TempletListItemFilterPluginCanUse implements TempletListItemFilterPlugin{
		public boolean onTempletListItemFilter(TempletListActivity2 activity,IdAndName item){
			if(item.mPropertys.hasValue("can_use")){
				return !item.mPropertys.getBooleanValue("can_use");
			}
			return false;
		}
	}
	
	/**
	 * The adapter filter asks every registered plugin of this type before checking the search
	 * text, and returns the first true answer at once.
	 */
	public static interface TempletListItemFilterPlugin extends ActivityBasePlugin{
		public boolean onTempletListItemFilter(TempletListActivity2 activity,IdAndName item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0x99000000);
		// The background stays hidden until onRefreshEventEnd chooses between the list and the
		// dialog, so nothing is shown when a single template is returned straight away.
		findViewById(R.id.viewActivityBg).setVisibility(View.INVISIBLE);
		
		showXProgressDialog();
		
		if(getIntent().getBooleanExtra(Extra_CheckUse, false) || getIntent().getBundleExtra("datas").getBoolean(Extra_CheckUse, false)){
			registerPlugin(new TempletListItemFilterPluginCanUse());
		}
		
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		
		String shortName = fc.getShortName();
		String funName = fc.getFunId();
		
		
		// The title uses the configured short name when one is set; otherwise it uses the name
		// FunUtils derives from the function id.
		if(TextUtils.isEmpty(shortName)){
			funName = FunUtils.getFunName(funName);
		}else{
			funName = fc.getShortName();
		}
		
		mTextViewTitle.setText(getString(R.string.templet_select,funName));
		
		SimplePullToRefreshPlugin simplePullToRefreshPlugin =
				new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(URLUtils.GetTempletList)
				.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
				@Override
					public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				    // Called for each load. type_id comes from the function configuration, and
				    // each key of the optional template_ext_params bundle is copied in afterwards,
				    // so a bundle key such as type_id replaces the default; Bundle.getString gives
				    // null for a value that is not a string.
				    Bundle b = getIntent().getBundleExtra("template_ext_params");
					HashMap<String, String> hashMap = new HttpMapValueBuilder()
					.put("type_id", fc.getTemplateId())
					.put("is_need_num", "1").build();
				    if (b != null) {
						for (String key : b.keySet()) {
							hashMap.put(key, b.getString(key));
						}
					}
					return hashMap;
				}
			});
		registerPlugin(simplePullToRefreshPlugin);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mTitleTextStringId = R.string.templet_choose;
		ba.mActivityLayoutId = R.layout.adb_activity_search;
	}
	@Override
	public ListAdapter onCreateAdapter() {
		EditText et = (EditText) findViewById(R.id.etSearch);
		SystemUtils.filterEnterKey(et);

		mAdapter = new TempletAdapter();
		mFilterAdapterWrapper = new FilterAdapterWrapper(mAdapter);
		mFilterAdapterWrapper.addItemFilter(new InternalAddressBooksSearchActivity.EditTextNameItemFilter(mFilterAdapterWrapper,et){
			@Override
			public boolean onFilter(Object obj) {
				for(TempletListItemFilterPlugin p : getPlugins(TempletListItemFilterPlugin.class)){
					if(p.onTempletListItemFilter(TempletListActivity2.this, (IdAndName)obj)){
						return true;
					}
				}
				return super.onFilter(obj);
			}
		});
		
		return new AnimatableAdapterWrapper(mFilterAdapterWrapper);
	}
	
	public int getUseCount(){
		return getUseItem().size();
	}
	
	/**
	 * Counts over all items in the adapter, not only those the filter shows; an item counts only
	 * when can_use is present and true.
	 */
	public List<IdAndName> getUseItem(){
		List<IdAndName> list = new ArrayList<IdAndName>();
		for(IdAndName item : mAdapter.getAllItem()){
			if(item.mPropertys.hasValue("can_use") && item.mPropertys.getBooleanValue("can_use")){
				list.add(item);
			}
		}
		return list;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		
		dismissXProgressDialog();
		
		if(event.isEventCode(URLUtils.GetTempletList)){
			if(event.isSuccess()){
				// With no usable template, the background is revealed and the no-template dialog
				// is shown; confirming that dialog finishes the activity.
				if(getUseCount() <= 0){
					findViewById(R.id.viewActivityBg).setVisibility(View.VISIBLE);
					showNoTemplateDialog();
				}else{
					// With at least one usable item but fewer than two items, the list holds
					// exactly one, and it is returned without asking. For example, a single item
					// with id 5 and name A, with default_0 unset, is returned as id "" with name
					// A.
					if(mAdapter.getCount() < 2){
						IdAndName it = (IdAndName) mAdapter.getItem(0);
						if(it != null && !isDefault0()){
							it = new IdAndName("" , it.getName());
						}
						setReturnData(it);
						finish();
					}else{
						findViewById(R.id.viewActivityBg).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public void showNoTemplateDialog(){
		String fun = FunUtils.getFunName(this);
		String dialogMsg = this.getString(R.string.no_template_dialog_tip,fun);
		showYesNoDialog(R.string.sure, 0, dialogMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	public boolean isDefault0(){
		return getIntent().getBooleanExtra(Extra_Default_0, false);
	}

	private class TempletAdapter extends SetBaseAdapter<IdAndName> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			holder.findView(R.id.ivAvatar).setVisibility(View.GONE);
			holder.setText(R.id.tvName, ((IdAndName) getItem(position)).getName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof IdAndName){
			setReturnData((IdAndName) item);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivClose) {
			finish();
		} else if (id == R.id.btnOK) {
			// With no selection no result is set here, so the activity finishes with whatever
			// result was set before.
			if(mAdapter.getSelectItem() != null){
				setReturnData(mAdapter.getSelectItem());
			}
			finish();
		}
	}
	
	/**
	 * Always reports RESULT_OK. A null item gives an intent without the "result" extra; otherwise
	 * the extra is a DataContext built from the item's id, its name and the item itself.
	 */
	protected void setReturnData(IdAndName item){
		Intent intent = new Intent();
		if(item != null){
			intent.putExtra("result",new DataContext(item.id, item.name, item));
		}
		setResult(RESULT_OK, intent);
	}
}
