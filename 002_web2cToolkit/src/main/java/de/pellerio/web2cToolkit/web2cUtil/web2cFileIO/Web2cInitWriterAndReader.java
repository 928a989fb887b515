package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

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
 * Reads and writes the web2c init file: the salutation of the toolkit and the page files whose
 * device links are registered early, at start-up (file names relative to the user directory). Each
 * value is one child element of the root:
 * <pre>
 * &lt;web2cInit&gt;
 *    &lt;salutation&gt;Welcome to the web2cToolkit&lt;/salutation&gt;
 *    &lt;earlyRegistering&gt;sample.xml&lt;/earlyRegistering&gt;
 * &lt;/web2cInit&gt;
 * </pre>
 * The file is read on every call, so what the manager saves is seen at once.
 */
public class Web2cInitWriterAndReader {

	private File initFile = null;
	private String salutation = "";
	private ArrayList<String> earlyRegisteringFiles = new ArrayList<String>();

	/**
	 * @param initFilePath : path of the init file [String]
	 */
	public Web2cInitWriterAndReader(String initFilePath) {

		initFile = new File(initFilePath);
	}

	/**
	 * @return : the salutation, "" if none is set [String]
	 */
	public synchronized String getSalutationText() {

		readInitFile();
		return salutation;
	}

	/**
	 * @return : the page files to register early, in file order [ArrayList<String>]
	 */
	public synchronized ArrayList<String> getEarlyRegisteringFiles() {

		readInitFile();
		return earlyRegisteringFiles;
	}

	/**
	 * Rewrites the init file with the given values.
	 *
	 * @param salutationText : salutation [String]
	 * @param files          : page files to register early [ArrayList<String>]
	 */
	public synchronized void saveInitializationParameters(String salutationText, ArrayList<String> files) {

		Element root = new Element("web2cInit");
		root.addContent(new Element("salutation").setText(salutationText));
		for (String file : files) {
			root.addContent(new Element("earlyRegistering").setText(file));
		}
		try (OutputStream out = new FileOutputStream(initFile)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} catch (IOException e) {
			System.out.println("Error writing " + initFile.getPath() + ": " + e.getMessage());
			throw new RuntimeException("Error writing " + initFile.getPath(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private void readInitFile() {

		salutation = "";
		earlyRegisteringFiles = new ArrayList<String>();
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(initFile);
			List<Element> children = document.getRootElement().getChildren();
			Iterator<Element> iterator = children.iterator();
			while (iterator.hasNext()) {
				Element child = iterator.next();
				if (child.getName().equals("salutation")) {
					salutation = child.getText();
				} else if (child.getName().equals("earlyRegistering") && child.getTextTrim().length() > 0) {
					earlyRegisteringFiles.add(child.getTextTrim());
				}
			}
		} catch (JDOMException e) {
			System.out.println("Error parsing " + initFile.getPath() + ": " + e.getMessage());
		} catch (IOException e) {
			System.out.println("Error reading " + initFile.getPath() + ": " + e.getMessage());
		}
	}
}
