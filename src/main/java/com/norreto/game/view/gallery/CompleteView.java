/*
 * Builds a full-screen scene from four pictures decoded into the ViewBase bitmap and image-view
 * lists. The third and fourth pictures cross-fade endlessly. A close button hands control back to
 * the owning GalleryViewGroup, and a dialog pops up with a sound. setup is the only entry point.
 * The parent passed in must be a GalleryViewGroup, because the close handler casts it.
 */
package com.norreto.game.view.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.lib.Util;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class CompleteView extends ViewBase {
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;		
				
		View.inflate(act, R.layout.complete, container);
		
		Resources res = act.getResources();
		
		View scroller = act.findViewById(R.id.complete_scroller);
		// The scroller is 890 high, which ends exactly where the 70-high close button placed at
		// y=890 begins, so together they fill 960.
		Util.setImageSize(act, scroller, 640, 890);
		
		// RGB_565 uses two bytes per pixel instead of four for the default ARGB_8888, halving
		// memory for these full-screen pictures at the cost of alpha.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.complete1, opt);
		// Each bitmap goes into mBitmapList under its resource id, and each view into
		// mImageViewList, so the ViewBase base holds everything this scene created.
		this.mBitmapList.put(R.drawable.complete1, bm);		
		ImageView image1 = (ImageView)act.findViewById(R.id.complete_image1);		
		image1.setImageBitmap(Util.setBitmapSize(act,bm,640,1136));
		mImageViewList.add(image1);
		
		BitmapFactory.Options opt1 = new BitmapFactory.Options();
		opt1.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeResource(res, R.drawable.complete2, opt1);
		this.mBitmapList.put(R.drawable.complete2, bm);		
		ImageView image2 = (ImageView)act.findViewById(R.id.complete_image2);		
		image2.setImageBitmap(Util.setBitmapSize(act,bm,640,1136));
		mImageViewList.add(image2);

		BitmapFactory.Options opt2 = new BitmapFactory.Options();
		opt2.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeResource(res, R.drawable.complete3, opt2);
		this.mBitmapList.put(R.drawable.complete3, bm);		
		ImageView image3 = (ImageView)act.findViewById(R.id.complete_image3);		
		image3.setImageBitmap(Util.setBitmapSize(act,bm,640,1136));
		mImageViewList.add(image3);
		
		// image3 fades from opaque to transparent while image4 below fades the other way, with the
		// same 3000 ms duration and zero offset, so the two cross-fade. REVERSE with a repeat
		// count of Integer.MAX_VALUE makes each swing back and forth with no practical end.
		AlphaAnimation disappear = new AlphaAnimation(1, 0);
	    disappear.setDuration(3000);
	    disappear.setStartOffset(0);
	    disappear.setRepeatCount(Integer.MAX_VALUE);
	    disappear.setRepeatMode(Animation.REVERSE);
	    image3.startAnimation(disappear);

		BitmapFactory.Options opt3 = new BitmapFactory.Options();
		opt3.inPreferredConfig = Bitmap.Config.RGB_565;
		bm = BitmapFactory.decodeResource(res, R.drawable.complete4, opt3);
		this.mBitmapList.put(R.drawable.complete4, bm);		
		ImageView image4 = (ImageView)act.findViewById(R.id.complete_image4);		
		image4.setImageBitmap(Util.setBitmapSize(act,bm,640,1136));
		mImageViewList.add(image4);
	    
	    AlphaAnimation appear = new AlphaAnimation(0, 1);
	    appear.setDuration(3000);
	    appear.setStartOffset(0);
	    appear.setRepeatCount(Integer.MAX_VALUE);
	    appear.setRepeatMode(Animation.REVERSE);
	    image4.startAnimation(appear);		

		bm = BitmapFactory.decodeResource(res, R.drawable.btn_close);
		mBitmapList.put(R.drawable.btn_close, bm);				
		ImageView closeButton = (ImageView)act.findViewById(R.id.complete_close_button);
		closeButton.setImageBitmap(bm);
		closeButton.setColorFilter(null);		
		mImageViewList.add(closeButton);
		Util.setPosition(act, closeButton, 0,890);
		Util.setImageSize(act, closeButton, 640, 70);				
		// Tapping close plays the negative sound and asks the parent to switch to SCENE_LIST,
		// passing this view as the one being left.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.seBtnNegative.start();
				((GalleryViewGroup)mParent).changeToView(GalleryViewGroup.SCENE_LIST, CompleteView.this);				
			}
		});
		
		// The dialog is built and shown inside setup, so it appears every time this scene is set
		// up; the negative button has a null listener and only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("完成");
		builder.setMessage("恭喜你！\n已经收集到所有武将了\n\n其他应用也要玩玩哦♪");
		builder.setNegativeButton("关闭",null);
		builder.setPositiveButton("游玩", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the URI in R.string.ad_recommend with ACTION_VIEW; any
				// exception, such as no activity able to handle it, is caught and ignored, so the
				// tap just closes the dialog.
				try{										
					Uri uri = Uri.parse(mActivity.getString(R.string.ad_recommend));
					Intent i = 	new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(i);
				}catch (Exception e) {
				}
			}								
		});
		AlertDialog alert = builder.create();		
		alert.show();
		
		// The sound starts last, once the dialog is already showing.
		Sound.seCorrect3.start();
	}
}
