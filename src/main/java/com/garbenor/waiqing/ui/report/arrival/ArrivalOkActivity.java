/*
 * Dialog-style form that confirms arrival of one delivery order, whose id comes in through
 * launch(). onCreate reads the id and registers the runner for the arrivalsureadd event.
 * onAddFieldsItem declares the fields: title, a read-only arrival time, a required location, up to
 * four photos and an optional remark. Submitting goes through pushAddEvent, which requires a
 * resolved address. A successful response shows a dialog that cannot be cancelled and finishes the
 * screen.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogFillActivityStyle;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogLocationInfoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogNameInfoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogTitleViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.shopinspection.InfoItemTimeUpdatePlugin;
import com.garbenor.waiqing.ui.shopinspection.NameIconInfoItemUpdater;
import com.garbenor.waiqing.utils.DateFormatUtils;

/**
 * 到货处理
 */
public class ArrivalOkActivity extends FillActivity {
	
	/**
	 * Order id from the launching intent; it is sent as the event id on submit.
	 */
	private String arrival_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrival_id = getIntent().getStringExtra("arrival_id");
		// Must be registered before pushAddEvent can push this event code; the runner is set up
		// with "order_id" as its id key.
		mEventManager.registerEventRunner("/distribution/deliveryup/arrivalsureadd", new SimpleIdRunner("/distribution/deliveryup/arrivalsureadd").setIdHttpKey("order_id"));
	}
	
	public static void launch(Activity activity, String arrival_id){
		Bundle bundle = new Bundle();
		bundle.putString("arrival_id", arrival_id);
		// fun_id is looked up from this class, so callers only pass the order id.
		bundle.putString("fun_id", WQApplication.getFunIdByPackage(ArrivalOkActivity.class));
		SystemUtils.launchActivity(activity, ArrivalOkActivity.class, bundle);
	}

	@Override
	protected FillActivityStyle onCreateFillActivityStyle() {
		return new DialogFillActivityStyle(getString(R.string.ok));
	}

	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		new SimpleFieldsItem("title", R.string.report_arrival_ok).setInfoItemBuilder(
				new FieldsItem.InfoItemBuilder().nameColorResId(R.color.blue)).setCanEmpty(true)
				.setInfoItemViewProvider(new DialogTitleViewProvider()).addToBuild(this);
		new SimpleFieldsItem("arrival_time", R.string.report_arrival_complete_time)
				.setCanFill(false).setCanEmpty(true)
				.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_time))
				.setInfoItemViewProvider(new DialogNameInfoViewProvider())
				.addToBuild(this);
		// Bound to the field above by the shared key "arrival_time" and uses the getHms format.
		registerPlugin(new InfoItemTimeUpdatePlugin("arrival_time").setDateFormat(DateFormatUtils.getHms()));
		// The only field here set with setCanEmpty(false); setCanFill(false) means the user cannot
		// enter it by hand.
		new LocationFieldsItem("location").setCanFill(false).setCanEmpty(false)
				.setInfoItemViewProvider(new DialogLocationInfoViewProvider()).addToBuild(this);
		new PhotoFieldsItem("pics").setMaxCount(4).setName(R.string.photo).setCanEmpty(true)
				.addToBuild(this);
		new SimpleFieldsItem("remark", getString(R.string.report_arrival_input_remark))
			.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true)
			.addToBuild(this);
	}

	@Override
	protected void pushAddEvent() {
		if(checkEnable()){
			// Sends the order id with the values collected from the form fields; nothing is sent
			// when checkEnable fails.
			pushEventNoProgress("/distribution/deliveryup/arrivalsureadd", arrival_id, buildHttpValuesByFillProvider());	
		}
	}
	
	public boolean checkEnable(){
		// An empty address blocks submission with a toast.
		if (TextUtils.isEmpty(getCurrentLocation().getAddress())) {
			ToastManager.getInstance(this).show(R.string.no_location);
			return false;
		} else{			
			return true;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/distribution/deliveryup/arrivalsureadd")){
			if(event.isSuccess()){		
				// Not cancellable, so only the button closes it; it finishes the activity and then
				// shows the success toast.
				showYesNoDialog(R.string.ok, 0, R.string.sumbit_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						ToastManager.getInstance(ArrivalOkActivity.this).show(R.string.sumbit_success);
					}
				}).setCancelable(false);
			}
		}
	}
}
