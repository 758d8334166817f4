/*
 * Gives the weekly package its own group screen and adds nothing to GroupViewActivity.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import com.garbenor.waiqing.ui.workreport.GroupViewActivity;

public class GroupWeeklyActivity extends GroupViewActivity{

}
