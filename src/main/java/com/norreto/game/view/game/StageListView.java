/*
 * Builds the stage-selection screen for the area in selectedAreaId and starts a battle from it.
 * setup inflates the layout, places the header, title, progress text, list and close button, and
 * fills the adapter with the ids of unlocked stages in that area. It then hands the view to a
 * StageListViewController. Area 0 is the special set: it uses the special stage table, lists every
 * stage, hides progress and persists an sp flag that goBattle reads back later. goBattle, reached
 * through the adapter's back-reference, checks stored stamina and either offers a twitter share or
 * confirms, deducts stamina and switches the parent scene. isShowAlert keeps a second dialog from
 * opening while one is up.
 */
package com.norreto.game.view.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.controller.game.StageListViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.StageCSV;
import com.norreto.game.view.listview.adapter.StageListAdapter;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StageListView extends ViewBase
{
    /**
     * Stage ids for the list, in the key order of the stage table, keeping only stages of the
     * selected area whose id is at most currentLevel.
     */
    private List<Integer> items;
    private StageListAdapter mAdapter;
    private ControllerBase mController;
    /**
     * Read by setup, so it must be set before setup runs; 0 selects the special stage set.
     */
    public int selectedAreaId = 0;
    
    /**
     * Set when goBattle opens a dialog and cleared by that dialog's buttons; while it is true,
     * goBattle does nothing.
     */
    private boolean isShowAlert = false;
    
    @Override
    public void setup(Activity act, IViewGroup parent, ViewGroup container)
    {
        mActivity = act;
        mParent = parent;
        mContainer = container;
        
        mController = new StageListViewController();
        
        View.inflate(act, R.layout.stage_list, container);
                
        Resources res = act.getResources();
        Bitmap bm;
        ImageView v;
        
        Log.v("TEST", "选择区域:" + String.valueOf(selectedAreaId));
        boolean isSp = false;
        String areaName = PrefDAO.getAreaName(selectedAreaId);
        
        // Besides the fixed title, the flag written here is what goBattle later reads through
        // PrefDAO.isSpStage instead of checking this view.
        if(selectedAreaId == 0)
        {
            isSp = true;
            areaName = "时间限定・奖励";
            
            PrefDAO.setSpStage(mActivity, true);
        }
        else
        {
            PrefDAO.setSpStage(mActivity, false);
        }
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha channel, half of the default ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        bm = BitmapFactory.decodeResource(res, R.drawable.bg_stage_cell1, opt);
        mBitmapList.put(R.drawable.bg_stage_cell1, bm);
        
        v = (ImageView) act.findViewById(R.id.stage_list_header);
        v.setImageBitmap(bm);
        mImageViewList.add(v);
        Util.setImageSize(act, v, 480, 80);
        Util.setPosition(act, v, 0, 120);
        
        TextView tv = (TextView) mActivity.findViewById(R.id.stage_list_header_title);
        tv.setText(areaName);
        Util.setPosition(act, tv, 20, 120);
        Util.setImageSize(act, tv, 440, 80);
        
        int totalLevel = 0;
        int clearedLevel = 0;
        // Highest stage id the player may enter; stages with a larger id are left out of the list.
        int currentLevel = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID");
        SparseArray<StageCSV._Stage> list;
        int maxId = 99;
        
        if(isSp)
        {
            list = StageCSV.getInstance(mActivity).getAllSp();
            // Raising the limit to 99 lets every special stage with id up to 99 pass the unlock
            // filter below.
            currentLevel = maxId;
        }
        else
        {
            list = StageCSV.getInstance(mActivity).getAll();   
        }
        
        int size = list.size();
        
        items =  new ArrayList<Integer>();
        
        // Both checks match the area, but only the list is filtered by currentLevel; totals count
        // every stage in the area. Example: stages 1–10 in the area, currentLevel 4, three
        // cleared, gives items [1,2,3,4] and a header of "3/10".
        for(int i = 0; i < size; i++)
        {
            int id = list.keyAt(i);
            
            int stageId = list.get(id).id;
            int areaId = list.get(id).areaId;
            
            if(selectedAreaId == areaId)
            {
                if(stageId <= currentLevel)
                {
                    Log.v("TEST", "ADD :" + String.valueOf(stageId) + "    现在能前往的关卡" + String.valueOf(currentLevel));
                    items.add(list.get(id).id);
                }
            }
            
            if(selectedAreaId == areaId)
            {
                totalLevel++;
                
                if(PrefDAO.isStageClear(mActivity, stageId))
                {
                    clearedLevel++;
                }
            }
        }
        
        TextView tv2 = (TextView) mActivity.findViewById(R.id.stage_list_header_progress);
        
        if(isSp)
        {
            // The special area shows no cleared/total count.
            tv2.setText("");   
        }
        else
        {
            tv2.setText(String.valueOf(clearedLevel) + "/" + String.valueOf(totalLevel));
        }
        
        Util.setPosition(act, tv2, 12, 106);
        Util.setImageSize(act, tv2, 440, 80);
        
        mAdapter = new StageListAdapter(mActivity, R.layout.listview_stage_list, items);
        // Back-reference that lets list rows call goBattle.
        mAdapter.stageListView = this;
        
        ListView lv = (ListView) act.findViewById(R.id.listview_stage_list);
        lv.setAdapter(mAdapter);
        
        Util.setImageSize(act, lv, 640, 676);
        Util.setPosition(act, lv, 0, 202);
        
        bm = BitmapFactory.decodeResource(res, R.drawable.btn_close);
        mBitmapList.put(R.drawable.btn_close, bm);
        
        v = (ImageView) act.findViewById(R.id.stage_list_close_button);
        v.setImageBitmap(bm);
        v.setColorFilter(null);
        mImageViewList.add(v);
        
        Util.setPosition(act, v, 0, 890);
        Util.setImageSize(act, v, 640, 70);
        
        // Runs last, after every view above has been inflated and found.
        mController.setup(act, parent, this);
    }
    
    /**
     * Plays the positive sound and sets isShowAlert before reading stamina, so a tap is ignored
     * only while one of the two dialogs is open.
     */
    public void goBattle(final StageCSV._Stage s)
    {
        if(!isShowAlert)
        {
            Sound.seBtnPositive.start();
            
            isShowAlert = true;
            
            int current = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA");
            
            // Example: 3 stamina stored against a stage needing 5 shows the share dialog; 5 or
            // more shows the confirm dialog.
            if(current < s.needStamina)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Not cancelable, so the dialog closes only through a button, and every button
                // clears isShowAlert.
                builder.setCancelable(false);
                builder.setTitle("体力" + String.valueOf(s.needStamina) + "是必须的");
                builder.setMessage("只要分享这个应用\n就能恢复体力。");
                builder.setPositiveButton("twitter", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isShowAlert = false;
                        
                        Random rnd = new Random();
                        // Appends a value from 0 to 99 to the share text.
                        int rndInt = rnd.nextInt(100);
                        
                        String message = mActivity.getString(R.string.SHARE_TEXT) + mActivity.getString(R.string.SHARE_TAG) + " " + String.valueOf(rndInt);
                        
                        try
                        {
                            // If encoding throws, the unencoded message is used; UTF-8 is required
                            // on every Java platform.
                            message = URLEncoder.encode(message, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e1)
                        {
                            e1.printStackTrace();
                        }
                        
                        // Opened with ACTION_VIEW; MainActivity.INTENT_TWITTER is the request code
                        // that comes back with the result.
                        String url = "twitter://post?message=" + message;
                        Log.v("TEST", url);
                        
                        
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        
                        try      
                        {    
                            mActivity.startActivityForResult(intent, MainActivity.INTENT_TWITTER);   
                        }   
                        catch(Exception e)   
                        {   
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("错误");
                            builder.setMessage("没有安装twitter。");
                            builder.setNegativeButton("关闭", null);
                            
                            AlertDialog alert = builder.create();
                            alert.show();   
                        } 
                    }
                });
                builder.setNegativeButton("不", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isShowAlert = false;
                        
                        Sound.seBtnNegative.start();
                    }
                });
                
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(s.title);
                builder.setCancelable(false);
                builder.setMessage("要消费" + String.valueOf(s.needStamina) + "体力对" + s.title +"进行挑战吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Sound.seBtnPositive.start();
                        
                        isShowAlert = false;
                        
                        // Read back from the flag setup stored, not from selectedAreaId.
                        boolean isSp = PrefDAO.isSpStage(mActivity);
                        
                        // Stamina is read again at click time and lowered by needStamina, e.g. 10
                        // − 5 leaves 5.
                        int current = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA");
                        PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA", current - s.needStamina);
                        // Each battle starts with fuel reset to the HUNT_FUEL resource value.
                        PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_FUEL", mActivity.getResources().getInteger(R.integer.HUNT_FUEL));
                        
                        // Only normal-area stages are marked as challenged.
                        if(!isSp)
                        {
                            PrefDAO.setStageChallenged(mActivity, s.id, true);
                        }
                        
                        
                        
                        // The stage id is stored before the scene switch. Special stages always go
                        // to SCENE_GAME, whatever their id.
                        PrefDAO.setValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAGE_ID", s.id);
                        
                        // 普通区域的前五关进入另一个画面
                        if (s.id > 5 || isSp)
                        {
                            ((GameViewGroup)mParent).changeToView(GameViewGroup.SCENE_GAME, StageListView.this);
                        }
                        else
                        {
                            ((GameViewGroup)mParent).changeToView(GameViewGroup.SCENE_TUTORIAL, StageListView.this);
                        }
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isShowAlert = false;
                        
                        Sound.seBtnNegative.start();
                    }
                });
                
                AlertDialog alert = builder.create();
                alert.show();
                
            }
        }
    }
}
