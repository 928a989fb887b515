/*
 * Stand-in for EqAdr of the DOOCS client library (ttf.doocs.clnt), which no registry serves: a
 * control-system address of the form protocol://host:port/FACILITY/DEVICE/LOCATION/PROPERTY.
 */
package ttf.doocs.clnt;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A DOOCS address. The last four "/"-separated fields are facility, device, location and property;
 * whatever comes before them (after an optional "protocol:") is the host with an optional port. A
 * string with fewer than four fields fills facility, device and location from the left. Examples:
 * "TEST/LxSineGen/SineGen0/Sine", "tango://host.example:123/TEST/LxSineGen/SineGen0/Sine",
 * "/TEST/LxSineGen/SineGen0/Sine.HIST".
 */
public class EqAdr {
	private static final Pattern PROTOCOL = Pattern.compile("[A-Za-z][A-Za-z0-9_+.-]*");
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9][A-Za-z0-9.-]*");
	private static final Pattern PORT = Pattern.compile("[0-9]+");
	private static final Pattern NAME = Pattern.compile("[^\\s/:]*");

	/** null when the address names no protocol. */
	private String protocol;
	private String host = "";
	private String port = "";
	private String facility = "";
	private String device = "";
	private String location = "";
	private String property = "";

	public EqAdr() {
	}

	public EqAdr(String address) {
		set_adr(address);
	}

	/**
	 * Sets this address from the given text; nothing of the earlier address is kept.
	 */
	public void adr(String address) {
		set_adr(address);
	}

	/**
	 * Sets this address from the given text; nothing of the earlier address is kept.
	 */
	public void set_adr(String address) {
		EqAdr parsed = parse(address);
		protocol = parsed.protocol;
		host = parsed.host;
		port = parsed.port;
		facility = parsed.facility;
		device = parsed.device;
		location = parsed.location;
		property = parsed.property;
	}

	/**
	 * Merges a partial address into this one. A protocol or host in the pattern replaces this
	 * address's; of the four name fields, an empty one keeps this address's field, one starting
	 * with "." is appended to it and any other replaces it. For example "//L/" merged into
	 * "TEST/LxSineGen/SineGen0/Sine" gives "TEST/LxSineGen/L/Sine", and "///.pAdd" gives
	 * "TEST/LxSineGen/SineGen0/Sine.pAdd".
	 */
	public void merge(String pattern) {
		EqAdr parsed = parse(pattern);
		if (parsed.protocol != null) {
			protocol = parsed.protocol;
		}
		if (!parsed.host.isEmpty() || !parsed.port.isEmpty()) {
			host = parsed.host;
			port = parsed.port;
		}
		facility = mergeField(facility, parsed.facility);
		device = mergeField(device, parsed.device);
		location = mergeField(location, parsed.location);
		property = mergeField(property, parsed.property);
	}

	private static String mergeField(String base, String pattern) {
		if (pattern.isEmpty()) {
			return base;
		}
		if (pattern.startsWith(".")) {
			return base + pattern;
		}
		return pattern;
	}

	public String protocol() {
		return protocol == null ? "" : protocol;
	}

	public String host() {
		return host;
	}

	public String facility() {
		return facility;
	}

	public String device() {
		return device;
	}

	public String location() {
		return location;
	}

	public String property() {
		return property;
	}

	/**
	 * The full address, e.g. "tango://host.example:123/TEST/LxSineGen/SineGen0/Sine" or
	 * "TEST/LxSineGen/SineGen0/Sine".
	 */
	public String show_adr() {
		StringBuilder text = new StringBuilder();
		if (protocol != null) {
			text.append(protocol).append(':');
		}
		if (!host.isEmpty() || !port.isEmpty()) {
			text.append("//").append(host);
			if (!port.isEmpty()) {
				text.append(':').append(port);
			}
			text.append('/');
		}
		text.append(facility).append('/').append(device).append('/').append(location).append('/').append(property);
		return text.toString();
	}

	@Override
	public String toString() {
		return show_adr();
	}

	/**
	 * Checks the syntax: a protocol, if given, is a name; a host, if given, is a host name with an
	 * optional port from 0 to 65535 (a port needs a host); there are at most four name fields,
	 * without blanks or ":". Empty name fields are allowed, since merge patterns use them.
	 */
	public static boolean isValidAdr(String address) {
		if (address == null) {
			return false;
		}
		String rest = address;
		String protocolText = protocolOf(address);
		if (protocolText != null) {
			if (!PROTOCOL.matcher(protocolText).matches()) {
				return false;
			}
			rest = address.substring(protocolText.length() + 1);
		}
		String[] fields = rest.split("/", -1);
		int nameStart = Math.max(0, fields.length - 4);
		String hostText = String.join("/", Arrays.copyOfRange(fields, 0, nameStart)).replaceAll("^/+", "");
		if (hostText.contains("/")) {
			return false;
		}
		if (!hostText.isEmpty()) {
			String[] hostAndPort = hostText.split(":", -1);
			if (hostAndPort.length > 2 || !HOST.matcher(hostAndPort[0]).matches()) {
				return false;
			}
			if (hostAndPort.length == 2 && (!PORT.matcher(hostAndPort[1]).matches()
					|| hostAndPort[1].length() > 5 || Integer.parseInt(hostAndPort[1]) > 65535)) {
				return false;
			}
		}
		for (int i = nameStart; i < fields.length; i++) {
			if (!NAME.matcher(fields[i]).matches()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text before the first ":" if that ":" comes before the first "/" and is not followed by
	 * a port number (":123/" is an empty host with a port); otherwise null.
	 */
	private static String protocolOf(String address) {
		int colon = address.indexOf(':');
		int slash = address.indexOf('/');
		if (colon < 0 || (slash >= 0 && slash < colon)) {
			return null;
		}
		String after = slash < 0 ? address.substring(colon + 1) : address.substring(colon + 1, slash);
		if (!after.isEmpty() && PORT.matcher(after).matches()) {
			return null;
		}
		return address.substring(0, colon);
	}

	private static EqAdr parse(String address) {
		EqAdr parsed = new EqAdr();
		String rest = address == null ? "" : address.trim();
		parsed.protocol = protocolOf(rest);
		if (parsed.protocol != null) {
			rest = rest.substring(parsed.protocol.length() + 1);
		}
		String[] fields = rest.split("/", -1);
		int nameStart = 0;
		if (fields.length > 4) {
			nameStart = fields.length - 4;
			String hostText = "";
			for (int i = 0; i < nameStart; i++) {
				if (!fields[i].isEmpty()) {
					hostText = fields[i];
				}
			}
			int colon = hostText.lastIndexOf(':');
			parsed.host = colon < 0 ? hostText : hostText.substring(0, colon);
			parsed.port = colon < 0 ? "" : hostText.substring(colon + 1);
		} else if (fields.length == 1 && fields[0].isEmpty()) {
			return parsed;
		}
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = nameStart + i < fields.length ? fields[nameStart + i] : "";
		}
		parsed.facility = names[0];
		parsed.device = names[1];
		parsed.location = names[2];
		parsed.property = names[3];
		return parsed;
	}
}
