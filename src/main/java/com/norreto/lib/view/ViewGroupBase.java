package com.norreto.lib.view;

/**
 * A screen that holds screens: the current one in its child container and, at most one at a
 * time, a front one laid over it. Resume, pause and destroy are handed on to both.
 */
public abstract class ViewGroupBase extends ViewBase implements IViewGroup {
	protected ViewBase mCurrentView;
	protected ViewBase mFrontView;
	protected int mCurrentScene;

	public int getCurrentScene() {
		return mCurrentScene;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current screen is resumed first, then the front one. Either may be null.
		if (mCurrentView != null) mCurrentView.onResume();
		if (mFrontView != null) mFrontView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCurrentView != null) mCurrentView.onPause();
		if (mFrontView != null) mFrontView.onPause();
	}

	@Override
	public void destroy() {
		// The front screen goes first, then the current one. Each reference is dropped, so a
		// second destroy finds no children.
		if (mFrontView != null) {
			mFrontView.destroy();
			mFrontView = null;
		}
		if (mCurrentView != null) {
			mCurrentView.destroy();
			mCurrentView = null;
		}
		// The group's own container is emptied last, after its child screens have released theirs.
		super.destroy();
	}
}
