package de.pellerio.tine.client;

import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.simulation.SimulatedProperty;
import de.pellerio.tine.simulation.TineSimulation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TINE client's link to one property (no TINE client library or TINE server is
 * available here). Transfers go to the simulated control system (TineSimulation): a given input is
 * written, then the current value is read into the output. attach calls back on the link's own
 * thread at the requested interval until cancel or close.
 */
public class TLink {

	private static final AtomicInteger NEXT_LINK_ID = new AtomicInteger(1);

	/** Unique id of this link, passed to TCallback.callback. */
	public int linkId = NEXT_LINK_ID.getAndIncrement();

	/** Timeout of the last execute, or callback interval of the last attach, in ms. */
	public int devTimeout = 1000;

	private final String context;
	private final String server;
	private final String device;
	private final String property;
	private final TDataType output;
	private final TDataType input;

	private volatile int linkStatus = 0;
	private volatile long lastTimeStamp = 0;
	private volatile boolean attached = false;
	/** Held by a transfer and by a running callback, so close can wait for the callback to end. */
	private final Object callbackLock = new Object();
	private ScheduledExecutorService callbackExecutor = null;
	private volatile Thread callbackThread = null;

	/**
	 * @param devName /context/server/device (the device may contain '/')
	 * @param property property name
	 * @param out container the reads fill, or null
	 * @param in container holding the value to write, or null
	 * @param access 1 read, 2 write; a given input is written in either case
	 * @throws IllegalArgumentException if devName is not of the form /context/server/device
	 */
	public TLink(String devName, String property, TDataType out, TDataType in, short access) {
		String[] parts = devName.split("/", 4);
		if (!devName.startsWith("/") || parts.length < 4 || property == null || property.isEmpty()) {
			throw new IllegalArgumentException("not a TINE address /context/server/device/property: " + devName + "/" + property);
		}
		context = parts[1];
		server = parts[2];
		device = parts[3];
		this.property = property;
		output = out;
		input = in;
	}

	/**
	 * @param fullName /context/server/device/property
	 */
	public TLink(String fullName, TDataType out, TDataType in, short access) {
		this(fullName.substring(0, Math.max(fullName.lastIndexOf('/'), 0)), fullName.substring(fullName.lastIndexOf('/') + 1),
				out, in, access);
	}

	/**
	 * One synchronous transfer.
	 * @return 0 or the error code (36 property or 113 device not found, 20 format mismatch)
	 */
	public int execute(int timeout, boolean wait) {
		devTimeout = timeout;
		return transfer();
	}

	/**
	 * Starts callbacks with the link id.
	 * @param mode transfer mode (the stand-in always calls back at the interval)
	 * @param interval callback interval in ms
	 * @return the link id, or the negative error code (then no callbacks)
	 */
	public int attach(int mode, TCallback callback, int interval) {
		return startCallbacks(() -> callback.callback(linkId, linkStatus), interval);
	}

	/**
	 * Starts callbacks with the link.
	 * @param mode transfer mode (the stand-in always calls back at the interval)
	 * @param interval callback interval in ms
	 * @return the link id, or the negative error code (then no callbacks)
	 */
	public int attach(int mode, TLinkCallback callback, int interval) {
		return startCallbacks(() -> callback.callback(this), interval);
	}

	/** Stops the callbacks; a callback running on the link's thread is waited for. */
	public void cancel() {
		boolean wasAttached = attached;
		attached = false;
		if (callbackExecutor != null) {
			callbackExecutor.shutdown();
		}
		if (Thread.currentThread() != callbackThread) {
			synchronized (callbackLock) {
				// nothing: entering waits for a running callback
			}
		}
		if (wasAttached && TLinkFactory.getOutputDebugLevel() > 0) {
			System.out.println("[TINE] link " + linkId + " " + getFullDeviceName() + "/" + property + " cancelled");
		}
	}

	/** Same as cancel. */
	public void close() {
		cancel();
	}

	/** @return the text of an error code */
	public String getError(int code) {
		return TineSimulation.errorText(code);
	}

	/** @return the text of the last transfer's status */
	public String getLastError() {
		return TineSimulation.errorText(linkStatus);
	}

	/** @return status of the last transfer, 0 = good */
	public int getLinkStatus() {
		return linkStatus;
	}

	/** @return time of the last transfer in ms since the epoch */
	public long getLastTimeStamp() {
		return lastTimeStamp;
	}

	public TDataType getOutputDataObject() {
		return output;
	}

	/** @return /context/server/device */
	public String getFullDeviceName() {
		return "/" + context + "/" + server + "/" + device;
	}

	private int startCallbacks(Runnable callback, int interval) {
		devTimeout = interval;
		int status = transfer();
		if (status != 0) {
			return -status;
		}
		cancel();
		attached = true;
		callbackExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "TINE link " + linkId);
			thread.setDaemon(true);
			callbackThread = thread;
			return thread;
		});
		callbackExecutor.scheduleAtFixedRate(() -> {
			synchronized (callbackLock) {
				if (attached) {
					transfer();
					try {
						callback.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, Math.max(interval, 1), TimeUnit.MILLISECONDS);
		if (TLinkFactory.getOutputDebugLevel() > 0) {
			System.out.println("[TINE] link " + linkId + " " + getFullDeviceName() + "/" + property + " attached, callback every "
					+ interval + " ms");
		}
		return linkId;
	}

	private int transfer() {
		synchronized (callbackLock) {
			long now = System.currentTimeMillis();
			int status = TineSimulation.status(context, server, device, property);
			SimulatedProperty simulated = TineSimulation.find(context, server, device, property);
			if (status == 0 && input != null) {
				try {
					simulated.write(input.getElements(), now);
				} catch (NumberFormatException e) {
					status = TineSimulation.FORMAT_MISMATCH;
				}
			}
			if (status == 0 && output != null && !output.putElements(simulated.valueAt(now), (int) (now / 1000))) {
				status = TineSimulation.FORMAT_MISMATCH;
			}
			lastTimeStamp = now;
			linkStatus = status;
			return status;
		}
	}
}
