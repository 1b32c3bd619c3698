package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's options. Whether GPS is used and the interval between
 * fixes govern the platform requests; address detail and coordinate type are kept as given, the
 * platform's coordinates being passed on unchanged.
 */
public class LocationClientOption {

	boolean mOpenGps;
	String mAddrType;
	String mCoorType;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
