/*
 * Hosts the my-room screens inside the container_myroom layout and starts on MyroomView.
 * changeToView either swaps the main view (room or item table) or lays PartyEditView over it in
 * the parent's front container, leaving the main view in place. Any front view is torn down at the
 * start of every switch, so only one overlay exists at a time.
 */
package com.norreto.game.view.myroom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norreto.busho.R;
import com.norreto.game.view.HomeViewGroup;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

public class MyroomViewGroup extends ViewGroupBase {
	public static final int SCENE_MYROOM = 10;
	public static final int SCENE_MYROOM_MANAGE = 20;
	public static final int SCENE_PARTY_EDIT = 30;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		// set layout
		View.inflate(act, R.layout.myroom_group, mContainer);
		// setup must run before changeToView, because the switch relies on mActivity and mParent
		// stored here, and the child container is looked up in the layout inflated just above.
		mCurrentView = new MyroomView();
		mCurrentView.setup(act, this, getChildContainer());
	}

	@Override
	public void changeToView(int scene, ViewBase fromView) {

		if (mFrontView != null) {
			mFrontView.destroy();
			mFrontView = null;
		}

		switch (scene) {
		case SCENE_MYROOM:
			if (mCurrentView != null) {
				mCurrentView.destroy();
				mCurrentView = null;
			}
			mCurrentView = new MyroomView();
			break;
		case SCENE_MYROOM_MANAGE:
			if (mCurrentView != null) {
				mCurrentView.destroy();
				mCurrentView = null;
			}
			mCurrentView = new ItemTableView();
			break;

		case SCENE_PARTY_EDIT:
			// The main view is neither destroyed nor set up again for this scene, so it stays
			// beneath the overlay and mCurrentScene keeps its previous value.
			mFrontView = new PartyEditView();
			break;
		default:
			break;
		}

		if (mFrontView != null) {
			mFrontView.setup(mActivity, this, getFrontContainer());
		}
		if (mFrontView == null && mCurrentView != null) {
			mCurrentView.setup(mActivity, this, getChildContainer());
			mCurrentScene = scene;
		}
	}

	/**
	 * Assumes the parent given to setup is a HomeViewGroup; any other parent makes this cast throw
	 * a ClassCastException.
	 */
	public void setNewIcon(){
		((HomeViewGroup) mParent).setNewIcon();
	}
	public void onResume(){
		super.onResume();
	}
	public void onPause(){
		super.onPause();
	}
	public void destroy() {
		super.destroy();
	}

	@Override
	public ViewGroup getChildContainer() {
		return mActivity == null ? null : (ViewGroup) mActivity
				.findViewById(R.id.container_myroom);
	}
	@Override
	public ViewGroup getFrontContainer(){
		return mParent == null ? null : mParent.getFrontContainer();
	}
}
