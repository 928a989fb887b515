package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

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
 * Reads the messenger configuration file messenger.xml into three index-aligned lists: the service
 * names, and per service the names and values of its settings. Each child element of the root is a
 * service, named by its tag; each child element of a service is a setting, name = tag, value = text.
 * The Twitter service uses the settings caption (the group caption) and line ("text,format,uri"):
 * <pre>
 * &lt;messenger&gt;
 *    &lt;Twitter&gt;
 *       &lt;caption&gt;Stand-in devices&lt;/caption&gt;
 *       &lt;line&gt;Temperature ,n.nn,doocs://FACILITY/DEVICE/LOCATION/PROPERTY()&lt;/line&gt;
 *    &lt;/Twitter&gt;
 * &lt;/messenger&gt;
 * </pre>
 * A file that cannot be read or parsed gives empty lists.
 */
public class Web2cMessengerConfigReader {

	private ArrayList<String> serviceNameList = new ArrayList<String>();
	private ArrayList<ArrayList<String>> serviceConfigNameLists = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> serviceConfigValueLists = new ArrayList<ArrayList<String>>();

	/**
	 * @param messengerXml : the messenger configuration file [File]
	 */
	@SuppressWarnings("unchecked")
	public Web2cMessengerConfigReader(File messengerXml) {

		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(messengerXml);
			Iterator<Element> serviceIterator = ((List<Element>) document.getRootElement().getChildren()).iterator();
			while (serviceIterator.hasNext()) {
				Element service = serviceIterator.next();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				Iterator<Element> settingIterator = ((List<Element>) service.getChildren()).iterator();
				while (settingIterator.hasNext()) {
					Element setting = settingIterator.next();
					names.add(setting.getName());
					values.add(setting.getValue());
				}
				serviceNameList.add(service.getName());
				serviceConfigNameLists.add(names);
				serviceConfigValueLists.add(values);
			}
		} catch (JDOMException e) {
			System.out.println("Error parsing messenger file " + messengerXml.getPath() + ": " + e.getMessage());
		} catch (IOException e) {
			System.out.println("Error reading messenger file " + messengerXml.getPath() + ": " + e.getMessage());
		}
	}

	/**
	 * @return : the service names, in file order [ArrayList<String>]
	 */
	public ArrayList<String> getServiceNameList() {

		return serviceNameList;
	}

	/**
	 * @return : per service, the setting names [ArrayList<ArrayList<String>>]
	 */
	public ArrayList<ArrayList<String>> getServiceConfigNameLists() {

		return serviceConfigNameLists;
	}

	/**
	 * @return : per service, the setting values, aligned with the names [ArrayList<ArrayList<String>>]
	 */
	public ArrayList<ArrayList<String>> getServiceConfigValueLists() {

		return serviceConfigValueLists;
	}
}
