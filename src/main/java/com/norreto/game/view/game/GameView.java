/*
 * Runs the in-game screen: it inflates the layout and puts a GameSurface, driven by a
 * GameViewController, into the surface container. It then places two ad views, sets up the
 * controller and records that tutorial 2 has been shown. It also switches between two game BGM
 * tracks and remembers which one was last started, so onResume can restart it after onPause paused
 * both. destroy tears down the controller and music once, guarded by mDestroyed.
 */
package com.norreto.game.view.game;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norreto.busho.R;
import com.norreto.game.controller.game.GameViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GameView extends ViewBase {
	
	private ControllerBase mController;
	private GameSurface mSurface = null;
	/**
	 * 0 means no track started yet, 1 is bgmGame and 2 is bgmGame2; only startGameBgm reads it.
	 */
	private int bgmId = 0;
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container){
    	mActivity = act;
    	mParent = parent;
    	mContainer = container;
    	
    	mController = new GameViewController();

		View.inflate(act, R.layout.game, container);
    	
		// Surfaceの生成
		LinearLayout surfaceLayout = (LinearLayout)act.findViewById(R.id.surface_view);
    	// The surface takes the controller cast to GameViewController, so mController must stay
    	// that type, as created above.
    	mSurface = new GameSurface(act, (GameViewController) mController);
    	mSurface.setZOrderOnTop(false);

        Util.setImageSize(act, surfaceLayout, 640, 960);
        surfaceLayout.addView(mSurface);
		
        //広告
		AdWebView adWebView = (AdWebView)act.findViewById(R.id.webview_game );
		Util.setupWebView(act, adWebView, R.string.ad08, 640);
		Util.setImageSize(act, adWebView, 640, 100);
		Util.setPosition(act, adWebView, 0, 860);
		
		AdWebView adWebView_bg = (AdWebView)act.findViewById(R.id.webview_game_large );
		Util.setupWebView(act, adWebView_bg, R.string.ad09, 600);
		Util.setImageSize(act, adWebView_bg, 600, 500);
		Util.setPosition(act, adWebView_bg, 20, 390);
		
		
		// Set up after the surface and ads are in place.
		mController.setup(act, parent, this);
		
		// ゲーム開始 初めてのチェック
    	boolean isShow = PrefDAO.isShowTutirial(mActivity, 2);
    	// After the first game start the flag is set, so later starts see it as already shown.
    	if(!isShow){
    		PrefDAO.setShowTutorial(mActivity, 2, true);
    	}

	}
    public void removeSurface(){
    	// The game is stopped before the surface leaves its container.
    	mSurface.stopGame();
    	LinearLayout v = (LinearLayout)mActivity.findViewById(R.id.surface_view);
    	v.removeView(mSurface);
    	v.invalidate();
    	
    }
	
	public void setNewIcon(){
		((GameViewGroup)mParent).setNewIcon();
	}
	
	/**
	 * Each start pauses the other track, so at most one game track plays.
	 */
	public void startGameBgm1(){ 
		bgmId = 1;
		Sound.bgmGame.start();
		Sound.bgmGame2.pause();
	};
	public void startGameBgm2(){
		bgmId = 2;
		Sound.bgmGame2.start();
		Sound.bgmGame.pause();
	};
	public void stopGameBgm(){
		Sound.bgmGame.pause();
		Sound.bgmGame2.pause();};
	/**
	 * Restarts the last track chosen; with bgmId 0 it plays nothing.
	 */
	public void startGameBgm(){
		if(bgmId == 1)Sound.bgmGame.start();
		if(bgmId == 2)Sound.bgmGame2.start();
		};
	/** バックグラウンドからの復活 */
	@Override
	public void onResume(){
		super.onResume();
		// Sound errors are swallowed so the lifecycle call still completes.
		try{
			startGameBgm();
		}catch(Exception e){};
		
	}
	
	/** バックグラウンドに行く */
	@Override
	public void onPause(){
		super.onPause();	
		try{
			stopGameBgm();
		}catch(Exception e){};
		
	}
	
	/** 破棄 */
	@Override
	public void destroy(){

		// When mDestroyed is already set, the call does nothing, and the controller is nulled so
		// it is destroyed once.
		if(!mDestroyed)
		{
			Log.v("TEST" , "#3-1 gameview");
		
			if(mController!=null){
				mController.destroy();
				mController = null;
			}
			
			try{
				stopGameBgm();
			}catch(Exception e){};
		
			super.destroy();
			
		}
		
	}

}
