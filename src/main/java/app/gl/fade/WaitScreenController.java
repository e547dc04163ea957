/*
 * Shows a wait screen while load tasks from the renderer's task queue run, and reports when that
 * waiting period starts and ends. start() creates a watcher task group and subscribes to the
 * queue, so each newly added task is passed through addTask, which fades the screen in and adds
 * the task to the group. The group's start arms a 20-second timer that reports a stuck screen, and
 * the group's finish stops it and schedules a fade-out once the group has no children. startSignal
 * and finishSignal are dispatched as the started flag switches on and off.
 */
package app.gl.fade;

import kit.core.CloudTiming;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import rs.lib.mp.Lib;
import rs.lib.mp.Log;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.texture.GlRenderer;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.thread.ThreadHost;
import rs.lib.mp.thread.ThreadHosts;
import rs.lib.mp.time.Timer;

import yo.host.Host;
import yo.lib.gl.ui.screen.wait.WaitScreen;

public final class WaitScreenController {
	/**
	 * Set by start(); dispose() detaches from and cancels the watcher group only when it is true.
	 */
	private boolean watcherEnabled;
	private final GlRenderer renderer;
	private final WaitScreen waitScreen;
	/**
	 * True between onStart and onFinish; addTask checks it so startSignal goes out once per
	 * waiting period.
	 */
	private boolean started;
	/**
	 * Null until start(); addTask and the fade-out check use it, so start() must come first.
	 */
	private LoadTaskGroup watcherTask;
	private Timer watcherTimer;
	public Signal<Object> startSignal;
	public Signal<Object> finishSignal;
	public String name;
	private final EventListener<Event> onStartHandler;
	private final EventListener<Event> onFinishHandler;
	private final WaitScreen.FinishCallback finishCallback;
	private final EventListener<Object> taskAddedHandler;

	public WaitScreenController(GlRenderer renderer) {
		this.name = "empty";
		this.onStartHandler = new EventListener<Event>() {
			@Override
			public void onEvent(Event event) {
				// 20000 ms is 20 seconds; the timer is created on the group's first start and
				// reused after that.
				long repeatPeriod = 20000L;
				Timer timer = WaitScreenController.this.watcherTimer;
				if (timer == null) {
					timer = new Timer(repeatPeriod, 1);
					// Fires when the watcher task has been running for too long
					timer.onTick.add(new EventListener<Event>() {
						@Override
						public void onEvent(Event e) {
							String message = StringsKt.trimIndent("\n     WaitScreen stuck, myWatcherTask...\n     " + WaitScreenController.this.watcherTask + "\n     log...\n     " + CloudTiming.getLogText() + "\n     ");
							// In silent mode the message is only logged; with Lib.debug set the
							// tick throws; otherwise the error is reported.
							if (Lib.silent) {
								Log.i(message);
							} else {
								if (Lib.debug) {
									throw new RuntimeException(message);
								}

								CloudTiming.reportError("WaitScreen stuck", message);
							}

						}

					});
					WaitScreenController.this.watcherTimer = timer;
				}

				timer.start();
			}
		};
		this.onFinishHandler = new EventListener<Event>() {
			@Override
			public void onEvent(Event e) {
				// The timer is created by onStartHandler, so the group must have started before it
				// finishes or this throws.
				Timer timer = WaitScreenController.this.watcherTimer;
				if (timer == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					timer.stop();
					WaitScreenController.this.scheduleFadeOut();
				}
			}

		};
		this.finishCallback = new WaitScreen.FinishCallback() {
			@Override
			public void onFinish(boolean cancelled) {
				// onFinish, and with it finishSignal, runs only when the fade-out reports true.
				if (cancelled) {
					WaitScreenController.this.onFinish();
				}

			}

		};
		this.taskAddedHandler = new EventListener<Object>() {
			@Override
			public void onEvent(Object e) {
				// The queue's last task is taken as the one just added; an empty queue throws.
				final LoadTask task = WaitScreenController.this.renderer.getTaskQueue().getLastTask();
				if (task == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					// Deferred to the wait screen's thread, where a task that finished meanwhile
					// is skipped and any other gets an instant fade-in.
					WaitScreenController.this.getWaitScreen().getThreadController().enqueue(new RunnableTask() {
						@Override
						public void run() {
							if (!task.isFinished()) {
								WaitScreenController.this.addTask(task, true);
							}

						}

					});
					// That listener only removes itself once the task finishes.
					task.onFinishSignal.add(new TaskFinishUnsubscriber(task));
				}
			}

		};

		this.renderer = renderer;
		this.startSignal = new Signal<>();
		this.finishSignal = new Signal<>();

		WaitScreen waitScreen = new WaitScreen();
		// Fade in and fade out each take 0.3 seconds.
		waitScreen.setFadeIntervalSec(0.3F);
		waitScreen.setVisible(true);
		waitScreen.invalidate();
		this.waitScreen = waitScreen;
	}

	private void onStart() {
		if (this.started) {
			CloudTiming.logWarning("WaitScreenController.onStart(), already running, name=" + this.name);
		} else {
			this.started = true;
			this.startSignal.dispatch(null);
		}
	}

	public final void addTask(LoadTask task, boolean fadeInInstant) {
		// While the renderer is paused the fade-in is always instant.
		if (this.renderer.isPaused()) {
			fadeInInstant = true;
		}

		// A finished task is ignored entirely: no start signal and no fade.
		if (!task.isFinished()) {
			if (!this.started) {
				this.onStart();
			}

			if (fadeInInstant) {
				this.waitScreen.instantFadeIn();
				// The task joins the group at once; the start decision waits for the wait screen's
				// thread, where a task cancelled meanwhile is removed from the group instead.
				this.watcherTask.add(task);
				this.waitScreen.getThreadController().enqueue(new RunnableTask() {
					@Override
					public void run() {
						if (task.isCancelled()) {
							WaitScreenController.this.watcherTask.removeChild(task);
						} else {
							// Starting happens on the task's own thread, and only if the task is
							// neither finished nor already running.
							task.getThreadController().post(new Function0<Unit>() {
								@Override
								public Unit invoke() {
									if (!task.isFinished()) {
										if (!task.isRunning()) {
											task.start();
										}
									}

									return Unit.INSTANCE;
								}
							});
						}

					}

				});
			} else {
				WaitScreen.FinishCallback fadeInDone = new WaitScreen.FinishCallback() {
					@Override
					public void onFinish(boolean cancelled) {
						if (!task.isCancelled() && !task.isFinished()) {
							// After the fade-in the screen should be fully opaque; any other alpha
							// is logged with the controller's name.
							if (WaitScreenController.this.getWaitScreen().getAlpha() != 1.0F) {
								CloudTiming.logError("unexpected condition, this.name=" + WaitScreenController.this.name);
							}

							WaitScreenController.this.watcherTask.add(task);
							if (!task.isRunning()) {
								task.start();
							}
						}

						// If the task was cancelled or finished during the fade-in and the group
						// is empty, the screen fades straight back out.
						if (WaitScreenController.this.watcherTask.getChildren().size() == 0) {
							WaitScreenController.this.getWaitScreen().fadeOut(WaitScreenController.this.finishCallback);
						}

					}

				};
				this.waitScreen.fadeIn(fadeInDone);
			}

		}
	}

	private final void onFinish() {
		if (!this.started) {
			CloudTiming.logWarning("WaitScreenController.onFinish(), not running, name=" + this.name);
		} else {
			this.started = false;
			this.finishSignal.dispatch(null);
		}
	}

	public final void dispose() {
		this.waitScreen.dispose();
		// The queue listener goes first so no more tasks arrive, and the group's finish handler is
		// removed before cancel so any finish signal raised by the cancel no longer reaches it.
		this.renderer.getTaskQueue().onTaskAdded.remove(this.taskAddedHandler);
		if (this.watcherEnabled) {
			this.watcherTask.onFinishSignal.remove(this.onFinishHandler);
			this.watcherTask.cancel();
		}

		Timer timer = this.watcherTimer;
		if (timer != null) {
			if (timer.isRunning()) {
				timer.stop();
			}

			this.watcherTimer = null;
		}

	}

	public final WaitScreen getWaitScreen() {
		return this.waitScreen;
	}

	public final boolean isStarted() {
		return this.started;
	}

	private final void scheduleFadeOut() {
		ThreadHost threadHost = ThreadHosts.getMain();
		// Only the presence of a main thread host is checked; the value is not used further.
		if (threadHost == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			final ThreadController tc = getWaitScreen().getThreadController();
			// checkThread runs against the wait screen's controller before anything is posted.
			tc.checkThread();
			// Deferred through three consecutive posts before the fade-out check
			tc.post(new Function0<Unit>() {
				@Override
				public Unit invoke() {
					tc.post(new Function0<Unit>() {
						@Override
						public Unit invoke() {
							tc.post(new Function0<Unit>() {
								@Override
								public Unit invoke() {
									// A disposed screen is left alone; otherwise it fades out only
									// if no task joined the group during the three deferrals, and
									// the fade-out's callback may end the waiting period.
									if (!WaitScreenController.this.getWaitScreen().isDisposed()) {
										if (WaitScreenController.this.watcherTask.getChildren().size() == 0) {
											WaitScreenController.this.getWaitScreen().fadeOut(WaitScreenController.this.finishCallback);
										}
									}

									return Unit.INSTANCE;
								}

							});
							return Unit.INSTANCE;
						}

					});
					return Unit.INSTANCE;
				}

			});
		}
	}

	/**
	 * Must run before any addTask call or task-queue event, since both use the group created here.
	 */
	public final void start() {
		this.watcherEnabled = true;
		Host host = Host.geti();
		this.waitScreen.setLocationManager(host.getModel().getLocationManager());
		LoadTaskGroup taskGroup = new LoadTaskGroup();
		String taskName = "WatcherTask, " + taskGroup.getName();
		taskGroup.setName(taskName);
		taskGroup.setWatcher(true);
		// These handlers arm and stop the stuck timer as the group starts and finishes.
		taskGroup.onStartSignal.add(this.onStartHandler);
		taskGroup.onFinishSignal.add(this.onFinishHandler);
		this.waitScreen.setTask(taskGroup);
		this.watcherTask = taskGroup;
		// From here on every task added to the renderer's queue reaches taskAddedHandler.
		this.renderer.getTaskQueue().onTaskAdded.add(this.taskAddedHandler);
	}
}
