package com.norreto.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norreto.lib.Util;

import java.util.ArrayList;

/**
 * One screen, set up into a container by its parent. The bitmaps it decodes (by drawable id) and
 * the image views showing them are kept here, so that destroy can release them.
 */
public abstract class ViewBase {
	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewGroup mContainer;
	protected SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();
	protected ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	/**
	 * Set once by destroy and never reset, so later calls to destroy return at once.
	 */
	protected boolean mDestroyed = false;

	public abstract void setup(Activity act, IViewGroup parent, ViewGroup container);

	/**
	 * Returns the live map, not a copy: bitmaps put into it are recycled by destroy.
	 */
	public SparseArray<Bitmap> getBitmapList() {
		return mBitmapList;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Releases the image views and bitmaps of this screen and empties its container, so that the
	 * next screen can be set up into it. A second call does nothing.
	 */
	public void destroy() {
		if (mDestroyed) {
			return;
		}
		mDestroyed = true;
		// Image views are cleaned before the bitmaps are recycled, so that no view still shows a
		// bitmap once it is recycled.
		for (ImageView iv : mImageViewList) {
			Util.cleanImageView(iv);
		}
		mImageViewList.clear();
		for (int i = 0; i < mBitmapList.size(); i++) {
			Bitmap b = mBitmapList.valueAt(i);
			// A null entry is skipped.
			if (b != null) {
				b.recycle();
			}
		}
		// Cleared after recycling, so getBitmapList never hands out a recycled bitmap.
		mBitmapList.clear();
		// A screen whose setup stored no container has nothing to empty.
		if (mContainer != null) {
			Util.cleanViewGroup(mContainer);
			mContainer.removeAllViews();
		}
	}
}
