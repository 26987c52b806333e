/*
 * Builds the screen shown after a stage ends and settles that stage's rewards before drawing
 * anything. It reads the stage outcome, money and stage id from PrefDAO, then loads the stage row
 * from the normal or special StageCSV table. It resets fuel, marks a first normal-stage win as
 * cleared and unlocks the next stage, rolls for a new companion and adds the money reward. The
 * layout then follows from those results: the background, companion image, description text, ad
 * view and close button. The controller is set up last, once every view exists.
 */
package com.norreto.game.view.game;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.controller.game.GameResultViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.csv.StageCSV;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.util.Random;

public class GameResultView extends ViewBase {
	
	/**
	 * Created at the start of setup but set up only at its end, after all views exist.
	 */
	private ControllerBase mController;
	
	@Override
	public void setup(Activity act, IViewGroup parent,
			ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		
		/** コントローラーを生成　*/
		mController = new GameResultViewController();
		
		/* レイアウトをインフレート*/
		View.inflate(act, R.layout.game_result, container);
		Resources res = act.getResources();
		
		// 読取
		boolean isSp = PrefDAO.isSpStage(mActivity);
		
		// Only the value 1 counts as a win; any other value takes the loss branches below.
		int isWin = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_WIN");
		int currentMoney = PrefDAO.getMoney(mActivity);
		int stageId = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_ID");
		
		StageCSV._Stage stage;
		
		// Special stages come from their own table and never unlock a stage or mark one as
		// cleared.
		if(isSp){
			stage = StageCSV.getInstance(mActivity).getSp(stageId);
		}
		else{
			stage = StageCSV.getInstance(mActivity).get(stageId);
		}
		int money = stage.getMoney;
		int kamonId = stage.getBushoId;
		int per = stage.getBushoPer;
		String title = stage.title;
		
		// r runs 1 to 100 and the test below is r <= per, so a per of 100 always succeeds and a
		// per of 1 gives a 1% chance.
		int r = (new Random()).nextInt(100) + 1;
		int lv = PrefDAO.getCharaLv(mActivity, kamonId);
		String showCharaMeg = "";
		// Stays true unless a companion is gained; it picks the win background variant and whether
		// the ad is shown.
		boolean showBigAdd = true;
		
				
		Log.v("TEST","成为同伴" + String.valueOf(kamonId) + "  几率" + String.valueOf(per) +"%   这次" + String.valueOf(r));
		
		int moneyMax;
		int addMoney;
		
		// 数据保存
		{
			// 燃料処理　消費したので０に
			PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_FUEL", 0);

			// ステージクリア & 次の章のOpen
			if(!PrefDAO.isStageClear(mActivity, stageId) && (isWin==1) && !isSp){
				// Runs only the first time a normal stage is won, because the clear flag set just
				// below blocks it afterwards, so the unlocked count rises by exactly one per
				// stage.
				int maxStageId = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID");
				PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID", maxStageId+1);
				PrefDAO.setStageClear(mActivity, stageId, true);
				
			}
			
			// 武将の獲得
			if((lv==0) && (r<=per) && (kamonId != 0) && (isWin==1)){
				// Recruiting needs a win, a nonzero id, a character not yet owned (level 0) and a
				// passing roll.
				showBigAdd = false;
				Log.v("TEST","成为同伴了！！！" + String.valueOf(kamonId) + "  几率" + String.valueOf(per) +"%   这次" + String.valueOf(r));
				// Level 1 marks the character as owned, so later wins fail the lv==0 test and do
				// not recruit it again.
				PrefDAO.setCharaLv(mActivity, kamonId, 1);
				PrefDAO.setSavedItem(mActivity, kamonId, true);
			/** 图鉴图标：新获得？*/
			((GameViewGroup)mParent).setNewIcon(); 
			Sound.seCorrect4.start();	
			showCharaMeg = ItemCSV.getInstance(mActivity).get(kamonId).getItemName() +"成为同伴了";
			}
			
			// お金貯蓄✙
			moneyMax = (int)(money * 0.8);
			addMoney = (new Random()).nextInt( (int)(money * 0.2) );
			// Only a win is paid.
			if(isWin==1) PrefDAO.setMoney(mActivity, currentMoney + addMoney + moneyMax);
			Log.v("TEST","钱" + String.valueOf(currentMoney) + " + " +  String.valueOf(addMoney + moneyMax)
					+ "  = " + String.valueOf(addMoney + moneyMax + currentMoney ));

		}
		
		/**=======================================================
		 * 背景図
		 =======================================================*/
		{
		int resId;
		boolean showAdd = true;
		// A loss shows the lose image. A win with a new companion shows the plain win image and
		// hides the ad. Any other win shows the second win image and keeps the ad.
		if(isWin==1){
			if(showBigAdd){
				resId = R.drawable.bg_result_win2;
				}
			else{ resId = R.drawable.bg_result_win;
				showAdd = false;
			}
		}
		else{
			resId = R.drawable.bg_result_lose;
		}
		// Each decoded bitmap is stored in the base class's map under its resource id, and each
		// image view is added to its list.
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		mBitmapList.put(resId, bitmap);
		ImageView imageView = (ImageView)act.findViewById(R.id.bg_resut );
		
		imageView.setImageBitmap(bitmap);
		mImageViewList.add(imageView);
		
		Util.setPosition(act, imageView, 0, 0);
		// Full size in the same 640 by 960 coordinates that the other positions below use.
		Util.setImageSize(act, imageView, 640, 960);
		

		
		/**=======================================================
		 * 获得的武将图像
		 =======================================================*/
		resId = res.getIdentifier("img_item" + String.format("%1$02d", kamonId) + "_" + String.valueOf(4), "drawable", mActivity.getPackageName());
		// The drawable is looked up by name; kamonId 7 gives "img_item07_4", since %02d pads the
		// id to two digits.
		bitmap = BitmapFactory.decodeResource(res, resId);
		mBitmapList.put(resId, bitmap);
		imageView = (ImageView)act.findViewById(R.id.resut_get_item_image);
		mImageViewList.add(imageView);
			// Without a new companion, the view is not given the bitmap and is shrunk to 0 by 0 at
			// 640,960, the far corner of the layout, so it does not show.
			if(!showBigAdd){
			imageView.setImageBitmap(bitmap);
			Util.setPosition(act, imageView, 60, 320);
			Util.setImageSize(act, imageView, 520, 520);
			}
			else{
				Util.setImageSize(act, imageView, 0, 0);
				Util.setPosition(act, imageView, 640, 960);
			}

		
		/**=======================================================
		 * 结果说明
		 =======================================================*/
		String description1 = null;
		TextView textView = (TextView)mActivity.findViewById(R.id.result_description );
		if(isWin==1){
			// For example, "[title]勝利", then the total gained such as 850G plus 获得, then the
			// companion line, which is empty when none was gained.
			description1 = "[" + title + "]" + "勝利" + "\n" + String.valueOf(addMoney + moneyMax) + "G" + "获得" +  "\n" + showCharaMeg ;
		}
		else{
			
			/**=======================================================
			 * 提示
			 =======================================================*/
			final String[] descriptions = {
					"将拼图竖着・横着・斜着\n让武将出阵吧\n连接的越多越强的武将就会出阵！",
					"拿着枪的武将\n可以从后方进行攻击。",
					"通过关卡的话，\n就能获得钱，\n有些关卡还能获得武将。",
					"总是赢不了的时候，\n在之前的关卡赚钱\n训练武将吧。",
					"攒钱在\n商店购买道具\n能让游戏进行得更顺利。",
					"消灭拥有技能武将的拼图\n就能积累技能。",
					"攻击距离长的角色\n无法守城。",
					"连接更多拼图\n能够提升武将的属性。\n尽可能多连接吧。",
					"每天登陆就能\n获得奖励!!\n别忘了启动应用哦。",
					"训练时分享画面的话，\n能够跳过训练时间。",
					"在部队编成界面长按\n武将可以查看详细信息。",
					"收到指挥的武将\n能够攻击前线所有的敌人。",
					"连接两个拼图就能消掉，\n虽然能增加技能槽，\n但武将就无法出阵了，请注意。",
					"技能积累的速度\n各个武将都不相同。\n可以在部队编成界面查看。"
			};
			// Stages 1 to 4 each show a fixed tip, descriptions[stageId-1]; later stages pick a
			// tip at random.
			if(stageId<5){
				description1 = descriptions[stageId-1];
			}
			else{
				// ランダムのアドバイス表示
				int rIndex = (new Random()).nextInt(descriptions.length);
				description1 = descriptions[rIndex];
			}

		}
		textView.setText(description1 );
		Util.setPosition(act, textView, 60, 124);
		Util.setImageSize(act, textView, 560, 252);

		
		/**=======================================================
		 * 広告
		 =======================================================*/
		AdWebView adWebView_bg = (AdWebView)act.findViewById(R.id.webview_game_result );
		// Only false on a win that gained a companion, where the large companion image uses this
		// space instead.
		if(showAdd){
			Util.setupWebView(act, adWebView_bg, R.string.ad09, 600);
			Util.setImageSize(act, adWebView_bg, 600, 500);
			Util.setPosition(act, adWebView_bg, 20, 390);
		}
		else{

			Util.setImageSize(act, adWebView_bg, 0, 0);
			// Hidden the same way as the companion image, by zero size at the far corner.
			Util.setPosition(act, adWebView_bg, 640, 960);
		}
		
		
		/**=======================================================
		 * 关闭按钮
		 =======================================================*/
		resId = R.drawable.btn_close;
		bitmap = BitmapFactory.decodeResource(res, resId);
		mBitmapList.put(resId, bitmap);
		imageView = (ImageView)act.findViewById(R.id.game_result_close_button );
		imageView.setImageBitmap(bitmap);
		// Removes any color filter left on the button view.
		imageView.setColorFilter(null);
		mImageViewList.add(imageView);
		Util.setPosition(act, imageView, 0, 890);
		Util.setImageSize(act, imageView, 640, 70);
		}
		
		/** コントローラーをセットアップ　*/
		mController.setup(act, parent, this);
	}

		
}
