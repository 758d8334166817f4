/*
 * Draws a title-menu entry as a yellow star icon followed by the entry's name.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.menu.TitleMenuAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.OffsetImageSpan;

public class TitleMenuImportantDisplayer implements TitleMenuAdapter.MenuDisplayer{

	@Override
	public void onDisplay(String name, TextView tv) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		// The "#" fills index 0 to 1, and the image span covers just that character because it is
		// set before the name is appended. The icon is offset on the y axis by 2 dip converted to
		// pixels.
		spanBuilder.append("#");
		Context context = tv.getContext();
		spanBuilder.setSpan(
				new OffsetImageSpan(context,R.drawable.visit_icon_star_yellow,1)
				.setYOffset(SystemUtils.dipToPixel(context, 2))
				, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.append(name);
		tv.setText(spanBuilder);
	}

}
