/*
 * Stand-in for the ads service's ad request, built by d_2.
 */
package com.google.android.gms.ads;

public class b_2 {
}
