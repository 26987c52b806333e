/*
 * Holds the shared state of one battle: HP and maxima for both sides, front-line and base
 * positions, field size, the friend attack gauge, pause, speed and camera flags, and a SparseArray
 * of Skill entries. The surface, bases and players read and write the same instance. Skill carries
 * a unit's skill turn counts, gauge rectangles and a Paint whose alpha cycles on each onFrame
 * call.
 */
package com.norreto.game.view.game.TowerDefense;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

public class TDData {
    public static class Skill
    {
        public int playerId;
        public int playerIndex;
        public int skillId;
        public int skillNeedTurn;
        public int skillCurrentTurn;
        public RectF skillGaugeRectDest;
        public Rect skillGaugeRectSrc;
        private int alphaTimer = 0;
        public int filter = 0;
        public Paint fillterPaint;
        
        public Skill(int playerId, int playerIndex, int skillId, int skillNeedTurn, int skillCurrentTurn){
            this.playerId = playerId;
            this.playerIndex = playerIndex;
            this.skillId = skillId;
            this.skillNeedTurn = skillNeedTurn;
            this.skillCurrentTurn = skillCurrentTurn;
            fillterPaint = new Paint();
            fillterPaint.setAntiAlias(true);
            fillterPaint.setAlpha(255);
            fillterPaint.setColorFilter(null);
            alphaTimer = 0;
            filter = Color.argb(255, 255, 255, 255);
            // LightingColorFilter computes each channel as colour × mul / 255 + add, clamped. A
            // white mul keeps the colour, and a white add pushes every RGB channel to 255, so
            // drawn pixels come out white.
            fillterPaint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, filter));
        }
        
        /**
         * Alpha steps 0, 12, …, 252 on successive calls; the next add reaches 264, which resets
         * the timer to 0, so one fade-in cycle takes 22 frames.
         */
        public void onFrame(){
            
            if(alphaTimer < 255)
            {
                int alha = alphaTimer;
                
                if(alha > 255){
                    alha = 255;
                }
                fillterPaint.setAlpha(alha);
                
                alphaTimer += 12;
            }
            
            if(alphaTimer >= 255){
                alphaTimer = 0;
            }
        }
    }
    
    public int friendHpMax;
    public int enemyHpMax;
    public int friendHp;
    public int enemyHp;
    public float friendLinePx;
    public float enemyLinePx;
    public float friendBasePx;
    public float enemyBasePx;
    public int filedCount;
    public int friendAtkGauge;
    public int friendAtkGaugeMax;
    public boolean isPaused;
    public float filedWidth;
    public float curerntPosX;
    public boolean isDoubleSpeed;
    public boolean isAutoCamera;
    public SparseArray<Skill> skills = new SparseArray<Skill>();
}
