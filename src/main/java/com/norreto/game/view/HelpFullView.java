/*
 * Builds the full-screen help page for one topic inside the given container. It inflates the
 * layout, loads a header and a series of explanation images chosen by helpId, sizes the scroller
 * that holds them, and adds a close button. helpId and isTutorial must be set before setup runs,
 * because setup reads them once. Every decoded bitmap goes into mBitmapList and every image view
 * into mImageViewList, lists inherited from ViewBase. The close button either sends the parent
 * game group back to its game scene or asks the parent home group to close the help.
 */
package com.norreto.game.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.game.GameViewGroup;
import com.norreto.lib.Util;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class HelpFullView extends ViewBase implements View.OnClickListener {
	
	/**
	 * Topic number used to build drawable names such as btn_help3 and help3_1; changing it after
	 * setup has no effect on the images already shown.
	 */
	public int helpId = 1;
	/**
	 * Decides which type the close button casts mParent to: GameViewGroup when true, HomeViewGroup
	 * when false, so it has to match the real parent or the cast throws.
	 */
	public boolean isTutorial = false;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
        View.inflate(act, R.layout.help_full, container);
        Resources res = act.getResources();
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha; it is applied to the header and
        // explanation images, not to the close button.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
        // コンテナ
        View v;
        v = act.findViewById(R.id.container_help_hull);
        // The whole container takes this class as its click listener, whose onClick only writes a
        // log line.
        v.setOnClickListener(this);
        
        // ヘッダー
        int id;
        Bitmap b;
        // getIdentifier resolves the drawable by name at run time; helpId 3 asks for btn_help3,
        // and a missing name yields 0.
        id = res.getIdentifier("btn_help" + String.valueOf(helpId), "drawable", mActivity.getPackageName());
        b = BitmapFactory.decodeResource(res, id, opt);
        mBitmapList.put(id, b);
        ImageView iv = (ImageView)act.findViewById(R.id.help_full_header);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 70, 20);
        Util.setImageSize(act, iv, 500, 80);
        
        // ヘルプの説明画像
        int maxImage = 4;
        // Topics 2 to 5 show three images; topic 1 and any other number show four.
        switch (helpId) {
		case 2:
		case 3:
		case 4:
		case 5:
			maxImage = 3;
			break;
		default:
			break;
		}
        for (int i = 1; i <= maxImage; i++) {
            id = res.getIdentifier("help" + String.valueOf(helpId) + "_" + String.valueOf(i), "drawable", mActivity.getPackageName());
            b = BitmapFactory.decodeResource(res, id, opt);
            // Each image is scaled to 320x400, and only that scaled copy is kept in mBitmapList;
            // Util.setBitmapSize then gets 640x800 for the view.
            b = Bitmap.createScaledBitmap(b, 320, 400, true);
            mBitmapList.put(id, b);
            // View ids are also found by name, help_full_image1 up to help_full_image4, so the
            // layout needs one view per image index.
            id = res.getIdentifier("help_full_image" + String.valueOf(i), "id", mActivity.getPackageName());
            iv = (ImageView)act.findViewById(id);
            iv.setImageBitmap(Util.setBitmapSize(act, b, 640, 800));
            mImageViewList.add(iv);
        }
        
        // スクローラー
        v = act.findViewById(R.id.help_scroller);
        Util.setImageSize(act, v, 640, 800);
        Util.setPosition(act, v, 0, 60);
        
        // 閉じるボタン
        b = BitmapFactory.decodeResource(res, R.drawable.btn_close);
        mBitmapList.put(R.drawable.btn_close, b);
        iv = (ImageView)act.findViewById(R.id.help_full_close_button);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 0, 890);
        Util.setImageSize(act, iv, 640, 70);
        iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.seBtnPositive.start();
				// HomeViewGroup.showHelp never sets isTutorial, so help opened from the menu
				// always takes the closeHelp branch.
				if(isTutorial) {
					((GameViewGroup)mParent).changeToView(GameViewGroup.SCENE_GAME, HelpFullView.this);
				} else {
					((HomeViewGroup) mParent).closeHelp();					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.v("TEST", "\u8f6c\u4e0d\u5230\u540e\u9762");
	}


}
