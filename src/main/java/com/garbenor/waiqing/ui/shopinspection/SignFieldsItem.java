/*
 * Provides a form field that records the arrival and leave sign-ins of a store visit inside
 * FillActivity. SignFieldsItem builds an adapter row drawn by SignViewProvider and a
 * FillActivityPlugin that handles its taps. The plugin launches StoreSignActivity for signing and
 * StoreSignDetailActivity for viewing. It stores the returned data as a SignInfo in the activity's
 * DataContext under this item's id. Signing needs a client picked in the field named by
 * mClientFieldsId, and leaving also needs the item to be non-empty; otherwise a dialog offers the
 * missing step.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.dialog.SimpleDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.ColorMatrixBitmapDrawable;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SignFieldsItem extends FieldsItem {
    
    /**
     * Registered by the constructor; it maps saved Propertys into a DataContext with an empty id
     * whose item is a SignInfo, the type the rest of this class reads back.
     */
    static class SignInfoValuesDataContextCreater implements ValuesDataContextCreator{

		@Override
		public DataContext createDataContext(Propertys propertys) {
			DataContext dataContext = new DataContext("");
			dataContext.setItem(propertys.toObject(SignInfo.class));
			return dataContext;
		}
    }
    
    /**
     * Sign data for one visit, filled from JSON; a time of 0 means that side is unsigned, which is
     * how onCheckEmpty, getView and updateSignInfo decide what to show.
     */
    public static class SignInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public String arrive_shop_loc;
        public long arrive_shop_time;
        public String arrive_shop_offset;
        public String leave_shop_loc;
        public long leave_shop_time;
        public String leave_shop_offset;//离店后距离
        /**
         * listItem tells the JSON parser the element type of the list; the default is an empty
         * list rather than null.
         */
        @JsonAnnotation(listItem = String.class)
        public List<String> pic = Collections.emptyList();;
        
        public boolean hasArrivalOffset() {
        	return hasOffset(arrive_shop_offset);
        }
        
        public boolean hasLeaveOffset() {
        	return hasOffset(leave_shop_offset);
        }

        @JsonAnnotation(listItem = CustomFields.class)
        public List<CustomFields> ext_field = Collections.emptyList();//客户自定义
        @JsonAnnotation(listItem = CustomFields.class)
        public List<CustomFields> ext_field_leave = Collections.emptyList();//离店客户自定义字段
    }
    
    // "-1" means the offset is unknown
    static boolean hasOffset(String offset) {
    	return !TextUtils.isEmpty(offset) && !"-1".equals(offset);
    }
    
    /**
     * Called when a sign result arrives while the patrol params provider still has no pat_cli_id,
     * with the returned map's "id" value and the whole map.
     */
    static public interface OnPatCliIdListener{
        public void onPatCliIdCreated(String pat_cli_id, HashMap<String, String> data);
    }
    
    /**
     * Ties this field into FillActivity: one object is the click listener for the row's views, the
     * empty checker, the launch provider and the handler for the sign screen's result; mActivity
     * is the FillActivity it is attached to.
     */
    private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
    		implements DataContextEmptyChecker, View.OnClickListener, FillActivity.InfoItemLaunchProvider,
    		FillActivity.LaunchActivityResultHandler, FillActivity.CheckShowCancelFillDialogPlugin,
    		FillActivity.LaunchInfoItemPreConditionHandler{
        
        
        @Override
        protected void onAttachActivity(FillActivity activity) {
            super.onAttachActivity(activity);
            // Starts locating as soon as the plugin attaches, so a current location may be ready
            // to pass on by the time the user taps to sign.
            activity.requestLocate();
        }
        
        @Override
        public boolean onCheckEmpty(DataContext dataContext) {
            if(dataContext == null){
                return true;
            }
            SignInfo signInfo = dataContext.getItem(SignInfo.class);
            if(signInfo == null){
                return true;
            }
            // Only the arrival time decides emptiness: with arrive_shop_time 0 the item is empty
            // even if other fields are set, and any positive time makes it filled.
            return !(signInfo.arrive_shop_time > 0);
        }

        @Override
        public void onLaunch(FillActivity.InfoItemLaunchInfo launchinfo, InfoItemAdapter.InfoItem item, View view,
                FillActivity activity) {
            // Launches that come from form setup or a plain click do nothing here; other launch
            // sources go straight to arrival signing once a client is chosen.
            if(mActivity.isLaunchFromInit() || mActivity.isLaunchFromClick()){
                return;
            }
            if(checkClientEmpty()){
                return;
            }
            requestSign(StoreSignActivity.TAG_SIGN_IN);
        }
        
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.viewArrival){
                if(checkClientEmpty()){
                    return;
                }
                requestSign(StoreSignActivity.TAG_SIGN_IN);
            }else if(v.getId() == R.id.viewLeave){
                // Leave signing stops here, with a dialog already shown, when the client is
                // missing or the item still counts as empty.
                if(onHandleLaunchInfoItemPreCondition(SignFieldsItem.this.getId())){
                    return;
                }
                requestSign(StoreSignActivity.TAG_SIGN_OUT);
            }else if(v.getId() == R.id.viewArrivalInfo){
                launchSignDetailActivity(StoreSignActivity.TAG_SIGN_IN);
            }else if(v.getId() == R.id.viewLeaveInfo){
                launchSignDetailActivity(StoreSignActivity.TAG_SIGN_OUT);
            }
        }
        
        private void requestSign(String point_type) {
            launchSignActivity(point_type);
        }
        
        @Override
        public boolean onHandleLaunchInfoItemPreCondition(String fieldsItemId) {
            if(checkClientEmpty()){
                return true;
            }
            
            if(mActivity.checkEmpty(SignFieldsItem.this.getId())){
                WUtils.showBtnReverseDialog(
                        (BaseActivity)mActivity, R.string.store_arrival_sign, R.string.no,
                        R.string.store_dialog_msg_sign, new SimpleDialogClickListener(DialogInterface.BUTTON_NEGATIVE) {
							@Override
							public void onBtnClicked(DialogInterface dialog) {
								// The dialog's callback goes straight to arrival signing, which
								// still requires isSelf.
								requestSign(StoreSignActivity.TAG_SIGN_IN);
							}
						});
                return true;
            }
            return false;
        }
        
        public boolean checkClientEmpty() {
            // A missing client DataContext means no client was picked; the dialog's callback
            // launches the client field item through requestLaunchInfoItem.
            if(mActivity.getDataContext(mClientFieldsId) == null){
                WUtils.showBtnReverseDialog(
                        (BaseActivity)mActivity, R.string.clientmanage_choose_client, R.string.no,
                        R.string.store_dialog_msg_choose_client, new SimpleDialogClickListener(DialogInterface.BUTTON_NEGATIVE) {
							@Override
							public void onBtnClicked(DialogInterface dialog) {
								mActivity.requestLaunchInfoItem(mClientFieldsId, null);
							}
						});
                return true;
            }
            return false;
        }
        
        public void launchSignActivity(String point_type) {
            // Non-local users get no sign screen; the call returns silently.
            if(isSelf()){
            	// Callers run checkClientEmpty first, so the client DataContext exists; its
            	// SerializableLatLng item and the patrol params go into the bundle, then the
            	// current location is added.
            	Bundle bundle = StoreSignActivity.buildLaunchBudle(point_type,
                        mActivity.getDataContext(mClientFieldsId).getItem(SerializableLatLng.class),
                        mPatrolParamsProvider.getPatrolParams());
            	StoreSignActivity.buildLocationValues(bundle, 
                		mActivity.getCurrentLocation());
                // The request code is tied to this item's id in the activity, and the result comes
                // back through onLaunchActivityResult.
                SystemUtils.launchActivityForResult(mActivity, StoreSignActivity.class, bundle, 
                        mActivity.getInfoItemLaunchInfoRequestCode(SignFieldsItem.this.getId()));
            }
        }
        public void launchSignDetailActivity(String point_type) {
            DataContext cli_dataContext = mActivity.getDataContext(mClientFieldsId);
            // A fresh DataContext takes the client's id and display text but holds the sign
            // object, so the detail screen gets both in one value; the client's own object goes
            // separately as cli_location, and nothing opens while no sign data exists.
            DataContext dataContext = new DataContext(cli_dataContext.getId(), cli_dataContext.showString);
            DataContext sign_dataContext = mActivity.getDataContext(SignFieldsItem.this.getId());
            if(sign_dataContext != null){
                dataContext.setItem(sign_dataContext.getObject());
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", dataContext);
                bundle.putSerializable("cli_location", cli_dataContext.getObject());
                bundle.putString("type", point_type);
                SystemUtils.launchActivity(mActivity, StoreSignDetailActivity.class, bundle);
            }
        }
        
        public boolean isSelf() {
            // Compares the uid extra of the activity's launch intent with the local user; both
            // signing and the button colours in the row depend on it.
            return IMKernel.isLocalUser(mActivity.getIntent().getStringExtra("uid"));
        }

        @Override
        public boolean onLaunchActivityResult(Intent data) {
            mActivity.setResult(Activity.RESULT_OK);
            HashMap<String, String> signMap = (HashMap<String, String>) data.getSerializableExtra("sign");
            // The listener fires only while no pat_cli_id exists, handing on the record id from
            // the sign result; once the provider returns a non-empty id, later results skip it.
            if(TextUtils.isEmpty(mPatrolParamsProvider.getPatCliId()) && mOnPatCliIdListener != null){
                mOnPatCliIdListener.onPatCliIdCreated(signMap.get("id"), signMap);
            }
            DataContext dataContext = mActivity.getDataContext(SignFieldsItem.this.getId());
            if(dataContext == null){
                dataContext = new DataContext("");
            }
            // First result: a new SignInfo is built from the map; a parse failure is printed and
            // the DataContext is still stored, just without an item.
            if(dataContext.getObject() == null){
                try {
                    JSONObject json = JsonParseUtils.safePutMapToJsonObject(null, signMap);
                    SignInfo signInfo = JsonParseUtils.buildObject(SignInfo.class, json);
                    dataContext.setItem(signInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Later results, such as a sign-out after arrival, are parsed into the existing
                // SignInfo object rather than replacing it.
                SignInfo signInfo = dataContext.getItem(SignInfo.class);
                JSONObject json = JsonParseUtils.safePutMapToJsonObject(null, signMap);
                JsonParseUtils.parseAll(json, signInfo);
            }
            // Stores the data under this item's id and asks the activity to update the UI.
            mActivity.setDataContextUpdateUI(SignFieldsItem.this.getId(), dataContext);
            return true;
        }
        
        @Override
        public boolean onCheckShowCancelFillDialog() {
            // This item never asks for the cancel-fill dialog.
            return false;
        }
    }
    
    /**
     * Draws the two-part sign row; every clickable view forwards to the listener passed in, which
     * tells them apart by view id.
     */
    private class SignViewProvider implements InfoItemAdapter.FillItemViewProvider{

        private View.OnClickListener mOnClickListener;
        
        public SignViewProvider(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }
        
        @Override
        public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView, ViewGroup parent,
                InfoItemAdapter infoItemAdapter) {
            if(convertView == null){
                convertView = SystemUtils.inflate(parent.getContext(), R.layout.shopinspection_fields_sign);
                // Listeners are attached only when inflating; a recycled convertView already
                // carries them.
                convertView.setOnClickListener(mOnClickListener);
                SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
                viewHolder.findView(R.id.viewArrival).setOnClickListener(mOnClickListener);
                viewHolder.findView(R.id.viewLeave).setOnClickListener(mOnClickListener);
                viewHolder.findView(R.id.viewArrivalInfo).setOnClickListener(mOnClickListener);
                viewHolder.findView(R.id.viewLeaveInfo).setOnClickListener(mOnClickListener);
            }
            SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
            // No data at all: both sign buttons show, arrival red and leave gray, with the info
            // and unsigned views hidden.
            if(infoItem.mDataContext == null){
                viewHolder.setVisible(R.id.viewArrivalInfo, View.GONE);
                viewHolder.setVisible(R.id.viewLeaveInfo, View.GONE);
                viewHolder.setVisible(R.id.viewArrival, View.VISIBLE);
                viewHolder.setVisible(R.id.viewLeave, View.VISIBLE);
                viewHolder.setVisible(R.id.viewUnArrival, View.GONE);
                viewHolder.setVisible(R.id.viewUnLeave, View.GONE);
                viewHolder.findView(R.id.viewArrival).setBackgroundResource(R.drawable.btn2_oval_red);
                viewHolder.findView(R.id.viewLeave).setBackgroundResource(R.drawable.btn2_oval_gray);
            }else{
                SignInfo signInfo = infoItem.mDataContext.getItem(SignInfo.class);
                updateSignInfo(viewHolder, signInfo.arrive_shop_time, signInfo.arrive_shop_offset, R.id.viewArrival,
                        R.id.viewArrivalInfo, R.id.viewUnArrival, R.id.tvUnArrival, 
                        R.drawable.btn2_icon_arrive, R.id.tvArrivalTime, R.id.tvArrivalOffset);
                updateSignInfo(viewHolder, signInfo.leave_shop_time, signInfo.leave_shop_offset, R.id.viewLeave,
                        R.id.viewLeaveInfo, R.id.viewUnLeave, R.id.tvUnLeave,
                        R.drawable.btn2_icon_leave, R.id.tvLeaveTime, R.id.tvLeaveOffset);
                // For the local user the leave button turns red only once arrival is signed,
                // overriding the red that updateSignInfo sets for an unsigned side; for example,
                // arrive 0 and leave 0 gives a gray leave button, while arrive above 0 and leave 0
                // gives a red one.
                if(mFillPlugin.isSelf()){
                    viewHolder.findView(R.id.viewLeave).setBackgroundResource(
                            signInfo.arrive_shop_time > 0 ? R.drawable.btn2_oval_red : R.drawable.btn2_oval_gray);
                }
            }
            return convertView;
        }
        
        /**
         * There are three states. Signed (time > 0) shows the time and an optional offset.
         * Unsigned for the local user shows the red button. Unsigned for others shows the idUnInfo
         * view with its icon drawn through ColorMatrixBitmapDrawable. The formatted time goes into
         * idTvTime.
         */
        public void updateSignInfo(SimpleViewHolder viewHolder, long time, String offset, int idBtn, int idInfo, int idUnInfo, int tvUnInfo,
                int drawableIdUnInfo, int idTvTime, int idTvOffset){
            if(time > 0){
                viewHolder.setVisible(idUnInfo, View.GONE);
                viewHolder.setVisible(idInfo, View.VISIBLE);
                viewHolder.setVisible(idBtn, View.GONE);
                String date = DateFormatUtils.formatBarsYMdHm(time);
                viewHolder.setText(idTvTime, date);
                // The offset text is the distance label, then the raw value, then the unit string;
                // it is hidden whenever hasOffset rejects the value.
                if(hasOffset(offset)) {
                	viewHolder.setVisible(idTvOffset, View.VISIBLE);
                	viewHolder.setText(idTvOffset, WUtils.getString(R.string.clientvisit_dis) + offset + WUtils.getString(R.string.mi));
                } else {
                	viewHolder.setVisible(idTvOffset, View.GONE);
                }
            }else{
                viewHolder.setVisible(idInfo, View.GONE);
                if(mFillPlugin.isSelf()){
                    viewHolder.setVisible(idUnInfo, View.GONE);
                    viewHolder.setVisible(idBtn, View.VISIBLE);
                    viewHolder.findView(idBtn).setBackgroundResource(R.drawable.btn2_oval_red);
                }else{
                    viewHolder.setVisible(idUnInfo, View.VISIBLE);
                    viewHolder.setVisible(idBtn, View.GONE);
                    // The background is cleared and the icon is set again on each bind, because a
                    // recycled view may come from another state.
                    viewHolder.findView(idUnInfo).setBackgroundResource(0);
                    ((TextView)viewHolder.findView(tvUnInfo)).
                        setCompoundDrawablesWithIntrinsicBounds(null, 
                                new ColorMatrixBitmapDrawable(drawableIdUnInfo, 0xffaaaaaa), null, null);
                }
            }
        }
        
    }
    
    /**
     * Id of the client field whose DataContext must exist before signing; its item supplies the
     * client's SerializableLatLng.
     */
    private String mClientFieldsId;
    /**
     * Supplies the patrol params for the sign screen and the current pat_cli_id.
     */
    private PatrolParamsProvider mPatrolParamsProvider;
    private OnPatCliIdListener mOnPatCliIdListener;
    /**
     * Created in onBuildFillItem; the view provider and isSelf checks use it, so rows must not be
     * drawn before that call.
     */
    private FillActivityPlugin mFillPlugin;

    public SignFieldsItem(String signFieldsItemId, String clientFieldsItemId, 
    		PatrolParamsProvider provider, OnPatCliIdListener listener) {
        super(signFieldsItemId);
        mClientFieldsId = clientFieldsItemId;
        setValuesDataContextCreator(new SignInfoValuesDataContextCreater());
        mPatrolParamsProvider = provider;
        mOnPatCliIdListener = listener;
    }
    
    @Override
    public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
        // One plugin serves as the row's click listener, id plugin and launch provider, so all of
        // them share its state and mActivity.
        mFillPlugin = new FillActivityPlugin();
        
        InfoItemAdapter.InfoItem infoItem = buildInfoItem(ItemUIType.Fill).
                viewProvider(new SignViewProvider(mFillPlugin));
        new FillActivity.FillItemBuilder(infoItem)
            .idPlugin(mFillPlugin)
            .launchProvider(mFillPlugin)
            .build(adapter, activity);
    }

}
