package com.garbenor.waiqing.locate;

import android.app.Service;

/**
 * Managers (XApplication.addManager) that follow the location service.
 */
public interface LocateServiceListener{
	public void onLocateServiceCreated(Service service);

	/**
	 * A locating round began.
	 */
	public void onLocateStarted(Service service);

	public void onLocateServiceDestroyed(Service service);
}
