/*
 * Boots the WallCooler service in phases. main schedules startService on a one-shot timer 500 ms
 * out. startService then sets up logging, initializes and loads the settings, pauses half a
 * second, sets up the JMX agent, and finally calls primaryStart. Each phase logs a start and an
 * end through Diagnostics, timed from its own start time. A JMX failure ends the process with
 * status 1 before the settings are started, while an IOException from loading is only printed and
 * startup goes on. The settings are reached through WallCoolerSettings.getInstance, so every
 * method here works on the same shared object.
 */
package com.ixroren.wallcooler;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.PropertyBundle;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.JMXWallCoolerAgent;

import java.io.IOException;
import java.util.logging.Level;

public class WallCoolerService
{

	/**
	 * Created on the first initJmx call and reused on later calls, so repeated initialization does
	 * not build a second agent.
	 */
	private JMXWallCoolerAgent jmxAgent = null;

	/**
	 * Returns the WallCoolerSettings instance
	 */
	public WallCoolerSettings getCoolerManager()
	{
		return WallCoolerSettings.getInstance();
	}

	public void startService()
	{
		initLogging();
		initWallCooler();
		Diagnostics.sleep(500);
		// JMX must come up before the manager starts; on failure the JVM exits with status 1 and
		// startManager is never reached.
		if (!initJmx())
			System.exit(1);

		startManager();
	}

	public void startManager()
	{
		long t1 = System.currentTimeMillis();
		Diagnostics.logStart("Start ...", t1);

		WallCoolerSettings.getInstance().primaryStart();

		Diagnostics.logEnd("Start Done.", t1);
	}

	/**
	 * Init Logging
	 */
	private void initLogging()
	{
		long t1 = System.currentTimeMillis();
		Diagnostics.logStart("Init => Logging...", t1);

		// The system properties are set only when the httpclient logger is at FINE. They route
		// commons-logging to SimpleLog with debug wire headers, and running this first in
		// startService sets them before later phases create loggers.
		final ActivityLogger logger = new ActivityLogger("org.apache.httpclient");
		if (logger.isLoggable(Level.FINE))
		{
			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
					"true");
			System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.header",
					"debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
					"debug");
		}

		Diagnostics.logEnd("Init => Logging Done.", t1);

	}

	/**
	 * initWallCooler
	 */
	private void initWallCooler()
	{
		long t1 = System.currentTimeMillis();
		Diagnostics.logStart("Init => WallCooler...", t1);

		WallCoolerSettings coolerManager = getCoolerManager();

		// init runs before load, so the settings have their starting state even when load throws.
		coolerManager.init();
		try
		{
			coolerManager.load();
		}
		catch (IOException ioe)
		{
			// The exception is only printed, and startup continues with whatever init produced.
			ioe.printStackTrace();
		}

		// Each version field falls back to "<unknown>" when the version info lacks that property.
		PropertyBundle vu = coolerManager.getVersionInfo();
		Diagnostics.log("VersionUtil: Title   => " + vu.getProperty(
				"Version-Title", "<unknown>"));
		Diagnostics.log("VersionUtil: Date    => " + vu.getProperty(
				"Version-Date", "<unknown>"));

		Diagnostics.log("VersionUtil: Copy.   => " + vu.getProperty(
				"Version-Copyright", "<unknown>"));

		Diagnostics.log("VersionUtil: Version => " + vu.getVersion());

		Diagnostics.logEnd("Init => WallCooler Done.", t1);

	}

	/**
	 * initJmx
	 */
	public boolean initJmx()
	{
		long t1 = System.currentTimeMillis();
		Diagnostics.logStart("Init => JMX...", t1);

		if (jmxAgent == null)
		{
			jmxAgent = new JMXWallCoolerAgent();
		}
		// The boolean result decides in startService whether the process continues or exits.
		boolean bInit = jmxAgent.initialize();
		if (bInit)
		{
			Diagnostics.logEnd("Init => JMX Done.", t1);
		}
		else
		{
			Diagnostics.logEnd("Init => JMX Init Failed: Abandon", t1);
		}
		return bInit;

	}

	/**
	 * Main
	 */
	public static void main(String[] args)
	{
		final WallCoolerService service = new WallCoolerService();
		// the service is started from a one-shot timer after a short delay
		final EventTimer timerJmx = new EventTimer(500L, false);
		// startService runs on the timer's callback, not on the thread that called main.
		timerJmx.addListener(new TimerListener()
		{

			@Override
			public void onTimer()
			{
				service.startService();
			}
		});

		timerJmx.start();
	}

}
