/*
 * Stand-in for EqCall of the DOOCS client library (ttf.doocs.clnt), which no registry serves: the
 * calls to the control system, here answered by the simulation in DoocsSimulation.
 */
package ttf.doocs.clnt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Synchronous reads and writes and monitors. A call whose input holds a value writes that value;
 * a call with an empty input or a time window reads.
 */
public class EqCall {
	/** Running monitors that this EqCall started; clear_monitor stops only these. */
	private final List<Monitor> monitors = new ArrayList<Monitor>();

	private static final class Monitor {
		final String address;
		final Timer timer;

		Monitor(String address, Timer timer) {
			this.address = address;
			this.timer = timer;
		}
	}

	public EqCall() {
	}

	/**
	 * Calls the address and puts the answer into out, replacing what it held. Returns the error
	 * code of the answer (0 = success).
	 */
	public int get(EqAdr address, EqData in, EqData out) {
		DoocsSimulation.call(address, in, out, true);
		return out.error();
	}

	/**
	 * Like get(EqAdr, EqData, EqData), with the answer in a new object.
	 */
	public EqData get(EqAdr address, EqData in) {
		EqData out = new EqData();
		get(address, in, out);
		return out;
	}

	/**
	 * Writes the input's value, if it holds one, and answers with the property's current value;
	 * its type tells the caller which value the property takes.
	 */
	public EqData set(EqAdr address, EqData in) {
		return get(address, in);
	}

	/**
	 * Starts a monitor: on its own thread, rate times per second (the first time right away), out
	 * is filled with a fresh read of the address and callback.dataCallback(out, userData) is called
	 * with the caller's own userData. The input is only used for the time window of a ".HIST"
	 * address; monitors never write. mode is not used by the stand-in. Returns 0, or the error code
	 * (then out holds the error and no monitor runs).
	 */
	public int get_monitor(EqAdr address, final EqData in, final EqData out, int mode, float rate,
			final EqCallback callback, final Object userData) {
		final EqAdr monitored = new EqAdr(address.show_adr());
		DoocsSimulation.call(monitored, in, out, false);
		if (out.error() != 0) {
			return out.error();
		}
		long periodMillis = rate > 0 ? Math.max(1L, (long) (1000 / rate)) : 1000L;
		Timer timer = new Timer("DOOCS monitor " + monitored.show_adr(), true);
		synchronized (monitors) {
			monitors.add(new Monitor(monitored.show_adr(), timer));
		}
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				DoocsSimulation.call(monitored, in, out, false);
				try {
					callback.dataCallback(out, userData);
				} catch (RuntimeException e) {
					// A failing callback must not end the monitor's timer.
					e.printStackTrace();
				}
			}
		}, 0, periodMillis);
		return 0;
	}

	/**
	 * Stops every monitor of the address that this EqCall started. Returns 0 if one was stopped, 1 if none was running.
	 */
	public int clear_monitor(EqAdr address) {
		int status = 1;
		synchronized (monitors) {
			for (Iterator<Monitor> i = monitors.iterator(); i.hasNext();) {
				Monitor monitor = i.next();
				if (monitor.address.equalsIgnoreCase(address.show_adr())) {
					monitor.timer.cancel();
					i.remove();
					status = 0;
				}
			}
		}
		return status;
	}
}
