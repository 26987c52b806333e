/*
 * Builds the item-table screen. setup inflates the layout, decodes each button bitmap into the
 * inherited mBitmapList and mImageViewList, and places every view in the same layout units used
 * for the 640-wide header. It then lists each item whose character level is above zero and binds
 * the list to the ListView through an adapter that holds a reference back to this view.
 * updateCountLabel refreshes the count and money labels. sortByType rebuilds the list in a chosen
 * order and installs a new adapter.
 */
package com.norreto.game.view.myroom;

import android.app.Activity;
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
import com.norreto.game.controller.myroom.ItemTableViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.data.ItemData;
import com.norreto.game.view.listview.adapter.ItemTableArrayAdapter;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.util.ArrayList;
import java.util.List;

public class ItemTableView extends ViewBase {
	private ItemTableArrayAdapter mAdapter;
	private List<Integer> items;
	private ControllerBase mController;

	@Override
	public void setup(Activity act,IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		// The controller is created here, but its setup runs only at the end, after every view has
		// been inflated and placed.
		mController = new ItemTableViewController();

		// ビュー生成
		View.inflate(mActivity, R.layout.item_table, container);
		Resources res = mActivity.getResources();
		Bitmap bm;
		
		//ヘッダー
		bm = BitmapFactory.decodeResource(res, R.drawable.header_fish);
		mBitmapList.put(R.drawable.header_fish, bm);
		ImageView iv = (ImageView)mActivity.findViewById(R.id.header_item_table);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 0, 0);
		Util.setImageSize(mActivity, iv, 640, 88);
		
		//文字（所持金額）
		TextView tv = (TextView)mActivity.findViewById(R.id.item_table_money_label);
		tv.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)));
		Util.setPosition(mActivity, tv, 440, 0);
		Util.setImageSize(mActivity, tv, 170, 72);
		
		//文字（所持数）
		tv = (TextView)mActivity.findViewById(R.id.item_table_count_label);
		Util.setImageSize(mActivity, tv, 100, 72);
		Util.setPosition(mActivity, tv, 80, 0);
		// This runs before mAdapter is created, so the adapter null check in updateCountLabel is
		// needed here.
		updateCountLabel();
		
		//ゴミ箱
		bm = BitmapFactory.decodeResource(res, R.drawable.icon_trash);
		mBitmapList.put(R.drawable.icon_trash, bm);
		iv = (ImageView)mActivity.findViewById(R.id.trash_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 320, 790);
		Util.setImageSize(mActivity, iv, 320, 70);
		
		//ソートボタン1
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_no);
		mBitmapList.put(R.drawable.btn_sort_no, bm);
		iv = (ImageView)mActivity.findViewById(R.id.sort1_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 4, 650);
		Util.setImageSize(mActivity, iv, 212, 40);
		
		//ソートボタン2
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_rare_on);
		mBitmapList.put(R.drawable.btn_sort_rare_on, bm);
		iv = (ImageView)mActivity.findViewById(R.id.sort2_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 212, 650);
		Util.setImageSize(mActivity, iv, 212, 40);
		
		//ソートボタン3
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_life_on);
		mBitmapList.put(R.drawable.btn_sort_life_on, bm);
		iv = (ImageView)mActivity.findViewById(R.id.sort3_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 424, 650);
		Util.setImageSize(mActivity, iv, 212, 40);
		
		//閉じるボタン
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_close2);
		mBitmapList.put(R.drawable.btn_close2, bm);
		iv = (ImageView)mActivity.findViewById(R.id.close_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		mImageViewList.add(iv);
		Util.setPosition(mActivity, iv, 0, 790);
		Util.setImageSize(mActivity, iv, 320, 70);
		
		SparseArray<ItemCSV._Item> _list = ItemCSV.getInstance(mActivity).getAll();
    	int qty = _list.size();
    	items = new ArrayList<Integer>();
    	// Only items whose character level is above zero are shown. They appear in SparseArray key
    	// order, which is ascending by key.
    	for(int index = 0; index < qty; index++){
        	int dataId = _list.keyAt(index);
        	ItemCSV._Item preData = _list.get(dataId);
        	int itemId = preData.getItemId();
        	int charaLv = PrefDAO.getCharaLv(mActivity,itemId);
        	if(charaLv > 0){
        		items.add(_list.get(dataId).getItemId());
        	}
    	}
    	mAdapter = new ItemTableArrayAdapter(mActivity, R.layout.listview_item_table_list, items);
    	
    	//リストビュー
    	mAdapter.mView = this;

    	ListView lv = (ListView)mActivity.findViewById(R.id.listview_item_table);
    	lv.setAdapter(mAdapter);
		Util.setImageSize(mActivity, lv, 640, 552);
		Util.setPosition(mActivity, lv, 0, 88);
		
		//広告
        AdWebView awv = (AdWebView) mActivity.findViewById(R.id.webview_item_table);
        Util.setupWebView(mActivity, awv, R.string.ad03, 640);
		Util.setImageSize(mActivity, awv, 640, 100);
		Util.setPosition(mActivity, awv, 0, 690);
		
		
		//コントローラセットアップ
		mController.setup(act, parent, this);
	}


	
	public void updateCountLabel(){
		ArrayList<ItemData> itemDatas = PrefDAO.getMyroomData(mActivity);
		int _max = PrefDAO.getValueWithKey(mActivity , "SAVED_KEY_ITEM_DISPLAY_COUNT_MAX" );
		
		TextView tv = (TextView)mActivity.findViewById(R.id.item_table_count_label);
		// Shows the number of saved room entries against the saved display maximum, for example
		// "3/10".
		tv.setText(
				new StringBuilder(String.valueOf(String.valueOf(itemDatas.size() )))
				.append("/").append(String.valueOf( _max )).toString());
		
		tv = (TextView)mActivity.findViewById(R.id.item_table_money_label);
		tv.setText(Util.toMoneyFormat(PrefDAO.getMoney(mActivity)));
		
        // Money or counts may have changed, so the list rows are redrawn too.
        if(mAdapter != null){
        	mAdapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * Sort type 2 orders items by HP times level and type 3 by attack times level, both
	 * descending. Any other value orders them by item id, ascending. Owned items are gathered the
	 * same way as in setup.
	 */
	public void sortByType(int aSortType) {
		items.clear();
		SparseArray<ItemCSV._Item> _list = ItemCSV.getInstance(mActivity).getAll();
    	int qty = _list.size();
    	List<Integer> preItems = new ArrayList<Integer>();
    	for(int index = 0; index < qty; index++){
        	int dataId = _list.keyAt(index);
        	ItemCSV._Item preData = _list.get(dataId);
        	int itemId = preData.getItemId();
        	int charaLv = PrefDAO.getCharaLv(mActivity,itemId);
        	if(charaLv > 0){
        		preItems.add(_list.get(dataId).getItemId());
        	}
    	}
    	int currentItemId;
    	float currentItemVal;
    	boolean descendingFlg = false;			//降順フラグ（昇順 = false, 降順 = true）
    	int preItemId;
    	float preItemVal;
    	int targetIndex;
    	qty = preItems.size();
    	items = new ArrayList<Integer>();
    	// Insertion sort: each item goes before the first already-placed item it beats. Equal
    	// values never break the scan, so ties keep their gathering order. For HP values 30, 50,
    	// 40 the list goes [30], then [50,30], then [50,40,30].
    	for(int inLp=0; inLp < qty; inLp++){
    		currentItemId = preItems.get(inLp);
    		targetIndex = 0;
    		ItemCSV._Item preData = ItemCSV.getInstance(mActivity).get(currentItemId);
        	int totalLv = PrefDAO.getCharaLv(mActivity,preData.getItemId());
    		switch (aSortType){
    		case 2:
    			currentItemVal = preData.getHp() * totalLv;
    			descendingFlg = true;
    			break;
    		case 3:
    			currentItemVal = preData.getAtkPoint() * totalLv;
    			descendingFlg = true;
    			break;
    		default:
    			currentItemVal = preData.getItemId();
    			break;
    		}

    		// Every comparison looks up the item and its level again, so the cost grows with the
    		// square of the item count.
    		for(int outLp=0; outLp < items.size(); outLp++){
    			preItemId = items.get(outLp);    		
    			preData = ItemCSV.getInstance(mActivity).get(preItemId);
            	int preLv = PrefDAO.getCharaLv(mActivity,preData.getItemId());
    			switch (aSortType){
    			case 2:
        			preItemVal = preData.getHp() * preLv;
    				break;
    			case 3:
        			preItemVal = preData.getAtkPoint() * preLv;
    				break;
    			default:
        			preItemVal = preData.getItemId();
    				break;
    			}

    			if(descendingFlg){
        			if(currentItemVal > preItemVal){
            			break;
            		}
    			}else{
        			if(currentItemVal < preItemVal){
            			break;
            		}
    			}
    			
        		targetIndex++;
    		}
    		items.add(targetIndex, currentItemId);
    	}
    	// A new adapter is built over the new list, because items now refers to a different list
    	// from the one the old adapter holds.
    	mAdapter = new ItemTableArrayAdapter(mActivity, R.layout.listview_item_table_list, items);
    	
    	//リストビュー
    	mAdapter.mView = this;
		
		ListView lv = (ListView)mActivity.findViewById(R.id.listview_item_table);
		lv.setAdapter(mAdapter);
		
		mAdapter.notifyDataSetChanged();
	}
}
