package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.loopj.android.http.RequestParams;

/**
 * Removes a colleague (param 0: id) from the user's address book.
 */
public class DeleteInternalAdbRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("id", (String) event.getParamAtIndex(0));
		doPost(event, URLUtils.DeleteAddressBooks, params);
		event.setSuccess(true);
	}
}
