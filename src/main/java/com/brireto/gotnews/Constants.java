package com.brireto.gotnews;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide constants. The badWebsites reference is final, but the set itself stays mutable.
 */
public class Constants {

	// main app logging tag
	public static final String AppTag = "GoTNews";
	
	// logging level for the app
	public static final LoggingLevel AppLogLevel = LoggingLevel.DEBUG;
	
	// ID to be used with notifications
	public static final int notificationID = 1;
	
	// number of tabs used
	public static final int tabsLength = 5;
	
	// TODO: fill this
	public static final Set<String> badWebsites = new HashSet<String>();
	
	
	public static void initializeBadWebsites() {		
	}
}
