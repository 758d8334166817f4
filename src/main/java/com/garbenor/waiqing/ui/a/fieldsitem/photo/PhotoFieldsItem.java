package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A photo field: the value is the photo url list (the DataContext's item), sent as an array of urls
 */
public class PhotoFieldsItem extends FieldsItem{
	
	/**
	 * Puts the photo list into the DataContext; id and text stay
	 */
	public static DataContext buildFindResult(DataContext dc,Collection<String> photos){
		dc.setItem(photos == null ? new ArrayList<String>() : new ArrayList<String>(photos));
		return dc;
	}
	
	public static DataContext buildFindResult(Collection<String> photos){
		return buildFindResult(new DataContext("", ""), photos);
	}
	
	@SuppressWarnings("unchecked")
	public static List<String> getPhotos(DataContext dc){
		if(dc != null){
			Serializable item = dc.getObject();
			if(item instanceof List){
				return (List<String>) item;
			}
		}
		return Collections.emptyList();
	}
	
	public static boolean isEmpty(DataContext dc){
		return getPhotos(dc).isEmpty();
	}
	
	private String mHttpKey;
	private UIParam mUIParam;
	private PhotoFillItemHandler mPhotoFillItemHandler;
	private boolean mCodePhoto;

	public PhotoFieldsItem(String id) {
		super(id);
		setName(WUtils.getString(R.string.photo));
	}
	
	public PhotoFieldsItem setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public String getHttpKey(){
		return mHttpKey == null ? getId() : mHttpKey;
	}
	
	public PhotoFieldsItem setUIParam(UIParam uiParam){
		mUIParam = uiParam;
		return this;
	}
	
	/**
	 * @param addPhotoText whether the "add photo" text shows
	 */
	public PhotoFieldsItem setUIParam(boolean addPhotoText){
		return setUIParam(new UIParam().setAddPhotoText(addPhotoText));
	}
	
	public UIParam getUIParam(){
		if(mUIParam == null){
			mUIParam = new UIParam();
		}
		return mUIParam;
	}
	
	public PhotoFieldsItem setMaxCount(int maxCount){
		getUIParam().setMaxCount(maxCount);
		return this;
	}
	
	/**
	 * Camera only, no choosing from the gallery
	 */
	public PhotoFieldsItem setCodePhoto(boolean codePhoto){
		mCodePhoto = codePhoto;
		return this;
	}
	
	public boolean isCodePhoto(){
		return mCodePhoto;
	}
	
	public PhotoFieldsItem setPhotoFillItemHandler(PhotoFillItemHandler handler){
		mPhotoFillItemHandler = handler;
		return this;
	}
	
	/**
	 * Reads the photo url array under the field id
	 */
	public PhotoFieldsItem setSimplePhotoValuesDataContextCreator(){
		setValuesDataContextCreator(new PhotoValuesDataContextCreator(getId()));
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		PhotoFillItemHandler handler = mPhotoFillItemHandler == null ? new PhotoFillItemHandler() : mPhotoFillItemHandler;
		UIParam uiParam = getUIParam();
		handler.setHttpKey(getHttpKey()).setMaxCount(uiParam.mMaxCount);
		if(uiParam.mOnDelListener == null){
			uiParam.setOnDelListener(handler);
		}
		if(uiParam.mOnGridItemClickListener == null){
			uiParam.setOnGridItemClickListener(handler);
		}
		if(getDataContext() != null){
			getFillInfoBuilder().defaultFindResult(getDataContext());
		}
		new FillActivity.FillItemBuilder(buildFillInfoItem(activity.getItemUIType()), getFillInfoBuilder())
			.launchProvider(handler)
			.httpProvider(handler)
			.idPlugin(handler)
			.build(adapter, activity);
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItem item = super.onBuildInfoItem(itemUIType);
		UIParam uiParam = getUIParam();
		if(itemUIType.isDetail() && uiParam.mOnGridItemClickListener == null){
			uiParam.setOnGridItemClickListener(new DetailPhotoClickListener());
		}
		item.extra(uiParam);
		if(item.mViewProvider == null){
			item.viewProvider(itemUIType.getPhotoItemViewProvider(uiParam.mPhotoAdapterCreator));
		}
		return item;
	}
}
