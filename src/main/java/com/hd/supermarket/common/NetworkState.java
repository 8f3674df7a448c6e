/*
 * Holds the application's online state as two flags: network reachability and a user-chosen
 * offline mode. Both setters pass through fireIfChanged, which notifies the registered listeners
 * only when the combined value differs from the last value sent. The class is static only, and
 * listeners run on whichever thread called the setter.
 */
package com.hd.supermarket.common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 运行时网络状态（脱机模式）。
 */
public class NetworkState {

	private NetworkState() {
	}

	/**
	 * 网络当前是否可达，默认在线。
	 */
	private static volatile boolean online = true;

	/**
	 * 用户是否手动选择脱机模式，默认 false。
	 */
	private static volatile boolean manualOffline = false;

	/**
	 * 上一次触发给监听者的状态——用于 {@link #fireIfChanged()} 边沿检测。
	 */
	private static volatile boolean lastFired = true;

	/**
	 * 在线状态变化监听器。
	 */
	private static final CopyOnWriteArrayList<StateListener> LISTENERS
			= new CopyOnWriteArrayList<>();

	/**
	 * 当前是否在线：网络可达且未手动脱机。
	 */
	public static boolean isOnline() {
		// For example, reachable but manually offline gives false.
		return online && !manualOffline;
	}

	/**
	 * 写入网络当前是否可达，状态变化时通知所有 StateListener。
	 */
	public static void setOnline(boolean online) {
		NetworkState.online = online;
		fireIfChanged();
	}

	/**
	 * 用户是否手动切换到脱机模式。
	 */
	public static boolean isManualOffline() {
		return manualOffline;
	}

	/**
	 * 用户切换脱机/在线模式。状态变化即通知监听者。
	 */
	public static void setManualOffline(boolean manualOffline) {
		NetworkState.manualOffline = manualOffline;
		fireIfChanged();
	}

	/**
	 * 在线状态变化监听器。
	 */
	public interface StateListener {
		void onChanged(boolean online);
	}

	public static void addListener(StateListener listener) {
		if (listener != null) {
			// A null listener is ignored, and a listener already in the list is not added twice.
			LISTENERS.addIfAbsent(listener);
		}
	}

	public static void removeListener(StateListener listener) {
		LISTENERS.remove(listener);
	}

	/**
	 * 如果当前状态与上次通知的不一致，则通知所有监听者。
	 */
	public static synchronized void fireIfChanged() {
		boolean current = isOnline();
		// For example, losing the network while already manually offline leaves the combined value
		// false, so nothing fires.
		if (current == lastFired) {
			return;
		}
		lastFired = current;
		// CopyOnWriteArrayList iterates over a snapshot, so listeners can be added or removed
		// during the callbacks.
		for (StateListener listener : LISTENERS) {
			try {
				listener.onChanged(current);
			} catch (Exception ignore) {
				// 单个 listener 抛出异常不影响其他 listener 执行
			}
		}
	}
}
