/*
 * Runs the gallery screen. setup inflates the group layout, puts a GalleryView as the base view in
 * the inner gallery container, and jumps straight to the completion screen when the item table
 * reports completion. The detail and completion screens are overlays. changeToView builds them in
 * the parent's front container and keeps at most one alive.
 */
package com.norreto.game.view.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norreto.busho.R;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.view.HomeViewGroup;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

public class GalleryViewGroup extends ViewGroupBase
{
	public static final int SCENE_LIST = 10;
	public static final int SCENE_DETAIL = 20;
	public static final int SCENE_COMPLETE = 30;

	public int selectedItemId;

	public GalleryViewGroup()
	{
		this.selectedItemId = 0;
	}

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container)
	{
		mActivity = act;
		mParent = parent;
		mContainer = container;
		// Inflate first: getChildContainer finds container_gallery through the activity and
		// returns null until this layout exists.
		View.inflate(act, R.layout.gallery_group, mContainer);
		
		mCurrentView = new GalleryView();
		mCurrentView.setup(act, this, getChildContainer());

		// コンプリート判定
		ItemCSV itemCSV = ItemCSV.getInstance(act);
		if (itemCSV.isComplete(act))
		{
			changeToView(SCENE_COMPLETE, null);
		}
	}
	
	/**
	 * The parent passed to setup must be a HomeViewGroup, or this cast fails.
	 */
	public void setNewIcon(){
		((HomeViewGroup) mParent).setNewIcon();
	}

	@Override
	public void changeToView(int scene, ViewBase fromView)
	{
		if (mFrontView != null)
		{
			mFrontView.destroy();
			mFrontView = null;
		}

		// The old overlay is always destroyed first. Any other scene, such as SCENE_LIST, just
		// closes it and leaves mCurrentScene unchanged. selectedItemId is copied only when the
		// view is built, so set it before switching to SCENE_DETAIL.
		switch (scene)
		{
			case SCENE_DETAIL:
				mFrontView = new GalleryDetailView();
				((GalleryDetailView) mFrontView).selectedItemId = this.selectedItemId;
				break;
			case SCENE_COMPLETE:
				mFrontView = new CompleteView();
				break;
		}

		if (mFrontView != null)
		{
			mFrontView.setup(mActivity, this, this.getFrontContainer());
			mCurrentScene = scene;
		}
	}

	@Override
	public ViewGroup getChildContainer()
	{
		return (mActivity == null)? null : (ViewGroup)mActivity.findViewById(R.id.container_gallery);
	}

	@Override
	public ViewGroup getFrontContainer()
	{
		// 親のフロントコンテナを使う
		return (mParent == null)? null : mParent.getFrontContainer();
	}
}
