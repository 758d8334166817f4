/*
 * Stores marker rows keyed by tip id through XDB, so the presence of a row can be checked, set and
 * cleared. In debug builds where the "show_tip" notify setting is on, read returns null as if no
 * row existed, so stored markers are ignored.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;

public class TipItem extends IDObject {

	private static final long serialVersionUID = 1L;

	public static final String Experience_Guiji = "guiji";
	public static final String Feedback = "feedback";
	public static final String Feedback_msg = "feedback_msg";
	
	public TipItem(String id) {
		super(id);
	}

	public static TipItem read(String id){
		if(SystemUtils.isDebug() && IMConfigManager.getInstance().isNotify("show_tip", false)){
			return null;
		}
		// Returns null when the id has no row.
		return XDB.getInstance().readById(id, TipItem.class, true);
	}
	
	public static void save(String id){
		XDB.getInstance().updateOrInsert(new TipItem(id), true);
	}

	public static void delete(String id){
		XDB.getInstance().delete(id, TipItem.class, true);
	}
}
