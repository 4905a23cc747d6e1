package com.solvito.util;

/**
 * Defines the basics of a Task, which has immutable useful information inside
 */
public final class Tasks {

	/**
	 * Private - cannot be instantiated
	 */
	private Tasks() {
	}

	/**
	 * A task represents something useful. An implementing class is required to know its
	 * result type
	 * 
	 * @param <T>
	 *            the type of the task
	 */
	public static abstract class Task<T> implements Runnable {

		/**
		 * Whether the task has been cancelled
		 */
		private boolean cancelled;

		/**
		 * Set to true once the process() method is about to be called, otherwise false
		 */
		private boolean started;

		/**
		 * Set to true once the onResult() method has returned, otherwise false
		 */
		private boolean completed;

		/**
		 * The result of the Task execution (if it completed normally)
		 */
		private T result;

		/**
		 * Constructor
		 */
		public Task() {
			cancelled = false;
			started = false;
			completed = false;
		}

		/**
		 * Execute the task and save the result. Run this in the background. This is called
		 * in the background on a separate thread
		 * 
		 * @return The result of the processing
		 */
		protected abstract T process();

		/**
		 * Notify the result of the 'process' method. If the process is complex, time
		 * consuming, or for some reason cannot be run here, post the task again to a
		 * Looper
		 * 
		 * @param result
		 *            The result of the process method
		 */
		protected abstract void onResult(T result);

		@Override
		public void run() {
			// started is set before process, and completed only after onResult returns. An
			// exception in either leaves completed false and propagates out of run.
			started = true;
			result = process();
			onResult(result);
			completed = true;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Task{");
			builder.append("executionComplete=");
			builder.append(completed);
			builder.append(", resultOfProcess=");
			// Null until process has returned.
			builder.append(result);
			builder.append(", cancelled=");
			builder.append(cancelled);
			builder.append(", executionStarted=");
			builder.append(started);
			builder.append("}");
			return builder.toString();
		}
	}
}
