/*
 * Provides the client-id ("cli_id") form field: it builds the field's DataContext from record
 * properties, holding the id, a display name and an optional coordinate-and-address item. When a
 * Company is chosen it refreshes that value and copies the company's coordinates. In the version-2
 * fill UI it wraps the field's view providers and registers NearbyClientLoadPlugin. After initial
 * values are set, that plugin creates a LoadNearbyClientFillPlugin only if the field is still
 * empty, links it to the view provider and registers it for the id. The fill plugin requests the
 * nearby-client list once it has a successful location fix, then shows the first company in a
 * popup under the name view. Tapping the popup fills the field.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.map.XLocation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillInfoBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.GetLocationPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.InitValuePlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextIdPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.adapter.InfoItemAdapter.ViewProviderWrapCreator;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleOfflineHttpValueProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class ClientFieldsItem extends SimpleFieldsItem 
										implements ValuesDataContextCreator,InfoItemUpdater{
	
	/**
	 * Property key for the display name; the no-argument constructor sets it to "cli_name".
	 */
	private String mNameKey;
	/**
	 * Optional second name key, read when the main name is empty; it is also written into offline
	 * values together with the chosen display string.
	 */
	private String mValuesDataContextCreatorNameKey;
	
	/**
	 * Keys for latitude, longitude and address; an empty mLatKey turns off location handling in
	 * createDataContext and onUpdateInfoItem.
	 */
	private String mLatKey = "cli_lat";
	private String mLngKey = "cli_lng";
	private String mLocationKey = "cli_location";
	
	public ClientFieldsItem(String nameKey) {
		super("cli_id",R.string.customer);
		// This object creates the DataContexts and updates the info item; choosing a value opens
		// CompanyChooseTabActivity, and CompanyFillHandler handles the id.
		this.setValuesDataContextCreator(this)
				.setInfoItemUpdater(this)
				.setFillInfoBuilder(new FillInfoBuilder()
						.launchClass(CompanyChooseTabActivity.class)
						.offlineHttpValueProvider(new SimpleOfflineHttpValueProvider(getId(), nameKey){

							@Override
							public void onBuildOfflineHttpValue(String id, DataContext dc,
									Propertys addon) {
								// After the base class builds the offline value, the display
								// string is also stored under the second name key, when one is
								// set.
								super.onBuildOfflineHttpValue(id, dc, addon);
								if(!TextUtils.isEmpty(mValuesDataContextCreatorNameKey)){
									addon.put(mValuesDataContextCreatorNameKey, dc.showString);
								}
							}
							
						})
						.idPlugin(new CompanyFillHandler()));
		// The anonymous provider above gets nameKey as an argument, so assigning the field last
		// does not affect it.
		mNameKey = nameKey;
	}
	
	public ClientFieldsItem(){
		this("cli_name");
	}
	
	public ClientFieldsItem setValuesDataContextCreatorNameKey(String key){
		mValuesDataContextCreatorNameKey = key;
		return this;
	}
	
	public ClientFieldsItem setLocationKey(String latKey,String lngKey,String locationKey){
		mLatKey = latKey;
		mLngKey = lngKey;
		mLocationKey = locationKey;
		return this;
	}
	
	/**
	 * Has an effect only once the adapter has built this field's info item and its provider
	 * accepts a shower; otherwise nothing happens. It reaches the provider through the adapter, so
	 * ClientBlueViewProvider and the wrapper both work.
	 */
	public void setNearbyClientShower(NearbyClientShower nearbyClientShower){
		InfoItemAdapter adapter = getInfoItemAdapter();
		if(adapter != null){
			InfoItem infoItem = adapter.findInfoItem(getId());
			if(infoItem != null){
				FillItemViewProvider viewProvider = adapter.getInfoItemViewProvider(infoItem);
				if(viewProvider instanceof NearbyClientShowViewProvider){
					((NearbyClientShowViewProvider)viewProvider).setNearbyClientShower(nearbyClientShower);
				}
			}
		}
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// Nearby-client support is added only in the version-2 fill UI.
		if(activity.getItemUIType() == ItemUIType.FillVersion2){
			// The wrap creator stays installed only while super.onBuildFillItem runs, so only this
			// field's providers are wrapped; it is reset to null afterwards. A provider that
			// already accepts a shower is returned unchanged.
			adapter.setViewProviderWrapCreator(new ViewProviderWrapCreator() {
				
				@Override
				public FillItemViewProvider onWrapViewProvider(FillItemViewProvider originProvider) {
					if(originProvider instanceof NearbyClientShowViewProvider){
						return originProvider;
					}
					return new NearbyClientShowViewProviderWrapper(originProvider);
				}
			});
			activity.registerPlugin(new NearbyClientLoadPlugin(this));
		}
		super.onBuildFillItem(activity, adapter);
		adapter.setViewProviderWrapCreator(null);
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		// The id comes from the property named by getId(); the name falls back to the second key.
		// Example: "cli_name" is empty and the second key holds "Acme", so showString is "Acme".
		DataContext dc = new DataContext(p.getStringValue(getId()));
		String name = p.getStringValue(mNameKey);
		if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(mValuesDataContextCreatorNameKey)){
			name = p.getStringValue(mValuesDataContextCreatorNameKey);
		}
		dc.showString = name;
		// Coordinates are read with getDoubleValue and stored as a SerializableLatLng item.
		if(!TextUtils.isEmpty(mLatKey)){
			dc.setItem(new SerializableLatLng(p.getDoubleValue(mLatKey),
					p.getDoubleValue(mLngKey), p.getStringValue(mLocationKey)));
		}
		return dc;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem infoItem, DataContext dc) {
		infoItem.info(dc.showString);
		if(!TextUtils.isEmpty(mLatKey)){
			// When the chooser returned a Company, its coordinates and address replace the
			// location item, so the view shows where the chosen client is; the method always
			// returns true.
			Company company = dc.getItem(Company.class);
			if(company != null){
				dc.setItem(new SerializableLatLng(company.lat, company.lng, company.location));
			}
		}
		return true;
	}
	
	/**
	 * Supplies the view that the nearby-client popup is positioned against.
	 */
	public static interface PopupAnchorProvider{
		View getAnchorView();
	}
	
	/**
	 * Implemented by view providers that can trigger the nearby popup.
	 */
	public static interface NearbyClientShowViewProvider{
		void setNearbyClientShower(NearbyClientShower nearbyClientShower);
	}
	
	/**
	 * Shows, or repositions, the nearby-client popup relative to the anchor.
	 */
	public static interface NearbyClientShower{
		void showNearbyClient(PopupAnchorProvider popupAnchorProvider);
	}
	
	/**
	 * Sticky provider that renders the field as a blue header; it keeps the last normal row view
	 * and the last sticky copy it inflated.
	 */
	public static class ClientBlueViewProvider implements FillItemViewProvider,OnClickListener,InfoItemSticky
																, NearbyClientShowViewProvider,PopupAnchorProvider{
		
		private Activity mActivity;
		
		private NearbyClientShower mNearbyClientShower;
		/**
		 * Makes the pre-draw listener call the shower only once.
		 */
		private boolean mSetShowered;
		
		public ClientBlueViewProvider(Activity activity){
			mActivity = activity;
			
			setBlueBg();
		}
		
		@Override
		public void setNearbyClientShower(NearbyClientShower nearbyClientShower) {
			mNearbyClientShower = nearbyClientShower;
		}
		
		/**
		 * Works only in a PullToRefreshActivity. A pre-draw listener keeps mOldHeight up to date,
		 * and the refresh view's background is replaced by a drawable that paints the old
		 * background, then a blue band from the top down to mOldHeight.
		 */
		public void setBlueBg(){
			if(mActivity instanceof PullToRefreshActivity){
				final PullToRefreshActivity ppa = (PullToRefreshActivity)mActivity;
				final View v = ppa.getRefreshView();
				v.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// The blue band is at least 60dp tall.
						int height = WUtils.dipToPixel(60);
						if(mConvertView != null){
							// The first pre-draw after a row view exists asks the shower to show
							// the popup, using this provider as the anchor.
							if(mNearbyClientShower != null && !mSetShowered){
								mSetShowered = true;
								mNearbyClientShower.showNearbyClient(ClientBlueViewProvider.this);
							}
							int listHeight = WUtils.getViewTop(mConvertView, v);
							// top of the outermost ancestor below the list, used to shrink the bottom padding when scrolled up
							int bottom = mConvertView.getTop();
							// The loop climbs the parents until it reaches the list or refresh
							// view, so bottom ends as the top of the ancestor placed directly in
							// the list.
							ViewParent bottomParent = mConvertView.getParent();
							ListView lv = ppa.getListView();
							while(bottomParent != null && bottomParent != ppa.getRefreshView() && bottomParent != lv){
								bottom = ((View)bottomParent).getTop();
								bottomParent = ((View)bottomParent).getParent();
							}
							// A negative top means the row is partly scrolled above the list, so
							// the bottom padding shrinks by that amount. Example: an original
							// padding of 20 and a top of -8 give a padding of 12.
							if(bottom < 0){
								mConvertView.setPadding(mConvertView.getPaddingLeft(), mConvertView.getPaddingTop(), 
										mConvertView.getPaddingRight(), mOldPaddingBottom + bottom);
							}else if(mConvertView.getPaddingBottom() != mOldPaddingBottom){
								mConvertView.setPadding(mConvertView.getPaddingLeft(), mConvertView.getPaddingTop(), 
										mConvertView.getPaddingRight(), mOldPaddingBottom);
							}
							// The band grows to the row's offset from WUtils.getViewTop when that
							// is larger than 60dp.
							if(listHeight > height){
								height = listHeight;
							}
						}
						// The view is invalidated only when the height changes; returning true
						// lets drawing continue.
						if(height != mOldHeight){
							mOldHeight = height;
							v.invalidate();
						}
						return true;
					}
				});
				
				// The original background is kept so it is still drawn under the blue band.
				final Drawable wrap = v.getBackground();
				final Paint bluePaint = new Paint();
				bluePaint.setColor(WUtils.getColor(R.color.plan_blue));
				final Rect r = new Rect();
				WUtils.setViewBackground(v, new Drawable() {
					
					@Override
					public void setColorFilter(ColorFilter cf) {
						
					}
					
					@Override
					public void setAlpha(int alpha) {
						
					}
					
					@Override
					public int getOpacity() {
						return 0;
					}
					
					@Override
					public void draw(Canvas canvas) {
						if(wrap != null){
							wrap.draw(canvas);
						}
						// The rect's left and top stay 0, so the band spans the full width from
						// the top down to mOldHeight.
						r.bottom = mOldHeight;
						r.right = getBounds().width();
						canvas.drawRect(r, bluePaint);
					}
				});
			}
		}
		
		
		private View mConvertView;
		private View mStickyConvertView;
		/**
		 * Shared by the pre-draw listener, which writes it, and the background drawable, which
		 * reads it.
		 */
		private int mOldHeight = WUtils.dipToPixel(60);
		/**
		 * Stays -1 until the first non-sticky row is inflated; the padding code runs only after
		 * that, because mConvertView is set at the same time.
		 */
		private int mOldPaddingBottom = -1;
		@Override
		public View getAnchorView() {
			// The sticky copy is preferred while it is on screen, since the list row may be
			// scrolled away.
			if(mStickyConvertView != null && mStickyConvertView.isShown()){
				return mStickyConvertView.findViewById(R.id.tvName);
			}
			return mConvertView.findViewById(R.id.tvName);
		}

		@Override
		public View getView(int position, InfoItem infoItem, View convertView, ViewGroup parent,
				InfoItemAdapter adapter) {
			// For new views, click listeners are attached once. The sticky copy hides the location
			// block and is kept apart; the normal row records its original bottom padding.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.client_fields_blue_view);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.findView(R.id.ivIcon).setOnClickListener(this);
				holder.findView(R.id.ivLocation).setOnClickListener(this);
				holder.findView(R.id.viewClient).setOnClickListener(this);
				if(adapter.isGettingStickyView()){
					holder.hide(R.id.viewLocation);
					mStickyConvertView = convertView;
				}else{
					mOldPaddingBottom = convertView.getPaddingBottom();
					mConvertView = convertView;
				}
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			// The item id in the tag is what onClick passes to requestLaunchInfoItem.
			holder.findView(R.id.viewClient).setTag(infoItem.getId());
			// With no value, fill mode shows the arrow and the "choose client" prompt, and view
			// mode shows an empty row.
			if(infoItem.mDataContext == null){
				if(adapter.isFill()){
					holder.setVisible(R.id.ivIcon, View.GONE);
					holder.setVisible(R.id.ivLocation, View.GONE);
					holder.setVisible(R.id.ivArrow, View.VISIBLE);
					holder.setText(R.id.tvName, R.string.clientmanage_choose_client);
				}else{
					holder.setVisible(R.id.ivIcon, View.GONE);
					holder.setVisible(R.id.ivLocation, View.GONE);
					holder.setVisible(R.id.ivArrow, View.GONE);
					holder.setText(R.id.tvName, null);
				}
			}else{
				DataContext dc = infoItem.mDataContext;
				View ivIcon = holder.findView(R.id.ivIcon);
				if(adapter.isFill()){
					// In fill mode the arrow takes the icon's place when the item asks for an
					// arrow.
					if(infoItem.mShowArrow){
						ivIcon.setVisibility(View.GONE);
						holder.setVisible(R.id.ivArrow, View.VISIBLE);
					}else{
						ivIcon.setVisibility(View.VISIBLE);
						holder.setVisible(R.id.ivArrow, View.GONE);
					}
				}else{
					ivIcon.setVisibility(View.VISIBLE);
					holder.setVisible(R.id.ivArrow, View.GONE);
				}
				// The DataContext in the tag is read back by onClick to open the client's details.
				ivIcon.setTag(dc);
				holder.setText(R.id.tvName, dc.showString);
				
				// The location row is filled only for the normal row, because the sticky copy
				// hides it.
				if(!adapter.isGettingStickyView()){
					SerializableLatLng serializableLatLng = dc.getItem(SerializableLatLng.class);
					TextView tvLocation = (TextView) holder.findView(R.id.tvLocation);
					String location = serializableLatLng == null ? null : serializableLatLng.getLocation();
					if(TextUtils.isEmpty(location)){
						tvLocation.setText(null);
						tvLocation.setHint(R.string.clientmanage_blue_view_no_location);
					}else{
						SpannableStringBuilder builder = new SpannableStringBuilder();
						// The "#" is a placeholder character that the ImageSpan covers with the
						// address icon; a space and the address follow it.
						builder.append("#");
						builder.setSpan(new ImageSpan(parent.getContext(), R.drawable.tour_icon_address,
												ImageSpan.ALIGN_BASELINE), 0, 1, 
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.append(" ").append(location);
						tvLocation.setText(builder);
						tvLocation.setHint(null);
					}
					View ivLocation = holder.findView(R.id.ivLocation);
					// The map button shows only when WUtils.isLocationEffective accepts the
					// coordinates.
					if(serializableLatLng != null && WUtils.isLocationEffective(serializableLatLng.lat, serializableLatLng.lng)){
						ivLocation.setVisibility(View.VISIBLE);
						ivLocation.setTag(dc);
					}else{
						ivLocation.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
		
		@Override
		public void onClick(View view) {
			Activity activity = mActivity;
			if(view.getId() == R.id.ivIcon){
				DataContext dc = (DataContext)view.getTag();
				ClientManageUtils.launchDetailActivity(activity,
						ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity)), dc.getId(), dc.showString);
			}else if(view.getId() == R.id.ivLocation){
				DataContext dc = (DataContext)view.getTag();
				SerializableLatLng serializableLatLng = dc.getItem(SerializableLatLng.class);
				// The launch method takes longitude before latitude.
				SimpleClientLocationActivity.launch(activity, serializableLatLng.lng,
						serializableLatLng.lat, WUtils.getString(R.string.client_location),serializableLatLng.getLocation());
			}else if(view.getId() == R.id.viewClient){
				if(activity instanceof FillActivity){
					FillActivity fillActivity = (FillActivity)activity;
					fillActivity.requestLaunchInfoItem((String)view.getTag(), null);
				}
			}
			
		}

		@Override
		public boolean isSticky() {
			return true;
		}

	}
	
	/**
	 * Delegates rendering to the wrapped provider and adds a single pre-draw listener. On every
	 * pre-draw it calls the shower with the name view as anchor, which lets a popup that is
	 * already shown follow scrolling.
	 */
	private static class NearbyClientShowViewProviderWrapper extends Version2InfoItemViewProvider 
																	implements OnPreDrawListener,NearbyClientShowViewProvider{
		
		private FillItemViewProvider mProvider;
		private boolean mAddedListener;
		private View mViewName;
		private NearbyClientShower mNearbyClientShower;
		
		public NearbyClientShowViewProviderWrapper(FillItemViewProvider provider){
			mProvider = provider;
		}
		
		@Override
		public View getView(int position, InfoItem infoItem, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			// Computed before the delegate runs, because the delegate replaces convertView.
			boolean isNew = convertView == null;
			convertView = mProvider.getView(position, infoItem, convertView, parent, adapter);
			
			// The listener is added once, on the tree observer of the first view returned.
			if(!mAddedListener){
				mAddedListener = true;
				convertView.getViewTreeObserver().addOnPreDrawListener(this);
			}
			if(isNew){
				// The anchor is taken only from newly inflated views, so the view stored is the
				// last one created.
				mViewName = convertView.findViewById(R.id.tvName);
			}
			return convertView;
		}

		@Override
		public boolean onPreDraw() {
			if(mViewName != null && mNearbyClientShower != null){
				mNearbyClientShower.showNearbyClient(new PopupAnchorProvider() {
					
					@Override
					public View getAnchorView() {
						return mViewName;
					}
				});
			}
			return true;
		}

		@Override
		public void setNearbyClientShower(NearbyClientShower nearbyClientShower) {
			mNearbyClientShower = nearbyClientShower;
		}
		
	}
	
	/**
	 * Loads and shows the nearest client. mIsLoaded limits the request to one, sent on the first
	 * successful fix. mIsGetted records that a result was handled or a value was chosen, which
	 * blocks further requests and popups. mIsShowed records the first show call.
	 */
	public static class LoadNearbyClientFillPlugin extends ActivityPlugin<FillActivity>
														implements NearbyClientShower,GetLocationPlugin,SetDataContextIdPlugin{

		private String mNearbyCode;
		private boolean mIsLoaded;
		private boolean mIsGetted;
		
		private boolean mIsShowed;
		
		public static interface TextProvider{
			SpannableStringBuilder onBuildText(Company company);
		}
		
		private TextProvider mTextProvider;
		private int mBackgroundResId = R.drawable.tip2_popout_bg;
		public LoadNearbyClientFillPlugin setBackgroundResId(int backgroundResId){
			mBackgroundResId = backgroundResId;
			return this;
		}
		
		public LoadNearbyClientFillPlugin setTextProvider(TextProvider textProvider){
			mTextProvider = textProvider;
			return this;
		}
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			
			// The location arrives later through onGetLocationFinished.
			activity.requestLocate();
			
			String funId = WUtils.getFunId(activity);
			funId = ClientManageUtils.getAssociatedClientFunId(funId);
			// The event code is the nearby URL of the associated client function; the runner
			// registered for it parses a list of Company.
			mNearbyCode = ClientManageUtils.getUrlProvider(funId).ClientNearby;
			AndroidEventManager.getInstance().registerEventRunner(mNearbyCode, 
					new SimpleGetListRunner(mNearbyCode, Company.class));
			
			activity.registerActivityEventHandlerEx(mNearbyCode, new ActivityEventHandler() {
				
				@Override
				public void onHandleEventEnd(Event event, BaseActivity activity) {
					// Only the first completed event is handled, and only the first company of a
					// non-empty list is used. If show was requested before the data arrived, the
					// saved anchor is used now.
					if(!mIsGetted){
						mIsGetted = true;
						if(event.isSuccess()){
							List<Company> list = event.findReturnParam(List.class);
							if(list.size() > 0){
								Company company = list.get(0);
								mNearbyCompany = company;
								if(mAnchorProvider != null){
									showPopup(mAnchorProvider);
								}
							}
						}
					}
				}
			});
		}
		
		private Company mNearbyCompany;
		private PopupAnchorProvider mAnchorProvider;
		
		@Override
		public void showNearbyClient(PopupAnchorProvider popupAnchorProvider) {
			if(mIsShowed){
				if(mPopWindow != null){
					updatePopupLocation(popupAnchorProvider.getAnchorView());
				}
				return;
			}
			mIsShowed = true;
			if(mNearbyCompany != null){
				showPopup(popupAnchorProvider);
			}else if(!mIsGetted){
				mAnchorProvider = popupAnchorProvider;
			}
		}

		/**
		 * Builds a 240x72dp non-focusable popup. The default text is the bracketed nearby label
		 * followed by the company name in blue; a TextProvider can replace it.
		 */
		private void showPopup(PopupAnchorProvider popupAnchorProvider) {
			final Company company = mNearbyCompany;
			View view = SystemUtils.inflate(mActivity, R.layout.client_fields_blue_view_nearby);
			final LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_xundian_tips);
			TextView tvName = (TextView)view.findViewById(R.id.tvNameTips);
			layout.setBackgroundResource(mBackgroundResId);
			if(mTextProvider == null){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append("[");
				builder.append(WUtils.getString(R.string.clientmanage_nearby_client));
				builder.append("]");
			    builder.append(" ");
			    int start = builder.length();
			    builder.append(company.company);
			    builder.setSpan(new ForegroundColorSpan(tvName.getResources().getColor(R.color.blue)), 
			    		start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    tvName.setText(builder);
			}else{
				tvName.setText(mTextProvider.onBuildText(company));
			}
			final PopupWindow popup = new PopupWindow(view, WUtils.dipToPixel(240), WUtils.dipToPixel(72), false);
			popup.setAnimationStyle(R.style.popup_animtion);
			mPopWindow = popup;
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping dismisses the popup and fills "cli_id" with the company. The Company
					// attached as an item lets onUpdateInfoItem copy its coordinates.
					popup.dismiss();
					DataContext dc = new DataContext(company.getId(), company.company);
					dc.setItem(company);
					mActivity.setDataContextFromChoose("cli_id", dc);
				}
			});
			popup.setTouchable(true);
			popup.setOutsideTouchable(false);
			updatePopupLocation(popupAnchorProvider.getAnchorView());
		}
		
		private void updatePopupLocation(View view){
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The popup is dismissed when the anchor's top is at or above the title-bar height.
			// Otherwise it sits 4dp left of the anchor and 25dp below the anchor's top. Example:
			// an anchor at (100, 300) puts it at (100-4dp, 300+25dp).
			if(location[1] <= view.getResources().getDimensionPixelSize(R.dimen.title_height)){
				mPopWindow.dismiss();
			}else{
				int x = location[0] - WUtils.dipToPixel(4);
				int y = location[1] + WUtils.dipToPixel(25);
				if(!mPopWindow.isShowing()){
					mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
				}else{
					// Width and height of -1 keep the popup's current size while it moves.
					mPopWindow.update(x, y, -1, -1);
				}
			}
		}
		
		private PopupWindow mPopWindow;
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Dismissing on destroy keeps the popup window from outliving the activity.
			if(mPopWindow != null && mPopWindow.isShowing()){
				mPopWindow.dismiss();
			}
		}
		
		@Override
		public void onRequestLocate() {
		}

		@Override
		public void onGetLocationFinished(final XLocation location, boolean success) {
			// Only the first successful fix counts, and no request is sent if a result or a choice
			// came first. Longitude, latitude and the parameters added by
			// CompanyHttpParamActivityPlugin are sent without a progress indicator.
			if(success && !mIsLoaded){
				mIsLoaded = true;
				if(!mIsGetted){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("lng", String.valueOf(location.getLongitude()));
					map.put("lat", String.valueOf(location.getLatitude()));
					new CompanyHttpParamActivityPlugin(mActivity).onAddHttpParam(map);
					mActivity.pushEventNoProgress(mNearbyCode, map);
				}
			}
		}

		@Override
		public void onHandleFindResult(String id, DataContext dc) {
			// When the id gets a value, an existing popup is dismissed and dropped. Otherwise
			// mIsGetted is set, so a result arriving later shows nothing.
			if(mPopWindow != null){
				mPopWindow.dismiss();
				mPopWindow = null;
			}else{
				mIsGetted = true;
			}
		}
		
	}
	
	/**
	 * At init-value time it posts a check, so the check runs after the initial values are applied.
	 * Only when the client field is still empty does it create a fill plugin with the dark
	 * background and its own text colors, link it to the view provider and register it for the id.
	 */
	private static class NearbyClientLoadPlugin extends ActivityPlugin<FillActivity> implements InitValuePlugin{

		private ClientFieldsItem mFieldsItem;
		
		public NearbyClientLoadPlugin(ClientFieldsItem fieldsItem){
			mFieldsItem = fieldsItem;
		}
		
		@Override
		public void onInitValue() {
			mActivity.post(new Runnable() {
				
				@Override
				public void run() {
					if(mActivity.checkEmpty(mFieldsItem.getId())){
						LoadNearbyClientFillPlugin fillPlugin = new LoadNearbyClientFillPlugin();
						fillPlugin.setBackgroundResId(R.drawable.tip2_popout_dark);
						fillPlugin.setTextProvider(new LoadNearbyClientFillPlugin.TextProvider() {
							
							@Override
							public SpannableStringBuilder onBuildText(Company company) {
								SpannableStringBuilder builder = new SpannableStringBuilder();
								builder.append("[");
								builder.append(WUtils.getString(R.string.clientmanage_nearby_client));
								builder.append("]");
								// The bracketed label is drawn in a light gray and the company
								// name in white, to suit the dark background.
								builder.setSpan(new ForegroundColorSpan(0xffd5d8e1), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							    builder.append(" ");
							    int start = builder.length();
							    builder.append(company.company);
							    builder.setSpan(WUtils.buildForegroundColorSpan(R.color.white), 
							    		start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								return builder;
							}
						});
						mFieldsItem.setNearbyClientShower(fillPlugin);
						mActivity.registerIdPlugin(mFieldsItem.getId(), fillPlugin);
					}
				}
			});
		}
		
	}
}
