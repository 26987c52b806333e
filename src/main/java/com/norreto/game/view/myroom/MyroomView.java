/*
 * Sets up the room screen: it inflates the layout, adds a MyroomSurface and an ad web view sized
 * in the 640-wide design space, and wires in the controller. Setup then shows at most one dialog:
 * the first-run tutorial, a second tutorial once money reaches 1000, or otherwise the daily login
 * reward. destroy tears down the controller, the base view and then the surface's bitmaps.
 */
package com.norreto.game.view.myroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norreto.busho.R;
import com.norreto.game.controller.myroom.MyroomViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class MyroomView extends ViewBase {
	private ControllerBase mController = null;
	private MyroomSurface mSurface = null;
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		mController = new MyroomViewController();

		act.getResources();
		// Inflating into the container is what lets the activity's findViewById calls below find
		// the layout's views.
		View.inflate(act, R.layout.myroom, container);

		//SurfaceViewセット
		LinearLayout v = (LinearLayout)act.findViewById(R.id.surface_view);										//SurfaceViewの親ビュー
		mSurface = new MyroomSurface(act, (MyroomViewController)mController);									//SurfaceView
		// Undoes the surface's own setZOrderOnTop(true), so the surface is composed beneath the
		// window rather than above it.
		mSurface.setZOrderOnTop(false);
		// The surface takes design rows 0–760, and the ad fills the 100 rows below it.
		Util.setImageSize(act, v, 640, 760);
		v.addView(mSurface);

		//ad
		AdWebView v1 = (AdWebView)act.findViewById(R.id.webview_myroom);	    	
		Util.setupWebView(act, v1, R.string.ad02, 640);
		Util.setImageSize(act, v1, 640, 100);
		Util.setPosition(act, v1, 0, 760);

		mController.setup(act, parent, this);
		
		//Tutorial
		boolean isShow = PrefDAO.isShowTutirial(mActivity, 1);
		int currentMoney = PrefDAO.getMoney(mActivity);
		boolean isShow6 = PrefDAO.isShowTutirial(mActivity, 6);
		if(!isShow) {
			PrefDAO.setShowTutorial(mActivity, 1, true);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("欢迎来到武士大战争");
			builder.setMessage("以打倒全国武将，\n一统天下为目标吧！\n首先请点击「出阵」。");
			builder.setNegativeButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}else if(!isShow6 && currentMoney >= 1000) {
			PrefDAO.setShowTutorial(mActivity, 6, true);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("做好出阵的准备吧！");
			builder.setMessage("攒到钱后\n按下武将强化按钮升级武将吧！");
			builder.setNegativeButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}else {
			checkLogin();
		}
		
	}

	/**
	 * ログイン報酬確認
	 */
	private void checkLogin() {
		// The login count is saved even on day 1, which shows no dialog. Days 3, 5, 10 and 30
		// grant a character at level 1 if it is not yet owned; every other day, or a milestone
		// whose character is already owned, pays login × 3000 capped at 50000 (day 4 gives 12000,
		// and from day 17 on the cap applies).
		boolean isShow = PrefDAO.isNewDay(mActivity);
		if(isShow) {
			//総ログイン日数
			int login = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_LOGIN_COUNT");
			login++;
			PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_LOGIN_COUNT", login);
			String title = "总计登陆" + String.valueOf(login) + "天";
			String message = "";
			if(login == 1) {
				return;
			}else if(login == 3 && !PrefDAO.isSavedItem(mActivity, 7)) {
				message = "赠送\n稀有角色\n【骑马兵】！";
				PrefDAO.setCharaLv(mActivity, 7, 1);
				PrefDAO.setSavedItem(mActivity, 7, true);
			}else if(login == 5 && !PrefDAO.isSavedItem(mActivity, 33)) {
				message = "赠送\n稀有角色\n【真田幸村】！";
				PrefDAO.setCharaLv(mActivity, 33, 1);
				PrefDAO.setSavedItem(mActivity, 33, true);
			}else if(login == 10 && !PrefDAO.isSavedItem(mActivity, 39)) {
				message = "赠送\n稀有角色\n【明智光秀】！";
				PrefDAO.setCharaLv(mActivity, 39, 1);
				PrefDAO.setSavedItem(mActivity, 39, true);
			}else if(login == 30 && !PrefDAO.isSavedItem(mActivity, 38)) {
				message = "赠送\n稀有角色\n【织田信长】！";
				PrefDAO.setCharaLv(mActivity, 38, 1);
				PrefDAO.setSavedItem(mActivity, 38, true);				
			}else {
				//お金支給
				int money = login * 3000;
				if(money > 50000) {
					money = 50000;
				}
				message = Util.toMoneyFormat(money)+"G赠送！";
				int currentMoney = PrefDAO.getMoney(mActivity);
				currentMoney += money;			
				PrefDAO.setMoney(mActivity, currentMoney);
			}
			
			//所持金再設定
			if(mSurface != null) {
				// The surface reads the balance only when it is constructed, so the new amount has
				// to be pushed into it.
				mSurface.mMoney = PrefDAO.getMoney(mActivity);
			}
			
			//UI更新
			((MyroomViewGroup)mParent).setNewIcon();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void destroy() {
		// mDestroyed guards against running this twice; the surface's bitmaps are freed after the
		// controller and base view are destroyed.
		if(!mDestroyed) {
			if(mController != null) {
				mController.destroy();
				mController = null;
			}

			super.destroy();
			//Bitmapの解放
			mSurface.releaseBitmap();
		}
	}
}
