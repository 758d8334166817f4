package com.garbenor.waiqing.im.ui.activity;

import com.garbenor.waiqing.addressbooks.OrgActivity;

/**
 * The organisation page of group creation: people are picked through the tab's shared choice.
 */
public class CreateGroupFromOrgActivity extends OrgActivity{
}
