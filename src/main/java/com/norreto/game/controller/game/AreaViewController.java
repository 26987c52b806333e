/*
 * Drives the area map screen. setup binds seven map buttons to the stage list scene, then reads
 * saved preferences to offer either a retry of an interrupted battle or, on some launches, a
 * review prompt. It then starts a half-second timer that refreshes the stamina labels. Stamina
 * recovery is worked out from elapsed wall-clock time on each tick and written back through
 * PrefDAO, and destroy must run to stop the timer, drop queued refreshes and clear the button
 * listeners.
 */
package com.norreto.game.controller.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.view.game.GameViewGroup;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class AreaViewController extends ControllerBase {

	/**
	 * Static, so every instance shares it and each setup replaces it; updateLabels and the
	 * map-button helpers read it.
	 */
	private static Resources res;
	private Timer timer = new Timer();
	final int INTERVAL_PERIOD = 500;
	/**
	 * The no-argument constructor ties this handler to the looper of the thread that builds the
	 * controller, so timer ticks can hand view work back to that thread.
	 */
	Handler mHandler = new Handler();
	boolean isDestroy = false;
	int count = 0;
	
	public AreaViewController() {
		super();
	}

	@Override
	public void setup(Activity act, IViewGroup parent,
			ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;

		res = mActivity.getResources();

		setupMapButton();
		
		// A positive saved fuel value marks an interrupted battle. The stage id is read here so
		// the Yes handler can write it back unchanged.
		int fuel = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_FUEL");
		final int stage = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_ID");
		
		if(fuel > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("战斗中断了。");
			builder.setCancelable(false);
			builder.setMessage("要挑战上次的战斗吗？\n※数据不会恢复\n需要从头开始");
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					Sound.seBtnNegative.start();
					// Zeroing the fuel keeps this prompt from appearing again on the next setup.
					PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_FUEL", 0);
				}
			});
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					Sound.seBtnPositive.start();
					PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_ID", stage);
					((GameViewGroup) mParent).changeToView(GameViewGroup.SCENE_GAME, mView);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			int canGoAreaId = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID");
			int isReviewd = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_REVIEWD");
			// The counter starts at 0 and is stored as 1, then 2. On the third qualifying setup it
			// reaches 3, is reset to 0, and the dialog shows, so the prompt appears on every third
			// such setup.
			if(isReviewd == 0 && canGoAreaId > 6) {
				
				int launchCount = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_LAUNCH_COUNT");
				launchCount++;

				if(launchCount < 3) {
					PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_LAUNCH_COUNT", launchCount);
				} else {
					PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_LAUNCH_COUNT", 0);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("★稀有角色礼物★");
					builder.setMessage("填写评论后\n就能获得稀有角色礼物！");
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,int arg1) {
							Sound.seBtnNegative.start();
						}
					});
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,int arg1) {
							// Any exception while parsing the URL or starting the activity is
							// ignored, and nothing is launched.
							try {
								Uri uri = Uri.parse(mActivity.getString(R.string.review_url));
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								mActivity.startActivityForResult(i,MainActivity.INTENT_REVIEW);
							} catch (Exception e) {
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
		
		// Ticks start at once and repeat every INTERVAL_PERIOD ms on the Timer's own thread, which
		// is why the refresh is posted to mHandler rather than run here.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				count = 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateLabels();
					}
				});
			}
		}, 0, INTERVAL_PERIOD);
	}
	
	public void updateLabels() {
		if(!isDestroy) {
			double currentTimeStamp = System.currentTimeMillis();
			
			int current = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA");
			int max = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_STAMINA_MAX");
			
			TextView ato = (TextView)mActivity.findViewById(R.id.area_ato_label);
			if(ato != null) { 
				if(current < max) {
					double lastStaminaRecoverTime = PrefDAO.getLastStaminaRecoverTime(mActivity);
					// The resource is multiplied by 1000, so it is read as seconds and compared
					// with millisecond timestamps.
					double staminaRecoverTime = res.getInteger(R.integer.STAMINA_RECOVER_TIME) * 1000;
					
					double diff = (currentTimeStamp - lastStaminaRecoverTime);
	
					// Example with a 300 s interval: a diff of 750000 ms gives loop 2 and amari
					// 150000. Stamina then rises by up to 2, capped at max, and each step is
					// saved.
					int loop = (int) (diff / staminaRecoverTime);
					double amari = diff - (loop * staminaRecoverTime);
					while(loop > 0 && current < max) {
						current++;
						PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA", current);
						loop--;
					}
					// Setting the last recovery time to now minus the remainder carries the 150000
					// ms already elapsed toward the next point.
					PrefDAO.setLastStaminaRecoverTime(mActivity, currentTimeStamp - amari);
					// seconds left until the next recovery
					int atoL = (int) ((staminaRecoverTime - amari) / 1000.0);
	
					// With the numbers above, atoL is 150 and the label ends in 02:30.
					ato.setText("还有" + getTimerFormat(atoL));
				} else {
					// At max the clock is pinned to now on every tick, so once stamina drops, the
					// first point takes a full interval.
					PrefDAO.setLastStaminaRecoverTime(mActivity, currentTimeStamp);
					ato.setText("MAX");
				}

				// The count and the gauge update only when the countdown label exists, because
				// these lookups sit inside its null check.
				TextView label = (TextView) mActivity.findViewById(R.id.area_stamina_label);
				if(label != null) {
					label.setText(String.valueOf(String.valueOf(current)) + "/" + String.valueOf(max));
	
					ImageView v = (ImageView)mActivity.findViewById(R.id.area_stamina_gauge);
					if(v != null) {
						// The gauge width scales 238 by the stamina fraction, so 30 of 60 gives
						// 119; the height stays 8.
						float per = (float)current / (float)max;
						Util.setImageSize(mActivity, v, (int) (238 * per), 8);
					}
				}
			}
		}
	}

    private String getTimerFormat(int time) {
        // Converts 150 into minute 2 and second 30, formatted as 02:30. More than 99 minutes
        // prints extra digits.
        int minute = time / 60;
        time = time - minute * 60;
        int second = time;
        return String.format("%02d:%02d", minute, second);
    }	

	@Override
	public void destroy() {
		
		isDestroy = true;
		
		if(timer != null) {
			timer.cancel();
		}
		
		// The handler stays for a tick that is already running; what it posts finds isDestroy.
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		
		releaseMapButton();
		super.destroy();
	}

	/**
	 * Shows no dialog: it records the tapped area id on the parent group, then switches to the
	 * stage list scene.
	 */
	private void showAlert(int areaId) {
		Sound.seBtnPositive.start();
		((GameViewGroup) mParent).selectedAreaId = areaId;
		((GameViewGroup) mParent).changeToView(GameViewGroup.SCENE_STAGE_LIST, mView);
	}

	private void setupMapButton() {
		// Resolves map_button0 to map_button6 by name at run time. Each listener captures its own
		// copy of i, so a tap passes the matching area id.
		for(int i = 0; i<=6; i++) {
			int id = res.getIdentifier("map_button" + String.format("%d", i), "id", mActivity.getPackageName());
			ImageView v = (ImageView)mActivity.findViewById(id);
			final int _id = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlert(_id);
				}
			});
		}
	}

	private void releaseMapButton() {
		// Uses the same seven ids as setupMapButton and null-checks each view before clearing its
		// listener.
		for(int i = 0; i<=6; i++) {
			int id = res.getIdentifier("map_button" + String.format("%d", i), "id", mActivity.getPackageName());
			ImageView v = (ImageView)mActivity.findViewById(id);
			if(v != null) {
				try {
					v.setOnClickListener(null);
				} catch (Exception e) {
				}
			}
		}
	}
}
