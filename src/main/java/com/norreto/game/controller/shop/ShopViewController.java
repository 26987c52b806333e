/*
 * Wires the shop screen's two sort buttons. setup stores the activity, parent and view, decodes
 * four button bitmaps and attaches click listeners. Each click plays a sound, swaps both button
 * images and asks the ShopView to sort by type 1 or 2. destroy detaches the listeners before the
 * base cleanup, and setup must run before any click because the listeners rely on these fields.
 */
package com.norreto.game.controller.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.shop.ShopView;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

/**
 * ショップ画面.
 *
 */
public class ShopViewController extends ControllerBase {
	
    /**
     * Decoded once in setup and reused on every tap; the s1 pair belongs to sort button 1 and the
     * s2 pair to button 2.
     */
    private Bitmap s1On;
    private Bitmap s1Off;
    private Bitmap s2On;
    private Bitmap s2Off;
	    
	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		
		// The listeners and release methods read these inherited fields later, so they must be set
		// before the buttons are wired.
		mActivity = act;
		mParent = parent;
		mView = view;
		
		// ソートボタン画像を読み込み
		s1On = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_chara_on);
		s1Off = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_chara);
		s2On = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_item_on);
		s2Off = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_item);
		
		// findViewById must find both buttons here, or setOnClickListener throws on null.
		setupSort1Button();
		setupSort2Button();
	}

	@Override
	public void destroy() {
		releaseSort1Button();
		releaseSort2Button();
				
		super.destroy();
	}
	
	// ソートボタン1を設定.
	private void setupSort1Button() {
		View v = (View)mActivity.findViewById(R.id.shop_sort1_button);		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Sound.seBtnPositive.start();
				// For example, tapping button 1 shows s1Off and s2On, then the list is sorted by
				// type 1.
				changeSortImage(1);
				((ShopView) mView).sortByType(1);
			}
		});
	}
	private void releaseSort1Button() {
		View v = (View)mActivity.findViewById(R.id.shop_sort1_button);	
		try{
			// Unlike setup, release tolerates a missing button and swallows any exception, so
			// destroy still reaches super.destroy().
			if(v!=null){
				v.setOnClickListener(null);
			}
		}catch(Exception e){}
	}
	
	// ソートボタン2を設定.
	private void setupSort2Button() {
		View v = (View)mActivity.findViewById(R.id.shop_sort2_button);		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Sound.seBtnPositive.start();
				// Type 2 takes the case 2 branch and shows s1On and s2Off.
				changeSortImage(2);
				((ShopView) mView).sortByType(2);
			}
		});
	}
	private void releaseSort2Button() {
		View v = (View)mActivity.findViewById(R.id.shop_sort2_button);
		try{
			if(v!=null){
				v.setOnClickListener(null);
			}
		}catch(Exception e){}
	}	
	
	// ソートのボタン画像を変更
	private void changeSortImage(int type){
		// Casts assume both sort buttons are ImageViews, and findViewById must find them. Any type
		// other than 2, including 1, takes the default branch.
		// As on the other sort bars, the tapped button shows its plain image and the other its _on
		// image.
		ImageView s1 = (ImageView) mActivity.findViewById(R.id.shop_sort1_button);
		ImageView s2 = (ImageView) mActivity.findViewById(R.id.shop_sort2_button);
		switch(type){
		case 2:
			s1.setImageBitmap(s1On);
			s2.setImageBitmap(s2Off);
			break;
		default:
			s1.setImageBitmap(s1Off);
			s2.setImageBitmap(s2On);
			break;
		}
	}
}
