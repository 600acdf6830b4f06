package com.ixroren.wallcooler.core;

import com.obmevel.util.config.Configurable;

/**
 * A service component that WallCoolerSettings saves into its own element of the settings file.
 */
public abstract class AppComponent implements Configurable
{
	protected WallCoolerSettings getSettings()
	{
		return WallCoolerSettings.getInstance();
	}
}
