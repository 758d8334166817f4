/*
 * Renders a filter row that shows the chosen staff as a grid of avatar tiles, and turns a data
 * context of users into the list that grid shows. onUpdateInfoItem reads the users out of the
 * DataContext into the item's "users" extra, and getView later reads that extra to fill a
 * UserAdapter wrapped in a four-column GridAdapterWrapper. Clicking the row, an empty cell or the
 * "more" tile calls findItemChoosed on the owning FilterItem to open the chooser. Clicking any
 * other tile removes that user from the item's data context and sets the shortened context as the
 * current filter data.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import static com.garbenor.waiqing.utils.WUtils.foreach;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.CreatorEx;
import com.garbenor.core.Listener;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.LengthIterator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.utils.WUtils.ForeachCallback;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaffFilterViewProviderVersion2 implements FillItemViewProvider,InfoItemUpdater{

	/**
	 * Owning filter; every click handler here sends it either a choose request or updated filter
	 * data.
	 */
	private FilterItem mFilterItem;
	
	public StaffFilterViewProviderVersion2(FilterItem filterItem) {
		super();
		this.mFilterItem = filterItem;
	}
	
	@Override
	public View getView(int position, final InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		// The row's view tree is built only when there is no recycled view; the code after this
		// block rebinds it for each position by looking children up through their ids.
		if(convertView == null){
    		LinearLayout ll_root = new LinearLayout(parent.getContext());
    		convertView = ll_root;
    		ll_root.setOrientation(LinearLayout.HORIZONTAL);
    		ll_root.setGravity(Gravity.CENTER_VERTICAL);
    		ll_root.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(), 
    				adapter.getUIStyleProvider().getUIInfoInt("title_top_space"), adapter.getUIStyleProvider().getLeftRightSpace(), 0);
    		// The root reads the InfoItem from its tag, which is reset on every bind, so a click
    		// reaches the item currently shown rather than the one the view was built for.
    		ll_root.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFilterItem.findItemChoosed(v.getTag());
				}
			});
    		{
    			LinearLayout ll_name_and_info = new LinearLayout(parent.getContext());
    			ll_name_and_info.setOrientation(LinearLayout.VERTICAL);
    			// Zero width with weight 1 lets the name column take all the space the arrow
    			// leaves.
    			ll_root.addView(ll_name_and_info,new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1));

    			{
    				TextView tvName = (TextView)adapter.getUIStyleProvider().buildView("title");
    				tvName.setId(R.id.tvName);
    				ll_name_and_info.addView(tvName);
    			}
    			{
    				TextView tvInfo = new TextView(parent.getContext());
    				tvInfo.setId(R.id.tvInfo);
    				// This "all" text is what the row shows when no users are chosen; binding
    				// hides it once the users list has entries.
    				tvInfo.setText(R.string.all);
    				tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
    				tvInfo.setTextColor(WUtils.getColor(R.color.normal_black));
    				tvInfo.setSingleLine();
    				tvInfo.setEllipsize(TruncateAt.END);
    				tvInfo.setPadding(0, WUtils.dipToPixel(5), 0, 0);
    				ll_name_and_info.addView(tvInfo);
    			}
    			{
    				LinearListView llv = new LinearListView(parent.getContext());
    				llv.setId(R.id.llv);
    				llv.setOrientation(LinearLayout.VERTICAL);
    				final UserAdapter userAdapter = new UserAdapter();
					llv.setAdapter(new GridAdapterWrapper(userAdapter, 4)
					.setPadding(0)
					.setHorizontalSpace(WUtils.dipToPixel(10))
					.setVerticalSpace(WUtils.dipToPixel(12))
					.setOnEmptyClickListener(new Listener<GridAdapterWrapper>() {
						
						@Override
						public void onListenCallback(GridAdapterWrapper object) {
							// A tap on a blank cell of the last grid row acts like a tap on the
							// row and opens the chooser.
							mFilterItem.findItemChoosed(item);
						}
					})
					.setOnGridItemClickListener(new GridAdapterWrapper.OnGridItemClickListener() {
						@Override
						public void onGridItemClicked(GridAdapterWrapper parent,
								View view, int position) {
							// The "more" tile built in onUpdateInfoItem stands for users that are
							// not shown, so it opens the chooser instead of deleting anyone.
							IdAndName iodAndname = (IdAndName)userAdapter.getItem(position);
							if("more".equals(iodAndname.id)){
								mFilterItem.findItemChoosed(item);
							}else{
								try{
									DataContext dc = item.mDataContext;
									// Removal goes through the data context's own iterator so the
									// user is dropped from dc itself; ids are compared with
									// equals, and only the first match is removed. The same dc,
									// now one user shorter, is then passed to
									// setCurrentFilterData.
									Iterator<BaseUser> itr = iteratorDataContext(dc);
									while(itr.hasNext()){
										BaseUser user = itr.next();
										if(user.getId().equals(iodAndname.getId())){
											itr.remove();
											break;
										}
									}
									mFilterItem.setCurrentFilterData(dc);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}));
    				ll_name_and_info.addView(llv);
    				// The adapter rides on the list view's tag so later binds of a recycled row
    				// fetch it back instead of building a new one.
    				llv.setTag(userAdapter);
    			}
    		}
    		{
    			ImageView ivArrow = new ImageView(parent.getContext());
    			ivArrow.setImageResource(R.drawable.gen2_arrow_gray);
    			ivArrow.setPadding(WUtils.dipToPixel(8), 0, 0, 0);
    			ll_root.addView(ivArrow);
    		}
    	}
    	convertView.setTag(item);
    	View llv = convertView.findViewById(R.id.llv);
    	TextView tvInfo = (TextView)convertView.findViewById(R.id.tvInfo);
    	TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
    	tvName.setText(mFilterItem.getName());
    	
    	UserAdapter userAdapter = (UserAdapter)llv.getTag();
    	// The "users" extra is filled by onUpdateInfoItem; it is null after a failed update and
    	// empty when no users were chosen, and in both cases the "all" text shows instead of the
    	// grid.
    	List<IdAndName> listUsers = (List) item.getExtraValue("users");
    	if(WUtils.isCollectionEmpty(listUsers)){
    		tvInfo.setVisibility(View.VISIBLE);
    		llv.setVisibility(View.GONE);
    	}else{
    		tvInfo.setVisibility(View.GONE);
        	llv.setVisibility(View.VISIBLE);
        	userAdapter.replaceAll(listUsers);
    	}
    	return convertView;
	}

	@Override
	public boolean onUpdateInfoItem(final InfoItem item, DataContext dataContext) {
		try{
			final List<IdAndName> listUsers = new ArrayList<IdAndName>();
			LengthIterator<BaseUser> itr = iteratorDataContext(dataContext);
			// The total is read before the walk because both the cut-off test and the "more" label
			// depend on it.
			final int size = itr.size();
			foreach(itr, new ForeachCallback<BaseUser>() {

				@Override
				public boolean onForeachCallback(BaseUser obj, int i) {
					IdAndName idAndName = new IdAndName();
					// with more than 12 users, the 12th entry becomes a "more" entry showing the total
					if(i < 11 || size <= 12){
						idAndName.id = obj.getId();
						idAndName.name = obj.getName();
						// is_dept is kept so UserAdapter can show a group icon instead of a
						// personal avatar.
						idAndName.mPropertys.put("is_dept", obj.isDept());
						listUsers.add(idAndName);
						return true;
					}else{
						idAndName.id = "more";
						idAndName.name = WUtils.getString(R.string.total_gong)+size+WUtils.getString(R.string.ren);
						listUsers.add(idAndName);
						return false;
					}
				}
			});
			item.setExtra("users", listUsers);
		}catch (Exception e) {
			item.setExtra("users", null);
			return true;
		}
		return true;
	}

	
	private LengthIterator<BaseUser> iteratorDataContext(DataContext dc){
		// Each element is built from two strings, the first used as the id and the second as the
		// name. The returned iterator is used with size in onUpdateInfoItem and with remove in the
		// tile click handler.
		LengthIterator<BaseUser> itr = dc.iterator(BaseUser.class,new CreatorEx<BaseUser, String>() {
			@Override
			public BaseUser createObject(String... ps) {
				BaseUser bUser = new BaseUser(ps[0]);
				bUser.setName(ps[1]);
				return bUser;
			}
		});
		return itr;
	}
	
	
	
	/**
	 * Builds one tile: a 30dp rounded avatar with a delete badge at its top right and a "more"
	 * label centred over it, and the name beneath.
	 */
	private static class UserAdapter extends SetBaseAdapter<IdAndName>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				convertView = ll;
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				{
					FrameLayout fl_group = new FrameLayout(parent.getContext());
					ll.addView(fl_group);
					{
						RoundAngleImageView ivAvatar = new RoundAngleImageView(parent.getContext());
						ivAvatar.setRoundAngle(WUtils.dipToPixel(15));
						ivAvatar.setId(R.id.ivAvatar);
						ivAvatar.setScaleType(ScaleType.CENTER_CROP);
						LayoutParams lp = new FrameLayout.LayoutParams(WUtils.dipToPixel(30),
								WUtils.dipToPixel(30));
						lp.gravity = Gravity.CENTER_HORIZONTAL;
						lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(4);
						fl_group.addView(ivAvatar,lp);
					}
					{
						ImageView ivDel = new ImageView(parent.getContext());
						ivDel.setId(R.id.ivDel);
						ivDel.setImageResource(R.drawable.gen2_icon_close_2);
						fl_group.addView(ivDel,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.RIGHT));
					}
					{
						TextView tvMore = new TextView(parent.getContext());
						tvMore.setId(R.id.tv);
						tvMore.setText(R.string.more);
						tvMore.setTextColor(Color.WHITE);
						tvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						fl_group.addView(tvMore,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
					}
				}
				{
					TextView tvName = new TextView(parent.getContext());
					tvName.setId(R.id.tvName);
					tvName.setSingleLine();
					tvName.setEllipsize(TruncateAt.END);
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
					tvName.setTextColor(WUtils.getColor(R.color.normal_black));
					tvName.setGravity(Gravity.CENTER_HORIZONTAL);
					tvName.setPadding(0, WUtils.dipToPixel(5), 0, 0);
					ll.addView(tvName);
				}
			}
			IdAndName idAndName = (IdAndName)getItem(position);
			View ivDel = convertView.findViewById(R.id.ivDel);
			View tvMore = convertView.findViewById(R.id.tv);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			ImageView ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
			tvName.setText(idAndName.name);
			// The "more" tile has no user behind it, so it gets a flat grey square under the label
			// and no delete badge; VCardProvider is called with an empty id before the fixed
			// drawable is set.
			if(idAndName.id.equals("more")){
				tvMore.setVisibility(View.VISIBLE);
				ivDel.setVisibility(View.GONE);
				VCardProvider.getInstance().setAvatar(ivAvatar, "");
				ivAvatar.setImageDrawable(new ColorDrawable(0xFF818CA0));
			}else{
				tvMore.setVisibility(View.GONE);
				ivDel.setVisibility(View.VISIBLE);
				// Departments get the fixed group icon; everyone else's avatar is looked up by
				// user id.
				if(idAndName.mPropertys.getBooleanValue("is_dept")){
					VCardProvider.getInstance().setAvatar(ivAvatar,"");
					ivAvatar.setImageResource(R.drawable.default2_avatar_group_80);
				}else{
					VCardProvider.getInstance().setAvatar(ivAvatar, idAndName.getId());
				}
			}
			return convertView;
		}
	}
}
