package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;

import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.MultiLevelChooseParentProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * The organisation page of group creation: people and departments are picked (several at once)
 * through the tab's shared choice.
 */
public class CreateGroupFromOrgActivity extends OrgActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the tab under the page shows the chosen people and its OK: the page's own stay hidden
		WUtils.hideView(this, R.id.lvChoose);
		WUtils.hideView(this, R.id.btnOK);
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	@Override
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin() {
		final CreateGroupTabActivity tab = (CreateGroupTabActivity) getParent();
		return new ChooseActivityPlugin<BaseUser>(){
			@Override
			public boolean isChooseItem(BaseUser t) {
				return tab.isChoosed(t);
			}
			
			@Override
			public void addChooseItem(BaseUser t) {
				tab.addChooseItem(t);
			}
			
			@Override
			public void removeChooseItem(BaseUser t) {
				tab.removeChooseItem(t);
			}
		}
		.setItemParentProvider(new MultiLevelChooseParentProvider(this))
		.setChooseParamProvider(this);
	}
}
