package de.pellerio.tine.simulation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for a TINE control system (its servers and their devices), which is not available
 * here: an in-memory table of simulated properties read from the data file tine-devices.txt on the
 * class path (the file's header explains its columns). The TINE client stand-ins (TLink, TQuery,
 * THistory) and the ACOP video stand-in answer from this table.
 */
public final class TineSimulation {

	public static final int SUCCESS = 0;
	/** The data does not fit the property's format (e.g. text written to a number). */
	public static final int FORMAT_MISMATCH = 20;
	/** The device exists but has no such property. */
	public static final int PROPERTY_NOT_FOUND = 36;
	/** Context, server or device is not in the table. */
	public static final int DEVICE_NOT_FOUND = 113;

	private static final List<SimulatedProperty> PROPERTIES = load("/tine-devices.txt");

	private TineSimulation() {
	}

	/**
	 * Finds a property.
	 * @param server server name, null for any server
	 * @return the property, null if the table does not hold it
	 */
	public static SimulatedProperty find(String context, String server, String device, String property) {
		for (SimulatedProperty entry : PROPERTIES) {
			if (entry.context.equals(context) && (server == null || entry.server.equals(server))
					&& entry.device.equals(device) && entry.property.equals(property)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @param server server name, null for any server
	 * @return SUCCESS, PROPERTY_NOT_FOUND or DEVICE_NOT_FOUND for an address
	 */
	public static int status(String context, String server, String device, String property) {
		if (find(context, server, device, property) != null) {
			return SUCCESS;
		}
		return devicePropertyNames(context, server, device) == null ? DEVICE_NOT_FOUND : PROPERTY_NOT_FOUND;
	}

	/** @return the device names of a server, null if the table has no such server */
	public static String[] deviceNames(String context, String server) {
		Set<String> names = new LinkedHashSet<String>();
		for (SimulatedProperty entry : PROPERTIES) {
			if (entry.context.equals(context) && entry.server.equals(server)) {
				names.add(entry.device);
			}
		}
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	/**
	 * @param server server name, null for any server
	 * @return the property names of a device, null if the table has no such device
	 */
	public static String[] devicePropertyNames(String context, String server, String device) {
		List<String> names = new ArrayList<String>();
		for (SimulatedProperty entry : PROPERTIES) {
			if (entry.context.equals(context) && (server == null || entry.server.equals(server)) && entry.device.equals(device)) {
				names.add(entry.property);
			}
		}
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	/** @return the text of a status code */
	public static String errorText(int code) {
		switch (Math.abs(code)) {
		case SUCCESS:
			return "success";
		case FORMAT_MISMATCH:
			return "data format does not fit the property";
		case PROPERTY_NOT_FOUND:
			return "property does not exist";
		case DEVICE_NOT_FOUND:
			return "device does not exist";
		default:
			return "error " + code;
		}
	}

	/** Reads the table: one property per line, fields separated by '|', '#' starts a comment line. */
	private static List<SimulatedProperty> load(String resource) {
		List<SimulatedProperty> properties = new ArrayList<SimulatedProperty>();
		InputStream in = TineSimulation.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("TINE stand-in: device table " + resource + " not on the class path");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|", 6);
				if (fields.length != 6) {
					throw new IllegalStateException("TINE stand-in: " + resource + ": not 6 fields: " + line);
				}
				properties.add(new SimulatedProperty(fields[0].trim(), fields[1].trim(), Integer.parseInt(fields[2].trim()),
						fields[3].trim(), fields[4].trim(), fields[5].trim()));
			}
		} catch (IOException e) {
			throw new IllegalStateException("TINE stand-in: cannot read " + resource, e);
		}
		return properties;
	}
}
