/*
 * Drives the home screen's five tab buttons. setup stores the activity, the parent and the
 * HomeViewGroup view, then binds a click listener to each tab. A click on a tab whose scene
 * differs from the view's current scene plays a sound, redraws all five tabs with their normal
 * images, gives the clicked tab its selected image and asks the HomeViewGroup to change to that
 * scene. destroy removes the five listeners before the base cleanup. Tab images are bitmaps the
 * view already holds, looked up by drawable id.
 */
package com.norreto.game.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.norreto.busho.R;
import com.norreto.game.db.Sound;
import com.norreto.game.view.HomeViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;
import com.norreto.lib.view.ViewGroupBase;

/**
 * ホーム画面のControllerクラス
 */
public final class HomeViewController extends ControllerBase {
	
	@Override
    public void setup(Activity act_, IViewGroup parent_, ViewBase view_) {
    	// The fields must be set before the tab setup calls, since the findViewById lookups and
    	// the listeners use mActivity and mView.
    	mActivity = act_;
		mParent = parent_;
		mView = view_;
        setupTab1Button();//GAMEボタン
        setupTab2Button();//MYROOMボタン
        setupTab3Button();//SHOPボタン
        setupTab4Button();//GALLERYボタン
        setupTab5Button();//HELPボタン
    }

	@Override
    public void destroy() {
        releaseTab1Button();
        releaseTab2Button();
        releaseTab3Button();
        releaseTab4Button();
        releaseTab5Button();
        super.destroy();
    }
	
	
    /**
     * 画像を変える
     */
	public void setImageBitmap(int pos_, int pos2_) {

		// pos2_ is a drawable id passed straight to get on the view's bitmap list. That list must
		// return a Bitmap for each of the ten tab drawable ids this class uses (five normal, five
		// selected). pos_ is the ImageView id, which must exist in the activity.
		Bitmap b = (Bitmap)mView.getBitmapList().get(pos2_);
		
		ImageView image = (ImageView)mActivity.findViewById(pos_);
		image.setImageBitmap(b);
	}
	
	/**
	 * 全部画像を元にする
	 */
	public void resetButtonImage() {
		// Resets every tab to its unselected image, so only the tab marked afterwards looks
		// selected.
		setImageBitmap(R.id.tab_1, R.drawable.btn_tab_1);
		setImageBitmap(R.id.tab_2, R.drawable.btn_tab_2);
		setImageBitmap(R.id.tab_3, R.drawable.btn_tab_3);
		setImageBitmap(R.id.tab_4, R.drawable.btn_tab_4);
		setImageBitmap(R.id.tab_5, R.drawable.btn_tab_5);
	}
	
    /**
     * GAMEボタンのクリック時の処理
     */
    public void onClickGame(){
    	//現在の画面が違うのみ
    	if(((ViewGroupBase) mView).getCurrentScene() != HomeViewGroup.SCENE_GAME){
    		// Reached only when the tapped tab's scene is not current, so re-tapping the active
    		// tab makes no sound and does not rebuild the scene. The view is cast to ViewGroupBase
    		// for the check and to HomeViewGroup for the change.
    		Sound.seBtnPositive.start();
    		resetButtonImage();
    		// The reset must come first, or it would overwrite the selected image set here.
    		setImageBitmap(R.id.tab_1, R.drawable.btn_tab_1_selected);
    		((HomeViewGroup)mView).changeToView(HomeViewGroup.SCENE_GAME, null);
    	}
    }
    
    /**
     * MYROOMボタンのクリック時の処理
     */
    public void onClickMyroom(){
    	//現在の画面が違うのみ
    	if(((ViewGroupBase) mView).getCurrentScene() != HomeViewGroup.SCENE_MYROOM){
    		Sound.seBtnPositive.start();
    		resetButtonImage();
    		setImageBitmap(R.id.tab_2, R.drawable.btn_tab_2_selected);
    		((HomeViewGroup)mView).changeToView(HomeViewGroup.SCENE_MYROOM, null);
    	}
    }

    /**
     * SHOPボタンのクリック時の処理
     */
    public void onClickShop(){
    	//現在の画面が違うのみ
    	if(((ViewGroupBase) mView).getCurrentScene() != HomeViewGroup.SCENE_SHOP){
    		Sound.seBtnPositive.start();
    		resetButtonImage();
    		setImageBitmap(R.id.tab_3, R.drawable.btn_tab_3_selected);
    		((HomeViewGroup)mView).changeToView(HomeViewGroup.SCENE_SHOP, null);
    	}
    }

    /**
     * GALLERYボタンのクリック時の処理
     */
    public void onClickGallery(){
    	//現在の画面が違うのみ
    	if(((ViewGroupBase) mView).getCurrentScene() != HomeViewGroup.SCENE_GALLERY){
    		Sound.seBtnPositive.start();
    		resetButtonImage();
    		setImageBitmap(R.id.tab_4, R.drawable.btn_tab_4_selected);
    		((HomeViewGroup)mView).changeToView(HomeViewGroup.SCENE_GALLERY, null);
    	}
    }

    /**
     * HELPボタンのクリック時の処理
     */
    public void onClickHelp(){
    	//現在の画面が違うのみ
    	if(((ViewGroupBase) mView).getCurrentScene() != HomeViewGroup.SCENE_HELP){
    		Sound.seBtnPositive.start();
    		resetButtonImage();
    		setImageBitmap(R.id.tab_5, R.drawable.btn_tab_5_selected);
    		((HomeViewGroup)mView).changeToView(HomeViewGroup.SCENE_HELP, null);
    	}
    }
    
    /**
     * ボタンのリスナーを設定
     */
    private void setupTab1Button() {
        // findViewById is not null-checked, so tab_1 must be in the layout when setup runs or this
        // throws; the same holds for each setupTab button.
        View v = mActivity.findViewById(R.id.tab_1);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	onClickGame();
            }
        });
    }
    
    /**
     * ボタンのリスナーを解除
     */
    private void releaseTab1Button() {
        // Release tolerates a missing view and swallows exceptions from clearing the listener, so
        // one failing tab does not stop the others; the same pattern repeats for each tab.
        View v = mActivity.findViewById(R.id.tab_1);
        if (v != null) {
            try {
                // Clearing the listener detaches the anonymous class, which references this
                // controller, from the view.
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }
    /**
     * ボタンのリスナーを設定
     */
    private void setupTab2Button() {
        View v = mActivity.findViewById(R.id.tab_2);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	onClickMyroom();
            }
        });
    }
    
    /**
     * ボタンのリスナーを解除
     */
    private void releaseTab2Button() {
        View v = mActivity.findViewById(R.id.tab_2);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    /**
     * ボタンのリスナーを設定
     */
    private void setupTab3Button() {
        View v = mActivity.findViewById(R.id.tab_3);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	onClickShop();
            }
        });
    }

    /**
     * ボタンのリスナーを解除
     */
    private void releaseTab3Button() {
        View v = mActivity.findViewById(R.id.tab_3);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    /**
     * ボタンのリスナーを設定
     */
    private void setupTab4Button() {
        View v = mActivity.findViewById(R.id.tab_4);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	onClickGallery();
            }
        });
    }
    
    /**
     * ボタンのリスナーを解除
     */
    private void releaseTab4Button() {
        View v = mActivity.findViewById(R.id.tab_4);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    /**
     * ボタンのリスナーを設定
     */
    private void setupTab5Button() {
        View v = mActivity.findViewById(R.id.tab_5);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	onClickHelp();
            }
        });
    }
    
    /**
     * ボタンのリスナーを解除
     */
    private void releaseTab5Button() {
        View v = mActivity.findViewById(R.id.tab_5);
        if (v != null) {
            try {
                v.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }
}
