/*
 * Displays a read-only record of a delivery application: the remark, the time and a photo grid,
 * with a close icon that finishes the screen. Callers build the launch extras with
 * buildLauchBundle, which copies the "pics", "remark" and "time" values out of a Propertys, and
 * onCreate reads back exactly those keys, so the two must change together. Fields are bound by
 * annotation injection in onCreate, so none of them can be used before that call.
 */
package com.garbenor.waiqing.ui.report.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.adapter.SquarePhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.ListPhotoMoreAdapterWrapper;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OrderDeliveryApplyActivity extends BaseActivity{
	
    @ViewInject(idString = "tvTip")
    TextView mTextViewTitle;
    @ViewInject(idString = "llvPhotos")
    LinearListView mLinearListView;
    @ViewInject(idString = "tvTime")
    TextView mTextViewTime;
    @ViewInject(idString = "tvRemark")
    TextView mTextViewRemark;
    @ViewInject(idString = "ivClose")
    ImageView mImageViewClose;
    
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.order_activity_delivery_apply;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields by their id strings; it must run before any of them is
		// touched below.
		FinalActivity.initInjectedView(this);
		
        List<String> pics = getIntent().getStringArrayListExtra("pics");
        updateListPhotoUI(mLinearListView, pics);
        SystemUtils.setTextColorResId(mTextViewTitle, R.color.blue);
        String content = getIntent().getStringExtra("remark");
        mTextViewTitle.setText(R.string.report_apply_delivery_explain);
        mTextViewRemark.setText(content);
        
        // A missing extra defaults to 0, which is still formatted and shown rather than hidden.
        long time = getIntent().getLongExtra("time", 0);
        mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(time));
        
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Packs the Propertys values under the same keys onCreate reads. The list cast requires
	 * getListValue to hand back an ArrayList, since the Bundle call takes an ArrayList of strings.
	 */
	public static Bundle buildLauchBundle(Propertys pro){
		Bundle b = new Bundle();
		String content = pro.getStringValue("remark");
		List<String> list = pro.getListValue("pics", String.class);
		long time = pro.getLongValue("time");
		
		b.putStringArrayList("pics", (ArrayList<String>) list);
		b.putString("remark", content);
		b.putLong("time", time);
		
		return b;
	}
	
    /**
     * Hides the strip when WUtils reports the list null or empty; otherwise shows it and feeds the
     * photos to a SquarePhotoAdapter. The adapter is kept in the view's tag so the wrapper chain
     * is built only on the first call: four columns, 10dp horizontal spacing, no padding, around a
     * ListPhotoMoreAdapterWrapper with setMaxCount(4). Later calls just replace the adapter's
     * contents.
     */
    void updateListPhotoUI(LinearListView llv, final List<String> list) {
        if (WUtils.isCollectionEmpty(list)) {
            llv.setVisibility(View.GONE);
        } else {
            llv.setVisibility(View.VISIBLE);
            SquarePhotoAdapter adapter = (SquarePhotoAdapter) llv.getTag();
            if (adapter == null) {
                adapter = new SquarePhotoAdapter(WUtils.dipToPixel(5));
                llv.setAdapter(new GridAdapterWrapper(new ListPhotoMoreAdapterWrapper(
                        adapter).setMaxCount(4),4).setHorizontalSpace(WUtils.dipToPixel(10)).setPadding(0)
                        .setOnGridItemClickListener(new GridAdapterWrapper.OnGridItemClickListener() {
                            @Override
                            public void onGridItemClicked(GridAdapterWrapper wrapper,
                                    View view, int position) {
                                // Each cell opens the viewer at the photo in the clicked
                                // position.
                                LookPhotosActivity2.launch(OrderDeliveryApplyActivity.this, list.get(position),
                                		(ArrayList<String>) list);
                            }
                        }));
                // Storing the inner adapter, not the wrapper, is what lets the null check above
                // find it and skip rebuilding.
                llv.setTag(adapter);
            }
            adapter.replaceAll(list);
        }
    }

}
