package com.melviren.fuelPushManager;

public final class BuildConfig {
	   public final static boolean DEBUG = true;
	}
