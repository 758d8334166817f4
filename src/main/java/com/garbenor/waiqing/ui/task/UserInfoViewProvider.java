package com.garbenor.waiqing.ui.task;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Builds and fills the header row for a user entry in an InfoItemAdapter list: a round-cornered
 * avatar beside the name and a formatted time. The row also answers the list's separator
 * questions, with a gray separator above it and none of the others.
 */
public class UserInfoViewProvider implements InfoItemAdapter.FillItemViewProvider,Version2ViewWrapperProvider.Version2SperatorProvider{

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		// null means this row asks for no bottom gray separator type.
		return null;
	}

	@Override
	public boolean isTopGraySeperator() {
		return true;
	}

	@Override
	public boolean isBottomLine() {
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		// The row is built in code only when there is no view to reuse. Every child gets a fixed
		// id, so the lookups below work on new and recycled rows alike.
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			// At least 70 dp tall, with children centered vertically, so short text still gives an
			// even row.
			ll.setMinimumHeight(WUtils.dipToPixel(70));
			ll.setBackgroundResource(R.drawable.gen_list_withe);
			int padding = parent.getResources().getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal);
			ll.setPadding(padding, 0, padding, 0);
			
			RoundAngleImageView riv = new RoundAngleImageView(parent.getContext());
			// The corner value is half the 40 dp side given to the image below.
			riv.setRoundAngle(WUtils.dipToPixel(20));
			riv.setId(R.id.ivAvatar);
			riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ll.addView(riv, new LinearLayout.LayoutParams(
					WUtils.dipToPixel(40), WUtils.dipToPixel(40)));
			
			LinearLayout lly = new LinearLayout(parent.getContext());
			lly.setOrientation(LinearLayout.VERTICAL);
			// MATCH_PARENT width lets the text column take the rest of the row after the avatar
			// and its 7 dp gap.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.leftMargin = WUtils.dipToPixel(7);
			ll.addView(lly, llp);
			
			TextView tv = new TextView(parent.getContext());
			tv.setId(R.id.tvName);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(WUtils.getColor(R.color.normal_black));
			lly.addView(tv);
			
			tv = new TextView(parent.getContext());
			tv.setId(R.id.tvTime);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(WUtils.getColor(R.color.gray));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = WUtils.dipToPixel(4);
			lly.addView(tv, lp);
		}
		// Bound on every call, so a recycled row always shows the current item.
		ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		
		// Avatar URL and time come from the item's extra values. A missing time falls back to 0
		// before formatting.
		XApplication.setBitmap(ivAvatar, (String) item.getExtraValue("avatar"), R.drawable.avatar_user);
		tvName.setText(item.mName);
		tvTime.setText(DateFormatUtils.formatBarsYMdHm(
				item.getExtraLong("time",0)));
		return convertView;
	}

}
