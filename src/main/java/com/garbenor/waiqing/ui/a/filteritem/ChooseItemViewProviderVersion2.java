/*
 * Builds a filter row that shows the filter's name as a title above the chosen value, with a gray
 * arrow at the right, and passes row clicks to the FilterItem. The row is built in code on first
 * use. Later binds only update the tag and the value text, so the row's structure stays fixed.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ChooseItemViewProviderVersion2 implements FillItemViewProvider {

	private FilterItem mFilterItem;
	
	public ChooseItemViewProviderVersion2(FilterItem filterItem) {
		super();
		mFilterItem = filterItem;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			LinearLayout linearLayout = new LinearLayout(parent.getContext());
			convertView = linearLayout;
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(), adapter.getUIStyleProvider().getUIInfoInt("title_top_space")
					, adapter.getUIStyleProvider().getLeftRightSpace(),0);
			// The listener reads the row tag, which getView sets to the bound InfoItem on every
			// call. A recycled row therefore reports the item it currently shows.
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFilterItem.findItemChoosed(v.getTag());
				}
			});
			
			LinearLayout container = new LinearLayout(parent.getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 lets the text column take all the space left after the
			// arrow.
			linearLayout.addView(container,new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1));
			
			TextView textView = (TextView)adapter.getUIStyleProvider().buildView("title");
			textView.setPadding(0, 0, 0, WUtils.dipToPixel(5));
			// The title comes from the filter item at build time and is not refreshed when the row
			// is reused.
			textView.setText(mFilterItem.getName());
			container.addView(textView);
			
			textView = new TextView(parent.getContext());
			// This id lets the rebind code below find the value view again on recycled rows.
			textView.setId(R.id.tvInfo);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(WUtils.getColor(R.color.normal_black));
			textView.setSingleLine();
			textView.setEllipsize(TruncateAt.END);
			container.addView(textView);
			
			ImageView imageView = new ImageView(parent.getContext());
			imageView.setImageResource(R.drawable.gen2_arrow_gray);
			imageView.setPadding(WUtils.dipToPixel(5), 0, 0, 0);
			linearLayout.addView(imageView);
		}
		
		convertView.setTag(item);
		TextView textView = (TextView)convertView.findViewById(R.id.tvInfo);
		// An empty or null value shows the R.string.all text, as for a filter with nothing chosen.
		if(TextUtils.isEmpty(item.mInfo)){
			textView.setText(R.string.all);
		}else{
			textView.setText(item.mInfo);
		}
		return convertView;
	}

}
