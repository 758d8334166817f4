/*
 * Binds an InfoItem to the adapter_infoitem_2 row layout with a black name label. Each call resets
 * every view property it touches, because recycled rows keep whatever the previous item left
 * behind. The order of steps matters. The arrow or custom icon is set first. The refresh state
 * comes next and can hide both. The adapter's enabled flag is checked last and can remove the
 * icon's click listener set earlier.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WhiteStyleInfoItemViewProvider extends DefaultInfoItemViewProvider{
	
	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder(SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem_2));
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
			// Extra initialisers run only when a row is first inflated, not when it is rebound.
			if(mViewIniters != null){
				for(ViewIniter viewIniter : mViewIniters){
					viewIniter.onInitView(holder);
				}
			}
			
			convertView = holder.getConvertView();
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The tag is set on every bind so the icon carries the item this row now shows.
		holder.mImageViewCheck.setTag(item);
		
		holder.mTextViewName.setText(item.mName);
		SystemUtils.setTextColorResId(holder.mTextViewInfo, item.mInfoColorResId);
		
		if(item.mMaxLines == 1){
			holder.mTextViewInfo.setSingleLine();
			holder.mTextViewInfo.setEllipsize(TruncateAt.END);
		}else{
			holder.mTextViewInfo.setSingleLine(false);
		}
		
		// A zero resource id means there is no custom icon, so the plain arrow view follows
		// mShowArrow and the clickable icon stays hidden. Otherwise the icon replaces the arrow
		// and, when shown, forwards clicks to the adapter.
		if(item.mArrowResId == 0){
			holder.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			if(item.mShowArrow){
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				holder.mImageViewCheck.setImageResource(item.mArrowResId);
				
				holder.mImageViewCheck.setOnClickListener(adapter);
			}else{
				holder.mImageViewCheck.setVisibility(View.GONE);
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}
		}
		holder.mTextViewInfo.setVisibility(View.VISIBLE);
		holder.mEditTextInfo.setVisibility(View.GONE);
		holder.mTextViewInfo.setHint(null);
		// A refreshing item shows the refresh indicator and the refresh text with 20dp right
		// padding. It also hides both arrow and icon, overriding the choices made above.
		if(item.mIsRefresh){//如果是刷新
			holder.mViewRefresh.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(item.mRefreshInfo);
			WUtils.setPaddingRight(holder.mTextViewInfo, WUtils.dipToPixel(20));
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
		}else{
			holder.mViewRefresh.setVisibility(View.GONE);
			// The editing UI is used only when the item is editable and also shows an arrow.
			// Otherwise the info text is filled the usual way.
			if(item.mUseEdit){
				if(item.mShowArrow){
					holder.mViewArrow.setVisibility(View.GONE);
					setUseEditUI(holder.mEditTextInfo, holder.mTextViewInfo, item);
				}else{
					InfoItemAdapter.setInfoItemInfo(item, holder.mTextViewInfo);
				}
			}else{
				InfoItemAdapter.setInfoItemInfo(item, holder.mTextViewInfo);
			}
			WUtils.setPaddingRight(holder.mTextViewInfo, 0);
		}
		
		// This runs after the icon branches so that a disabled adapter removes any listener set
		// above.
		if(!adapter.isEnable()){
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}
		if(item.mIsOnLongClick){
			holder.mTextViewInfo.setBackgroundResource(R.color.info_item_longclick_comment);
		}else{
			holder.mTextViewInfo.setBackgroundResource(0);
		}
		
		return convertView;
	}
}
