/*
 * Runs one customer-visit sequence on the room surface, driven by one onFrame call per frame. The
 * constructor picks a random number of customers up to a saved maximum and works out three frame
 * thresholds from that count and the screen scale. onFrame then uses _timer to walk the group
 * forward, stop and pay, then walk on, and finally sets _isAnimationEnd. The two paints alternate
 * to make the walk animation, and payment is settled once, on the first stopped frame, against the
 * rarity held by the owning MyroomSurface.
 */
package com.norreto.game.view.myroom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Debug;
import android.view.SurfaceView;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.view.game.FadeImageView;
import com.norreto.lib.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CustomerView {
	public Paint _paint1 = new Paint();
	public Paint _paint2 = new Paint();
	public float _px,_py;
	private SurfaceView mSs = null;
	private float mScale = 0.0f;
	public int _imageId1,_imageId2;
	private Resources mRes = null;
	private Context mContext = null;
	/**
	 * Number of frames the group stands still while paying, between mStep1 and mStep2.
	 */
	private int mStopTime = 80;
	private int mStep1=0,mStep2=0,mStep3=0;
	private float mMoveRange = 0.0f;
	private int walkAnim = 0;
	/**
	 * Customer count lies between 1 and the saved maximum; the value must be at least 1, because
	 * Random.nextInt rejects a bound below 1.
	 */
	public int _customerCount = 0;
	
	public List<FadeImageView> _customers;
	
    public boolean _isAnimationEnd = false;
    public boolean isStopping = false;
	public int _timer;
	
	public CustomerView(Context c,SurfaceView ss){
		mSs = ss;
		mScale = Util.getScaleSize(c);
		mRes = c.getResources();
		mContext = c;
		_timer = 0;
		_imageId1 = -1;
		_imageId2 = -1;
		_paint1.setAntiAlias(true); 	   // 透過処理(類似色を混色しアンチエイリアス処理)
		_paint1.setFilterBitmap(true);
		_paint1.setAlpha(255);
		_paint2.setAntiAlias(true); 	   // 透過処理(類似色を混色しアンチエイリアス処理)
		_paint2.setFilterBitmap(true);
		_paint2.setAlpha(255);
		_isAnimationEnd = false;
		walkAnim = 0;
		isStopping = false;
		
		//お客を決める
	    int max = PrefDAO.getValueWithKey(c , "SAVED_KEY_PUZZE_GAUGE_SPEED" );
        Random r = new Random();
        _customerCount = r.nextInt(max)+1;
        
        _customers = new ArrayList<FadeImageView>();
        
        for(int i=0;i<_customerCount;i++){
                
            int id = r.nextInt(5)+1;
            
            FadeImageView fiv = new FadeImageView(c, ss);
            // Customers sit in a row, 83 scaled units apart, counted from the group's own
            // position.
            fiv._px = 83*i*mScale;
            fiv._py = 0;
            fiv.setIcon();
            _customers.add(fiv);
        }
		
		// Walking distance in frames, one scaled unit per frame: 320 units plus half a customer
		// spacing for each extra customer. With scale 1 and 3 customers this is 320+83=403, so the
		// group stops at frame 403, leaves at 483 and finishes at 886.
		int _to = (int)(320*mScale)+(int)(41.5*(_customerCount-1)*mScale);
		mStep1 = _to;
		mStep2 = mStep1+mStopTime;
		mStep3 = mStep2+_to;
	}
	
	public void onFrame() {
		if(_timer < mStep1){
			_px += 1 * mScale;
			// Shows paint1 for 20 frames and then paint2 for 20 frames. On the 41st frame walkAnim
			// resets without changing the alphas, so a full cycle is 41 frames.
			if(walkAnim < 20){
				_paint1.setAlpha(255);
				_paint2.setAlpha(0);
				walkAnim++;
			}else if(walkAnim < 40){
				_paint1.setAlpha(0);
				_paint2.setAlpha(255);
				walkAnim++;
			}else{
				walkAnim=0;
			}
			isStopping = false;
		}else if(_timer < mStep2){
			isStopping = true;
			// Payment happens only on the first stopped frame, so it runs once per visit even
			// though this branch runs for mStopTime frames.
			if(_timer == mStep1){
			    //お金を追加
			    
		        int addM = 0;
		        int money = PrefDAO.getMoney(mContext);
		        
		        for(int i=0;i<_customerCount;i++){
		            FadeImageView fiv = _customers.get(i);
		            
	                //レアリティーによって、喜ぶ確率がかわるデス
	                //そして、ランダムな値を作って、比べて、喜ぶかどうかを決める。
	                int rare = ((MyroomSurface)mSs).mRare;
	                if(rare == 0){
	                    //レアリティー0
	                    fiv._iconPaint1.setAlpha(0);
	                    fiv._iconPaint2.setAlpha(255);
	                    fiv._isLike = false;
	                    fiv._paint1.setAlpha(255);
	                    fiv._paint2.setAlpha(0);
	                }else if(rare < 100){
	                    
	                    int r = new Random().nextInt(100);
	                    
	                    // r ranges from 0 to 99 and the test uses <=, so the chance is (rare+1)
	                    // out of 100. For example, rare 50 gives 51 in 100. A negative rare never
	                    // passes the test.
	                    if( r <= rare){
	                        fiv._iconPaint1.setAlpha(255);
	                        fiv._iconPaint2.setAlpha(0);
	                        fiv._isLike = true;
	                        fiv._paint1.setAlpha(0);
	                        fiv._paint2.setAlpha(255);
	                        // Each pleased customer adds one unit price and plays the coin sound.
	                        addM += mRes.getInteger(R.integer.CUSTOMER_TANKA);
	                        Sound.seCoin.start();
	                        
	                    }else{
	                        fiv._iconPaint1.setAlpha(0);
	                        fiv._iconPaint2.setAlpha(255);
	                        fiv._isLike = false;
	                        fiv._paint1.setAlpha(255);
	                        fiv._paint2.setAlpha(0);
	                    }
	                    
	                }else{
	                    //レアリティーが100のときは喜ぶ
	                    fiv._iconPaint1.setAlpha(255);
	                    fiv._iconPaint2.setAlpha(0);
	                    fiv._isLike = true;
	                    fiv._paint1.setAlpha(0);
	                    fiv._paint2.setAlpha(255);
	                    addM += mRes.getInteger(R.integer.CUSTOMER_TANKA);
	                    Sound.seCoin.start();
	                }
	                
		        }//end of for(int i=0;i<_customerCount;i++){
		        
	            money += addM;
	            
	            // The saved money is capped at 99999999.
	            if(money > 99999999){
	                money = 99999999;
	            }
		        
		        PrefDAO.setMoney(mContext, money);
			}
			_paint1.setAlpha(0);
			_paint2.setAlpha(255);
		}else if(_timer < mStep3){
			isStopping = false;
			_px += 1 * mScale;
			if(walkAnim < 20){
				_paint1.setAlpha(255);
				_paint2.setAlpha(0);
				walkAnim++;
			}else if(walkAnim < 40){
				_paint1.setAlpha(0);
				_paint2.setAlpha(255);
				walkAnim++;
			}else{
				walkAnim=0;
			}
		}else{
			_isAnimationEnd = true;
		}
		_timer++;
	}
	
	public void releaseBitmap() {
		// Frees no bitmaps. It requests a garbage collection and prints the Java heap in use and
		// the native heap size.
		System.gc();
        Runtime runtime = Runtime.getRuntime();
        int usedMemory = (int)(runtime.totalMemory() - runtime.freeMemory());
        System.out.println("usedMemory = " + usedMemory); 
        System.out.println("nativeHeap = " + Debug.getNativeHeapAllocatedSize());
	}
}
