/*
 * Builds list rows for goods, each with a thumbnail, a name, an optional real-time stock line and
 * an arrow. Tapping a row opens GoodsDetailActivity with the goods id held in the row's tag. The
 * picture and stock lines are shown only when the hosting BaseActivity's id tags "show_pic" and
 * Tag_ShowStorage are true. The stock is fetched per row by RealStorageNumValueLoader through the
 * "/report/mer/storage" event and written into the row's number view.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsDetailActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsInfoViewProvider implements InfoItemAdapter.FillItemViewProvider{
	
	/**
	 * Id tag key on the hosting activity; a missing or false value hides the stock line.
	 */
	public final static String Tag_ShowStorage = "show_storage";
	
	/**
	 * One loader per provider instance, shared by every row this provider binds.
	 */
	private RealStorageNumValueLoader mStorageNumLoader = new RealStorageNumValueLoader();
	
	private static class RealStorageNumValueLoader extends AdapterViewValueLoader<TextView, InfoItemAdapter.InfoItem, Double>{
		
		public RealStorageNumValueLoader() {
			// Registers the runner for the event code so that runEvent below can dispatch it; each
			// new loader registers it again.
			new SimpleGetListRunner("/report/mer/storage",IdAndName.class).register();
		}

		@Override
		protected Double doInBackground(InfoItemAdapter.InfoItem t) {
			// The goods id comes from the item's KEY_GOODS_ID extra, set by GoodsInfoItemCallback
			// or by GoodsInfoFieldsItem's updater.
			final String goods_id = t.getExtra(GoodsInfoItemCallback.KEY_GOODS_ID).toString();

			// 查询商品实时库存
			Event e = AndroidEventManager.getInstance().runEvent("/report/mer/storage",new HttpMapValueBuilder()
					.put("mer_id_str", goods_id)
					.build());
			
			// runEvent is called on the loader's background path, and the returned list is scanned
			// for the entry whose id equals this goods id.
			if (e.isSuccess()) {
				List<IdAndName> list = e.findReturnParam(List.class);
				for(IdAndName idName : list){
					if(goods_id.equals(idName.mPropertys.getStringValue("id"))){
						return idName.mPropertys.getDoubleValue("storage_num");
					}
				}
			}
			// A failed request, or a list with no matching id, gives null.
			return null;
		}

		@Override
		public void onUpdateView(TextView v, InfoItemAdapter.InfoItem t, Double value) {
			// Two fixed decimals: a stock of 12.5 is shown as the label, a colon and "12.50".
			DecimalFormat df = new DecimalFormat("0.00");
			v.setText(WUtils.getString(R.string.report_goods_realtime_stock) + ":" + df.format(value));
		}

		@Override
		public void onUpdateEmpty(TextView v, InfoItemAdapter.InfoItem t) {
			v.setText(null);
		}

		@Override
		public void onUpdateLoadFail(TextView v, InfoItemAdapter.InfoItem t) {
			// A failed load clears the text, the same as an empty result.
			onUpdateEmpty(v, t);
		}
	};
	
	@Override
	public View getView(int position, final InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		// The row is built only when there is no recycled view; later binds find the children by
		// id.
		if(convertView == null){
			LinearLayout v = new LinearLayout(parent.getContext());
			convertView = v;
			v.setOrientation(LinearLayout.HORIZONTAL);
			v.setGravity(Gravity.CENTER_VERTICAL);
			// Rows are at least 65dp high and hold a 60x60dp image with rounded corners.
			v.setMinimumHeight(WUtils.dipToPixel(65));
			v.setBackgroundResource(R.drawable.selector_list_item_bg);
			int padding = parent.getResources().getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal);
			v.setPadding(padding, WUtils.dipToPixel(10), padding, WUtils.dipToPixel(10));
			
			// image
			RoundAngleImageView iv = new RoundAngleImageView(parent.getContext());
			iv.setRoundAngle(WUtils.dipToPixel(4));
			iv.setId(R.id.ivPic);
			iv.setScaleType(ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(WUtils.dipToPixel(60), WUtils.dipToPixel(60));
			llp.rightMargin = WUtils.dipToPixel(8);
			v.addView(iv, llp);
			
			// name
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 lets the text column take the space between the image and the
			// arrow.
			v.addView(ll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			
			TextView tv = new TextView(parent.getContext());
			tv.setId(R.id.tvName);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setLineSpacing(1, 1.2f);
			ll.addView(tv);
			
			// storage_num
			tv = new TextView(parent.getContext());
			tv.setId(R.id.tvNumber);
			tv.setTextColor(WUtils.getColor(R.color.normal_black));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(0, WUtils.dipToPixel(5), 0, 0);
			ll.addView(tv);
	        
			// arrow
			ImageView ivArrow = new ImageView(parent.getContext());
			ivArrow.setImageResource(R.drawable.gen2_arrow_gray);
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.leftMargin = WUtils.dipToPixel(4);
			v.addView(ivArrow, llp);
			
			// The listener is attached once, but it reads the tag at click time, so a recycled row
			// opens the goods it currently shows.
			v.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		            String id = (String) view.getTag();
		            SystemUtils.launchIDActivity((Activity)view.getContext(), GoodsDetailActivity.class, id);
		        }
		    });
		}
		
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.ivPic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tvName);
		TextView tv_number = (TextView) convertView.findViewById(R.id.tvNumber);
		
		// The tag is reset on every bind because the click listener depends on it.
		convertView.setTag(item.getExtra(GoodsInfoItemCallback.KEY_GOODS_ID));

		// The row's context must be a BaseActivity, since the id tags are read from it.
		BaseActivity activity = (BaseActivity) iv_pic.getContext();
		Boolean show_pic = (Boolean) activity.getIdTag("show_pic");
		// A missing or false show_pic tag hides the image.
		if(show_pic == null || !show_pic){
			iv_pic.setVisibility(View.GONE);
		}else{
			iv_pic.setVisibility(View.VISIBLE);
			Object pic = item.getExtra(GoodsInfoItemCallback.KEY_PIC);
			if(pic == null){
				// Items without a picture extra load an empty path with the default product image
				// as the fallback.
				XBitmapProvider.setBitmap(iv_pic, "", R.drawable.default2_avatar_product_120);
			}else{
				WQApplication.setThumbBitmap(iv_pic, pic.toString(), R.drawable.default2_avatar_product_120);
			}
		}
		
		Boolean showStorage = (Boolean) activity.getIdTag(Tag_ShowStorage);
		if(showStorage == null || !showStorage){
			tv_number.setVisibility(View.GONE);
		}else{
			tv_number.setVisibility(View.VISIBLE);
			// Hands the view and item to the loader, which fills the stock text when its lookup
			// ends.
			mStorageNumLoader.bindView(tv_number, item);
		}
		
		tv_name.setText(item.mName);
		
		return convertView;
	}

}
