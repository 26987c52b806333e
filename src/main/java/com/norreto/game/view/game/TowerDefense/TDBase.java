/*
 * Models one side's base in the tower-defense battle: its position, side, the shared TDData and a
 * hit-shake animation. setAtked starts a 12-frame shake only when none is running and adds a Smoke
 * to the parent surface's smokes list. onBaseFrame, called each frame, moves pos while the timer
 * counts down. Smoke drifts upward and fades on each of its own onFrame calls.
 */
package com.norreto.game.view.game.TowerDefense;

import android.graphics.Paint;
import android.graphics.PointF;

import com.norreto.game.view.game.GameSurface;

import java.util.Random;

public class TDBase
{
    public GameSurface parent;
    public PointF pos;
    boolean isFriend;
    public float atkedMoveX;
    public int atkedTimer;
    public TDData tdData;
    int baseId;
    
    public TDBase(GameSurface gs, int baseId, boolean isFriend, TDData tdData){
        pos = new PointF();
        parent = gs;
        this.baseId = baseId;
        this.isFriend = isFriend;
        this.tdData = tdData;
        
        // The sign sets which way the first shake step goes for each side.
        if(this.isFriend){
            atkedMoveX = 10;
        }
        else {
            atkedMoveX = -10;
        }
    }
    
    public void setAtked()
    {
        // Hits landing during a running shake start no new shake and add no smoke.
        if(atkedTimer == 0){
            atkedTimer = 12;
            if(atkedTimer % 2 == 0)
            {
                // Offsets fall in −60..59 on x and −80..39 on y, around pos shifted down by half
                // of parent.baseSize.
                int _rx = new Random().nextInt(120) - 60;
                int _ry = new Random().nextInt(120) - 80;
                
                parent.smokes.add(new Smoke(new PointF(_rx + pos.x, _ry + pos.y + (int) (parent.baseSize / 2.0F))));
            }
        }
    }
    
    public void onBaseFrame()
    {
        if(atkedTimer > 0){
            // With atkedMoveX 10 the steps are +5, −10, +10, −10, +10, −5, which sum to 0, so the
            // base ends the shake where it started.
            if (atkedTimer == 12) pos = new PointF(pos.x + atkedMoveX/2, pos.y);
            if (atkedTimer == 10) pos = new PointF(pos.x - atkedMoveX, pos.y);
            if (atkedTimer == 8) pos = new PointF(pos.x + atkedMoveX, pos.y);
            if (atkedTimer == 6) pos = new PointF(pos.x - atkedMoveX, pos.y);
            if (atkedTimer == 4) pos = new PointF(pos.x + atkedMoveX, pos.y);
            if (atkedTimer == 2) pos = new PointF(pos.x - atkedMoveX/2, pos.y);
            
            atkedTimer--;
        }
    }
    
    /**
     * Lives 120 frames; each frame pos.y drops by 1 and alpha by 2, clamped at 0, so alpha ends at
     * 255 − 240 = 15.
     */
    public class Smoke{
        public int timer = 0;
        public PointF pos;
        public Paint alpha;
        public Smoke(PointF pos){
            this.pos = new PointF(0, 0);
            alpha = new Paint();
            
            this.pos = pos;
            this.timer = 120;
            alpha.setAlpha(255);
            alpha.setAntiAlias(true);
        }
        
        public void onFrame()
        {
            if(timer > 0){
                pos.y -= 1;
                int alphaValue = alpha.getAlpha() -2;
                
                if(alphaValue < 0){
                    alphaValue = 0;
                }
                alpha.setAlpha(alphaValue);
                timer--;
            }
        }
    }

}
