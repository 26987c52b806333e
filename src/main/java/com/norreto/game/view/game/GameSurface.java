/*
 * Runs one battle screen that pairs a side-scrolling lane battle with a tile-matching puzzle
 * board, all drawn on a transparent SurfaceView. The constructor loads stage data and every bitmap
 * through setUpUi. surfaceCreated then starts a Handler loop in which each tick runs setView to
 * advance the game and doDraw to paint it. Touches build chains of same-type tiles; a released
 * chain sets checkPuzzleDelete, which setView consumes to refill the board, spawn friendly units
 * and fill skill gauges. Units, bases, gauges and the camera share their state through tdData.
 * stopGame has to come before surface destruction for the bitmaps to be recycled.
 */
package com.norreto.game.view.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norreto.busho.R;
import com.norreto.game.controller.game.GameViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.csv.StageCSV;
import com.norreto.game.db.csv.StageDetailCSV;
import com.norreto.game.view.game.TowerDefense.TDBase;
import com.norreto.game.view.game.TowerDefense.TDData;
import com.norreto.game.view.game.TowerDefense.TDPlayer;
import com.norreto.lib.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Number of lanes. createPlayer picks a lane from 0 to 4 and places the unit at playerPy +
	 * raneSpan * lane, so lane 4 sits at y = 100 + 15 * 4 = 160.
	 */
	private static int ranes = 5;
    private static int playerBaseSize = 100;
    private static float playerPy = 100;
    private static float raneSpan = 15;
	
    /**
     * Unit ids index playerImgs and playerSkillImgs directly, so the arrays have 50 rows and ids
     * must stay within 0..49.
     */
    private static int platerMaxCount = 49;
    /**
     * Animation frames per unit. setPlayerImage fills only slots 0..3 of each row, so the fifth
     * slot stays null.
     */
    private static int platerComaCount = 4;
    /**
     * Battle ticks counted since the last enemy spawn, compared against itemAppearSpan, which
     * comes from the current stage-detail row's appear value.
     */
    private static int itemAppearTime = 0;
	private static int itemAppearSpan = 0;
	
	/**
	 * Fading marker left where a unit died. It lives 120 ticks, rises 1 unit per tick and loses 2
	 * alpha per tick, so it ends at alpha 255 - 240 = 15 when setView removes it.
	 */
	public class Dead{
		public int timer = 0;
		public PointF pos = new PointF(0, 0);
		public Paint alpha = new Paint();
		public Dead(PointF pos){
			this.pos = pos;
			timer = 120;
			alpha.setAlpha(255);
			alpha.setAntiAlias(true);
		}
		
		/**
		 * Once timer reaches 0 the marker stops changing; setView removes it on that same tick.
		 */
		public void onFrame(){
			if(timer > 0){
				pos.y = pos.y - 1;
				int a = alpha.getAlpha() - 2;
				if(a < 0)a = 0;
				alpha.setAlpha(a);
				timer--;
			}
		}
	}
	
	private Context mContext = null;
	private SurfaceHolder mHolder = null;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	private Canvas mCanvas = null;
	/**
	 * Frame pacing: frame n is due at mStart + FRAME * n ms. For example, at mCnt = 3 with 25 ms
	 * elapsed, the next post waits 30 - 25 = 5 ms. FRAME = 10 gives about 100 ticks per second.
	 */
	private long mWaitTime = 0;
	private final long FRAME = 10;
	private long mStart = System.currentTimeMillis();
	private int mCnt = 1;
	
	/**
	 * Game coordinates live in a 640x960 design space and are multiplied by mScale only when
	 * drawing or hit-testing screen pixels.
	 */
	private float mScale = 1.0f;
	/**
	 * Screen-pixel centre of the design space. fullImgMatrix offsets by mCenter minus (320, 480) *
	 * mScale, which comes to zero.
	 */
	private PointF mCenter = null;
	
	private Resources mRes = null;
	private GameViewController mSVC = null;
	/**
	 * Asks the decoder for 16-bit RGB_565 pixels, which use half the memory of ARGB_8888, for
	 * every resource decoded with opt.
	 */
	private BitmapFactory.Options opt = null;
	
	//ステータス
	private int STATUS_WAIT_FOR_START = 0;
	/**
	 * setView switches on the literal values 0, 1 and 4, so these constants and those case labels
	 * have to stay in step.
	 */
	private int STATUS_IN_BATTLE = 1;
	private int STATUS_WIN = 2;
	private int STATUS_LOSE = 3;
	private int STATUS_SKILL = 4;
	/**
	 * Counts up once per unpaused countdown tick. Starting at -30 gives 30 silent ticks before the
	 * countdown sound. The first image shows until 30, the second until 90, and the battle starts
	 * at 90.
	 */
	private int cdTimer = -30;
	private int mStatus = STATUS_WAIT_FOR_START;
	private TDData tdData = new TDData();
	/**
	 * Zero means the battle is undecided. onPlayerAtk sets it to 160 when a base falls, and
	 * setView counts it down to the close.
	 */
	private int endTimer = 0;
	private boolean isWin = false;
	private boolean cd1Hidden = true;
	private boolean cd2Hidden = true;
	private boolean end1Hidden = true;
	private boolean end2Hidden = true;
	/**
	 * Ticks left in the skill cut-in. While it is above zero, doDraw shows the cut-in and setView
	 * stays in the skill status.
	 */
	private int skillTimer = 0;
	/**
	 * Skill-6 damage waiting to be dealt. The next battle tick subtracts it from every enemy's hp
	 * and then resets it to 0.
	 */
	private int allAtkPoint = 0;
	private int usedSkillPlayerId = 0;
	private int usedSkillPlayerIndex = 0;
	private int usedSkillId = 0;
	/**
	 * Design-space y of the skill bar. It is only known after setPuzzleSize, so the gauge rects
	 * built before then are repositioned later in setUpUi.
	 */
	private float skillBtnPy = 0;
	/**
	 * Toggles each tick at normal speed so that only every second tick runs the battle update.
	 */
	private int speedTimer = 0;
	private StageCSV._Stage stageInfo = null;
	/**
	 * Read with get(i) for i from 0 to size-1, so rows are expected under contiguous keys starting
	 * at 0. Key 0 gives the first spawn delay.
	 */
	private SparseArray<StageDetailCSV._StageDetail> stageDetailInfos = new SparseArray<StageDetailCSV._StageDetail>();
	/**
	 * Next stage-detail row to spawn from. It wraps to 0 after the last row, so enemies keep
	 * coming in a cycle.
	 */
	private int enemyIndex = 0;
	/**
	 * Background music chosen in setUpUi. surfaceDestroyed stops the track picked by the same
	 * switch, with 1 and unknown ids both mapping to the default track.
	 */
	private int mBgmId = 1;
	private boolean isSp = false;
	
	//タッチ関連
	private boolean isfieldTouch = false;
	private PointF fieldTouchPos = new PointF();
    
    /**
     * List order never changes. A node's grid slot is its index field, which changes as tiles
     * fall, so lookups by slot go through getPuzzleByIndex.
     */
    private ArrayList<PuzzleNode> puzzleNodes = new ArrayList<PuzzleNode>();
    /**
     * Design-space y where the puzzle grid starts, computed so that the bottom row ends at y =
     * 860.
     */
    private float topMargin;
    private int puzzleRowCount;
    private int puzzleColCount;
    private int puzzleMaxCount;
    private float puzzleW;
    private float puzzleH;
    private int types;
    /**
     * Chain state for a drag: touchedCount is -1 when no chain exists, touchedId is the chain's
     * tile type (1..types), and touchedPosX/Y is the grid cell of the last tile added.
     */
    private int touchedCount = -1;
    private int touchedId = -1;
    private int touchedPosX = -1;
    private int touchedPosY = -1;
    /**
     * Set to 1 on release of a chain of two or more tiles. setView processes the chain on its next
     * battle tick and sets it back to -1.
     */
    private int checkPuzzleDelete = -1;
    
    /**
     * Design-space width and height of each base bitmap. Bases are drawn centred on their x.
     */
    public float baseSize = 180;
    
    private Bitmap friendBaseImage = null;
    private Bitmap enemyBaseImage = null;
    
    /**
     * Public so code holding this surface can add smoke; setView ages each entry and drops it at
     * timer 0.
     */
    public ArrayList<TDBase.Smoke> smokes = new ArrayList<TDBase.Smoke>();
    public ArrayList<Dead> deads = new ArrayList<Dead>();
    
    //選択中のキャラ配列
    private ArrayList<Integer> playerIds = new ArrayList<Integer>();
    
    //フィールド上にいるキャラ配列
    private ArrayList<TDPlayer> players = new ArrayList<TDPlayer>();
    
    //キャラ画像
    private Bitmap[][] playerImgs = new Bitmap[platerMaxCount + 1][platerComaCount + 1];
    
    private Bitmap[] playerSkillImgs = new Bitmap[platerMaxCount + 1];
    
	private Paint mBitmapPaint = new Paint();
	private Paint mAlphaBitmapPaint = new Paint();
	private Paint mTextPaint = new Paint();
	private Paint mPuzzlePaint = new Paint();
	
	private Matrix fullImgMatrix = new Matrix();
	
	// 各種変数
    private Bitmap mBg = null;
    
    private Bitmap mPauseBg = null;
    private Bitmap mPauseImg = null;
    
    private Bitmap mPuzzleBg = null;
    /**
     * Slot 0 is the overlay drawn on top of every tile, and slots 1..types are the tile bodies
     * indexed by puzzleId.
     */
    private Bitmap[] mPuzzleImg = new Bitmap[6];
    /**
     * Indexed by party slot, which is puzzleId - 1, and drawn faintly over each tile.
     */
    private Bitmap[] mKamonImg = new Bitmap[5];
    private Bitmap[] mSkillThumgImg = new Bitmap[5];
    private Bitmap[] mSkillFrmImg = new Bitmap[5];
    private Bitmap mDamageImg = null;
    private Bitmap mSmokeImg = null;
    private Bitmap mDeadImg = null;
    
    private Bitmap bgMeter = null;
    private Bitmap friendHpGauge1 = null;
    private Bitmap enemyHpGauge1 = null;
    private Bitmap cd1 = null;
    private Bitmap cd2 = null;
    private Bitmap end1 = null;
    private Bitmap end2 = null;
    
    private Bitmap skillImg1 = null;
    private Bitmap skillImg2 = null;
    private Bitmap skillImg6 = null;
    
    private Bitmap skillIcon1 = null;
    private Bitmap skillIcon2 = null;
    private Bitmap skillIcon6 = null;
    
    private Bitmap mBgSkill = null;
    
    private Bitmap statusGauge = null;
    /**
     * The attack gauge starts with zero width, and setView widens its right edge as the gauge
     * fills.
     */
    private RectF statusGaugeRectDest;
    private Rect statusGaugeRectSrc;
    
    private Bitmap skillGause = null;
    
    private RectF friendHpGaugeRectDest;
    private Rect friendHpGaugeRectSrc;
    private RectF enemyHpGaugeRectDest;
    private Rect enemyHpGaugeRectSrc;
	
    private ButtonView mMenuBtn = null;
    
    private ButtonView mPauseCloseBtn = null;
    private ButtonView mPauseEscapeBtn = null;
    private ButtonView mPauseSpeedBtn = null;
    private ButtonView mPauseAutoCameraBtn = null;
    
    /**
     * Set by stopGame. It stops the frame loop from rescheduling and lets surfaceDestroyed recycle
     * the bitmaps.
     */
    private boolean isforseDestory = false;
    
	/**
	 * setZOrderOnTop with a transparent format lets whatever lies behind the surface show through
	 * pixels that doDraw leaves clear. All loading happens here, before the surface exists.
	 */
	public GameSurface(Context context, GameViewController SVC) {
		super(context);
		setZOrderOnTop(true);
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);
		mContext = context;
		mSVC = SVC;
		mRes = mContext.getResources();
		
		mScale = Util.getScaleSize(context);
		// The design centre (320, 480) in screen pixels.
		mCenter = new PointF(320 * mScale, 480 * mScale);

		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
        
		Log.v("TEST", "规模：" + String.valueOf(mScale));
		mStatus = STATUS_WAIT_FOR_START;
		
		setUpUi();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Handler was created on the constructing thread and uses its Looper, so every frame
		// runs on that thread. When it is the UI thread, touches and frames never overlap.
		mRunnable = new Runnable(){
			public void run(){
				try{
				// The wait is computed before the work, so the time a frame takes shortens the
				// next delay. After a stall the wait goes negative and frames run back to back
				// until the schedule catches up; no ticks are dropped.
				mWaitTime = FRAME * mCnt - (System.currentTimeMillis() - mStart);
				setView();
				mCanvas = mHolder.lockCanvas();
				// The surface is transparent, so old pixels must be cleared with CLEAR mode rather
				// than painted over.
				mCanvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				doDraw();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
				// A failed frame still hands back its canvas and posts the next frame; after
				// stopGame the loop ends.
				if(mCanvas != null){
					mHolder.unlockCanvasAndPost(mCanvas);
					mCanvas = null;
				}
				mCnt++;
				if(!isforseDestory){
					if(mWaitTime > 0){
						mHandler.postDelayed(this, mWaitTime);
					}else{
						mHandler.postDelayed(this, 0);
					}
				}
				}
			}
		};
		// Frames are paced from the moment the surface is created.
		mStart = System.currentTimeMillis();
		mCnt = 1;
		// Starts the first frame almost at once. Each later frame is posted by the frame before
		// it.
		mHandler.postDelayed(mRunnable, 1);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int surface_w, int surface_h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cancels the pending frame. A frame already running may still post another one unless
		// stopGame has set isforseDestory.
		mHandler.removeCallbacks(mRunnable);
		switch(mBgmId){
		case 2:
			Sound.bgmGame2.stop();
			break;
		case 3:
			Sound.bgmGame3.stop();
			break;
		case 4:
			Sound.bgmGame4.stop();
			break;
		case 5:
			Sound.bgmGame5.stop();
			break;
		case 6:
			Sound.bgmGame6.stop();
			break;
		default:
			Sound.bgmGame.stop();
			break;
		}
		
		Log.v("TEST", "surfaceDestroyed");
		
		// Without stopGame, the bitmaps are kept so that a later surfaceCreated can resume the
		// loop with the same game state.
		if(isforseDestory)
		{
			Log.v("TEST", "surface releaseBitmap ------");
			
			releaseBitmap();
		}
	}
	
	/**
	 * Only raises a flag. The loop ends after the current frame, and the bitmaps are freed when
	 * the surface is destroyed.
	 */
	public void stopGame()
	{
		isforseDestory = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Always returns true, so this view receives the MOVE and UP events that follow a DOWN.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// While paused, the button bounds come from each _normal bitmap at _px/_py, which are
			// already in screen pixels. Only the first matching button in the order close, speed,
			// auto-camera, escape reacts.
			if(tdData.isPaused){
				//ポーズ閉じるボタンをタッチ
				if(event.getX() >= mPauseCloseBtn._px && event.getX() < mPauseCloseBtn._px + mPauseCloseBtn._normal.getWidth()
						&& event.getY() >= mPauseCloseBtn._py && event.getY() < mPauseCloseBtn._py + mPauseCloseBtn._normal.getHeight()){
					tdData.isPaused = false;
					Sound.seBtnNegative.start();
					
					// Resuming swaps the large ad shown during pause back to the normal ad.
					mSVC.showAd();
					mSVC.hideLargeAd();
				}else if(event.getX() >= mPauseSpeedBtn._px && event.getX() < mPauseSpeedBtn._px + mPauseSpeedBtn._normal.getWidth()
						&& event.getY() >= mPauseSpeedBtn._py && event.getY() < mPauseSpeedBtn._py + mPauseSpeedBtn._normal.getHeight()){
					// Double speed makes setView run the battle update on every tick instead of
					// every second tick.
					tdData.isDoubleSpeed = !tdData.isDoubleSpeed;
					if(tdData.isDoubleSpeed){
						Sound.seUp.start();
						mPauseSpeedBtn._isHighlighted = true;
					}else{
						Sound.seDown.start();
						mPauseSpeedBtn._isHighlighted = false;
					}
				}else if(event.getX() >= mPauseAutoCameraBtn._px && event.getX() < mPauseAutoCameraBtn._px + mPauseAutoCameraBtn._normal.getWidth()
						&& event.getY() >= mPauseAutoCameraBtn._py && event.getY() < mPauseAutoCameraBtn._py + mPauseAutoCameraBtn._normal.getHeight()){
					tdData.isAutoCamera = !tdData.isAutoCamera;
					if(tdData.isAutoCamera){
						Sound.seUp.start();
						mPauseAutoCameraBtn._isHighlighted = true;
					}else{
						Sound.seDown.start();
						mPauseAutoCameraBtn._isHighlighted = false;
					}
				}else if(event.getX() >= mPauseEscapeBtn._px && event.getX() < mPauseEscapeBtn._px + mPauseEscapeBtn._normal.getWidth()
						&& event.getY() >= mPauseEscapeBtn._py && event.getY() < mPauseEscapeBtn._py + mPauseEscapeBtn._normal.getHeight()){
					
					Sound.seBtnPositive.start();
					// Yes records the stage as not won and closes the screen through the
					// controller. No dismisses the dialog and leaves the game paused.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("要放弃吗？");
					builder.setMessage("体力不会恢复。");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_STAGE_WIN", 0);
							mSVC.close();
						}
						
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
						
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}else{
				//停止ボタンをタッチ
				if(event.getX() >= mMenuBtn._px && event.getX() < mMenuBtn._px + mMenuBtn._normal.getWidth()
						&& event.getY() >= mMenuBtn._py && event.getY() < mMenuBtn._py + mMenuBtn._normal.getHeight()){
                    // The pause takes effect on the next tick: setView returns at once and doDraw
                    // draws the pause layer.
                    tdData.isPaused = true;
                    Sound.seBtnPositive.start();
                    mSVC.hideAd();
                    mSVC.showLargeAd();
				}else{
					
					//スキル
					for(int i = 0; i < playerIds.size(); i++){
						float _px = (0 + 128 * i) * mScale;
						float _py = skillBtnPy * mScale;
						float _pw = _px + mSkillThumgImg[i].getWidth();
						float _ph = _py + mSkillThumgImg[i].getHeight();
						if(event.getX() >= _px && event.getX() < _pw){
							if(event.getY() >= _py && event.getY() < _ph){
								onSkill(i);
							}
						}
					}
					
					// While the attack gauge is filling, tiles cannot be picked, so any touch
					// becomes a field scroll.
					if(tdData.friendAtkGauge < tdData.friendAtkGaugeMax){
						isfieldTouch = true;
						fieldTouchPos = new PointF(event.getX(), event.getY());
						break;
					}
					touchedCount = -1;
					touchedId = -1;
					touchedPosX = -1;
					touchedPosY = -1;
					// A tile is hit when the touch is within half a tile width of its centre. With
					// 5 columns that is 640 / 5 / 2 = 64 design units.
					for(int i = 0; i < puzzleNodes.size(); i++){
						PuzzleNode puzzle = puzzleNodes.get(i);
						PointF p = puzzle.currentPos;
						double d = Util.getDistance(
								new PointF(p.x * mScale, p.y * mScale), 
								new PointF(event.getX(), event.getY()));
						if(!puzzle.selected && d < (puzzleW / 2) * mScale){
							touchedId = puzzle.puzzleId;
							touchedPosX = puzzle.posX;
							touchedPosY = puzzle.posY;
							touchedCount = 1;
							puzzle.selected = true;
							Sound.puzzleTouch.play();
						}
					}
					// A DOWN that lands on no tile falls back to scrolling the field.
					if(touchedCount != -1){
						isfieldTouch = false;
					}else{
						isfieldTouch = true;
						fieldTouchPos = new PointF(event.getX(), event.getY());
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(tdData.isPaused) break;
			if(isfieldTouch){
				// The camera follows the finger and is clamped to the range -filedWidth..0,
				// matching the range the countdown sweep and auto camera use.
				float diff = fieldTouchPos.x - event.getX();
                tdData.curerntPosX = tdData.curerntPosX - diff;
                fieldTouchPos = new PointF(event.getX(), event.getY());
                
                if(tdData.curerntPosX < -(tdData.filedWidth)){
                	tdData.curerntPosX = -(tdData.filedWidth);
                }
                if(tdData.curerntPosX > 0){
                	tdData.curerntPosX = 0;
                }
                
			}else{
				// A chain grows only by an unselected tile of the same type in one of the eight
				// cells around the last tile. Updating touchedPosX/Y makes the chain follow the
				// finger's path.
				if(tdData.friendAtkGauge < tdData.friendAtkGaugeMax) break;
				for(int i = 0; i < puzzleNodes.size(); i++){
					PuzzleNode puzzle = puzzleNodes.get(i);
					PointF p = puzzle.currentPos;
					double d = Util.getDistance(
							new PointF(p.x * mScale, p.y * mScale), 
							new PointF(event.getX(), event.getY()));
					if(!puzzle.selected 
							&& d < (puzzleW / 2) * mScale
							&& puzzle.puzzleId == touchedId 
							&& isNear(touchedPosX, puzzle.posX, touchedPosY, puzzle.posY)){
						//表示的に選択された印を付ける
						puzzle.selected = true;
						touchedPosX = puzzle.posX;
						touchedPosY = puzzle.posY;
						touchedCount++;
						Sound.puzzleTouch.play();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(tdData.isPaused) break;
			if(tdData.friendAtkGauge < tdData.friendAtkGaugeMax) break;

			// A release with two or more tiles selected re-rolls each selected tile to a random
			// type and marks it toDeleted. A single tile is only deselected. touchedCount is left
			// as it is because setView still reads it.
			Random rnd = new Random();
			for(int i = 0; i < puzzleNodes.size(); i++){
				PuzzleNode puzzle = puzzleNodes.get(i);
				if(puzzle.selected){
					puzzle.selected = false;
					if(touchedCount > 1){
						int puzzleId = rnd.nextInt(types) + 1;
						puzzle.puzzleId = puzzleId;
						puzzle.kamonId = playerIds.get(puzzleId - 1);
						puzzle.toDeleted = true;
					}
				}
			}
			if(touchedCount > 1){
				checkPuzzleDelete = 1;
			}
			break;
		}
		return true;
	}
	
	/**
	 * Leaves a fading Dead marker at the unit's position and removes the unit. Its index-based
	 * loops in setView see the shortened list on the next pass.
	 */
	public void onPlayerDead(TDPlayer player){
		deads.add(new Dead(new PointF(player.pos.x, player.pos.y)));
		players.remove(player);
		
		Sound.seDown.start();
	}
	
	/**
	 * Resolves one attack by the given unit. It damages opposing units at the front line, or the
	 * enemy base if none are in reach, then updates HP gauges and may start the end sequence.
	 */
	public void onPlayerAtk(TDPlayer player){
		//先に周囲にプレイヤーがいるか判断
		boolean isAtked = false;
		for(int i = 0; i < players.size(); i++){
			TDPlayer tempPlayer = players.get(i);
			if(player.isFriend){
				if(!tempPlayer.isFriend){
					// enemyLinePx is the leftmost enemy edge computed in setView, so this test
					// picks enemies at that front. Damage is atk minus defense, floored at 0; for
					// example, 10 - 4 = 6.
					if(tempPlayer.pos.x - tempPlayer._w / TDPlayer.W_DIV_KEISU <= tdData.enemyLinePx){
						isAtked = true;
						
						int damege = player.atk - tempPlayer.defensePoint;
						if(damege < 0) damege = 0;
						
						tempPlayer.hp = tempPlayer.hp - damege;
						tempPlayer.huttobi();
						
						// Attack type 5 hits every enemy in reach. Every other type stops after
						// its first target.
						if(player.type != 5) break;
					}
				}
			}else{
				if(tempPlayer.isFriend){
					if(tempPlayer.pos.x + tempPlayer._w / TDPlayer.W_DIV_KEISU >= tdData.friendLinePx){
						isAtked = true;
						
						int atkPoint = player.atk;
						// Enemy attacks deal triple damage once the friendly front reaches the
						// enemy base x. For example, atk 10 becomes 30, which against defense 4
						// deals 26.
						if(tdData.friendLinePx >= tdData.enemyBasePx){
							atkPoint = atkPoint * 3;
						}
						int damege = atkPoint - tempPlayer.defensePoint;
						if(damege < 0) damege = 0;
						
						tempPlayer.hp = tempPlayer.hp - damege;
						tempPlayer.huttobi();
						
						if(player.type != 5) break;
					}
				}
			}
		}
		
		switch(player.type){
		case 1:
			Sound.atkSound1.play();
			break;
		case 2:
			Sound.atkSound2.play();
			break;
		case 3:
			Sound.atkSound3.play();
			break;
		case 4:
			Sound.atkSound4.play();
			break;
		case 5:
			Sound.atkSound5.play();
			break;
		default:
			Sound.atkSound0.play();
			break;
		}
		
		// With no unit to hit, a base takes damage only when the front line on its side has fallen
		// back to the base itself. Base damage is the raw atk, with no defense applied.
		if(!isAtked){
			if(player.isFriend && tdData.enemyLinePx == tdData.enemyBasePx){
				//敵領地内なら、相手の基地に攻撃
				enemyBase.setAtked();
				tdData.enemyHp = tdData.enemyHp - player.atk;
				// The end sequence starts when HP reaches 0. endTimer == 0 makes sure only the
				// first side to fall decides the result.
				if(tdData.enemyHp <= 0){
					mSVC.hideAd();
					
					tdData.enemyHp = 0;
					if(endTimer == 0){
						Sound.seCorrect3.start();
						isWin = true;
						endTimer = 160;
						end1Hidden = false;
					}
				}
				setHpGause(false);
			}else if(!player.isFriend && tdData.friendLinePx == tdData.friendBasePx){
				friendBase.setAtked();
				tdData.friendHp = tdData.friendHp - player.atk;
				if(tdData.friendHp <= 0){
					mSVC.hideAd();
					tdData.friendHp = 0;
					if(endTimer == 0){
						Sound.seCorrect5.start();
						isWin = false;
						endTimer = 160;
						end2Hidden = false;
					}
				}
				setHpGause(true);
			}
			
			// nextInt(3) gives 0, 1 or 2. Value 0 falls to the default sound.
			int r = new Random().nextInt(3);
			switch(r){
			case 1:
				Sound.atkToBaseSound2.play();
				break;
			case 2:
				Sound.atkToBaseSound3.play();
				break;
			default:
				Sound.atkToBaseSound.play();
				break;
			}
		}
	}
	
    private TDBase enemyBase;
    private TDBase friendBase;
	
	/**
	 * Builds the whole battle from saved preferences and CSV stage data. It has to run before the
	 * first frame because setView and doDraw use every field it sets.
	 */
	private void setUpUi(){
		
		int stageId = PrefDAO.getValueWithKey(mContext, "SAVED_KEY_CURRENT_STAGE_ID");
		isSp = PrefDAO.isSpStage(mContext);
		
		if(isSp){
			stageInfo = StageCSV.getInstance(mContext).getSp(stageId);
			stageDetailInfos = StageDetailCSV.getInstance(mContext).getStageItemSp(stageId);
		}else{
			stageInfo = StageCSV.getInstance(mContext).get(stageId);
			stageDetailInfos = StageDetailCSV.getInstance(mContext).getStageItem(stageId);
			Log.v("TEST", "这边");
		}
		
		StageDetailCSV._StageDetail _sd = stageDetailInfos.get(0);
		
		
		
		Log.v("TEST", "setUpUi" + String.valueOf(stageDetailInfos.size()));
		
		
		itemAppearSpan = _sd.appear;
		int bgId = stageInfo.bgId;
		int enemyBaseHp = stageInfo.baseHp;
		int enemyBaseId = stageInfo.baseId;
		
		int friendBaseHp = PrefDAO.getFriendBaseHp(mContext);
		int baseLv = PrefDAO.getValueWithKey(mContext, "SAVED_KEY_BASE_LV");
		int friendBaseId = 1;
		int filedWidth = stageInfo.fieldWidth;
		
		// Maps base level to base image: 1 gives 1, 2 gives 2, 3–4 give 3, 5–6 give 4 and 7 gives
		// 5. Any other level keeps image 1.
		switch(baseLv){
		case 1:
			break;
		case 2:
			friendBaseId = 2;
			break;
		case 3:
		case 4:
			friendBaseId = 3;
			break;
		case 5:
		case 6:
			friendBaseId = 4;
			break;	
		case 7:
			friendBaseId = 5;
			break;
		}
		
		mBgmId = stageInfo.bgmId;
		switch(mBgmId){
		case 2:
			Sound.bgmGame2.start();
			break;
		case 3:
			Sound.bgmGame3.start();
			break;
		case 4:
			Sound.bgmGame4.start();
			break;
		case 5:
			Sound.bgmGame5.start();
			break;
		case 6:
			Sound.bgmGame6.start();
			break;
		default:
			Sound.bgmGame.start();
			break;
		}
		
		tdData.enemyHpMax = enemyBaseHp;
		tdData.friendHpMax = friendBaseHp;
		
		tdData.enemyHp = tdData.enemyHpMax;
		tdData.friendHp = tdData.friendHpMax;
		
		// Both front lines start at their own base. For example, a stage fieldWidth of 320 puts
		// the enemy base at 560 + 640 = 1200.
		tdData.enemyLinePx = 560 + filedWidth * 2;
		tdData.friendLinePx = 80;
		tdData.enemyBasePx = 560 + filedWidth * 2;
		tdData.friendBasePx = 80;
		
		// Number of battle ticks needed to fill the attack gauge. A value of 0 leaves the gauge
		// full from the start, because the fill step never runs.
		tdData.friendAtkGaugeMax = PrefDAO.getValueWithKey(mContext, "SAVED_KEY_PUZZE_GAUGE_SPEED");
		tdData.friendAtkGauge = 0;
		
		tdData.isDoubleSpeed = false;
		tdData.isPaused = false;
		tdData.isAutoCamera = false;
		
		tdData.curerntPosX = 0;
		
		// Background tiles needed to cover the scroll range: 1 + ceil(filedWidth / 320). For
		// fieldWidth 320, filedWidth is 640, which gives 1 + 2 = 3 tiles.
		tdData.filedWidth = (float)filedWidth * 2;
		tdData.filedCount = 1;
		if(tdData.filedWidth > 0){
			int count = (int) Math.ceil((tdData.filedWidth / 320.0));
			tdData.filedCount = tdData.filedCount + count;
		}
		
		Log.v("TEST", "必要的枚数:" + String.valueOf(tdData.filedCount));
		
		ArrayList<Integer> partyIds = PrefDAO.getPartyIds(mContext);
		// Expects at least five saved party entries. Slots 0–2 are always used, while slots 3 and
		// 4 join only when their id is above 0, each one adding a tile type.
		int playerId1 = partyIds.get(0); int playerId2 = partyIds.get(1); int playerId3 = partyIds.get(2); int playerId4 = partyIds.get(3); int playerId5 = partyIds.get(4);
        
		types = 3;
		
		playerIds.add(playerId1);
		setPlayerImage(playerId1, playerBaseSize);
		int _id = playerId1;
		tdData.skills.put(0, new TDData.Skill(
				ItemCSV.getInstance(mContext).get(_id).getItemId(), 
				0,
				ItemCSV.getInstance(mContext).get(_id).getSkill(),
				ItemCSV.getInstance(mContext).get(_id).getNeedSkillTurn(),
				0));
		
		// Source rect covers the whole 128x20 gauge bitmap. The destination uses skillBtnPy, which
		// is still 0 here, and is moved later once the bar's y is known.
		tdData.skills.get(0).skillGaugeRectSrc = new Rect(0, 0, (int)(128 * mScale), (int)(20 * mScale));
		tdData.skills.get(0).skillGaugeRectDest = new RectF(
				0 * mScale, 
				((skillBtnPy + 40)* mScale),
				0 * mScale + 128 * mScale,
				((skillBtnPy + 40)* mScale + 20 * mScale)
				);
		
		playerIds.add(playerId2);
		setPlayerImage(playerId2, playerBaseSize);
		_id = playerId2;
		tdData.skills.put(1, new TDData.Skill(
				ItemCSV.getInstance(mContext).get(_id).getItemId(), 
				1,
				ItemCSV.getInstance(mContext).get(_id).getSkill(),
				ItemCSV.getInstance(mContext).get(_id).getNeedSkillTurn(),
				0));
		tdData.skills.get(1).skillGaugeRectSrc = new Rect(0, 0, (int)(128 * mScale), (int)(20 * mScale));
		tdData.skills.get(1).skillGaugeRectDest = new RectF(
				((128) * mScale), 
				((skillBtnPy + 40)* mScale),
				((128) * mScale) + 128 * mScale,
				((skillBtnPy + 40)* mScale + 20 * mScale)
				);
		
		playerIds.add(playerId3);
		setPlayerImage(playerId3, playerBaseSize);
		
		_id = playerId3;
		tdData.skills.put(2, new TDData.Skill(
				ItemCSV.getInstance(mContext).get(_id).getItemId(), 
				2,
				ItemCSV.getInstance(mContext).get(_id).getSkill(),
				ItemCSV.getInstance(mContext).get(_id).getNeedSkillTurn(),
				0));
		tdData.skills.get(2).skillGaugeRectSrc = new Rect(0, 0, (int)(128 * mScale), (int)(20 * mScale));
		tdData.skills.get(2).skillGaugeRectDest = new RectF(
				((256) * mScale), 
				((skillBtnPy + 40)* mScale),
				((256) * mScale) + 128 * mScale,
				((skillBtnPy + 40)* mScale + 20 * mScale)
				);
		
		//選択中のプレイヤーIDの数を確認
		if(playerId4 > 0){
			types++;
			playerIds.add(playerId4);
			setPlayerImage(playerId4, playerBaseSize);
			
			_id = playerId4;
			tdData.skills.put(3, new TDData.Skill(
					ItemCSV.getInstance(mContext).get(_id).getItemId(), 
					3,
					ItemCSV.getInstance(mContext).get(_id).getSkill(),
					ItemCSV.getInstance(mContext).get(_id).getNeedSkillTurn(),
					0));
			tdData.skills.get(3).skillGaugeRectSrc = new Rect(0, 0, (int)(128 * mScale), (int)(20 * mScale));
			tdData.skills.get(3).skillGaugeRectDest = new RectF(
					((384) * mScale), 
					((skillBtnPy + 40)* mScale),
					((384) * mScale) + 128 * mScale,
					((skillBtnPy + 40)* mScale + 20 * mScale)
					);
		}
		if(playerId5 > 0){
			types++;
			playerIds.add(playerId5);
			setPlayerImage(playerId5, playerBaseSize);
			
			_id = playerId5;
			tdData.skills.put(4, new TDData.Skill(
					ItemCSV.getInstance(mContext).get(_id).getItemId(), 
					4,
					ItemCSV.getInstance(mContext).get(_id).getSkill(),
					ItemCSV.getInstance(mContext).get(_id).getNeedSkillTurn(),
					0));
			tdData.skills.get(4).skillGaugeRectSrc = new Rect(0, 0, (int)(128 * mScale), (int)(20 * mScale));
			tdData.skills.get(4).skillGaugeRectDest = new RectF(
					((512) * mScale), 
					((skillBtnPy + 40)* mScale),
					((512) * mScale) + 128 * mScale,
					((skillBtnPy + 40)* mScale + 20 * mScale)
					);
		}
		
		// Preloads the images of every enemy the stage can spawn, so createPlayer never has to
		// decode during the battle.
		for(int i = 0; i < stageDetailInfos.size(); i++){
			StageDetailCSV._StageDetail _tempSd = stageDetailInfos.get(i);
			if(_tempSd.enemyId != 0){
				setPlayerImage(_tempSd.enemyId, playerBaseSize);
			}
		}
		
		friendBase = new TDBase(this, friendBaseId, true, tdData);
		friendBase.pos = new PointF(tdData.friendBasePx, 0);
		// Base images are looked up by the two-digit base id in the resource name, for example id
		// 3 becomes img_base03.
		_id = getResources().getIdentifier("img_base" + String.format("%1$02d", friendBaseId), "drawable", mContext.getPackageName());
		friendBaseImage = BitmapFactory.decodeResource(getResources(), _id, opt);
		friendBaseImage = Bitmap.createScaledBitmap(friendBaseImage, (int)(baseSize * mScale), (int)(baseSize * mScale), true);
		
		enemyBase = new TDBase(this, enemyBaseId, true, tdData);
		enemyBase.pos = new PointF(tdData.enemyBasePx, 0);
		_id = getResources().getIdentifier("img_base" + String.format("%1$02d", enemyBaseId), "drawable", mContext.getPackageName());
		enemyBaseImage = BitmapFactory.decodeResource(getResources(), _id, opt);
		enemyBaseImage = Bitmap.createScaledBitmap(enemyBaseImage, (int)(baseSize * mScale), (int)(baseSize * mScale), true);
		
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		
		mAlphaBitmapPaint = new Paint();
		mAlphaBitmapPaint.setAntiAlias(true);
		mAlphaBitmapPaint.setAlpha(77);
		
		mTextPaint = new Paint();
		mTextPaint.setColor(android.graphics.Color.WHITE);
		
		mPuzzlePaint = new Paint();
		mPuzzlePaint.setAntiAlias(true);
		mPuzzlePaint.setAlpha(255);
		
		fullImgMatrix = new Matrix();
		// Overlay art is authored at 320x480 and doubled to cover the 640x960 design screen. The
		// translation comes to zero because mCenter equals (320, 480) * mScale.
		fullImgMatrix.preScale(2, 2);
		fullImgMatrix.postTranslate(mCenter.x - 320 * mScale, mCenter.y - 480 * mScale);
		
		// A party of 3 gives a 4x5 grid, 4 gives 5x6 and 5 gives 6x7. The puzzle background is
		// chosen by the same number.
		setPuzzleSize(types - 3);
		skillBtnPy = topMargin - 60;
		
		// Moves every gauge to the skill bar's final y and sets its right edge to the slot's left
		// edge, so it draws empty until setSkillGause widens it.
		for(int i = 0; i < tdData.skills.size(); i++){
			tdData.skills.get(i).skillGaugeRectDest.top =  ((skillBtnPy + 40)* mScale);
			tdData.skills.get(i).skillGaugeRectDest.bottom = ((skillBtnPy + 40)* mScale + 20 * mScale);
			tdData.skills.get(i).skillGaugeRectDest.right = (float)(128 * i) * mScale  + 0 * mScale;
		}
		
		//BG
        _id = getResources().getIdentifier("bg_game" + bgId, "drawable", mContext.getPackageName());
        mBg = BitmapFactory.decodeResource(getResources(), _id, opt);
        mBg = Bitmap.createScaledBitmap(mBg, (int)(640 * mScale), (int)(550 * mScale), true);
		
        //ポーズ関連
        mPauseBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pause, opt);
        mPauseBg = Bitmap.createScaledBitmap(mPauseBg, (int)(320 * mScale), (int)(480 * mScale), true);
        
        mPauseImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_pause, opt);
        mPauseImg = Bitmap.createScaledBitmap(mPauseImg, (int)(420 * mScale), (int)(100 * mScale), true);
        
        //ゲージ関連
        bgMeter = BitmapFactory.decodeResource(getResources(), R.drawable.img_gage1, opt);
        bgMeter = Bitmap.createScaledBitmap(bgMeter, (int)(640 * mScale), (int)(40 * mScale), true);        
        
        friendHpGauge1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_gage2, opt);
        friendHpGauge1 = Bitmap.createScaledBitmap(friendHpGauge1, (int)(226 * mScale), (int)(16 * mScale), true);
        
        friendHpGaugeRectSrc = new Rect(0, 0, (int)(226 * mScale), (int)(16 * mScale));
        friendHpGaugeRectDest = new RectF(50 * mScale, 13.5f * mScale, 50 * mScale + 226 * mScale, 13.5f * mScale + 16 * mScale);
        
        enemyHpGauge1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_gage3, opt);
        enemyHpGauge1 = Bitmap.createScaledBitmap(enemyHpGauge1, (int)(226 * mScale), (int)(16 * mScale), true);
        
        enemyHpGaugeRectSrc = new Rect(0, 0, (int)(226 * mScale), (int)(16 * mScale));
        enemyHpGaugeRectDest = new RectF(367 * mScale, 13.5f * mScale, 367 * mScale + 226 * mScale, 13.5f * mScale + 16 * mScale);
        
        statusGauge = BitmapFactory.decodeResource(getResources(), R.drawable.img_meter1, opt);
        statusGauge = Bitmap.createScaledBitmap(statusGauge, (int)(640 * mScale), (int)(20 * mScale), true);
        statusGaugeRectSrc = new Rect(0, 0, (int)(640 * mScale), (int)(20 * mScale));
        statusGaugeRectDest = new RectF(0 * mScale, 840 * mScale, 0 * mScale, 860 * mScale);
        
        skillGause = BitmapFactory.decodeResource(getResources(), R.drawable.img_meter2, opt);
        skillGause = Bitmap.createScaledBitmap(skillGause, (int)(128 * mScale), (int)(20 * mScale), true);

        
        //カウントダウンと終了表示
        cd1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_count1, opt);
        cd1 = Bitmap.createScaledBitmap(cd1, (int)(320 * mScale), (int)(480 * mScale), true);
        cd2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_count2, opt);
        cd2 = Bitmap.createScaledBitmap(cd2, (int)(320 * mScale), (int)(480 * mScale), true);
        
        end1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_get, opt);
        end1 = Bitmap.createScaledBitmap(end1, (int)(320 * mScale), (int)(480 * mScale), true);
        end2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_miss, opt);
        end2 = Bitmap.createScaledBitmap(end2, (int)(320 * mScale), (int)(480 * mScale), true);
        
        //スキル
        skillImg1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_skill1, opt);
        skillImg1 = Bitmap.createScaledBitmap(skillImg1, (int)(320 * mScale), (int)(480 * mScale), true);
        
        skillImg2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_skill2, opt);
        skillImg2 = Bitmap.createScaledBitmap(skillImg2, (int)(320 * mScale), (int)(480 * mScale), true);
        
        skillImg6 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_skill6, opt);
        skillImg6 = Bitmap.createScaledBitmap(skillImg6, (int)(320 * mScale), (int)(480 * mScale), true);
        
        skillIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_skill1, opt);
        skillIcon1 = Bitmap.createScaledBitmap(skillIcon1, (int)(40 * mScale), (int)(40 * mScale), true);
        skillIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_skill2, opt);
        skillIcon2 = Bitmap.createScaledBitmap(skillIcon2, (int)(40 * mScale), (int)(40 * mScale), true);
        skillIcon6 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_skill6, opt);
        skillIcon6 = Bitmap.createScaledBitmap(skillIcon6, (int)(40 * mScale), (int)(40 * mScale), true);
        
        mBgSkill = BitmapFactory.decodeResource(getResources(), R.drawable.bg_skill, opt);
        mBgSkill = Bitmap.createScaledBitmap(mBgSkill, (int)(640 * mScale), (int)(60 * mScale), true);
        
        //パズル背景
        _id = getResources().getIdentifier("bg_puzzle_" + String.valueOf(types - 3), "drawable", mContext.getPackageName());
        mPuzzleBg = BitmapFactory.decodeResource(getResources(), _id, opt);
        mPuzzleBg = Bitmap.createScaledBitmap(mPuzzleBg, (int)(640 * mScale), (int)(560 * mScale), true);
        
		//パズルセット
        for(int i = 0; i <= playerIds.size(); i++){
        	_id = getResources().getIdentifier("puzzle" + i, "drawable", mContext.getPackageName());
            mPuzzleImg[i] = BitmapFactory.decodeResource(getResources(), _id, opt);
            mPuzzleImg[i] = Bitmap.createScaledBitmap(mPuzzleImg[i], (int)(puzzleW * mScale), (int)(puzzleW * mScale), true);
        }
        
        setUpPuzzles();
        
        //家紋セット
        for(int i = 0; i < playerIds.size(); i++){
        	int playerId = playerIds.get(i);
            _id = getResources().getIdentifier("kamon_" + playerId, "drawable", mContext.getPackageName());
            mKamonImg[i] = BitmapFactory.decodeResource(getResources(), _id, opt);
            mKamonImg[i] = Bitmap.createScaledBitmap(mKamonImg[i], (int)(puzzleW * mScale), (int)(puzzleW * mScale), true);
        }
        
		//スキル
        for(int i = 0; i < playerIds.size(); i++){
        	int playerId = playerIds.get(i);
            _id = getResources().getIdentifier("img_skill" + String.format("%1$02d", playerId), "drawable", mContext.getPackageName());
            mSkillThumgImg[i] = BitmapFactory.decodeResource(getResources(), _id, opt);
            mSkillThumgImg[i] = Bitmap.createScaledBitmap(mSkillThumgImg[i], (int)(128 * mScale), (int)(60 * mScale), true);
        }
        for(int i = 0; i < playerIds.size(); i++){
        	int playerId = playerIds.get(i);
        	_id = getResources().getIdentifier("frm_skill" + String.valueOf(i + 1), "drawable", mContext.getPackageName());
            mSkillFrmImg[i] = BitmapFactory.decodeResource(getResources(), _id, opt);
            mSkillFrmImg[i] = Bitmap.createScaledBitmap(mSkillFrmImg[i], (int)(128 * mScale), (int)(60 * mScale), true);
        }
        
        mDamageImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_attacked, opt);
        mDamageImg = Bitmap.createScaledBitmap(mDamageImg, (int)(50 * mScale), (int)(50 * mScale), true);
        
        mSmokeImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_smoke, opt);
        mSmokeImg = Bitmap.createScaledBitmap(mSmokeImg, (int)(50 * mScale), (int)(50 * mScale), true);
        
        mDeadImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_dead, opt);
        mDeadImg = Bitmap.createScaledBitmap(mDeadImg, (int)(50 * mScale), (int)(50 * mScale), true);
        
        //メニューボタン
        mMenuBtn = new ButtonView(mContext, this);
        mMenuBtn._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause);
		mMenuBtn._normal = Bitmap.createScaledBitmap(mMenuBtn._normal, (int)(100 * mScale), (int)(50 * mScale), true);
		mMenuBtn._highlight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_shoot_highlighted);
		mMenuBtn._highlight = Bitmap.createScaledBitmap(mMenuBtn._highlight, (int)(100 * mScale), (int)(50 * mScale), true);
		
		// Button positions are stored in screen pixels, so onTouchEvent compares them directly
		// with raw event coordinates.
		mMenuBtn._px = (int) (270 * mScale);
		mMenuBtn._py = 0;
		
		//ポーズ画面のボタン
		mPauseCloseBtn = new ButtonView(mContext, this);
		mPauseCloseBtn._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_close2);
		mPauseCloseBtn._normal = Bitmap.createScaledBitmap(mPauseCloseBtn._normal, (int)(320 * mScale), (int)(70 * mScale), true);
		mPauseCloseBtn._px = 0;
		mPauseCloseBtn._py = (int) (890 * mScale);
		
		mPauseEscapeBtn = new ButtonView(mContext, this);
		mPauseEscapeBtn._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_esc);
		mPauseEscapeBtn._normal = Bitmap.createScaledBitmap(mPauseEscapeBtn._normal, (int)(320 * mScale), (int)(70 * mScale), true);
		mPauseEscapeBtn._px = (int) (320 * mScale);
		mPauseEscapeBtn._py = (int) (890 * mScale);
		
		float _sy = 220;
		
		mPauseSpeedBtn = new ButtonView(mContext, this);
		mPauseSpeedBtn._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_speed_off);
		mPauseSpeedBtn._normal = Bitmap.createScaledBitmap(mPauseSpeedBtn._normal, (int)(130 * mScale), (int)(80 * mScale), true);
		mPauseSpeedBtn._highlight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_speed_on);
		mPauseSpeedBtn._highlight = Bitmap.createScaledBitmap(mPauseSpeedBtn._highlight, (int)(130 * mScale), (int)(80 * mScale), true);
		mPauseSpeedBtn._px = (int) (175 * mScale);
		mPauseSpeedBtn._py = (int) (_sy * mScale);
		
		mPauseAutoCameraBtn = new ButtonView(mContext, this);
		mPauseAutoCameraBtn._normal = BitmapFactory.decodeResource(getResources(), R.drawable.btn_autocamera_off);
		mPauseAutoCameraBtn._normal = Bitmap.createScaledBitmap(mPauseAutoCameraBtn._normal, (int)(130 * mScale), (int)(80 * mScale), true);
		mPauseAutoCameraBtn._highlight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_autocamera_on);
		mPauseAutoCameraBtn._highlight = Bitmap.createScaledBitmap(mPauseAutoCameraBtn._highlight, (int)(130 * mScale), (int)(80 * mScale), true);
		mPauseAutoCameraBtn._px = (int) (335 * mScale);
		mPauseAutoCameraBtn._py = (int) (_sy * mScale);
	}
	
	/**
	 * Tiles are square and fill the 640-wide board: with 5 columns each is 128, and 4 rows make
	 * 512, so topMargin = 860 - 512 = 348 and the skill bar sits at 288.
	 */
	private void setPuzzleSize(int sizeType){
		switch(sizeType){
		case 1:
			puzzleRowCount = 5;
			puzzleColCount = 6;
			break;
		case 2:
			puzzleRowCount = 6;
			puzzleColCount = 7;
			break;
		default:
			puzzleRowCount = 4;
			puzzleColCount = 5;
			break;
		}
		puzzleMaxCount = puzzleRowCount * puzzleColCount;
		puzzleW = 640f / puzzleColCount;
		puzzleH = 640f / puzzleColCount;
		topMargin = 860 - puzzleRowCount * puzzleH;
	}
	
	/**
	 * Fills the grid row by row, so a node's index is row * columns + column. Each tile type is
	 * random and selects its crest from the party slot with the same number.
	 */
	private void setUpPuzzles(){
		puzzleNodes.clear();
		Random rnd = new Random();
		int index = 0;
		for(int i = 0; i < puzzleRowCount; i++){
			for(int j = 0; j < puzzleColCount; j++){
				int puzzleId = rnd.nextInt(types) + 1;
				int kamonId = playerIds.get(puzzleId - 1);
				PuzzleNode puzzle = new PuzzleNode(this, puzzleId, kamonId, j, i, index++, puzzleW, puzzleH);
				PointF pos = getPoint(puzzle);
				puzzle.currentPos = pos;
				puzzle.targetPos = pos;
				puzzleNodes.add(puzzle);
			}
		}
	}
	
	/**
	 * Derives the cell from index and writes posX/posY back to the node, which is how a node's
	 * grid coordinates follow an index swap. For example, index 7 with 5 columns of 128 gives row
	 * 1, column 2, and centre (320, 540).
	 */
	private PointF getPoint(PuzzleNode puzzle){

		int index = puzzle.index;
		float _w = puzzleW;
		float _h = puzzleH;
		int i = index / puzzleColCount;
		int j = index - puzzleColCount * i;
		puzzle.posX = j;
		puzzle.posY = i;
		return new PointF(j * _w + _w / 2, i * _h + topMargin + _h / 2);
	}
	
	/**
	 * True only for the eight cells around a cell; the cell itself does not count.
	 */
	private boolean isNear(int posX, int dposX, int posY, int dposY){
		return 
				(posX - 1 == dposX && posY == dposY) 
				|| (posX + 1== dposX && posY == dposY) 
				|| (posX == dposX && posY - 1 == dposY) 
				|| (posX == dposX && posY + 1== dposY) 
				|| (posX + 1 == dposX && posY + 1 == dposY) 
				|| (posX + 1== dposX && posY - 1== dposY) 
				|| (posX - 1== dposX && posY + 1== dposY) 
				|| (posX - 1== dposX && posY - 1== dposY);
	}
	
	/**
	 * Linear search by grid slot, because list order does not follow the slots. Returns null when
	 * no node holds that slot.
	 */
	private PuzzleNode getPuzzleByIndex(int index){
		for(int i = 0; i < puzzleNodes.size(); i++){
			PuzzleNode puzzle = puzzleNodes.get(i);
			if(puzzle.index == index){
				return puzzle;
			}
		}
		return null;
	}
	
	/**
	 * Row 0, frame 0 serves as the loaded flag, so repeated ids decode only once. Frame 4 is also
	 * kept at 200x200 for the skill cut-in.
	 */
	private void setPlayerImage(int playerId, int size){
		if(playerImgs[playerId][0] == null){
			for(int i = 0; i < 4; i++){
				int id = getResources().getIdentifier(
						"img_item" + String.format("%1$02d", playerId) + "_" + String.valueOf(i + 1) 
						, "drawable"
						, mContext.getPackageName());
				playerImgs[playerId][i] = BitmapFactory.decodeResource(getResources(), id, opt);
				playerImgs[playerId][i] = Bitmap.createScaledBitmap(playerImgs[playerId][i], (int)(size * mScale), (int)(size * mScale), true);
			}
			int id = getResources().getIdentifier(
					"img_item" + String.format("%1$02d", playerId) + "_" + String.valueOf(4)
					, "drawable"
					, mContext.getPackageName());
			playerSkillImgs[playerId] = BitmapFactory.decodeResource(getResources(), id, opt);
			playerSkillImgs[playerId] = Bitmap.createScaledBitmap(playerSkillImgs[playerId], (int)(200 * mScale), (int)(200 * mScale), true);
		}
	}
	  
	/**
	 * Advances the game one tick according to mStatus. Nothing moves while paused, not even the
	 * countdown.
	 */
	private void setView()
	{
		if(tdData.isPaused) return;
		switch(mStatus){
		case 0:
			if(cdTimer == 0){
				Sound.seCountDown.start();
			}
			if(cdTimer < 90){
				// The camera sweeps left by filedWidth/90 per tick and hits the clamp after 90
				// ticks, so the countdown ends looking at the enemy side.
				tdData.curerntPosX = tdData.curerntPosX - tdData.filedWidth / 90;
				if(tdData.curerntPosX < -tdData.filedWidth){
					tdData.curerntPosX = -tdData.filedWidth;
				}
			}
			if(cdTimer < 30){
				cd1Hidden = false;
				cd2Hidden = true;
				cdTimer++;
			}else if(cdTimer < 90){
				cd1Hidden = true;
				cd2Hidden = false;
				cdTimer++;
			}else if(cdTimer == 90){
				cd1Hidden = true;
				cd2Hidden = true;
				cdTimer++;
				itemAppearTime = 0;
				mPuzzlePaint.setAlpha(127);
				mStatus = STATUS_IN_BATTLE;
			}
			break;
		case 1:
			//通常速度では1フレームおきに処理する
			if(!tdData.isDoubleSpeed){
				// With FRAME at 10 ms, this halves the rate from about 100 to about 50 battle
				// updates per second.
				if(speedTimer == 0) {
					speedTimer = 1;
					break;
				}
				speedTimer = 0;
			}
	
			// Starting from 160, the battle keeps running while endTimer is 160 down to 40. From
			// 39 to 2 only the losing base's hit effect updates. At 1 the game pauses, stores the
			// result and closes.
			if(endTimer > 0){
				if(tdData.friendHp <= 0){
					friendBase.setAtked();
				}else{
					enemyBase.setAtked();
				}
				if(endTimer == 1){
					tdData.isPaused = true;
					if(isWin){
						mStatus = STATUS_WIN;
						Log.v("TEST", "胜利结束");
						PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_STAGE_WIN", 1);
						mSVC.close();
					}else{
						mStatus = STATUS_LOSE;
						Log.v("TEST", "失败结束");
						PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_STAGE_WIN", 0);
						mSVC.close();
					}
					
					endTimer--;
					break;
				}
				if(endTimer < 40){
					endTimer--;
					break;
				}
				endTimer--;
			}
			
			// Processes grid slots from the highest index down. Each deleted node jumps above the
			// screen and swaps slots with the nearest surviving node above it in its column. When
			// the loop reaches that higher slot, it finds the same deleted node again, so deleted
			// nodes bubble to the top while survivors drop into the gaps.
			if(checkPuzzleDelete > 0){
				Sound.puzzleDisappear.play();
				
				checkPuzzleDelete = -1;
				
				for(int i = 0; i < puzzleNodes.size(); i++){
					int index = puzzleNodes.size() - 1 - i;
					PuzzleNode puzzle = getPuzzleByIndex(index);
					if(puzzle.toDeleted){
						puzzle.toMove = true;
						puzzle.currentPos.y = -200;
						for(int j = 1; j < puzzleRowCount; j++){
							int upIndex = puzzle.index - puzzleColCount * j;
							if(upIndex < 0){
								break;
							}
							PuzzleNode upPuzzle = getPuzzleByIndex(upIndex);
							if(!upPuzzle.toDeleted){
								int temp = upPuzzle.index;
								upPuzzle.index = puzzle.index;
								upPuzzle.toMove = true;
								puzzle.index = temp;
								break;
							}
						}
					}
				}
				//3個以上消したら味方を出撃
				if(touchedCount >=3 ){
					// The chain length beyond two becomes the spawn bonus: a chain of 5 creates a
					// unit with count 3, at the saved level of that tile's party member.
					int playerId = playerIds.get(touchedId - 1);
					int lv = PrefDAO.getCharaLv(mContext, playerId);
					createPlayer(playerId, touchedCount - 2, lv, true);
				}
				//スキルゲージを加算
				if(tdData.skills.get(touchedId - 1).skillCurrentTurn < tdData.skills.get(touchedId - 1).skillNeedTurn){
					tdData.skills.get(touchedId - 1).skillCurrentTurn++;
					setSkillGause();
				}
				//攻撃ゲージをリセット
				tdData.friendAtkGauge = 0;
				//攻撃不可
				mPuzzlePaint.setAlpha(127);
				touchedCount = -1;
				touchedId = -1;
				touchedPosX = -1;
				touchedPosY = -1;
				
			}
			
			//パズル移動
			for(int i = 0; i < puzzleNodes.size(); i++){
				PuzzleNode puzzle = puzzleNodes.get(i);
				if(puzzle.toMove){
					// getPoint assigns the node's new cell and target centre, and onFrame then
					// animates currentPos toward it each tick.
					puzzle.setMove(getPoint(puzzle));
					puzzle.toDeleted = false;
					puzzle.toMove = false;
				}
				puzzle.onFrame();
			}
			
			//敵の出現
			itemAppearTime++;
			// A spawn happens after span + 1 battle ticks. Rows whose enemyId is 0 spawn nothing
			// and only supply the next delay.
			if(itemAppearTime > itemAppearSpan){
				itemAppearTime = 0;
				StageDetailCSV._StageDetail _sd = stageDetailInfos.get(enemyIndex);
				if(_sd.enemyId != 0){
					createPlayer(_sd.enemyId, 0, _sd.lv, false);
				}
				enemyIndex++;
				if(enemyIndex >= stageDetailInfos.size()) enemyIndex = 0;
				itemAppearSpan = stageDetailInfos.get(enemyIndex).appear; 
			}
			//攻撃ゲージ
			if(tdData.friendAtkGauge < tdData.friendAtkGaugeMax){
				tdData.friendAtkGauge++;
				float per = (float)tdData.friendAtkGauge / tdData.friendAtkGaugeMax;
				statusGaugeRectDest.right = 640 * mScale * per;
				// per reaches exactly 1.0 only on the tick when the gauge equals its maximum, so
				// the sound plays once per fill.
				if(per == 1.0f){
					Sound.seCorrect.start();
					mPuzzlePaint.setAlpha(255);
				}
			}
			
			// Recomputes both front lines from scratch each tick. The friendly line is the
			// rightmost friendly edge, capped at the enemy base; the enemy line is the leftmost
			// enemy edge, floored at the friendly base. With no units, each line is its own base.
			float _friendX = tdData.friendBasePx;
		    float _enemyX = tdData.enemyBasePx;
			// プレイヤー処理
			for(int i = 0; i < players.size(); i++){
				TDPlayer player = players.get(i);
				if(player.isFriend){
					if(_friendX < player.pos.x + player._w / TDPlayer.W_DIV_KEISU){
						_friendX = player.pos.x + player._w / TDPlayer.W_DIV_KEISU;
						if(_friendX > tdData.enemyBasePx) _friendX = tdData.enemyBasePx;
					}
				}else{
					if(_enemyX > player.pos.x - player._w / TDPlayer.W_DIV_KEISU){
						_enemyX = player.pos.x - player._w / TDPlayer.W_DIV_KEISU;
						if(_enemyX < tdData.friendBasePx) _enemyX = tdData.friendBasePx;
					}
				    //全体攻撃スキルのダメージを敵に与える
					if(allAtkPoint > 0){
						// Skill-6 damage skips defense. It hits every enemy once and also sets
						// defenseCount to 0.
						player.defenseCount = 0;
						player.hp = player.hp - allAtkPoint;
						player.huttobi();
					}
				}
				player.onFrame();
			}
			tdData.friendLinePx = _friendX;
			tdData.enemyLinePx = _enemyX;
			allAtkPoint = 0;
			
			if(tdData.isAutoCamera){
				// The auto camera keeps the friendly front 240 units from the left edge. It moves
				// 2 units per tick and holds still within 20 units of the target.
				float auotPoX = -(tdData.friendLinePx - 240);
				if(tdData.curerntPosX > auotPoX + 20){
					
					tdData.curerntPosX = tdData.curerntPosX - 2;
				}else if(tdData.curerntPosX < auotPoX - 20){
		
					tdData.curerntPosX = tdData.curerntPosX + 2;
				}
				if(tdData.curerntPosX > 0){
					tdData.curerntPosX = 0;
				}
				if(tdData.curerntPosX < -(tdData.filedWidth)){
	            	tdData.curerntPosX = -(tdData.filedWidth);
	            }
			}
			
			if(friendBase != null) friendBase.onBaseFrame();
			if(enemyBase != null) enemyBase.onBaseFrame();
			
			//煙
			for(int i = 0; i < smokes.size(); i++){
				smokes.get(i).onFrame();
				if(smokes.get(i).timer == 0){
					// The index steps back after a removal so the element that moved into slot i
					// is not skipped.
					smokes.remove(i);
					i--;
				}
			}
			
			//死骸
			for(int i = 0; i < deads.size(); i++){
				deads.get(i).onFrame();
				if(deads.get(i).timer == 0){
					deads.remove(i);
					i--;
				}
			}
			
			// Only slots that have a skill are animated; skillId 0 marks a party member without
			// one.
			for(int i = 0; i < tdData.skills.size(); i++){
				if(tdData.skills.get(i).skillId > 0){
					tdData.skills.get(i).onFrame();
				}
			}
			break;
		case 4:
			// The battle is frozen while the 60-tick cut-in plays, and the effect lands on the
			// last tick. Skill 1 turns every tile into the user's type. Skill 2 heals friendHpMax
			// * lv / 10 (max 500 at lv 3 heals 150), capped at the max. Skill 6 queues atk * lv
			// damage against every enemy. Any other id just resumes the battle.
			if(skillTimer > 0){
				skillTimer--;
				if(skillTimer == 0){
					ItemCSV._Item _item = ItemCSV.getInstance(mContext).get(usedSkillPlayerId);
					int lv = PrefDAO.getCharaLv(mContext, _item.getItemId());
					int atk = _item.getAtkPoint();
					
					switch(usedSkillId){
					case 1:
						Sound.seSkill1.play();
						for(int i = 0; i < puzzleNodes.size(); i++){
							PuzzleNode puzzle = puzzleNodes.get(i);
							puzzle.puzzleId = usedSkillPlayerIndex + 1;
							puzzle.kamonId = playerIds.get(usedSkillPlayerIndex);
						}
						break;
					case 2:
						Sound.seSkill2.play();
						int curePoint = (int)((float)tdData.friendHpMax * ((float)lv / 10f));
						Log.v("TEST", "回复:" + String.valueOf(curePoint) + "    HP:" + String.valueOf(tdData.friendHp) + "   ->" + String.valueOf(tdData.friendHp + curePoint));
						tdData.friendHp = tdData.friendHp + curePoint;
						if(tdData.friendHp > tdData.friendHpMax){
							tdData.friendHp = tdData.friendHpMax;
						}
						
						setHpGause(true);
						break;
					case 6:
						Sound.seSkill6.play();
						allAtkPoint = atk * lv;
						break;
					}
					mStatus = STATUS_IN_BATTLE;
				}
			}
			break;
		}
	}
	
	/**
	 * Starts a skill only during the battle, with its turns full and a non-zero skill id. It
	 * resets the turn count and hands control to the skill status for 60 ticks.
	 */
	private void onSkill(int playerIndex){
		TDData.Skill _s = tdData.skills.get(playerIndex);
		if(mStatus != STATUS_IN_BATTLE){
			Log.v("TEST", "战斗中意外");
			return;
		}
		if(_s.skillNeedTurn > _s.skillCurrentTurn){
			Log.v("TEST", "不足:" + String.valueOf(_s.skillCurrentTurn) + "/" + String.valueOf(_s.skillNeedTurn));
			return;
		}
		
		if(_s.skillId == 0){
			Log.v("TEST", "没有技能");
			return;
		}

		_s.skillCurrentTurn = 0;
		setSkillGause();

		usedSkillPlayerId = _s.playerId;
		usedSkillPlayerIndex = playerIndex;
		usedSkillId = _s.skillId;
		Sound.seSkillUse.play();
		skillTimer = 60;
		mStatus = STATUS_SKILL;
	}
	
	/**
	 * The friendly bar shrinks toward its right end and the enemy bar toward its left end. At half
	 * HP with mScale 1, the friendly bar spans 163..276 and the enemy bar 367..480.
	 */
	private void setHpGause(boolean isFriend){
		if(isFriend){
			float per = (float)tdData.friendHp / tdData.friendHpMax;
			float srcRight = (50 * mScale) + (226 * mScale);
			float currentRight = (50 * mScale) + (226 * mScale) * per;
			float diff = srcRight - currentRight;
			friendHpGaugeRectDest.left = (int) (50 * mScale + diff);
			friendHpGaugeRectDest.right = friendHpGaugeRectDest.left + (226 * mScale) * per;
		}else{
			float per = (float)tdData.enemyHp / tdData.enemyHpMax;
			enemyHpGaugeRectDest.right = (367 * mScale) + (226 * mScale) * per;
		}
	}
	
	/**
	 * Only partly filled gauges are resized. Full ones keep their last rect, and doDraw does not
	 * show a gauge for a full skill.
	 */
	private void setSkillGause(){
		for(int i = 0; i < tdData.skills.size(); i++){
			if(tdData.skills.get(i).skillCurrentTurn < tdData.skills.get(i).skillNeedTurn){
				float per = (float)tdData.skills.get(i).skillCurrentTurn / tdData.skills.get(i).skillNeedTurn;
				tdData.skills.get(i).skillGaugeRectDest.right = (float)(128 * i) * mScale  + (128 * per) * mScale;
			}
		}
	}
	
	/**
	 * Stats grow with the chain bonus and level. For example, base hp 10, atk 5, wait 8 and speed
	 * 3 with count 2 at lv 3 give hp 36, atk 21, wait 6 and speed 0.6 + 0.2 = 0.8.
	 */
	private void createPlayer(int playerId, int count, int lv, boolean setFriend){
		
		ItemCSV._Item itemInfo = ItemCSV.getInstance(mContext).get(playerId);
		
		int hp = (itemInfo.getHp() + count) * lv;
        int atk = (itemInfo.getAtkPoint() + count) * lv;
        int atkTaikiDuration = itemInfo.getTaikiDuration() - count;
        if(atkTaikiDuration < 0) atkTaikiDuration = 0;
        boolean isFriend = setFriend;
        float moveSpeed = (float)(itemInfo.getBattleSpeed() * 2) / 10 + (float)count / 10;
        int defensePoint = itemInfo.getDefense() * lv;
        int defenseCount = itemInfo.getDefense();
        int atkRange = itemInfo.getAtkRange();
        int type = itemInfo.getAtkType();
        int _w = playerBaseSize;
        int _h = playerBaseSize;
        int rane = (new Random().nextInt(ranes));
        TDPlayer player = new TDPlayer(
                this,
                playerId,
                hp,
                atk,
                atkTaikiDuration,
                isFriend,
                moveSpeed,
                defensePoint,
                defenseCount,
                atkRange,
                type,
                tdData,
                _w,
                _h,
                rane,
                mScale
            );
		if(isFriend){
			// Friendly units enter at the left edge, x 0; enemies enter at 640 + filedWidth.
			player.pos = new PointF(0, playerPy + raneSpan * rane);
		}else{
			player.pos = new PointF(640 + tdData.filedWidth, playerPy + raneSpan * rane);
		}
        players.add(player);
        
        // Sorting after every spawn keeps players in lane order for doDraw and for the front-line
        // scan in setView.
        Collections.sort(players, new TDPlayerComparator());
        
	}
	
	public class TDPlayerComparator implements Comparator<TDPlayer> {
        @Override
        public int compare(TDPlayer v1, TDPlayer v2) {
            // Orders only by lane, so lower lanes are drawn first and units in higher lanes overlap
            // them. Units in the same lane keep their order.
            return v1.rane < v2.rane ? -1 : (v1.rane > v2.rane ? 1 : 0);
        }
    }
	
	/**
	 * Paints one frame in layers, each drawn over the ones before: field, puzzle board, gauge,
	 * bases, smoke, units, skill bar, death markers, HP bars, menu button, countdown and end
	 * images, skill cut-in, and finally the pause layer.
	 */
	private void doDraw(){

		for(int i = 0; i < tdData.filedCount; i++){
			// Background tiles are 640 design units wide and move with the camera offset
			// curerntPosX.
			mCanvas.drawBitmap(mBg, (tdData.curerntPosX + 640 * i) * mScale, 0, mBitmapPaint);
		}
		
        //パズルボード
		mCanvas.drawBitmap(mPuzzleBg, 0, 300 * mScale, mBitmapPaint);
        
        //パズル描画
        for(int i = 0; i < puzzleNodes.size(); i++){
        	PuzzleNode puzzle = puzzleNodes.get(i);
        	PointF pos = puzzle.currentPos;
        	if(puzzle.selected){
        		// A selected tile is drawn 1.2 times larger and stays centred on the same point.
        		float _px = ((pos.x - puzzleW * 1.2f / 2)) * mScale;
            	float _py = ((pos.y - puzzleH * 1.2f / 2)) * mScale;
            	Matrix matrix = new Matrix();
                matrix.preScale(1.2f, 1.2f);
                matrix.postTranslate(_px, _py);
                mCanvas.drawBitmap(mPuzzleImg[puzzle.puzzleId], matrix, mPuzzlePaint);
                mCanvas.drawBitmap(mKamonImg[puzzle.puzzleId - 1], matrix, mAlphaBitmapPaint);
                mCanvas.drawBitmap(mPuzzleImg[0], matrix, mPuzzlePaint);
        	}else{
        		float _px = ((pos.x - puzzleW / 2)) * mScale;
            	float _py = ((pos.y - puzzleH / 2)) * mScale;
            	mCanvas.drawBitmap(mPuzzleImg[puzzle.puzzleId], _px, _py, mPuzzlePaint);
	            mCanvas.drawBitmap(mKamonImg[puzzle.puzzleId - 1], _px, _py, mPuzzlePaint);
	            mCanvas.drawBitmap(mPuzzleImg[0], _px, _py, mPuzzlePaint);
        	}
        }
        
        //攻撃ゲージ
        if(tdData.friendAtkGauge < tdData.friendAtkGaugeMax){
        	mCanvas.drawBitmap(statusGauge, statusGaugeRectSrc, statusGaugeRectDest, mBitmapPaint);
        }
        
        //自陣地と敵陣地
        mCanvas.drawBitmap(friendBaseImage, (friendBase.pos.x - baseSize / 2 + tdData.curerntPosX) * mScale, friendBase.pos.y * mScale, mBitmapPaint);
        mCanvas.drawBitmap(enemyBaseImage, (enemyBase.pos.x - baseSize / 2 + tdData.curerntPosX) * mScale, enemyBase.pos.y * mScale, mBitmapPaint);
        
        //煙
        for(int i = 0; i < smokes.size(); i++){
            mCanvas.drawBitmap(
            		mSmokeImg, 
            		(smokes.get(i).pos.x - mSmokeImg.getWidth() / 2) * mScale + tdData.curerntPosX * mScale, 
            		(smokes.get(i).pos.y - mSmokeImg.getHeight() / 2) * mScale, 
            		smokes.get(i).alpha);
        }
        
        //プレイヤーキャラ
        for(int i = 0; i < players.size(); i++){
        	TDPlayer player = players.get(i);
        	float _px = player.pos.x - player._w / 2.0f;
            float _py = player.pos.y;
            
            Matrix matrix = new Matrix();
            if(player.isFriend){
                // Mirroring about x = 0 puts the image in -w..0, so adding _w moves it back to its
                // unscaled position and friendly units face right.
                matrix.preScale(-1.0f, 1.0f);
                _px += player._w;
            }else{
            	matrix.preScale(1.0f, 1.0f);
            }
            matrix.postTranslate(_px * mScale + tdData.curerntPosX * mScale, _py * mScale);
            mCanvas.drawBitmap(playerImgs[player.playerId][player.imageIndex], matrix, mBitmapPaint);
            
            //ダメージ表示
            Matrix dmgMatrix = new Matrix();
            // State 1 draws the hit image at half size and state 2 at full size. Other states draw
            // nothing.
            if (player.atkedImageState == 1) {
                dmgMatrix.preScale(0.5f, 0.5f);
                dmgMatrix.postTranslate(player.pos.x * mScale - mDamageImg.getWidth() / 4 + tdData.curerntPosX * mScale
                		, _py * mScale - mDamageImg.getHeight() / 4 + playerBaseSize / 2 + mDamageImg.getHeight() / 2);
                mCanvas.drawBitmap(mDamageImg, dmgMatrix, mBitmapPaint);
                
            } else if (player.atkedImageState == 2) {

                dmgMatrix.preScale(1.0f, 1.0f);
                dmgMatrix.postTranslate(player.pos.x * mScale - mDamageImg.getWidth() / 2 + tdData.curerntPosX * mScale
                		, _py * mScale - mDamageImg.getHeight() / 2 + playerBaseSize / 2 + mDamageImg.getHeight() / 2);
                mCanvas.drawBitmap(mDamageImg, dmgMatrix, mBitmapPaint);
            }
        }
        
      //スキルUI
        mCanvas.drawBitmap(mBgSkill, 0, skillBtnPy * mScale, mBitmapPaint);
        for(int i = 0; i < playerIds.size(); i++){
        	boolean isSkillFull = true;
        	TDData.Skill _skill = tdData.skills.get(i);
        	int skillId = _skill.skillId;
        	if(_skill.skillId == 0){
        		mCanvas.drawBitmap(mSkillThumgImg[i], (0 + 128 * i) * mScale, skillBtnPy * mScale, mBitmapPaint);
        	}else if(_skill.skillNeedTurn > _skill.skillCurrentTurn){
        		mCanvas.drawBitmap(mSkillThumgImg[i], (0 + 128 * i) * mScale, skillBtnPy * mScale, mBitmapPaint);
        		isSkillFull = false;
        	}else{
        		mCanvas.drawBitmap(mSkillThumgImg[i], (0 + 128 * i) * mScale, skillBtnPy * mScale, mBitmapPaint);
        		
        	}
        	mCanvas.drawBitmap(mSkillFrmImg[i], (0 + 128 * i) * mScale, skillBtnPy * mScale, mBitmapPaint);
        	// A ready skill draws its frame a second time with that skill's own paint on top of
        	// the normal frame.
        	if(isSkillFull && skillId > 0){
        		mCanvas.drawBitmap(mSkillFrmImg[i], (0 + 128 * i) * mScale, skillBtnPy * mScale, tdData.skills.get(i).fillterPaint);
        	}
        	
        	Paint _p = mBitmapPaint;
        	if(skillId == 1){
        		mCanvas.drawBitmap(skillIcon1, (88 + 128 * i) * mScale, (skillBtnPy + 60 - 40) * mScale, _p);
        	}
        	if(skillId == 2){
        		mCanvas.drawBitmap(skillIcon2, (88 + 128 * i) * mScale, (skillBtnPy + 60 - 40) * mScale, _p);
        	}
        	if(skillId == 6){
        		mCanvas.drawBitmap(skillIcon6, (88 + 128 * i) * mScale, (skillBtnPy + 60 - 40) * mScale, _p);
        	}
        	//スキルゲージ
        	if(!isSkillFull && skillId > 0){
        		mCanvas.drawBitmap(skillGause, tdData.skills.get(i).skillGaugeRectSrc, tdData.skills.get(i).skillGaugeRectDest, mBitmapPaint);
        	}
        }
        
        //死体表示
        for(int i = 0; i < deads.size(); i++){
            mCanvas.drawBitmap(
            		mDeadImg, 
            		(deads.get(i).pos.x - mDeadImg.getWidth() / 2) * mScale + tdData.curerntPosX * mScale, 
            		deads.get(i).pos.y * mScale, 
            		deads.get(i).alpha);
        }
        
        //UI描画
        //ゲージ
		mCanvas.drawBitmap(bgMeter, 0, 0, mBitmapPaint);
        mCanvas.drawBitmap(friendHpGauge1, friendHpGaugeRectSrc, friendHpGaugeRectDest, mBitmapPaint);
        mCanvas.drawBitmap(enemyHpGauge1, enemyHpGaugeRectSrc, enemyHpGaugeRectDest, mBitmapPaint);
        
        //メニューボタン
        if(!mMenuBtn._isHighlighted){
        	mCanvas.drawBitmap(mMenuBtn._normal, mMenuBtn._px, mMenuBtn._py, mMenuBtn._paint);
        }else{
        	mCanvas.drawBitmap(mMenuBtn._highlight, mMenuBtn._px, mMenuBtn._py, mMenuBtn._paint);
        }
        
        if(!cd1Hidden) mCanvas.drawBitmap(cd1, fullImgMatrix, mBitmapPaint);
        if(!cd2Hidden) mCanvas.drawBitmap(cd2, fullImgMatrix, mBitmapPaint);
        if(!end1Hidden) mCanvas.drawBitmap(end1, fullImgMatrix, mBitmapPaint);
        if(!end2Hidden) mCanvas.drawBitmap(end2, fullImgMatrix, mBitmapPaint);
     
       //スキル
        if(skillTimer > 0){
        	
        	switch(usedSkillId){
        	case 1:
        		mCanvas.drawBitmap(skillImg1, fullImgMatrix, mBitmapPaint);
        		break;
        	case 2:
        		mCanvas.drawBitmap(skillImg2, fullImgMatrix, mBitmapPaint);
        		break;
        	case 6:
        		mCanvas.drawBitmap(skillImg6, fullImgMatrix, mBitmapPaint);
        		break;
        	}
        	
        	Matrix mtrx = new Matrix();
        	// The cut-in is mirrored and doubled, so the 200-unit image spans 400 units to the
        	// left of x = 320.
        	mtrx.preScale(-2.0f, 2.0f);
        	mtrx.postTranslate(320 * mScale, 200 * mScale);
        	mCanvas.drawBitmap(playerSkillImgs[usedSkillPlayerId], mtrx, mBitmapPaint);
        }
        
        //ポーズ画面
        if(tdData.isPaused){
        	// A 180-alpha black layer dims the whole design screen under the pause art and
        	// buttons.
        	Paint p = new Paint();
        	p.setColor(android.graphics.Color.BLACK);
        	p.setAlpha(180);
        	mCanvas.drawRect(0, 0, 640 * mScale, 960 * mScale,  p);
        	mCanvas.drawBitmap(mPauseBg, fullImgMatrix, mBitmapPaint);
        	mCanvas.drawBitmap(mPauseImg, 110 * mScale, 92 * mScale, mBitmapPaint);
        	
        	mCanvas.drawBitmap(mPauseCloseBtn._normal, mPauseCloseBtn._px, mPauseCloseBtn._py, mPauseCloseBtn._paint);
        	mCanvas.drawBitmap(mPauseEscapeBtn._normal, mPauseEscapeBtn._px, mPauseEscapeBtn._py, mPauseEscapeBtn._paint);
        	
        	if(mPauseSpeedBtn._isHighlighted){
        		mCanvas.drawBitmap(mPauseSpeedBtn._highlight, mPauseSpeedBtn._px, mPauseSpeedBtn._py, mPauseSpeedBtn._paint);
        	}else{
        		mCanvas.drawBitmap(mPauseSpeedBtn._normal, mPauseSpeedBtn._px, mPauseSpeedBtn._py, mPauseSpeedBtn._paint);
        	}
        	
        	if(mPauseAutoCameraBtn._isHighlighted){
        		mCanvas.drawBitmap(mPauseAutoCameraBtn._highlight, mPauseAutoCameraBtn._px, mPauseAutoCameraBtn._py, mPauseAutoCameraBtn._paint);
        	}else{
        		mCanvas.drawBitmap(mPauseAutoCameraBtn._normal, mPauseAutoCameraBtn._px, mPauseAutoCameraBtn._py, mPauseAutoCameraBtn._paint);
        	}
        }
        
	}
	
    /**
     * Ignores null slots, which cover images never loaded, such as party slots beyond the party
     * size or unit ids that were never used.
     */
    private void releaseBitmap(Bitmap bitmap)
    {
        if (null != bitmap) {
        	bitmap.recycle();
        }
    }
  
    /**
     * Recycles every bitmap this surface decoded. Any later draw would fail on recycled bitmaps,
     * so the frame loop has to be stopped first, as surfaceDestroyed does before calling this.
     */
    public void releaseBitmap()
    {
    	Log.v("TEST", "releaseBitmap-------------------");
    	
    	mTextPaint = null;
    	
    	releaseBitmap(mBg);
    	releaseBitmap(mPauseBg);
    	releaseBitmap(mPauseImg);
    	releaseBitmap(mPuzzleBg);
    	
    	releaseBitmap(friendBaseImage);
    	releaseBitmap(enemyBaseImage);
    	
    	releaseBitmap(mDamageImg);
    	releaseBitmap(mSmokeImg);
    	releaseBitmap(mDeadImg);
    	
    	releaseBitmap(bgMeter);
    	releaseBitmap(friendHpGauge1);
    	releaseBitmap(enemyHpGauge1);
    	releaseBitmap(cd1);
    	releaseBitmap(cd2);
    	releaseBitmap(end1);
    	releaseBitmap(end2);
    	
    	releaseBitmap(mBgSkill);
    	releaseBitmap(skillIcon1);
    	releaseBitmap(skillIcon2);
    	releaseBitmap(skillIcon6);
    	releaseBitmap(skillImg1);
    	releaseBitmap(skillImg2);
    	releaseBitmap(skillImg6);
    	releaseBitmap(statusGauge);
    	releaseBitmap(skillGause);
    	
    	if(mMenuBtn != null){
    		mMenuBtn.releaseBitmap();
    		mMenuBtn = null;
    	}

    	if(mPauseCloseBtn != null){
    		mPauseCloseBtn.releaseBitmap();
    		mPauseCloseBtn = null;
    	}
    	if(mPauseEscapeBtn != null){
    		mPauseEscapeBtn.releaseBitmap();
    		mPauseEscapeBtn = null;
    	}
    	if(mPauseSpeedBtn != null){
    		mPauseSpeedBtn.releaseBitmap();
    		mPauseSpeedBtn = null;
    	}
    	if(mPauseAutoCameraBtn != null){
    		mPauseAutoCameraBtn.releaseBitmap();
    		mPauseAutoCameraBtn = null;
    	}

    	for(int i = 0; i < mPuzzleImg.length; i++){
    		releaseBitmap(mPuzzleImg[i]);
    	}
    	for(int i = 0; i < mKamonImg.length; i++){
    		releaseBitmap(mKamonImg[i]);
    	}
    	for(int i = 0; i < mSkillThumgImg.length; i++){
    		releaseBitmap(mSkillThumgImg[i]);
    	}
    	for(int i = 0; i < mSkillFrmImg.length; i++){
    		releaseBitmap(mSkillFrmImg[i]);
    	}
    	for(int i = 0; i < playerImgs.length; i++){
    		releaseBitmap(playerImgs[i][0]);
    		releaseBitmap(playerImgs[i][1]);
    		releaseBitmap(playerImgs[i][2]);
    		releaseBitmap(playerImgs[i][3]);
    	}
    	for(int i = 0; i < playerSkillImgs.length; i++){
    		releaseBitmap(playerSkillImgs[i]);
    	}

    	// Only a hint to the runtime to collect the freed bitmap objects.
    	System.gc();
    }
	
}
