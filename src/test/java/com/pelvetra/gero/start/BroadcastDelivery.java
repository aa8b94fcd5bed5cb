package com.pelvetra.gero.start;

import android.content.BroadcastReceiver;
import android.content.BroadcastReceiver.PendingResult;
import android.content.Context;
import android.content.Intent;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Broadcasts delivered as Android delivers them: each delivery to a receiver finishes its own result.
 * Robolectric hands an ordered broadcast's result to the receiver when it queues the delivery, so
 * another broadcast that reached the same receiver before that delivery ran took the result over,
 * and the ordered delivery then finished a finished result ("Broadcast already finished").
 */
@Implements(BroadcastReceiver.class)
public class BroadcastDelivery extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver real;
	/** Ordered deliveries' results, in the order that their deliveries were queued. */
	private final Queue<PendingResult> queued = new ConcurrentLinkedQueue<>();
	/** A plain broadcast's result, handed over just before its delivery runs. */
	private PendingResult immediate;

	@Implementation
	protected void setPendingResult(PendingResult result) {
		if (result != null && (Boolean) ReflectionHelpers.getField(result, "mOrderedHint")) {
			queued.add(result);
		} else {
			immediate = result;
		}
		ReflectionHelpers.setField(real, "mPendingResult", result);
	}

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		PendingResult result = immediate != null ? immediate : queued.poll();
		immediate = null;
		ReflectionHelpers.setField(real, "mPendingResult", result);
		super.onReceive(context, intent, abort);
	}
}
