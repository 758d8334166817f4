package com.garbenor.waiqing.locate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;

/**
 * The periodic job (id 1) that LocateService schedules: starts the service again while a user is
 * logged in.
 */
public class LocateJobService extends JobService{

	@Override
	public boolean onStartJob(JobParameters params) {
		if(XApplication.IsLogined()){
			ServiceCompat.startForegroundService(this, new Intent(this, LocateService.class));
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
