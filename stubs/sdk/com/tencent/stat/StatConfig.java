package com.tencent.stat;

/** Stands in for Tencent MTA's settings: keeps what the app sets. */
public class StatConfig {

	static boolean sDebugEnable;
	static boolean sAutoExceptionCaught;
	static StatReportStrategy sStrategy = StatReportStrategy.APP_LAUNCH;

	public static void setDebugEnable(boolean debugEnable) {
		sDebugEnable = debugEnable;
	}

	public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
		sAutoExceptionCaught = autoExceptionCaught;
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
		sStrategy = strategy;
	}
}
