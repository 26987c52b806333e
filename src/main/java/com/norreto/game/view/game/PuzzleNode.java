/*
 * One puzzle piece: its ids, grid position, flags and a vertical slide animation. setMove sets a
 * target point and starts a countdown of FRAME frames. onFrame then moves currentPos.y by a fixed
 * step worked out on the first frame, and on the last frame snaps currentPos to the target.
 */
package com.norreto.game.view.game;

import android.graphics.PointF;

public class PuzzleNode {
	
	/** アニメーションの時間 */
	private static int FRAME = 8;
	
	/** 親エレメント */
	public GameSurface parent;
	
	/** 拼图識別コード */
	public int puzzleId;
	
	/** 家紋識別コード */
	public int kamonId;
	
	/** 座標  */
	public int posX;
	public int posY;
	
	/** 新しいindex  */
	public int newIndex;
	
	/** index 識別用 */
	public int index;
	
	/** 削除フラグ  */
	public boolean toDeleted;
	
	/** 移動フラグ  */
	public boolean toMove;
	
	/** 選択中  */
	public boolean selected;
	
	/** 現在のpos */
	public PointF currentPos;
	
	/** 目標pos */
	public PointF targetPos;

	/** どのぐらい移動 */
	private float moveY = 0;
	public int moveFrame;

	/** 実際の幅・高さ */
	public float _pw;
	public float _ph;
	
	public PuzzleNode (GameSurface gs, int _puzzleId, int _kamonId, int _posX, int _posY, int _index,
			float pw , float ph
			){
		
		parent = gs;
		puzzleId = _puzzleId;
		kamonId = _kamonId;
		posX = _posX;
		posY = _posY;
		index = _index;
	
		this._pw = pw;
		this._ph = ph;
	
		
		/** 移動 */
		toMove = false;
		// Starts at -1.
		newIndex = -1;
		
		// 初期化
		currentPos = new PointF(0, 0);
		targetPos = new PointF( 0 , 0 );
		moveFrame = 0;
	}
	
	public void setMove(PointF pos){
		// Keeps the caller's PointF object itself rather than a copy.
		targetPos = pos;
		moveFrame = FRAME;
	}
	
	public void onFrame(){
		if( moveFrame > 0 ){
			
			/** 1フレームあたりの移動量を計算 */
			if(moveFrame == FRAME){
				// For y 0 and target y 80, the step is 80/8 = 10 per frame; x is never animated.
				moveY = (targetPos.y - currentPos.y) / FRAME;
			}
			currentPos.y += moveY; 
			moveFrame -- ;

			// On the last frame currentPos becomes the targetPos object itself, which removes
			// float drift, and the two fields then share one PointF.
			if(moveFrame == 0){
				/** 正式な位置を設定する */
				currentPos = targetPos;
			}
		}
		
}
	
	
}
