/*
 * Turns a distribution item into the Android view used as its map marker, taking every image and
 * background resource from the passed DistributionColorTypeProvider. Single items become
 * ImageViews. Groups become white 15sp TextViews that show item.getGroupCount() over a background.
 * The select variants swap in the provider's selected resources.
 */
package com.garbenor.waiqing.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.waiqing.utils.WUtils;

public class SimpleDistributionTypeMarkerViewProvider<T extends DistributionItem> implements DistributionTypeMarkerViewProvider<T>{

	@Override
	public View onBuildSingleMarkerView(DistributionColorTypeProvider provider,Context context, T item) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(provider.mapSingleRes);
		return iv;
	}

	@Override
	public View onBuildSingleSelectMarkerView(DistributionColorTypeProvider provider,Context context, T item,
			boolean bClickSelect) {
		ImageView iv = new ImageView(context);
		// A click selection shows mapSingleResClickSelect; any other selection shows
		// mapSingleResSelect.
		iv.setImageResource(bClickSelect?provider.mapSingleResClickSelect : provider.mapSingleResSelect);
		return iv;
	}

	@Override
	public View onBuildGroupMarkerView(DistributionColorTypeProvider provider,Context context, T item) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setBackgroundResource(provider.mapGroupRes);
		tv.setGravity(Gravity.CENTER);
		tv.setText(String.valueOf(item.getGroupCount()));
		return tv;
	}

	@Override
    public View onBuildGroupSelectMarkerView(DistributionColorTypeProvider provider,Context context, T item,boolean bClickSelect) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setBackgroundResource(provider.mapGroupResSelect);
        // The unselected group view centres its count both ways, but here the text is centred only
        // horizontally and pushed down by 24dp of top padding, so the count sits lower inside the
        // selected background.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(0, WUtils.dipToPixel(24), 0, 0);
        tv.setText(String.valueOf(item.getGroupCount()));
        return tv;
    }
}
