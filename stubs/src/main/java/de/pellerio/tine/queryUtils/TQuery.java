package de.pellerio.tine.queryUtils;

import de.pellerio.tine.simulation.SimulatedProperty;
import de.pellerio.tine.simulation.TineSimulation;

/**
 * Stand-in for the TINE client's server queries (no TINE client library or TINE server is
 * available here). Answers come from the simulated control system's table (TineSimulation).
 */
public class TQuery {

	/**
	 * @return one entry with format, size and description, null if the property is unknown
	 */
	public static TPropertyQuery[] getPropertyInformation(String context, String server, String device, String property,
			int timeout) {
		SimulatedProperty simulated = TineSimulation.find(context, server, device, property);
		if (simulated == null) {
			return null;
		}
		TPropertyQuery query = new TPropertyQuery();
		query.prpFormat = simulated.format;
		query.prpFormatIn = simulated.format;
		query.prpSize = simulated.size;
		query.prpSizeIn = simulated.size;
		query.prpDescription = simulated.description;
		return new TPropertyQuery[] { query };
	}

	/** @return the devices of a server, null if the server is unknown */
	public static String[] getDeviceNames(String context, String server) {
		return TineSimulation.deviceNames(context, server);
	}

	/** @return the properties of a device, null if the device is unknown */
	public static String[] getDeviceProperties(String context, String server, String device, int timeout) {
		return TineSimulation.devicePropertyNames(context, server, device);
	}
}
