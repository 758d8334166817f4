/*
 * Forwards every received alarm broadcast to the AlarmItemManger singleton, which routes it by the
 * intent's "table_name" extra.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmItemManger.getInstance().handleAlarmReceiverIntent(intent);
	}
}
