package org.strongswan.android.newui;

import android.os.AsyncTask;

/**
 * Runs a TaskListener's work: onTaskPrepare on the main thread, onTaskRunning on a background
 * thread, then onTaskResult with what it returned on the main thread.
 */
public class BaseTask extends AsyncTask<Object, Object, Object> {

	public interface TaskListener {
		void onTaskPrepare(int taskCode, Object attachData);

		Object onTaskRunning(int taskCode, Object attachData);

		void onTaskProgress(int taskCode, Object[] data);

		void onTaskResult(int taskCode, Object result);

		void onTaskCancelled(int taskCode);
	}

	/** run() takes no task code or data: the listener is handed 0 and null. */
	private static final int TASK_CODE = 0;

	private final TaskListener mListener;

	private BaseTask(TaskListener listener) {
		mListener = listener;
	}

	public static BaseTask run(TaskListener listener) {
		BaseTask task = new BaseTask(listener);
		task.execute();
		return task;
	}

	@Override
	protected void onPreExecute() {
		mListener.onTaskPrepare(TASK_CODE, null);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return mListener.onTaskRunning(TASK_CODE, null);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		mListener.onTaskProgress(TASK_CODE, values);
	}

	@Override
	protected void onPostExecute(Object result) {
		mListener.onTaskResult(TASK_CODE, result);
	}

	@Override
	protected void onCancelled() {
		mListener.onTaskCancelled(TASK_CODE);
	}
}
