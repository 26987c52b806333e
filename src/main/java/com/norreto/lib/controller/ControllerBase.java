package com.norreto.lib.controller;

import android.app.Activity;

import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

/**
 * The controller of one screen: setup wires its view's controls; a subclass's destroy releases
 * them before calling this one.
 */
public abstract class ControllerBase {
	/**
	 * This class sets none of these fields, so a subclass's setup has to assign any it uses.
	 */
	protected Activity mActivity;
	protected IViewGroup mParent;
	protected ViewBase mView;

	public abstract void setup(Activity act, IViewGroup parent, ViewBase view);

	public void destroy() {
	}
}
