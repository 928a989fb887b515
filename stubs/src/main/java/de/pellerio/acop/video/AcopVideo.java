package de.pellerio.acop.video;

import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.tine.simulation.SimulatedProperty;
import de.pellerio.tine.simulation.TineSimulation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;

/**
 * Stand-in for the ACOP video bean that shows the frames of a TINE video property (no ACOP
 * library and no camera are available here). It connects to a property of the simulated TINE
 * control system whose signal is "video WIDTH HEIGHT" (see tine-devices.txt) and, once started,
 * gives as snapshot a generated RGB picture of that size: colour bars and a square that move with
 * the property's frame counter, and the counter itself in digits.
 */
public class AcopVideo extends Component {

	private static final long serialVersionUID = 1L;

	/** Segments a..g of the digits 0-9 (bit 0 = a, the top, clockwise, bit 6 = g, the middle). */
	private static final int[] DIGIT_SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private volatile SimulatedProperty source = null;
	private volatile boolean running = false;
	private final ImageDisplayer imageDisplayer = new ImageDisplayer();

	/**
	 * Connects to a video property.
	 * @throws CommonException if the address names no video property of the simulated system
	 * @throws PropertyVetoException not thrown by the stand-in
	 */
	public void setConnectionParameters(ConnectionParameters parameters) throws CommonException, PropertyVetoException {
		String name = parameters.getPropertyName();
		String[] parts = name.split("/");
		SimulatedProperty property = null;
		if (name.startsWith("/") && parts.length >= 5) {
			property = TineSimulation.find(parts[1], parts[2],
					name.substring(parts[1].length() + parts[2].length() + 3, name.lastIndexOf('/')),
					name.substring(name.lastIndexOf('/') + 1));
		}
		if (property == null || !property.signal.equals("video")) {
			throw new CommonException("no video source " + name);
		}
		source = property;
	}

	/**
	 * Starts the video; a snapshot is there right away.
	 * @throws IllegalStateException if no video source is connected
	 */
	public void start() {
		if (source == null) {
			throw new IllegalStateException("no video source connected");
		}
		running = true;
	}

	/** Stops the video; the snapshot stays the last frame. */
	public void stop() {
		running = false;
	}

	public ImageDisplayer getImageDisplayer() {
		return imageDisplayer;
	}

	/** Gives the current frame. */
	public class ImageDisplayer {

		private BufferedImage snapshot = null;
		private long snapshotFrame = -1;

		/** @return the current frame (RGB, no alpha); null before the first start */
		public synchronized BufferedImage getSnapshotImage() {
			if (running) {
				long frame = ((Number) source.valueAt(System.currentTimeMillis())[0]).longValue();
				if (frame != snapshotFrame || snapshot == null) {
					snapshot = drawFrame(frame, (int) source.signalParameter1, (int) source.signalParameter2);
					snapshotFrame = frame;
				}
			}
			return snapshot;
		}
	}

	private static BufferedImage drawFrame(long frame, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		Color[] bars = { Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK };
		int barWidth = Math.max(width / bars.length, 1);
		int shift = (int) (frame * 4 % width);
		for (int x = 0; x < width; x++) {
			graphics.setColor(bars[((x + shift) % width) / barWidth % bars.length]);
			graphics.drawLine(x, 0, x, height - 1);
		}
		int square = Math.max(height / 6, 4);
		int travel = Math.max(width - square, 1);
		int position = (int) (frame * 6 % (2 * travel));
		graphics.setColor(Color.DARK_GRAY);
		graphics.fillRect(position < travel ? position : 2 * travel - position, height / 2 - square / 2, square, square);
		graphics.setColor(Color.BLACK);
		graphics.fillRect(0, 0, width, Math.min(36, height));
		graphics.setColor(Color.WHITE);
		String digits = String.valueOf(frame);
		for (int i = 0; i < digits.length(); i++) {
			drawDigit(graphics, digits.charAt(i) - '0', 8 + i * 18, 6, 12, 24);
		}
		graphics.dispose();
		return image;
	}

	/** Draws a seven-segment digit (the stand-in needs no fonts). */
	private static void drawDigit(Graphics2D graphics, int digit, int x, int y, int width, int height) {
		int segments = DIGIT_SEGMENTS[digit];
		int half = height / 2;
		int[][] rectangles = { { x, y, width, 2 }, { x + width - 2, y, 2, half }, { x + width - 2, y + half, 2, half },
				{ x, y + height - 2, width, 2 }, { x, y + half, 2, half }, { x, y, 2, half }, { x, y + half - 1, width, 2 } };
		for (int i = 0; i < 7; i++) {
			if ((segments & (1 << i)) != 0) {
				graphics.fillRect(rectangles[i][0], rectangles[i][1], rectangles[i][2], rectangles[i][3]);
			}
		}
	}
}
