/*
 * Photo viewer for an inspection record. It pages through the activity, shelf-row and end-socket
 * pictures in one sequence, and prefixes each page title with the group its picture belongs to.
 */
package com.garbenor.waiqing.ui.promotion.promotioninspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.ArrayList;
import java.util.Collection;

public class PromotionInspectionLookPhotosActivity extends LookPhotosActivity2{

	private ArrayList<String> mActivityPics;
	private ArrayList<String> mShelfRowPics;
	private ArrayList<String> mEndSocketPics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three groups are read before super.onCreate, so they are set before the base class
		// runs its setup.
		mActivityPics = getIntent().getStringArrayListExtra("activity_pic");
		mShelfRowPics = getIntent().getStringArrayListExtra("shelf_row_pic");
		mEndSocketPics = getIntent().getStringArrayListExtra("end_socket_pic");
		super.onCreate(savedInstanceState);
	}
	
	public static void launch(Activity activity,Collection<String> mActivityPics,
			Collection<String> mShelfRowPics,Collection<String> mEndSocketPics,String showPic){
		Intent intent = new Intent(activity, PromotionInspectionLookPhotosActivity.class);
		intent.putExtra("pic", showPic);
		// The combined paging order is activity pictures first, then shelf-row, then end-socket.
		ArrayList<String> pics = new ArrayList<String>();
		pics.addAll(mActivityPics);
		pics.addAll(mShelfRowPics);
		pics.addAll(mEndSocketPics);
		intent.putExtra("pics", pics);
		// Each group is also sent as its own list so onPageSelected can find which group a picture
		// came from.
		if(mActivityPics != null){
			intent.putStringArrayListExtra("activity_pic", new ArrayList<String>(mActivityPics));
		}
		if(mShelfRowPics != null){
			intent.putStringArrayListExtra("shelf_row_pic", new ArrayList<String>(mShelfRowPics));
		}
		if(mEndSocketPics != null){
			intent.putStringArrayListExtra("end_socket_pic", new ArrayList<String>(mEndSocketPics));
		}
		
		activity.startActivity(intent);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		String pic = getPicProvider().get(position).getPic();
		String pickey = "";
		// Groups are checked in order, so a picture found in more than one group takes the first
		// group's label. A picture found in none gets an empty label. The existing title text T
		// becomes label + "(" + T + ")".
		if(mActivityPics != null && mActivityPics.indexOf(pic) >= 0){
			pickey = getString(R.string.promotion_activity);
		}else if(mShelfRowPics != null && mShelfRowPics.indexOf(pic) >= 0){
			pickey = getString(R.string.promotion_shelf_row);
		}else if(mEndSocketPics != null && mEndSocketPics.indexOf(pic) >= 0){
			pickey = getString(R.string.promotion_end_socket);
		}
		mTextViewTitle.setText(pickey+"("+mTextViewTitle.getText()+")");
		
	}
}
