/*
 * Builds the shop screen: inflates the layout, then sizes and places the header, money label, item
 * list and ad web view in 640-wide design units, and finally hands the view to ShopViewController.
 * The list starts with item ids read from ShopCSV. sortByType binds a new adapter over ShopCSV or
 * Shop2CSV. setMoneyLabel and setMoneyLabel2 reread the money from preferences and redraw
 * whichever of those adapters is bound.
 */
package com.norreto.game.view.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.controller.shop.ShopViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.csv.Shop2CSV;
import com.norreto.game.db.csv.ShopCSV;
import com.norreto.game.view.listview.adapter.Shop2ArrayAdapter;
import com.norreto.game.view.listview.adapter.ShopArrayAdapter;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.util.ArrayList;
import java.util.List;

public class ShopView extends ViewBase {
	private ControllerBase mController;
	private ShopArrayAdapter mAdapter;
	private Shop2ArrayAdapter mAdapter2;
	/**
	 * Item ids that back the bound adapter; sortByType replaces it with a new list each time it
	 * runs.
	 */
	private List<Integer> items;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		mController = new ShopViewController();

		// set layout
		View.inflate(act, R.layout.shop, container);

		Resources res = act.getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.header_shop);
		mBitmapList.put(R.drawable.header_shop, bm);
		ImageView v = (ImageView) act.findViewById(R.id.header_shop_title);
		v.setImageBitmap(bm);
		mImageViewList.add(v);
		// Util scales these design units by display width / 640, so on a 1080-pixel-wide screen
		// the 88-unit header height becomes 148 pixels.
		Util.setPosition(act,v,0,0);
		Util.setImageSize(act, v, 640, 88);

		TextView label = (TextView) mActivity.findViewById(R.id.shop_money_label);
		label.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)));
		Util.setPosition(act,label,440,0);
		Util.setImageSize(act,label,170,72);
		SparseArray<ShopCSV._Shop> list = ShopCSV.getInstance(mActivity).getAll();
		int shopid;
		int size = list.size();
		items = new ArrayList<Integer>();
		// SparseArray keys are iterated in ascending order, so the list follows ascending shop id.
		for (int i = 0; i < size; i++) {
			shopid = list.keyAt(i);
			list.get(shopid).getItemId();
			items.add(list.get(shopid).getItemId());
		}

		mAdapter = new ShopArrayAdapter(mActivity, R.layout.listview_shop_list, items);
		mAdapter.mShopView = this;
		ListView shopListView = (ListView) act.findViewById(R.id.listview_shop);
		shopListView.setAdapter(mAdapter);
		Util.setImageSize(act,shopListView,640,672);
		Util.setPosition(act,shopListView,0,88);

		AdWebView webView = (AdWebView) act.findViewById(R.id.webview_shop);
		Util.setupWebView(act,webView,R.string.ad04,640);

		Util.setImageSize(act,webView,640,100);
		Util.setPosition(act,webView,0,690);

		mController.setup(act, parent, this);

		boolean isShow6 = PrefDAO.isShowTutirial(mActivity,6);
		boolean isShow7 = PrefDAO.isShowTutirial(mActivity,7);
		// The tip appears once: only after tutorial 6 has been seen and before 7 has. Flag 7 is
		// saved before the dialog is shown, so leaving before pressing OK still counts it as seen.
		if(isShow6 && !isShow7){
			PrefDAO.setShowTutorial(mActivity,7,true);
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("购买道具");
			builder.setMessage("想要使游戏进行的更顺利，\n购买道具是必不可少的！\n\n考虑好购买顺序再购买吧。");
			builder.setNegativeButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Refreshes the ShopCSV adapter, which is bound at setup and by sortByType(2). setMoneyLabel2
	 * refreshes the Shop2CSV adapter, which exists only after sortByType has run with another
	 * type.
	 */
	public void setMoneyLabel() {
		TextView label = (TextView) mActivity.findViewById(R.id.shop_money_label);
		label.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)));
		mAdapter.notifyDataSetChanged();
	}
	public void setMoneyLabel2() {
		TextView label = (TextView) mActivity.findViewById(R.id.shop_money_label);
		label.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)));
		mAdapter2.notifyDataSetChanged();
	}

	@Override
	public void destroy() {
		// Makes repeated calls return at once; the controller is released before the base class
		// teardown.
		if (mDestroyed)
			return;
		if (mController != null) {
			mController.destroy();
			mController = null;
		}
		super.destroy();
	}
	/**
	 * Type 2 rebuilds the list from ShopCSV, as setup does, and every other value uses Shop2CSV.
	 * Each call binds a freshly built adapter and list to the same ListView instead of refilling
	 * the old ones.
	 */
	public void sortByType(int type){
		items.clear();
		ListView shopListView = (ListView) mActivity.findViewById(R.id.listview_shop);
		switch(type){
			case 2:
				SparseArray<ShopCSV._Shop> list = ShopCSV.getInstance(mActivity).getAll();
				int shopid;
				int size = list.size();
				items = new ArrayList<Integer>();
				for (int i = 0; i < size; i++) {
					shopid = list.keyAt(i);
					list.get(shopid).getItemId();
					items.add(list.get(shopid).getItemId());
				}
				mAdapter = new ShopArrayAdapter(mActivity, R.layout.listview_shop_list, items);
				mAdapter.mShopView = this;
				shopListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			break;

			default:
				SparseArray<Shop2CSV._Shop2> list2 = Shop2CSV.getInstance(mActivity).getAll();
				int shopid2;
				int size2 = list2.size();
				items = new ArrayList<Integer>();
				for (int i = 0; i < size2; i++) {
					shopid2 = list2.keyAt(i);
					list2.get(shopid2).getItemId();
					items.add(list2.get(shopid2).getItemId());
				}
				mAdapter2 = new Shop2ArrayAdapter(mActivity, R.layout.listview_shop_list, items);
				mAdapter2.mShopView = this;
				shopListView.setAdapter(mAdapter2);
				mAdapter2.notifyDataSetChanged();
				break;
		}
	}
}
