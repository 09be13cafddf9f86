/*
 * A task's name, untyped args array, status, priority, message and attempt count.
 */
package app.data;

/**
 * 任务条目。
 */
public final class TaskEntry {
	public int status;
	public int priority;
	public String taskName;
	public Object[] args;
	public String message;
	public int attempts;
}
