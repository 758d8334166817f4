/*
 * Builds one tab title per registered multi-level list plugin and shows at most one list at a time
 * in a shared content area. Plugins must be added before attach, because onAttachActivity creates
 * titles only for the ids known then and registers each plugin with the activity. Parallel maps
 * link id to plugin, plugin to id and each plugin to a snapshot of its selected conditions. Title
 * views share their indices with the id list. Clicking a title restores that plugin's snapshot and
 * loads its root data. Closing snapshots an auto-hiding list, writes the chosen names into its
 * title, hides everything and reports every snapshot by id to the listener.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TabMultiLevelListActivityPlugin extends ActivityPlugin<BaseActivity>  
implements View.OnClickListener{
	HashMap<String, MultiLevelListActivityPlugin> 	multiLevelListActivityPlugins = new HashMap<String, MultiLevelListActivityPlugin>();
	HashMap<MultiLevelListActivityPlugin, String>	pluginToId = new HashMap<MultiLevelListActivityPlugin, String>();
	/**
	 * Keeps insertion order and shares indices with titleView, so indexOf on an id finds its title
	 * view.
	 */
	List<String>							multiLevelId = new ArrayList<String>();
	List<TextView>							titleView = new ArrayList<TextView>();
	/**
	 * Holds copies, so later changes inside a plugin are not reported until a new snapshot is
	 * taken.
	 */
	HashMap<MultiLevelListActivityPlugin, HashMap<String, ClientConditionItem>> selectValue = new HashMap<MultiLevelListActivityPlugin, HashMap<String,ClientConditionItem>>();
	private View tablecontent;
	private TabMultiLevelListActivityPluginListener listener;
	

	protected InputMethodManager mInputMethodManager;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		View temp = activity.findViewById(R.id.tabtitle);
		temp.setVisibility(View.VISIBLE);
		tablecontent = activity.findViewById(R.id.tabcontent);
		tablecontent.setOnClickListener(this);
		if(temp!=null && temp instanceof LinearLayout){
			int position = 0;
			LinearLayout parent = (LinearLayout) temp;
			for(String id:multiLevelId){
				FrameLayout subcontent = new FrameLayout(activity);
				TextView tv = new TextView(activity);
				tv.setGravity(Gravity.CENTER);
				tv.setText(id);
				tv.setMaxEms(5);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				int px8 = SystemUtils.dipToPixel(activity, 8);
				subcontent.setPadding(px8, 0, px8, 0);
				// Every title after the first gets a left divider line.
				if(position++>0){
					WUtils.setViewBackground(
							subcontent, 
							new LeftLineDrawableWrapper(new EmptyDrawable()));
				}
				tv.setTextColor(mActivity.getResources().getColorStateList(R.color.selector_black_blue));
				
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_nav2_btn_sort, 0); 
				tv.setCompoundDrawablePadding(5);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				subcontent.addView(tv, params);
				// Zero width with weight 1 makes all titles share the row equally.
				parent.addView(subcontent, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				titleView.add(tv);
				MultiLevelListActivityPlugin plugin = multiLevelListActivityPlugins.get(id);
				activity.registerPlugin(plugin);
				subcontent.setTag(plugin);
				subcontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title is the frame's only child, and its selected state marks the
						// open tab, so clicking an open tab closes it.
						View tv = ((FrameLayout)v).getChildAt(0);
						boolean select = tv.isSelected();
						MultiLevelListActivityPlugin plu = (MultiLevelListActivityPlugin) v.getTag();
						MultiLevelListActivityPlugin temp = getVisibleMultiLevelListActivityPlugin();
						// Only an auto-hiding list has its current choice saved on a switch. Other
						// lists keep their old snapshot, which replaces their selections the next
						// time their title is clicked.
						if(temp != null && temp.isAutohide()){
							selectValue.put(temp,new HashMap<String, ClientConditionItem>(temp.getSelectedConditionHashmap()));
						}
						if(!select){
							plu.replaceSelectedConditionItem(selectValue.get(plu));
							plu.requestGetRootData();
							// The listener is used without a null check, so setListener must run
							// before any title is clicked.
							listener.onChangeCurrentMultiLevelListActivityPlugin(plu);
						}else{
							setInvisible();
						}
					}
				});
			}
		}
	}
	
	public void addMultiLevelListActivityPlugin(String id,MultiLevelListActivityPlugin plugin){
		// A repeated id is ignored and the first plugin stays; the initial snapshot is taken from
		// the plugin's selections at this point.
		if(!multiLevelListActivityPlugins.containsKey(id)){
			multiLevelListActivityPlugins.put(id, plugin);
			pluginToId.put(plugin, id);
			selectValue.put(plugin,new HashMap<String, ClientConditionItem>(plugin.getSelectedConditionHashmap()));
			multiLevelId.add(id);
			plugin.setTabActivityPlugin(this);
		}
		
	}
	
	public MultiLevelListActivityPlugin getMultiLevelListActivityPlugin(String id){
		return multiLevelListActivityPlugins.get(id);
	}
	
	/**
	 * An id that is not registered hides every list but still leaves the content area visible.
	 */
	public void setVisible(String key){
		tablecontent.setVisibility(View.VISIBLE);
		for(String str:multiLevelListActivityPlugins.keySet()){
			MultiLevelListActivityPlugin temp = multiLevelListActivityPlugins.get(str);
			TextView tv = titleView.get(multiLevelId.indexOf(str));
			if(str.equals(key)){
				temp.setVisibility(View.VISIBLE);
				tv.setSelected(true);
			}else{
				temp.setVisibility(View.GONE);
				tv.setSelected(false);
			}
		}
	}
	
	public void setPluginVisible(MultiLevelListActivityPlugin plugin){
		tablecontent.setVisibility(View.VISIBLE);
		for(String str:multiLevelListActivityPlugins.keySet()){
			MultiLevelListActivityPlugin temp = multiLevelListActivityPlugins.get(str);
			TextView tv = titleView.get(multiLevelId.indexOf(str));
			if(plugin == temp){
				temp.setVisibility(View.VISIBLE);
				tv.setSelected(true);
			}else{
				temp.setVisibility(View.GONE);
				tv.setSelected(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tabcontent){
			setInvisible();			
		}
	}

	/**
	 * Returns the first visible plugin in hash-key order; setVisible and setPluginVisible leave at
	 * most one visible.
	 */
	public MultiLevelListActivityPlugin getVisibleMultiLevelListActivityPlugin(){
		for(String str:multiLevelListActivityPlugins.keySet()){
			MultiLevelListActivityPlugin temp = multiLevelListActivityPlugins.get(str);
			if(temp.getVisibility() == View.VISIBLE){
				return temp;
			}
		}
		return null;
	}
	
	public void setInvisible(){
		// Does nothing when the content area is already hidden, so repeated calls report only
		// once.
		if(tablecontent.getVisibility() == View.VISIBLE){
			MultiLevelListActivityPlugin temp = getVisibleMultiLevelListActivityPlugin();
			// In effect, only an auto-hiding list is snapshotted here; a non-auto-hiding one has
			// been snapshotted by fillValue first.
			if(temp == null || temp.isAutohide()
					){
				if(temp != null){
					selectValue.put(temp,new HashMap<String, ClientConditionItem>(temp.getSelectedConditionHashmap()));
				}
			}
			if(temp != null){
				HashMap<String, ClientConditionItem> select = selectValue.get(temp);
				StringBuilder builder = new StringBuilder("");
				// Names are joined with commas, leaving out items whose id is the empty string.
				// With a named item "North" and one empty-id item, the title becomes "North"; with
				// nothing left, it falls back to the tab id.
				for(ClientConditionItem item:select.values()){
					if(item.getId().equals("")){
						continue;
					}
					if(builder.length()!=0){
						builder.append(",");
					}
					builder.append(item.getName());
				}
				// nothing chosen: fall back to the tab's own title
				if(builder.length() == 0){
					builder.append(pluginToId.get(temp));
				}
				titleView.get(multiLevelId.indexOf(pluginToId.get(temp))).setText(builder.toString());
			}
			for(String str:multiLevelListActivityPlugins.keySet()){
				multiLevelListActivityPlugins.get(str).setVisibility(View.GONE);
			}
			tablecontent.setVisibility(View.GONE);
			for(TextView tv:titleView){
				tv.setSelected(false);
			}
			if(listener!=null){
				// The report covers every plugin's snapshot, not only the list just closed.
				HashMap<String,Collection<ClientConditionItem>> temp1 = new HashMap<String, Collection<ClientConditionItem>>();
				for(MultiLevelListActivityPlugin plu:selectValue.keySet()){
					Collection<ClientConditionItem> values = selectValue.get(plu).values();
					if(values!=null){
						temp1.put(pluginToId.get(plu), values);
					}
				}
				listener.onCheckedCondition(temp1);
			}
		}
	}
	
	protected void fillValue(){
		MultiLevelListActivityPlugin temp = getVisibleMultiLevelListActivityPlugin();
		if(temp!=null){
			selectValue.put(temp,new HashMap<String, ClientConditionItem>(temp.getSelectedConditionHashmap()));
		}
	}
	
	/**
	 * Only a visible non-auto-hiding list is closed here, and only with at least one selected
	 * item; otherwise its tip string is shown as a toast and the list stays open.
	 */
	public void prepareCloseMultiLevelList(){
		MultiLevelListActivityPlugin temp =getVisibleMultiLevelListActivityPlugin(); 
		if(temp!=null && !temp.isAutohide()){
			if(temp.getSelectedConditionItem().size() == 0){
				ToastManager.getInstance(mActivity).show(temp.getTipString());
			}else{
				fillValue();
				setInvisible();
			}
		}
	}
	
	public void setListener(TabMultiLevelListActivityPluginListener listener) {
		this.listener = listener;
	}
	
	public interface TabMultiLevelListActivityPluginListener{
		public void onChangeCurrentMultiLevelListActivityPlugin(MultiLevelListActivityPlugin curPlugin);
		public void onCheckedCondition(HashMap<String, Collection<ClientConditionItem>> result);
	}

	/**
	 * Joins ids in the collection's iteration order, for example ids 3 and 7 give "3,7"; an empty
	 * collection gives "".
	 */
	public static String getClientConditionItemString(Collection<ClientConditionItem> items){
		StringBuilder builder = new StringBuilder();
		for(ClientConditionItem item:items){
			if(builder.length()>0){
				builder.append(",");
			}
			builder.append(item.getId());
		}
		return builder.toString();
	}
	
}
