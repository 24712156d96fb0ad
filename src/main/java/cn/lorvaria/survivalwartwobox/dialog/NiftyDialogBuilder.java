/*
 * A Dialog subclass whose constructor only hands the context on to Dialog.
 */
package cn.lorvaria.survivalwartwobox.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 带弹出效果的提示窗口
 */
public class NiftyDialogBuilder extends Dialog {

	public NiftyDialogBuilder(Context context) {
		super(context);
	}
}
