/*
 * Stand-in for the pull-to-refresh list's refresh listener.
 */
package eu.erikw;

public interface d {
	void onRefresh();
}
