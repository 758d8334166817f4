/*
 * Adds one remote UI entry for a function id to a builder list, with a display name and an icon
 * taken from the constructor or derived from the id.
 */
package com.garbenor.waiqing.function;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.locate.RemoteUIBuilder;
import com.garbenor.waiqing.locate.RemoteUIPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class SimpleRemoteUIManager implements RemoteUIPlugin{

	private String mFunId;
	private int mNameId;
	private int mIcon;

	public SimpleRemoteUIManager(String funId,int nameId) {
		this.mFunId = funId;
		this.mNameId = nameId;
	}
	
	public SimpleRemoteUIManager(String funId,int nameId,int icon) {
		this.mFunId = funId;
		this.mNameId = nameId;
		this.mIcon = icon;
	}

	@Override
	public void onAddRemoteUIBuilder(List<RemoteUIBuilder> rb) {
		// A name id of zero means none was given, so the name falls back to the one registered for
		// the function id.
		String funName = mNameId == 0 ? FunUtils.getFunName(mFunId) : WUtils.getString(mNameId);
		rb.add(new RemoteUIBuilder(mFunId, funName)
			.setIcon(getIcon())
			.setSimpleIntent());
	}
	
	private int getIcon(){
		if(this.mIcon == 0){
			// Looks up a drawable named "notify2_solid_" plus the parsed id and stores it, so
			// later calls skip the lookup unless it found nothing and stored zero.
			this.mIcon = XApplication.getApplication().getResources().getIdentifier(
					"notify2_solid_"+SystemUtils.safeParseInt(mFunId), 
					"drawable", 
					XApplication.getApplication().getPackageName());
		}
		return this.mIcon;
	}
}
