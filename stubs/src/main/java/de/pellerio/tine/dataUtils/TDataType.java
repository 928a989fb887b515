package de.pellerio.tine.dataUtils;

import de.pellerio.tine.definitions.TFormat;
import de.pellerio.tine.types.NAME16;
import de.pellerio.tine.types.NAME16I;
import de.pellerio.tine.types.NAME32;
import de.pellerio.tine.types.NAME32I;
import de.pellerio.tine.types.NAME48;
import de.pellerio.tine.types.NAME48I;
import de.pellerio.tine.types.NAME64;
import de.pellerio.tine.types.NAME64I;
import de.pellerio.tine.types.NAME8;
import de.pellerio.tine.types.TCompoundDataObject;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

/**
 * Stand-in for the TINE client's data container (no TINE client library is available here). It
 * wraps an array: the caller's own array, whose elements a read overwrites and a write sends, or
 * one it allocates for a size and format code. putElements and getElements are the stand-in's
 * transfer methods for TLink.
 */
public class TDataType {

	private final Object data;
	private final short format;
	/** Elements that hold data (delivered by the last read, or all given ones). */
	private int count;

	/**
	 * Container for size elements of a format.
	 * @param size element count (characters for char and text)
	 * @param format format code, see TFormat
	 */
	public TDataType(int size, short format) {
		this.format = format;
		String name = TFormat.toString(format);
		data = name.equals("null") ? null : Array.newInstance(elementType(name), size);
		count = 0;
	}

	public TDataType(char[] data) {
		this(data, "char");
		String text = new String(data);
		count = text.indexOf('\0') < 0 ? data.length : text.indexOf('\0');
	}

	public TDataType(byte[] data) {
		this(data, "byte");
	}

	public TDataType(short[] data) {
		this(data, "int16");
	}

	public TDataType(int[] data) {
		this(data, "int32");
	}

	public TDataType(float[] data) {
		this(data, "float");
	}

	public TDataType(double[] data) {
		this(data, "double");
	}

	/**
	 * @param data NAME8 .. NAME64 or NAME16I .. NAME64I elements; the array's element type gives the
	 *            format
	 */
	public TDataType(TCompoundDataObject[] data) {
		this(data, data.getClass().getComponentType().getSimpleName());
	}

	private TDataType(Object data, String formatName) {
		this.data = data;
		this.format = TFormat.valueOf(formatName);
		this.count = Array.getLength(data);
	}

	/** @return the format code */
	public short getFormat() {
		return format;
	}

	/** @return the elements that hold data, boxed (never null) */
	public synchronized Vector<Object> getVector() {
		Vector<Object> vector = new Vector<Object>();
		for (int i = 0; i < count; i++) {
			vector.add(Array.get(data, i));
		}
		return vector;
	}

	/** @return char and text: the text; else the elements separated by ", " (never null) */
	@Override
	public synchronized String toString() {
		if (data instanceof char[]) {
			return new String((char[]) data, 0, count);
		}
		StringBuilder text = new StringBuilder();
		for (Object element : getVector()) {
			text.append(text.length() > 0 ? ", " : "").append(element);
		}
		return text.toString();
	}

	/**
	 * Stand-in transfer: puts read elements into the array, converted to its format.
	 * @param elements numbers or text, as the simulated property gives them
	 * @param timeSeconds time of the value, for the integer of NAMExxI elements
	 * @return false if the elements do not fit the format (text that is no number)
	 */
	public synchronized boolean putElements(Object[] elements, int timeSeconds) {
		if (data == null) {
			return false;
		}
		int length = Array.getLength(data);
		if (data instanceof char[]) {
			StringBuilder text = new StringBuilder();
			for (Object element : elements) {
				text.append(text.length() > 0 ? ", " : "").append(element);
			}
			char[] chars = (char[]) data;
			count = Math.min(text.length(), length);
			Arrays.fill(chars, '\0');
			text.getChars(0, count, chars, 0);
			return true;
		}
		String name = TFormat.toString(format);
		try {
			int n = Math.min(elements.length, length);
			for (int i = 0; i < n; i++) {
				Array.set(data, i, convert(elements[i], name, timeSeconds));
			}
			count = n;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Stand-in transfer: the elements to write.
	 * @return numbers (boxed) or text (char: one String; NAME types: their names)
	 */
	public synchronized Object[] getElements() {
		if (data instanceof char[]) {
			return new Object[] { toString() };
		}
		Object[] elements = new Object[count];
		for (int i = 0; i < count; i++) {
			Object element = Array.get(data, i);
			elements[i] = element instanceof Number || element == null ? element : nameOf(element);
		}
		return elements;
	}

	private static String nameOf(Object element) {
		if (element instanceof NAME16I) {
			return ((NAME16I) element).name;
		} else if (element instanceof NAME32I) {
			return ((NAME32I) element).name;
		} else if (element instanceof NAME48I) {
			return ((NAME48I) element).name;
		} else if (element instanceof NAME64I) {
			return ((NAME64I) element).name;
		}
		return element.toString();
	}

	private static Object convert(Object element, String name, int timeSeconds) {
		String text = String.valueOf(element);
		double number = name.startsWith("NAME") ? 0
				: element instanceof Number ? ((Number) element).doubleValue() : Double.parseDouble(text.trim());
		switch (name) {
		case "byte":
			return (byte) Math.round(number);
		case "int16":
			return (short) Math.round(number);
		case "int32":
			return (int) Math.round(number);
		case "float":
			return (float) number;
		case "double":
			return number;
		case "NAME8":
			return new NAME8(text);
		case "NAME16":
			return new NAME16(text);
		case "NAME32":
			return new NAME32(text);
		case "NAME48":
			return new NAME48(text);
		case "NAME64":
			return new NAME64(text);
		default:
			return nameWithTime(name, text, timeSeconds);
		}
	}

	private static Object nameWithTime(String name, String text, int timeSeconds) {
		switch (name) {
		case "NAME16I":
			NAME16I name16 = new NAME16I();
			name16.name = text.length() > 16 ? text.substring(0, 16) : text;
			name16.ival = timeSeconds;
			return name16;
		case "NAME32I":
			NAME32I name32 = new NAME32I();
			name32.name = text.length() > 32 ? text.substring(0, 32) : text;
			name32.ival = timeSeconds;
			return name32;
		case "NAME48I":
			NAME48I name48 = new NAME48I();
			name48.name = text.length() > 48 ? text.substring(0, 48) : text;
			name48.ival = timeSeconds;
			return name48;
		default:
			NAME64I name64 = new NAME64I();
			name64.name = text.length() > 64 ? text.substring(0, 64) : text;
			name64.ival = timeSeconds;
			return name64;
		}
	}

	private static Class<?> elementType(String name) {
		switch (name) {
		case "char":
		case "text":
			return char.class;
		case "byte":
			return byte.class;
		case "int16":
			return short.class;
		case "int32":
			return int.class;
		case "float":
			return float.class;
		case "double":
			return double.class;
		case "NAME8":
			return NAME8.class;
		case "NAME16":
			return NAME16.class;
		case "NAME32":
			return NAME32.class;
		case "NAME48":
			return NAME48.class;
		case "NAME64":
			return NAME64.class;
		case "NAME16I":
			return NAME16I.class;
		case "NAME32I":
			return NAME32I.class;
		case "NAME48I":
			return NAME48I.class;
		default:
			return NAME64I.class;
		}
	}
}
