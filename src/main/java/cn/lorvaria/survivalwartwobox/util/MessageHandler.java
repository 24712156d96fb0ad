/*
 * Runs HandlerMission callbacks on the thread of the Looper the handler was built with, so a
 * worker thread can hand UI work to that thread by putting a mission in Message.obj.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在 Handler 所在线程执行 msg.obj 中的 HandlerMission
 */
public class MessageHandler extends Handler {

	public MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages whose obj is not a HandlerMission, including a null obj, are ignored.
		if (msg.obj instanceof HandlerMission) {
			((HandlerMission) msg.obj).exec();
		}
	}

	public static interface HandlerMission {
		void exec();
	}
}
