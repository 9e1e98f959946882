package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TaskResultType;

/**
 * Outcome of a background task: its type and the result strings handed to the callback.
 */
public class TaskResult {

	private final TaskResultType taskResultType;
	private final String[] results;

	public TaskResult(TaskResultType taskResultType, String... results) {
		this.taskResultType = taskResultType;
		// The varargs array is kept as passed, not copied. Calling with no results gives an empty
		// array.
		this.results = results;
	}

	public TaskResultType getTaskResultType() {
		return taskResultType;
	}

	public String[] getResults() {
		// Returns the stored array itself, so any change a caller makes is seen by every other
		// holder.
		return results;
	}
}
