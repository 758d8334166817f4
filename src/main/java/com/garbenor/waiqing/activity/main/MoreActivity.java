/*
 * Shows a "more" screen: a list with refresh turned off, under a parallax header holding the local
 * user's avatar, name and department. The header's background image is the view the parallax
 * plugin stretches on pull-down. onCreateAdapter builds spacer sections and two groups of
 * InfoItems, and onItemClick picks the target screen by each item's text resource id, or by the
 * "fun_intro" id. Back finishes the screen only when it has no parent activity.
 */
package com.garbenor.waiqing.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.settings.SettingAboutActivity;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;
import com.garbenor.waiqing.settings.TutorialTabActivity;
import com.garbenor.waiqing.tools.CheckQuestionActivity;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxPullDownActivityPlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * As ParallaxUIProvider it hands the plugin the header from onCreateView and the view to resize
 * from getChangeHeightView.
 */
public class MoreActivity extends PullToRefreshActivity implements ParallaxPullDownActivityPlugin.ParallaxUIProvider{
	/**
	 * Set in onCreateView and stays null until the header is built.
	 */
	private ImageView mImageViewHeadBg;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xFF2d82d5);
        // The parallax plugin below is also set with pull-to-refresh off, so pulling only
        // stretches the header.
        disableRefresh();
        int colorBg = getResources().getColor(R.color.bg_color_version2);
        getRefreshView().setBackgroundColor(colorBg);
        getListView().setBackgroundColor(colorBg);
        
        addAndManageEventListener(WQEventCode.Notify_Feedback);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// Layout used for the activity content.
		baseAttribute.mActivityLayoutId = R.layout.pulltorefresh;
    }

	@Override
    protected void onInitPullToRefreshPlugin() {
        super.onInitPullToRefreshPlugin();
        // Pull-down starts at 120dp converted to pixels, and is only tracked for touches inside
        // the parallax view.
        registerPlugin(new ParallaxPullDownActivityPlugin(getPullToRefreshPlugin(), this)
                .setIsPullToRefreshEnable(false)
                .setCheckTouchInParallaxView(true)
                .setPullDownStartHeight(WUtils.dipToPixel(120)));
    }
    
	@Override
	public View onCreateView() {
		View view = SystemUtils.inflate(this, R.layout.main_more_header);
		mImageViewHeadBg = (ImageView) view.findViewById(R.id.ivBg);
        TextView deptTextView = (TextView) view.findViewById(R.id.tvDept);
        TextView nameTextView = (TextView) view.findViewById(R.id.tvName);
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.ivAvatar);
        VCardProvider.getInstance().setAvatar(avatarImageView, IMKernel.getLocalUser());
        VCardProvider.getInstance().setName(nameTextView, IMKernel.getLocalUser());
        // The vCard is loaded with false and may be null, in which case the department text is
        // left as inflated.
        UserDetail user_detail = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
        if(user_detail != null){
        	deptTextView.setText(user_detail.dept_name);
        }
        // The whole header acts as a button to the user info screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.launchActivity(MoreActivity.this, SettingUserInfoActivity.class);
            }
        });
        return view;
	}
	
	@Override
    public View getChangeHeightView() {
        return mImageViewHeadBg;
    }

	@Override
	public void onBackPressed() {
	    // When hosted inside a parent activity, back goes to the home screen instead of finishing
	    // this child.
	    if (getParent() == null) {
	        super.onBackPressed();
        }else{
            SystemUtils.launchHome(this);
        }
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Section order is: 10dp spacer, contacts and notification items, 10dp spacer, then
		// tutorial, optional function intro, privacy, about and check-question items.
		SectionAdapter adapter = new SectionAdapter();
		
		adapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
        
        MoreAdapter moreAdapter = new MoreAdapter();
        moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.addressbooks).nameIcon(R.drawable.mine2_icon_contacts));
        moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.setting_new_message_notify).nameIcon(R.drawable.mine2_icon_alert));
        adapter.addSection(moreAdapter);
        
        adapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
        
        moreAdapter = new MoreAdapter();
		moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.setting_tutorial).nameIcon(R.drawable.mine2_icon_guide));
		// The plugin receives the second group's adapter before the remaining items are added to
		// it.
		registerPlugin(new FeedBackActivityPlugin(moreAdapter));
		
		// The function-intro item appears only when its URL is non-empty. Its name comes from
		// FunctionManager rather than a string resource, so it carries the id "fun_intro" that
		// onItemClick matches.
		if(!TextUtils.isEmpty(FunctionManager.getInstance().getFunIntroUrl())){
			moreAdapter.addItem(InfoItemAdapter.InfoItem.build("fun_intro", FunctionManager.getInstance().getFunIntroName())
					.nameIcon(R.drawable.mine2_icon_market));
		}

		moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.setting_privacy).nameIcon(R.drawable.mine2_icon_private));
        moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.setting_about).nameIcon(R.drawable.mine2_icon_about));
		moreAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.tools_check_question).nameIcon(R.drawable.toos_check_question));
		adapter.addSection(moreAdapter);
		return adapter;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, Object object, View view) {
        super.onItemClick(parent, object, view);
        if(object instanceof InfoItemAdapter.InfoItem){
            InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem)object;
            if(infoItem.equalTextId(R.string.addressbooks)){
                SystemUtils.launchActivity(this, WQAddressBooksActivity.class);
            }else if(infoItem.getId().equals("fun_intro")){
            	// Opens the function market as a web page, titled with the item's displayed name.
            	SystemUtils.launchActivity(this, FunctionMarketActivity.class
            			,WebViewActivity.buildLaunchBundle(FunctionManager.getInstance().getFunIntroUrl(),infoItem.mName.toString(), false, false));
            }else if(infoItem.equalTextId(R.string.setting_new_message_notify)){
                SystemUtils.launchActivity(this, SettingNewMessageNotifyActivity.class);
            }else if(infoItem.equalTextId(R.string.setting_about)){
            	SystemUtils.launchActivity(this, SettingAboutActivity.class);
            }else if(infoItem.equalTextId(R.string.setting_tutorial)){
                SystemUtils.launchActivity(this, TutorialTabActivity.class);
            }else if(infoItem.equalTextId(R.string.setting_privacy)){
                String privateUrl = WQApplication.getPrivateUrl();
				// Concatenating "" always stores a String, which becomes "null" if getPrivateUrl
				// returns null.
				Bundle b = new BundleBuilder().putString("url", privateUrl+"")
						.putString("title", getString(R.string.setting_privacy))
						.build();
				SystemUtils.launchActivity(this, WebViewActivity.class, b);
			}else if(infoItem.equalTextId(R.string.tools_check_question)){
				Intent intent = new Intent(this, CheckQuestionActivity.class);
				// Extra read by CheckQuestionActivity.
				intent.putExtra("needCheckConfig", true);
				startActivity(intent);
			}
        }
	}
	
	/**
	 * Rows are recycled: a ViewHolder is built once per inflated view and kept in its tag.
	 */
	private static class MoreAdapter extends SetBaseAdapter<InfoItemAdapter.InfoItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
			    Context context = parent.getContext();
				convertView = SystemUtils.inflate(context, R.layout.main_more_item);
				vh = new ViewHolder();
				// Fills the @ViewInject fields of the holder by matching their idString against
				// views in the row.
				FinalActivity.initInjectedView(vh, convertView);
				convertView.setTag(vh);
				// Padding is the same for every item, so it is set only when the row is first
				// inflated.
				vh.mTextViewName.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 12));
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			InfoItemAdapter.InfoItem info = (InfoItemAdapter.InfoItem) getItem(position);
			vh.mTextViewName.setText(info.mName);
			vh.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(info.mNameIcon, 0, 0, 0);
			// The unread marker follows the item's mIsRefresh flag, shown when true and gone
			// otherwise.
			vh.mViewUnread.setVisibility(info.mIsRefresh ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
	
	private static class ViewHolder {
		@ViewInject(idString = "viewBg")
		public View mViewBackground;
		@ViewInject(idString = "tvName")
		public TextView mTextViewName;
		@ViewInject(idString = "ivUnread")
		public View mViewUnread;
	}
}
