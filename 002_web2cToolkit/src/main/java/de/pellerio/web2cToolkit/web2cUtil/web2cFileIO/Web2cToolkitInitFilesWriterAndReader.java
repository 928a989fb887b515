package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes the master file of the toolkit's init files, registryDir/web2cToolkitInitFiles.xml.
 * Each child element of the root names one init file: the element name is the type, its text the file
 * name (relative to registryDir), e.g.
 * <pre>
 * &lt;web2cToolkitInitFiles&gt;
 *    &lt;Web2cInit&gt;web2cInit.xml&lt;/Web2cInit&gt;
 *    &lt;Twitter&gt;web2cTwitterInit.xml&lt;/Twitter&gt;
 *    &lt;SMTP&gt;web2cSMTPInit.xml&lt;/SMTP&gt;
 *    &lt;Logbook&gt;web2cLogbookInit.xml&lt;/Logbook&gt;
 *    &lt;UserRegistry&gt;web2cUserRegistry.xml&lt;/UserRegistry&gt;
 * &lt;/web2cToolkitInitFiles&gt;
 * </pre>
 * The file is read on every call, so a name saved through the manager is seen at once. A missing or
 * broken file gives no types and empty names.
 */
public class Web2cToolkitInitFilesWriterAndReader implements IWeb2cConstants {

	private static final String masterFileName = "web2cToolkitInitFiles.xml";
	private static final String web2cInitType = "Web2cInit";
	private static final String twitterType = "Twitter";
	private static final String smtpType = "SMTP";
	private static final String logbookType = "Logbook";
	private static final String userRegistryType = "UserRegistry";

	private File masterFile = new File(registryDir + File.separator + masterFileName);
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<String> fileNames = new ArrayList<String>();

	public String getWeb2cInitFileName() {

		return getInitFileName(web2cInitType);
	}

	public String getWeb2cTwitterInitFileName() {

		return getInitFileName(twitterType);
	}

	public String getWeb2cSMTPInitFileName() {

		return getInitFileName(smtpType);
	}

	public String getWeb2cLogbookInitFileName() {

		return getInitFileName(logbookType);
	}

	public String getWeb2cUserRegistryFileName() {

		return getInitFileName(userRegistryType);
	}

	/**
	 * @return : the types listed in the master file, in file order [String[]]
	 */
	public synchronized String[] getInitFileTypes() {

		readMasterFile();
		return types.toArray(new String[0]);
	}

	/**
	 * @param type : init file type, e.g. "SMTP" [String]
	 * @return     : file name of that type, "" if the type is not listed [String]
	 */
	public synchronized String getInitFileName(String type) {

		readMasterFile();
		int index = types.indexOf(type);
		return index < 0 ? "" : fileNames.get(index);
	}

	/**
	 * Sets the file name of a type (a new type is added at the end) and rewrites the master file.
	 *
	 * @param type     : init file type [String]
	 * @param fileName : file name relative to registryDir [String]
	 */
	public synchronized void saveInitFileName(String type, String fileName) {

		readMasterFile();
		int index = types.indexOf(type);
		if (index < 0) {
			types.add(type);
			fileNames.add(fileName);
		} else {
			fileNames.set(index, fileName);
		}
		Element root = new Element("web2cToolkitInitFiles");
		for (int i = 0; i < types.size(); i++) {
			root.addContent(new Element(types.get(i)).setText(fileNames.get(i)));
		}
		try (OutputStream out = new FileOutputStream(masterFile)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} catch (IOException e) {
			System.out.println("Error writing " + masterFile.getPath() + ": " + e.getMessage());
			throw new RuntimeException("Error writing " + masterFile.getPath(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private void readMasterFile() {

		types = new ArrayList<String>();
		fileNames = new ArrayList<String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(masterFile);
			List<Element> children = document.getRootElement().getChildren();
			Iterator<Element> iterator = children.iterator();
			while (iterator.hasNext()) {
				Element child = iterator.next();
				types.add(child.getName());
				fileNames.add(child.getTextTrim());
			}
		} catch (JDOMException e) {
			System.out.println("Error parsing " + masterFile.getPath() + ": " + e.getMessage());
		} catch (IOException e) {
			System.out.println("Error reading " + masterFile.getPath() + ": " + e.getMessage());
		}
	}
}
