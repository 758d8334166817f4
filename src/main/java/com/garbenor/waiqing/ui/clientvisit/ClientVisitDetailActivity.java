/*
 * Shows one client visit record as a read-only detail screen. onCreate stores the detail id, then
 * registers the runner that loads the record as a ClientVisit, wired to the visit URLs of the
 * current function id. onAddFieldsItem declares the rows in display order. Each row turns server
 * properties into a DataContext through a creator, and an optional updater renders that context
 * into its InfoItem. The visit-count, reporter, time and comment rows go to the bottom section. A
 * pull-down refresh re-pushes the detail event with the stored id.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.SimpleGetDetailExRunner;
import com.garbenor.waiqing.ui.a.comment.CommentHandler;
import com.garbenor.waiqing.ui.a.comment.SimpleCommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.common_modules.VisitAndClientLocationInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.CommentFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem.DataContextSetter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem.InfoItemBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.StringFormatValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationItemUpdater;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientVisitDetailActivity extends DetailActivity{

	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is already set for any override the base creation
		// calls; the comment row built in onAddFieldsItem is handed this id.
		mId = FunUtils.getDetailId(this);
		super.onCreate(savedInstanceState);
		
		// The URL provider is looked up by function id, so the same screen serves every function
		// that uses client visits and binds that function's modify event.
		bindUpdateEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitModify);
		new SimpleGetDetailExRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitDetail,
				ClientVisit.class).register();
		
		// Delete is added before initDefaultTabButton and hidden straight after, so the tab bar
		// holds the item but the screen opens without it.
		getTabButtonAdapter().addItem(R.string.delete, R.drawable.tab2_btn_del);
		initDefaultTabButton();
		
		getTabButtonAdapter().hideItem(R.string.delete);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The title is the function's short name followed by the detail string.
		baseAttribute.mTitleText = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getShortName()
				+ getString(R.string.detail);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		
		// Reloads with the id captured in onCreate; without it the refresh would have no record to
		// fetch.
		pushEventRefresh(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitDetail, mId);
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), "name")
		.setInfoItemUpdater(new InfoItemUpdater() {
			
			@Override
			public boolean onUpdateInfoItem(InfoItem item, DataContext object) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				// A missing is_star key counts as false, and the name is then shown with no icon.
				boolean isStar = object.getBooleanValue("is_star",false);
				if(isStar){
					// placeholder character replaced by the star icon
					ssb.append("#");
					// The span covers only the one placeholder character (0 to 1).
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps the name appended afterwards outside the
					// image. For is_star true and name "Acme", the text is "#Acme" and only "#"
					// becomes the star.
					ssb.setSpan(new ImageSpan(ClientVisitDetailActivity.this.getApplicationContext(), R.drawable.visit_icon_star_s,
							DynamicDrawableSpan.ALIGN_BASELINE), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ssb.append(object.showString);
				
				item.info(ssb);
				return true;
			}
		}).addValuesDataContextSetter(new DataContextSetter() {
			
			@Override
			public void onSetDataContext(DataContext dataContext, Propertys propertys) {
				// Copies the server flag into the row's context; the updater above reads it back
				// from there.
				dataContext.setValue("is_star", propertys.getBooleanValue("is_star"));
			}
		}).addToBuild(this);
		new SimpleFieldsItem("location",R.string.clientvisit_location).setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys propertys) {
				String visit_location = propertys.getStringValue("visit_location");
				// The location text serves as both id and show string. The attached item holds the
				// visit coordinates as its first pair and the client coordinates as its second,
				// for the map click handler.
				DataContext dc = new DataContext(visit_location, visit_location);
				SerializableLatLng latlng = new SerializableLatLng(propertys.getDoubleValue("visit_lat"),
						 propertys.getDoubleValue("visit_lng"));
				latlng.setLocation2(propertys.getDoubleValue("cli_lat"),
						propertys.getDoubleValue("cli_lng"));
				dc.setItem(latlng);
				return dc;
			}
		}).setInfoItemBuilder(new InfoItemBuilder().infoItemChildViewClickHandler(
				new VisitAndClientLocationInfoItemChildViewClickHandler())).setInfoItemUpdater(new LocationItemUpdater(R.drawable.tab2_btn_map_b){

					@Override
					public boolean onUpdateInfoItem(InfoItem item, DataContext object) {
						// The base LocationItemUpdater runs first, then the info text is replaced
						// with the converted location string.
						super.onUpdateInfoItem(item, object);
						item.info(CommonUtils.getFuckLocation(object.showString));
						return true;
					}
		}).addToBuild(this);
		new SimpleFieldsItem("remark", R.string.visit_plan_remark).
			setSimpleValuesDataContextCreator().addToBuild(this);
		new SimpleFieldsItem("summary", R.string.clientvisit_summary).
			setSimpleValuesDataContextCreator().addToBuild(this);
		new SimpleFieldsItem("next_visit_time",R.string.visit_plan_next_time).
			setValuesDataContextCreator(new TimeValuesDataContextCreator("next_visit_time")).
			addToBuild(this);
		new PhotoFieldsItem("photo").setSimplePhotoValuesDataContextCreator().addToBuild(this);
		
		new LocationFieldsItem("cli_location").
			setSimpleValuesDataContextCreator().setInfoItemUpdater(new InfoItemUpdater() {
			
			@Override
			public boolean onUpdateInfoItem(InfoItem item, DataContext object) {
				item.info(CommonUtils.getFuckLocation(object.showString));
				return true;
			}
		}).addToBuild(this);
		// The row id is "acc", but its value comes from the "deviation" property.
		new SimpleFieldsItem("acc", R.string.clientvisit_dis).
			setValuesDataContextCreator(new SimpleValuesDataContextCreator("deviation")).
			setInfoItemUpdater(new InfoItemUpdater() {
				
				@Override
				public boolean onUpdateInfoItem(InfoItem item, DataContext object) {
					// The R.string.mi suffix is added only when there is a value; with an empty
					// value the row's info is left unchanged.
					if(!TextUtils.isEmpty(object.showString)){
						item.info(object.showString + WUtils.getString(R.string.mi));
					}
					return true;
				}
			}).
			addToBuild(this);
		new SimpleFieldsItem("visit_time",R.string.clientvisit_visit_nums).
			setInfoItemBuilder(new InfoItemBuilder().showArrow(true)).
			setValuesDataContextCreator(new StringFormatValuesDataContextCreator("visit_num", 
					R.string.clientvisit_visit_times){
				
				@Override
				public DataContext createDataContext(Propertys propertys) {
					// Adds the client id and name (read from "name") to the formatted visit count
					// so the click handler registered below can open that client's visits.
					DataContext dataContext = super.createDataContext(propertys);
					dataContext.setValue("cli_id", propertys.getStringValue("cli_id"));
					dataContext.setValue("cli_name", propertys.getStringValue("name"));
					return dataContext;
				}
			}).
			addToBuildBottom(this);
		// Binds the click handler to the "visit_time" row id.
		registerIdPlugin("visit_time", new VisitNumInfoItemClickHandler(WUtils.getFunId(this)));
		new SimpleFieldsItem("uid",R.string.report_uname).
			setValuesDataContextCreator(new SimpleValuesDataContextCreator("uname")).
			addToBuildBottom(this);
		new SimpleFieldsItem("time",R.string.report_time).
			setValuesDataContextCreator(new TimeValuesDataContextCreator("time")).
			addToBuildBottom(this);
		
		ClientVisitURL urlProvider = ClientVisitUtils.getUrlProvider(WUtils.getFunId(this));
		// Deleting a comment sends the record under "visit_id" and the comment under "comm_id".
		// The same handler instance backs both the edit plugin and the comment row.
		CommentHandler plugin = new CommentHandler(this, urlProvider.ClientVisitComment, urlProvider.ClientVisitCommentDel).
				setDelDataIdKey("visit_id").setDelCommentIdKey("comm_id");
		SimpleCommentEditActivityPlugin commentPlugin = new SimpleCommentEditActivityPlugin(plugin);
		registerPlugin(commentPlugin);
		new CommentFieldsItem("comm_num",mId,urlProvider.ClientVisitCommentList, 
				plugin, commentPlugin).addToBuildBottom(this);
		
	}

	
}
