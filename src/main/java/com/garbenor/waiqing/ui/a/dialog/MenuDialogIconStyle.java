/*
 * Menu dialog style that builds its layout in code: a vertical card with an optional title, a
 * white list, a divider line and a cancel row. The cancel row reuses the item layout with a fixed
 * cancel icon and text. onSetContentView must run before getListView or getCancelView, since both
 * return views created there. Its adapter shows each Menu's icon and text, choosing a drawable
 * over a resource id and restoring the default text color for items without one.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class MenuDialogIconStyle implements MenuDialogStyle{

    private ListView mListView;
    private View mCancleView;
    /**
     * Null or empty means no title row is added.
     */
    private CharSequence mTitle;

    public MenuDialogIconStyle(CharSequence title) {
        mTitle = title;
    }

    @SuppressLint("ResourceAsColor")
    public void onSetContentView(Dialog dialog) {
        final Context context = dialog.getContext();
        LinearLayout llRoot = new LinearLayout(context);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        WUtils
                .setViewBackground(llRoot, context.getResources().getDrawable(R.drawable.gen_dialog_bg));
        llRoot.setPadding(WUtils.dipToPixel(5), WUtils.dipToPixel(12),
                WUtils.dipToPixel(5), WUtils.dipToPixel(14));
        ListView lv = creatListView(context);
        View cancleView = createCancleView(context);
        
        if (!TextUtils.isEmpty(mTitle)) {
            TextView tvTitle = createTitleView(context);
            tvTitle.setBackgroundColor(android.graphics.Color.WHITE);
            llRoot.addView(tvTitle);
        }

        llRoot.addView(lv);
        // Passing llRoot as the parent appends the inflated divider between the list and the
        // cancel row.
        WUtils.inflate(context, R.layout.gen_horizontal_line, llRoot);
        llRoot.addView(cancleView);
        dialog.setContentView(llRoot);
    }
    
    /**
     * The title is 50 dp tall and indented 18 dp from the left, with gray 14sp text centred
     * vertically.
     */
    private TextView createTitleView(Context context){
        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, WUtils.dipToPixel(50));
        paramTitle.setMargins(WUtils.dipToPixel(18), 0, 0, 0);
        tvTitle.setText(mTitle);
        tvTitle.setLayoutParams(paramTitle);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        SystemUtils.setTextColorResId(tvTitle, R.color.gray);
        tvTitle.setTextSize(14.0f);
        return tvTitle;
    }
    
    /**
     * Keeps the list in mListView so getListView can hand it to MenuDialog. The 12 dp bottom
     * padding leaves space above the divider.
     */
    private ListView creatListView(Context context){
        mListView = new ListView(context);
        LinearLayout.LayoutParams paramLv = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramLv.setMargins(WUtils.dipToPixel(5), 0, WUtils.dipToPixel(5), 0);
        mListView.setPadding(0, 0, 0, WUtils.dipToPixel(12));
        mListView.setBackgroundColor(android.graphics.Color.WHITE);
        mListView.setLayoutParams(paramLv);
        WUtils.initListView(mListView);
        return mListView;
    }
    
    /**
     * Kept in mCancleView so MenuDialog can wire it as the cancel button through getCancelView.
     * Its icon is forced visible, unlike menu rows, where the icon may be hidden.
     */
    private View createCancleView(Context context){
        mCancleView = WUtils.inflate(context, R.layout.dialog_iconstyle_menu_item, null);
        mCancleView.setPadding(WUtils.dipToPixel(5), 0, WUtils.dipToPixel(5), 0);
        TextView tvName = (TextView) mCancleView.findViewById(R.id.tvName);
        ImageView ivIcon = (ImageView) mCancleView.findViewById(R.id.ivIcon);
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.tab2_btn_cancel);
        SystemUtils.setTextColorResId(tvName, R.color.gray);
        tvName.setTextSize(16.0f);
        tvName.setText(WUtils.getString(R.string.cancel));
        
        return mCancleView;
    }

    /**
     * Null until onSetContentView has run.
     */
    public ListView getListView() {
        return mListView;
    }

    public View getCancelView() {
        return mCancleView;
    }

    public SetBaseAdapter<Menu> onCreateMenuAdapter() {
        return new MenuAdapter();
    }

    private static class MenuAdapter extends SetBaseAdapter<Menu> {

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = WUtils.inflate(parent.getContext(),
                        R.layout.dialog_iconstyle_menu_item, null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                // The first inflated row's text colors are saved as the default before any item
                // color is applied.
                if (mOldColor == null) {
                    mOldColor = holder.tvName.getTextColors();
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Menu item = (Menu) getItem(position);
            // The icon is hidden only when there is neither a resource id nor a drawable. When
            // both are set, the drawable wins.
            if (item.getIcon() == 0&&item.getIconDrawable() == null) {
                holder.ivIcon.setVisibility(View.GONE);
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                if(item.getIconDrawable()!=null){
                	holder.ivIcon.setImageDrawable(item.getIconDrawable());
                }else{
                    holder.ivIcon.setImageResource(item.getIcon());
                }
            }
            
            Integer colorInt = item.getTextColor();
            // A recycled row may still carry a previous item's custom color, so items without a
            // color get the saved default back.
            if (colorInt == null) {
                holder.tvName.setTextColor(mOldColor);
            } else {
                holder.tvName.setTextColor(colorInt);
            }
            holder.tvName.setText(item.getText());

            return convertView;
        }

        /**
         * Held per adapter instance and null until the first row is inflated.
         */
        private ColorStateList mOldColor;

        private class ViewHolder {
            private ImageView ivIcon;
            private TextView tvName;
        }

    }

}
