/*
 * Wraps each row of an InfoItemAdapter in a vertical LinearLayout that can hold a gray top
 * separator, the item's own view and a bottom line. Whether the top separator shows depends on the
 * current item's provider and the previous item's provider. When the item is first in its adapter,
 * earlier adapters in the chain are consulted instead, through Version2SperatorProvider and
 * Version2TopItemProvider. setInfoItemAdapter must run before getView, which reads items and
 * providers from mAdapter. The separator and line views are created once per wrapper and
 * afterwards only shown or hidden.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemViewWrapperProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class Version2ViewWrapperProvider implements InfoItemViewWrapperProvider{

	private InfoItemAdapter mAdapter;
	
	@Override
	public void setInfoItemAdapter(InfoItemAdapter InfoItemAdapter) {
		this.mAdapter = InfoItemAdapter;
	}
	
	/**
	 * Reuses the wrapper and its holder when convertView is given. It decides the top separator
	 * and the bottom line, then creates or rebinds the inner row through the wrapped adapter.
	 */
	@Override
	public ViewGroup getView(View convertView, ListAdapter adapter,
			int position, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            convertView = new LinearLayout(parent.getContext());
            ((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
            
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		LinearLayout vg = (LinearLayout) convertView;
		
		InfoItem itemCur = (InfoItem) mAdapter.getItem(position);
		FillItemViewProvider ffvpCur = mAdapter.getInfoItemViewProvider(itemCur);
		boolean topGraySeperator = false;
		boolean bottomLine = false;
		// Only providers that implement Version2SperatorProvider can ask for a top gray block or a
		// bottom line. For any other provider both flags stay false.
		if(ffvpCur instanceof Version2SperatorProvider){
			Version2SperatorProvider v2Provider = (Version2SperatorProvider) ffvpCur;
			topGraySeperator = v2Provider.isTopGraySeperator();
			bottomLine = v2Provider.isBottomLine();
		}
		
		// 检查上一个节点的底部是否需要灰色Item,若有返回灰色Item类型
		InfoItem itemPrev = mAdapter.getPrevItem(position);
		BaseAdapter adapterPrev = null;
		// With no previous item in this adapter, the code walks back through earlier adapters and
		// asks each for the item before its count, which is its last item. The walk stops at the
		// first one that has an item, or at an adapter that is null or not an InfoItemAdapter. So
		// if itemPrev is still null, adapterPrev is either null or a non-InfoItemAdapter.
		if(itemPrev == null){
			// 上一个item已经没有了，向前查找上一个Adapter
			adapterPrev = mAdapter.getPrevAdapter();
			while(adapterPrev != null && adapterPrev instanceof InfoItemAdapter){
				InfoItemAdapter ifaPrev = (InfoItemAdapter) adapterPrev;
				itemPrev = ifaPrev.getPrevItem(ifaPrev.getCount());
				if(itemPrev != null){
					break;
				}
				adapterPrev = ifaPrev.getPrevAdapter();
			}
		}
		// The first row of the whole chain gets the gray block, unless its provider implements
		// Version2TopItemProvider and declines it.
		if(itemPrev == null){
			// 没有前一个item则
			if(adapterPrev == null){
				// 并且没有前一个Adapter，是第一个
				buildTopSeperatorView(holder, parent, vg);
				if(ffvpCur instanceof Version2TopItemProvider){
					Version2TopItemProvider topItemProvider = (Version2TopItemProvider) ffvpCur;
					if(topItemProvider.hasTopGraySeperator()){
						holder.mTopSeperatorView.setVisibility(View.VISIBLE);
					}else{
						holder.mTopSeperatorView.setVisibility(View.GONE);
					}
				}else{
					holder.mTopSeperatorView.setVisibility(View.VISIBLE);
				}
			}else{
				// 有前一个非InfoItemAdapter的Adapter，检查它是否为Version2SperatorProvider
				if(adapterPrev instanceof Version2SperatorProvider){
					Version2SperatorProvider v2SperatorProviderPrev = (Version2SperatorProvider) adapterPrev;
					BottomGraySeperatorType bottomLineTypePrev = v2SperatorProviderPrev.getBottomGraySeperator();
					if(bottomLineTypePrev == BottomGraySeperatorType.Need){
						buildTopSeperatorView(holder, parent, vg);
						holder.mTopSeperatorView.setVisibility(View.VISIBLE);
					}else if(bottomLineTypePrev == BottomGraySeperatorType.NoNeed){
						if(holder.mTopSeperatorView != null){
							holder.mTopSeperatorView.setVisibility(View.GONE);
						}
					}else{
						if(topGraySeperator){
							buildTopSeperatorView(holder, parent, vg);
							holder.mTopSeperatorView.setVisibility(View.VISIBLE);
						}else{
							if(holder.mTopSeperatorView != null){
								holder.mTopSeperatorView.setVisibility(View.GONE);
							}
						}
					}
				}else{
					// 前一个Adapter不是Version2SperatorProvider,正常处理
					buildTopSeperatorView(holder, parent, vg);
					if(ffvpCur instanceof Version2TopItemProvider){
						Version2TopItemProvider topItemProvider = (Version2TopItemProvider) ffvpCur;
						if(topItemProvider.hasTopGraySeperator()){
							holder.mTopSeperatorView.setVisibility(View.VISIBLE);
						}else{
							holder.mTopSeperatorView.setVisibility(View.GONE);
						}
					}else{
						holder.mTopSeperatorView.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			FillItemViewProvider ffvpPrev = mAdapter.getInfoItemViewProvider(itemPrev);
			BottomGraySeperatorType bottomLineTypePrev = BottomGraySeperatorType.UnKnow;
			boolean isAllSeperator = false;
			if(ffvpPrev instanceof Version2SperatorProvider){
				Version2SperatorProvider v2Provider = (Version2SperatorProvider) ffvpPrev;
				bottomLineTypePrev = v2Provider.getBottomGraySeperator();
				isAllSeperator = v2Provider.isAllSeperator();
			}
			// The previous item's bottom type decides. NoNeed hides the block. Need shows it
			// unless the previous provider's isAllSeperator is true. UnKnow shows it only if the
			// current item asks for it, again suppressed by isAllSeperator. Example: the previous
			// row is a Version2InfoItemViewProvider (UnKnow) and the current row is also one
			// (isTopGraySeperator false), so the block stays hidden.
			if(bottomLineTypePrev == BottomGraySeperatorType.NoNeed){
				if(holder.mTopSeperatorView != null){
					holder.mTopSeperatorView.setVisibility(View.GONE);
				}
			}else if(bottomLineTypePrev == BottomGraySeperatorType.Need){
				buildTopSeperatorView(holder, parent, vg);
				if(isAllSeperator){
					holder.mTopSeperatorView.setVisibility(View.GONE);
				}else{
					holder.mTopSeperatorView.setVisibility(View.VISIBLE);
				}
			}else{
				if(topGraySeperator){
					buildTopSeperatorView(holder, parent, vg);
					if(isAllSeperator){
						holder.mTopSeperatorView.setVisibility(View.GONE);
					}else{
						holder.mTopSeperatorView.setVisibility(View.VISIBLE);
					}
				}else{
					if(holder.mTopSeperatorView != null){
						holder.mTopSeperatorView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		if(bottomLine){
			buildBottomLine(holder, parent, vg);
			holder.mBottomLine.setVisibility(View.VISIBLE);
		}else{
			if(holder.mBottomLine != null){
				holder.mBottomLine.setVisibility(View.GONE);
			}
		}
		
		// The inner row is created once per wrapper. It goes in before an existing bottom line, or
		// is appended with index -1 when there is none. Because the separator is always inserted
		// at index 0 and the line appended, the order stays separator, child, line.
		if(holder.mChildView == null){
			int index = -1;
			if(holder.mBottomLine != null){
				index = vg.getChildCount() - 1;
			}
			holder.mChildView = adapter.getView(position, null, vg);
			vg.addView(holder.mChildView, index, 
					   new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}else{
			View vwT = holder.mChildView;
			// Later binds pass the stored child back as convertView, so the wrapped adapter's
			// provider rebinds it in place.
			adapter.getView(position, vwT, vg);
		}
		return vg;
	}
	
	/**
	 * Creates the 10dp gray block at index 0 the first time it is needed. Callers set its
	 * visibility on every bind.
	 */
	private void buildTopSeperatorView(ViewHolder holder,ViewGroup parent,LinearLayout vg){
		if(holder.mTopSeperatorView == null){
			View view = new View(parent.getContext());
			view.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
			view.setMinimumHeight(WUtils.dipToPixel(10));
			holder.mTopSeperatorView = view;
			vg.addView(holder.mTopSeperatorView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					   LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Creates the 1px line at the end of the wrapper the first time it is needed. Callers set its
	 * visibility on every bind.
	 */
	private void buildBottomLine(ViewHolder holder,ViewGroup parent,LinearLayout vg){
		if(holder.mBottomLine == null){
			View view = new View(parent.getContext());
			view.setBackgroundColor(WUtils.getColor(R.color.line_color));
			view.setMinimumHeight(1);
			holder.mBottomLine = view;
			vg.addView(holder.mBottomLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					   LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Consulted only when the row has no previous item, either as the very first row or after an
	 * adapter that is not a Version2SperatorProvider.
	 */
	public interface Version2TopItemProvider{
		/**
		 * 是否在Item的顶部添加一条灰色的分隔线
		 * @return true 需要添加
		 */
		public boolean hasTopGraySeperator();
	}
	
	/**
	 * isBottomLine adds a line under this row. isTopGraySeperator asks for a gray block above it
	 * when the predecessor answers UnKnow. getBottomGraySeperator is this row's vote about the
	 * block under it. isAllSeperator, when this row is the predecessor, suppresses that block for
	 * Need and UnKnow.
	 */
	public interface Version2SperatorProvider{
		public boolean isBottomLine();
		public boolean isTopGraySeperator();
		public boolean isAllSeperator();
		public BottomGraySeperatorType getBottomGraySeperator();
	}
	
	/**
	 * 布局底部去除间隔线一条灰色Item的类型
	 *
	 */
	public enum BottomGraySeperatorType{
		/**
		 * UnKnow defers to the next row's isTopGraySeperator. Need shows the gray block above the
		 * next row, and NoNeed hides it.
		 */
		UnKnow,
		Need,
		NoNeed
	}
	
	/**
	 * Stored in the wrapper's tag. Each view stays null until it is first needed, which is why the
	 * code checks for null before hiding a view.
	 */
	private static class ViewHolder{
		public View mBottomLine;
		public View mTopSeperatorView;
		public View mChildView;
	}
}
