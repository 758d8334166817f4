package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.activity.fun.FindReceiver;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

/**
 * Staff filter with id "staff" by default; it sends users under "uid" and departments under
 * "dept", with multiple choice on by default.
 */
public class StaffFilterItem extends SimpleFilterItem {

	private boolean mMultiChoose = true;
	private boolean mChooseDept;
	
	private String mUserHttpKey = "uid";
	private String mDeptHttpKey = "dept";
	
	private LookType mLookType;
	
	private boolean mUseDefaultValueByLookType;
	
	private boolean mIsFindChangeByLookType = true;
	
	public StaffFilterItem() {
		this("staff");
	}

	public StaffFilterItem(String id) {
		super(id, WUtils.getString(R.string.employee));
	}
	
	public StaffFilterItem setUseDefaultValueByLookType(){
		mUseDefaultValueByLookType = true;
		return this;
	}
	
	public StaffFilterItem setIsFindChangeByLookType(boolean changeByLookType){
		mIsFindChangeByLookType = changeByLookType;
		return this;
	}
	
	public StaffFilterItem setChooseDept(boolean choose){
		mChooseDept = choose;
		return this;
	}
	
	public StaffFilterItem setMultiChoose(boolean multi){
		mMultiChoose = multi;
		return this;
	}
	
	public StaffFilterItem setUserHttpKey(String key){
		mUserHttpKey = key;
		return this;
	}
	
	public StaffFilterItem setDeptHttpKey(String key){
		mDeptHttpKey = key;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> httpParams) {
		boolean isEmpty = true;
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			StringBuffer sb_user = new StringBuffer();
			StringBuffer sb_dept = new StringBuffer();
			// Users and departments are split by isDept and comma-joined with the trailing comma
			// dropped; for example, users 3 and 7 give uid = "3,7".
			List<BaseUser> list = dc.getItems(BaseUser.class);
			if(list.size() > 0){
				for(BaseUser user:list){
					if(user.isDept()){
						sb_dept.append(user.getId()).append(",");
					}else{
						sb_user.append(user.getId()).append(",");
					}
				}
				final int len = sb_user.length();
				if(len > 0){
					isEmpty = false;
					httpParams.put(mUserHttpKey, sb_user.substring(0, len-1));
				}
				final int len_dept = sb_dept.length();
				if(len_dept > 0){
					isEmpty = false;
					httpParams.put(mDeptHttpKey, sb_dept.substring(0, len_dept-1));
				}
			}else{
				// Without items, the context id itself is sent as the user value.
				isEmpty = TextUtils.isEmpty(dc.getId());
				if(!isEmpty){
					httpParams.put(mUserHttpKey, dc.getId());
				}
			}
		}
		// The look type's default value is used only when nothing else was put.
		if(isEmpty && mUseDefaultValueByLookType && mLookType != null
				&& mLookType instanceof LookTypeFSHStaffDefaultValueProtocol ){
			httpParams.put(mUserHttpKey, ((LookTypeFSHStaffDefaultValueProtocol)mLookType).getDefaultValue());
		}
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter infoItemAdapter) {
		if(!findStyle.onBuildStaffItem(this, infoItemAdapter)){
			super.onBuildFilterAdapter(findStyle, infoItemAdapter);
		}
	}

	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> map) {
		// Only the user key is read back, so department ids are not restored. Without "uname",
		// names come from the cache per id, e.g. "3,7" becomes "name3,name7".
		String id = map.get(mUserHttpKey);
		if(TextUtils.isEmpty(id)){
			return null;
		}
		String name = map.get("uname");
		if(TextUtils.isEmpty(name)){
			String[] ids = id.split(",");
			if(ids != null){
				StringBuilder sb = new StringBuilder();
				for(String userId:ids){
					sb.append(VCardProvider.getInstance().getCacheName(userId)).append(",");
				}
				if(sb.length() > 0){
					name = sb.substring(0, sb.length()-1);
				}
			}
		}
		return new DataContext(id, name);
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity a) {
		super.onAttachListActivity(a);
		if(mUseDefaultValueByLookType){
			// Only records the look type. The look-range item is matched by comparing its id to
			// the localized look_range string.
			a.registerPlugin(new FilterItem.FilterDataObserver() {
				@Override
				public void onFilterDataChanged(FilterItem item) {
					if(WUtils.getString(R.string.look_range).equals(item.getId())){
						DataContext dc = item.getCurrentFilterData();
						if(dc != null){
							LookType lookType = dc.getItem(LookType.class);
							if(lookType != null){
								mLookType = lookType;
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onAttachFindActivity(BaseActivity a) {
		super.onAttachFindActivity(a);
		a.registerPlugin(new FilterItem.FilterDataObserver() {
			@Override
			public void onFilterDataChanged(FilterItem item) {
				if(WUtils.getString(R.string.look_range).equals(item.getId())){
					DataContext dc = item.getCurrentFilterData();
					if(dc != null){
						LookType lookType = dc.getItem(LookType.class);
						if(lookType != null){
							onLookTypeChanged(lookType);
						}
					}
				}
			}
		});
		// The look range that the list holds was set before this screen listened: the picker follows it from the start (the row
		// opened nothing until a look range was tapped here).
		if(mIsFindChangeByLookType && getLaunchClass() == null && getListActivity() instanceof FindReceiver){
			for(FilterItem item : ((FindReceiver) getListActivity()).getAllFilterItems()){
				DataContext dc = WUtils.getString(R.string.look_range).equals(item.getId()) ? item.getCurrentFilterData() : null;
				if(dc != null && dc.getItem(LookType.class) != null){
					mLookType = null; // taken as the first look type: the staff chosen stays
					onLookTypeChanged(dc.getItem(LookType.class));
				}
			}
		}
	}
	
	/**
	 * 获取当前的看范围
	 */
	public LookType getCurLookType() {
		return mLookType;
	}

	protected boolean setCurLookType(LookType mCurLookType) {
	    // The first assignment keeps the current filter; a later change resets it to the default.
	    // Returns whether a reset happened.
	    boolean isReset = mLookType != null;
		mLookType = mCurLookType;
		if(isReset){
			setCurrentFilterData(buildDefaultDataContext());
		}
		return isReset;
	}

	protected void onLookTypeChanged(LookType lookType) {
	    if(mIsFindChangeByLookType){
	        setCurLookType(lookType);
	        // The protocol check comes before isAll and isSubordinate; a null staff activity hides
	        // the item.
	        if(lookType instanceof LookTypeStaffActivityProtocol){
	            LookTypeStaffActivityProtocol ltsp = (LookTypeStaffActivityProtocol) lookType;
	            Class<?> cls = ltsp.getStaffActivity();
	            if(cls == null){
	                hide();
	            }else{
	                show();
	                setLaunchClass(cls);
	                // Merged, so bundle keys from earlier look types remain.
	                putBundle(ltsp.getStaffActivityBundle());
	            }
	        }else if(lookType.isAll()){
	            show();
	            setLaunchClass(OrgActivity.class);
	        }else if(lookType.isSubordinate()){
	            show();
	            setLaunchClass(SubordinateActivity.class);
	        }else{
	            hide();
	        }
	    }else{
	        // With look-type switching off, the type is only recorded, with no reset or visibility
	        // change.
	        mLookType = lookType;
	    }
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		// Runs after "title" and "data" are set, so it can override them.
		WUtils.buildChooseBundle(bundle, mMultiChoose);
		bundle.putBoolean("departselect", mChooseDept);
	}
}
