/*
 * Shows a pop-up screen for one client record passed in the launching intent, with its company
 * name, call and navigate actions, and a three-column grid of work functions that can be started
 * for that client. onCreate asks the plugins registered for the current function id which
 * functions they contribute, filters and orders them, and feeds them through CommonAdapter into a
 * GridAdapterWrapper on the list view. A grid tap launches the chosen function with the client's
 * id, name and location.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLatLng;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientManageDetailDoWorkActivity extends BaseActivity 
					implements View.OnClickListener,GridAdapterWrapper.OnGridItemClickListener{
	
	public static final String EXTRA_CLIENT_MANAGE = "client_manage";
	
	@ViewInject(idString="ivClose")
	ImageView mImageViewClose;
	@ViewInject(idString="tvCall")
	TextView mTextViewCall;
	@ViewInject(idString="tvCompany")
	TextView mTextViewCompany;
	@ViewInject(idString="tvNavigate")
	TextView mTextViewNavigate;
	
	@ViewInject(idString="lv")
	ListView mListView;
	
	private ClientManage mClientManage;
	private CommonAdapter mAdapter;
	/**
	 * Filled in onCreate from plugin-supplied activity classes, keyed by work function id.
	 */
	private HashMap<String,Class<?>> mMapFunIdToWorkClass = new HashMap<String, Class<?>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.stay);	
		
		// Binds the @ViewInject fields from the layout set in onInitAttribute, so it must run
		// before any of those views are touched below.
		FinalActivity.initInjectedView(this);
		
		mClientManage = (ClientManage) getIntent().getSerializableExtra(EXTRA_CLIENT_MANAGE);
		
		mTextViewCompany.setText(mClientManage.company);
		mTextViewCall.setOnClickListener(this);
		mTextViewNavigate.setOnClickListener(this);
		mImageViewClose.setOnClickListener(this);
		
		mAdapter = new CommonAdapter();
		String funId = WUtils.getFunId(this);
		List<ClientWorkExecutePlugin> listPlugin = FunctionManager.getFunIdPlugins(funId, ClientWorkExecutePlugin.class);
		List<FunctionInfo> listFunctionInfos = new ArrayList<FunctionInfo>();
		
		// A function is kept only when the plugin returns a non-empty id, the application knows
		// that id, and the client has passed verification or the plugin ignores verification. Two
		// plugins returning the same id add it to the list twice, while the map keeps the last
		// class put.
		for(ClientWorkExecutePlugin p:listPlugin){
			String id = p.getExecuteWorkFunId(funId);
			if(TextUtils.isEmpty(id) == false){
				FunctionInfo funcInfo = WQApplication.getFunctionInfo(id);
				if(funcInfo != null){
					if(mClientManage.isVerifyPass() || p.ignoreVerify()){
						listFunctionInfos.add(funcInfo);
						
						Class<?> cls = p.getExecuteWorkActivityClass(funId);
						if(cls != null){
							mMapFunIdToWorkClass.put(id, cls);
						}
					}
				}
			}
		}
		
		// fixed display order of function ids; unknown ids go last
		final ArrayList<String> sorts = new ArrayList<String>();
		sorts.add("8");
		sorts.add("25");
		sorts.add("12");
		sorts.add("22");
		sorts.add("23");
		sorts.add("18");
		// Collections.sort is stable, so ids outside the list compare equal (MAX_VALUE minus
		// MAX_VALUE is 0) and keep plugin order. Example: "12" has index 2 and "8" index 0, so
		// compare returns 2 and "8" sorts first; indexes are never negative, so the subtraction
		// cannot overflow.
		Collections.sort(listFunctionInfos, new Comparator<FunctionInfo>(){

			@Override
			public int compare(FunctionInfo arg0, FunctionInfo arg1) {
				int nIndex0 = sorts.indexOf(arg0.getId());
				int nIndex1 = sorts.indexOf(arg1.getId());
				
				if(nIndex0 < 0){
					nIndex0 = Integer.MAX_VALUE;
				}
				if(nIndex1 < 0){
					nIndex1 = Integer.MAX_VALUE;
				}
				
				return nIndex0 - nIndex1;
			}
			
		});
		mAdapter.replaceAll(listFunctionInfos);
		
		GridAdapterWrapper gridAdapterWrapper = new GridAdapterWrapper(mAdapter, 3);
		
		Drawable d = getResources().getDrawable(R.drawable.main_floder_1);
		// Splits the width left after the 50 dip and three icon widths into four gaps: before,
		// between and after the columns. Example: a 1080 px screen, 150 px for the dip value and
		// 200 px icons give (1080 - 150 - 600) / 4 = 82 px; a negative result is clamped to 0.
		int space = (XApplication.getScreenWidth() - WUtils.dipToPixel(50) - d.getIntrinsicWidth() * 3) / 4;
		if(space < 0){
			space = 0;
		}
		gridAdapterWrapper.setHorizontalSpace(space);
		gridAdapterWrapper.setOnGridItemClickListener(this);
		
		mListView.setAdapter(gridAdapterWrapper);
	}
	
	public static void launch(Activity activity,ClientManage clientManage){
		// A null client is dropped without starting the screen, which onCreate relies on because
		// it reads the extra without a null check.
		if(clientManage == null){
			return;
		}else{
			Bundle b = new Bundle();
			b.putSerializable(EXTRA_CLIENT_MANAGE, clientManage);
			SystemUtils.launchActivity(activity, ClientManageDetailDoWorkActivity.class, b);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.clientmanage_activity_dowork;
		baseAttribute.mHasTitle = false;
	}

	@Override
	public void finish() {
		super.finish();
		// Paired with the fade-in set in onCreate so the screen fades out on close.
		overridePendingTransition(R.anim.stay, R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvCall){
			if(mClientManage == null || mClientManage.contact_json == null){
				ToastManager.getInstance(this).show(R.string.clientmanage_detail_do_work_no_call);
			}else{
				// The cellphone is preferred and the telephone is used only when the cellphone is
				// empty; with neither set, the same no-call toast as for a missing contact
				// appears.
				if(TextUtils.isEmpty(mClientManage.contact_json.cellphone) == false){
					WUtils.showClickPhoneDialog(this, mClientManage.contact_json.cellphone);
				}else if(TextUtils.isEmpty(mClientManage.contact_json.telephone) == false){
					WUtils.showClickPhoneDialog(this, mClientManage.contact_json.telephone);
				}else{
					ToastManager.getInstance(this).show(R.string.clientmanage_detail_do_work_no_call);
				}
			}
		}else if(id == R.id.tvNavigate){
			if(mClientManage != null){
				// Route planning is requested only for coordinates that pass isLocationEffective.
				if(WUtils.isLocationEffective(mClientManage.lat, mClientManage.lng)){
					WUtils.requestRoutePlanning(this, null, new XLatLng(mClientManage.lat, mClientManage.lng), mClientManage.location);
				}else{
					mToastManager.show(R.string.clientmanage_no_location);
				}
			}else{
				mToastManager.show(R.string.locating);
			}
		}else if(id == R.id.ivClose){
			finish();
		}
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper arg0, View arg1, int position) {
		Object obj = mAdapter.getItem(position);
		if(obj instanceof FunctionInfo){
			FunctionInfo funcInfo = (FunctionInfo) obj;
			Bundle b = new Bundle();
			// Launched functions receive the client id, name, a can_modify flag set to true, and
			// the coordinates with location text.
			b.putString("cli_id", mClientManage.getId());
			b.putString("cli_name", mClientManage.company);
			b.putBoolean("can_modify", true);
			b.putSerializable("cli_ll", new SerializableLatLng(mClientManage.lat, mClientManage.lng, mClientManage.location));
			
			// A class supplied by a plugin wins; without one, FunUtils.launchFillActivity opens
			// the generic screen for that function id.
			Class<?> cls = mMapFunIdToWorkClass.get(funcInfo.getId());
			if(cls == null){
				FunUtils.launchFillActivity(this, funcInfo.getId(), b);
			}else{
				FunUtils.launchActivity(this, funcInfo.getId(), cls, b);
			}
		}
	}
	
	private class CommonAdapter extends SetBaseAdapter<FunctionInfo>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.main_functioninfo);
				// The unread views are hidden only when a row is inflated; recycled rows were
				// hidden when first created.
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.hide(R.id.tvUnread);
				holder.hide(R.id.ivUnread);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			View vFolder = convertView.findViewById(R.id.viewFolder);
			ImageView ivFolder = (ImageView) vFolder.findViewById(R.id.ivFolder);
			
			FunctionInfo funcInfo = (FunctionInfo) getItem(position);
			// If resolving the background or icon throws, the cell falls back to the default
			// folder background with no icon, so one bad function does not break the grid.
			try{
				vFolder.setBackgroundResource(FunUtils.getFunctionBg(funcInfo.getFolderIcon()));
				ivFolder.setImageResource(FunUtils.getSolidFunIcon(funcInfo.getId()));
			}catch(Exception e){
				e.printStackTrace();
				vFolder.setBackgroundResource(R.drawable.main_floder_1);
				ivFolder.setImageDrawable(null);
			}
			tvName.setText(FunUtils.getFunName(funcInfo.getId()));
			return convertView;
		}
		
	}
}
