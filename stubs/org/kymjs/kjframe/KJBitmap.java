/* Stand-in for KJFrame's KJBitmap: the app only constructs it and never uses the object. */
package org.kymjs.kjframe;

public class KJBitmap {

	public KJBitmap() {
	}
}
