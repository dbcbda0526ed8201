package com.elrovex.clinic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.elrovex.clinic.permission.JPUSH_MESSAGE";
	}
}
