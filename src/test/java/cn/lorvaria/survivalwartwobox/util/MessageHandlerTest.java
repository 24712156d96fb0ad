/*
 * Checks that a HandlerMission sent from a worker thread through a MessageHandler bound to the
 * main looper has its exec() run on that looper, and only once the looper is idled. join() ensures
 * the message has been sent before the first check, and the null result there shows it is still
 * queued until idle() runs it.
 */
package cn.lorvaria.survivalwartwobox.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

	@Test
	public void missionFromAWorkerThreadRunsOnTheMainLooperWhenItIdles() throws Exception {
		final MessageHandler handler = new MessageHandler(Looper.getMainLooper());
		final AtomicReference<Looper> ranOn = new AtomicReference<Looper>();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						ranOn.set(Looper.myLooper());
					}
				};
				handler.sendMessage(message);
			}
		});
		worker.start();
		worker.join();
		assertNull(ranOn.get());

		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper(), ranOn.get());
	}
}
