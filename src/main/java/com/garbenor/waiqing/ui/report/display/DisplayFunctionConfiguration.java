package com.garbenor.waiqing.ui.report.display;

import com.garbenor.waiqing.function.SimpleUrlProviderRunnerCreator;
import com.garbenor.waiqing.function.UrlProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportPhotoFunctionConfiguration;

/**
 * Configures the display report function: it sets the reflection prefix to Display, turns on
 * custom fields and the simple remote UI under the display tab label, and supplies URLs through an
 * anonymous provider.
 */
public class DisplayFunctionConfiguration extends ReportPhotoFunctionConfiguration{

	public DisplayFunctionConfiguration(String id,Class<?> reportDataClass) {
		super(id,reportDataClass);
		setReflectPrefix(Display.class.getName());
		setUseCustomFields(true);
		setShortNameId(R.string.report_display_chenlie_tab);
		setUseSimpleRemoteUI(true, R.string.report_display_chenlie_tab);
		setUrlProviderRunnerCreator(new SimpleUrlProviderRunnerCreator(this));
		// Only getAdd returns an endpoint. The list, edit, detail and delete getters all return
		// null.
		setUrlProvider(new UrlProvider() {
			
			@Override
			public String getList() {
				return null;
			}
			
			@Override
			public String getEdit() {
				return null;
			}
			
			@Override
			public String getDetail() {
				return null;
			}
			
			@Override
			public String getDelete() {
				return null;
			}
			
			@Override
			public String getAdd() {
				return "/reportups/exhibitadd";
			}
		});
	}

}
