/*
 * Holds a sprite drawn as two alternating frames. Their paints' alpha values pick which frame
 * shows, and there are optional night frames and two mood icons, heart and angry. animation
 * advances one tick per call, fadeOut steps one frame's alpha, and releaseBitmap recycles the held
 * bitmaps, with _canReleaseBm deciding whether the two main frames are included.
 */
package com.norreto.game.view.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.norreto.busho.R;
import com.norreto.game.db.data.ItemData;
import com.norreto.lib.Util;

public class FadeImageView
{
	public Bitmap _image1; // 2枚の画像オブジェクト
	public Bitmap _image2;
	public Bitmap _nightImage1; // 夜用1
	public Bitmap _nightImage2; // 夜用2
	public Paint _paint1 = new Paint();
	public Paint _paint2 = new Paint();
	public float _px; // 位置
	public float _py;
	/**
	 * The number of animation calls each frame stays visible in one cycle.
	 */
	public int _anime_duration = 25; // アニメスピード
	public int _timer; // 経過時間
	public int _moveTimer; // 移動時間
	public int _imageId1; // 現在表示している画像のID
	public int _imageId2;
	public int _currentImageId;
	public boolean _isNightMode; // 夜モードか
	public boolean _isLeftDirection; // 左向きか
	public boolean _isDead; // 敵が死んだ
	public int _dead_timer = 0;
	/**
	 * When false, releaseBitmap leaves _image1 and _image2 and their references untouched.
	 */
	public boolean _canReleaseBm = true;
	public ItemData _itemData = null;

	private SurfaceView mSs = null;
	private float mScale = 0;
	private Context mContext = null;

	public Bitmap _iconImage1; // 二つのアイコン
	public Bitmap _iconImage2;
	public Paint _iconPaint1 = new Paint();
	public Paint _iconPaint2 = new Paint();
	public boolean _isLike = false;

	public FadeImageView(Context context, SurfaceView surfaceView)
	{
		mSs = surfaceView;
		mScale = Util.getScaleSize(context);

		mContext = context;

		this._timer = 0;
		this._moveTimer = 0;
		this._imageId1 = -1;
		this._imageId2 = -1;
		this._currentImageId = 1;

		_paint1.setAntiAlias(true);
		_paint1.setFilterBitmap(true);
		_paint1.setAlpha(255); // 透過設定

		_paint2.setAntiAlias(true);
		_paint2.setFilterBitmap(true);
		_paint2.setAlpha(255); // 透過設定

		_isNightMode = false;
		_isLeftDirection = true;
		_isDead = false;
		this._dead_timer = 0;
	}

	// アイコンをセット
	public void setIcon()
	{
		Resources res = this.mContext.getResources();
		_iconPaint1.setAntiAlias(true);
		_iconPaint1.setFilterBitmap(true);
		// Both icons start fully transparent, so they stay hidden until something raises their
		// alpha.
		_iconPaint1.setAlpha(0); // 透過設定

		_iconPaint2.setAntiAlias(true);
		_iconPaint2.setFilterBitmap(true);
		_iconPaint2.setAlpha(0); // 透過設定

		_iconImage1 = BitmapFactory.decodeResource(res, R.drawable.icon_heart);
		// Each icon is scaled to a 40 by 40 square times the device scale factor. _isLike is reset
		// on every call.
		_iconImage1 = Bitmap.createScaledBitmap(_iconImage1, (int) (40.0f * this.mScale), (int) (40.0f * this.mScale), true);
		_iconImage2 = BitmapFactory.decodeResource(res, R.drawable.icon_angry);
		_iconImage2 = Bitmap.createScaledBitmap(_iconImage2, (int) (40.0f * this.mScale), (int) (40.0f * this.mScale), true);
		this._isLike = false;
	}

	/**
	 * 2枚の画像を一定時間ごとに切り替える
	 */
	public void animation()
	{
		// 経過時間に従って画像のアルファ値を変更する
		if (_timer < _anime_duration)
		{
			// With duration 25, timer 0 to 24 shows frame 1 and 25 to 49 shows frame 2. The call
			// at 50 only resets the timer, so frame 2 stays one extra tick, making a 51-call
			// cycle.
			_paint1.setAlpha(255);
			_paint2.setAlpha(0);

			_timer++;
		} else if (_timer < _anime_duration * 2)
		{
			_paint1.setAlpha(0);
			_paint2.setAlpha(255);

			_timer++;
		} else
		{
			_timer = 0;
		}

		// 左右動作
		if (_moveTimer < 200)
		{
			// Counts 0 to 200, then wraps to 0 on the next call, a 201-call cycle.
			_moveTimer++;
		} else
		{
			_moveTimer = 0;
		}
	}

	/**
	 * フェードアウトさせる
	 * 
	 * @param image_no 対象画像
	 * @param speed 変化速度
	 */
	public void fadeOut(int image_no, int speed)
	{
		int alpha;
		// Alpha moves by speed, so a negative speed lowers it and a positive one raises it,
		// clamped to 0 to 255. image_no 2 targets frame 2, and any other value falls to default
		// and targets frame 1.
		switch (image_no)
		{
			default:
				alpha = this._paint1.getAlpha();
				alpha += speed;
				if (alpha > 255)
				{
					alpha = 255;
				}
				if (alpha < 0)
				{
					alpha = 0;
				}
				this._paint1.setAlpha(alpha);
				break;
			case 2:
				alpha = this._paint2.getAlpha();
				alpha += speed;
				if (alpha > 255)
				{
					alpha = 255;
				}
				if (alpha < 0)
				{
					alpha = 0;
				}
				this._paint2.setAlpha(alpha);
				break;
		}
	}

	// リソース解放
	public void releaseBitmap()
	{
		if (this._canReleaseBm)
		{
			if (_image1 != null)
			{
				// The isRecycled check avoids recycling a bitmap twice.
				if (!_image1.isRecycled())
				{
					_image1.recycle();
				}
				_image1 = null;
			}
			if (_image2 != null)
			{
				if (!_image2.isRecycled())
				{
					_image2.recycle();
				}
				_image2 = null;
			}
		}

		// Icons and night frames are recycled whatever _canReleaseBm holds.
		if (_iconImage1 != null)
		{
			_iconImage1.recycle();
			_iconImage1 = null;
		}
		if (_iconImage2 != null)
		{
			_iconImage2.recycle();
			_iconImage2 = null;
		}
		if (_nightImage1 != null)
		{
			_nightImage1.recycle();
			_nightImage1 = null;
		}
		if (_nightImage2 != null)
		{
			_nightImage2.recycle();
			_nightImage2 = null;
		}
		System.gc();
	}
}
