/*
 * Holds a button's normal and highlighted bitmaps, its paint, its position and its highlight flag,
 * with the device scale factor read once on creation.
 */
package com.norreto.game.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Debug;
import android.view.SurfaceView;

import com.norreto.lib.Util;

// ボタンの画像と状態
public class ButtonView
{
	public Bitmap _normal; // ボタン画像
	public Bitmap _highlight;
	public Paint _paint = new Paint();
	public float _px; // 位置
	public float _py;
	public boolean _isHighlighted;
	private SurfaceView mSs = null;
	private float mScale = 0; // 画像サイズ補正

	public ButtonView(Context context, SurfaceView surfaceView)
	{
		mSs = surfaceView;
		mScale = Util.getScaleSize(context);
		this._isHighlighted = false;

		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);
		_paint.setAlpha(255); // 透過設定
	}

	// リソース解放
	public void releaseBitmap()
	{
		// Only drops the references, without recycling, then asks for a collection and prints used
		// Java heap and native heap sizes to standard output.
		_normal = null;
		_highlight = null;
		System.gc();

		Runtime runtime = Runtime.getRuntime();
		System.out.println("usedMemory = " + (int) (runtime.totalMemory() - runtime.freeMemory()));
		System.out.println("nativeHeap = " + Debug.getNativeHeapAllocatedSize());
	}

}
