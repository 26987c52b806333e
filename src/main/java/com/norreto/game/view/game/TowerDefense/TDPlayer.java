/*
 * Drives one unit in a battle, friend or enemy, one onFrame call per frame. Each frame advances
 * the hit-flash counter, then either plays a knockback, reports death to the parent surface,
 * attacks when in range of the opposing front line in tdData, or walks toward it. Friends move
 * toward larger x and enemies toward smaller x. huttobi is the hit entry point: it starts the
 * flash and uses up defenseCount, and once that is spent it starts a 20-frame knockback.
 * imageIndex and atkedImageState are the animation state left for the drawing code.
 */
package com.norreto.game.view.game.TowerDefense;

import android.graphics.PointF;

import com.norreto.game.view.game.GameSurface;

public class TDPlayer {
    /**
     * Static and non-final, so it is shared by every unit. _w divided by it gives both the body
     * reach and the size of one atkRange unit, e.g. _w 90 gives 30.
     */
    public static int W_DIV_KEISU = 3;
    
    public GameSurface parent;
    public TDData tdData;
    public PointF pos;
    public float _w;
    public float _h;
    public int type;
    public int playerId;
    public int hp;
    public int atk;
    public int atkTaikiDuration;
    public boolean isFriend; // false为敌军
    public float moveSpeed;
    public int defensePoint;
    public int defenseCount;
    public int defenseCountMax;
    public int atkRange; // 攻击范围
    
    
    public int walkTimer;
    public int atkTimer;
    public int atkedCounter;
    public int walkDuration;
    public int atkDuration;
    public int huttobiCounter;
    public int imageIndex;
    public int atkedImageState;
    public float mScale;
    public float _x;
    
    public int rane;
    
    public TDPlayer(GameSurface gs, int playerId, int hp, int atk, int atkTaikiDuration, boolean isFriend, float moveSpeed, int defensePoint, int defenseCount, int atkRange, int type, TDData tdData,float _w, float _h,int rane,float mScale)
    {
        pos = new PointF();
        
        this.mScale = mScale;
        parent = gs;
        this.playerId = playerId;
        this.hp = hp;
        this.atk = atk;
        this.atkTaikiDuration = atkTaikiDuration;
        this.isFriend = isFriend;
        this.moveSpeed = moveSpeed;
        this.defensePoint = defensePoint;
        this.defenseCountMax = defenseCount;
        // Starts full; huttobi counts it down and refills it.
        this.defenseCount = this.defenseCountMax;
        this.atkRange = atkRange;
        this.type = type;
        this._w = _w;
        this._h = _h;
        this.rane = rane;
        this.tdData = tdData;
        
        // Walk images change every 5 frames, each attack phase lasts 10 frames, and knockback
        // moves 4 units of x per frame.
        walkDuration = 5;
        atkDuration = 10;
        huttobiCounter = 0;
        _x = 4;
        
        imageIndex = 0;
        atkedImageState = 0;
    }
    
    public void onFrame(){
        
        // The hit flash keeps running during knockback and on the frame death is reported.
        if(atkedCounter > 0)
        {
            atkedImageAnim();
        }
        
        float rangeAdd = 0;
        
        if (isFriend)
        {
            // 吹き飛び中
            if (huttobiCounter > 0)
            {
                huttobiAnim();
            } else {
                
                // 攻撃・動く判定
                
                if (hp <= 0)
                {
                    // Returns at once, so a dead unit neither moves nor attacks on this frame.
                    parent.onPlayerDead(this);
                    return;
                }
                
                // Example: _w 90 and atkRange 2 give rangeAdd 60, so the unit attacks once pos.x +
                // 30 + 60 reaches enemyLinePx.
                rangeAdd = atkRange * (_w/W_DIV_KEISU);
                
                if (pos.x + (_w/W_DIV_KEISU) + rangeAdd >=  tdData.enemyLinePx)
                {
                    atkAnim();
                }
                else
                {
                    walkAnim();
                    pos = new PointF(pos.x + moveSpeed, pos.y);
                    
                    // After walking out of range, the timer resets only if the unit was past its
                    // wait; a partial wait count is kept.
                    if (atkTimer >= atkTaikiDuration)
                    {
                        atkTimer = 0;
                    }
                }
            }
        }
        else
        {
            // 吹き飛び中
            if (huttobiCounter > 0)
            {
                huttobiAnim();
            } else {
                // 攻撃・動く判定
                
                if (hp <= 0)
                {
                    parent.onPlayerDead(this);
                    return;
                }
                
                rangeAdd = atkRange * (_w/W_DIV_KEISU);
                
                // Mirror of the friend test: the reach is subtracted and compared against
                // friendLinePx.
                if (pos.x - (_w/W_DIV_KEISU) - rangeAdd <= tdData.friendLinePx)
                {
                    atkAnim();
                }
                else
                {
                    walkAnim();
                    pos = new PointF(pos.x - moveSpeed, pos.y);
                    
                    if (atkTimer >= atkTaikiDuration)
                    {
                        atkTimer = 0;
                    }
                }
            }
        }
    }
    
    /**
     * With walkDuration 5, frames 0–4 show image 0, frames 5–9 show image 1, and an eleventh frame
     * only resets the timer.
     */
    private void walkAnim()
    {
        if (walkTimer < walkDuration)
        {
            imageIndex = 0;
            walkTimer++;
        }
        else if (walkTimer < walkDuration * 2)
        {
            imageIndex = 1;
            walkTimer++;
        }
        else
        {
            walkTimer = 0;
        }
    }
    
    /**
     * Example with atkTaikiDuration 30: timer 0–29 shows image 0, 30–39 image 2, 40–49 image 3
     * with onPlayerAtk fired once at 40, and 50 resets, so one hit lands every 51 frames in range.
     */
    private void atkAnim(){
        // 待ち
        if (atkTimer < atkTaikiDuration)
        {
            imageIndex = 0;
            atkTimer++;
        }
        // 準備
        else if (atkTimer < atkDuration + atkTaikiDuration)
        {
            imageIndex = 2;
            atkTimer++;
        }
        else if (atkTimer < atkDuration * 2 + atkTaikiDuration)
        {
            // 攻撃
            if (atkTimer == atkDuration + atkTaikiDuration)
            {
                parent.onPlayerAtk(this);
            }
            imageIndex = 3;
            atkTimer++;
        }
        else
        {
            atkTimer = 0;
        }
    }
    
    /**
     * Counts 10 down to 0: state 1 from 10 to 7, state 2 from 6 to 2, and back to 0 at 1.
     */
    private void atkedImageAnim()
    {
        if (atkedCounter > 5)
        {
            if (atkedCounter == 10)
            {
                atkedImageState = 1;
            }
            if (atkedCounter == 6)
            {
                atkedImageState = 2;
            }
            atkedCounter--;
        }
        else if (atkedCounter > 0)
        {
            if (atkedCounter == 1)
            {
                atkedImageState = 0;
            }
            atkedCounter--;
        }
    }
    
    /**
     * A new hit flash starts only when none is running. With defenseCountMax 2, hits one and two
     * drop the count to 0, and hit three refills it and starts a knockback unless one is already
     * running.
     */
    public void huttobi(){
        if (atkedCounter == 0)
        {
            atkedCounter = 10;
        }
        
        if (defenseCount > 0)
        {
            defenseCount--;
        }
        // 被破防，吹き飛ばし行きます
        else
        {
            defenseCount = defenseCountMax;
            if (huttobiCounter == 0)
            {
                huttobiCounter = 20;
            }
        }
    }
    
    /**
     * Over 20 frames the unit moves _x per frame away from the enemy side, 80 in total with _x 4.
     * pos.y rises by 1 for five frames and falls by 1 for five, twice, so the net change in y is
     * 0.
     */
    private void huttobiAnim()
    {
        if (huttobiCounter > 15)
        {
            // The first knockback frame resets the walk cycle so walking restarts from image 0
            // afterward.
            if (huttobiCounter == 20)
            {
                imageIndex = 0;
                walkTimer = 0;
            }
            if (isFriend)
            {
                pos = new PointF(pos.x - _x, pos.y + 1);
            }
            else
            {
                pos = new PointF(pos.x + _x, pos.y + 1);
            }
            huttobiCounter--;
        }
        else if (huttobiCounter > 10)
        {
            
            if (isFriend)
            {
                pos = new PointF(pos.x - _x, pos.y - 1);
            }
            else
            {
                pos = new PointF(pos.x + _x, pos.y - 1);
            }
            huttobiCounter--;
        }
        else if (huttobiCounter > 5)
        {
            if (isFriend)
            {
                pos = new PointF(pos.x - _x, pos.y + 1);
            }
            else
            {
                pos = new PointF(pos.x + _x, pos.y + 1);
            }
            huttobiCounter--;
        }
        else if (huttobiCounter > 0)
        {
            if (isFriend)
            {
                pos = new PointF(pos.x - _x, pos.y - 1);
            }
            else
            {
                pos = new PointF(pos.x + _x, pos.y - 1);
            }
            huttobiCounter--;
        }
    }
}
