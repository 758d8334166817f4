/*
 * Gives the monthly package its own group screen and adds nothing to GroupViewActivity.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.waiqing.ui.workreport.GroupViewActivity;

public class GroupMonthlyActivity extends GroupViewActivity{

}
