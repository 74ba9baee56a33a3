/*
 * Holds the app's shared executors: a disk executor, a scheduled network pool and a main-thread
 * executor that posts to a Handler on the main Looper. getDefault() returns one shared instance,
 * built with the no-argument constructor; the three-argument constructor takes any other
 * executors. RxJava Schedulers over the network and disk executors are created on first request
 * and then reused.
 */
package com.talrevo.mm.app;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppExecutors {

	private ExecutorService diskIO;

	private ScheduledExecutorService networkIO;

	private ScheduleExecutor mainThreadIO;

	/**
	 * Each stays null until its getter below is first called.
	 */
	private Scheduler subscribeScheduler;
	private Scheduler diskIoScheduler;

	private static Singleton<AppExecutors> INSTANCE = new Singleton<AppExecutors>() {
		@Override
		protected AppExecutors create() {
			return new AppExecutors();
		}
	};

	public static AppExecutors getDefault() {
		return INSTANCE.get();
	}

	public AppExecutors() {
		// The single-thread disk executor runs disk tasks one at a time, in the order they were
		// submitted; the network pool keeps four threads.
		this(Executors.newSingleThreadExecutor(), Executors.newScheduledThreadPool(4), new MainThreadExecutor());
	}

	public AppExecutors(ExecutorService diskIO, ScheduledExecutorService networkIO, ScheduleExecutor mainThreadIO) {
		this.diskIO = diskIO;
		this.networkIO = networkIO;
		this.mainThreadIO = mainThreadIO;
	}

	public ExecutorService diskIO() {
		return diskIO;
	}

	public ScheduledExecutorService networkIO() {
		return networkIO;
	}

	public ScheduleExecutor mainThreadIO() {
		return mainThreadIO;
	}

	public Scheduler getSubscribeScheduler() {
		if (subscribeScheduler == null) {
			// Both scheduler getters lock on AppExecutors.class, so they and every instance share
			// one lock. The second null check stops two threads that both passed the first check
			// from each creating a scheduler.
			synchronized (AppExecutors.class) {
				if (subscribeScheduler == null) {
					subscribeScheduler = new ExecutorScheduler(networkIO, false);
				}
			}
		}
		return subscribeScheduler;
	}

	public Scheduler getDiskIoScheduler() {
		if (diskIoScheduler == null) {
			synchronized (AppExecutors.class) {
				if (diskIoScheduler == null) {
					diskIoScheduler = new ExecutorScheduler(diskIO, false);
				}
			}
		}
		return diskIoScheduler;
	}

	/**
	 * Runs work on the main thread by posting it to a Handler bound to the main Looper. A delayed
	 * command can be cancelled with removeCallbacks before it runs.
	 */
	private static class MainThreadExecutor implements ScheduleExecutor {
		Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(@NonNull Runnable command) {
			handler.post(command);
		}

		@Override
		public void executeDelay(@NonNull Runnable command, long delayMilliSeconds) {
			handler.postDelayed(command, delayMilliSeconds);
		}

		@Override
		public void removeCallbacks(Runnable command){
			handler.removeCallbacks(command);
		}

		@Override
		public void addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler) {
			// Adds to the queue of the calling thread's looper
			Looper.myQueue().addIdleHandler(idleHandler);
		}
	}

	public interface ScheduleExecutor extends Executor {
		void executeDelay(@NonNull Runnable command, long delayMilliSeconds);

		void removeCallbacks(Runnable command);

		void addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler);
	}
}
