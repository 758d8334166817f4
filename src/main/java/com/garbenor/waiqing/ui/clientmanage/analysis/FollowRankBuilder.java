/*
 * Staff ranking by number of followed clients. Each row is a UserRankFollow drawn by
 * ClientAnalyzeeRankAdapter as a plain count. Tapping a row builds a FollowListBuilder for that
 * user against the client-list URL, builds its title, and opens ClientAnalyzeeListActivity with
 * it.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class FollowRankBuilder extends BaseContentBuilder{
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public Class<UserRankFollow> getItemClass() {
		return UserRankFollow.class;
	}
	
	@Override
	public SetBaseAdapter<?> createAdapter() {
		ClientAnalyzeeRankAdapter adapter = new ClientAnalyzeeRankAdapter();
		// Counts here are numbers of clients, so they use the count unit rather than the money
		// format.
		adapter.setIsMoney(false);
		return adapter;
	}
	
	@Override
	public void onItemClickCallback(Activity activity, Object obj) {
		// The builder is configured first and buildTitle is called last, so the title reads the
		// user values set just before it.
		UserRankFollow follow = (UserRankFollow) obj;
		FollowListBuilder contentBuilder = new FollowListBuilder();
		contentBuilder
		.setUrl(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageList)
		.setUserIdAndName(follow.getId(), follow.getName())
		.setHeaderRightColor(String.valueOf(R.color.orange)).setDistributionBtn();
		contentBuilder.buildTitle();
		FunUtils.launchActivity(activity, WUtils.getFunId(activity), 
				ClientAnalyzeeListActivity.class, ClientAnalyzeeListActivity.buildLaunchBundle(contentBuilder));
	}

	/**
	 * The annotation names "uid" as the id key; uname and cli_count are returned as the row's name
	 * and count.
	 */
	@JsonImplementation(idJsonKey="uid")
	public static class UserRankFollow extends IDObject implements NameAndCount{
		
		private static final long serialVersionUID = 1L;
		
		String uname;
		int cli_count;

		public UserRankFollow(String id) {
			super(id);
		}
		
		@Override
		public String getName() {
			return uname;
		}
		@Override
		public String getCount() {
			// Converts the int for display: 12 becomes "12", and an unset field reads "0".
			return String.valueOf(cli_count);
		}
		
	}

	/**
	 * Does nothing, so the rank list takes no header text from refresh results.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
	}
	
}
