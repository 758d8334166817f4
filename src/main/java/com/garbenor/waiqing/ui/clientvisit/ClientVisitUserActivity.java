/*
 * Shows a drill-down list of departments and users, with each one's visit count and a statistics
 * header filled from the visit setup. onCreate listens for the visit list event and registers a
 * GetRunner under the branch URL, which onGetExcuteEventCode also supplies as the execute event
 * code. GetRunner parses the response into ClientVisitUser rows and adds a parsed ClientVisitSetup
 * as an extra return parameter. onEventRunEnd sends list events to handleListEvent and uses branch
 * results to enable or disable tab buttons, while onHandleSetUpInfo pushes the setup into
 * CountAdapter. Rows are drawn by ClientVisitUserAdapter through UserViewHolder, whose star marker
 * compares star_max_id with the stored read id.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ClientVisitUserActivity extends BaseUserLookActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list URL string acts as the event code, so onEventRunEnd must compare against the
        // same provider field; both resolve the provider from this activity's funId.
        addAndManageEventListener(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitList);
        // The runner requests the branch URL and is registered under the execute event code, which
        // onGetExcuteEventCode returns as that same branch URL.
        mEventManager.registerEventRunner(getExcuteEventCode(),
                new GetRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitBranch));
    }

    @Override
    protected String onGetExcuteEventCode() {
        return ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitBranch;
    }

    @Override
    protected HideableAdapter onCreateCountAdapter() {
        // The header is shown without its arrow; CountAdapter's click handler takes no action.
        CountAdapter countAdapter = new CountAdapter(this);
        countAdapter.hideArrow();
        return countAdapter;
    }

    @Override
    protected SetupAdapter onCreateSetupAdapter() {
        return new SetupAdapter(this, R.string.clientvisit_setup_tip);
    }

    @Override
    public Class<? extends Activity> getSetupActivity() {
        return ClientVisitSetupActivity.class;
    }

    @Override
    protected BaseUserAdapter onCreateUserAdapter() {
        return new ClientVisitUserAdapter();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        super.onEventRunEnd(evt);
        // List events are checked first; only events with a different code are then compared with
        // the execute event code.
        if (evt.isEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitList)) {
            handleListEvent(evt);
        } else if (evt.isEventCode(onGetExcuteEventCode())) {
            if (evt.isSuccess()) {
                BaseUserSetupActivity.SetupInfo setupInfo = evt.findReturnParam(BaseUserSetupActivity.SetupInfo.class);
                // Tab buttons change only when the setup info was parsed and the event's first
                // parameter is empty; the cast requires that parameter to be a String or null. For
                // example, two setup users enable every tab, while zero users disable only the
                // analysis tab and leave the others as they are.
                if (setupInfo != null && TextUtils.isEmpty((String) evt.getParamAtIndex(0))) {
                    if (setupInfo.getSetupUsers().size() > 0) {
                        getTabButtonAdapter().setAllEnable(true);
                    } else {
                        getTabButtonAdapter().setEnableItem(R.string.clientvisit_analysis, false);
                    }
                }
            }
        }
    }

    @Override
    protected void onInitSetupTipView(View view) {
        super.onInitSetupTipView(view);
        ClientVisitUtils.initSetupTipView(view);
    }

    @Override
    protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo setupInfo) {
        super.onHandleSetUpInfo(setupInfo);
        // The cast requires the setup info to be a ClientVisitSetup; any other SetupInfo type
        // throws ClassCastException.
        ClientVisitSetup clientVisitSetup = (ClientVisitSetup) setupInfo;
        // When no count adapter exists, the setup values are not shown anywhere.
        if (mCountAdapter != null) {
            ((CountAdapter) mCountAdapter).setValue(clientVisitSetup);
        }
    }

    /**
     * Left empty and without a super call, so the base class behaviour for this hook does not run.
     */
    @Override
    public void onHideTabButtonView() {

    }

    @Override
    public UserReadInfo updateReadInfo(BaseUser baseUser, UserReadInfo readInfo, String includeId) {
        // Before the base update runs, the user's star_max_id is stored as the read star id, which
        // UserViewHolder.setHasNew later compares against; the cast requires a ClientVisitUser.
        readInfo.mReadedStarId = ((ClientVisitUser) baseUser).star_max_id;
        return super.updateReadInfo(baseUser, readInfo, includeId);
    }

    @Override
    public Class<?> getItemClass() {
        return ClientVisitUser.class;
    }

    /**
     * Runs the branch request through the base multi-level runner, which parses rows as
     * ClientVisitUser.
     */
    public static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner {

        public GetRunner(String url) {
            super(url, ClientVisitUser.class);
        }

        @Override
        protected boolean onHandleReturnParam(Event event, JSONObject jobj) throws Exception {
            boolean result = super.onHandleReturnParam(event, jobj);

            // A new ClientVisitSetup is filled for each response from the same JSON object the
            // base handler read. The result is appended as a return parameter, which onEventRunEnd
            // finds with findReturnParam; the base handler's boolean is passed through unchanged.
            ClientVisitSetup setup = new ClientVisitSetup();
            event.addReturnParam(JsonParseUtils.parseAll(jobj, setup));
            return result;
        }
    }

    /**
     * Views are bound by their id strings. Department rows use mImageViewHasNew for the marker,
     * while person rows use mImageViewHasNewAvatar on the avatar.
     */
    static class UserViewHolder extends BaseViewHolder {

        @ViewInject(idString = "tvName")
        public TextView mTextViewName;
        @ViewInject(idString = "viewAvatar")
        public View mViewAvatar;
        @ViewInject(idString = "ivAvatar")
        public ImageView mImageViewAvatar;
        @ViewInject(idString = "ivHasNew")
        public ImageView mImageViewHasNew;
        @ViewInject(idString = "ivHasNewAvatar")
        public ImageView mImageViewHasNewAvatar;
        @ViewInject(idString = "viewFinishInfo")
        public View mViewFinishInfo;
        @ViewInject(idString = "tvFinishNum")
        public TextView mTextViewFinishNum;
        @ViewInject(idString = "viewInfo")
        public View mViewInfo;
        @ViewInject(idString = "tvInfo")
        public TextView mTextViewInfo;

        @Override
        public void setHasNew(BaseUserLook baseUser, UserReadInfo readInfo) {
            // The marker defaults to the yellow star and switches to the unread drawable when
            // ReadInfo.hasRead returns true for this user's star_max_id against the stored id.
            int resId = R.drawable.visit_icon_star_yellow;
            if (ReadInfo.hasRead(((ClientVisitUser) baseUser).star_max_id, readInfo.mReadedStarId)) {
                resId = R.drawable.promotion_unread;
            }
            // Only the marker that matches the row kind is made visible here; the other one keeps
            // whatever visibility it already had.
            if (baseUser.isDept()) {
                mImageViewHasNew.setVisibility(View.VISIBLE);
                mImageViewHasNew.setImageResource(resId);
            } else {
                mImageViewHasNewAvatar.setVisibility(View.VISIBLE);
                mImageViewHasNewAvatar.setImageResource(resId);
            }
        }

        @Override
        public void setHasNewEmpty() {
            // Both markers are hidden because setHasNew may have shown either one.
            mImageViewHasNew.setVisibility(View.GONE);
            mImageViewHasNewAvatar.setVisibility(View.GONE);
        }
    }

    protected class ClientVisitUserAdapter extends BaseUserAdapter {
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // The holder is read back from the view tag, so buildConvertView must leave a
            // UserViewHolder there for both new and reused views.
            convertView = buildConvertView(UserViewHolder.class, convertView, parent.getContext(),
                    R.layout.clientvisit_adapter_userlook);
            UserViewHolder vh = (UserViewHolder) convertView.getTag();

            ClientVisitUser user = (ClientVisitUser) getItem(pos);
            // Department rows never show an avatar or info text; what else they show depends on
            // isShowUser().
            if (user.isDept()) {
                vh.mViewAvatar.setVisibility(View.GONE);
                vh.mTextViewInfo.setVisibility(View.GONE);
                // When users are shown, the count box displays visit_num on a green background
                // above zero and a grey one at zero, and the info view is indented 56dp. Otherwise
                // the count and marker are hidden, the holder is unbound from mMaxIdLoader, and
                // the indent drops to 8dp.
                if (isShowUser()) {
                    vh.mViewFinishInfo.setVisibility(View.VISIBLE);
                    vh.mTextViewFinishNum.setText(String.valueOf(user.visit_num));

                    mMaxIdLoader.bindView(vh, user);

                    if (user.visit_num > 0) {
                        vh.mTextViewFinishNum.setBackgroundResource(R.drawable.visit_icon_new_green);
                    } else {
                        vh.mTextViewFinishNum.setBackgroundResource(R.drawable.visit_icon_new_grey);
                    }
                    WUtils.setViewMarginLeft(vh.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 56));
                } else {
                    vh.mViewFinishInfo.setVisibility(View.GONE);
                    vh.mImageViewHasNew.setVisibility(View.GONE);
                    mMaxIdLoader.removeBindView(vh);
                    WUtils.setViewMarginLeft(vh.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 8));
                }
            } else {
                vh.mViewAvatar.setVisibility(View.VISIBLE);
                vh.mViewFinishInfo.setVisibility(View.GONE);
                vh.mImageViewHasNew.setVisibility(View.GONE);

                // The local user's own row gets no avatar marker and is unbound from the loader;
                // every other user is bound to it.
                if (IMKernel.isLocalUser(user.getId())) {
                    vh.mImageViewHasNewAvatar.setVisibility(View.GONE);
                    mMaxIdLoader.removeBindView(vh);
                } else {
                    mMaxIdLoader.bindView(vh, user);
                }
                XApplication.setBitmap(vh.mImageViewAvatar, user.avatar, R.drawable.avatar_user);
                vh.mTextViewInfo.setVisibility(View.VISIBLE);
                // For example, visit_num 3 shows clientvisit_today_count formatted with 3 in
                // green, while 0 shows clientvisit_today_no in gray.
                if (user.visit_num > 0) {
                    SystemUtils.setTextColorResId(vh.mTextViewInfo, R.color.green);
                    vh.mTextViewInfo.setText(getString(R.string.clientvisit_today_count, user.visit_num));
                } else {
                    SystemUtils.setTextColorResId(vh.mTextViewInfo, R.color.gray);
                    vh.mTextViewInfo.setText(R.string.clientvisit_today_no);
                }
                WUtils.setViewMarginLeft(vh.mViewInfo, SystemUtils.dipToPixel(parent.getContext(), 56));
            }
            // Selection state and the name are applied to both kinds of row.
            updateSelectStatus(user, vh.mTextViewName, convertView);
            vh.mTextViewName.setText(user.getName());
            return convertView;
        }
    }

    /**
     * Row model produced by GetRunner. visit_num drives the count text and colour, and star_max_id
     * drives the star marker and the read id; isdept, num and duty_name come from BaseUserLook.
     */
    static class ClientVisitUser extends BaseUserLook {
        private static final long serialVersionUID = 1L;

        @JsonAnnotation(listItem = String.class)
        public List<String> parents = new ArrayList<String>();
        public int visit_num;
        public boolean is_finish;
        public int set_num;
        public long star_max_id;

        public ClientVisitUser(String id) {
            super(id);
        }

        @Override
        public boolean isDept() {
            return isdept;
        }

        @Override
        public int getNum() {
            return num;
        }

        @Override
        public String getInfo() {
            return duty_name;
        }

    }

    /**
     * Inflates its one view once, in the constructor. getView ignores position and convertView and
     * always returns that same view, so every value written by setValue shows up in it directly.
     */
    public static class CountAdapter extends HideableAdapter implements View.OnClickListener {

        View mConvertView;

        public CountAdapter(BaseActivity activity) {
            mConvertView = SystemUtils.inflate(activity, R.layout.clientvisit_adapter_statistic);
            mConvertView.findViewById(R.id.viewStatistic).setOnClickListener(this);
        }

        public void hideBottomSeperator() {
            mConvertView.findViewById(R.id.viewSeperator).setVisibility(View.GONE);
        }

        public void hideArrow() {
            mConvertView.findViewById(R.id.ivArrow).setVisibility(View.GONE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mConvertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.viewStatistic) {
                // clicking the statistic view currently does nothing
            }
        }

        public void setValue(ClientVisitSetup setup) {
            // The collect name is hidden when it is null or empty, while the other three values
            // are written as given.
            TextView TextViewCollectName = (TextView) mConvertView.findViewById(R.id.tvCollectName);
            TextViewCollectName.setText(setup.collect_name);
            TextViewCollectName.setVisibility(TextUtils.isEmpty(setup.collect_name) ? View.GONE : View.VISIBLE);
            ((TextView) mConvertView.findViewById(R.id.tvTime)).setText(setup.collect_time);
            ((TextView) mConvertView.findViewById(R.id.tvNew)).setText(setup.collect_new);
            ((TextView) mConvertView.findViewById(R.id.tvImportant)).setText(setup.collect_star);
        }
    }
}
