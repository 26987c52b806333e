/*
 * Manages the game section as scenes. The area view is created once as the persistent current view
 * in the group's own container. Game, result, stage list and tutorial views are built as a front
 * view in the parent's front container. Each changeToView destroys the previous front view, builds
 * the new one and runs its setup. The group owns one looping BGM player that plays on the area
 * scene, stops for the game, result and tutorial scenes, and is released in destroy.
 */
package com.norreto.game.view.game;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.view.HelpFullView;
import com.norreto.game.view.HomeViewGroup;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

public class GameViewGroup extends ViewGroupBase {
	
	/** SCENE ID */
	public static final int SCENE_AREA = 10;
	/**
	 * Scene ids passed to changeToView; mScene keeps the last one, and onResume uses it to decide
	 * whether to restart the BGM.
	 */
	public static final int SCENE_GAME = 20;
	public static final int SCENE_RESULT = 30;
	public static final int SCENE_STAGE_LIST = 40;
	public static final int SCENE_TUTORIAL = 50;
	
	/** 現在のSCENE */
	private int mScene = 0;
	
	/** 歴史経由かどうか */
	private boolean mIsFromHistory;
	
	/** SE BGM */
	private MediaPlayer mBgm;
	
	/** エリアビューで選んだエリアＩＤ */
	public int selectedAreaId = 0;
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container){
		mActivity = act;
		mParent = parent;
		mContainer = container;
		
		View.inflate(act, R.layout.game_group, mContainer);
		
		// エリアＶＩＥＷ
		mCurrentView = new AreaView();
		// The AreaView stays as mCurrentView for the group's whole life; the SCENE_AREA case casts
		// it back to call checkCanGoStage.
		mCurrentView.setup(act, this, getChildContainer());
		mScene = SCENE_AREA;

		/* ＳＥ & ＢＧＭ */
        mBgm = MediaPlayer.create(act, R.raw.bgm_game2);
        try{
		if (mBgm != null) {
			mBgm.setLooping(true);
			mBgm.start();
		}
        }catch(Exception e){};
	}
	
	/** シーン変更　*/
	@Override
	public void changeToView(int scene, ViewBase fromView) {
		
		if(mFrontView!=null){

			// The old front view is destroyed under a lock on this group before any new scene is
			// built.
			synchronized(this){
				try{
					mFrontView.destroy();
					mFrontView = null;
				}
				catch(Exception e){
					Log.v("TEST", e.getLocalizedMessage());
				}
			}
		}
		
		
		mScene = scene;

		switch(scene){
			/* エリアへ */
		case SCENE_AREA:
			((AreaView)mCurrentView).checkCanGoStage();
			/** ＢＧＭ Start */
				try{
			if(mBgm!=null){
				if(!mBgm.isPlaying())
				{
				// A MediaPlayer that has been stopped must be prepared again before start, so it
				// is prepared and rewound to the start.
				mBgm.prepare();
				mBgm.seekTo(0);	
				mBgm.start();
				}
			 };
				 }catch(Exception e){};
			// The area scene sets no front view, so only the persistent AreaView is shown.
			break;
			
			/* ゲームへ */
		case SCENE_GAME:
			mFrontView = new GameView();
			/** ＢＧＭ Stop */
			try{
			if(mBgm!=null && mBgm.isPlaying()){ mBgm.stop();};
			}catch(Exception e){};
			break;
			
			/* 結果へ */
		case SCENE_RESULT:
			mFrontView = new GameResultView();
			/** ＢＧＭ　Stop　*/
			try{
			if(mBgm!=null&&mBgm.isPlaying()){ mBgm.stop();};
			}catch(Exception e){};
			break;
			
			/* ステージリストへ */
		case SCENE_STAGE_LIST:

			// Opening the stage list leaves the BGM as it is.
			mFrontView = new StageListView();
			((StageListView)mFrontView).selectedAreaId = selectedAreaId;
			break;

			/* チュートリアルへ */
		case SCENE_TUTORIAL:

			// The tutorial uses the current stage id as its help page id.
			mFrontView = new HelpFullView();
			((HelpFullView)mFrontView).helpId = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_ID");
			((HelpFullView)mFrontView).isTutorial = true;
			
			/** ＢＧＭ　Stop　*/
			try{
				if(mBgm!=null&&mBgm.isPlaying()){ mBgm.stop();};
				}catch(Exception e){};
			break;
		
		}

		// An unknown scene id leaves mFrontView null, so nothing is set up.
		if(mFrontView!=null){
			mFrontView.setup(mActivity, this, getFrontContainer());
		}		
	
	}
	
	
	public boolean fromHistory(){
		return mIsFromHistory;
	}


	/** NEW  アイコン変化*/
	public void setNewIcon(){
		
		/** ホームへ "New" 記号*/
		((HomeViewGroup)mParent).setNewIcon();
		
	}

	/** バックグラウンドからの復活 */
	@Override
	public void onResume(){
		super.onResume();
		try{
			// Music comes back only on the area scene; the other scenes keep it off after the
			// pause.
			if(!mBgm.isPlaying()&&mScene==SCENE_AREA){
			   mBgm.prepare();
			   mBgm.start();
				}
		}catch(Exception e){};
		
	}
	
	/** バックグラウンドに行く */
	@Override
	public void onPause(){
		super.onPause();
		try{
	if(mBgm!=null&&mBgm.isPlaying()){
			mBgm.stop();
			}
		}catch(Exception e){};

		
	}
	
	@Override
	public void destroy(){
		try{
			if(mBgm!=null){
			// The player is reset and then released, which frees it for good, so it cannot be
			// reused after destroy.
			mBgm.reset();
			mBgm.release();}
		}catch(Exception e){};

		super.destroy();

	}
	
	@Override
	public ViewGroup getChildContainer(){
		// Child views go into this group's own container; front views go into the parent's front
		// container.
		return mActivity==null ? null : (ViewGroup)mActivity.findViewById(R.id.container_game);
	}
	
	@Override
	public ViewGroup getFrontContainer(){
		return mParent==null ? null : mParent.getFrontContainer();
	}

}
