package de.pellerio.web2cToolkit.web2c.web2cExtension.web2cExamples;

import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;

import java.io.ByteArrayOutputStream;

/**
 * Example extension code (manifest userdocs/meanExtension.xml): the first data entry becomes the
 * mean of the first element of every monitor, in the "<value>escaped</value>" form that the
 * components read, or for a point of a history, whose monitor data are the bare escaped values, as
 * the bare escaped mean. Web2cExtensionExecutor creates a new instance for every call.
 */
public class Web2cMeanExtension {

	public int executeExtensionCode(String componentType, String[] remoteCommands, Object[] data,
			String[] monitorURIs, String[] monitorData, String[] receiverURIs,
			ByteArrayOutputStream[] receiverData, String[] actionURIs, String[] actionData) {

		Web2cASCIICharacterEscaper characterEscaper = new Web2cASCIICharacterEscaper();
		double sum = 0;
		int count = 0;
		boolean tagged = false;

		//live monitor data arrive as "<value>v0,v1,...</value><timeStamp>t</timeStamp>", values escaped
		for (int i = 0; i < monitorData.length; i++) {
			if (monitorData[i] != null) {
				tagged = monitorData[i].contains(">");
				String values = characterEscaper.decodeString(tagged ? monitorData[i].split(">")[1].split("<")[0] : monitorData[i]);
				sum += Double.valueOf(values.split(",")[0]);
				count++;
			}
		}
		if (count == 0) {
			return -1;
		}
		String mean = characterEscaper.encodeString(String.valueOf(sum / count));
		data[0] = tagged ? "<value>" + mean + "</value>" : mean;
		return 0;
	}
}
