/*
 * Runs the home screen: a 640x960 frame with a strip of five tabs, a looping background music
 * player, and child content that switches between game, my room, shop, gallery and help scenes.
 * setup decodes both states of each tab image, hands control to a HomeViewController, starts on
 * the my room scene and starts the music. changeToView destroys the current child before building
 * the next, stopping the music for the game scene and restarting it for the others. showHelp and
 * closeHelp manage a separate front view layered above the contents. The music also stops on
 * pause, restarts on resume outside the game scene, and is released on destroy.
 */
package com.norreto.game.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norreto.busho.R;
import com.norreto.game.controller.HomeViewController;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.view.gallery.GalleryViewGroup;
import com.norreto.game.view.game.GameViewGroup;
import com.norreto.game.view.myroom.MyroomViewGroup;
import com.norreto.game.view.shop.ShopViewGroup;
import com.norreto.lib.Util;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

public final class HomeViewGroup extends ViewGroupBase {

	/**
	 * Scene codes passed to changeToView and stored in mCurrentScene; onResume compares against
	 * SCENE_GAME to keep the music off during play.
	 */
	public static final int SCENE_GAME = 10;
	public static final int SCENE_MYROOM = 20;
	public static final int SCENE_SHOP = 30;
	public static final int SCENE_GALLERY = 40;
	public static final int SCENE_HELP = 50;

	private HomeViewController mController;
	
	/**
	 * MediaPlayer.create returns null when the player cannot be made, so later uses check it or
	 * sit inside try blocks.
	 */
	public MediaPlayer mBgm;
	
	/**
	 * Maps a caller-chosen key to the view added by addAnnotaion; putting the same key again
	 * replaces the map entry but leaves the earlier view in the layout.
	 */
	private SparseArray<ImageView> annotaions = new SparseArray<ImageView>();

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
        mActivity = act;
		mParent = parent;
		mContainer = container;
		// VIEWつくるよ〜
		View.inflate(act, R.layout.home_group, container);
		
		Resources res = act.getResources();
		
		// とりあえずタブの選択画像を読み込み
        Bitmap b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_1);
        mBitmapList.put(R.drawable.btn_tab_1, b);
        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_1_selected);
        mBitmapList.put(R.drawable.btn_tab_1_selected, b);

        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_2);
        mBitmapList.put(R.drawable.btn_tab_2, b);
        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_2_selected);
        mBitmapList.put(R.drawable.btn_tab_2_selected, b);

        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_3);
        mBitmapList.put(R.drawable.btn_tab_3, b);
        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_3_selected);
        mBitmapList.put(R.drawable.btn_tab_3_selected, b);

        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_4);
        mBitmapList.put(R.drawable.btn_tab_4, b);
        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_4_selected);
        mBitmapList.put(R.drawable.btn_tab_4_selected, b);

        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_5);
        mBitmapList.put(R.drawable.btn_tab_5, b);
        b = BitmapFactory.decodeResource(res, R.drawable.btn_tab_5_selected);
        mBitmapList.put(R.drawable.btn_tab_5_selected, b);
        
        
        View v = act.findViewById(R.id.container_home_group);
        Util.setImageSize(act, v, 640, 960);

        v = act.findViewById(R.id.container_home_contents);
        Util.setImageSize(act, v, 640, 960);

        v = act.findViewById(R.id.container_home_front_contents);
        Util.setImageSize(act, v, 640, 960);
		
        // あとはタブ
        v = act.findViewById(R.id.tab_container_home);
        Util.setImageSize(act, v, 640, 100);
        
        ImageView iv;
        // タブ1
        iv = (ImageView) act.findViewById(R.id.tab_1);
        iv.setImageBitmap(mBitmapList.get(R.drawable.btn_tab_1));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 128, 100);
        Util.setPosition(act, iv, 0, 0);
        
        // タブ2
        iv = (ImageView) act.findViewById(R.id.tab_2);
        // Only tab 2 starts in its selected state.
        iv.setImageBitmap(mBitmapList.get(R.drawable.btn_tab_2_selected));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 128, 100);
        Util.setPosition(act, iv, 128, 0);
        
        // タブ3
        iv = (ImageView) act.findViewById(R.id.tab_3);
        iv.setImageBitmap(mBitmapList.get(R.drawable.btn_tab_3));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 128, 100);
        // Tabs are 128 wide at x = 128 * index, so the five fill the 640 strip at 0, 128, 256, 384
        // and 512.
        Util.setPosition(act, iv, 128 * 2, 0);

        // タブ4
        iv = (ImageView) act.findViewById(R.id.tab_4);
        iv.setImageBitmap(mBitmapList.get(R.drawable.btn_tab_4));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 128, 100);
        Util.setPosition(act, iv, 128 * 3, 0);
        
        // タブ5
        iv = (ImageView) act.findViewById(R.id.tab_5);
        iv.setImageBitmap(mBitmapList.get(R.drawable.btn_tab_5));
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 128, 100);
        Util.setPosition(act, iv, 128 * 4, 0);
        
     // ずかんタブにNewの表示を付けるか付けないか
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        b = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_tab_new, opt);
        iv = (ImageView) mActivity.findViewById(R.id.zukan_new_image);
        // The badge starts hidden, and setNewIcon at the end of setup decides whether to show it.
        iv.setVisibility(View.GONE);
        iv.setImageBitmap(b);
        Util.setImageSize(act, iv, 128, 100);
        // x 384 is the same as the fourth tab's position.
        Util.setPosition(act, iv, 128*3, 860);

		mController = new HomeViewController();
		// The controller gets the outer parent rather than this group, and is set up before the
		// first child view exists.
		mController.setup(act, parent, this);   // コントローラーセットアップ
		
		// コンテンツセットアップ
		// 最初はマイルームを表示
		mCurrentView = new MyroomViewGroup();
		// getChildContainer relies on mActivity, assigned at the top of setup, to find the
		// contents container.
		mCurrentView.setup(act, this, getChildContainer());
		// 現在のシーンを保存
		mCurrentScene = SCENE_MYROOM;

        mBgm = MediaPlayer.create(act, R.raw.bgm_game);
        // Sound errors are swallowed so the home screen still opens, just without music.
        try {
			if (mBgm != null) {
				mBgm.setLooping(true);
				mBgm.start();
			}
		} catch (Exception e) {
			// 何もせず続行
		}
        
        setNewIcon();
	}
	
	/**
	 * Adds an image view with no bitmap to the home group layout at (_x, _y) and starts a
	 * one-second animation that moves it 10 pixels down from its place, restarting from the top
	 * for Integer.MAX_VALUE repeats.
	 */
	private void addAnnotaion(int key,  int _x, int _y) {
        RelativeLayout rl = (RelativeLayout) mActivity.findViewById(R.id.container_home_group);
        ImageView wariImageView = new ImageView(mActivity);
        BitmapFactory.Options opt;
        opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        mImageViewList.add(wariImageView);
        rl.addView(wariImageView);
        annotaions.put(key, wariImageView);
        Util.setPosition(mActivity, wariImageView, _x, _y);
        TranslateAnimation anim = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.0f, 
        		Animation.RELATIVE_TO_SELF, 0.0f, 
        		Animation.ABSOLUTE, 10.0f
        		);
        anim.setDuration(1000);
        anim.setRepeatCount(Integer.MAX_VALUE);
        wariImageView.startAnimation(anim);
	}

	@Override
	public void changeToView(int scene, ViewBase fromView) {
		// 子のコンテンツを破棄
		if (mCurrentView != null) mCurrentView.destroy();
		
        switch (scene) {
        case SCENE_GAME:
        	mCurrentView = new GameViewGroup();
			// とりあえずBGMストップ
	        try {
	            // After stop, a MediaPlayer must be prepared again before it can start, which is
	            // why the other branches call prepare.
	            if (mBgm != null && mBgm.isPlaying()) {
	            	mBgm.stop();
	            }
	        } catch (Exception e) {
	        	// 何もせず続行
	        }
            break;
        case SCENE_MYROOM:
        	mCurrentView = new MyroomViewGroup();
	        // 音がなってなかったら鳴らし始める
	        try {
	            if (mBgm != null && !mBgm.isPlaying()) {
	            	// prepare makes the stopped player startable again, and seekTo(0) plays the
	            	// track from the beginning instead of where it stopped.
	            	mBgm.prepare();
	            	mBgm.seekTo(0);
	            	mBgm.start();
	            }
	        } catch (Exception e) {
	        	// 何もせず続行
	        }
            break;
        case SCENE_SHOP:
        	mCurrentView = new ShopViewGroup();
	        // 音がなってなかったら鳴らし始める
	        try {
	            if (mBgm != null && !mBgm.isPlaying()) {
	            	mBgm.prepare();
	            	mBgm.seekTo(0);
	            	mBgm.start();
	            }
	        } catch (Exception e) {
	        	// 何もせず続行
	        }
            break;
        case SCENE_GALLERY:
        	mCurrentView = new GalleryViewGroup();
	        // 音がなってなかったら鳴らし始める
	        try {
	            if (mBgm != null && !mBgm.isPlaying()) {
	            	mBgm.prepare();
	            	mBgm.seekTo(0);
	            	mBgm.start();
	            }
	        } catch (Exception e) {
	        	// 何もせず続行
	        }
            break;
        case SCENE_HELP:
        	mCurrentView = new HelpView();
	        // 音がなってなかったら鳴らし始める
	        try {
	            if (mBgm != null && !mBgm.isPlaying()) {
	            	mBgm.prepare();
	            	mBgm.seekTo(0);
	            	mBgm.start();
	            }
	        } catch (Exception e) {
	        	// 何もせず続行
	        }
        	break;

        default:
            break;
        }

        // setup runs only after the switch, so the music change for the new scene has already
        // happened when the child builds itself.
        if (mCurrentView != null) {
    		// 次のコンテンツをセットアップ
    		mCurrentView.setup(mActivity, this, getChildContainer());
    		// 現在のシーンを保存
    		mCurrentScene = scene;
        }

	}

	/**
	 * Replaces any front view with a HelpFullView for topic id; helpId is set before setup because
	 * setup reads it to pick images, while isTutorial stays false so its close button calls
	 * closeHelp here.
	 */
	public void showHelp(int id) {
		
		// 現在表示してあるフルビューを破棄
		if (mFrontView != null) {
			mFrontView.destroy();
			mFrontView = null;
		}
		// 新しく作成
		mFrontView = new HelpFullView();
		((HelpFullView)mFrontView).helpId = id;
		mFrontView.setup(mActivity, this, getFrontContainer());
		
	}
	
	/**
	 * Destroys and clears the front layer; with no front view it does nothing.
	 */
	public void closeHelp() {
		// 現在表示してあるフルビューを破棄
		if (mFrontView != null) {
			mFrontView.destroy();
			mFrontView = null;
		}
	}
	
	public void goToGame() {
		mController.onClickGame();
	}

	public void goToShop() {
		mController.onClickShop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// bgmがついてなかったらbgmつける
		try {
			// Music restarts only outside the game scene, matching changeToView, which keeps it
			// stopped during play; prepare is needed because onPause stops the player, and with no
			// seekTo the position is whatever prepare leaves.
			if (!mBgm.isPlaying() && mCurrentScene != SCENE_GAME) {
				mBgm.prepare();
				mBgm.start();
			}
		} catch (Exception e) {
			// 何もせず続行
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// bgm止める
		try {
			if (mBgm != null && mBgm.isPlaying()) {
				mBgm.stop();
			}
		} catch (Exception e) {
			// 何もせず続行
		}
	}

	@Override
	public void destroy() {
		// mDestroyed keeps the cleanup from running twice; the controller goes first, the player
		// is reset then released, and super.destroy runs last.
		if (!mDestroyed) {
			
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			try {
				if (mBgm != null) {
					mBgm.reset();
					mBgm.release();
				}					
			} catch (Exception e) {
				// 何もせづ続行
			}
			super.destroy();
		}
	}

	@Override
	public ViewGroup getChildContainer() {
		// Both containers are looked up again on each call, and null comes back once mActivity is
		// null.
		return (mActivity == null) ? null : (ViewGroup)mActivity.findViewById(R.id.container_home_contents);
	}

	@Override
	public ViewGroup getFrontContainer() {
		return (mActivity == null) ? null : (ViewGroup)mActivity.findViewById(R.id.container_home_front_contents);
	}
	
	//ずかんタブの更新
	public void setNewIcon() {
        // Shows the badge on the fourth tab slot when ItemCSV reports a new item and hides it
        // otherwise; it can be called again at any time to refresh the tab.
        boolean isNew = ItemCSV.getInstance(mActivity).isNewItem(mActivity);
        ImageView iv = (ImageView) mActivity.findViewById(R.id.zukan_new_image);
        if(!isNew) iv.setVisibility(View.GONE);
        else iv.setVisibility(View.VISIBLE);
	}
}
