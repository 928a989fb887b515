/*
 * Stand-in for the DOOCS control system behind the client library, i.e. the DOOCS servers that
 * command the devices and their archives. It is a small simulation in memory: the properties are
 * read from the data file doocs-devices.txt on the class path (its header explains the columns),
 * numeric values follow a simple simulated signal, writes are stored and the history of a property
 * is computed from the same signal and writes.
 */
package ttf.doocs.clnt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * The simulated control system. Properties are found by FACILITY/DEVICE/LOCATION/PROPERTY without
 * regard to case; protocol and host of an address are not looked at. A property name ending in
 * ".HIST" reads the history of the property without that ending.
 */
final class DoocsSimulation {
	static final int ERROR_UNKNOWN_ADDRESS = 101;
	static final int ERROR_BAD_VALUE = 102;
	static final int ERROR_NO_HISTORY = 103;

	/** At most this many history entries are returned by one read. */
	private static final int HISTORY_ENTRIES = 1000;
	/** History window used when a ".HIST" read comes without one: the last hour. */
	private static final int DEFAULT_HISTORY_SECONDS = 3600;

	private static final Map<String, Property> PROPERTIES = load("/doocs-devices.txt");

	private DoocsSimulation() {
	}

	/**
	 * One property of the table. Numeric properties: element i at time t is the set value valid
	 * at t plus the signal; text properties hold the set text.
	 */
	private static final class Property {
		String name;
		int type;
		int size;
		String signal = "const";
		double amplitude;
		double periodSeconds = 1;
		/** Set values by the time (ms) they were set; the initial value is set at Long.MIN_VALUE. */
		final NavigableMap<Long, Object> settings = new TreeMap<Long, Object>();

		synchronized Object settingAt(long time) {
			return settings.floorEntry(time).getValue();
		}

		synchronized void set(long time, Object value) {
			settings.put(time, value);
		}

		double value(long time, int index) {
			double base = (Double) settingAt(time);
			// Milliseconds into the period, exact for whole-millisecond periods, so that a ramp's
			// whole steps stay whole.
			double periodMillis = periodSeconds * 1000;
			double position = (time % periodMillis + periodMillis * index / size) % periodMillis;
			double value = base;
			if (signal.equals("sine")) {
				value = base + amplitude * Math.sin(2 * Math.PI * position / periodMillis);
			} else if (signal.equals("ramp")) {
				value = base + amplitude * position / periodMillis;
			} else if (signal.equals("noise")) {
				// The same second and element always give the same value, so reads, monitors and
				// the history agree.
				long seed = (time / 1000) * 31 + index + name.hashCode();
				value = base + amplitude * (new Random(seed).nextDouble() * 2 - 1);
			}
			if (type == EqData.INT || type == EqData.A_INT || type == EqData.BOOL || type == EqData.A_BYTE) {
				value = Math.floor(value);
			}
			return value;
		}
	}

	private static Map<String, Property> load(String resource) {
		Map<String, Property> table = new HashMap<String, Property>();
		InputStream stream = DoocsSimulation.class.getResourceAsStream(resource);
		if (stream == null) {
			System.err.println("DOOCS stand-in: " + resource + " not found on the class path");
			return table;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				try {
					String[] columns = line.split("\\|", -1);
					Property property = new Property();
					String key = key(new EqAdr(columns[0].trim()));
					property.name = key;
					property.type = EqData.typeCode(columns[1].trim());
					property.size = Integer.parseInt(columns[2].trim());
					// Column 3, the description, is for the reader of the table; no call asks for it.
					String initial = columns[4].trim();
					if (property.type <= 0 || property.size < 1) {
						throw new IllegalArgumentException("type or size");
					}
					if (EqData.isText(property.type)) {
						property.settings.put(Long.MIN_VALUE, initial);
					} else {
						property.settings.put(Long.MIN_VALUE, Double.valueOf(initial));
					}
					if (columns.length > 5 && !columns[5].trim().isEmpty()) {
						String[] signal = columns[5].trim().split("\\s+");
						property.signal = signal[0].toLowerCase(Locale.ROOT);
						property.amplitude = signal.length > 1 ? Double.parseDouble(signal[1]) : 0;
						property.periodSeconds = signal.length > 2 ? Double.parseDouble(signal[2]) : 1;
					}
					table.put(key, property);
				} catch (RuntimeException e) {
					System.err.println("DOOCS stand-in: " + resource + " line " + lineNumber + " skipped: " + e);
				}
			}
		} catch (IOException e) {
			System.err.println("DOOCS stand-in: cannot read " + resource + ": " + e);
		}
		return table;
	}

	private static String key(EqAdr address) {
		return (address.facility() + "/" + address.device() + "/" + address.location() + "/"
				+ address.property()).toUpperCase(Locale.ROOT);
	}

	/**
	 * Answers one call. A plain read fills out with the current value; an input holding a value
	 * writes it first (unless writing is false); a ".HIST" address gives the history for the
	 * input's time window. An unknown address gives an error.
	 */
	static void call(EqAdr address, EqData in, EqData out, boolean writing) {
		String key = key(address);
		long now = System.currentTimeMillis();
		if (key.endsWith(".HIST")) {
			Property property = PROPERTIES.get(key.substring(0, key.length() - ".HIST".length()));
			if (property == null) {
				out.setError(ERROR_UNKNOWN_ADDRESS, "unknown address: " + address.show_adr());
			} else if (EqData.isText(property.type)) {
				out.setError(ERROR_NO_HISTORY, "no history for text property: " + address.show_adr());
			} else {
				readHistory(property, in, out, now);
			}
			return;
		}
		Property property = PROPERTIES.get(key);
		if (property == null) {
			out.setError(ERROR_UNKNOWN_ADDRESS, "unknown address: " + address.show_adr());
			return;
		}
		if (writing && in != null && in.type() != EqData.NULL) {
			Object value;
			if (EqData.isText(property.type)) {
				value = in.get_string();
			} else {
				try {
					value = Double.valueOf(in.get_string().trim());
				} catch (NumberFormatException e) {
					out.setError(ERROR_BAD_VALUE, "not a number for " + address.show_adr() + ": " + in.get_string());
					return;
				}
			}
			property.set(now, value);
		}
		if (EqData.isText(property.type)) {
			out.setValue(property.type, new double[0], (String) property.settingAt(now), null, now);
		} else {
			double[] values = new double[property.size];
			for (int i = 0; i < values.length; i++) {
				values[i] = property.value(now, i);
			}
			out.setValue(property.type, values, "", null, now);
		}
	}

	/**
	 * Samples the first element from the window's start to its end (at most until now) at an even
	 * step of whole seconds, so that no more than HISTORY_ENTRIES entries come back.
	 */
	private static void readHistory(Property property, EqData in, EqData out, long now) {
		long toSeconds = now / 1000;
		long fromSeconds = toSeconds - DEFAULT_HISTORY_SECONDS;
		if (in != null && in.from != null && in.to != null) {
			fromSeconds = in.from.value;
			toSeconds = Math.min(in.to.value, toSeconds);
		}
		long step = Math.max(1, (toSeconds - fromSeconds + HISTORY_ENTRIES - 1) / HISTORY_ENTRIES);
		long first = Math.floorDiv(fromSeconds + step - 1, step) * step;
		int count = first > toSeconds ? 0 : (int) ((toSeconds - first) / step + 1);
		long[] times = new long[count];
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			times[i] = (first + i * step) * 1000;
			values[i] = property.value(times[i], 0);
		}
		out.setValue(EqData.A_TDS, values, "", times, now);
	}
}
