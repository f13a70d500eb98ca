package com.talnonor.businessobject.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Times named steps per category. Does nothing until activated; then each start/finish pair on a
 * thread adds one call, its time and its item count to the totals of its category and name.
 */
public final class Profiler {

	/**
	 * Volatile, so an activation on one thread is seen by all threads without locking. Nothing
	 * sets it back to false.
	 */
	private static volatile boolean activated = false;

	/** "category: name" to long[] {calls, total ms, max ms, items}, sorted for the summary. */
	private static final Map totals = new TreeMap();

	/** Per thread: "category: name" to the start times of unfinished steps, innermost last. */
	private static final ThreadLocal startTimes = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	private Profiler() {
	}

	public static void activate() {
		activated = true;
	}

	public static boolean isActivated() {
		return activated;
	}

	public static void start(String category, String name) {
		if (!activated) {
			return;
		}
		// Each thread has its own map, so starting a step needs no lock.
		Map started = (Map) startTimes.get();
		String key = category + ": " + name;
		List times = (List) started.get(key);
		if (times == null) {
			// A list per key lets the same step nest or recurse. Each finish pairs with the latest
			// start.
			times = new ArrayList(2);
			started.put(key, times);
		}
		times.add(Long.valueOf(System.currentTimeMillis()));
	}

	public static void finish(String category, String name) {
		finish(category, name, 0);
	}

	/**
	 * A finish without a matching start on this thread is ignored.
	 */
	public static void finish(String category, String name, int itemCount) {
		if (!activated) {
			return;
		}
		String key = category + ": " + name;
		List times = (List) ((Map) startTimes.get()).get(key);
		// This also covers a step started before activate(), whose start was never recorded.
		if (times == null || times.isEmpty()) {
			return;
		}
		// Wall-clock time: a start at 1000 and a finish at 1250 add 250 ms.
		long elapsed = System.currentTimeMillis() - ((Long) times.remove(times.size() - 1)).longValue();
		// The totals map is shared by all threads. summary() locks the same map while reading it.
		synchronized (totals) {
			long[] total = (long[]) totals.get(key);
			if (total == null) {
				// Zero-filled. The slots are calls, total ms, max ms and items.
				total = new long[4];
				totals.put(key, total);
			}
			total[0]++;
			total[1] += elapsed;
			total[2] = Math.max(total[2], elapsed);
			total[3] += itemCount;
		}
	}

	/**
	 * One line per category and name: calls, total and maximum ms, items.
	 */
	public static String summary() {
		StringBuffer summary = new StringBuffer();
		synchronized (totals) {
			for (Iterator entries = totals.entrySet().iterator(); entries.hasNext();) {
				Map.Entry entry = (Map.Entry) entries.next();
				long[] total = (long[]) entry.getValue();
				summary.append(entry.getKey()).append(" - calls: ").append(total[0]).append(", total ms: ")
						.append(total[1]).append(", max ms: ").append(total[2]).append(", items: ")
						.append(total[3]).append('\n');
			}
		}
		return summary.toString();
	}
}
