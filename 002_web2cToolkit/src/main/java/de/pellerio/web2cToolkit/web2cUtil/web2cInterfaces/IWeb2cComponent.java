package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

import java.util.ArrayList;

/**
 * A component of a synoptic display page: its HTML and JavaScript, and its updates.
 */
public interface IWeb2cComponent {

	ArrayList<String> getHTML();

	ArrayList<String> getJavaScript();

	String getRealData();

	String getSimulatedData();
}
