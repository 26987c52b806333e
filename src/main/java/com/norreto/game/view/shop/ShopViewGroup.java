/*
 * Hosts the shop inside container_shop and holds a single ShopView. Every changeToView call,
 * whatever the scene value, destroys that view and builds a new one. As a result, the list and
 * money label are read again from the CSV data and preferences.
 */
package com.norreto.game.view.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norreto.busho.R;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

public class ShopViewGroup extends ViewGroupBase {
	public static final int SCENE_SHOP = 10;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		// set layout
		View.inflate(act, R.layout.shop_group, mContainer);
		mCurrentView = new ShopView();
		mCurrentView.setup(act, this, getChildContainer());
	}

	@Override
	public void changeToView(int scene, ViewBase fromView) {

		// The one shop scene replaces the current view with a new one.
		if (mCurrentView != null) {
			mCurrentView.destroy();
			mCurrentView = null;
		}
		mCurrentView = new ShopView();
		if (mCurrentView != null) {
			mCurrentView.setup(mActivity, this, getChildContainer());
			mCurrentScene = scene;
		}
	}

	@Override
	public ViewGroup getChildContainer() {
		// Returns null until setup has stored the activity; the id is expected in the shop_group
		// layout inflated by setup.
		return mActivity == null ? null : (ViewGroup) mActivity.findViewById(R.id.container_shop);
	}

	@Override
	public ViewGroup getFrontContainer() {
		return mParent == null ? null : mParent.getFrontContainer();
	}
}
