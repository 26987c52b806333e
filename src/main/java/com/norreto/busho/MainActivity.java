/*
 * Hosts the game's single activity. onCreate sets up analytics, push, the icon loader, sound, the
 * first-run preferences and the CSV data singletons, then shows MainView inside container_root.
 * changeToView swaps the current ViewBase: it destroys the old one, then builds and sets up the
 * new one in the same container, and lifecycle and touch events go to whichever view is current.
 * onPause schedules a wake-up alarm for NotificationReceiver at the latest item dead time in the
 * my-room data, and onResume cancels that alarm and clears any posted notifications.
 * onActivityResult applies rewards for the request codes below.
 */
package com.norreto.busho;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.CharCSV;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.csv.Shop2CSV;
import com.norreto.game.db.csv.ShopCSV;
import com.norreto.game.db.csv.StageCSV;
import com.norreto.game.db.csv.StageDetailCSV;
import com.norreto.game.db.data.ItemData;
import com.norreto.game.view.HomeViewGroup;
import com.norreto.game.view.MainView;
import com.norreto.lib.Util;
import com.norreto.lib.img.ImageCache;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.parse.ParseAnalytics;
import com.parse.PushService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import jp.maru.mrd.IconLoader;

public class MainActivity extends Activity implements IViewGroup {

	/**
	 * Scene ids accepted by changeToView: SCENE_SPLASH builds MainView and SCENE_HOME builds
	 * HomeViewGroup.
	 */
	public static final int SCENE_SPLASH = 1;
	public static final int SCENE_HOME = 2;
	
	
    private Timer mTimer = new Timer();
    private Handler mHandler = new Handler();
	private ViewBase mCurrentView;

	/**
	 * The CSV singletons are loaded in onCreate and nulled in clearMemory, so these fields are
	 * non-null only between those calls.
	 */
	public  CharCSV mCharCSV;
	public  ItemCSV mItemCSV;
	public  ShopCSV mShopCSV;
	public  Shop2CSV mShop2CSV;
	public  StageCSV mStageCSV;
	public  StageDetailCSV mStageDetailCSV;

	public IconLoader<Integer> myIconLoader;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Get tracker.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.getTracker(getString(R.string.ga_traking_id));

        // Turn on all logging.
        ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        PushService.setDefaultPushCallback(this, MainActivity.class);
        ParseAnalytics.trackAppOpened(getIntent());
        
        if(myIconLoader == null){
			myIconLoader = new IconLoader<Integer>("YOUR_ICON_LOADER_MEDIA_CODE", this);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Sound.init(this);
        
        // A stored 0 is treated as not yet initialized. After initAppData the flag is set to 1, so
        // later launches skip the reset as long as that value reads back.
        int saved = PrefDAO.getValueWithKey(this, "SAVED_INIT_APPDATA");
        if(saved == 0){
        	//savedがない時
        	//初期化
        	PrefDAO.initAppData(this);
        	PrefDAO.setValueWithKey(this, "SAVED_INIT_APPDATA", 1);
        }
        
        
        ViewGroup root = (ViewGroup)findViewById(R.id.container_root);
        Util.setImageSize(this, root, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
        mItemCSV = ItemCSV.getInstance(this);
        mShopCSV = ShopCSV.getInstance(this);
        mShop2CSV = Shop2CSV.getInstance(this);
        mCharCSV = CharCSV.getInstance(this);
        mStageCSV = StageCSV.getInstance(this);
        mStageDetailCSV = StageDetailCSV.getInstance(this);
        
        mCurrentView = new MainView();
        mCurrentView.setup(this, this, getChildContainer());
        
        ImageCache.deleteAll(getCacheDir());
        
        Sound.op.play();
    }
    
    @Override
    protected void onResume () {
    	super.onResume();
    	
        if (mCurrentView != null) {
            mCurrentView.onResume();
        }
        
        if(myIconLoader != null){
        	myIconLoader.startLoading();
        }
        
        // Coming back to the foreground clears the training notification and cancels the pending
        // alarm. The PendingIntent uses the same receiver intent and request code 0 as in onPause,
        // so it matches the one scheduled there.
        NotificationManager nmgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nmgr.cancelAll();
        
        Intent intent = new Intent(this, NotificationReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
        am.cancel(pending);
        
        
    }
    
    @Override
    public void onLowMemory (){
        Toast.makeText(this, "内存不足。请关闭其他应用。", Toast.LENGTH_SHORT).show();
    	super.onLowMemory();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrentView != null) {
            mCurrentView.onPause();
        }

        if(myIconLoader != null){
        	myIconLoader.stopLoading();
        }
        
        
        // A reminder is scheduled only when the my-room list is non-empty. ft ends as the largest
        // remaining time in milliseconds among its items, or 0 if every dead time has passed.
        int count = PrefDAO.getMyroomData(this).size();
        if(count > 0){
            double ft = 0;
        	
			ArrayList<ItemData> array = PrefDAO.getMyroomData(this);
			
        	for(int i = 0; i < array.size(); i++){
        		ItemData savedItem = array.get(i);
        		long now = new Date().getTime(); //ミリ秒
        		long resttime = savedItem.getDeadTime() - now;
        		if(resttime > ft){
        			ft = resttime;
        		}
        	}
        	
        	
            // Rounds up to whole minutes. For example, ft = 90,500 ms is 1.508 min, so afterMin =
            // 2; with ft = 0 the alarm is set for the current time.
            int afterMin = (int) Math.ceil(ft / 1000 / 60);

            Log.v("TEST", "通知！!" + String.valueOf(afterMin) + " 分后!");
            
            Intent intent = new Intent(this, NotificationReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MINUTE, afterMin);
            AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
            // RTC_WAKEUP fires at that wall-clock time even while the device sleeps; onResume
            // cancels it if the user returns first.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();

        clearMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the current view, and its return value tells the framework whether
        // the event was consumed.
        return mCurrentView.onTouchEvent(event);
    }
    @Override
    public void changeToView(int scene_, ViewBase fromView_) {

    	// The old view is destroyed before it is replaced, so it can release what it holds before
    	// the new view is set up in the same container.
    	if (mCurrentView != null) {
	    	mCurrentView.destroy();
    	}
    	
	    switch (scene_) {
	    case SCENE_SPLASH:
	    	mCurrentView = new MainView();
	    	break;
	    case SCENE_HOME:
	    	mCurrentView = new HomeViewGroup();
	    	break;
	    }
	    mCurrentView.setup(this, this, getChildContainer());
    }
    @Override
    public ViewGroup getChildContainer() {
        return (ViewGroup) findViewById(R.id.container_root);
    }

    @Override
    public ViewGroup getFrontContainer() {
        return null;
    }

    /**
     * Used by onDestroy: destroys the current view and drops this activity's references to the CSV
     * singletons.
     */
    private void clearMemory() {
        if (mCurrentView != null) {
            mCurrentView.destroy();
        }
        mItemCSV = null;
        mShopCSV = null;
        mShop2CSV = null;
        mCharCSV = null;
        mStageCSV = null;
        mStageDetailCSV = null;
        
    }
    

	/**
	 * Request codes matched in onActivityResult to decide which reward to apply.
	 */
	public static final int INTENT_TWITTER = 999;
	public static final int INTENT_LINE = 998;
	public static final int INTENT_REVIEW = 997;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refills current stamina to the stored maximum whatever resultCode is; only the LINE
		// branch checks for RESULT_OK.
		if(requestCode == INTENT_TWITTER){
			Log.v("TEST", "TWITTER  #1-2  resultCode " + String.valueOf(resultCode));
			
			Log.v("TEST", "和TWITTER 投稿吧！");
			
			PrefDAO.setValueWithKey(this, "SAVED_KEY_CURRENT_STAMINA", PrefDAO.getValueWithKey(this, "SAVED_KEY_STAMINA_MAX"));
			Sound.seUp.start();
		}	
		
		// On return from the review intent, this sets the review flag, sets character 9 to level
		// 1, marks item 9 as saved and shows a thank-you dialog, again without checking
		// resultCode.
		if(requestCode == INTENT_REVIEW){
			Sound.seUp.start();
			
			PrefDAO.setValueWithKey(this, "SAVED_KEY_REVIEWD", 1);
			PrefDAO.setCharaLv(this, 9, 1);
			PrefDAO.setSavedItem(this, 9, true);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        alertDialogBuilder.setTitle("★谢谢你★");
	        alertDialogBuilder.setMessage("给落魄武士送礼了");

			alertDialogBuilder.setNegativeButton("关闭", null);

	        AlertDialog alert = alertDialogBuilder.create();
	        alert.show();
		}
		
		if(requestCode == INTENT_LINE){
			if(resultCode == RESULT_OK){
			
				Log.v("TEST", "和LINE漂起来了哦！");
				
				PrefDAO.setValueWithKey(this, "SAVED_KEY_CURRENT_STAMINA", PrefDAO.getValueWithKey(this, "SAVED_KEY_STAMINA_MAX"));
				Sound.seUp.start();
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
