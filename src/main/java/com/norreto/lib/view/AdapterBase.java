package com.norreto.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are built by the subclass from mItems, the caller's own list, with
 * the shared bitmaps it decodes kept by drawable id.
 */
public abstract class AdapterBase<T> extends ArrayAdapter<T> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * This is the caller's list itself, the same object handed to the superclass, not a copy.
	 */
	protected List<T> mItems;
	/**
	 * Keyed by drawable id, so each drawable is decoded once and its bitmap is shared by every row
	 * showing it.
	 */
	protected SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();
	protected ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();

	public AdapterBase(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = objects;
	}
}
