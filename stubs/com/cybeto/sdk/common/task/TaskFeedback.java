// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): callbacks of a publisher task.
package com.cybeto.sdk.common.task;

public interface TaskFeedback<T> {
	void onStart();

	void onResults(T result);

	void onFinish(T result);

	void onError(Exception e);

	void onCancel();
}
