/*
 * Wires the splash screen's two buttons. Start plays a sound and asks the parent to switch to the
 * home scene, and recommend opens the URL held in the ad_recommend string resource. setup must run
 * once the layout is in the activity, since the findViewById results are used without null checks;
 * destroy removes both listeners.
 */
package com.norreto.game.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

/**
 * スプラッシュ画面のControllerクラス
 */
public class MainViewController extends ControllerBase {

    @Override
    public void setup(Activity act_, IViewGroup parent_, ViewBase view_) {
    	mActivity = act_;
		mParent = parent_;
		mView = view_;
        setupStartButton();
        setupRecommendButton();
    }

    @Override
    public void destroy() {
        releaseStartButton();
        releaseRecommendButton();
        super.destroy();
    }

    private void setupStartButton() {
        View v = mActivity.findViewById(R.id.start_button);
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.seBtnPositive.start();
				((MainActivity)mParent).changeToView(MainActivity.SCENE_HOME, mView);
			}
		});
    }

    private void releaseStartButton() {
        View v = mActivity.findViewById(R.id.start_button);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    private void setupRecommendButton() {
        View v = mActivity.findViewById(R.id.recommend_button);
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.seBtnPositive.start();
				// Any failure, such as no app able to handle the ACTION_VIEW intent, is swallowed,
				// so the tap does nothing beyond the sound.
				try {
					Uri uri = Uri.parse(mActivity.getString(R.string.ad_recommend));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(i);
				} catch (Exception e) {
				}
			}
		});
    }

    private void releaseRecommendButton() {
        View v = mActivity.findViewById(R.id.recommend_button);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

}
