/*
 * Stores the activity, parent group and view given to setup and attaches no listeners, so destroy
 * needs only the base teardown.
 */
package com.norreto.game.controller.gallery;

import android.app.Activity;

import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GalleryViewController extends ControllerBase {

	public GalleryViewController() {
		super();
	}

	@Override
	public void setup(Activity act, IViewGroup parent,
			ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
