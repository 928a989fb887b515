package de.pellerio.tine.histUtils;

import de.pellerio.tine.simulation.SimulatedProperty;
import de.pellerio.tine.simulation.TineSimulation;
import de.pellerio.tine.types.FLTINT;
import de.pellerio.tine.types.NAME16I;
import de.pellerio.tine.types.NAME32I;
import de.pellerio.tine.types.NAME64I;

/**
 * Stand-in for the TINE client's archive reads (no TINE client library or archive server is
 * available here). The archive is the simulated control system itself (TineSimulation): a read
 * samples the property's values (element 0) at evenly spaced whole seconds of the requested window,
 * up to now, at most one per second and at most as many as the caller's array holds. Each read puts
 * new elements into the caller's array and returns how many; an unknown address returns the
 * negative error code (36 property, 113 device not found), text that is no number for FLTINT -20.
 */
public class THistory {

	public static int getArchivedData(String context, String server, String property, String device, int start, int stop,
			NAME16I[] out, int timeout) {
		return read(context, server, property, device, start, stop, out);
	}

	public static int getArchivedData(String context, String server, String property, String device, int start, int stop,
			NAME32I[] out, int timeout) {
		return read(context, server, property, device, start, stop, out);
	}

	public static int getArchivedData(String context, String server, String property, String device, int start, int stop,
			NAME64I[] out, int timeout) {
		return read(context, server, property, device, start, stop, out);
	}

	/**
	 * @param index array element to read (the stand-in reads element 0)
	 */
	public static int getArchivedData(String context, String server, String property, String device, int index, int start,
			int stop, FLTINT[] out, int timeout) {
		return read(context, server, property, device, start, stop, out);
	}

	/**
	 * @param server server name, null for the first server with this device and property
	 * @param start window start in s since the epoch
	 * @param stop window end in s
	 */
	private static int read(String context, String server, String property, String device, int start, int stop, Object[] out) {
		SimulatedProperty simulated = TineSimulation.find(context, server, device, property);
		if (simulated == null) {
			return -TineSimulation.status(context, server, device, property);
		}
		long end = Math.min(stop, System.currentTimeMillis() / 1000);
		int count = (int) Math.min(out.length, end - start + 1);
		for (int i = 0; i < count; i++) {
			int time = (int) (count == 1 ? end : start + Math.round((double) i * (end - start) / (count - 1)));
			Object value = simulated.valueAt(time * 1000L)[0];
			if (out instanceof FLTINT[]) {
				FLTINT element = new FLTINT();
				try {
					element.fval = value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(String.valueOf(value).trim());
				} catch (NumberFormatException e) {
					return -TineSimulation.FORMAT_MISMATCH;
				}
				element.ival = time;
				out[i] = element;
			} else if (out instanceof NAME16I[]) {
				NAME16I element = new NAME16I();
				element.name = String.valueOf(value);
				element.ival = time;
				out[i] = element;
			} else if (out instanceof NAME32I[]) {
				NAME32I element = new NAME32I();
				element.name = String.valueOf(value);
				element.ival = time;
				out[i] = element;
			} else {
				NAME64I element = new NAME64I();
				element.name = String.valueOf(value);
				element.ival = time;
				out[i] = element;
			}
		}
		return Math.max(count, 0);
	}
}
