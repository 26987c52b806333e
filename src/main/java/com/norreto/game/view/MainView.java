/*
 * Builds the title screen: a full 640x960 background, the title art, start and recommend buttons,
 * a row of four icon ad cells and an ad web view along the bottom. A MainViewController is created
 * at the start of setup but set up only at the end, once the layout is inflated and every view is
 * sized and placed. Bitmaps and image views are recorded in the lists inherited from ViewBase.
 * onPause and onStop have empty bodies, and destroy only calls the base class.
 */
package com.norreto.game.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.controller.MainViewController;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import jp.maru.mrd.IconCell;

/**
 * 
 * おおもとのViewEntry
 *
 */
public class MainView extends ViewBase {
	
	/**
	 * Declared as the base controller type; created and set up only inside setup.
	 */
	private ControllerBase mController;
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		// コントローラ作成
		mController = new MainViewController();
		
		// viewセットアップ
        View.inflate(act, R.layout.main, container);

        Resources res = act.getResources();
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 is passed only for the background decode; the title and both buttons use the
        // default options.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        
        Bitmap b;

        // とりあえず背景from bg
        b = BitmapFactory.decodeResource(res, R.drawable.bg_home, opt);
        mBitmapList.put(R.drawable.bg_home, b);
        ImageView iv = (ImageView)act.findViewById(R.id.bg_main);
        iv.setImageBitmap(b);
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 640, 960);

        // タイトル
        b = BitmapFactory.decodeResource(res, R.drawable.title);
        mBitmapList.put(R.drawable.title, b);
        iv = (ImageView)act.findViewById(R.id.title);
        iv.setImageBitmap(b);
        mImageViewList.add(iv);
        Util.setImageSize(act, iv, 600, 440);
        Util.setPosition(act, iv, 20, 0);

        // とりあえずボタンから
        b = BitmapFactory.decodeResource(res, R.drawable.btn_start);
        mBitmapList.put(R.drawable.btn_start, b);
        iv = (ImageView)act.findViewById(R.id.start_button);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        // The buttons sit at y 400 and 520, each 100 high, leaving a 20 unit gap between them.
        Util.setPosition(act, iv, 160, 400);
        Util.setImageSize(act, iv, 320, 100);

        // とりあえずボタンから
        b = BitmapFactory.decodeResource(res, R.drawable.btn_recommend);
        mBitmapList.put(R.drawable.btn_recommend, b);
        iv = (ImageView)act.findViewById(R.id.recommend_button);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 160, 520);
        Util.setImageSize(act, iv, 320, 100);

        // アイコン広告を横に並べる
        int _x = 20, _y = 710, _w = 132, _h = 132;
        int myCellNumber = 4;
        for (int i = 0; i < myCellNumber; i++) {
        	IconCell ic = null;
        	// Only the view id changes between cases; i = 3 and any higher index fall to the
        	// default branch, which uses myCell4.
        	switch (i) {
			case 0:
		        ic = (IconCell) mActivity.findViewById(R.id.myCell1);
	            // The cast requires the hosting activity to be a MainActivity, since each cell is
	            // registered with its myIconLoader.
	            ic.addToIconLoader(((MainActivity)mActivity).myIconLoader);
		        Util.setPosition(act, ic, _x + i * (_w + 24), _y);
		        Util.setImageSize(act, ic, _w, _h);
		        ic.setTitleColor(Color.WHITE);
				break;
			case 1:
		        ic = (IconCell) mActivity.findViewById(R.id.myCell2);
	            ic.addToIconLoader(((MainActivity)mActivity).myIconLoader);
		        Util.setPosition(act, ic, _x + i * (_w + 24), _y);
		        Util.setImageSize(act, ic, _w, _h);
		        ic.setTitleColor(Color.WHITE);
				break;
			case 2:
		        ic = (IconCell) mActivity.findViewById(R.id.myCell3);
	            ic.addToIconLoader(((MainActivity)mActivity).myIconLoader);
		        Util.setPosition(act, ic, _x + i * (_w + 24), _y);
		        Util.setImageSize(act, ic, _w, _h);
		        ic.setTitleColor(Color.WHITE);
				break;
			default:
		        ic = (IconCell) mActivity.findViewById(R.id.myCell4);
	            ic.addToIconLoader(((MainActivity)mActivity).myIconLoader);
		        Util.setPosition(act, ic, _x + i * (_w + 24), _y);
		        Util.setImageSize(act, ic, _w, _h);
		        ic.setTitleColor(Color.WHITE);
				break;
			}
        }
        
		// adview作成
		AdWebView adView = (AdWebView) act.findViewById(R.id.webview_main);
		// At y 860 and 100 high, the ad fills the bottom of the 960 frame.
		Util.setupWebView(act, adView, R.string.ad01, 640);
        Util.setImageSize(act, adView, 640, 100);
        Util.setPosition(act, adView, 0, 860);

		// コントローラセットアップ
		mController.setup(act, parent, this);
	}
	
	@Override
	public void destroy() {
		// Adds nothing to the base class cleanup.
		super.destroy();
	}


	
	/**
	 * These empty overrides replace the base class behaviour, so pausing and stopping do nothing
	 * for this view.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

}
