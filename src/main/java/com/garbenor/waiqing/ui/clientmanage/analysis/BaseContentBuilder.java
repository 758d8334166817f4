/*
 * Gathers the settings for a client-analysis list screen into a serializable string map and turns
 * them into HTTP parameters for each load. Chained setters store non-empty values under the
 * ClientAnalyzeeListActivity KEY_ constants in mUrlValues, and getData hands that map to the
 * activity for its title, URL, header texts and flags. mHttpValues holds extra request parameters
 * added with addHttpValue. On every load, addLoadEventParam merges mHttpValues into the request
 * map and then calls onAddHttpValues, which maps stored keys onto request names and which
 * subclasses may override.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_CLI_TYPE;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_CLI_TYPE_ID;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_CLI_TYPE_NAME;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_CLI_TYPE_STR;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_HAS_DISTRIBUTION_BTN;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_HEADER_LEFT_STR;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_HEADER_RIGHT_COLOR;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_HEADER_RIGHT_DRAWABLE;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_HEADER_RIGHT_STR;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_SUB_TITLE;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_TIME_END;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_TIME_START;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_TIME_STR;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_TITLE;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_URL;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_USER_ID;
import static com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity.KEY_USER_NAME;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;

import java.util.HashMap;

public abstract class BaseContentBuilder implements ClientAnalyzeeListActivity.ContentBuilder{

	/**
	 * Needed because ContentBuilder is Serializable and the builder travels to the activity inside
	 * the launch bundle.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by the KEY_ constants; the activity reads this map in initData and again after each
	 * refresh.
	 */
	protected HashMap<String, String> mUrlValues = new HashMap<String, String>();
	/**
	 * Created on the first addHttpValue; null means there are no extra request values.
	 */
	protected HashMap<String, String> mHttpValues;
	/**
	 * Set by onAttachActivity, which the activity calls right after reading the builder back from
	 * its intent; null before that.
	 */
	protected BaseActivity mActivity;
	
	@Override
	public void onAttachActivity(BaseActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public HashMap<String, String> getData() {
		return mUrlValues;
	}
	
	/**
	 * A later value for the same key replaces the earlier one; onAddHttpValues runs after these
	 * are merged, so its keys win on a clash.
	 */
	public BaseContentBuilder addHttpValue(String key, String value){
		if(mHttpValues == null){
			mHttpValues = new HashMap<String, String>();
		}
		mHttpValues.put(key, value);
		return this;
	}
	/**
	 * Reads request-style keys (time_str, time_start, time_end, uid, uname) plus the client type
	 * from ClientManageUtils, whose result must not be null. With time_str "Month" and both bounds
	 * set, the left header becomes "Month: " followed by the formatted date range. Non-numeric
	 * bounds make Long.valueOf throw NumberFormatException.
	 */
	public BaseContentBuilder setParams(HashMap<String,String> params){
		IdAndName idAndName = ClientManageUtils.getCliTypeFromMap(params);
		String timeStr = params.get("time_str");
		// No time label gives no "label: " prefix, only the date text.
		String headerLeftStyle = TextUtils.isEmpty(timeStr)?"":timeStr+": ";
		String timeStart = params.get("time_start");
		String timeEnd = params.get("time_end");
		setTimeStart(timeStart).setTimeEnd(timeEnd).setTimeStr(params.get("time_str")).
		setUserIdAndName(params.get("uid"), params.get("uname")).
		setClientTypeIdAndName(idAndName.mPropertys.getStringValue("cli_type_url_param"), idAndName.mPropertys.getStringValue("cli_type_str"),idAndName.getId(), idAndName.getName());
		// The left header is set only when both bounds exist, since the date range needs a start
		// and an end.
		if(!TextUtils.isEmpty(timeStart) && !TextUtils.isEmpty(timeEnd)){
			setHeaderLeft(headerLeftStyle + ClientManageUtils.getCommonAnalysisDate(Long.valueOf(timeStart),Long.valueOf(timeEnd)));
		}
		return this;
	}
	
	/**
	 * Like every single-value setter here, an empty or null value is ignored, so any value stored
	 * earlier stays in place.
	 */
	public BaseContentBuilder setTimeStart(String startTime){
		if(isEmpty(startTime)){
			return this;
		}
		mUrlValues.put(KEY_TIME_START, startTime);
		return this;
	}
	public BaseContentBuilder setTimeEnd(String endTime){
		if(isEmpty(endTime)){
			return this;
		}
		mUrlValues.put(KEY_TIME_END, endTime);
		return this;
	}
	
	public BaseContentBuilder setTimeStr(String timeStr){
		if(isEmpty(timeStr)){
			return this;
		}
		mUrlValues.put(KEY_TIME_STR, timeStr);
		return this;
	}
	public BaseContentBuilder setTitle(String title){
		if(isEmpty(title)){
			return this;
		}
		mUrlValues.put(KEY_TITLE, title);
		return this;
	}
	public BaseContentBuilder setSubTitle(String subTitle){
		if(isEmpty(subTitle)){
			return this;
		}
		mUrlValues.put(KEY_SUB_TITLE, subTitle);
		return this;
	}
	public BaseContentBuilder setUrl(String url){
		if(isEmpty(url)){
			return this;
		}
		mUrlValues.put(KEY_URL, url);
		return this;
	}
	
	public BaseContentBuilder setHeaderLeft(String headerLeft){
		if(isEmpty(headerLeft)){
			return this;
		}
		mUrlValues.put(KEY_HEADER_LEFT_STR, headerLeft);
		return this;
	}
	
	public BaseContentBuilder setHeaderRight(String headerRight){
		if(isEmpty(headerRight)){
			return this;
		}
		mUrlValues.put(KEY_HEADER_RIGHT_STR, headerRight);
		return this;
	}
	public BaseContentBuilder setHeaderRightColor(String headerRightColor){
		if(isEmpty(headerRightColor)){
			return this;
		}
		mUrlValues.put(KEY_HEADER_RIGHT_COLOR, headerRightColor);
		return this;
	}
	public BaseContentBuilder setHeaderRightDrawable(String headerRightDrawable){
		if(isEmpty(headerRightDrawable)){
			return this;
		}
		mUrlValues.put(KEY_HEADER_RIGHT_DRAWABLE, headerRightDrawable);
		return this;
	}
	
	/**
	 * Both parts are needed; if either one is empty, neither is stored.
	 */
	public BaseContentBuilder setUserIdAndName(String userId,String userName){
		if(isEmpty(userId) || isEmpty(userName)){
			return this;
		}
		mUrlValues.put(KEY_USER_ID, userId);
		mUrlValues.put(KEY_USER_NAME, userName);
		return this;
	}

	/**
	 * Final so that the merge order stays fixed: builder-wide extras first, then onAddHttpValues,
	 * which subclasses override instead.
	 */
	@Override
	public final HashMap<String, String> addLoadEventParam(HashMap<String, String> params) {
		if(mHttpValues != null){
			params.putAll(mHttpValues);
		}
		onAddHttpValues(params);
		return params;
	}
	
	protected void onAddHttpValues(HashMap<String, String> params) {
		// Both bounds are always put, with null values when they were never set.
		params.put("time_start", mUrlValues.get("time_start"));
		params.put("time_end", mUrlValues.get("time_end"));
		if(!TextUtils.isEmpty(mUrlValues.get("user_id"))){
			params.put("uid", mUrlValues.get("user_id"));
		}
		// The stored client type is the request key and the type id its value; for example,
		// cli_type "x" with cli_type_id "7" adds x=7.
		if(!TextUtils.isEmpty(mUrlValues.get("cli_type"))){
			params.put(mUrlValues.get("cli_type"), mUrlValues.get("cli_type_id"));
		}
		if(!TextUtils.isEmpty(mUrlValues.get("cli_type_id")) && !TextUtils.isEmpty(mUrlValues.get("cli_type")))
			params.put(mUrlValues.get("cli_type"), mUrlValues.get("cli_type_id"));
	}
	
	/**
	 * Only typeId is checked; the other three values are stored even when null or empty.
	 */
	public BaseContentBuilder setClientTypeIdAndName(String cliType,String cliTypeStr,String typeId,String typeName){
		if(isEmpty(typeId)){
			return this;
		}
		mUrlValues.put(KEY_CLI_TYPE, cliType);
		mUrlValues.put(KEY_CLI_TYPE_STR, cliTypeStr);
		mUrlValues.put(KEY_CLI_TYPE_ID, typeId);
		mUrlValues.put(KEY_CLI_TYPE_NAME, typeName);
		return this;
	}
	
	/**
	 * Any non-empty value turns the feature on, because initData checks only for emptiness.
	 */
	public BaseContentBuilder setDistributionBtn(){
		mUrlValues.put(KEY_HAS_DISTRIBUTION_BTN, "true");
		return this;
	}
	
    /**
     * Treats null and the empty string alike, through TextUtils.isEmpty.
     */
    private boolean isEmpty(String string){
    	if(TextUtils.isEmpty(string)){
    		return true;
    	}
    	
    	return false;
    }
}
