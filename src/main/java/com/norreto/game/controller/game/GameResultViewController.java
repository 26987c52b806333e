/*
 * Manages the game result screen's close button. setup stores the activity, parent and view, then
 * attaches a listener that calls close, which plays the negative sound and switches the parent
 * GameViewGroup back to the area scene. destroy clears the listener before the base teardown,
 * looking the button up again and skipping it if it is null.
 */
package com.norreto.game.controller.game;

import android.app.Activity;
import android.view.View;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.game.GameViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GameResultViewController extends ControllerBase {

	public GameResultViewController() {
		super();
	}

	@Override
	public void setup(Activity act, IViewGroup parent,
			ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;
		
		setupCloseButton();
	}

	@Override
	public void destroy() {
		releaseCloseButton();
		
		super.destroy();
	}

	public void close() {
		Sound.seBtnNegative.start();
		((GameViewGroup) mParent).changeToView(GameViewGroup.SCENE_AREA, mView);
	}
	
	private void setupCloseButton() {
		View v = mActivity.findViewById(R.id.game_result_close_button);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void releaseCloseButton() {
		View v = mActivity.findViewById(R.id.game_result_close_button);
		if(v != null) {
			try {
				v.setOnClickListener(null);
			} catch (Exception e) {
			}
		}
	}
}
