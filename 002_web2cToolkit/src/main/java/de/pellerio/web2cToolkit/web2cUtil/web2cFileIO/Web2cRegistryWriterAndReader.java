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
 * Reads and writes the user registry: the users allowed to log in, with their passwords. One user
 * element per user, its name and password as child elements:
 * <pre>
 * &lt;userRegistry&gt;
 *    &lt;user&gt;
 *       &lt;name&gt;operator&lt;/name&gt;
 *       &lt;password&gt;web2c&lt;/password&gt;
 *    &lt;/user&gt;
 * &lt;/userRegistry&gt;
 * </pre>
 * The file is read on every call, so a login sees at once what the manager saved.
 */
public class Web2cRegistryWriterAndReader {

	private File registryFile = null;
	private ArrayList<String> userNames = new ArrayList<String>();
	private ArrayList<String> passwords = new ArrayList<String>();
	private boolean registryReadOk = true;

	/**
	 * @param registryFilePath : path of the user registry file [String]
	 */
	public Web2cRegistryWriterAndReader(String registryFilePath) {

		registryFile = new File(registryFilePath);
	}

	/**
	 * @return : the registered user names, in file order [ArrayList<String>]
	 */
	public synchronized ArrayList<String> getUserNames() {

		readRegistryFile();
		return userNames;
	}

	/**
	 * @param userName : user name [String]
	 * @return         : the user's password, null if the user is not registered [String]
	 */
	public synchronized String getUserPassword(String userName) {

		readRegistryFile();
		int index = userNames.indexOf(userName);
		return index < 0 ? null : passwords.get(index);
	}

	/**
	 * Adds a user, or sets the password of a registered one, and rewrites the file.
	 *
	 * @param userName : user name [String]
	 * @param password : password [String]
	 */
	public synchronized void saveUserRegistryEntry(String userName, String password) {

		readRegistryFile();
		if (!registryReadOk) {
			return;
		}
		int index = userNames.indexOf(userName);
		if (index < 0) {
			userNames.add(userName);
			passwords.add(password);
		} else {
			passwords.set(index, password);
		}
		writeRegistryFile();
	}

	/**
	 * Removes a user, if registered, and rewrites the file.
	 *
	 * @param userName : user name [String]
	 */
	public synchronized void removeRegistryEntry(String userName) {

		readRegistryFile();
		if (!registryReadOk) {
			return;
		}
		int index = userNames.indexOf(userName);
		if (index >= 0) {
			userNames.remove(index);
			passwords.remove(index);
			writeRegistryFile();
		}
	}

	private void writeRegistryFile() {

		Element root = new Element("userRegistry");
		for (int i = 0; i < userNames.size(); i++) {
			Element user = new Element("user");
			user.addContent(new Element("name").setText(userNames.get(i)));
			user.addContent(new Element("password").setText(passwords.get(i)));
			root.addContent(user);
		}
		try (OutputStream out = new FileOutputStream(registryFile)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} catch (IOException e) {
			System.out.println("Error writing " + registryFile.getPath() + ": " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void readRegistryFile() {

		userNames = new ArrayList<String>();
		passwords = new ArrayList<String>();
		registryReadOk = true;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(registryFile);
			List<Element> users = document.getRootElement().getChildren("user");
			Iterator<Element> iterator = users.iterator();
			while (iterator.hasNext()) {
				Element user = iterator.next();
				userNames.add(user.getChildText("name"));
				passwords.add(user.getChildText("password"));
			}
		} catch (JDOMException e) {
			System.out.println("Error parsing " + registryFile.getPath() + ": " + e.getMessage());
			registryReadOk = false;
		} catch (IOException e) {
			System.out.println("Error reading " + registryFile.getPath() + ": " + e.getMessage());
			registryReadOk = !registryFile.exists();
		}
	}
}
