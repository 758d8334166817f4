/*
 * Edits the user's list of favourite functions. The right list shows every available function,
 * grouped into fixed sections. The left list shows the chosen favourites, which can be reordered,
 * added to from the right or removed. onCreate builds the group tables and starts loading
 * favourites. The first favourites-update event fills the left list and then triggers the folder
 * load, whose callback fills the right list. Each add or remove first arms
 * AppointPosAnimationAdapter so the getView calls caused by the data change animate rows. OK posts
 * the ids and closes the screen on success.
 */
package com.garbenor.waiqing.activity.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.CalculateSectionAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

public class WorkbenchEditActivity extends BaseActivity
	implements FunctionManager.FunFolderLoadListener,AdapterView.OnItemClickListener{
	
	/**
	 * Section order for the right list, in the order addFunGroupInfo was called.
	 */
	private List<String> mGroups = new ArrayList<String>();
	/**
	 * Reverse index from function id to its group. If an id is registered in two groups, the later
	 * group wins.
	 */
	private HashMap<String, String> mMapFunIdToGroup = new HashMap<String, String>();
	/**
	 * Per-group display order of function ids, used as the sort key inside each section.
	 */
	private HashMap<String, List<String>> mMapGroupToFundIds = new HashMap<String, List<String>>();
	
	private AllFunctionAdapter mAllFunctionAdapter;
	private FavAdapter mFavAdapter;
	/**
	 * Set once the first favourites update has been applied. Later updates are then ignored, so
	 * they cannot overwrite the user's edits.
	 */
	private boolean mFavGetted;
	
	private TextView mTextViewWorkBench;
	private AppointPosAnimationAdapter mAnimationAdapter;
	
	private ListView mFavListView;
	
	private class FunGroup implements CalculateSectionAdapterWrapper.CalculateInfo{
		
		public FunGroup(String title){
		}
	}
	
	private class FunctionGroupAdapterWrapper extends CalculateSectionAdapterWrapper<FunGroup>{

		public FunctionGroupAdapterWrapper(BaseActivity activity,
				ListAdapter adapter) {
			super(activity, adapter);
		}

		/**
		 * A header is a 42dp frame holding a vertically centred divider line with 20dp side
		 * padding. A recycled view is returned untouched because nothing in it depends on the
		 * group.
		 */
		@Override
		protected View getSectionView(final FunGroup info,int position,View convertView,ViewGroup parent) {
			if(convertView == null){
				FrameLayout root = new FrameLayout(parent.getContext());
				convertView = root;
				root.setMinimumHeight(WUtils.dipToPixel(42));
				
				View lineView = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_VERTICAL);
				root.addView(lineView,params);
				
				root.setPadding(WUtils.dipToPixel(20), 0, WUtils.dipToPixel(20), 0);
			}
			
			return convertView;
		}

		@Override
		protected Object onProcessInBackground() {
			final List<WrapItem> listWrapItem = new ArrayList<WrapItem>();
			final int count = superGetCount();
			final List<String> sectionList = mGroups;
			MultiValueMap<String, WrapItem> map = new MultiValueMap<String, WrapItem>();
			for(int i = 0;i < count;i++){
				final Object origin = superGetItem(i);
				if(origin != null){
					String key = mMapFunIdToGroup.get(origin);
					if(key == null){
					    key = "unknown";
					}
					map.put(key, new WrapItem(origin, i));
				}else{
					map.put("unknown", new WrapItem(origin, i));
				}
			}
			// Headers separate groups, so none is emitted before the first group that has items.
			// For example, if group "1" has no loaded items and "2" has some, "2" starts without a
			// header and "3" gets one if it is non-empty.
			boolean firstGroup = true;
			for (final String key : sectionList) {
				final Collection<WrapItem> col = map.getCollection(key);
				final boolean hasItem = !WUtils.isCollectionEmpty(col);
				
				// no section header before the first group
                if (firstGroup) {
                    firstGroup = !hasItem;
                } else {
                    if (hasItem) {
                        listWrapItem.add(new WrapItem(
                                new FunGroup(key)));
                    }
                }
				
				final List<String> sorted = mMapGroupToFundIds.get(key);
				if(hasItem){
					final List<WrapItem> orderListToSort = new LinkedList<WrapItem>(col);
					// Orders a section by each id's index in the group's list. For group "2" (9,
					// 8, 47, 51), loaded items 47 and 9 come out as 9, 47. Every item here belongs
					// to this group, so both indices are at least 0 and the subtraction stays
					// small.
					Collections.sort(orderListToSort, new Comparator<WrapItem>(){

						@Override
						public int compare(WrapItem lhs, WrapItem rhs) {
							Object objectL = lhs.getWrapItem();
							Object objectR = rhs.getWrapItem();
							return sorted.indexOf(objectL) - sorted.indexOf(objectR);
						}
					});
					
					for(WrapItem wrap : orderListToSort){
						listWrapItem.add(wrap);
					}
				}
			}
			return listWrapItem;
		}
	}
	
	private class AllFunctionAdapter extends SetBaseAdapter<String>
		implements View.OnClickListener{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds the row in code: a name that fills the width, then an add/check icon 42dp
			// tall on the right that has its own click listener.
			if(convertView == null){
				final int itemHeight = WUtils.dipToPixel(42);
				
				final LinearLayout rootView = new LinearLayout(parent.getContext());
				rootView.setOrientation(LinearLayout.HORIZONTAL);
				rootView.setGravity(Gravity.CENTER_VERTICAL);
				rootView.setPadding(WUtils.dipToPixel(18), 0, 0, 0);
				rootView.setMinimumHeight(itemHeight);
				convertView = rootView;
				
				TextView tvName = new TextView(parent.getContext());
				tvName.setId(R.id.tv);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvName.setSingleLine();
				tvName.setEllipsize(TextUtils.TruncateAt.END);
				tvName.setPadding(WUtils.dipToPixel(5), 0, 0, 0);
				rootView.addView(tvName,new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				
				ImageView iv = new ImageView(parent.getContext());
				iv.setId(R.id.iv);
				iv.setOnClickListener(this);
				rootView.addView(iv,new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
				iv.setPadding(0, 0, WUtils.dipToPixel(18), 0);
			}
			
			final ImageView ivAdd = (ImageView)convertView.findViewById(R.id.iv);
			final TextView tvName = (TextView)convertView.findViewById(R.id.tv);
			final String funId = (String) getItem(position);
			String name = null;
			// The name comes from the first FunctionCardProvider for the id. If there is none, or
			// its name is empty, FunUtils supplies it.
			Collection<FunctionCardProvider> set = FunctionManager.getFunIdPlugins(funId, FunctionCardProvider.class);
			for(FunctionCardProvider p : set){
				name = p.getFunName();
				break;
			}
			if(TextUtils.isEmpty(name)){
				name = FunUtils.getFunName(funId);
			}
			tvName.setText(name);
			
			// Ids already in the favourites show a grey check and grey text, and tapping their
			// icon does nothing.
			if(mFavAdapter.contains(funId)){
				ivAdd.setImageResource(R.drawable.gen2_icon_check_gray);
				SystemUtils.setTextColorResId(tvName, R.color.gray);
			}else{
				SystemUtils.setTextColorResId(tvName, R.color.normal_black);
				ivAdd.setImageResource(R.drawable.gen2_icon_add);
			}
			ivAdd.setTag(funId);
			// Stores the whole row under key R.id.tv so onClick can hand it to the insert
			// animation as the fly-from view.
			ivAdd.setTag(R.id.tv, convertView);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			final Object tag = v.getTag();
			if(tag != null && tag instanceof String){
				final String funId = (String)tag;
				if(!mFavAdapter.contains(funId)){
					// The animation must be armed before addItem, because the data change triggers
					// the getView calls that read mIsAdd. Notifying this adapter swaps the icon to
					// the check.
					mAnimationAdapter.setInsertAnimation((View)v.getTag(R.id.tv));
					mFavAdapter.addItem(funId);
					AllFunctionAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class FavAdapter extends SetBaseAdapter<String>
		implements SortableAdapterWrapper.Swapable,View.OnClickListener{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// The delete listener is attached once, when the view is inflated. Only the tag
				// carrying the id is refreshed on each bind.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.main_workbench_edit_fav_item);
				SimpleViewHolder simpleViewHolder = SimpleViewHolder.get(convertView);
				simpleViewHolder.findView(R.id.ivDel).setOnClickListener(this);
			}
			
			SimpleViewHolder simpleViewHolder = SimpleViewHolder.get(convertView);
			final String favId = (String) getItem(position);
			ImageView iv = (ImageView) simpleViewHolder.findView(R.id.iv);
			FunUtils.updateIcon(iv,favId);
			
			String name = null;
			Collection<FunctionCardProvider> set = FunctionManager.getFunIdPlugins(favId, FunctionCardProvider.class);
			for(FunctionCardProvider p : set){
				name = p.getFunName();
				break;
			}
			if(TextUtils.isEmpty(name)){
				name = FunUtils.getFunName(favId);
			}
			simpleViewHolder.setText(R.id.tv, name);
			simpleViewHolder.findView(R.id.ivDel).setTag(favId);
			return convertView;
		}

		public boolean contains(String funId){
			return mListObject.contains(funId);
		}
		
		@Override
		public void swapItem(int fromPosition, int toPosition) {
			Collections.swap(mListObject, fromPosition, toPosition);
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			final Object obj = v.getTag();
			if(obj != null && obj instanceof String){
				final String favId = (String)obj;
				// The position is read before removeItem, because afterwards the id is no longer
				// in the list. The right list is then redrawn so its icon reverts to "add".
				mAnimationAdapter.setRemovePos(indexOf(favId));
				removeItem(favId);
				mAllFunctionAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Wraps the favourites adapter and animates rows while an add or remove is pending. The setter
	 * called beforehand picks the mode and sets mIsAdd or mIsRemove, which the animation end
	 * handlers clear again.
	 */
	private class AppointPosAnimationAdapter extends AdapterWrapper implements Runnable{

		private boolean mIsAdd , mIsRemove;
		private boolean mAddListener;// for animation listener is only added once
		private int mRemovePos;
		private Point mStartPoint;
		private View mFromView,mInsertView;
		
		public AppointPosAnimationAdapter(BaseAdapter wrapAdapter) {
			super(wrapAdapter);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// In add mode the new item is the last row. Other rows slide up from one row height
			// below only when the list is scrolled past its top.
			final View view = super.getView(position, convertView, parent);
			if(mIsAdd){
				if(position < getCount() - 1){
					if(mFavListView.getFirstVisiblePosition() > 0){
						ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{
								getViewHeight(view),0});
						animator.setDuration(200).start();
					}
				}else{
					// Keeps the new last row invisible (alpha 0) for 200ms, until the flying
					// snapshot from run() lands. The end listener then leaves add mode.
					Animation animtion = new Animation(){

						@Override
						protected void applyTransformation(
								float interpolatedTime, Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							if(interpolatedTime == 1){
								t.setAlpha(1);
							}else{
								t.setAlpha(0);
							}
						}
					};
					animtion.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mIsAdd = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
					});
					animtion.setDuration(200);
					view.startAnimation(animtion);
					// getView can run several times for the last row, so earlier posts are dropped
					// and only one run() is queued, for the latest view.
					view.removeCallbacks(this);
					mInsertView = view;
					view.post(this);
				}
			}else if(mIsRemove){
				// Rows at or after the removed position slide up into place from one row height
				// below. Only the first animator gets the listener that leaves remove mode,
				// because mAddListener is cleared once that listener is attached.
				if(position >= mRemovePos){
					final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{
							getViewHeight(view),0});
					if(mAddListener){
						mAddListener = false;
						animator.addListener(new Animator.AnimatorListener(){

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								mIsRemove = false;
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
						});
					}
					animator.setDuration(200).start();
				}
			}
			return view;
		}
		
		@Override
		public void run() {
			if(mInsertView != null && mFromView != null){
				if(mInsertView.getHeight() > 0){
					Rect rect = new Rect();
					// The overlay is added with Gravity.TOP inside the content view, so y values
					// are converted from screen to content coordinates by subtracting the
					// content's top.
					findViewById(android.R.id.content).getGlobalVisibleRect(rect);
					int top = rect.top;
					mInsertView.getGlobalVisibleRect(rect);
					
					final ImageView ivAnim = new ImageView(mInsertView.getContext());
					// Crossfades from a snapshot of the tapped row to one of the new favourite
					// row. Over 200ms it moves from the tapped row's position to the new row's
					// position, then the overlay is removed.
					final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
							new BitmapDrawable(getResources(), getBitmapFromView(mFromView)),
							new BitmapDrawable(getResources(), getBitmapFromView(mInsertView))
					});
					ivAnim.setImageDrawable(td);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.TOP);
					WorkbenchEditActivity.this.addContentView(ivAnim,params);
					ObjectAnimator animatorX = ObjectAnimator.ofFloat(ivAnim, "translationX", new float[]{
						mStartPoint.x,rect.left});
					animatorX.setDuration(200).start();
					
					ObjectAnimator animatorY = ObjectAnimator.ofFloat(ivAnim, "translationY", new float[]{
							mStartPoint.y - top,rect.top - top});
					animatorY.setDuration(200).start();
					
					td.startTransition(200);
					
					ivAnim.postDelayed(new Runnable() {
						@Override
						public void run() {
							WUtils.removeViewFromParent(ivAnim);
						}
					}, 200);
				}else{
					mInsertView.post(this);
				}
			}
		}
		
		/**
		 * Draws the view into a bitmap at its measured size. Returns null if memory runs out.
		 */
		Bitmap getBitmapFromView(View view) {
		    try {
				final Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
		                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		        Canvas canvas = new Canvas(returnedBitmap);
		        view.draw(canvas);
		        return returnedBitmap;
		    }catch (OutOfMemoryError e) {
		    	e.printStackTrace();
		    	return null;
			}
	    }
		
		private int getViewHeight(View view){
			// Rows not yet laid out report height 0, so 100 pixels is used as the slide distance.
			return view.getHeight() == 0 ? 100 : view.getHeight();
		}
		
		public void setInsertAnimation(View view){
			mIsAdd = true;
			mIsRemove = false;
			mAddListener = true;
			
			mFromView = view;
			
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			// Records the tapped row's screen position as the start point of the flying snapshot.
			mStartPoint = new Point(rect.left, rect.top);
			
			// ALWAYS_SCROLL makes the favourites list scroll to show the newly appended last row.
			mFavListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		public void setRemovePos(int pos){
			mIsAdd = false;
			mIsRemove = true;
			mAddListener = true;
			// NORMAL mode stops the list from jumping to the bottom when an item is removed.
			mFavListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mRemovePos = pos;
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.main_workbench_activity_edit;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single list is refilled for each group. This works because addFunGroupInfo copies it,
		// so clear() leaves the stored group lists intact.
		List<String> fun_ids = new ArrayList<String>();
		
		fun_ids.add("1");
		fun_ids.add("4");
		addFunGroupInfo("1", fun_ids);
		fun_ids.clear();
		
		fun_ids.add("9");
		fun_ids.add("8");
		fun_ids.add("47");
		fun_ids.add("51");
		addFunGroupInfo("2", fun_ids);
		fun_ids.clear();
		
		fun_ids.add("25");
		fun_ids.add("12");
		fun_ids.add("16");
		fun_ids.add("100");
		fun_ids.add("22");
		fun_ids.add("23");
		fun_ids.add("14");
		fun_ids.add("13");
		fun_ids.add("15");
		fun_ids.add("17");
		fun_ids.add("30");
		fun_ids.add("38");
		fun_ids.add("52");
		addFunGroupInfo("3", fun_ids);
		fun_ids.clear();
		
		fun_ids.add("35");
		fun_ids.add("36");
		fun_ids.add("37");
		fun_ids.add("21");
		fun_ids.add("18");
		fun_ids.add("2");
		fun_ids.add("3");
		fun_ids.add("6");
		fun_ids.add("7");
		fun_ids.add("104");
		fun_ids.add("106");
		fun_ids.add("107");
		fun_ids.add("108");
		addFunGroupInfo("4", fun_ids);
		fun_ids.clear();
		
		fun_ids.add("101");
		fun_ids.add("103");
		fun_ids.add("102");
		addFunGroupInfo("5", fun_ids);
		
		mEventManager.registerEventRunner("/common/baseData/favorites", 
				new SimpleRunner("/common/baseData/favorites"));


		ListView listViewRight = (ListView)findViewById(R.id.lvAll);
		WUtils.initListView(listViewRight);
		mAllFunctionAdapter = new AllFunctionAdapter();
		// Right list chain: AllFunctionAdapter wrapped by the section wrapper, which regroups its
		// items.
		listViewRight.setAdapter(new FunctionGroupAdapterWrapper(null, mAllFunctionAdapter));
		listViewRight.setOnItemClickListener(this);
		addAndManageEventListener(FunctionManager.getFavsUpdateCode());
		
		mTextViewWorkBench = (TextView)findViewById(R.id.tvWorkBench);
		mFavAdapter = new FavAdapter();
		ListView listViewLeft = (ListView)findViewById(R.id.lvAdded);
		// Left list chain: FavAdapter, then SortableAdapterWrapper for reordering, then the
		// animation wrapper outermost.
		mAnimationAdapter = new AppointPosAnimationAdapter(new SortableAdapterWrapper(mFavAdapter,listViewLeft));
		listViewLeft.setAdapter(mAnimationAdapter);
		mFavAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(getString(R.string.workbench_added));
				// The label's length marks where "(N)" starts, so only the count is grey. For
				// example, with a 3-character label and 5 items, the span covers characters 3 to
				// 6.
				final int count = ssb.length();
				ssb.append("(").append(String.valueOf(adapter.getCount())).append(")");
				ssb.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), count, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextViewWorkBench.setText(ssb);
			}
		});
		
		mAnimationAdapter.setAbsListView(listViewLeft);
		
		// The result arrives as the favourites-update event handled in onEventRunEnd.
		FunctionManager.getInstance().asyncLoadFavorites();
		
		mFavListView = listViewLeft;
		mFavListView.setPadding(WUtils.dipToPixel(18), 0, WUtils.dipToPixel(18), 0);
		mFavListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mFavListView.setDividerHeight(WUtils.dipToPixel(6));
		mFavListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
		ViewCompat.setLayerType(listViewRight, ViewCompat.LAYER_TYPE_SOFTWARE, null);
		
		TextView tvNoAdded = (TextView)findViewById(R.id.tvNoFav);
		tvNoAdded.setText(R.string.workbench_add_empty_tip);
		listViewLeft.setEmptyView(tvNoAdded);
		
		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the favourite ids in their current order, together with the favourites
				// time held by FunctionManager.
				pushEvent("/common/baseData/favorites",
						new HttpMapValueBuilder()
							.put("ids", WUtils.buildHttpParam(mFavAdapter.getAllItem()))
							.put("favorites_time", FunctionManager.getInstance().getFavTime())
							.build());
			}
		});
		
		WQApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				// The tip flag is read off the main thread. The overlay is added on the UI thread
				// only if no tip record exists, and tapping its OK saves the record so the tip is
				// not shown again.
				final TipItem item = TipItem.read("WorkbenchEdit");
				boolean isTip = item == null;
				if(isTip){
					WQApplication.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							final View tipView = SystemUtils.inflate(
									WorkbenchEditActivity.this, R.layout.main_workbench_edit_tip);
							tipView.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tipView.setVisibility(View.GONE);
									TipItem.save("WorkbenchEdit");
								}
							});
							WorkbenchEditActivity.this.addContentView(tipView, new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, 
									FrameLayout.LayoutParams.MATCH_PARENT,
									Gravity.TOP));
						}
					});
				}
			}
		});
	}

	@Override
	public void onFunFolderLoaded(List<LoginResult.FunItem> listFunFolder) {
		List<String> listFunId = new ArrayList<String>();
		for(LoginResult.FunItem fundFolder : listFunFolder){
			if(fundFolder.isFolder()){
				for(LoginResult.FunItem fun : fundFolder.getFilterChilds()){
					if(!isFilterFunction(fun.fun_id)){
						listFunId.add(fun.fun_id);
					}
				}
			}else{
				if(!isFilterFunction(fundFolder.fun_id)){
					listFunId.add(fundFolder.fun_id);
				}
			}
		}
		mAllFunctionAdapter.replaceAll(listFunId);
	}
	
	/**
	 * Function ids left out of the all-functions list.
	 */
	private boolean isFilterFunction(String funId){
		return "26".equals(funId) 
				|| "32".equals(funId) 
				|| "33".equals(funId);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the first favourites update fills the left list, and it then starts the folder
		// load.
		if(event.isEventCode(FunctionManager.getFavsUpdateCode())){
			if(!mFavGetted){
				mFavGetted = true;
				final List<String> favFunIds = event.findParam(List.class);
				mFavAdapter.replaceAll(favFunIds);
				FunctionManager.getInstance().asyncLoadFunFolders(this);
			}
		}else if(event.isEventCode("/common/baseData/favorites") &&
				event.isSuccess()){
			// Saving succeeded: the login cache is cleared, a toast is shown and the screen
			// closes. On failure the screen stays open.
			LoginRunner.deleteCache();
			mToastManager.show(R.string.set_success);
			finish();
		}
	}

	/**
	 * Appends the group to the section order and stores a copy of its id list. Each id is mapped
	 * back to this group.
	 */
	private void addFunGroupInfo(String group,List<String> listFunId){
		mGroups.add(group);
		mMapGroupToFundIds.put(group, new ArrayList<String>(listFunId));
		for(String funId : listFunId){
			mMapFunIdToGroup.put(funId, group);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
}
