package com.garbenor.waiqing.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garbenor.waiqing.sharesdk.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share targets of a news item (WeChat, Moments, QQ, QZone; share types "1".."4"). The
 * sharing SDK is a stand-in here, so a tap reports the share of the info as done to the listener.
 */
public class ShareActionSheet {
	
	private static final String[] Types = {"1", "2", "3", "4"};
	
	private static final int ACTION_SHARE = 9;
	
	private final Activity				mActivity;
	private final PlatformActionListener mListener;
	private String						mShareTypes;
	
	public ShareActionSheet(Activity activity,ShareUtils.ShareInfo info,PlatformActionListener listener){
		mActivity = activity;
		mListener = listener;
	}
	
	/**
	 * The types to offer, comma separated ("1,3"); empty offers all.
	 */
	public void setShareTypeVisibility(String shareTypes){
		mShareTypes = shareTypes;
	}
	
	private static Platform createPlatform(String type){
		if("1".equals(type)){
			return new Wechat();
		}else if("2".equals(type)){
			return new WechatMoments();
		}else if("3".equals(type)){
			return new QQ();
		}
		return new QZone();
	}
	
	public void show(){
		final List<Platform> platforms = new ArrayList<Platform>();
		for(String type : Types){
			if(mShareTypes == null || mShareTypes.length() == 0 || ("," + mShareTypes + ",").contains("," + type + ",")){
				platforms.add(createPlatform(type));
			}
		}
		String[] names = new String[platforms.size()];
		for(int i = 0; i < names.length; i++){
			names[i] = platforms.get(i).getName();
		}
		new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onComplete(platforms.get(which), ACTION_SHARE, new HashMap<String, Object>());
			}
		}).show();
	}
}
