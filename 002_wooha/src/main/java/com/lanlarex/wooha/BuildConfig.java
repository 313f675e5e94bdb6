package com.lanlarex.wooha;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
