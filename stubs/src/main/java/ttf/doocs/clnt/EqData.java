/*
 * Stand-in for EqData of the DOOCS client library (ttf.doocs.clnt), which no registry serves: the
 * container for the input and the result of a DOOCS call.
 */
package ttf.doocs.clnt;

import java.nio.charset.StandardCharsets;

/**
 * Input or result of a call. As input it holds nothing (a plain read), a value to write
 * (set(int), set(float), set(double), set(String), set_bool) or a time window for a ".HIST" read.
 * As result it holds an error (code and text), a value with its type, or a history (time stamps in
 * ms and values). Type codes are the data selectors of DataUnion, e.g. 1 INT, 2 FLOAT, 3 STRING.
 */
public class EqData {
	static final int NULL = 0;
	static final int INT = 1;
	static final int FLOAT = 2;
	static final int STRING = 3;
	static final int BOOL = 4;
	static final int STRING16 = 5;
	static final int DOUBLE = 6;
	static final int TEXT = 7;
	static final int SPECTRUM = 19;
	static final int A_FLOAT = 100;
	static final int A_TDS = 101;
	static final int A_INT = 105;
	static final int A_BYTE = 106;
	static final int A_DOUBLE = 110;

	private static final int[] TYPE_CODES = { NULL, INT, FLOAT, STRING, BOOL, STRING16, DOUBLE, TEXT,
			SPECTRUM, A_FLOAT, A_TDS, A_INT, A_BYTE, A_DOUBLE };
	private static final String[] TYPE_NAMES = { "NULL", "INT", "FLOAT", "STRING", "BOOL", "STRING16",
			"DOUBLE", "TEXT", "SPECTRUM", "A_FLOAT", "A_TDS", "A_INT", "A_BYTE", "A_DOUBLE" };

	int error;
	String errorText = "";
	int type = NULL;
	/** Numeric values; for a history one value per entry. */
	double[] values = new double[0];
	/** Text value of the STRING-like types. */
	String text = "";
	/** Time stamps in ms of a history, null for any other data. */
	long[] times;
	/** Time in ms the value belongs to. */
	long timeStamp;
	/** Time window of a history read, null if none was set. */
	time_t from;
	time_t to;

	public EqData() {
	}

	/**
	 * Empties this object: no value, no error, no time window.
	 */
	public synchronized void init() {
		error = 0;
		errorText = "";
		type = NULL;
		values = new double[0];
		text = "";
		times = null;
		timeStamp = 0;
		from = null;
		to = null;
	}

	public synchronized int error() {
		return error;
	}

	public synchronized int type() {
		return type;
	}

	public synchronized String type_string() {
		return typeName(type);
	}

	static String typeName(int typeCode) {
		for (int i = 0; i < TYPE_CODES.length; i++) {
			if (TYPE_CODES[i] == typeCode) {
				return TYPE_NAMES[i];
			}
		}
		return "UNKNOWN";
	}

	/**
	 * The type code for a name such as "INT", or -1 if there is none.
	 */
	static int typeCode(String typeName) {
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(typeName)) {
				return TYPE_CODES[i];
			}
		}
		return -1;
	}

	static boolean isText(int typeCode) {
		return typeCode == STRING || typeCode == STRING16 || typeCode == TEXT;
	}

	/**
	 * Number of elements; 1 for a scalar, the number of entries for a history.
	 */
	public synchronized int array_length() {
		if (type == NULL) {
			return 0;
		}
		return isText(type) ? 1 : values.length;
	}

	/**
	 * The whole value as text: elements are separated by blanks, history entries are written as
	 * "seconds:value". After an error this is the error text.
	 */
	public synchronized String get_string() {
		if (error != 0) {
			return errorText;
		}
		if (isText(type)) {
			return text;
		}
		StringBuilder whole = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				whole.append(' ');
			}
			whole.append(get_string(i));
		}
		return whole.toString();
	}

	public synchronized String get_string(int index) {
		if (isText(type)) {
			return index == 0 ? text : "";
		}
		if (index < 0 || index >= values.length) {
			return "";
		}
		String value = formatNumber(values[index]);
		return times == null ? value : (times[index] / 1000) + ":" + value;
	}

	private String formatNumber(double value) {
		if (type == INT || type == BOOL || type == A_INT || type == A_BYTE) {
			return String.valueOf((long) value);
		}
		if (type == DOUBLE || type == A_DOUBLE) {
			return String.valueOf(value);
		}
		return String.valueOf((float) value);
	}

	/**
	 * Numeric element i; 0 if there is none (text, error or index out of range).
	 */
	private double number(int index) {
		return index >= 0 && index < values.length ? values[index] : 0;
	}

	public synchronized int get_int() {
		return get_int(0);
	}

	public synchronized int get_int(int index) {
		return (int) number(index);
	}

	public synchronized float get_float(int index) {
		return (float) number(index);
	}

	public synchronized byte get_byte(int index) {
		return (byte) number(index);
	}

	/**
	 * Element i as a universal string: its int and float value, its time in seconds and its text.
	 */
	public synchronized dUSTR get_ustr(int index) {
		dUSTR ustr = new dUSTR();
		ustr.i1_data = get_int(index);
		ustr.f1_data = get_float(index);
		ustr.tm = (int) (get_time(index) / 1000);
		ustr.str_data = get_string(index).getBytes(StandardCharsets.UTF_8);
		return ustr;
	}

	/**
	 * Time in ms of history entry i; for other data the time of the value.
	 */
	public synchronized long get_time(int index) {
		if (times == null) {
			return timeStamp;
		}
		return index >= 0 && index < times.length ? times[index] : 0;
	}

	/**
	 * Sets the time window of the next ".HIST" read. The window is read when the call is made, so
	 * later changes to the two objects count. The two ints are not used by the stand-in.
	 */
	public synchronized void set(time_t from, time_t to, int unused1, int unused2) {
		this.from = from;
		this.to = to;
	}

	public synchronized void set(int value) {
		setNumber(INT, value);
	}

	public synchronized void set(float value) {
		setNumber(FLOAT, value);
	}

	public synchronized void set(double value) {
		setNumber(DOUBLE, value);
	}

	public synchronized void set_bool(int value) {
		setNumber(BOOL, value);
	}

	public synchronized void set(String value) {
		type = STRING;
		text = value;
		values = new double[0];
		times = null;
	}

	private void setNumber(int typeCode, double value) {
		type = typeCode;
		values = new double[] { value };
		text = "";
		times = null;
	}

	/**
	 * Prepares this object to hold an array of the given type and length, filled with zeros.
	 */
	public synchronized void allocate_array(int typeCode, int length, int unused) {
		type = typeCode;
		values = new double[length];
		text = "";
		times = null;
	}

	/**
	 * "" when this object holds neither a value nor an error, else get_string().
	 */
	@Override
	public synchronized String toString() {
		if (type == NULL && error == 0) {
			return "";
		}
		return get_string();
	}

	synchronized void setError(int code, String message) {
		init();
		error = code;
		errorText = message;
		timeStamp = System.currentTimeMillis();
	}

	synchronized void setValue(int typeCode, double[] numbers, String textValue, long[] historyTimes, long time) {
		error = 0;
		errorText = "";
		type = typeCode;
		values = numbers;
		text = textValue;
		times = historyTimes;
		timeStamp = time;
	}
}
