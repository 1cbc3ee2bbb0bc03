/*
 * Stand-in for the shrunk support-library map android.support.v4.d.l, which the real library does
 * not hold under this name: it hands on to the support SimpleArrayMap.
 */
package android.support.v4.d;

import android.support.v4.util.SimpleArrayMap;

public class l<K, V> extends SimpleArrayMap<K, V> {

	public l(int capacity) {
		super(capacity);
	}
}
