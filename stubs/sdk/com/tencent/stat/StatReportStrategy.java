package com.tencent.stat;

/** Stands in for Tencent MTA's report strategies: when collected statistics are sent. */
public enum StatReportStrategy {
	INSTANT, APP_LAUNCH
}
