/*
 * Routes my-room menu actions to scene changes. setup only stores the activity, parent and view.
 * Each public action plays the positive button sound and asks the parent MyroomViewGroup to switch
 * to the item-table or party-edit scene, passing the current view.
 */
package com.norreto.game.controller.myroom;

import android.app.Activity;

import com.norreto.game.db.Sound;
import com.norreto.game.view.myroom.MyroomViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class MyroomViewController extends ControllerBase
{
		@Override
		public void setup(Activity act, IViewGroup parent, ViewBase view)
		{
				mActivity = act;
				mParent = parent;
				mView = view;
		}

		@Override
		public void destroy()
		{
				super.destroy();
		}

		public void onItemTableShow()
		{
				Sound.seBtnPositive.start();
				((MyroomViewGroup) mParent).changeToView(MyroomViewGroup.SCENE_MYROOM_MANAGE, mView);
		}

		public void onPartyEditShow()
		{
				Sound.seBtnPositive.start();
				((MyroomViewGroup) mParent).changeToView(MyroomViewGroup.SCENE_PARTY_EDIT, mView);
		}
}
