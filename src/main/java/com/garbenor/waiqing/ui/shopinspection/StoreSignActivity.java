/*
 * Runs the store arrival (sign-in) and departure (sign-out) form as a dialog-styled FillActivity,
 * chosen by the "type" extra. Callers build the launch Bundle with buildLaunchBudle and optionally
 * buildLocationValues; onCreate reads it back into fields that every later hook uses. Online
 * submission goes pushAddEvent → GetRunner (HTTP post, merge response into the request map) →
 * onEventRunEnd, which sets the result, finishes and maybe jumps to the inspection form. Offline
 * submission builds a local record in onBuildOfflineHttpValues instead. onInitValue can submit
 * with no user input when no custom field must be filled and the passed location is close enough
 * to the client.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogFillActivityStyle;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogLocationInfoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogNameInfoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogTitleViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//门店签到、签出
public class StoreSignActivity extends FillActivity{

	/**
	 * Sign type codes passed in the "type" extra.
	 */
	public static final String TAG_SIGN_IN = "1";
	public static final String TAG_SIGN_OUT = "2";
	
	/**
	 * Patrol context from the "patrol" extra; supplies cli_id, day_time, plan_type, patrol_cli_id
	 * and cli_name and is dereferenced without a null check, so every launch must include it.
	 */
	private PatrolParams mExtParams;
	/**
	 * Client's stored position; may be null, and when null or not effective the offset fields and
	 * the auto-submit check are skipped.
	 */
	private LocationInterface mClientLocation;
	/**
	 * Expected to be TAG_SIGN_IN or TAG_SIGN_OUT; any other value gets the sign-out title and
	 * fields but neither offline branch.
	 */
	private String mSignType;
	/**
	 * Set only when onInitValue hid the form and auto-submitted; a failed sign event then finishes
	 * the activity because the user never saw a form to retry from.
	 */
	private boolean mIsHideSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because hooks such as onInitAttribute and
		// onAddFieldsItem branch on mSignType and read mClientLocation, so those fields must
		// already be set when the base class reaches them.
		Intent it = getIntent();
		mSignType = it.getStringExtra("type");
		mClientLocation = (LocationInterface) it.getSerializableExtra("cli_location");
		mExtParams = (PatrolParams) it.getSerializableExtra("patrol");
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/Patrol/Sign", new GetRunner());
		// Blocks submission of a sign-in whose patrol day is not today: day_time is in seconds,
		// and the 1000L factor keeps the millisecond product in long. Returning true stops the
		// submit and shows a dialog whose only action dismisses it; sign-out is never blocked
		// here.
		registerPlugin(new SubmitPreIntercepter() {
			
			@Override
			public boolean onPreInterceptSubmit() {
				if(TAG_SIGN_IN.equals(mSignType)){//到店签到，判断
					if(!DateUtils.isToday(mExtParams.day_time * 1000L)){
						showYesNoDialog(R.string.sure, 0, R.string.store_sign_arrival_not_today, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		if(isSignIn()){
			attribute.mTitleTextStringId = R.string.store_arrival_sign;
		}else{
			attribute.mTitleTextStringId = R.string.store_leave_sign;
		}
	}
	
	private boolean isSignIn(){
		return TAG_SIGN_IN.equals(mSignType);
	}
	
	public static Bundle buildLaunchBudle(String type,LocationInterface client,PatrolParams extParams){
		return buildLaunchBudle(type, client, extParams, false);
	}
	
	/**
	 * Adds the "location_values" extra that onInitValue needs for auto-submit; with a null
	 * location the Bundle is returned unchanged, so auto-submit cannot happen.
	 */
	public static Bundle buildLocationValues(Bundle b,XLocation location){
		if(location == null){
			return b;
		}
		b.putSerializable("location_values", WUtils.locationToMapValues(location,null));
		return b;
	}
	
	/**
	 * Keys here must match those read in onCreate and handleJump.
	 */
	public static Bundle buildLaunchBudle(String type,LocationInterface client,PatrolParams extParams,boolean jump){
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putSerializable("cli_location", client);
		b.putSerializable("patrol", extParams);
		b.putBoolean("jump", jump);
		return b;
	}
	
	@Override
	protected FillActivityStyle onCreateFillActivityStyle() {
		// Button text is the "ok" string followed by the sign or sign-out string.
		return new DialogFillActivityStyle(getString(R.string.ok) + getString(isSignIn() ? R.string.store_sign : R.string.store_signout));
	}
	
	@Override
	public void onAddFieldsItem(){
		super.onAddFieldsItem();
		if(isSignIn()){
			// Sign-in and sign-out build parallel items with different keys; sign-in adds a photo
			// item of up to 4 pictures, while sign-out has no photo item and sets custom-fields id
			// "53".
			setUseCustomFields();
			new SimpleFieldsItem("title", R.string.store_arrival_sign)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().nameColorResId(R.color.blue))
			.setCanEmpty(true)
			.setInfoItemViewProvider(new DialogTitleViewProvider())
			.addToBuild(this);
			
			topWaitFieldsItem();
			
			new SimpleFieldsItem("arrive_shop_time", R.string.store_arrival_time)
			.setCanFill(false)
			.setCanEmpty(true)
			.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_time))
			.setInfoItemViewProvider(new DialogNameInfoViewProvider())
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
			registerPlugin(new InfoItemTimeUpdatePlugin("arrive_shop_time"));
			
			new LocationFieldsItem("arrive_shop_loc", R.string.store_arrival_loc)
			.setCanFill(false)
			.setCanEmpty(false)
			.setInfoItemViewProvider(new DialogLocationInfoViewProvider())
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
			
			// The offset item and its plugin appear only when the client has effective
			// coordinates, which are handed to the plugin as the reference point.
			if(mClientLocation != null && 
					WUtils.isLocationEffective(mClientLocation.getLat(),mClientLocation.getLng())){
				new SimpleFieldsItem("arrive_shop_offset", R.string.store_arrival_diff)
				.setCanFill(false)
				.setCanEmpty(true)
				.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_adress))
				.setInfoItemViewProvider(new DialogNameInfoViewProvider())
				.setEmptyChangeByCustomFields(false)
				.addToBuild(this);
				registerPlugin(new InfoItemLocationOffsetUpdatePlugin("arrive_shop_offset",
						new XLatLng(mClientLocation.getLat(),mClientLocation.getLng())));
			}
			new PhotoFieldsItem("pic")
			.setMaxCount(4)
			.setCanEmpty(true)
			.addToBuild(this);
		}else{
			setUseCustomFields();
			setCustomFieldsFunId("53");
			
			new SimpleFieldsItem("title", R.string.store_leave_sign)
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().nameColorResId(R.color.blue))
			.setCanEmpty(true)
			.setInfoItemViewProvider(new DialogTitleViewProvider())
			.addToBuild(this);
			
			topWaitFieldsItem();
			
			new SimpleFieldsItem("leave_shop_time", R.string.store_leave_time)
			.setCanFill(false)
			.setCanEmpty(true)
			.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_time))
			.setInfoItemViewProvider(new DialogNameInfoViewProvider())
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
			registerPlugin(new InfoItemTimeUpdatePlugin("leave_shop_time"));
			
			new LocationFieldsItem("leave_shop_loc", R.string.store_arrival_loc)
			.setCanFill(false)
			.setCanEmpty(false)
			.setInfoItemViewProvider(new DialogLocationInfoViewProvider())
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
			
			if(mClientLocation != null && 
					WUtils.isLocationEffective(mClientLocation.getLat(),mClientLocation.getLng())){
				new SimpleFieldsItem("leave_shop_offset", R.string.store_leave_diff)
				.setCanFill(false)
				.setCanEmpty(true)
				.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_adress))
				.setInfoItemViewProvider(new DialogNameInfoViewProvider())
				.setEmptyChangeByCustomFields(false)
				.addToBuild(this);
				registerPlugin(new InfoItemLocationOffsetUpdatePlugin("leave_shop_offset",
						new XLatLng(mClientLocation.getLat(),mClientLocation.getLng())));
			}
		}
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		
		// 没有需要填写的字段且已在客户位置附近时，直接自动提交
		boolean hasMust = false;
		List<CustomFields> lsFields = getCustomFields();
		if(lsFields != null){
			for(CustomFields cf : lsFields){
				if("pic".equals(cf.name)){
					if(cf.is_use){
						hasMust = true;
						break;
					}
				}else if(cf.isCustomUse() && !"line".equals(cf.type)){
					hasMust = true;
					break;
				}
			}
		}
		if(!hasMust){
			boolean canClearTop = false;
			// Auto-submit also needs an effective client position, the "location_values" extra and
			// a parsed offset below 300. Example: an offset string "120" parses to 120, so
			// canClearTop becomes true and the passed values become the current location.
			if(mClientLocation != null && 
					WUtils.isLocationEffective(mClientLocation.getLat(),mClientLocation.getLng())){
				HashMap<String, String> locationMapValues = (HashMap<String, String>) getIntent().getSerializableExtra("location_values");
				if(locationMapValues != null && SystemUtils.safeParseInt(getLocationOffset(WUtils.mapValuesToLocation(locationMapValues))) < 300){
					canClearTop = true;
					setCurrentLocationvalues(locationMapValues);
				}
			}
			
			if(canClearTop){
				// The background view is hidden and progress checking turned off before
				// requestSubmit; if that returns false, the background is restored so the user can
				// fill the form normally.
				View vViewActivityBg = findViewById(R.id.viewActivityBg);
				vViewActivityBg.setVisibility(View.GONE);
				mIsHideSubmit = true;
				setSubmitCheckXProgress(false);
				if(!requestSubmit()){
					vViewActivityBg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void pushAddEvent() {
		// GetRunner receives this map as the HashMap param of the "/Patrol/Sign" event.
		pushEvent("/Patrol/Sign", buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> httpvalues) {
		super.onBuildHttpValues(httpvalues);
		
		// Sign type and customer id are added before the patrol fields are copied in by
		// ShopInspectionUtils.
		httpvalues.put("type", mSignType);
		httpvalues.put("cli_id", mExtParams.cli_id);
		ShopInspectionUtils.patrolParamsToHashMap(mExtParams, httpvalues);
	}
	
	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		// True in offline mode or when a current location is already available.
		return isOfflineMode() || getCurrentLocation() != null;
	}
	
	/**
	 * Requires mClientLocation to be non-null; every caller checks it first. The result is a
	 * string, which onInitValue parses as an int.
	 */
	public String getLocationOffset(XLocation location){
		return WUtils.getLocationOffset(mClientLocation.getLat(), mClientLocation.getLng(), 
				location.getLatitude(), location.getLongitude());
	}
	
	@Override
	public void onOfflineSaveSuccessDialogBtnClicked() {
		super.onOfflineSaveSuccessDialogBtnClicked();
		// The optional jump also runs after an offline save, once the user confirms the success
		// dialog.
		handleJump();
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> httpvalues) {
		// Builds the offline record the caller gets in place of a server reply. Times are the
		// fixed system time in seconds (12345678 ms gives "12345"), the location falls back to a
		// placeholder string when there is no description, and an offset is added only when both
		// positions are known. The local id is patrol_cli_id or, if empty, the current seconds,
		// stored as both pat_cli_id and id.
		super.onBuildOfflineHttpValues(httpvalues);
		httpvalues.put("plan_type",mExtParams.plan_type + "");
		if(TAG_SIGN_IN.equals(mSignType)){
			httpvalues.put("arrive_shop_time", XApplication.getFixSystemTime() / 1000 + "");
			String location = getCurrentLocationDesc();
			if(TextUtils.isEmpty(location)){
				httpvalues.put("arrive_shop_loc", getString(R.string.offline_no_location));
			}else{
				httpvalues.put("arrive_shop_loc", location);
			}
			if(mClientLocation != null){
				XLocation xlocation = getCurrentLocation();
				if(xlocation != null){
					httpvalues.put("arrive_shop_offset", getLocationOffset(xlocation));
				}
				httpvalues.put("cli_lat", mClientLocation.getLat() + "");
				httpvalues.put("cli_lng", mClientLocation.getLng() + "");
				httpvalues.put("cli_location", mClientLocation.getLocation());
			}
		}else if(TAG_SIGN_OUT.equals(mSignType)){
			httpvalues.put("leave_shop_time", XApplication.getFixSystemTime() / 1000 + "");
			String location = getCurrentLocationDesc();
			if(TextUtils.isEmpty(location)){
				httpvalues.put("leave_shop_loc", getString(R.string.offline_no_location));
			}else{
				httpvalues.put("leave_shop_loc", location);
			}
			if(mClientLocation != null){
				XLocation xlocation = getCurrentLocation();
				if(xlocation != null){
					httpvalues.put("leave_shop_offset", getLocationOffset(xlocation));
				}
			}
		}
		String localId = mExtParams.patrol_cli_id;
		if(TextUtils.isEmpty(localId)){
			localId = XApplication.getFixSystemTime() / 1000 + "";
		}
		httpvalues.put("pat_cli_id", localId);
		httpvalues.put("cli_name", mExtParams.cli_name);
		httpvalues.put("id", localId);
		httpvalues.put("status", "2");
		buildResultIntent(httpvalues);
	}
	
	@Override
	public boolean isModify() {
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/Patrol/Sign")){
			if(event.isSuccess()){
				// After a success further pushes are forbidden, so the same sign cannot be sent
				// twice.
				setIsForbidPushEvent(true);
				
				// Finds the merged values map that GetRunner returns second; the JSONObject it
				// returns first is not a HashMap.
				HashMap<String, String> newFillValues = event.findReturnParam(HashMap.class);
				if(TAG_SIGN_IN.equals(mSignType)){
					mToastManager.show(WUtils.getString(R.string.store_sign) + 
							WUtils.getString(R.string.success));
				}else{
					mToastManager.show(WUtils.getString(R.string.store_signout) + 
							WUtils.getString(R.string.success));
				}
				buildResultIntent(newFillValues);
				finish();
				// Runs after finish() and launches the next screen from this finishing activity.
				handleJump();
			}else{
				if(mIsHideSubmit){
					finish();
				}
			}
		}
	}
	
	/**
	 * Acts only when the "jump" extra is true, opening ShopInspectionFillActivity for the same
	 * patrol client and day.
	 */
	protected void handleJump(){
		Intent it = getIntent();
		if(it.getBooleanExtra("jump", false)){
			SystemUtils.launchActivity(this, ShopInspectionFillActivity.class, 
					ShopInspectionUtils.buildFillBundle(mExtParams.patrol_cli_id, mExtParams.day_time, 
							mExtParams.cli_id, IMKernel.getLocalUser()));
		}
	}
	
	/**
	 * Both the online and the offline path deliver the record to the caller as the "sign" extra
	 * with RESULT_OK.
	 */
	protected void buildResultIntent(HashMap<String, String> fillMap){
		Intent result = new Intent();
		result.putExtra("sign", fillMap);
		setResult(Activity.RESULT_OK,result);
	}
	
	/**
	 * Posts the sign request and merges the JSON reply into the request map. getString throws when
	 * "pat_cli_id" is missing, so the event fails through the exception. For sign-out, ext_field
	 * moves to ext_field_leave unless that key already exists, and ext_field and pic are dropped,
	 * matching the list StoreSignDetailActivity reads for sign-out.
	 */
	private static class GetRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> values = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(values);
			JSONObject joReturn = doPost(event,"/Patrol/Sign",  params);
			joReturn.put("id", joReturn.getString("pat_cli_id"));
			WUtils.safePutJsonObjectToMap(values,joReturn);
			if(TAG_SIGN_OUT.equals(params.getUrlParams("type"))){
				if(!values.containsKey("ext_field_leave")){
					values.put("ext_field_leave", values.get("ext_field"));
				}
				values.remove("ext_field");
				values.remove("pic");
			}
			event.addReturnParam(joReturn);
			event.addReturnParam(values);
			event.setSuccess(true);
		}
		
	}
	
}
