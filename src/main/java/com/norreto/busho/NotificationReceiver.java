/*
 * Posts the reminder notification when the alarm scheduled in MainActivity.onPause fires. It plays
 * a raw-resource sound, adds the default vibration and opens MainActivity when tapped.
 */
package com.norreto.busho;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nmgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.icon_mini, "【武士大战争发来的通知】", System.currentTimeMillis());
        String seStr = "android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound_beads2;
        n.sound = Uri.parse(seStr);
        n.defaults |= Notification.DEFAULT_VIBRATE;
        
        Intent newIntent = new Intent(context, MainActivity.class);
        PendingIntent con = PendingIntent.getActivity(context, 0, newIntent, 0);
        n.setLatestEventInfo(context, "武士大战争", "【训练结束】武将等级提升了哦。请启动应用进行确认吧。", con);
        
        // Clearing first and using R.string.app_name as the id keeps at most one such notification
        // showing.
        nmgr.cancelAll();
        nmgr.notify(R.string.app_name, n);
	}
}
