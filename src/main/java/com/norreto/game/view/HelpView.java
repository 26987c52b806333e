/*
 * Builds the help menu: a dimmed background, a header, five topic buttons stacked down the screen
 * and an ad web view at the bottom. Each button's click plays the positive button sound and calls
 * the parent HomeViewGroup's showHelp with that button's number, which opens the full help page
 * for the topic. Bitmaps and image views are recorded in the lists inherited from ViewBase.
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

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class HelpView extends ViewBase {

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
        View.inflate(mActivity, R.layout.help, container);
        Resources res = act.getResources();
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        
        Bitmap b;

        // 背景
        b = BitmapFactory.decodeResource(res, R.drawable.bg_myroom);
        mBitmapList.put(R.drawable.bg_myroom, b);
        ImageView iv = (ImageView)act.findViewById(R.id.help_bg);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 0, 0);
        Util.setImageSize(act, iv, 640, 860);
        // This second filter replaces the null one set above, laying black at alpha 120 of 255
        // over the background to darken it.
        iv.setColorFilter(Color.argb(120, 0, 0, 0));

        // タイトル
        b = BitmapFactory.decodeResource(res, R.drawable.header_help);
        mBitmapList.put(R.drawable.header_help, b);
        iv = (ImageView)act.findViewById(R.id.help_header);
        iv.setImageBitmap(b);
        iv.setColorFilter(null);
        mImageViewList.add(iv);
        Util.setPosition(act, iv, 0, 0);
        Util.setImageSize(act, iv, 640, 88);
		
        // For i from 1 to 5 the loop resolves drawable btn_help<i> and view help_image<i> by name,
        // so the layout must hold all five views.
        for (int i = 1; i <= 5; i++) {
            int id = res.getIdentifier("btn_help" + String.valueOf(i), "drawable", mActivity.getPackageName());
            b = BitmapFactory.decodeResource(res, id, opt);
            mBitmapList.put(id, b);
            id = res.getIdentifier("help_image" + String.valueOf(i), "id", mActivity.getPackageName());

            iv = (ImageView)act.findViewById(id);
            iv.setImageBitmap(b);
            Util.setImageSize(mActivity, iv, 500, 80);
            // Buttons are spaced 110 apart from y 140: i=1 gives 140 and i=5 gives 580, which ends
            // at 660 with height 80.
            Util.setPosition(mActivity, iv, 70, 30 + i * 110);
            mImageViewList.add(iv);

            // とりあえず、i
            final int helpId = i;
            iv.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Sound.seBtnPositive.start();
    				((HomeViewGroup)mParent).showHelp(helpId);
    			}
    		});
        }
        
        // adview作成
        AdWebView adView = (AdWebView) act.findViewById(R.id.webview_help);
        // At y 760 and 100 high, the ad ends at 860, the same height given to the background.
        Util.setupWebView(act, adView, R.string.ad07, 640);
        Util.setImageSize(act, adView, 640, 100);
        Util.setPosition(act, adView, 0, 760);
	}

}
