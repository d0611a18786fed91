/*
 * Runs one configuration update; controller must be assigned before run.
 */
package de.meldalio.mds.mbp.controller.configuration;

class ConfigurationUpdateRunnable implements Runnable {

	ConfigurationController controller;

	@Override
	public void run() {
		controller.updateConfiguration();
	}

}
