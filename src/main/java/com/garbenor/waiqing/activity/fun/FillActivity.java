/*
 * Drives a data-entry screen that creates or modifies one record as a list of fill items, each
 * keyed by a string id. mMapIdToLaunchInfo holds, per id, the current DataContext value, the
 * request code used to open a chooser screen and whether the item may stay empty. Every value
 * change goes through internalSetDataContext, which updates the row and notifies the subclass and
 * plugins; a posted or direct checkInfoItemEmpty then enables or disables the registered tab
 * buttons. Submitting runs pre-intercepters, an optional SubmitExecutor and intercepters, then
 * per-item http value providers turn the values into request parameters; the same builder, run
 * with the offline flag on, produces draft and offline payloads. When custom fields are used they
 * are fetched first and draft or modify data is applied only after they load, and a location
 * result is kept for 60 seconds and checked for mocking before submitting.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WifiChangeReceiver;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.baseui.WQScreen;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.dialog.FinishActivityPositiveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftHandlerCreateActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.EditTextInListViewHelper;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.InfoItemEditLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationEmptySubmitIntercepter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.pulltorefresh.LinearListViewPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogProvider;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogProviderImpl;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Abstract base for fill screens. Subclasses register their items (usually through FillItemBuilder
 * or the addInfoItemLaunchInfo overloads) and may set an event code; this class owns the value
 * registry, empty checking, draft and offline value building, the submit chain and location state.
 */
public abstract class FillActivity extends FieldsBaseActivity
		implements WifiChangeReceiver.INetworkChangeListener,WQScreen.OfflineKeepTitle{
	
	
	/**
	 * Set to true only by requestLocate on a non-modify screen; it gates the wifi tip in
	 * onWifiChange and the mock-location check in onPreTabButtonDoneClicked.
	 */
	private boolean mNeedLocation = false;
	
	/**
	 * Starts true and is cleared the first time setDataContextUpdateUI receives a non-null value.
	 */
	protected boolean mReadDraft = true;
	
	/**
	 * Stays null until addWifiTipAdapter is called; every use checks for null, so screens without
	 * the tip row skip all wifi tip handling.
	 */
	private SimpleViewAdapter mWifiTipsAdapter;
	
	/**
	 * Pairs each item id with the refresh event pushed for it. Being bidirectional lets
	 * onEventRunEnd find the item from the finished event with removeValue, and keeps at most one
	 * event per item and one item per event.
	 */
	private DualHashBidiMap<String, Event> mMapRefreshInfoItemIdToEvent = new DualHashBidiMap<String,Event>();
	/**
	 * Central registry of fill items. A second registration under the same id replaces the first
	 * entry, losing its stored value; iteration follows hash order, which is the order used for
	 * building parameters and for matching request codes in onActivityResult.
	 */
	private HashMap<String, InfoItemLaunchInfo> mMapIdToLaunchInfo = new HashMap<String, InfoItemLaunchInfo>();
	/**
	 * Next automatic request code. Each overload without an explicit code post-increments it, so
	 * the first item gets 10000 and the next 10001; overloads given an explicit code leave it
	 * unchanged.
	 */
	private int mRequestCodeInc = 10000;
	
	/**
	 * Kept so onDestroy can detach this activity from the custom fields request it started.
	 */
	private Event mGetCustomFieldsEvent;
	/**
	 * Used as a set (key equals value) of tab button text ids whose enabled state follows the
	 * result of checkInfoItemEmpty; adding the same id twice keeps one entry.
	 */
	private HashMap<String, String> mCheckInfoItemEmptyTabBtnTextIds = new HashMap<String, String>();
	/**
	 * When true, requestSubmit refuses to start while a progress dialog is showing, for example
	 * while custom fields or item data are still loading.
	 */
	private boolean mSubmitCheckXProgress = true;
	/**
	 * When true, add requests (not modify) that lack a "lat" parameter get the current location
	 * added by buildHttpValuesByFillProvider.
	 */
	private boolean mCheckAddLocationParams = true;
	/**
	 * Posted after value changes. checkInfoItemEmpty begins by removing this runnable's pending
	 * callbacks, so a burst of setters that each post it results in one check, and a direct check
	 * cancels any queued one.
	 */
	private Runnable mCheckEmptyRunnable = new Runnable() {
		@Override
		public void run() {
			checkInfoItemEmpty();
		}
	};
	/**
	 * Scheduled 60 seconds after each successful location result. It drops the stored location,
	 * resets latitude and longitude to 0 and the description to null, then notifies expiry plugins
	 * before the subclass hook, so a stale position is not submitted.
	 */
	private Runnable mLocationExpireRunnable = new Runnable() {
		@Override
		public void run() {
			mCurrentLocation = null;
			mLocationLat = 0;
			mLocationLng = 0;
			mLocationDesc = null;
			for(OnLocationExpirePlugin plugin : getPlugins(OnLocationExpirePlugin.class)){
				plugin.onLocationExpired();
			}
			onLocationExpired();
		}
	};
	
	/**
	 * Optional override of the function id used for the custom fields request; when empty
	 * getCustomFieldsFunId falls back to WUtils.getFunId.
	 */
	private String mCustomFieldsFunId;
	private boolean mSubmitSaveMode;
	/**
	 * Set by buildDraftValues for the duration of the build so plugins can query which draft class
	 * is being written.
	 */
	private Class<?> mBuildingDraftClass;
	/**
	 * Id written into draft and offline payloads. Once set it is not cleared in this class, so
	 * later buildOfflineHttpValues calls without an argument reuse it instead of choosing a new
	 * one.
	 */
	private String mBuildingDraftId;

	/**
	 * When empty, pushAddEvent and pushModifyEvent send nothing.
	 */
	private String mFillEventCode;
	
	/**
	 * Only affects requests made after this call; the request in onCreate reads the id there, so a
	 * subclass must set it before calling super.onCreate for it to apply to that request.
	 */
	public final void setCustomFieldsFunId(String funId) {
		mCustomFieldsFunId = funId;
	}

	/**
	 * Custom fields received from the server or restored from saved state; it is written to the
	 * saved state so a recreated screen does not request it again.
	 */
	private CustomFieldsGroup mCustomFieldsGroup;
	
	/**
	 * Created lazily by getDraftHandler unless a handler was supplied with setDraftHandler.
	 */
	private DraftHandler mDraftHandler;	
	/**
	 * True only inside buildDraftValues; reset in a finally block.
	 */
	private boolean mIsBuildingDraft;
	/**
	 * True only inside buildOfflineHttpValues(String); it makes buildHttpValuesByFillProvider take
	 * the offline branch.
	 */
	private boolean mIsBuildingOffline;
	
	/**
	 * Three-state override: null means follow mIsBuildingOffline, otherwise the stored value wins.
	 */
	private Boolean mIsBuildOfflineCustomFields;
	
	/**
	 * Read once in onCreate from the "offline" intent extra.
	 */
	private boolean mIsOfflineMode;
	
	/**
	 * Set when a watched event succeeds after a submit; read through isSubmitSuccess.
	 */
	private boolean mSubmitSuccess;
	/**
	 * Armed by continueSubmit; the next event to end other than the custom fields one disarms it
	 * and, on success, records success and notifies SubmitListenerPlugin instances.
	 */
	private boolean mSubmitWatchEvent;
	
	/**
	 * Snapshot of item values taken by buildInitFindResultData after initial data is applied;
	 * onCheckFillChange compares current values against it. Null until the first snapshot, which
	 * means no change is reported.
	 */
	private HashMap<String, DataContext> mInitFindResultData;
	/**
	 * Token added to add requests. It is XApplication.getFixSystemTime() divided by 1000, fixed
	 * when the screen is created, so every submit from this screen instance carries the same
	 * token; 0 means no token is sent.
	 */
	private long mFillToken;
	
	/**
	 * True only inside requestSaveOfflineUploadData; it changes how buildOfflineHttpValues chooses
	 * an id.
	 */
	private boolean mIsSavingOffline;
	
	/**
	 * Key for an application-wide counter raised in onCreate and lowered in onDestroy.
	 */
	public static final String FillActivityCountId = "fillActivityCount";
	
	/**
	 * Becomes true after the first checkInfoItemEmpty, letting tab buttons added later take the
	 * current state at once.
	 */
	private boolean mIsInfoItemEmptyChecked;
	/**
	 * Result of the most recent empty check; false means at least one required item is empty.
	 */
	private boolean mIsCurrentCheckEmptyTabBtnEnable;
	/**
	 * Description of the last successful location result; cleared when the location expires.
	 */
	private String mLocationDesc;
	private FunctionConfiguration mFunctionConfiguration;
	private FillSubmitButtonInterface mSubmitButtonInterface;
	private SubmitExecutor mSubmitExecutor;
	/**
	 * True only while continueSubmit runs submit, so plugins can tell parameters are being built
	 * for a real submit.
	 */
	private boolean mSubmitBuildingValues;
	
	private FillActivityStyle mFillActivityStyle;
	
	/**
	 * Ids of fields whose data is still loading; while non-empty the item section is hidden and a
	 * progress dialog shown.
	 */
	private HashMap<String, FieldsItem> mRequestLoadDataFields;
	
	/**
	 * Notified when the stored location expires, before the subclass hook onLocationExpired.
	 */
	public interface OnLocationExpirePlugin extends ActivityBasePlugin{
		public void onLocationExpired();
	}
	
	/**
	 * Any plugin returning true reports the form as changed, skipping the value comparison in
	 * onCheckFillChange.
	 */
	public interface CheckFillChangePlugin extends ActivityBasePlugin{
		public boolean onCheckFillChange(); 
	}
	
	/**
	 * Any plugin returning true makes the back key show a confirm-cancel dialog instead of
	 * leaving.
	 */
	public interface CheckShowCancelFillDialogPlugin extends ActivityBasePlugin{
		public boolean onCheckShowCancelFillDialog(); 
	}
	
	/**
	 * Called for the removed id while its id plugins are still registered; they are unregistered
	 * right after.
	 */
	public interface RemoveFillItemHandler extends ActivityIdBasePlugin{
		public void onRemoveFillItem(String itemId);
	}
	/**
	 * onRequestLocate is called only for non-modify screens; onGetLocationFinished is called for
	 * every location result, failed ones included.
	 */
	public interface GetLocationPlugin extends ActivityBasePlugin{
		public void onRequestLocate();
		public void onGetLocationFinished(XLocation location,boolean success);
	}
	
	/**
	 * When set, requestSubmit hands over to it after its own checks and returns its result instead
	 * of calling continueSubmit(null).
	 */
	public interface SubmitExecutor{
		public boolean onExecuteSubmit(FillActivity activity);
	}
	
	/**
	 * Counts and paths are summed across all registered plugins by getPhotoCount and getAllPhoto.
	 */
	public interface GetPhotoInfoPlugin extends ActivityBasePlugin{
		public int getPhotoCount();
		public Collection<String> getPhotos();
	}
	
	/**
	 * Fluent builder for one fill item. Setters only record options in a FillInfoBuilder; build
	 * then creates or updates the InfoItem row, adds it to an adapter and registers the item's
	 * launch info, http provider, id plugins and default value with the activity.
	 */
	public static class FillItemBuilder{
		
		InfoItem mInfoItem;
		String mItemId;
		FillInfoBuilder mFillInfoBuilder;
		
		/**
		 * The string resource text becomes the item id.
		 */
		public FillItemBuilder(int textResId){
			this(WUtils.getString(textResId));
		}
		
		public FillItemBuilder(String itemId){
			mItemId = itemId;
			mFillInfoBuilder = new FillInfoBuilder();
		}
		
		/**
		 * A null FillInfoBuilder is replaced with a fresh one, so setters can be chained without
		 * checks.
		 */
		public FillItemBuilder(String itemId,FillInfoBuilder fillInfoBuilder){
			mItemId = itemId;
			mFillInfoBuilder = fillInfoBuilder;
			if(mFillInfoBuilder == null){
				mFillInfoBuilder = new FillInfoBuilder();
			}
		}
		
		/**
		 * The id is taken from the given item, so the row and registry use the same key.
		 */
		public FillItemBuilder(InfoItem infoItem){
			mInfoItem = infoItem;
			mItemId = mInfoItem.getId();
			mFillInfoBuilder = new FillInfoBuilder();
			
		}
		
		public FillItemBuilder(InfoItem infoItem,FillInfoBuilder fillInfoBuilder){
			mInfoItem = infoItem;
			mItemId = mInfoItem.getId();
			mFillInfoBuilder = fillInfoBuilder;
			if(mFillInfoBuilder == null){
				mFillInfoBuilder = new FillInfoBuilder();
			}
		}
		
		public FillItemBuilder canEmpty(boolean canEmpty){
			mFillInfoBuilder.canEmpty(canEmpty);
			return this;
		}
		
		public FillItemBuilder changeColorByCanEmpty(boolean change){
			mFillInfoBuilder.changeColorByCanEmpty(change);
			return this;
		}
		
		public FillItemBuilder launchClass(Class<? extends Activity> cls){
			mFillInfoBuilder.launchClass(cls);
			return this;
		}
		
		public FillItemBuilder launchProvider(InfoItemLaunchProvider launchProvider){
			mFillInfoBuilder.launchProvider(launchProvider);
			return this;
		}
		
		public FillItemBuilder defaultFindResult(DataContext findResult){
			mFillInfoBuilder.defaultFindResult(findResult);
			return this;
		}
		
		public FillItemBuilder httpProvider(FillDataContextHttpValueProvider provider){
			mFillInfoBuilder.httpProvider(provider);
			return this;
		}
		
		/**
		 * Lets callers add a default provider only when none was configured.
		 */
		public boolean hasHttpProvider(){
			return mFillInfoBuilder.mHttpProvider != null;
		}
		
		public boolean hasLaunchProvider(){
			return mFillInfoBuilder.mLaunchProvider != null;
		}
		
		public FillItemBuilder isSubmitInfoDialogItems(boolean is){
			mFillInfoBuilder.isSubmitInfoDialogItems(is);
			return this;
		}
		
		public FillItemBuilder idPlugin(ActivityIdBasePlugin idPlugin){
			mFillInfoBuilder.idPlugin(idPlugin);
			return this;
		}
		
		/**
		 * Renames both the builder and any existing row. Registration uses mItemId at build time,
		 * so renaming after build leaves the old id registered.
		 */
		public void changeId(String newId){
			mItemId = newId;
			if(mInfoItem != null){
				mInfoItem.setId(newId);
			}
		}
		public void build(InfoItemAdapter adapter,FillActivity activity){
			build(adapter, -1, activity);
		}
		/**
		 * An index of -1 appends the row, any other value inserts it at that position. Without a
		 * supplied InfoItem a fillable one is created whose must-fill mark is the inverse of
		 * canEmpty; a supplied item only gets that mark updated when mChangeColorByCanEmpty is
		 * true, its default.
		 */
		public void build(InfoItemAdapter adapter,int index,FillActivity activity){
			if(mInfoItem == null){
				mInfoItem = InfoItem.build(mItemId).setCanFill().updateMustFit(!mFillInfoBuilder.mCanEmpty);
			}else{
				if(mFillInfoBuilder.mChangeColorByCanEmpty){//为true时按是否可为空更新必填显示
					mInfoItem.updateMustFit(!mFillInfoBuilder.mCanEmpty);
				}
			}
			
			// Child view clicks from this adapter are delivered to the activity.
			adapter.setOnChildViewClickListener(activity);
			
			// Row-level setup runs before the row is added, so it is first shown already carrying
			// any default value.
			mFillInfoBuilder.internalBuildInfoItem(activity, mInfoItem);
			
			if(index == -1){
				adapter.addItem(mInfoItem);
			}else{
				adapter.addItem(index, mInfoItem);
			}
			
			activity.manageInfoItemAdapter(mInfoItem,adapter);
			
			// Activity registration runs after the row exists; it creates the launch info before
			// applying the default value, so the default is stored in that launch info.
			mFillInfoBuilder.internalBuild(activity, mItemId);
		}
		
		/**
		 * Registers the item without adding any row, for items whose views are managed elsewhere.
		 */
		public void build(FillActivity activity){
			mFillInfoBuilder.internalBuild(activity, mItemId);
		}
	}
	
	/**
	 * Decides what happens when an item is clicked or launched; the launch info carries the
	 * request code and current value.
	 */
	public interface InfoItemLaunchProvider{
		public void onLaunch(InfoItemLaunchInfo itemLaunchInfo,InfoItem infoItem,View childView,FillActivity activity);
	}
	
	/**
	 * Per-id check run before the provider; the first one returning true cancels the launch.
	 */
	public interface LaunchInfoItemIntercepter extends ActivityIdBasePlugin{
		public boolean onInterceptLaunchInfoItem(InfoItem infoItem,InfoItemLaunchProvider launchProvider);
	}
	
	/**
	 * Per-id handler for an OK result; returning true consumes the result so the default
	 * DataContext extraction and setDataContextFromChoose are skipped.
	 */
	public interface LaunchActivityResultHandler extends ActivityIdBasePlugin{
		public boolean onLaunchActivityResult(Intent data);
	}
	
	/**
	 * Queried by handleLaunchInfoItemPreCondition; the first handler returning true wins.
	 */
	public interface LaunchInfoItemPreConditionHandler extends ActivityIdBasePlugin{
		public boolean onHandleLaunchInfoItemPreCondition(String showString);
	}
	
	/**
	 * Per-id check run by onInterceptLaunchInfoItem just before an activity is started; returning
	 * true stops the start.
	 */
	public interface LaunchActivityInfoItemIntercepter extends ActivityIdBasePlugin{
		public boolean onInterceptLaunchActivityInfoItem(Intent intent,InfoItemLaunchInfo itemLaunchInfo,InfoItem infoItem);
	}
	
	
	
	/**
	 * Global check run for each item and provider while building parameters; returning true skips
	 * that provider for that item only.
	 */
	public interface FillFindResultToHttpValueProviderIntercepterPlugin extends ActivityBasePlugin{
		public boolean onInterceptBuildHttpValue(String id,FillDataContextHttpValueProvider provider,DataContext findResult,Propertys propertys);
	}
	
	/**
	 * Global listener told about every non-null value set for any item.
	 */
	public interface SetDataContextPlugin extends ActivityBasePlugin{
		public void onSetDataContext(String id,DataContext findResult);
	}
	/**
	 * Listener told only about values set for the id it is registered under.
	 */
	public interface SetDataContextIdPlugin extends ActivityIdBasePlugin{
		public void onHandleFindResult(String id,DataContext findResult);
	}
	
	/**
	 * Returning true makes the item count as not empty, overriding both its own checkers and the
	 * default one.
	 */
	public interface InfoItemEmptyCheckInterceterPlugin extends ActivityBasePlugin{
		public boolean onInterceptCheckEmpty(String infoItemId);
	}
	/**
	 * Receives the final enable result of each empty check, after the tab buttons are updated.
	 */
	public interface CheckInfoItemEmptyEndPlugin extends ActivityBasePlugin{
		public void onHandleCheckInfoItemEmptyEnd(boolean enable);
	}
	
	/**
	 * Called at the start of setDraftOrModifyData, before the subclass hook and before any draft,
	 * modify or default values are applied.
	 */
	public interface InitValuePlugin extends ActivityBasePlugin{
		public void onInitValue();
	}
	
	public interface SetModifyOrDraftDataPlugin extends ActivityBasePlugin{
		public void onSetModifyOrDraftData(BaseItem itemData);
	}
	
	/**
	 * Per-id handler called when a refresh event pushed for that item ends.
	 */
	public interface RefreshInfoItemEventFinishHandler extends ActivityIdBasePlugin{
		public void onHandleRefreshInfoItemEventFinish(Event event,String infoItemId);	
	}
	
	/**
	 * Marker only: if any plugin implements it, onPostCreate puts a LocationEmptySubmitIntercepter
	 * at the head of the plugin list.
	 */
	public interface DelayUploadWhenLocationEmptyPlugin extends ActivityBasePlugin{
		
	}
	
	/**
	 * Run by continueSubmit; the first eligible one returning true stops the submit.
	 */
	public interface SubmitIntercepter extends ActivityBasePlugin{
		public boolean onInterceptSubmit();
	}
	
	/**
	 * Run first by requestSubmit; the first one returning true stops the submit before any other
	 * check.
	 */
	public interface SubmitPreIntercepter extends ActivityBasePlugin{
		public boolean onPreInterceptSubmit();
	}
	
	/**
	 * Notified when the event ending after a submit succeeded.
	 */
	public interface SubmitListenerPlugin extends ActivityBasePlugin{
		public void onSubmitSuccess(Event event);
	}
	
	/**
	 * Turns an item's value into request parameters; several may be registered for one id and each
	 * is run.
	 */
	public interface FillDataContextHttpValueProvider extends ActivityIdBasePlugin{
		public void onBuildFillHttpValue(String id,DataContext findResult,Propertys dest); 
	}
	
	/**
	 * Used only during offline builds, after the normal providers for the same item and only when
	 * the item has a value.
	 */
	public interface OfflineHttpValueProvider extends ActivityIdBasePlugin{
		public void onBuildOfflineHttpValue(String id,DataContext findResult,Propertys dest); 
	}
	
	/**
	 * Writes the value's id under one parameter name. An empty id is replaced by the configured
	 * default, which stays null unless setEmptyDataContextValue was called; for example with
	 * default "0" an empty id is sent as "0".
	 */
	public static class SimpleFillDataContextHttpValueProvider implements FillDataContextHttpValueProvider{
		
		protected String mHttpParamName;
		protected String mEmptyDefaultValue;
		
		public SimpleFillDataContextHttpValueProvider(String paramName){
			mHttpParamName = paramName;
		}
		
		public SimpleFillDataContextHttpValueProvider setEmptyDefaultValue(String value){
			mEmptyDefaultValue = value;
			return this;
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext findResult,
				Propertys values) {
			String value = findResult.getId();
			if(TextUtils.isEmpty(value)){
				value = mEmptyDefaultValue;
			}
			values.put(mHttpParamName, value);
		}
		
	}
	
	/**
	 * Same as the simple provider, plus the value's showString under a second parameter name.
	 */
	public static class TwoParamFillDataContextHttpValueProvider extends SimpleFillDataContextHttpValueProvider{
		
		private String mShowStringHttpParamName;
		
		public TwoParamFillDataContextHttpValueProvider(String idHttpParamName,String showStringHttpParamName){
			super(idHttpParamName);
			mShowStringHttpParamName = showStringHttpParamName;
		}
		
		@Override
		public void onBuildFillHttpValue(String id, DataContext findResult,
				Propertys values) {
			super.onBuildFillHttpValue(id, findResult, values);
			values.put(mShowStringHttpParamName, findResult.showString);
		}
	}
	
	/**
	 * Writes a start_time and end_time range. With the millisecond flag the stored times are
	 * divided by 1000 first, so a start of 5000 ms is sent as 5; end_time is the result of
	 * WUtils.getDayLastSecond for the end time in milliseconds.
	 */
	public static class TimeFillDataContextHttpValueProvider implements FillDataContextHttpValueProvider{
		
		private boolean mIsMillseconds;
		
		public TimeFillDataContextHttpValueProvider setIsMillSeconds(boolean is){
			mIsMillseconds = is;
			return this;
		}
		
		@Override
		public void onBuildFillHttpValue(String id, DataContext findResult,
				Propertys values) {
			long startTime;
			long endTime;
			if(mIsMillseconds){
				startTime = findResult.getStartTime() / 1000;
				endTime = findResult.getEndTime() / 1000;
			}else{
				startTime = findResult.getStartTime();
				endTime = findResult.getEndTime();
			}
			values.put("start_time", startTime);
			// Multiplying by 1000 converts the seconds value back to milliseconds for
			// getDayLastSecond.
			values.put("end_time", WUtils.getDayLastSecond(endTime * 1000));
		}
		
	}
	
	/**
	 * Treats a value as empty when it is null or its showString is null or empty, regardless of
	 * its id.
	 */
	public static class DefaultEmptyChecker implements DataContextEmptyChecker{
		@Override
		public boolean onCheckEmpty(DataContext findResult) {
			return findResult == null ? true : TextUtils.isEmpty(findResult.showString);
		}
	}
	
	/**
	 * Fallback used by checkEmpty for items that have no DataContextEmptyChecker registered.
	 */
	public static final DefaultEmptyChecker defaultEmptyChecker = new DefaultEmptyChecker();
	
	/**
	 * Holds the options of one item; defaults are required (mCanEmpty false), must-fill mark
	 * follows canEmpty, and the item takes part in draft change detection.
	 */
	public static class FillInfoBuilder{
		/**
		 * Set when internalBuild runs and never reset.
		 */
		boolean mBuilded;
		boolean mCanEmpty;
		boolean mChangeColorByCanEmpty = true;
		boolean mCanDefaultDraft = true;
		boolean mIsSubmitInfoDialogItems;
		InfoItemLaunchProvider mLaunchProvider;
		FillDataContextHttpValueProvider mHttpProvider;
		DataContext mDefaultFindResult;
		ActivityIdBasePlugin mIdPlugin; 
		OfflineHttpValueProvider mOfflineHttpValueProvider;
		
		public boolean isBuilded(){
			return mBuilded;
		}
		
		public FillInfoBuilder canEmpty(boolean canEmpty){
			mCanEmpty = canEmpty;
			return this;
		}
		
		public FillInfoBuilder changeColorByCanEmpty(boolean change){
			mChangeColorByCanEmpty = change;
			return this;
		}
		
		public FillInfoBuilder canDefaultDraft(boolean can){
			mCanDefaultDraft = can;
			return this;
		}
		
		/**
		 * Wraps the class in a LaunchActivityInfoItemLaunchProvider, replacing any provider set
		 * earlier; the last of launchClass and launchProvider wins.
		 */
		public FillInfoBuilder launchClass(Class<? extends Activity> cls){
			mLaunchProvider = new LaunchActivityInfoItemLaunchProvider(cls);
			return this;
		}
		
		public FillInfoBuilder offlineHttpValueProvider(OfflineHttpValueProvider provider){
			mOfflineHttpValueProvider = provider;
			return this;
		}
		
		public FillInfoBuilder launchProvider(InfoItemLaunchProvider launchProvider){
			mLaunchProvider = launchProvider;
			return this;
		}
		
		public FillInfoBuilder defaultFindResult(DataContext findResult){
			mDefaultFindResult = findResult;
			return this;
		}
		
		public FillInfoBuilder httpProvider(FillDataContextHttpValueProvider provider){
			mHttpProvider = provider;
			return this;
		}
		
		public FillInfoBuilder isSubmitInfoDialogItems(boolean is){
			mIsSubmitInfoDialogItems = is;
			return this;
		}
		
		public FillInfoBuilder idPlugin(ActivityIdBasePlugin idPlugin){
			mIdPlugin = idPlugin;
			return this;
		}
		
		public boolean getCanEmpty(){
			return mCanEmpty;
		}
		/**
		 * Adds the row to the submit dialog list, shows any default value and, when drafts are
		 * disabled for the item, adds its id to the ignore set that onCheckFillChange skips.
		 */
		private void internalBuildInfoItem(FillActivity activity,InfoItem infoItem){
			if(mIsSubmitInfoDialogItems){
				activity.addSubmitInfoDialogItem(infoItem);
			}
			if(mDefaultFindResult != null){
				infoItem.update(mDefaultFindResult);
			}
			if(!mCanDefaultDraft){
				activity.addIgoneDraftId(infoItem.getId());
			}
		}
		public void internalBuild(FillActivity activity,String id){
			mBuilded = true;
			// Uses an automatic request code, so each built item gets the next code.
			activity.addInfoItemLaunchInfoEx(id, mLaunchProvider, mCanEmpty);
			// A null http provider is ignored by registerInfoItemIdToHttpConvertProvider.
			activity.registerInfoItemIdToHttpConvertProvider(id, mHttpProvider);
			activity.registerIdPlugin(id, mOfflineHttpValueProvider);
			activity.registerIdPlugin(id, mIdPlugin);
			// Applied last so setDefaultDataContext finds the launch info registered above and
			// stores the default in it.
			if(mDefaultFindResult != null){
				activity.setDefaultDataContext(id, mDefaultFindResult);
			}
		}
	}
	
	/**
	 * Per-item state: the id, current value, launcher and request code; mCanEmpty decides whether
	 * an empty value disables the tab buttons.
	 */
	public static class InfoItemLaunchInfo{
		public final String mId;
		public DataContext mFindResult;
		public InfoItemLaunchProvider mProvider;
		public int mRequestCode;
		private boolean mCanEmpty;
		
		public InfoItemLaunchInfo(String id){
			mId = id;
		}
		
		public int getRequestCode(){
			return mRequestCode;
		}
		
		/**
		 * Passes the current value as the "data" extra so the opened screen can start from it;
		 * nothing is added when there is no value.
		 */
		public void buildLaunchIntent(Intent intent){
			if(mFindResult != null){
				intent.putExtra("data", mFindResult);
			}
		}
	}
	
	/**
	 * Opens an activity for an item and expects its result. The returned data comes back through
	 * onActivityResult, which matches the request code stored in the item's launch info.
	 */
	public static class LaunchActivityInfoItemLaunchProvider implements InfoItemLaunchProvider{
		
		protected Class<? extends Activity> mClazz;
		protected Bundle mBundle;
		protected String mTitle;
		
		public LaunchActivityInfoItemLaunchProvider(Class<? extends Activity> cls){
			mClazz = cls;
		}
		
		public LaunchActivityInfoItemLaunchProvider setTitle(String title){
			mTitle = title;
			return this;
		}
		
		public LaunchActivityInfoItemLaunchProvider setBundle(Bundle bundle){
			mBundle = bundle;
			return this;
		}
		
		@Override
		public void onLaunch(InfoItemLaunchInfo itemLaunchInfo,InfoItem infoItem,View childView,FillActivity activity) {
			// Items that cannot be clicked are not launched.
			if(infoItem.canClick()){
				Intent intent = new Intent(activity, mClazz);
				if(mBundle != null){
					intent.putExtras(mBundle);
				}
				// An explicit title overrides the item's display name.
				if(TextUtils.isEmpty(mTitle)){
					intent.putExtra("title", infoItem.mName);
				}else{
					intent.putExtra("title", mTitle);
				}
				itemLaunchInfo.buildLaunchIntent(intent);
				// Activity-level intercepters run first; the subclass hook can still adjust the
				// intent before it is started.
				if(!activity.onInterceptLaunchInfoItem(intent, itemLaunchInfo, infoItem)){
					onInterceptLaunchIntent(activity, intent);
					activity.startActivityForResult(intent,itemLaunchInfo.mRequestCode);
				}
			}
		}
		
		/**
		 * Subclass hook to add extras; the default does nothing.
		 */
		public void onInterceptLaunchIntent(FillActivity activity,Intent intent){
			
		}
		
	}
	
	/**
	 * Set only by a successful location result or setCurrentLocationvalues, and cleared when it
	 * expires.
	 */
	private XLocation mCurrentLocation;
	/**
	 * Both are 0 before the first successful result and after expiry.
	 */
	private double mLocationLat,mLocationLng;
	
	
	public final boolean isOfflineMode(){
		return mIsOfflineMode;
	}
	
	/**
	 * Created on first use and cached, so overrides of onCreateFillActivityStyle must not depend
	 * on fields set later in onCreate.
	 */
	public final FillActivityStyle getFillActivityStyle(){
		if(mFillActivityStyle == null){
			mFillActivityStyle = onCreateFillActivityStyle();
		}
		return mFillActivityStyle;
	}

	/**
	 * Uses the class supplied by WQUIProvider through its public no-argument constructor; if
	 * reflection throws, the stack trace is printed and the plain default style is kept.
	 */
	protected FillActivityStyle onCreateFillActivityStyle() {
		FillActivityStyle fillActivityStyle = new FillActivityStyle();
		Class<? extends FillActivityStyle> styleCls = WQUIProvider.getInstance().getFillActivityStyleClass();
		if(styleCls != null){
			try {
				fillActivityStyle = styleCls.getConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fillActivityStyle;
	}
	
	/**
	 * The offline flag and the counter are set before super.onCreate so code run by the base class
	 * already sees them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsOfflineMode = getIntent().getBooleanExtra("offline", false);
		XApplication.addCount(FillActivityCountId);
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		// The default title is used only when a subclass has not already set one; the flag passed
		// is true for adding and false for modifying.
		if(mTextViewTitle != null && TextUtils.isEmpty(mTextViewTitle.getText()) && getFunctionConfiguration() != null){
			//如果子类已经设置了标题则也不显示默认标题
			mTextViewTitle.setText(getFunctionConfiguration().getFillText(!isModify()));
		}
		
		// These plugins are registered before the submit button is created and before the
		// empty-check plugin.
		registerPlugin(new DefaultDraftFillActivityPlugin());
		registerPlugin(new InputHttpValueActivityPlugin());
		
		mSubmitButtonInterface = getFillSubmitButtonCreator().onCreateSubmitButton(this);
		
		registerPlugin(new FillEmptyCheckExecutePlugin(this));
		
		// Taken once per screen instance, so repeated submits send the same token.
		if(useSameToken()){
			mFillToken = XApplication.getFixSystemTime() / 1000;
		}
		
		getFillActivityStyle().onFillActivityCreate(this);
		
		// The request is skipped when saved state already holds a group, because
		// onRestoreInstanceState loads that one. Until onEventRunEnd handles the result, a
		// progress dialog is shown and the endless adapter hidden, which also blocks requestSubmit
		// while mSubmitCheckXProgress is true.
		if(isUseCustomFields() && (savedInstanceState == null || !savedInstanceState.containsKey("custom_fields"))){
			showXProgressDialog();
			getEndlessAdapter().setVisible(false);
			mGetCustomFieldsEvent = CustomFieldsManager.getInstance().requestCustomFields(getCustomFieldsFunId(), this);
		}
		
	}
	
	/**
	 * Detaching from the wifi and custom fields listeners here stops callbacks reaching a
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		XApplication.reduceCount(FillActivityCountId);
		super.onDestroy();
		WQApplication.removeWifiListener(this);
		CustomFieldsManager.getInstance().removeEventListener(mGetCustomFieldsEvent, this);
	}
	
	public final void setSubmitCheckXProgress(boolean check){
		mSubmitCheckXProgress = check;
	}
	
	public final void setCheckAddLocationParams(boolean check){
		mCheckAddLocationParams = check;
	}
	
	public final FillSubmitButtonCreator getFillSubmitButtonCreator(){
		return getFillActivityStyle().createFillSubmitButtonCreator();
	}
	
	public final FillSubmitButtonInterface getFillSubmitButtonInterface(){
		return mSubmitButtonInterface;
	}

	public void setSubmitExecutor(SubmitExecutor submitExecutor){
		mSubmitExecutor = submitExecutor;
	}
	public final SubmitExecutor getSubmitExecutor(){
		return mSubmitExecutor;
	}
	
	public void setSubmitSaveMode(boolean saveMode){
		mSubmitSaveMode = saveMode;
	}
	
	public final boolean isSubmitSaveMode(){
		return mSubmitSaveMode;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Placed at the head of the plugin list so it runs before intercepters registered earlier.
		if(!getPlugins(DelayUploadWhenLocationEmptyPlugin.class).isEmpty()){
			registerPluginAtHead(new LocationEmptySubmitIntercepter());
		}
		
		// With custom fields, initial data is applied later by onLoadCustomFieldsEnd, once the
		// fields exist.
		if(!isUseCustomFields()){
			setDraftOrModifyData();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = getFillActivityStyle().getActivityLayoutId();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The style hook runs after the base finish.
		getFillActivityStyle().onFillActivityFinish(this);
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new LinearListViewPullToRefreshPlugin();
	}
	
	/**
	 * Subclasses returning false send no token, since mFillToken stays 0.
	 */
	public boolean useSameToken(){
		return true;
	}
	
	/**
	 * Registers a runner that performs the add or modify request for this code and a plugin that
	 * supplies the record id parameter from the given id.
	 */
	public void setFillEventCode(String eventCode,Class<?> httpClass,String id){
		mFillEventCode = eventCode;
		
		mEventManager.registerEventRunner(eventCode, new SimpleAddRunner(eventCode, httpClass));
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin(id));
	}
	
	public void setDraftHandler(DraftHandler draftHandler){
		mDraftHandler = draftHandler;
	}

	/**
	 * The tip row starts hidden; requestLocate and onWifiChange decide when to show it.
	 */
	public void addWifiTipAdapter(SectionAdapter sectionAdapter){
		mWifiTipsAdapter = new SimpleViewAdapter(R.layout.adapter_wifi_tips);
		sectionAdapter.addSection(mWifiTipsAdapter);
		mWifiTipsAdapter.setIsShow(false);
		WQApplication.addWifiListener(this);
	}
	
	public final String addCheckInfoItemEmptyTabBtnTextId(int textResId){
		return addCheckInfoItemEmptyTabBtnTextId(WUtils.getString(textResId));
	}
	
	/**
	 * If a check already ran and disabled the buttons, a button added later is disabled at once so
	 * it matches the others.
	 */
	public final String addCheckInfoItemEmptyTabBtnTextId(String textId){
		mCheckInfoItemEmptyTabBtnTextIds.put(textId,textId);
		if(isInfoItemEmptyChecked()){
			if(!isCurrentCheckEmptyTabBtnEnable()){
				mTabButtonAdapter.setEnableItem(textId, false);
			}
		}
		return textId;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only non-null values, keyed by item id.
		super.onSaveInstanceState(outState);
		HashMap<String, DataContext> values = buildCurrentDataContexts();
		outState.putSerializable("launch_info", values);
		if(mCustomFieldsGroup != null){
			outState.putSerializable("custom_fields", mCustomFieldsGroup);
		}
	}
	
	/**
	 * Custom fields are loaded before the base restore so their items exist when values are
	 * reapplied. Only ids already registered are restored; the key set is copied first so updates
	 * triggered by the loop may change the registry.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(isUseCustomFields()){
			loadCustomFields(savedInstanceState == null ? null : (CustomFieldsGroup)savedInstanceState.getSerializable("custom_fields"));
		}
		super.onRestoreInstanceState(savedInstanceState);
		
		HashMap<String, DataContext> launchInfo = (HashMap<String, DataContext>)savedInstanceState.getSerializable("launch_info");
		if(launchInfo != null){
			for(String id : new ArrayList<String>(mMapIdToLaunchInfo.keySet())){
				DataContext findResult = launchInfo.get(id);
				if(findResult != null){
					setDataContextUpdateUI(id, findResult);
				}
			}
		}
	}

	/**
	 * Uses the next automatic request code and marks the item as required.
	 */
	public final void addInfoItemLaunchInfo(String itemId,Class<? extends Activity> cls){
		addInfoItemLaunchInfo(itemId,cls,mRequestCodeInc++,false);
	}
	
	public final void addInfoItemLaunchInfo(String itemId,Class<? extends Activity> cls,boolean canEmpty){
		addInfoItemLaunchInfo(itemId,cls,mRequestCodeInc++,canEmpty);
	}
	/**
	 * A null class registers the item without a launcher: it keeps a value and takes part in empty
	 * checks, but clicking it opens nothing.
	 */
	public final void addInfoItemLaunchInfo(String itemId,Class<? extends Activity> cls,int requestCode,boolean canEmpty){
		addInfoItemLaunchInfoEx(itemId, cls == null ? null : new LaunchActivityInfoItemLaunchProvider(cls), requestCode, canEmpty);
	}
	
	public final void addInfoItemLaunchInfoEx(String itemId,InfoItemLaunchProvider provider,boolean canEmpty){
		addInfoItemLaunchInfoEx(itemId, provider, mRequestCodeInc++,canEmpty);
	}
	/**
	 * Replaces any earlier entry for the id, dropping its stored value.
	 */
	public final void addInfoItemLaunchInfoEx(String itemId,InfoItemLaunchProvider provider,int requestCode,boolean canEmpty){
		InfoItemLaunchInfo launchInfo = new InfoItemLaunchInfo(itemId);
		launchInfo.mProvider = provider;
		launchInfo.mRequestCode = requestCode;
		launchInfo.mCanEmpty = canEmpty;
		mMapIdToLaunchInfo.put(itemId, launchInfo);
	}
	
	public final void addInfoItemEmptyChecker(int itemTextResId,boolean canEmpty,DataContextEmptyChecker checker){
		addInfoItemEmptyChecker(getString(itemTextResId), canEmpty, checker);
	}
	/**
	 * Registers a required-or-optional item without a launcher and attaches a checker for it; once
	 * a checker is registered checkEmpty no longer uses the default checker for this id.
	 */
	public final void addInfoItemEmptyChecker(String itemTextId,boolean canEmpty,DataContextEmptyChecker checker){
		addInfoItemLaunchInfo(itemTextId, null, canEmpty);
		registerIdPlugin(itemTextId, checker);
	}
	public final void setInfoItemLaunchProvider(String itemTextId,InfoItemLaunchProvider provider){
		// Unknown ids are ignored.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemTextId);
		if(maybeNull != null){
			maybeNull.mProvider = provider;
		}
	}
	
	public final void setEmptyDataContext(int itemTextResId){
		setEmptyDataContext(getString(itemTextResId));
	}
	
	public final void setEmptyDataContext(String itemTextId){
		// Stores an empty DataContext directly, without updating the row, notifying plugins or
		// running an empty check; unknown ids are ignored.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemTextId);
		if(maybeNull != null){
			maybeNull.mFindResult = new DataContext("");
		}
	}
	
	/**
	 * These flags are set only for the span of one call and reset in finally blocks, so plugins
	 * can ask where a value currently being set comes from.
	 */
	private boolean mIsSetDataContextDefault;
	private boolean mIsLaunchFromClick;
	private boolean mIsSetDataContextFromChoose;
	private boolean mIsSetDataContextFromItem;
	private boolean mIsSetDataContextFromDraftOrModify;
	
	/**
	 * 
	 * @param itemTextResId
	 * @param findResult 设置为null可移除
	 */
	public final void setDefaultDataContext(int itemTextResId,DataContext findResult){
		// A null value clears the stored value of the launch info, but internalSetDataContext
		// ignores null, so the row keeps showing its old content.
		setDefaultDataContext(getString(itemTextResId), findResult);
	}
	public final void setDefaultDataContext(String itemId,DataContext findResult){
		// Lets plugins detect defaults through isSetFindResultDefault; no empty check is posted.
		mIsSetDataContextDefault = true;
		try{
			InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemId);
			if(maybeNull != null){
				maybeNull.mFindResult = findResult;
			}
			internalSetDataContext(itemId, findResult, false);
		}finally{
			mIsSetDataContextDefault = false;
		}
	}
	
	/**
	 * 保存数据,统一用这个设置数据,避免遗漏
	 * @param itemId
	 * @param findResult
	 */
	public final void setDataContext(String itemId,DataContext findResult){
		// Updates the row in place without a notify and then posts an empty check.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemId);
		if(maybeNull != null){
			maybeNull.mFindResult = findResult;
		}
		internalSetDataContext(itemId, findResult, false);
		post(mCheckEmptyRunnable);
	}
	
	/**
	 * 设置从别的界面返回的数据
	 * 如果不是从别的界面返回再用{@link #setDataContext(String, DataContext)}
	 * @param itemId
	 * @param findResult
	 */
	public final void setDataContextFromChoose(String itemId,DataContext findResult){
		// The empty check runs synchronously afterwards, which also cancels the check posted by
		// setDataContextUpdateUI.
		mIsSetDataContextFromChoose = true;
		try{
			setDataContextUpdateUI(itemId, findResult);
		}finally{
			mIsSetDataContextFromChoose = false;
		}
		checkInfoItemEmpty();
	}
	
	/**
	 * 设置数据并刷新显示
	 * @param itemTextResId
	 * @param findResult
	 */
	public final void setDataContextUpdateUI(int itemTextResId,DataContext findResult){
		setDataContextUpdateUI(getString(itemTextResId), findResult);
	}
	public final void setDataContextUpdateUI(String itemId,DataContext findResult){
		setDataContextUpdateUI(itemId, findResult, true);
	}
	
	/**
	 * 直接设置值
	 * @param itemTextId
	 * @param findResult
	 * @param checkEmpty 是否需要在设置值之后检测为空的项
	 */
	public final void setDataContextUpdateUI(String itemTextId,DataContext findResult,boolean checkEmpty){
		// Notifies the row so it redraws. While draft or modify data is being applied the check is
		// not posted, because setDraftOrModifyData runs one check at the end.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemTextId);
		if(maybeNull != null){
			maybeNull.mFindResult = findResult;
		}
		if(findResult != null){
			mReadDraft = false;
		}
		internalSetDataContext(itemTextId, findResult, true);
		if(!isSetFindResultFromDraftOrModify() && checkEmpty){
			post(mCheckEmptyRunnable);
		}
	}
	
	/**
	 * @param itemTextId
	 * @param findResult
	 * @param btnAdapterSortMayBeChanged 是否需要发notify来刷新该项
	 */
	private void internalSetDataContext(String itemTextId,DataContext findResult,boolean btnAdapterSortMayBeChanged){
		// Null values are ignored completely. Otherwise the row is either notified or updated in
		// place, any pending refresh event for the item is forgotten so its end no longer touches
		// the row, and then the subclass hook, global plugins and id plugins are told in that
		// order.
		if(findResult != null){
			if(btnAdapterSortMayBeChanged){
				notifyInfoItemChanged(itemTextId, findResult);
			}else{
				InfoItem item = findInfoItem(itemTextId);
				if(item != null){
					item.update(findResult);
				}
			}
			mMapRefreshInfoItemIdToEvent.remove(itemTextId);
			onSetDataContext(itemTextId, findResult);
			for(SetDataContextPlugin plugin : getPlugins(SetDataContextPlugin.class)){
				plugin.onSetDataContext(itemTextId, findResult);
			}
			Collection<SetDataContextIdPlugin> idPlugins = getIdPlugins(itemTextId, SetDataContextIdPlugin.class);
			if(idPlugins != null){
				for(SetDataContextIdPlugin plugin : idPlugins){
					plugin.onHandleFindResult(itemTextId, findResult);
				}
			}
		}
	}
	
	public final boolean isSetFindResultDefault(){
		return mIsSetDataContextDefault;
	}
	
	public final boolean isSetDataContextFromItem(){
		return mIsSetDataContextFromItem;
	}
	
	/**
	 * The first pending field hides the item section and shows progress; requesting the same id
	 * twice counts once, since the map is keyed by id.
	 */
	public void requestLoadFieldsData(FieldsItem fieldsItem){
		if(mRequestLoadDataFields == null){
			mRequestLoadDataFields = new HashMap<String, FieldsItem>();
		}
		if(mRequestLoadDataFields.size() <= 0){
			showXProgressDialog();
			getInfoItemSectionAdapter().setIsShow(false);
		}
		mRequestLoadDataFields.put(fieldsItem.getId(), fieldsItem);
	}
	
	public void loadFieldsDataEnd(FieldsItem fieldsItem){
		// When the last pending field ends the section is shown again; ids never requested are
		// ignored.
		if(mRequestLoadDataFields != null){
			mRequestLoadDataFields.remove(fieldsItem.getId());
			if(mRequestLoadDataFields.size() <= 0){
				getInfoItemSectionAdapter().setIsShow(true);
				dismissXProgressDialog();
			}
		}
	}
	
	@Override
	protected void onFieldsItemRemoved(String id) {
		// Handlers are called before unregisterIdPlugins so they are still found.
		super.onFieldsItemRemoved(id);
		mMapIdToLaunchInfo.remove(id);
		removeSubmitInfoDialogItemById(id);
		for(RemoveFillItemHandler handler : getIdPlugins(id, RemoveFillItemHandler.class)){
			handler.onRemoveFillItem(id);
		}
		unregisterIdPlugins(id);
	}
	
	public void setTag(String key,Object tag){
		setIdTag(key, tag);
	}
	
	public Object getTag(String key){
		return getIdTag(key);
	}
	
	public EditTextInListViewHelper getEditTextInListViewHelper(){
		// Created once and cached under the class name, bound to the tab button list view.
		EditTextInListViewHelper helper = (EditTextInListViewHelper)getTag(EditTextInListViewHelper.class.getName());
		if(helper == null){
			helper = new EditTextInListViewHelper(this).setTabButtonListView((HListView)findViewById(R.id.hlv));
			setTag(EditTextInListViewHelper.class.getName(), helper);
		}
		return helper;
	}
	
	public VoiceRecogProvider getVoiceRecogProvider(){
		// Created once, cached and also registered as a plugin so it receives activity callbacks.
		VoiceRecogProvider provider = (VoiceRecogProvider)getTag(VoiceRecogProvider.class.getName());
		if(provider == null){
			VoiceRecogProviderImpl impl = new VoiceRecogProviderImpl();
			provider = impl;
			registerPlugin(impl);
			setTag(VoiceRecogProvider.class.getName(), provider);
		}
		return provider;
	}
	
	public InfoItemEditLaunchProvider getEditLaunchProvider(){
		// Creating the edit provider also makes sure the list edit helper exists.
		InfoItemEditLaunchProvider provider = (InfoItemEditLaunchProvider)getTag(InfoItemEditLaunchProvider.class.getName());
		if(provider == null){
			provider = new InfoItemEditLaunchProvider(this);
			setTag(InfoItemEditLaunchProvider.class.getName(), provider);
			getEditTextInListViewHelper();
		}
		return provider;
	}
	
	public void replacePhotos(String id,Collection<String> photos){
		for(PhotoFillItemHandler handler : getIdPlugins(id, PhotoFillItemHandler.class)){
			handler.replacePhotos(photos);
		}
	}
	
	public final boolean isLaunchFromClick(){
		return mIsLaunchFromClick;
	}
	
	/**
	 * An id with launch info but no row still launches, using a temporary InfoItem built from the
	 * id.
	 */
	public void requestLaunchInfoItem(String id,View childView){
		InfoItem infoItem = findInfoItem(id);
		requestLaunchInfoItem(infoItem == null ? InfoItem.build(id) : infoItem, childView);
	}
	
	public void requestLaunchInfoItem(InfoItem infoItem,View childView){
		// Nothing happens without launch info or a provider; otherwise the first intercepter
		// returning true cancels the launch.
		InfoItemLaunchInfo itemLaunchInfo = mMapIdToLaunchInfo.get(infoItem.getId());
		if(itemLaunchInfo != null 
				&& itemLaunchInfo.mProvider != null){
			for(LaunchInfoItemIntercepter intercepter : getIdPlugins(infoItem.getId(), LaunchInfoItemIntercepter.class)){
				if(intercepter.onInterceptLaunchInfoItem(infoItem, itemLaunchInfo.mProvider)){
					return;
				}
			}
			itemLaunchInfo.mProvider.onLaunch(itemLaunchInfo, infoItem, childView,this);
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItem infoItem, View childView) {
		super.onInfoItemClicked(infoItem, childView);
		// The flag is true only during this launch, so providers can tell a user click from other
		// launch paths.
		mIsLaunchFromClick = true;
		try{
			requestLaunchInfoItem(infoItem, childView);
		}finally{
			mIsLaunchFromClick = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled. The first launch info whose request code matches is used, a
		// handler may consume the data, and otherwise the returned DataContext is applied as a
		// chosen value; at most one item is updated.
		if(resultCode == RESULT_OK){
			for(Entry<String, InfoItemLaunchInfo> entry : mMapIdToLaunchInfo.entrySet()){
				InfoItemLaunchInfo launchInfo = entry.getValue();
				if(launchInfo.mRequestCode == requestCode){
					for(LaunchActivityResultHandler handler : getIdPlugins(entry.getKey(), LaunchActivityResultHandler.class)){
						if(handler.onLaunchActivityResult(data)){
							return;
						}
					}
					DataContext findResult = WUtils.getReturnDataContext(data);
					setDataContextFromChoose(entry.getKey(), findResult);
					break;
				}
			}
		}
	}
	
	public final void checkInfoItemEmpty(){
		removeCallbacks(mCheckEmptyRunnable);
		//有不可为空的项为空时,禁用相关按钮
		boolean enable = onInitCheckInfoItemEmpty();
		// Starts from the subclass hook; any EmptyCheckDataPlugin reporting empty data, or any
		// required item whose value is empty, disables the buttons. For example a required item
		// whose value has showString "" and no checker is empty by the default checker, so enable
		// becomes false.
		if(enable){
			for(EmptyCheckDataPlugin plugin : getPlugins(EmptyCheckDataPlugin.class)){
				if(plugin.onCheckDataEmpty()){
					enable = false;
					break;
				}
			}
			if(enable){
				for(InfoItemLaunchInfo launchInfo : mMapIdToLaunchInfo.values()){
					if(!launchInfo.mCanEmpty && checkEmpty(launchInfo.mId, launchInfo.mFindResult)){
						enable = false;
						break;
					}
				}
			}
		}
		// The result is recorded even when the hook returned false, so buttons added later follow
		// it.
		mIsInfoItemEmptyChecked = true;
		mIsCurrentCheckEmptyTabBtnEnable = enable;
		for(String textId : mCheckInfoItemEmptyTabBtnTextIds.values()){
			mTabButtonAdapter.setEnableItem(textId, enable);
		}
		for(CheckInfoItemEmptyEndPlugin plugin : getPlugins(CheckInfoItemEmptyEndPlugin.class)){
			plugin.onHandleCheckInfoItemEmptyEnd(enable);
		}
	}
	
	public boolean checkEmpty(String id) {
		// Ids without launch info count as not empty.
		InfoItemLaunchInfo launchInfo = getInfoItemLaunchInfo(id);
		if(launchInfo != null){
			return checkEmpty(id,launchInfo.mFindResult);
		}
		return false;
	}
	
	public boolean checkEmpty(String id,DataContext findResult){
		// Order of decision: any intercepter makes the item not empty; then any registered checker
		// reporting empty makes it empty; if checkers exist and none reported empty it is not
		// empty; only with no checkers does the default checker decide.
		for(InfoItemEmptyCheckInterceterPlugin plugin :getPlugins(InfoItemEmptyCheckInterceterPlugin.class)){
			if(plugin.onInterceptCheckEmpty(id)){
				return false;
			}
		}
		boolean handleChecker = false;
		for(DataContextEmptyChecker checker : getIdPlugins(id, DataContextEmptyChecker.class)){
			handleChecker = true;
			if(checker.onCheckEmpty(findResult)){
				return true;
			}
		}
		return handleChecker ? false : defaultEmptyChecker.onCheckEmpty(findResult);
	}
	
	public final boolean isInfoItemEmptyChecked(){
		return mIsInfoItemEmptyChecked;
	}
	
	public final boolean isCurrentCheckEmptyTabBtnEnable(){
		return mIsCurrentCheckEmptyTabBtnEnable;
	}

	@Override
	public void updateItem(String id,DataContext findResult){
		// Values pushed by field items go through the same path as chosen values, with row refresh
		// and a posted empty check.
		setDataContextUpdateUI(id, findResult);
	}
	
	/**
	 * Items listed in the submit confirmation dialog, created on first add.
	 */
	private List<InfoItem> mSubmitInfoDialogItems;
	
	public void addSubmitInfoDialogItem(InfoItem infoItem){
		if(infoItem == null){
			return;
		}
		if(mSubmitInfoDialogItems == null){
			mSubmitInfoDialogItems = new ArrayList<InfoItem>();
		}
		mSubmitInfoDialogItems.add(infoItem);
	}
	
	public void removeSubmitInfoDialogItem(InfoItem infoItem){
		if(infoItem == null){
			return;
		}
		if(mSubmitInfoDialogItems != null){
			mSubmitInfoDialogItems.remove(infoItem);
		}
	}
	
	public void removeSubmitInfoDialogItemById(String itemId){
		// Removes only the first item with the id; stopping right after the removal keeps the loop
		// from continuing over the changed list.
		if(mSubmitInfoDialogItems != null){
			for(InfoItem item : mSubmitInfoDialogItems){
				if(item.getId().equals(itemId)){
					mSubmitInfoDialogItems.remove(item);
					break;
				}
			}
		}
	}
	
	public Collection<InfoItem> getSubmitInfoDialogItems(){
		// Callers get a read-only view, or an empty list before any item was added.
		return mSubmitInfoDialogItems == null ? Collections.<InfoItem>emptyList() 
				: Collections.unmodifiableList(mSubmitInfoDialogItems);
	}
	
	public boolean hasFillItem(int itemIdResId){
		return hasFillItem(getString(itemIdResId));
	}
	
	public boolean hasFillItem(String itemId){
		return mMapIdToLaunchInfo.containsKey(itemId);
	}
	
	public boolean hasFillItemStartWith(int itemIdResId){
		// The resource text is used as an id prefix; any registered id starting with it matches.
		String itemIdPrefix = getString(itemIdResId);
		for(String tmp : mMapIdToLaunchInfo.keySet()){
			if(tmp.startsWith(itemIdPrefix)){
				return true;
			}
		}
		return false;
	}
	
	public InfoItemLaunchInfo getInfoItemLaunchInfo(int itemTextResId){
		return mMapIdToLaunchInfo.get(getString(itemTextResId));
	}
	
	public InfoItemLaunchInfo getInfoItemLaunchInfo(String itemTextIdOrSerial){
		return mMapIdToLaunchInfo.get(itemTextIdOrSerial);
	}
	
	public int getInfoItemLaunchInfoRequestCode(String itemId){
		InfoItemLaunchInfo launchInfo = getInfoItemLaunchInfo(itemId);
		// 0 is returned for unknown ids.
		return launchInfo == null ? 0 : launchInfo.getRequestCode();
	}
	
	public int getInfoItemLaunchInfoRequestCode(int itemTextResId){
		return getInfoItemLaunchInfoRequestCode(getString(itemTextResId));
	}
	
	public DataContext getDataContext(int itemTextResId){
		return getDataContext(getString(itemTextResId));
	}
	
	public DataContext getDataContext(String itemTextIdOrSerial){
		InfoItemLaunchInfo launchInfo = mMapIdToLaunchInfo.get(itemTextIdOrSerial);
		return launchInfo == null ? null : launchInfo.mFindResult;
	}
	
	public String getDataContextId(int itemTextResId){
		DataContext dataContext = getDataContext(itemTextResId);
		// Returns "" when the item is unknown or has no value.
		return dataContext == null ? "" : dataContext.getId();
	}
	
	public String getDataContextId(String itemTextIdOrSerial){
		DataContext dataContext = getDataContext(itemTextIdOrSerial);
		return dataContext == null ? "" : dataContext.getId();
	}
	
	public String getDataContextShowString(int itemTextResId){
		DataContext dataContext = getDataContext(itemTextResId);
		return dataContext == null ? "" : dataContext.showString;
	}
	
	public String getDataContextShowString(String itemTextIdOrSerial){
		DataContext dataContext = getDataContext(itemTextIdOrSerial);
		return dataContext == null ? "" : dataContext.showString;
	}
	
	protected HashMap<String, DataContext> buildCurrentDataContexts(){
		// Items without a value are left out, so the map holds only non-null values.
		HashMap<String, DataContext> findResults = new HashMap<String, DataContext>();
		for(Entry<String, InfoItemLaunchInfo> entry : mMapIdToLaunchInfo.entrySet()){
			InfoItemLaunchInfo launchInfo = entry.getValue();
			if(launchInfo.mFindResult != null){
				findResults.put(entry.getKey(), launchInfo.mFindResult);
			}
		}
		return findResults;
	}
	
	public boolean isDataContextsEmpty(HashMap<String, DataContext> findResults){
		// True when every value is empty by checkEmpty, and also for an empty map.
		for(Entry<String, DataContext> entry : findResults.entrySet()){
			if(!checkEmpty(entry.getKey(), entry.getValue())){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onXBackPressed() {
		// With no plugin asking for confirmation the base back handling runs.
		if(onCheckShowSureCancelFillDialog()){
			showSureCancelFillDialog();
		}else{
			super.onXBackPressed();
		}
	}
	
	protected boolean onCheckShowSureCancelFillDialog(){
		for(CheckShowCancelFillDialogPlugin plugin : getPlugins(CheckShowCancelFillDialogPlugin.class)){
			if(plugin.onCheckShowCancelFillDialog()){
				return true;
			}
		}
		return false;
	}
	
	protected void showSureCancelFillDialog(){
		showYesNoDialog(R.string.yes, R.string.no,
				isModify() ? R.string.dialog_cancel_modify_msg : R.string.dialog_cancel_fill_msg, 
				new FinishActivityPositiveButtonDialogClickListener(this));
	}
	
	public boolean isModify(){
		// A record id or record data in the intent makes this a modify screen.
		return getIntent().hasExtra("id") 
				|| getIntent().hasExtra("data");
	}
	
	public boolean isEmptyAdd(){
		// True only for a plain add: no modify data, no draft and no default item in the intent.
		return !isModify() && !getIntent().hasExtra("draft") && !getIntent().hasExtra("default_item");
	}
	
	protected boolean onCheckFillChange(){
		// Plugins may report a change first. Without a snapshot no change is reported. Otherwise
		// each current value whose id is not ignored is compared with the snapshot: a new value
		// with a non-empty id, or a value not equal to the snapshot, counts as a change.
		for(CheckFillChangePlugin plugin : getPlugins(CheckFillChangePlugin.class)){
			if(plugin.onCheckFillChange()){
				return true;
			}
		}
		if(mInitFindResultData == null){
			return false;
		}
		HashMap<String, DataContext> findResults = buildCurrentDataContexts();
		for(Entry<String,DataContext> entry : findResults.entrySet()){
			String id = entry.getKey();
			if(isIgoneDraftId(id)){
				continue;
			}
			DataContext findResult = entry.getValue();
			DataContext initFindResult = mInitFindResultData.get(id);
			if(findResult == null){
				if(initFindResult != null && !TextUtils.isEmpty(initFindResult.getId())){
					return true;
				}
			}else{
				if(initFindResult == null){
					if(!TextUtils.isEmpty(findResult.getId())){
						return true;
					}
				}else{
					if(!findResult.equals(initFindResult)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public final boolean checkDraftEnable(){
		return onCheckDraftEnable();
	}
	
	protected boolean onCheckDraftEnable(){
		// A draft is allowed only when something changed and at least one value is not empty.
		if(onCheckFillChange()){
			return !isDataContextsEmpty(buildCurrentDataContexts());
		}
		return false;
	}
	
	public int getPhotoCount(){
		int count = 0;
		for(GetPhotoInfoPlugin plugin : getPlugins(GetPhotoInfoPlugin.class)){
			count += plugin.getPhotoCount();
		}
		return count;
	}
	
	public List<String> getAllPhoto(){
		List<String> photos = new ArrayList<String>();
		for(GetPhotoInfoPlugin plugin : getPlugins(GetPhotoInfoPlugin.class)){
			photos.addAll(plugin.getPhotos());
		}
		return photos;
	}
	
	public String getWaterMaskType(){
		// Uses the function name as the watermark type.
		return FunUtils.getFunName(this);
	}
	
	/**
	 * 修改的数据或草稿，可为null
	 * @return
	 */
	public Serializable getModifyDataOrDraft(){
		// Modify data under "data" takes precedence over a draft under "draft".
		Serializable item = getIntent().getSerializableExtra("data");
		if(item == null){
			item = getIntent().getSerializableExtra("draft");
		}
		return item;
	}
	public final void registerInfoItemIdToHttpConvertProvider(int itemTextResId,FillDataContextHttpValueProvider provider){
		// Null providers are ignored before the resource id is resolved.
		if(provider == null){
			return;
		}
		registerInfoItemIdToHttpConvertProvider(getString(itemTextResId), provider);
	}
	
	public void removeFieldsItemAllStartWith(String preffixId){
		// Ids are collected first because removeFieldsItem leads to onFieldsItemRemoved, which
		// removes entries from the map being scanned.
		List<String> tmp = new ArrayList<String>();
		for(String id : mMapIdToLaunchInfo.keySet()){
			if(id.startsWith(preffixId)){
				tmp.add(id);
			}
		}
		for(String id : tmp){
			removeFieldsItem(id);
		}
	}
	
	public void changeInfoItemLaunchInfo(int itemTextResId,boolean canEmpty){
		changeInfoItemLaunchInfo(getString(itemTextResId), canEmpty);
	}
	
	public void changeInfoItemLaunchInfo(String itemTextId,boolean canEmpty){
		// Does not rerun the empty check; unknown ids are ignored.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemTextId);
		if(maybeNull != null){
			maybeNull.mCanEmpty = canEmpty;
		}
	}
	
	public final boolean isInfoItemCanEmpty(String itemTextId){
		// Unknown ids count as allowed to be empty.
		InfoItemLaunchInfo maybeNull = mMapIdToLaunchInfo.get(itemTextId);
		return maybeNull == null ? true : maybeNull.mCanEmpty;
	}
	
	public final boolean isSetFindResultFromChoose(){
		return mIsSetDataContextFromChoose;
	}
	
	public final void registerInfoItemIdToHttpConvertProvider(String itemTextId,FillDataContextHttpValueProvider provider){
		if(provider == null){
			return;
		}
		registerIdPlugin(itemTextId, provider);
	}
	
	/**
	 * 根据各项的FillDataContextHttpValueProvider构造请求服务器的数据
	 */
	public final HashMap<String,String> buildHttpValuesByFillProvider(){
		// Offline builds add no token and, for each item, run offline providers after the normal
		// ones. Online builds add the token only for adds with a non-zero token. Then plugins
		// adjust the flattened map, location is added for adds lacking "lat" when enabled, and the
		// subclass hook runs last.
		Propertys propertys = new Propertys();
		
		boolean isModify = isModify();
		
		if(isBuildingOffline()){
			for(Entry<String, InfoItemLaunchInfo> entry : mMapIdToLaunchInfo.entrySet()){
				String itemTextId = entry.getKey();
				InfoItemLaunchInfo launchInfo = entry.getValue();
				buildHttpValues(itemTextId, launchInfo, propertys);
				if(launchInfo.mFindResult != null){
					for(OfflineHttpValueProvider provider : getIdPlugins(itemTextId, OfflineHttpValueProvider.class)){
						provider.onBuildOfflineHttpValue(itemTextId, launchInfo.mFindResult, propertys);
					}
				}
			}
		}else{
			if(!isModify 
					&& mFillToken > 0){
				propertys.put("token", mFillToken);
			}
			for(Entry<String, InfoItemLaunchInfo> entry : mMapIdToLaunchInfo.entrySet()){
				buildHttpValues(entry.getKey(), entry.getValue(), propertys);
			}
		}
		
		// After this point parameters are plain strings, which is the form WUtils plugins and
		// onBuildHttpValues receive.
		HashMap<String, String> params = propertys.toMap();
		
		WUtils.buildHttpValuesByPlugin(this, params);
		
		if(mCheckAddLocationParams
				&& !isModify){
			if(!params.containsKey("lat")){
				XLocation location = getCurrentLocation();
				WUtils.locationToMapValues(location, params);
			}
		}
		
		onBuildHttpValues(params);
		return params;
	}
	
	/**
	 * Subclass hook with the final map; the default does nothing.
	 */
	protected void onBuildHttpValues(HashMap<String,String> params){
		
	}
	
	public void buildHttpValues(String id,Propertys propertys){
		InfoItemLaunchInfo launchInfo = getInfoItemLaunchInfo(id);
		buildHttpValues(id, launchInfo, propertys);
	}
	
	/**
	 * Each provider registered for the id runs unless the item has no value or an intercepter
	 * claims that provider.
	 */
	public void buildHttpValues(String id,InfoItemLaunchInfo launchInfo,Propertys propertys){
		for(FillDataContextHttpValueProvider provider : getIdPlugins(id, FillDataContextHttpValueProvider.class)){
			DataContext findResult = launchInfo.mFindResult;
			if(findResult != null && !onInterceptBuildHttpValues(id, provider, findResult, propertys)){
				provider.onBuildFillHttpValue(id, findResult, propertys);
			}
		}
	}
	
	/**
	 * The first global intercepter returning true skips the provider.
	 */
	protected boolean onInterceptBuildHttpValues(String id,FillDataContextHttpValueProvider provider,DataContext findResult,Propertys propertys){
		for(FillFindResultToHttpValueProviderIntercepterPlugin intercepter : getPlugins(FillFindResultToHttpValueProviderIntercepterPlugin.class)){
			if(intercepter.onInterceptBuildHttpValue(id, provider, findResult, propertys)){
				return true;
			}
		}
		return false;
	}
	
	public boolean onInterceptLaunchInfoItem(Intent intent,InfoItemLaunchInfo itemLaunchInfo,InfoItem infoItem){
		// A null plugin collection is treated as no intercepters.
		Collection<LaunchActivityInfoItemIntercepter> intercepters = getIdPlugins(infoItem.getId(), LaunchActivityInfoItemIntercepter.class);
		if(intercepters != null){
			for(LaunchActivityInfoItemIntercepter intercepter : intercepters){
				if(intercepter.onInterceptLaunchActivityInfoItem(intent, itemLaunchInfo, infoItem)){
					return true;
				}
			}
		}
		return false;
	}
	
	public final Event pushEventRefreshInfoItem(int itemTextResId,int eventCode,Object...params){
		return pushEventRefreshInfoItem(getString(itemTextResId), eventCode, params);
	}
	/**
	 * 请求服务器更新数据后更新该项
	 * @param itemTextId
	 * @param eventCode 服务器更新该项的请求
	 * @param params 服务器更新该项的参数
	 * @return 事件
	 */
	public final Event pushEventRefreshInfoItem(String itemTextId,int eventCode,Object...params){
		// The numeric event code is turned into its string form.
		return pushEventRefreshInfoItem(itemTextId, String.valueOf(eventCode), params);
	}
	public final Event pushEventRefreshInfoItem(String itemTextIdOrSerial,String eventCode,Object...params){
		// The row is marked refreshing and redrawn, then the event is pushed without a progress
		// dialog. Removing the event first and then putting it keeps the pairing one to one, and
		// putting replaces any earlier event for the item.
		InfoItem infoItem = findInfoItem(itemTextIdOrSerial);
		if(infoItem != null){
			infoItem.isRefresh(true);
			notifyInfoItemChanged(itemTextIdOrSerial);
		}
		Event event = pushEventNoProgress(eventCode, params);
		
		mMapRefreshInfoItemIdToEvent.removeValue(event);
		mMapRefreshInfoItemIdToEvent.put(itemTextIdOrSerial, event);
		
		return event;
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The progress dialog is dismissed in a posted runnable. A failed request gives a null
		// group, which loads an empty field list, so the screen still continues to apply initial
		// data.
		if(event.getEventCode() == CustomFieldsManager.getEventCode()){
			post(new Runnable() {
				
				@Override
				public void run() {
					dismissXProgressDialog();
				}
			});
			CustomFieldsGroup group = event.isSuccess() ? 
					event.findReturnParam(CustomFieldsGroup.class) : null;
			getEndlessAdapter().setVisible(true);
			loadCustomFields(group);
		}else{
			// The first event to end after a submit is treated as the submit result.
			if(mSubmitWatchEvent){
				mSubmitWatchEvent = false;
				if(event.isSuccess()){
					mSubmitSuccess = true;
					for(SubmitListenerPlugin plugin : getPlugins(SubmitListenerPlugin.class)){
						plugin.onSubmitSuccess(event);
					}
				}
			}
			// A refresh event ending for a known item clears its refreshing mark, runs its
			// handlers and rechecks empty items.
			String infoItemId = mMapRefreshInfoItemIdToEvent.removeValue(event);
			if(!TextUtils.isEmpty(infoItemId)){
				InfoItem infoItem = findInfoItem(infoItemId);
				if(infoItem != null){
					infoItem.isRefresh(false);
					notifyInfoItemChanged(infoItemId);
				}
				onRefreshInfoItemEventFinish(event, infoItemId);
				checkInfoItemEmpty();
			}
		}
	}
	
	public final String getCustomFieldsFunId(){
		// Falls back to the screen's own function id.
		if(TextUtils.isEmpty(mCustomFieldsFunId)){
			return WUtils.getFunId(this);
		}
		return mCustomFieldsFunId;
	}
	
	public final String getParentFunId(){
		return WUtils.getParentFunId(this);
	}
	
	public final void loadCustomFields(CustomFieldsGroup group){
		// A null group yields an empty field list from getCustomFields.
		mCustomFieldsGroup = group;
		loadCustomFields(getCustomFields());
	}
	
	/**
	 * Final so every custom fields load is followed by applying draft, modify or default data.
	 */
	@Override
	protected final void onLoadCustomFieldsEnd(List<CustomFields> customFields) {
		setDraftOrModifyData();
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		if(mCustomFieldsGroup == null || mCustomFieldsGroup.mCustomFields == null){
			return Collections.emptyList();
		}
		return mCustomFieldsGroup.mCustomFields;
	}
	
	public List<CustomFields> getSubCustomFields(){
		if(mCustomFieldsGroup == null || mCustomFieldsGroup.mSubCustomFields == null){
			return Collections.emptyList();
		}
		return mCustomFieldsGroup.mSubCustomFields;
	}
	
	public DraftHandler onCreateDraftHandler(){
		// The first plugin returning a handler wins; otherwise the function configuration creates
		// one.
		for(DraftHandlerCreateActivityPlugin plugin : getPlugins(DraftHandlerCreateActivityPlugin.class)){
			DraftHandler handler = plugin.onCreateDraftHandler();
			if(handler != null){
				return handler;
			}
		}
		return getFunctionConfiguration().createDraftHandler();
	}
	
	public Class<?> getDraftClass(){
		return getFunctionConfiguration().getDraftClass();
	}
	
	public DraftHandler getDraftHandler(){
		if(mDraftHandler == null){
			mDraftHandler = onCreateDraftHandler(); 
		}
		return mDraftHandler;
	}
	
	public final FunctionConfiguration getFunctionConfiguration(){
		// Looked up once by the screen's function id and cached.
		if(mFunctionConfiguration == null){
			mFunctionConfiguration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		}
		return mFunctionConfiguration;
	}
	
	public final HashMap<String,String> buildDraftValues(Class<?> draftClass,String offlineId){
		// Without an offline id a new one is chosen by buildOfflineValueId. The filter hook runs
		// after the full map is built; mBuildingDraftId keeps the chosen id after return.
		mIsBuildingDraft = true;
		try{
			mBuildingDraftClass = draftClass;
			mBuildingDraftId = TextUtils.isEmpty(offlineId) ? buildOfflineValueId() : offlineId;
			HashMap<String, String> map = buildOfflineHttpValues();
			filterDraftValues(map);
			return map;
		}finally{
			mIsBuildingDraft = false;
		}
	}
	
	public boolean isBuildingDraft(){
		return mIsBuildingDraft;
	}
	
	public Class<?> getBuildingDraftClass(){
		return mBuildingDraftClass;
	}
	
	public String getBuildingDraftId(){
		return mBuildingDraftId;
	}
	
	public final boolean isBuildingOffline(){
		return mIsBuildingOffline;
	}
	
	public final void setIsBuildOfflineCustomFields(boolean isBuild){
		mIsBuildOfflineCustomFields = isBuild;
	}
	public final boolean isBuildOfflineCustomFields(){
		// An explicit setting overrides the building-offline state.
		return mIsBuildOfflineCustomFields != null ? mIsBuildOfflineCustomFields : mIsBuildingOffline;
	}
	
	/**
	 * Default response to the offline-save dialog button is to close the screen.
	 */
	public void onOfflineSaveSuccessDialogBtnClicked() {
		finish();
	}
	
	public final void requestSaveOfflineUploadData(){
		// A new id is chosen on each call, replacing any id from an earlier draft build.
		mIsSavingOffline = true;
		try{
			mBuildingDraftId = buildOfflineValueId();
			onSaveOfflineUploadData();
		}finally{
			mIsSavingOffline = false;
		}
	}
	
	public boolean isSavingOffline(){
		return mIsSavingOffline;
	}
	
	public void onSaveOfflineUploadData(){
		// Saves under the parent function id, tagged by generateOfflineTag, which by default is
		// this activity.
		HashMap<String, String> params = buildOfflineHttpValues();
		OfflineManager.getInstance().saveUploadData(
				getParentFunId(), params, generateOfflineTag());
	}
	
	public final String buildOfflineValueId(){
		// Uses the modify record's id, or the current time in seconds when there is none.
		String offlineValueId = getOfflineDataId();
		if(TextUtils.isEmpty(offlineValueId)){
			offlineValueId = String.valueOf(XApplication.getFixSystemTime() / 1000);
		}
		return offlineValueId;
	}
	
	/**
	 * 离线保存时根据该标记来进行区分
	 * @return
	 */
	public Object generateOfflineTag() {
		// Subclasses may return another tag to separate offline entries.
		return this;
	}
	
	public int getBizType(){
		return 0;
	}
	
	/**
	 * 过滤草稿数据，过滤掉的就是本地不用保存的数据
	 * @param params
	 */
	public void filterDraftValues(HashMap<String,String> params){
		
	}
	
	public final HashMap<String,String> buildOfflineHttpValues(){
		// An id is chosen only when none is set: a new one while saving offline, else the modify
		// or draft record's id, else the current time in seconds.
		if(TextUtils.isEmpty(mBuildingDraftId)){
			if(isSavingOffline()){
				mBuildingDraftId = buildOfflineValueId();
			}else{
				BaseItem item = (BaseItem)getModifyDataOrDraft();
				if(item != null){
					mBuildingDraftId = item.getId();
				}else{
					mBuildingDraftId = String.valueOf(XApplication.getFixSystemTime() / 1000);
				}
			}
		}
		return buildOfflineHttpValues(mBuildingDraftId);
	}
	
	public void onBuildOfflineHttpValues(HashMap<String,String> params){
		
	}
	
	public final HashMap<String,String> buildOfflineHttpValues(String offlineValueId){
		// The flag makes buildHttpValuesByFillProvider take the offline branch. "id" and "time"
		// are written after the providers, so they replace any provider value under the same keys,
		// and the hook runs last.
		mIsBuildingOffline = true;
		try{
			HashMap<String, String> params = buildHttpValuesByFillProvider();
			params.put("id", offlineValueId);
			params.put("time", String.valueOf(XApplication.getFixSystemTime() / 1000));
			onBuildOfflineHttpValues(params);
			return params == null ? new HashMap<String, String>() : params;
		}finally{
			mIsBuildingOffline = false;
		}
	}
	
	public String getBuildingOfflineDataId(){
		return mBuildingDraftId;
	}
	
	@Override
	public boolean isFill(){
		return true;
	}
	public String getOfflineDataId(){
		// Returns "" when there is no modify record.
		IDObject dmItemData = (IDObject)getIntent().getSerializableExtra("data");
		return dmItemData == null ? "" : dmItemData.getId();
	}
	
	public final boolean requestSubmit(){
		return requestSubmit(null);
	}
	
	public final boolean requestSubmit(SubmitPreIntercepter except){
		// Checks run in order: pre-intercepters (except the one passed in), finishing state, a
		// showing progress dialog, and a mocked location; any failing check returns false without
		// submitting.
		for(SubmitPreIntercepter plugin : getPlugins(SubmitPreIntercepter.class)){
			if(plugin != except && plugin.onPreInterceptSubmit()){
				return false;
			}
		}
		if(isFinishing()){
			return false;
		}
		if(mSubmitCheckXProgress && isXProgressDialogShowing()){
			return false;
		}
		if(checkCurrentLocationIsMock()){
			return false;
		}
		// Without an executor the submit continues at once with every intercepter.
		if(mSubmitExecutor == null){
			return continueSubmit(null);
		}
		return mSubmitExecutor.onExecuteSubmit(this);
	}
	
	public final boolean continueSubmit(SubmitIntercepter except){
		// Intercepters up to and including the excepted one are skipped and only later ones run;
		// for intercepters A, B, C with B excepted, only C is asked. With null every intercepter
		// is asked.
		boolean checked = except == null;
		for(SubmitIntercepter plugin : getPlugins(SubmitIntercepter.class)){
			if(except == plugin){
				checked = true;
			}else if(checked 
					&& plugin.onInterceptSubmit()){
				return false;
			}
		}
		try{
			// mSubmitWatchEvent stays armed after submit returns so onEventRunEnd can record the
			// outcome; only the building flag is reset.
			mSubmitBuildingValues = true;
			mSubmitWatchEvent = true;
			submit();
		}finally{
			mSubmitBuildingValues = false;
		}
		return true;
	}
	
	public boolean isSubmitBuildingValues(){
		return mSubmitBuildingValues;
	}
	
	public boolean isSubmitSuccess(){
		return mSubmitSuccess;
	}
	
	protected void submit(){
		// The intent decides between modify and add.
		if(isModify()){
			pushModifyEvent();
		}else{
			pushAddEvent();
		}
	}
	
	protected void pushAddEvent(){
		if(!TextUtils.isEmpty(mFillEventCode)){
			// Sends all item values with the add success message; nothing is sent without an event
			// code.
			pushEventSuccessFinish(mFillEventCode, R.string.toast_add_success, buildHttpValuesByFillProvider());
		}
	}
	
	protected void pushModifyEvent(){
		if(!TextUtils.isEmpty(mFillEventCode)){
			// Same as adding, with the modify success message.
			pushEventSuccessFinish(mFillEventCode, R.string.toast_modify_success, buildHttpValuesByFillProvider());
		}
	}
	
	@Override
	public void onWifiChange(boolean enable) {
		// The tip is shown only when a location was requested and wifi is off.
		if(mWifiTipsAdapter != null){
			mWifiTipsAdapter.setIsShow(mNeedLocation && !WUtils.isWifiEnabled());
		}
	}
	
	/**
	 * Subclass hook deciding the starting enable state; returning false disables the buttons
	 * regardless of item values.
	 */
	protected boolean onInitCheckInfoItemEmpty(){
		return true;
	}
	
	protected void onInitValue(){
		
	}
	
	public final boolean isSetFindResultFromDraftOrModify(){
		return mIsSetDataContextFromDraftOrModify;
	}
	
	protected void onSetDraftOrModifyData(Serializable dmItemData){
		// Data that is not a BaseItem is ignored; otherwise field values are applied, then plugins
		// run, then custom field values from ext_field when custom fields are used.
		if(dmItemData instanceof BaseItem){
			BaseItem baseItem = (BaseItem)dmItemData;
			setFieldsItemValues(baseItem);
			for(SetModifyOrDraftDataPlugin plugin : getPlugins(SetModifyOrDraftDataPlugin.class)){
				plugin.onSetModifyOrDraftData(baseItem);
			}
			if(isUseCustomFields()){
				setCustomFieldsValue(baseItem.ext_field);
			}
		}
	}
	
	public boolean hasSubCustomFields(){
		// True when the group holds any sub custom fields.
		return !WUtils.isCollectionEmpty(getSubCustomFields());
	}
	
	public void setUseCustomFields(){
		setUseCustomFields(new CustomFieldsBuilder(this, getInfoItemSectionAdapter()));
	}
	
	public void onSetDataContext(String id,DataContext findResult){}
	
	public void buildInitFindResultData(){
		// Stores copy() of each value rather than the live objects, so later changes to current
		// values are measured against the initial state.
		HashMap<String, DataContext> datas = buildCurrentDataContexts();
		if(mInitFindResultData == null){
			mInitFindResultData = new HashMap<String, DataContext>();
		}
		mInitFindResultData.clear();
		for(Entry<String, DataContext> entry : datas.entrySet()){
			mInitFindResultData.put(entry.getKey(), entry.getValue().copy());
		}
	}
	
	protected void onRefreshInfoItemEventFinish(Event e,String infoItemTextIdOrSerial){
		// A null plugin collection means no handlers.
		Collection<RefreshInfoItemEventFinishHandler> plugins = getIdPlugins(infoItemTextIdOrSerial, 
				RefreshInfoItemEventFinishHandler.class);
		if(plugins != null){
			for(RefreshInfoItemEventFinishHandler plugin : plugins){
				plugin.onHandleRefreshInfoItemEventFinish(e, infoItemTextIdOrSerial);	
			}
		}
	}
	
	@Override
	public void onBuildFieldsItem(FieldsItem fieldsItem,InfoItemAdapter infoItemAdapter) {
		fieldsItem.buildFillItem(this, infoItemAdapter);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return getFillActivityStyle().getItemUIType();
	}
	
	@Override
	public void requestLocate() {
		// Does nothing while finishing. Modify screens still request a location from the base
		// class but do not set mNeedLocation, notify plugins or show the wifi tip.
		if(isFinishing()){
			return ;
		}
		super.requestLocate();
		
		if(!isModify()){
			mNeedLocation = true;
			for(GetLocationPlugin plugin : getPlugins(GetLocationPlugin.class)){
				plugin.onRequestLocate();
			}
			if(mWifiTipsAdapter != null){
				mWifiTipsAdapter.setIsShow(!WUtils.isWifiEnabled());
			}
		}
	}

	@Override
	protected boolean onPreTabButtonDoneClicked() {
		// The mock check applies only when a location was requested; otherwise the base result
		// alone decides.
		if(super.onPreTabButtonDoneClicked()){
			return mNeedLocation ? !checkCurrentLocationIsMock() : true;
		}
		return false;
	}
	
	public boolean checkCurrentLocationIsMock(){
		// Shows the cancel-mock tip and returns true when the stored location is mocked; false
		// when there is none.
		if(mCurrentLocation != null && XLocationManager.isMockLocation(mCurrentLocation)){
			MockLocationCheckManager.getInstance().showCancelMockTip(this);
			return true;
		}
		return false;
	}
	
	@Override
	public final void onGetLocationFinished(XLocation location, boolean bSuccess) {
		super.onGetLocationFinished(location, bSuccess);
		
		// On success the location, description and coordinates are stored and the expiry timer
		// restarts, so the location expires 60000 ms after the last success. Plugins and the
		// subclass hook are told about every result.
		if(bSuccess){
			mCurrentLocation = location;
			mLocationDesc = XLocationManager.getLocationDesc(mCurrentLocation);
			mLocationLat = mCurrentLocation.getLatitude();
			mLocationLng = mCurrentLocation.getLongitude();
			removeCallbacks(mLocationExpireRunnable);
			postDelayed(mLocationExpireRunnable, 60000);
		}
		
		for(GetLocationPlugin plugin : getPlugins(GetLocationPlugin.class)){
			plugin.onGetLocationFinished(location, bSuccess);
		}
		onGetLocationed(location, bSuccess);
	}
	
	protected void onGetLocationed(XLocation location, boolean bSuccess){
		
	}
	
	protected void onLocationExpired(){
		
	}
	
	public String getLocationDesc(){
		return mLocationDesc;
	}
	
	public XLocation getCurrentLocation(){
		return mCurrentLocation;
	}
	
	protected void setCurrentLocationvalues(HashMap<String, String> values){
		// Sets only the location object; coordinates, description and the expiry timer are left as
		// they were.
		mCurrentLocation = WUtils.mapValuesToLocation(values);
	}
	
	public double getCurrentLat(){
		return mLocationLat;
	}
	
	public double getCurrentLng(){
		return mLocationLng;
	}
	
	public String getCurrentLocationDesc(){
		return mLocationDesc;
	}
	
	public final boolean handleLaunchInfoItemPreCondition(String textId,String data){
		// The first per-id handler returning true wins; with none, false.
		for(LaunchInfoItemPreConditionHandler handler : 
			getIdPlugins(textId, LaunchInfoItemPreConditionHandler.class)){
			if(handler.onHandleLaunchInfoItemPreCondition(data)){
				return true;
			}
		}
		return false;
	}
	
	private boolean mIsLaunchFromInit;
	
	public final boolean isLaunchFromInit(){
		return mIsLaunchFromInit;
	}
	
	public void setDraftOrModifyData(){
		// Initial data comes from modify or draft data first, else a "default_values" map applied
		// per field, else a "default_item"; default value ids are added to the ignore set so
		// onCheckFillChange skips them. A snapshot and an empty check follow, then an item named
		// by "fill_launch_fields_id" is launched.
		Serializable dmItemData = getModifyDataOrDraft();
		for(InitValuePlugin plugin : getPlugins(InitValuePlugin.class)){
			plugin.onInitValue();
		}
		onInitValue();
		if(dmItemData == null){
			HashMap<String, Propertys> num_values = (HashMap<String, Propertys>)getIntent().getSerializableExtra("default_values");
			if(num_values != null){
				mIsSetDataContextDefault = true;
				try{
					for(Entry<String, Propertys> entry : num_values.entrySet()){
						addIgoneDraftId(entry.getKey());
						FieldsItem fieldsItem = getFieldsItem(entry.getKey());
						if(fieldsItem != null){
							fieldsItem.updateFieldsItemValue(this, entry.getValue());
						}
					}
				}finally{
					mIsSetDataContextDefault = false;
				}
			}else{
				BaseItem baseItem = (BaseItem)getIntent().getSerializableExtra("default_item");
				if(baseItem != null){
					mIsSetDataContextFromItem = true;
					try{
						setFieldsItemValues(baseItem);
					}finally{
						mIsSetDataContextFromItem = false;
					}
				}
			}
		}else{
			mIsSetDataContextFromItem = true;
			mIsSetDataContextFromDraftOrModify = true;
			try{
				onSetDraftOrModifyData(dmItemData);
			}finally{
				mIsSetDataContextFromItem = false;
				mIsSetDataContextFromDraftOrModify = false;
			}
		}
		// The snapshot is taken after all initial values are set, so they do not count as user
		// changes.
		buildInitFindResultData();
		checkInfoItemEmpty();
		
		String defaultLaunchWhenInit = getIntent().getStringExtra("fill_launch_fields_id");
		if(!TextUtils.isEmpty(defaultLaunchWhenInit)){
			mIsLaunchFromInit = true;
			try{
				requestLaunchInfoItem(defaultLaunchWhenInit, null);
			}finally{
				mIsLaunchFromInit = false;
			}
		}
	}
	
	public final void addIgoneDraftId(int textId){
		addIgoneDraftId(getString(textId));
	}
	
	public final void addIgoneDraftId(String id){
		// Map used as a set, created on first use.
		if(mMapIgoneDraftIds == null){
			mMapIgoneDraftIds = new HashMap<String, String>();
		}
		mMapIgoneDraftIds.put(id, id);
	}
	
	public final boolean isIgoneDraftId(String id){
		// False when no id was ever ignored.
		return mMapIgoneDraftIds == null ? false : mMapIgoneDraftIds.containsKey(id);
	}
	
	public final void removeIgoneDraftId(String id){
		if(mMapIgoneDraftIds != null){
			mMapIgoneDraftIds.remove(id);
		}
	}
	
	public List<String> getFillItemIds(){
		// Returns a new list, so callers may change it without touching the registry.
		return new ArrayList<String>(mMapIdToLaunchInfo.keySet());
	}
	private HashMap<String, String> mMapIgoneDraftIds;

}
