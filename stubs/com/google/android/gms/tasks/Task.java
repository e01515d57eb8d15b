// Stands in for Play services' Task: a result (or failure) that arrives once. Listeners are told
// on the main thread, at once if the task is already complete, else when it completes.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	Task() {
	}

	// Completes the task once and tells the waiting listeners.
	synchronized void complete(TResult result, Exception exception) {
		if (complete)
			throw new IllegalStateException("Task is already complete");
		complete = true;
		this.result = result;
		this.exception = exception;
		for (OnCompleteListener<TResult> l : listeners)
			tell(l);
		listeners.clear();
	}

	private void tell(final OnCompleteListener<TResult> listener) {
		main.post(() -> listener.onComplete(this));
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public synchronized TResult getResult() {
		if (!complete)
			throw new IllegalStateException("Task is not yet complete");
		// A failed task's exception comes wrapped in a plain RuntimeException here, where Play
		// services wraps it in RuntimeExecutionException.
		if (exception != null)
			throw new RuntimeException(exception);
		return result;
	}

	public <X extends Throwable> TResult getResult(Class<X> type) throws X {
		Exception e = getException();
		if (type.isInstance(e))
			throw type.cast(e);
		return getResult();
	}

	public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		if (complete)
			tell(listener);
		else
			listeners.add(listener);
		return this;
	}

	/**
	 * The activity is ignored, so the listener stays registered after the activity stops, unlike
	 * Play services, which removes it then.
	 */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		return addOnCompleteListener(task -> {
			if (task.isSuccessful())
				listener.onSuccess(task.getResult());
		});
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		return addOnCompleteListener(task -> {
			if (!task.isSuccessful())
				listener.onFailure(task.getException());
		});
	}

	// The task the continuation returns, once this one is complete.
	public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation) {
		final Task<R> next = new Task<>();
		addOnCompleteListener(task -> {
			try {
				continuation.then(task).addOnCompleteListener(t -> next.complete(t.result, t.exception));
			} catch (Exception e) {
				next.complete(null, e);
			}
		});
		return next;
	}
}
