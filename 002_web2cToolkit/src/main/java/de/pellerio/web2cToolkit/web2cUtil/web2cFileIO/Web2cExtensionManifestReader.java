/*
 * Parses the manifest once, from the constructor, into fields that the getters return unchanged.
 * parseManifest walks the root's direct children and compares each tag name with fixed names;
 * componentType, componentSize and className are overwritten, so the last occurrence wins, while
 * the other four are appended. A read, parse or number error stops the walk, so entries already
 * seen keep their values.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads the manifest of a component extension. Like the page configuration, every entry is a
 * child element of the root, never an XML attribute:
 * componentType, componentSize, className (once each) and
 * remoteCommand, action, monitor, receiver (repeatable, kept in file order).
 * The list getters never return null; a file that cannot be read gives size 0 and empty lists.
 */
public class Web2cExtensionManifestReader implements IWeb2cConstants {

	private int componentSize = 0;
	private String componentType = "";
	private String className = "";
	private ArrayList<String> remoteCommands = new ArrayList<String>();
	private ArrayList<String> actions = new ArrayList<String>();
	private ArrayList<String> monitors = new ArrayList<String>();
	private ArrayList<String> receivers = new ArrayList<String>();
	/**
	 * Empty unless parsing failed. Only one exception can end a single parse, so it holds at most
	 * one message, ending in ";".
	 */
	private String error = "";

	public Web2cExtensionManifestReader(File manifest) {
		parseManifest(manifest);
	}

	public int getComponentSize() {
		return componentSize;
	}

	public String getComponentType() {
		return componentType;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * These getters return the lists themselves, not copies, so a caller that changes a list
	 * changes the reader's state.
	 */
	public ArrayList<String> getRemoteCommands() {
		return remoteCommands;
	}

	public ArrayList<String> getActions() {
		return actions;
	}

	public ArrayList<String> getMonitors() {
		return monitors;
	}

	public ArrayList<String> getReceivers() {
		return receivers;
	}

	public String getError() {
		return error;
	}

	@SuppressWarnings("unchecked")
	private void parseManifest(File manifest) {
		SAXBuilder builder = null;
		Document doc = null;
		Element entry = null;
		String name = null;
		String value = null;

		try {
			builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(manifest);

			List<Element> entryList = doc.getRootElement().getChildren();
			Iterator<Element> entryIterator = entryList.iterator();
			while (entryIterator.hasNext()) {
				entry = entryIterator.next();
				name = entry.getName();
				// getValue joins the text of the element and all its descendants, and trim drops
				// the surrounding whitespace. For example, " 4 " becomes "4".
				value = entry.getValue().trim();

				// The names are distinct, so at most one branch matches an entry, and unknown tags
				// are ignored.
				if (name.equals("componentType")) {
					componentType = value;
				}
				if (name.equals("componentSize")) {
					// A value such as "4px" throws NumberFormatException, which is caught below;
					// entries after it are not read and componentSize keeps its previous value.
					componentSize = Integer.valueOf(value);
				}
				if (name.equals("className")) {
					className = value;
				}
				if (name.equals("remoteCommand")) {
					remoteCommands.add(value);
				}
				if (name.equals("action")) {
					actions.add(value);
				}
				if (name.equals("monitor")) {
					monitors.add(value);
				}
				if (name.equals("receiver")) {
					receivers.add(value);
				}
			}
		} catch (JDOMException e) {
			error += "[Extension manifest parser] Error parsing extension manifest " + manifest.getPath() + ";";
			System.out.println(error);
		} catch (IOException e) {
			error += "[Extension manifest reader] Error reading extension manifest " + manifest.getPath() + ";";
			System.out.println(error);
		} catch (NumberFormatException e) {
			error += "[Extension manifest parser] componentSize is not a number in " + manifest.getPath() + ";";
			System.out.println(error);
		}
	}
}
