/*
 * Draws the room screen on a translucent surface: a background, one wandering animated sprite for
 * each saved item, a header with the item count and money, and two buttons. The constructor loads
 * every bitmap and scales it by the device scale. It builds one FadeImageView for each stored
 * ItemData, keyed by creation time, and sorts them by bottom edge for drawing. It then starts a
 * Runnable loop on the Handler. Each tick calls setView to move items, age dead ones and delete
 * expired ones, then calls doDraw to paint the frame. Touches on the buttons call into the
 * controller, surfaceDestroyed stops the loop, and the owner must call releaseBitmap to free the
 * images.
 */
package com.norreto.game.view.myroom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Debug;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.norreto.busho.R;
import com.norreto.game.controller.myroom.MyroomViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.data.ItemData;
import com.norreto.game.view.game.ButtonView;
import com.norreto.game.view.game.FadeImageView;
import com.norreto.lib.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * ゲームメイン画面SurfaceView 
 */
public class MyroomSurface extends SurfaceView implements SurfaceHolder.Callback{
	private Context mContext = null;
	private SurfaceHolder mHolder = null;
	/**
	 * The Handler binds to the looper of the thread that builds the view, so every tick of the
	 * loop runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	private Canvas mCanvas = null;			//描画キャンバス
	private float mScale = 0f;
	private long mWaitTime = 0;				//描画終了後の待ち時間
	private final long FRAME = 40;			//フレームレート
	private long mStart = 0;
	private int mCnt = 1;
	
	private MyroomViewController mMVC = null; 							//ViewController

	private Resources mRes = null;
	/**
	 * The key is the item's creation time as a string; setView parses it back with Long.valueOf to
	 * delete the saved record, so items that share a creation time overwrite each other here.
	 */
	private HashMap <String, FadeImageView> mItems = null;
	/**
	 * Holds the same items as mItems, sorted by bottom edge; doDraw paints in this order, so lower
	 * items are drawn on top.
	 */
	private ArrayList <FadeImageView> tempItems = null;

	private Bitmap mBg = null;									//背景画像
	private Bitmap mDeadImg = null;
	
	private Bitmap mHeader = null;
	private ButtonView mBtn1 = null;
	private ButtonView mBtn2 = null;
	
	/**
	 * This field is public so MyroomView can push in a new balance after a login bonus; it is read
	 * only when the header is drawn.
	 */
	public int mMoney = 0;								//所持お金
	/**
	 * Rebuilt from zero on every tick as the sum of each item's rarity.
	 */
	public int mRare = 0;
	private int mItemCount = 0;
	private int mItemMax = 0;
	private Paint mTextPaint = new Paint();	
	private Paint mPaint = new Paint();	

	private final float ITME_SPEED = 1.0f;	

	/**
	 * コンストラクタ
	 * @param context
	 */
	public MyroomSurface(Context context, MyroomViewController mvc) {
		super(context);
		
		// MyroomView sets this back to false right after construction.
		setZOrderOnTop(true);

		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);

		mContext = context;
		mMVC = mvc;
		mRes = mContext.getResources();	
		mScale = Util.getScaleSize(context);

		//文字設定
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(28*mScale);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Align.RIGHT);	
		
		//アルファ値設定用
		mPaint = new Paint();	
		mPaint.setAntiAlias(true);					//アンチエイリアス：滑らかにする		
		mPaint.setFilterBitmap(true);
		mPaint.setAlpha(255);		
			
		//所持金設定
		mMoney = PrefDAO.getMoney(mContext);
		
		lastCustomerApperTime = PrefDAO.getLastCustomerAppearTime(mContext);
		
		//アイテム上限数設定
		mItemMax = PrefDAO.getValueWithKey(mContext, "SAVED_KEY_ITEM_DISPLAY_COUNT_MAX");
		
		//背景
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha channel; the same
		// options are reused for the dead image and both item frames.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_myroom, opt);
		// All positions in this class use a 640×960 design space multiplied by mScale; for
		// example, mScale 1.5 gives a 960×1440 background.
		mBg = Bitmap.createScaledBitmap(mBg, (int)(640*mScale), (int)(960*mScale), true);
		
		mDeadImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_dead2, opt);
		mDeadImg = Bitmap.createScaledBitmap(mDeadImg, (int)(150*mScale), (int)(150*mScale), true);
		
		//ヘッダー
		mHeader = BitmapFactory.decodeResource(getResources(), R.drawable.header_fish);
		mHeader = Bitmap.createScaledBitmap(mHeader, (int)(640*mScale), (int)(88*mScale), true);			

		//ボタン
		mBtn1 = new ButtonView(context, this);
		mBtn1._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_suisou);
		mBtn1._normal = Bitmap.createScaledBitmap(mBtn1._normal, (int)((320)*mScale), (int)(70*mScale), true);			
		mBtn1._highlight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_suisou);
		mBtn1._highlight = Bitmap.createScaledBitmap(mBtn1._highlight, (int)((320)*mScale), (int)(70*mScale), true);			
		// The two 320×70 buttons sit side by side at design y 690: mBtn1 on the right half and
		// mBtn2 on the left.
		mBtn1._px = (int)(320*mScale);
		mBtn1._py = (int)(690*mScale);
					
		mBtn2 = new ButtonView(context, this);
		mBtn2._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_party);
		mBtn2._normal = Bitmap.createScaledBitmap(mBtn2._normal, (int)((320)*mScale), (int)(70*mScale), true);			
		mBtn2._highlight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_party);
		mBtn2._highlight = Bitmap.createScaledBitmap(mBtn2._highlight, (int)((320)*mScale), (int)(70*mScale), true);			
		mBtn2._px = (int)(0*mScale);
		mBtn2._py = (int)(690*mScale);
		
		mItems = new HashMap <String, FadeImageView>();
		tempItems = new ArrayList <FadeImageView>();

		ArrayList <ItemData> itemDatas = PrefDAO.getMyroomData(mContext);		
		for(int i = 0; i < itemDatas.size(); i++) {
			ItemData itemData = itemDatas.get(i);
			
			int itemId = itemData.getItemId();
			
			float size = 240;
			
			Random r = new Random();

			FadeImageView item = new FadeImageView(mContext, this);
			// Faster items get shorter animation cycles, with a floor of 10 ticks: speed 1.5 gives
			// 30 − 15 = 15, and speed 2.5 gives 5, which is raised to 10.
			item._anime_duration = 30 - (int)(itemData.getSpeed() * 10);

			if(item._anime_duration < 10) {
				item._anime_duration = 10;
			}
			
			item._isNightMode = false;

			// The id is zero-padded to two digits, so item 7 loads img_item07_1 and img_item07_2;
			// both drawables must exist for the decode and scale to succeed.
			String fileName1 = "img_item" + String.format("%1$02d", itemId) +"_1";
			String fileName2 = "img_item" + String.format("%1$02d", itemId) +"_2";
			
			int resId1 = mRes.getIdentifier(fileName1, "drawable", mContext.getPackageName());
			int resId2 = mRes.getIdentifier(fileName2, "drawable", mContext.getPackageName());

			item._image1 = BitmapFactory.decodeResource(getResources(), resId1, opt);
			item._image1 = Bitmap.createScaledBitmap(item._image1, (int)(size*mScale), (int)(size*mScale), true);			
			item._image2 = BitmapFactory.decodeResource(getResources(), resId2, opt);
			item._image2 = Bitmap.createScaledBitmap(item._image2, (int)(size*mScale), (int)(size*mScale), true);			
			
			// The starting x runs from 40 to 439 design units.
			int tempX = (int)((r.nextInt(400) + 40)*mScale);				

			item._px = tempX;
			
			ItemCSV.getInstance(mContext).getType(itemId);
						
			// The top y is drawn from 320 to 463 and then pulled up so the bottom edge stays above
			// the footer at 680. For example, at mScale 1 with a 240 px sprite, a y of 463 gives a
			// bottom of 703, so y becomes 440.
			float _h = (320 + r.nextInt(144))*mScale;						
			float rink = 680 * mScale;			//footer位置
			
			float height = item._image1.getHeight();
			
			if(_h + height > rink) {
				_h = rink - height;				
			}
			item._py = _h;

			
			// Half the items face right; the rest keep FadeImageView's initial direction.
			if(r.nextInt(2) == 0) {
				item._isLeftDirection = false;
			}
			
			item._moveTimer = r.nextInt(200);
			
			// A random phase inside the cycle keeps the items from animating in step.
			item._timer = r.nextInt(item._anime_duration);
			
			item._itemData = itemData;
			mItems.put(String.valueOf(itemData.getCreateTime()), item);
		}			
		
		//Zオーダーソート
		tempItems = new ArrayList <FadeImageView>();
		Iterator it = mItems.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			FadeImageView temp = (FadeImageView)entry.getValue();
			tempItems.add(temp);
		}

		/**
		 * Zオーダーソート
		 */
		Collections.sort(tempItems, new Comparator<FadeImageView>() {
			@Override
			public int compare(FadeImageView obj1, FadeImageView obj2) {
				//小さい順
				int val1 = (int)(obj1._py + obj1._image1.getHeight());
				int val2 = (int)(obj2._py + obj2._image1.getHeight());
				return val1 - val2;
			}
		});
	
		// Each tick advances the state, locks the canvas, clears it to transparent, draws and
		// posts the frame, then reposts itself with no delay, so the pace is set by the
		// lock-draw-post cost. If anything throws, the exception is caught and the loop is not
		// reposted.
		mRunnable = new Runnable()
		{
			@Override
			public void run() {
				try {
					setView();
					mCanvas = mHolder.lockCanvas();
					//全体を透明色(Clear)で描画
					mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					//描画
					doDraw();
					mHolder.unlockCanvasAndPost(mCanvas);
					mHandler.postDelayed(this, 0);
					
				}catch (Exception e) {
		            e.printStackTrace();
		        } 			
			}
	    };
	    //即実行
		mHandler.postDelayed(mRunnable, 1);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	// Restarts the loop each time the surface is created or recreated.
	mCnt = 1;
	mStart = System.currentTimeMillis();
	mHandler.postDelayed(mRunnable, 0);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int surface_w, int surface_h) {
	}

	/**
	 * Removing the queued runnable ends the loop, because each tick only queues the next one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	// The bitmaps stay for a surface created again; MyroomView's destroy releases them.
	mHandler.removeCallbacks(mRunnable);
	}	
	
    /**
     * タッチ判定
     */
	public boolean onTouchEvent(MotionEvent event){
		// Hit tests use the half-open rectangle from the button's position to position plus its
		// normal bitmap size; mBtn1 is checked first. ACTION_UP clears both highlights, and
		// returning true keeps the gesture's later events coming to this view.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(event.getX() >= mBtn1._px && event.getX() < mBtn1._px + mBtn1._normal.getWidth() 
					&& event.getY() >= mBtn1._py && event.getY() < mBtn1._py + mBtn1._normal.getHeight()) {
				mBtn1._isHighlighted = true;
				mMVC.onItemTableShow();
			}else if(event.getX() >= mBtn2._px && event.getX() < mBtn2._px + mBtn2._normal.getWidth() 
					&& event.getY() >= mBtn2._py && event.getY() < mBtn2._py + mBtn2._normal.getHeight()){
				mBtn2._isHighlighted = true;
				mMVC.onPartyEditShow();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mBtn1 != null) {
				mBtn1._isHighlighted = false;
			}
			if(mBtn2 != null) {
				mBtn2._isHighlighted = false;
			}
			break;
		default:
			break;
		}
		
		return true;
	}	
	
	private Long lastCustomerApperTime = 0l;
	/**
	 * Runs one simulation tick. Deaths are gathered in two parallel lists and applied after the
	 * loop, because removing from mItems while iterating its entry set without the iterator would
	 * throw ConcurrentModificationException.
	 */
	private void setView() {
		mRare = 0;
		mItemCount = 0;
		
		ArrayList <String> delKeys = new ArrayList();
		ArrayList <Integer> lvupKeys = new ArrayList();
		
		Iterator it = mItems.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			FadeImageView item = (FadeImageView)entry.getValue();
			
			//レア度合計
			mRare += item._itemData.getRare();
			mItemCount++;
				
			//死んだら消える
			if(item._isDead) {
				// A dead item toggles its alpha every 6 ticks (at ticks 6, 12, … 96, which is 16
				// blinks) and is queued for removal at tick 101.
				item._dead_timer++;
				
				if(item._dead_timer % 6 == 0) {
					if(item._paint1.getAlpha() > 0) {
						item._paint1.setAlpha(0);
					}else {
						item._paint1.setAlpha(255);
					}
				}
				
				if(item._dead_timer > 100) {
					delKeys.add(key);
					lvupKeys.add(item._itemData.getItemId());
				}
			}else {
				//移動
				if(item._isLeftDirection) {
					// The item moves by speed × mScale pixels per tick. It turns right once its
					// right edge passes x 100 and turns left once its left edge passes x 580; for
					// example, a 240-wide sprite at mScale 1 turns back at px < −140.
					item._px -= item._itemData.getSpeed() * ITME_SPEED * mScale;
					if(item._px + item._image1.getWidth() < 100*mScale) {
						item._isLeftDirection = false;
					}
					item.animation();
				}else {
					item._px += item._itemData.getSpeed() * ITME_SPEED * mScale;
					if(item._px > 580*mScale) {
						item._isLeftDirection = true;
					}
					item.animation();
				}
			}
			
			//死んでいるか判定
			long currentTimeStamp = new Date().getTime();
			// An item is marked dead once the wall clock passes its dead time, so it starts
			// blinking on the next tick.
			if(!item._isDead) {
				if(currentTimeStamp > item._itemData.getDeadTime()) {
					item._isDead = true;
				}
			}
		}
		
		//死亡処理
		for(int i = 0; i < delKeys.size(); i++) {
			String key = delKeys.get(i);
			PrefDAO.removeMyroomData(mContext, Long.valueOf(key));
			mItems.remove(key);
			
			int itemId = lvupKeys.get(i);
			int lv = PrefDAO.getCharaLv(mContext, itemId);
			if(lv < 99) {
				//キャラレベルアップ
				lv++;
				PrefDAO.setCharaLv(mContext, itemId, lv);
				Sound.seCorrect4.start();
			}			
		}
		
		//削除があれば描画順ソート変更
		if(delKeys.size() > 0) {
			tempItems = new ArrayList <FadeImageView>();
			it = mItems.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				FadeImageView temp = (FadeImageView)entry.getValue();
				tempItems.add(temp);
			}

			/**
			 * Zオーダーソート
			 */
			Collections.sort(tempItems, new Comparator<FadeImageView>() {
				@Override
				public int compare(FadeImageView obj1, FadeImageView obj2) {
					//小さい順
					int val1 = (int)(obj1._py + obj1._image1.getHeight());
					int val2 = (int)(obj2._py + obj2._image1.getHeight());
					return val1 - val2;
				}
			});			
		}
	}
	
	/**
	 * Paints back to front: the background, the items in sorted order, the header with its text,
	 * then the buttons.
	 */
	private void doDraw() {
	    mCanvas.drawBitmap(mBg,0,0,mPaint);
	    
	    
	    for(int i = 0; i < tempItems.size(); i++) {
	    	FadeImageView item = tempItems.get(i);
	    	
	    	// A dead item shows only its first frame, through _paint1 whose alpha setView toggles,
	    	// with the dead marker drawn 50 design units above its top.
	    	if(item._isDead) {
				Matrix matrix = new Matrix();
				float scaleX = item._isLeftDirection ? 1 : -1;
				//拡大縮小行列設定
				matrix.preScale(scaleX, 1);
				//平行移動
				// A mirrored item is moved right by its width, as while it lives, so _px stays its
				// left edge.
				matrix.postTranslate(item._isLeftDirection ? item._px : item._px + item._image1.getWidth(), item._py);
				//描画
				mCanvas.drawBitmap(item._image1, matrix, item._paint1);
				
				//死
				if(item._isLeftDirection) {
	    			mCanvas.drawBitmap(mDeadImg, item._px , item._py - 50*mScale, mPaint);
				}else {
					mCanvas.drawBitmap(mDeadImg, item._px, item._py - 50*mScale, mPaint);
				}
			}else {
				if(item._isLeftDirection) {
			    	mCanvas.drawBitmap(item._image1, item._px, item._py, (Paint)item._paint1);
			    	mCanvas.drawBitmap(item._image2, item._px, item._py, (Paint)item._paint2);
				}else{
					// preScale(−1, 1) mirrors the sprite to span −w to 0; translating by px + w
					// moves it back to span px to px + w, the same box as when it faces left.
					Matrix matrix = new Matrix();
					float scaleX = -1;
					//拡大縮小行列設定(x_axix = -1でX軸反転)
					matrix.preScale(scaleX, 1);
					//平行移動
					matrix.postTranslate(item._px + item._image1.getWidth(), item._py);
					//描画
					mCanvas.drawBitmap(item._image1, matrix, item._paint1);
					mCanvas.drawBitmap(item._image2, matrix, item._paint2);	    	
				}
			}
	    }
	    
	    //ヘッダー描画
	    mCanvas.drawBitmap(mHeader, 0, 0, mPaint);	    
	    // The shared paint's alignment is switched for each string: the item count is centred at x
	    // 130, and the money is right-aligned to end at x 595.
	    mTextPaint.setTextAlign(Align.CENTER);
	    mCanvas.drawText(String.valueOf(mItemCount) + " / " + String.valueOf(mItemMax), 130*mScale, 48*mScale, mTextPaint);	   	    
	    mTextPaint.setTextAlign(Align.RIGHT);
	    mCanvas.drawText(Util.toMoneyFormat(mMoney), (595)*mScale, 48*mScale, mTextPaint);	   	    

	    //ボタン描画	    
	    if(!mBtn1._isHighlighted) {
		    mCanvas.drawBitmap(mBtn1._normal, mBtn1._px, mBtn1._py, mBtn1._paint);
	    }else {
	    	mCanvas.drawBitmap(mBtn1._highlight, mBtn1._px, mBtn1._py, mBtn1._paint);
	    }

	    if(mBtn2._isHighlighted) {
	    	mCanvas.drawBitmap(mBtn2._normal, mBtn2._px, mBtn2._py, mBtn2._paint);
	    }else {
		    mCanvas.drawBitmap(mBtn2._highlight, mBtn2._px, mBtn2._py, mBtn2._paint);
	    }
	}
	
	/**
	 * 背景Bitmap解放
	 */
	public void releaseBitmap() {
		if(mItems != null) {
			Iterator it = mItems.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				FadeImageView item = (FadeImageView)entry.getValue();
				item.releaseBitmap();
			}
			mItems = null;			
		}
 		//背景解放
		if(mBg != null){
			mBg.recycle();
			mBg = null;
		}
		
		if(mDeadImg != null){
			mDeadImg.recycle();
			mDeadImg = null;
		}		
		
		mHeader = null;
		if(mBtn1 != null) {
			mBtn1.releaseBitmap();
			mBtn1 = null;
		}
		if(mBtn2 != null) {
			mBtn2.releaseBitmap();
			mBtn2 = null;
		}
		System.gc();
	}	
	
	/**
	 * デバッグ用
	 */
	private void showMemory(){
	    Runtime runtime = Runtime.getRuntime();
	    int maxMemory = (int) runtime.maxMemory()/1000;
	    int totalMemory = (int) runtime.totalMemory()/1000;
	    int freeMemory = (int) runtime.freeMemory()/1000;

	    int usedMemory = (totalMemory - freeMemory);

	    String s1 = "MAX:"+String.valueOf(maxMemory);
	    String s2 = "used = " + Util.toMoneyFormat(usedMemory)+"="+Util.toMoneyFormat(totalMemory)+"-"+Util.toMoneyFormat(freeMemory);

		System.out.println(s2);
	    
	    float nativeHeapAllocatedSize =  Debug.getNativeHeapAllocatedSize() / 1000.0f / 1000.0f;
	    String f1 = "使用中 = "+String.format("%,2f", nativeHeapAllocatedSize)+"MB";
		System.out.println(f1);

	    float nativeHeapFreeSize =  Debug.getNativeHeapFreeSize() / 1000.0f / 1000.0f;
	    String f2 = "空闲 = "+String.format("%,2f", nativeHeapFreeSize)+"MB";
		System.out.println(f2);
	    
	    Toast.makeText(mContext, s1+"\n"+s2+"\n"+f1+"\n"+f2, Toast.LENGTH_LONG).show();
	}	
}
