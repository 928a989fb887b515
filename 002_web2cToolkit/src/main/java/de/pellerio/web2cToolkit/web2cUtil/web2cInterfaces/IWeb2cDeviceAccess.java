/*
 * Declares what the toolkit needs from a control system's devices: executing and monitoring
 * properties, their history and descriptions, an error text and an activity counter.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

/**
 * Access to the devices of a control system.
 */
public interface IWeb2cDeviceAccess {

	String getError();

	void execute(String property, boolean logMessageEnabled);

	String getMonitorData(String property);

	int registerMonitor(String property);

	void closeMonitorLink(String property);

	String getHistory(String property);

	String getActivityCounter();

	String getPropertyDescription(String property);
}
