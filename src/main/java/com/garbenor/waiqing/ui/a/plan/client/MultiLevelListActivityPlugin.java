/*
 * Hosts a drill-down list of client conditions inside the activity's multilistframe and keeps the
 * chosen conditions in one id-keyed map. The MultiLevelListView calls back into this plugin to
 * build an adapter per level and to ask for child data. That data is requested as an activity
 * event under getDataEventCode, and onActivityEventEnd feeds each reply back as a new level or as
 * fresh root data. Each level uses a clientAreaAdapter, or a registered subclass, wrapped in
 * ExBackPrevLevelAdapterWrapper, which adds a back row while the level sits in the left state. All
 * adapters read and write the plugin's selection map directly, and a selected parent stands for
 * all of its descendants. setTabActivityPlugin and setEventCode must be called before replies
 * arrive, since the reply handling uses both.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.OnActivityEventEndPlugin;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.BackPrevLevelAdapterWrapper;
import com.garbenor.waiqing.ui.a.plan.client.MultiLevelListView.ListViewState;
import com.garbenor.waiqing.ui.a.plan.client.MultiLevelListView.MultiLevelListViewAdapter;
import com.garbenor.waiqing.ui.a.plan.client.MultiLevelListView.MultiLevelListViewAdapterItem;
import com.garbenor.waiqing.ui.a.plan.client.MultiLevelListView.MultiLevelListener;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import net.tsz.afinal.annotation.view.ViewInject;

public class MultiLevelListActivityPlugin extends ActivityPlugin<BaseActivity>
										  implements MultiLevelListener,OnActivityEventEndPlugin,OnClickListener{
	/**
	 * Shared by every level's adapter and keyed by item id, so a second item with the same id
	 * replaces the first. Holding an ancestor's id marks all of that ancestor's descendants as
	 * selected in isSelected_inView.
	 */
	private HashMap<String,ClientConditionItem> selectedIdToConditionItem = new HashMap<String, ClientConditionItem>();
	/**
	 * Stays -1 until setEventCode is called; both requests push events under this code, and only
	 * replies carrying it are handled.
	 */
	private int getDataEventCode = -1;
	private TabMultiLevelListActivityPlugin tableActivityPlugin;
	/**
	 * Stays null when the activity has no FrameLayout with id multilistframe, in which case
	 * addData and removeAllLevelWithRootData do nothing.
	 */
	private MultiLevelListView multilistview;
	/**
	 * When true, rows also hide the check box and show selection by text color, and clicking a
	 * leaf in single-select mode hides the tab plugin.
	 */
	private boolean autohide = true;//选中之后自动消失   
	private int tipString = 0;//弹出框提示
	private boolean multiselected = false;//多选 
	/**
	 * Holds the last root list passed to removeAllLevelWithRootData; adapters read it through
	 * getRootData.
	 */
	private List<MultiLevelListViewAdapterItem> rootData;
	/**
	 * Null means createLevelListViewAdapter uses the base clientAreaAdapter; a subclass is created
	 * through its no-argument constructor.
	 */
	private Class<? extends clientAreaAdapter> adapterclass;
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The list view fills the frame and reports clicks and data requests back to this plugin
		// as its listener.
		View localView = activity.findViewById(R.id.multilistframe);
		if(localView!=null){
			if(localView instanceof FrameLayout){
				FrameLayout multilistframe = (FrameLayout)localView;
				multilistview =new MultiLevelListView(activity);
				multilistview.setListener(this);
				multilistframe.addView(multilistview, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void setTabActivityPlugin(TabMultiLevelListActivityPlugin tableActivityPlugin){
		this.tableActivityPlugin = tableActivityPlugin;
	}
	public TabMultiLevelListActivityPlugin getTableActivityPlugin(){
		return tableActivityPlugin;
	}
	public void setEventCode(int requestGetNextLevelDataEventCode){
		this.getDataEventCode = requestGetNextLevelDataEventCode;
	}
	public void setAutohide(boolean autohide) {
		this.autohide = autohide;
	}
	public void setTipString(int resId) {
		this.tipString = resId;
	}
	public int getTipString(){
		return tipString;
	}
	public void setMultiselected(boolean multiselected) {
		this.multiselected = multiselected;
	}
	public int getEventCode(){
		return this.getDataEventCode;
	}
	public boolean isAutohide(){
		return autohide;
	}
	public boolean isMultiselected(){
		return multiselected;
	}
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	@Override
	public void onClickItem(MultiLevelListViewAdapterItem item,MultiLevelListViewAdapter adapter) {
		// Row clicks act only in autohide mode, where rows show no check box; otherwise selection
		// changes come from the check box, whose listener is the adapter. The cast holds for
		// adapters built by createLevelListViewAdapter, which always returns this wrapper.
		if(autohide){
			ExBackPrevLevelAdapterWrapper wrapper = (ExBackPrevLevelAdapterWrapper)adapter;
			wrapper.getWrappedAdapter().onItemClick((ClientConditionItem)item,wrapper.getWrappedAdapter());
		}
	}
	public Collection<ClientConditionItem>getSelectedConditionItem(){
		// Returns the map's live values view, so it reflects later selection changes.
		return selectedIdToConditionItem.values();
	}  
	public HashMap<String, ClientConditionItem> getSelectedConditionHashmap(){
		return selectedIdToConditionItem;
	}
	public void replaceSelectedConditionItem(HashMap<String, ClientConditionItem> selecteditemlist){
		// Copies the entries in, so later changes to the argument map do not reach the plugin.
		selectedIdToConditionItem.clear();
		selectedIdToConditionItem.putAll(selecteditemlist);
	}
	@Override
	public void requestGetNextLevelData(MultiLevelListViewAdapterItem selectedItem) {
		// Parameter 0 is the item's id and parameter 1 the item; onActivityEventEnd uses them to
		// tell a child reply from a root reply and to find the parent.
		mActivity.pushEvent(getDataEventCode,((ClientConditionItem)selectedItem).getId(),selectedItem);   
	}
	public void requestGetRootData(){
		// Pushes no parameters, so the reply takes the removeAllLevelWithRootData branch.
		mActivity.pushEvent(getDataEventCode);
	}
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityEventEnd(Event event) {
		// A successful reply first passes this plugin to the tab plugin's setPluginVisible, then
		// hands the returned list to the view.
		int code = event.getEventCode();
		if(code==getDataEventCode&&event.isSuccess()){
			tableActivityPlugin.setPluginVisible(this);
			if(event.getParamAtIndex(0)!=null){
				addData((List<MultiLevelListViewAdapterItem>)event.getReturnParamAtIndex(0),(ClientConditionItem)event.getParamAtIndex(1));
			}else{
				removeAllLevelWithRootData((List<MultiLevelListViewAdapterItem>)event.getReturnParamAtIndex(0));	
			}
		}
	}
	@Override
	public MultiLevelListViewAdapter createLevelListViewAdapter(List<MultiLevelListViewAdapterItem> listdata) {
		// Called by the list view for each new level; the wrapper gets this plugin as the back
		// row's click listener, which pops the last level in onClick.
		clientAreaAdapter adapter = null;
		if(adapterclass ==null)
			adapter = new clientAreaAdapter();
		else{
			try {
				adapter = adapterclass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		adapter.setMultiLevelListActivityPlugin(this);
		adapter.addAll(listdata);
		return new ExBackPrevLevelAdapterWrapper(adapter, this);
	}
	public void registerAdapterClass(Class<? extends clientAreaAdapter> adapterclass){
		this.adapterclass = adapterclass;
	}
	public void setVisibility(int visible){
		multilistview.setVisibility(visible);
	}
	public int getVisibility(){
		return multilistview.getVisibility();
	}
	public void addData(List<MultiLevelListViewAdapterItem>listData,ClientConditionItem lastitem){
		if(multilistview!=null){
			// Setting each child's parent lets isSelected_inView and the add and remove walks
			// climb from a child to its ancestors.
			for(MultiLevelListViewAdapterItem item:listData){
				((ClientConditionItem)item).setParent((lastitem));
			}
			multilistview.addData(listData, lastitem);
		}
	}
	public void removeAllLevelWithRootData(List<MultiLevelListViewAdapterItem>listData){
		this.rootData = listData;
		if(multilistview!=null){
			// Root items get a null parent, which ends every upward walk.
			for(MultiLevelListViewAdapterItem item:listData){
				((ClientConditionItem)item).setParent((null));
			}
			multilistview.removeAllLevelWithRootData(listData);
		}
	}
	/**
	 * Holds one row's views, filled from planvisit_adapter_clientarea through the field
	 * annotations.
	 */
	public static class ConditionViewHolder{
		@ViewInject(idString="name")
		TextView name;
		@ViewInject(idString="select")
		ImageView select;
		@ViewInject(idString="arrow")
		ImageView arrow;
		@ViewInject(idString="parent")
		LinearLayout parent;
		@ViewInject(idString="line")
		View line;
		public boolean showselected = true;
		/**
		 * In the left state the row is a compact parent entry: white when it is the pressed item,
		 * light gray otherwise, with no check box or arrow. In other states the check box carries
		 * the adapter and the item as tags for onClick, and a childless row keeps the arrow's
		 * space by making it INVISIBLE. The showselected branch runs last and overrides the check
		 * box visibility set above in either state.
		 */
		public void update(ClientConditionItem conditionitem,ListViewState state,boolean selected,boolean inviewselected,OnClickListener onclicklistener,clientAreaAdapter adapter){
			if(state==ListViewState.ListViewState_InLeft){
				if(selected){
					parent.setBackgroundColor(parent.getResources().getColor(R.color.white));   
				}else{
					parent.setBackgroundColor(Color.rgb(240, 240, 240));
				}
				select.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
			}else{
				parent.setBackgroundColor(parent.getResources().getColor(R.color.white));
				select.setVisibility(View.VISIBLE);
				select.setTag(TAG_ADAPTER, adapter);
				select.setTag(TAG_ITEM, conditionitem);
				select.setOnClickListener(onclicklistener);
				if(conditionitem.hasChild()){
					arrow.setVisibility(View.VISIBLE);
				}else{
					arrow.setVisibility(View.INVISIBLE);
				}
				select.setSelected(inviewselected);
			}
			name.setText(conditionitem.getName());
			if(showselected){
				select.setVisibility(View.VISIBLE); 
				WUtils.setViewMarginLeft(name, 0);
			}else{
				select.setVisibility(View.GONE);
				WUtils.setViewMarginLeft(name, WUtils.dipToPixel(15));
				// This reads the selection of the bound item, so it holds in both states.
				if(inviewselected){
					name.setTextColor(select.getResources().getColor(R.color.blue));
				}else{
					name.setTextColor(select.getResources().getColor(R.color.normal_black));
				}
			}
		}
	}

	protected View getLevelViewByAdapter(BaseAdapter adapter){
		return multilistview.getLevelViewByAdapter(adapter);
	}
	/**
	 * View.setTag(int, Object) requires keys that are application resource ids, so two existing
	 * ids serve as keys for the item and adapter stored on the check box.
	 */
	private static final int TAG_ITEM= R.id.amPm;
	private static final int TAG_ADAPTER= R.id.alwaysScroll;
	/**
	 * Adapter for one level: in the left state it lists only items that have children, otherwise
	 * all items. It draws selection from the plugin's shared map and applies the multi-select
	 * rules that collapse a fully selected set of siblings into their parent.
	 */
	static class clientAreaAdapter extends SetBaseAdapter<MultiLevelListViewAdapterItem> implements MultiLevelListViewAdapter,OnClickListener{

		protected MultiLevelListActivityPlugin plugin;
		protected void setMultiLevelListActivityPlugin(MultiLevelListActivityPlugin p){
			plugin = p;
		}
		public clientAreaAdapter(){}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ConditionViewHolder.class, convertView, parent.getContext(), R.layout.planvisit_adapter_clientarea);
			
			ConditionViewHolder holdder = (ConditionViewHolder)convertView.getTag();
			// The check box is shown only when rows do not auto-hide.
			holdder.showselected = !plugin.autohide;
			ClientConditionItem item = (ClientConditionItem) getItem(position);
			// The pressed item gets the highlighted background in the left state; the check state
			// is true when the item or any ancestor is selected.
			holdder.update(item, state, item == pressitem, isSelected_inView(item),this, this);
			return convertView;
		}

		@Override   
		public void onClick(View v) {
			onItemClick((ClientConditionItem)v.getTag(TAG_ITEM),(clientAreaAdapter)v.getTag(TAG_ADAPTER));
		}
		/**
		 * In multi-select mode a click toggles the item and redraws. In single-select mode the map
		 * is reduced to this one item; a leaf in autohide mode hides the tab plugin, while any
		 * other click just redraws.
		 */
		public void onItemClick(ClientConditionItem item,clientAreaAdapter adapter){
			if(plugin.multiselected){
				if(isSelected_inView(item)){
					removeSelectedConditionItem(item,0);
				}else{
					addSelectedConditionItem(item,0);
				}
				adapter.notifyDataSetChanged();
			}else{
				plugin.selectedIdToConditionItem.clear();
				plugin.selectedIdToConditionItem.put(item.getId(), item); 
				if(!item.hasChild()&&plugin.autohide){
					plugin.tableActivityPlugin.setInvisible();
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Climbs the parent chain until an ancestor's id is in the map or the root is reached.
		 * Example: with A > B > C and only A in the map, C is reported selected when A is found on
		 * the second step up.
		 */
		protected boolean isSelected_inView(ClientConditionItem item){
			boolean selected = plugin.selectedIdToConditionItem.containsKey(item.getId());
			if(!selected&&item.hasParent()){
				ClientConditionItem parent = item.getParent();//递归向上寻找
				while(true){
					if(plugin.selectedIdToConditionItem.containsKey(parent.getId())){
						return true;
					}
					if(parent.hasParent()){
						parent = parent.getParent();
					}else{
						return false;
					}
				}
			}
			return selected;
		}
		
		protected void removeAllselectedConditionItem() {   
			plugin.selectedIdToConditionItem.clear();
		}
		/**
		 * Deselects an item even when it is selected only through an ancestor. If its own id is
		 * absent, the items of the list at this level are stored one by one, the item is removed,
		 * and the parent is handled at level + 1, so the ancestor entry gives way to its other
		 * children. Example: with A selected and level 0 holding B1, B2 and B3, deselecting B2
		 * stores B1 and B3, then the recursive call removes A.
		 */
		protected void removeSelectedConditionItem(ClientConditionItem item,int level) {
			// An item with an empty id is only removed, with no expansion into its siblings.
			if(TextUtils.isEmpty(item.getId())){
				plugin.selectedIdToConditionItem.remove(item.getId());
				return;
			}
			if(plugin.selectedIdToConditionItem.containsKey(item.getId())){
				plugin.selectedIdToConditionItem.remove(item.getId());
			}else{
				List<MultiLevelListViewAdapterItem>list = plugin.multilistview.getListViewData(level);
				for(MultiLevelListViewAdapterItem seliiteme:list){
					plugin.selectedIdToConditionItem.put(((ClientConditionItem)seliiteme).getId(), (ClientConditionItem)seliiteme);
				}
				plugin.selectedIdToConditionItem.remove(item.getId());
				if(item.hasParent())//  撒有爹 就去找找爹 清理一下
					removeSelectedConditionItem(item.getParent(),level+1);
			}
		}

		/**
		 * Drops every selected entry that has item as some ancestor, since selecting item covers
		 * them. Ids are collected first because removing from the HashMap inside the entry loop
		 * would break the iteration.
		 */
		protected void removeSelectedConditionWithParent(ClientConditionItem item) {
			List<String> needremoveid = new LinkedList<String>();
			for(Entry<String, ClientConditionItem> entry:plugin.selectedIdToConditionItem.entrySet()){
				ClientConditionItem check =  entry.getValue();
				while(check.hasParent()){
					if(check.getParentId().equals(item.getId())){
						needremoveid.add(check.getId());
						break;
					}
					check = check.getParent();
				}
			}
			for(String id:needremoveid){
				plugin.selectedIdToConditionItem.remove(id);
			}
		}
		/**
		 * Selects an item and, while every id-bearing item of the current level is selected, moves
		 * the selection up one parent at a time. Example: with B1 and B3 selected under A and
		 * level 0 holding B1, B2 and B3, adding B2 completes the level. A is then added at level
		 * 1, and its removeSelectedConditionWithParent call drops B1, B2 and B3, leaving A alone
		 * unless A's own level is now complete.
		 */
		protected void addSelectedConditionItem(ClientConditionItem item,int level) {
			removeSelectedConditionWithParent(item);
			plugin.selectedIdToConditionItem.put(item.getId(), item);
			// Items with an empty id are stored but never start the upward collapse.
			if(TextUtils.isEmpty(item.getId()))
				return;
			List<MultiLevelListViewAdapterItem>list = plugin.multilistview.getListViewData(level);
			boolean hasall = true;
			for(MultiLevelListViewAdapterItem seliiteme:list){
				// Items with an empty id are ignored when deciding whether the level is complete.
				if(!TextUtils.isEmpty(((ClientConditionItem)seliiteme).getId())&&!plugin.selectedIdToConditionItem.containsKey(((ClientConditionItem)seliiteme).getId())){
					hasall = false;
					break;
				}
			}
			if(hasall){// 勾上这一层的 所有子类 
				// Above level 0 the complete level's entries are removed here; at level 0 they
				// stay until the parent's removeSelectedConditionWithParent call clears them.
				if(level!=0){//如果不是root 则把下面的都去掉
					for(MultiLevelListViewAdapterItem seliiteme:list){
						if(TextUtils.isEmpty(((ClientConditionItem)seliiteme).getId()))
							continue;
						plugin.selectedIdToConditionItem.remove(((ClientConditionItem)seliiteme).getId());
					}
				}
				if(item.getParent()!=null)//  撒有爹 就去找找爹 挨个试一下
					addSelectedConditionItem(item.getParent(),level+1);
			}

		}
		protected void onRootItemAllSelected(){}
		/**
		 * Rebuilt on every addAll from the full item list, so the left-state rows match the latest
		 * data.
		 */
		private List<MultiLevelListViewAdapterItem> hasChildItems = new LinkedList<MultiLevelListViewAdapterItem>();
		@Override
		public <T extends MultiLevelListViewAdapterItem> void addAll(Collection<T> collection) {
			super.addAll(collection);
			hasChildItems.clear();
			for(MultiLevelListViewAdapterItem item:mListObject){
				if(item.hasChild()){
					hasChildItems.add(item);
				}
			}
		}
		@Override
		public int getCount() {
			// In the left state positions index hasChildItems, so getCount and getItem must switch
			// together.
			if(ListViewState.ListViewState_InLeft == state){
				return hasChildItems.size();
			}
			return super.getCount();
		}
		@Override
		public Object getItem(int position) {
			if(ListViewState.ListViewState_InLeft == state){
				return hasChildItems.get(position);
			}
			return super.getItem(position);
		}
		private MultiLevelListViewAdapterItem pressitem;
		@Override
		public MultiLevelListViewAdapterItem getPressedItem() {
			return pressitem;
		}

		@Override
		public void setPressedItem(MultiLevelListViewAdapterItem item) {
			pressitem = item;
			// Redraws so the pressed row's background changes at once.
			notifyDataSetChanged();
		}

		private ListViewState state;
		@Override
		public void setListViewState(ListViewState listViewState) {
			// Also recolors this level's whole view, light gray in the left state and white
			// otherwise, when the plugin can find that view.
			state = listViewState;
			View temp = plugin.getLevelViewByAdapter(this);
			if(listViewState==ListViewState.ListViewState_InLeft){
				if(temp!=null)
					temp.setBackgroundColor(Color.rgb(240, 240, 240));
			}else{
				if(temp!=null)
					temp.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			notifyDataSetChanged();
		}
		@Override
		public ListViewState getListViewState() {
			return state;
		}

		public List<MultiLevelListViewAdapterItem> getRootData() {
			return plugin.rootData;
		}

	}
	/**
	 * Forwards the level-adapter calls to the wrapped clientAreaAdapter and, in the left state,
	 * calls the base wrapper's setShowBackPrevView so a back row appears at position 0.
	 */
	public static class ExBackPrevLevelAdapterWrapper extends BackPrevLevelAdapterWrapper implements MultiLevelListViewAdapter{
			private OnClickListener mListener;
			private boolean mShowBackPrevView;

			public ExBackPrevLevelAdapterWrapper(clientAreaAdapter adapter,OnClickListener listener) {
				super(adapter, null);
				this.mListener = listener;
			}

			@Override
			public MultiLevelListViewAdapterItem getPressedItem() {
				return ((MultiLevelListViewAdapter)mWrappedAdapter).getPressedItem();
			}

			@Override
			public void setPressedItem(MultiLevelListViewAdapterItem item) {
				((MultiLevelListViewAdapter)mWrappedAdapter).setPressedItem(item);
			}

			@Override
			public void setListViewState(ListViewState listViewState) {
				((MultiLevelListViewAdapter)mWrappedAdapter).setListViewState(listViewState);
				// mShowBackPrevView mirrors the flag passed to the base wrapper, so getView knows
				// whether to shift positions.
				if(listViewState == ListViewState.ListViewState_InLeft){
					mShowBackPrevView = true;
					setShowBackPrevView(true);
				}else{
					mShowBackPrevView = false;
					setShowBackPrevView(false);
				}
				
			}

			@Override
			public ListViewState getListViewState() {
				return ((MultiLevelListViewAdapter)mWrappedAdapter).getListViewState();
			}
			@Override
			public clientAreaAdapter getWrappedAdapter() {
				return (clientAreaAdapter) super.getWrappedAdapter();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// With the back row shown, position 0 is a gray TextView that calls the plugin's
				// onClick, and every other position is shifted down by one for the wrapped
				// adapter, so position 3 draws wrapped item 2. A non-null convertView at position
				// 0 is returned as it is.
				if(mShowBackPrevView){
					if(position==0){
						if(convertView==null){
							TextView tv = new TextView(parent.getContext());
							convertView = tv;
							SystemUtils.setTextColorResId(tv, R.color.gray);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
							tv.setCompoundDrawablePadding(WUtils.dipToPixel(1));
							tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_arrow_back, 0, 0, 0);
							tv.setMinHeight(WUtils.dipToPixel(50));
							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setOnClickListener(mListener);
							tv.setText(R.string.back_prev_level);
							tv.setBackgroundColor(Color.rgb(240, 240, 240));
							SystemUtils.setPaddingLeft(convertView, WUtils.dipToPixel(8));
						}
						
						return convertView;
					}else{
						position = position - 1;
						return mWrappedAdapter.getView(position, convertView, parent);
					}
				}else{
					return mWrappedAdapter.getView(position, convertView, parent);
				}
			}
	}
	@Override
	public void onClick(View v) {//退回事件 
		// The back row's click pops the deepest level off the list view.
		multilistview.removeLastListView();
	}
}
