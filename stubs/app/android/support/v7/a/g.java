/*
 * Stand-in for the shrunk support-library activity class android.support.v7.a.g, which the real
 * library does not hold under this name: it hands everything on to the support FragmentActivity.
 */
package android.support.v7.a;

import android.support.v4.app.FragmentActivity;

public class g extends FragmentActivity {
}
