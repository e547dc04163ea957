/*
 * Listener that detaches itself from the given task's finish signal when that signal fires.
 */
package app.gl.fade;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.LoadTask;

public final class TaskFinishUnsubscriber implements EventListener<Event> {
	final LoadTask task;

	TaskFinishUnsubscriber(LoadTask task) {
		this.task = task;
	}

	@Override
	public void onEvent(Event e) {
		this.task.onFinishSignal.remove(this);
	}
}
