package com.lorlanix.android.ioc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings("javadoc")
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
