/* Stand-in for Umeng push's PushAgent: there is no push service here, so starting it does nothing. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent();
	}

	public void onAppStart() {
	}
}
