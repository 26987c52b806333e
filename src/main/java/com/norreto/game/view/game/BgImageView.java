/*
 * Keeps a sliding window of scaled background slices for a scrolling scene. Of nineteen slots,
 * only the slice under the current depth and its two neighbours stay decoded; the rest are
 * recycled and set to null. The paint and position fields are public for drawing code to read.
 */
package com.norreto.game.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.norreto.lib.Util;

// 背景画像の管理
public class BgImageView
{
	public Bitmap[] _bgImages = new Bitmap[19]; // 背景画像
	public Paint _paint1 = new Paint();
	public float _px; // 位置
	public float _py;
	private SurfaceView mSs = null;

	private float mScale = 0; // サイズ補正
	private Context mContext = null;
	public int _currentDepath;

	public BgImageView(Context context, SurfaceView surfaceView)
	{
		mSs = surfaceView;
		mScale = Util.getScaleSize(context);
		mContext = context;

		_paint1.setAntiAlias(true);
		_paint1.setFilterBitmap(true);
		_paint1.setAlpha(255); // 透過設定
		this._currentDepath = 0;
	}

	public void setBgImage(int depath)
	{
		// Each slice covers 1136 units of depth. Example: depath 2500 gives index 2, which keeps
		// slots 1 to 3 (bg_game_02 to bg_game_04). At index 0 only slots 0 and 1 load, and at
		// index 19 or more only slot 18.
		int currentIndex = depath / 1136;
		// 現在位置と前後の画像だけ読み込み、それ以外は解放
		for (int i = 0; i < 19; i++)
		{
			if (i == currentIndex || i == currentIndex - 1 || i == currentIndex + 1)
			{
				if (this._bgImages[i] == null)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					int imgId = this.mContext.getResources().getIdentifier(String.format("bg_game_%1$02d", i + 1), "drawable", this.mContext.getPackageName());
					this._bgImages[i] = BitmapFactory.decodeResource(this.mContext.getResources(), imgId, options);
					// Slices are scaled by the device factor from Util.getScaleSize and decoded
					// only when their slot is empty.
					this._bgImages[i] = Bitmap.createScaledBitmap(this._bgImages[i], (int) (this._bgImages[i].getWidth() * mScale),
							(int) (this._bgImages[i].getHeight() * mScale), true);
				}
			} else
			{
				if (this._bgImages[i] != null)
				{
					this._bgImages[i].recycle();
				}
				this._bgImages[i] = null;
			}
		}
	}

	// リソース解放
	public void releaseBitmap()
	{
		// Clears every slot, so a later setBgImage decodes its window again.
		for (int i = 0; i < 19; i++)
		{
			if (this._bgImages[i] != null)
			{
				this._bgImages[i].recycle();
			}
			this._bgImages[i] = null;
		}
		System.gc();
	}

}
