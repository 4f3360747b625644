/*
 * Declares a static handler taking a Context and error code that performs no action.
 */
package com.zalnolor.callcall.util;

import android.content.Context;

public final class ErrorHandler {
	public static void HandleError(Context cxt, final int error_code) {
	}
}
