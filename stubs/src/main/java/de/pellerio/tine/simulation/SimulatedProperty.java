package de.pellerio.tine.simulation;

import de.pellerio.tine.definitions.TFormat;

import java.util.TreeMap;

/**
 * One property of the simulated TINE control system (stand-in for a property of a real TINE
 * server, which is not available here). Its value at a time is the last value written before that
 * time plus the property's simulated signal, so reads, monitors and archive reads all see the same
 * values. Numeric elements come as Long (byte, int16, int32) or Double (float, double); text
 * formats (char, text, NAMExx) as String, char and text as one String of at most size characters.
 */
public class SimulatedProperty {

	/** Frames per second of a "video" signal; its value counts the frames. */
	public static final int FRAMES_PER_SECOND = 10;

	public final String context;
	public final String server;
	public final String device;
	public final String property;
	public final short format;
	public final int size;
	public final String description;
	/** Signal kind: const, sine, ramp or video. */
	public final String signal;
	/** First and second signal parameter (amplitude and period in s; for video width and height). */
	public final double signalParameter1;
	public final double signalParameter2;

	/** Written values by write time; the initial value is stored at Long.MIN_VALUE. */
	private final TreeMap<Long, Object[]> writes = new TreeMap<Long, Object[]>();

	SimulatedProperty(String address, String formatName, int size, String signalSpecification,
			String description, String initialValue) {
		String[] parts = address.substring(1).split("/");
		if (!address.startsWith("/") || parts.length < 4) {
			throw new IllegalArgumentException("address is not /context/server/device/property: " + address);
		}
		context = parts[0];
		server = parts[1];
		device = address.substring(context.length() + server.length() + 3, address.lastIndexOf('/'));
		property = address.substring(address.lastIndexOf('/') + 1);
		format = TFormat.valueOf(formatName);
		if (format == -1) {
			throw new IllegalArgumentException("unknown format " + formatName + " of " + address);
		}
		this.size = size;
		this.description = description;
		String[] signalParts = signalSpecification.trim().split("\\s+");
		signal = signalParts[0];
		signalParameter1 = signalParts.length > 1 ? Double.parseDouble(signalParts[1]) : 0;
		signalParameter2 = signalParts.length > 2 ? Double.parseDouble(signalParts[2]) : 0;
		Object[] initial = new Object[elementCount()];
		for (int i = 0; i < initial.length; i++) {
			initial[i] = initialValue;
		}
		writes.put(Long.MIN_VALUE, convert(initial, new Object[initial.length]));
	}

	/** @return whether the property holds text (char, text, NAMExx) rather than numbers */
	public boolean isText() {
		String name = TFormat.toString(format);
		return name.equals("char") || name.equals("text") || name.startsWith("NAME");
	}

	/**
	 * The value at a time.
	 * @param timeMillis time in ms since the epoch
	 * @return one element per array element (char and text: one String)
	 */
	public synchronized Object[] valueAt(long timeMillis) {
		Object[] base = writes.floorEntry(timeMillis).getValue();
		Object[] value = new Object[base.length];
		String name = TFormat.toString(format);
		boolean text = isText();
		boolean integral = name.equals("byte") || name.equals("int16") || name.equals("int32");
		for (int i = 0; i < base.length; i++) {
			if (text) {
				value[i] = base[i];
			} else {
				double number = ((Number) base[i]).doubleValue() + signalAt(timeMillis, i);
				value[i] = integral ? (Object) Long.valueOf(Math.round(number)) : (Object) Double.valueOf(number);
			}
		}
		return value;
	}

	/**
	 * Stores a written value from now on; elements beyond the written ones keep their value.
	 * @param elements written elements (numbers or text)
	 * @param timeMillis write time in ms
	 * @throws NumberFormatException if text is written to a numeric property and does not parse
	 */
	public synchronized void write(Object[] elements, long timeMillis) {
		Object[] base = writes.lastEntry().getValue().clone();
		writes.put(timeMillis, convert(elements, base));
	}

	/**
	 * Number of the video frame at a time (counts FRAMES_PER_SECOND per second).
	 * @param timeMillis time in ms
	 * @return frame number
	 */
	public static long frameNumber(long timeMillis) {
		return (timeMillis * FRAMES_PER_SECOND / 1000) % 1000000;
	}

	private int elementCount() {
		String name = TFormat.toString(format);
		return (name.equals("char") || name.equals("text")) ? 1 : size;
	}

	/** Puts elements, converted to the property's kind, into base; returns base. */
	private Object[] convert(Object[] elements, Object[] base) {
		for (int i = 0; i < elements.length && i < base.length; i++) {
			if (isText()) {
				String text = String.valueOf(elements[i]);
				base[i] = (TFormat.toString(format).startsWith("NAME") || text.length() <= size) ? text : text.substring(0, size);
			} else if (elements[i] instanceof Number) {
				base[i] = Double.valueOf(((Number) elements[i]).doubleValue());
			} else {
				base[i] = Double.valueOf(String.valueOf(elements[i]).trim());
			}
		}
		return base;
	}

	private double signalAt(long timeMillis, int element) {
		double phase = timeMillis / 1000.0 / (signalParameter2 > 0 ? signalParameter2 : 1) + (double) element / size;
		if (signal.equals("sine")) {
			return signalParameter1 * Math.sin(2 * Math.PI * phase);
		} else if (signal.equals("ramp")) {
			return signalParameter1 * (phase - Math.floor(phase));
		} else if (signal.equals("video")) {
			return frameNumber(timeMillis);
		}
		return 0;
	}

	/** @return the address /context/server/device/property */
	@Override
	public String toString() {
		return "/" + context + "/" + server + "/" + device + "/" + property;
	}
}
