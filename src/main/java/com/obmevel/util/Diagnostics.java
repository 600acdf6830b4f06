package com.obmevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Console diagnostics: time-stamped lines on System.out (errors on System.err), start/end
 * timings and short waits. The debug flag is the system property "wallcooler.debug".
 */
public class Diagnostics
{
	private static final boolean enabled = Boolean.getBoolean("wallcooler.debug");

	private static String prefix()
	{
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + Thread.currentThread().getName() + "] ";
	}

	public static void log(String msg)
	{
		System.out.println(prefix() + msg);
	}

	public static void error(String msg)
	{
		System.err.println(prefix() + msg);
	}

	public static void logStart(String label, long startMs)
	{
		log(label);
	}

	public static void logEnd(String label, long startMs)
	{
		log(label + " (" + elapsed(startMs) + " ms)");
	}

	/**
	 * Waits ms milliseconds; an interrupt ends the wait and keeps the interrupt flag.
	 */
	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(Math.max(ms, 0));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits the given seconds plus milliseconds.
	 */
	public static void sleep(int seconds, int millis)
	{
		sleep(seconds * 1000 + millis);
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static long now()
	{
		return System.currentTimeMillis();
	}

	public static long elapsed(long t)
	{
		return now() - t;
	}

	/**
	 * When enabled, logs the used memory and the thread count.
	 */
	public static void refresh()
	{
		if (!enabled) return;
		Runtime rt = Runtime.getRuntime();
		long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
		log("Memory used: " + usedMb + " MB, Threads: " + Thread.activeCount());
	}
}
