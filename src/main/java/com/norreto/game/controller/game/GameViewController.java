/*
 * Controls the in-game screen. setup makes webview_game visible and hides webview_game_large, and
 * the public methods let other code toggle those views or pass music and icon requests straight to
 * the GameView. close removes the view's surface, plays the negative sound and switches the parent
 * to the result scene. destroy adds nothing to the base teardown.
 */
package com.norreto.game.controller.game;

import android.app.Activity;
import android.view.View;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.game.GameView;
import com.norreto.game.view.game.GameViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GameViewController extends ControllerBase {

	public GameViewController() {
		super();
	}

	@Override
	public void setup(Activity act, IViewGroup parent,
			ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;
		
		showAd();
		hideLargeAd();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public void close() {
		((GameView) mView).removeSurface();
		Sound.seBtnNegative.start();
		((GameViewGroup) mParent).changeToView(GameViewGroup.SCENE_RESULT, mView);
	}
	
	public void showAd() {
		// Each visibility method looks the view up on every call. Hiding uses GONE rather than
		// INVISIBLE, so a hidden view takes no layout space.
		mActivity.findViewById(R.id.webview_game).setVisibility(View.VISIBLE);
	}

	public void hideAd() {
		mActivity.findViewById(R.id.webview_game).setVisibility(View.GONE);
	}

	public void showLargeAd() {
		mActivity.findViewById(R.id.webview_game_large).setVisibility(View.VISIBLE);
	}

	public void hideLargeAd() {
		mActivity.findViewById(R.id.webview_game_large).setVisibility(View.GONE);
	}

	public void setNewIcon() {
		((GameView) mView).setNewIcon();
	}
	
	public void startGameBgm1() {
		((GameView) mView).startGameBgm1();
	}

	public void startGameBgm2() {
		((GameView) mView).startGameBgm2();
	}

	public void stopGameBgm() {
		((GameView) mView).stopGameBgm();
	}

	public void startGameBgm() {
		((GameView) mView).startGameBgm();
	}
}
