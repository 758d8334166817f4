/*
 * Represents one check-in entry built from a JSON string handed to the IDObject constructor. It
 * holds the day, time, coordinates, location, status and explanation text, plus picture strings
 * and nested VacationRecord entries. After construction both lists are non-null.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheckInRecord extends IDObject{
    private static final long serialVersionUID = 1L;

	public CheckInRecord(String json) throws JSONException {
		super(json);
		// Lists still null after the superclass constructor become empty, so callers can size or
		// iterate them without null checks.
		if (pics == null) pics = new ArrayList<String>();
		if (vacation == null) vacation = new ArrayList<VacationRecord>();
	}

	long day;
	long checkin;
	int type;
	int data_type;
	double lng;
	double lat;
	String location;
	String status;
	int location_type;
	String uid,uname;
	String explain;	
	public String abnormal_type;
	
	@JsonAnnotation(listItem=String.class)
	List<String> pics;
	
	/**
	 * Each element under the JSON key vacation becomes a VacationRecord. Its id is what the
	 * explain screen submits when the explanation concerns a vacation.
	 */
	@JsonAnnotation(listItem=VacationRecord.class,jsonKey="vacation")
	List<VacationRecord> vacation;

    public static class VacationRecord extends IDObject{

		private static final long serialVersionUID = 1L;

		public VacationRecord(String json) throws JSONException {
			super(json);
		}
    	
    	public String remark,travel_typename,id;
    }
    boolean is_click_rang,is_wifi_clockin;
}
