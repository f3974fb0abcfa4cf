/*
 * Starts LockService for every broadcast this receiver gets; no action is checked, so each
 * broadcast it is registered for does the same thing.
 */
package com.quameza.clean.memory.security.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.appsmanager.LockService;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		/**
		 * lock service
		 */
		LockService.start(context);
	}
}
