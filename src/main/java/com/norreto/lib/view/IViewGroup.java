package com.norreto.lib.view;

import android.view.ViewGroup;

/**
 * A holder of screens: it swaps its child screen by scene id and gives the containers that its
 * screens are set up into.
 */
public interface IViewGroup {
	void changeToView(int scene, ViewBase fromView);

	ViewGroup getChildContainer();

	/**
	 * The container for a screen laid over the current one, as opposed to the child container that
	 * holds the current screen.
	 */
	ViewGroup getFrontContainer();
}
