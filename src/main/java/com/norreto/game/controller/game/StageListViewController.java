/*
 * Handles the stage list screen's close control. setup stores the activity, parent and view, then
 * binds stage_list_close_button to close, which plays the negative sound and returns the parent
 * GameViewGroup to the area scene. destroy clears that binding before the base teardown.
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

public class StageListViewController extends ControllerBase {

	public StageListViewController() {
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
		View v = mActivity.findViewById(R.id.stage_list_close_button);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * The button is looked up again and a missing view is skipped, so teardown still proceeds when
	 * the view is absent.
	 */
	private void releaseCloseButton() {
		View v = mActivity.findViewById(R.id.stage_list_close_button);
		if(v != null) {
			try {
				v.setOnClickListener(null);
			} catch (Exception e) {
			}
		}
	}
}
