package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.adapter.BlankViewProvider;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.NameColorProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.UIStyleProvider;
import com.garbenor.waiqing.adapter.InfoItemViewWrapperProvider;
import com.garbenor.waiqing.adapter.SimpleFillNameColorProvider;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProvider;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.view.DividerViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * How fields look: fill or display, and the ViewProvider each kind of field uses
 */
public class ItemUIType {
	
	private static final int Type_Fill = 1;
	private static final int Type_Detail = 2;
	private static final int Type_List = 3;
	
	public static final ItemUIType Fill = new ItemUIType(Type_Fill,false);
	public static final ItemUIType Detail = new ItemUIType(Type_Detail,false);
	public static final ItemUIType FillVersion2 = new ItemUIType(Type_Fill,true);
	public static final ItemUIType DetailVersion2 = new ItemUIType(Type_Detail,true);
	/**
	 * Shown in a list
	 */
	public static final ItemUIType Detail_list1 = new ItemUIType(Type_List,false);
	
	/**
	 * Build settings of a divider item
	 */
	public static class DividerFieldsBuilder{
		String mId;
		boolean mCanCollapse;
		boolean mSticky;
		List<InfoItem> mPreInfoItems = new ArrayList<InfoItem>();
		
		public DividerFieldsBuilder(String id){
			mId = id;
		}
		
		public String getId(){
			return mId;
		}
		
		public DividerFieldsBuilder setCanCollapse(boolean canCollapse){
			mCanCollapse = canCollapse;
			return this;
		}
		
		public boolean isCanCollapse(){
			return mCanCollapse;
		}
		
		public DividerFieldsBuilder setSticky(boolean sticky){
			mSticky = sticky;
			return this;
		}
		
		public boolean isSticky(){
			return mSticky;
		}
		
		/**
		 * Items to add before the divider
		 */
		public DividerFieldsBuilder addPreInfoItem(InfoItem item){
			mPreInfoItems.add(item);
			return this;
		}
		
		public List<InfoItem> getPreInfoItems(){
			return mPreInfoItems;
		}
	}
	
	private final int mType;
	private final boolean mVersion2;
	
	/**
	 * The version 2 style
	 */
	public ItemUIType(boolean isFill){
		this(isFill ? Type_Fill : Type_Detail, true);
	}
	
	private ItemUIType(int type,boolean version2){
		mType = type;
		mVersion2 = version2;
	}
	
	public boolean isFill(){
		return mType == Type_Fill;
	}
	
	public boolean isDetail(){
		return mType == Type_Detail;
	}
	
	public boolean isVersion2(){
		return mVersion2;
	}
	
	public FillItemViewProvider getDefaultItemViewProvider(){
		return mVersion2 ? new Version2InfoItemViewProvider() : new DefaultInfoItemViewProvider();
	}
	
	public InfoItemViewWrapperProvider getViewWrapperProvider(){
		return mVersion2 ? new Version2ViewWrapperProvider() : null;
	}
	
	public NameColorProvider getNameColorProvider(){
		return mVersion2 ? new SimpleFillNameColorProvider(R.color.must_fit_light,R.color.fill_name_normal) : null;
	}
	
	public UIStyleProvider getUIStyleProvider(){
		return null;
	}
	
	public int getFormBackgroundColor(){
		return WUtils.getColor(mVersion2 ? R.color.bg_color_version2 : R.color.bg_color);
	}
	
	public FillItemViewProvider getBlankViewProvider(int height){
		return mVersion2 ? new BlankFieldsItem.BlankViewProviderVersion2() : new BlankViewProvider(height);
	}
	
	/**
	 * @param builder may be null
	 */
	public FillItemViewProvider getDividerViewProvider(DividerFieldsBuilder builder){
		if(builder == null){
			builder = new DividerFieldsBuilder(null);
		}
		if(mVersion2 && builder.getId() != null){
			builder.addPreInfoItem(InfoItem.build(builder.getId() + "_top")
					.viewProvider(new DividerViewProviderVersion2.Version2SeperatorViewProvider()));
		}
		return new DividerViewProviderVersion2(builder.isCanCollapse(), builder.isSticky());
	}
	
	public FillItemViewProvider getPhotoItemViewProvider(PhotoViewProvider.PhotoAdapterCreator creator){
		return mVersion2 ? new PhotoViewProviderVersion2(creator) : new PhotoViewProvider(creator);
	}
	
	public FillItemViewProvider getEditAndPhotoItemViewProvider(PhotoViewProvider.PhotoAdapterCreator creator){
		return getEditAndPhotoItemViewProvider(creator, false);
	}
	
	/**
	 * @param isPhoto a photo-and-text field: its text takes speech input while filling (version 2)
	 */
	public FillItemViewProvider getEditAndPhotoItemViewProvider(PhotoViewProvider.PhotoAdapterCreator creator,boolean isPhoto){
		return mVersion2 ? new EditAndPhotoCustomFieldsViewProviderVersion2(creator).setUseVoiceRecognition(isPhoto && isFill())
				: new EditAndPhotoCustomFieldsViewProvider(creator);
	}
	
	/**
	 * Multi-line input
	 * @param useVoiceRecog speech input while filling (version 2)
	 */
	public FillItemViewProvider getMultiLineEditItemViewProvider(boolean useVoiceRecog){
		return mVersion2 ? new EditAndPhotoCustomFieldsViewProviderVersion2(null).setUseVoiceRecognition(useVoiceRecog && isFill())
				: new EditAndPhotoCustomFieldsViewProvider(null);
	}
	
	public FillItemViewProvider getStartAndEndTimeItemViewProvider(){
		return getDefaultItemViewProvider();
	}
}
