/*
 * Wires the gallery detail screen's close button. A tap plays the negative button sound and asks
 * the parent GalleryViewGroup to switch to its list scene. setup stores the activity, parent and
 * view first, because the listener reads them later, and destroy clears the listener before the
 * base teardown.
 */
package com.norreto.game.controller.gallery;

import android.app.Activity;
import android.view.View;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.gallery.GalleryViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GalleryDetailViewController extends ControllerBase {

	public GalleryDetailViewController() {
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
	
	private void setupCloseButton() {
		View v = mActivity.findViewById(R.id.detail_close_button);		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.seBtnNegative.start();
				((GalleryViewGroup) mParent).changeToView(GalleryViewGroup.SCENE_LIST, mView);
			}
		});
	}

	/**
	 * Looks the button up again instead of keeping a reference, and skips clearing it when the
	 * view is not found.
	 */
	private void releaseCloseButton() {
		View v = mActivity.findViewById(R.id.detail_close_button);		
		if(v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) {
			}
		}
	}
}
