package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Web2cSection component is a container for other components and acts like a
 * kind of sub frame. It is placed relative to a reference point and provides
 * the HTML and JavaScript of all components it contains.
 */
public class Web2cSection extends Web2cComponent {

	/**
	 * All components contained in this section.
	 */
	private ArrayList<Web2cComponent> sectionsElements = new ArrayList<Web2cComponent>();

	/**
	 * A list of HTML descriptions referring to the components contained in
	 * this section.
	 */
	private ArrayList<ArrayList<String>> sectionsElementsHTML = new ArrayList<ArrayList<String>>();

	/**
	 * A list of JavaScript lines of the components contained in this section.
	 */
	private ArrayList<ArrayList<String>> sectionsElementsJavaScript = new ArrayList<ArrayList<String>>();

	/**
	 * Name of the logged in user.
	 */
	private String userName = null;
	/**
	 * The reference point given by 'x,y'.
	 */
	private String referencePoint = null;
	/**
	 * Name and path name of web2c session.
	 */
	private String web2cSession = null;
	/**
	 * All names of the components for this section composition.
	 */
	private ArrayList<String> elementsComponentNames = null;
	/**
	 * All names of component attributes for this section composition.
	 */
	private ArrayList<ArrayList<String>> elementsComponentAttributeNames = null;
	/**
	 * All values of component attributes for this section composition.
	 */
	private ArrayList<ArrayList<String>> elementsComponentAttributeValues = null;
	/**
	 * The progress (in percent) of the section composition process.
	 */
	private volatile Double[] constructionProgress = new Double[1];
	/**
	 * The application home directory.
	 */
	private String homeDir = null;

	/**
	 * The Constructor creating a Web2cSection component.
	 * 
	 * @param refId
	 *            The reference identifying this component uniquely.
	 * @param home
	 *            The systems home directory.
	 * @param lang
	 *            The language presentation flag identifying the language
	 *            environment to display texts in.
	 * @param x
	 *            The scale in x-direction.
	 * @param y
	 *            The scale in y-direction.
	 * @param names
	 *            The attribute names of this section.
	 * @param values
	 *            The attribute values of the belonging attribute names.
	 * @param elementsNames
	 *            The names of the components to be displayed in this section
	 *            sub frame.
	 * @param elementsAttributeNames
	 *            The names of the attributes, related to the names of the
	 *            components to an ArrayList.
	 * @param elementsAttributeValues
	 *            The values of the attributes, related to the names of the
	 *            components to an ArrayList.
	 * @param simulatedData
	 *            Flag to indicate whether simulated data should be created or
	 *            not.
	 * @param privilege
	 *            The flag indicating the user privilege.
	 * @param cda
	 *            The web2c common device access instance as the interface to
	 *            the devices.
	 * @param cvc
	 *            The Web2cVideoConnector instance as a common interface for
	 *            video streams on the servers.
	 * @param ch
	 *            The Web2cChatChannel instance for chat messages.
	 * @param session
	 *            The name of the session.
	 * @param refPoint
	 *            The reference point to compute the absolute position on
	 *            screen.
	 * @param name
	 *            The user name.
	 * @param access
	 *            The access mode of the client.
	 * @param progress
	 *            The progress of component composition.
	 */
	public Web2cSection(String refId, String home, int lang, double x, double y,
			ArrayList<String> names, ArrayList<String> values,
			ArrayList<String> elementsNames,
			ArrayList<ArrayList<String>> elementsAttributeNames,
			ArrayList<ArrayList<String>> elementsAttributeValues,
			boolean simulatedData, String privilege,
			Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc,
			Web2cChatChannel ch, String session, String refPoint, String name,
			String access, Double[] progress) {
		// The super constructor runs first. initComponent parses the inherited margin, size and
		// border fields, so they must hold values by then.
		super(refId, home, lang, x, y, names, values, simulatedData, privilege,
				cda, cvc, ch);

		this.componentDataSize = 0;

		this.registerMonitors(true);
		this.initSoundAndBlinking(1);

		/*
		 * Set the home directory.
		 */
		this.homeDir = home;
		/*
		 * Set the web2c session name.
		 */
		this.web2cSession = session;
		/*
		 * Set the reference point.
		 */
		this.referencePoint = refPoint;
		/*
		 * Set the user name.
		 */
		this.userName = name;
		/*
		 * The names of all components as a sub-frame.
		 */
		this.elementsComponentNames = elementsNames;
		/*
		 * A list of attributes names of all components of the subframe.
		 */
		this.elementsComponentAttributeNames = elementsAttributeNames;
		/*
		 * A list of attributes values of all components of the subframe.
		 */
		this.elementsComponentAttributeValues = elementsAttributeValues;

		/*
		 * Access mode of the client.
		 */
		this.accessMode = access;

		// The caller's array is kept as is, so progress written to element 0 during composition
		// reaches the caller through its own reference.
		this.constructionProgress = progress;

		// This must stay last. initComponent reads the reference point and the element lists
		// assigned above.
		this.initComponent();
	}

	public void initComponent() {

		int xRef = 0;
		int yRef = 0;
		int xLeft = 0;
		int yTop = 0;

		/*
		 * Change margins x and y for main frame inside page.
		 */

		xRef = Integer.valueOf(this.referencePoint.split(",")[0]);
		// The reference point must read "x,y" with integers. Without a comma, index 1 throws
		// ArrayIndexOutOfBoundsException.
		yRef = Integer.valueOf(this.referencePoint.split(",")[1]);
		// Margins must be integers followed by "px". Anything else makes Integer.valueOf throw
		// NumberFormatException.
		xLeft = Integer.valueOf(this.marginLeft.replace("px", ""));
		yTop = Integer.valueOf(this.marginTop.replace("px", ""));
		// The section is shifted by the reference point. Example: refPoint "100,50" with
		// marginLeft "10px" and marginTop "20px" gives "110px" and "70px".
		this.marginLeft = Integer.valueOf((xLeft + xRef)).toString() + "px";
		this.marginTop = Integer.valueOf((yTop + yRef)).toString() + "px";

		/*
		 * Sections with borders will overflow. Reduce frame width and height
		 * by the border width on both sides.
		 */
		if (this.borderStyle.equals("solid")) {
			// Only a "solid" border shrinks the box, by the border on both sides. Example: width
			// "200px" and borderWidth "2px" give 200 - 2*2 = "196px". The text before the first
			// 'p' must be an integer, or Integer.valueOf throws NumberFormatException.
			this.width = String
					.valueOf(Integer.valueOf(this.width.split("p")[0])
							- 2
							* Integer.valueOf(this.borderWidth.split("p")[0]))
					+ "px";
			this.height = String.valueOf(Integer
					.valueOf(this.height.split("p")[0])
					- 2
					* Integer.valueOf(this.borderWidth.split("p")[0]))
					+ "px";
		}

		/*
		 * Create all web2c components as part of section.
		 */
		this.setSectionElements(this.elementsComponentNames,
				this.elementsComponentAttributeNames,
				this.elementsComponentAttributeValues);

	}

	/**
	 * A function to get the Web2cComponents of section sub frames.
	 * 
	 * @return a copy of the list of contained components.
	 */
	public ArrayList<Web2cComponent> getComponents() {

		// The list is new, so adding to or removing from it leaves the section unchanged. The
		// components in it are the section's own instances.
		ArrayList<Web2cComponent> list = new ArrayList<Web2cComponent>();

		for (Iterator<Web2cComponent> iterator = this.sectionsElements
				.iterator(); iterator.hasNext();) {
			list.add(iterator.next());
		} // for

		return list;
	}

	@Override
	public ArrayList<String> getHTML() {
		/*
		 * All html parts for a section component.
		 */
		ArrayList<String> sectionHTML = new ArrayList<String>();

		// The div is absolutely positioned, so the child elements written inside it are placed
		// relative to the section, not the page.
		sectionHTML.add("\t\t<div id=\"" + this.id + "\" "
				+ "style=\"position:absolute; " + "left:" + this.marginLeft
				+ "; " + "top:" + this.marginTop + "; " + "width:"
				+ this.width + "; " + "height:" + this.height + "; "
				+ "background-color:" + this.backgroundColor + "; "
				+ "border-style:" + this.borderStyle + "; " + "border-width:"
				+ this.borderWidth + "; " + "border-color:"
				+ this.borderColor + "\">");

		/*
		 * Do it for all components contained in the section.
		 */
		for (Iterator<ArrayList<String>> iterator = this.sectionsElementsHTML
				.iterator(); iterator.hasNext();) {
			/*
			 * Get the HTML of a single contained component.
			 */
			ArrayList<String> htmlList = iterator.next();

			// Child HTML lines are appended in the order the components were created.
			for (Iterator<String> listIterator = htmlList.iterator(); listIterator
					.hasNext();) {
				/*
				 * HTML for a single component.
				 */
				sectionHTML.add(listIterator.next());
			} // for

		} // for

		// The closing tag must follow all child HTML so that every child stays nested in the
		// section div.
		sectionHTML.add("\t\t</div>");

		return sectionHTML;
	}

	@Override
	public ArrayList<String> getJavaScript() {

		ArrayList<String> sectionJavaScript = new ArrayList<String>();

		// A single header line marks where this section's script starts. The children's scripts
		// follow in creation order.
		sectionJavaScript.add("\t//Section: " + this.id);

		for (Iterator<ArrayList<String>> iterator = this.sectionsElementsJavaScript
				.iterator(); iterator.hasNext();) {
			/*
			 * Get java script of single components.
			 */
			ArrayList<String> scriptList = iterator.next();

			for (Iterator<String> scriptIterator = scriptList.iterator(); scriptIterator
					.hasNext();) {
				/*
				 * JavaScript for a single component.
				 */
				sectionJavaScript.add(scriptIterator.next());
			} // for

		} // for

		return sectionJavaScript;
	}

	/**
	 * Create frame sub components.
	 * 
	 * @param elementsNames
	 *            The names of the sub-frame components.
	 * @param elementsAttributeNames
	 *            The attribute names of each sub-frame component.
	 * @param elementsAttributeValues
	 *            The attribute values of each sub-frame component.
	 */
	private void setSectionElements(ArrayList<String> elementsNames,
			ArrayList<ArrayList<String>> elementsAttributeNames,
			ArrayList<ArrayList<String>> elementsAttributeValues) {

		// These are doubles so the division below is not integer division. Example: after the 3rd
		// of 4 elements, progress is 3.0 / 4 * 100 = 75.0, where int division would give 0.
		double numberOfElements = 0;
		double progressCounter = 0;

		/*
		 * Initialize progress.
		 */
		this.constructionProgress[0] = 0.0;

		/*
		 * Elements iterator.
		 */
		Iterator<String> nameIterator = elementsNames.iterator();
		/*
		 * Attributes value iterator.
		 */
		Iterator<ArrayList<String>> valueListIterator = elementsAttributeValues
				.iterator();
		/*
		 * Attributes name iterator.
		 */
		Iterator<ArrayList<String>> attributeNameIterator = elementsAttributeNames
				.iterator();

		// The loop runs once per entry of the attribute name list. The component name and value
		// lists must hold at least as many entries, or next() throws NoSuchElementException.
		while (attributeNameIterator.hasNext()) {
			String element = nameIterator.next();

			/*
			 * A set of attribute names belonging to a component name.
			 */
			ArrayList<String> names = attributeNameIterator.next();

			/*
			 * A set of attribute values belonging to a component name.
			 */
			ArrayList<String> values = valueListIterator.next();

			// A name that matches none of the branches builds no component, but it still counts
			// toward the progress below.
			if ("Button".equals(element)) {
				// Only Video receives the video connector; every other child gets null. Button
				// alone also takes the access mode.
				Web2cButton component = new Web2cButton(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel,
						this.accessMode);
				// Each branch adds to all three lists together, so the component, its HTML and its
				// JavaScript stay at the same index.
				this.sectionsElements.add(component);
				// HTML and JavaScript are taken once, here. getHTML and getJavaScript return these
				// stored lines, so later changes to a child are not reflected in them.
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Slider".equals(element)) {
				Web2cSlider component = new Web2cSlider(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("WheelSwitch".equals(element)) {
				Web2cWheelSwitch component = new Web2cWheelSwitch(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Input".equals(element)) {
				Web2cInput component = new Web2cInput(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Label".equals(element)) {
				Web2cLabel component = new Web2cLabel(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("LabelList".equals(element)) {
				Web2cLabelList component = new Web2cLabelList(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Image".equals(element)) {
				Web2cImage component = new Web2cImage(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Text".equals(element)) {
				Web2cText component = new Web2cText(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("TextList".equals(element)) {
				Web2cTextList component = new Web2cTextList(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Value".equals(element)) {
				Web2cValue component = new Web2cValue(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("ValueList".equals(element)) {
				Web2cValueList component = new Web2cValueList(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("AnimatedImage".equals(element)) {
				Web2cAnimatedImage component = new Web2cAnimatedImage(
						this.referenceId, this.homeDir, this.language,
						this.xScale, this.yScale, names, values,
						this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Indicator".equals(element)) {
				Web2cIndicator component = new Web2cIndicator(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("IndicatorList".equals(element)) {
				Web2cIndicatorList component = new Web2cIndicatorList(
						this.referenceId, this.homeDir, this.language,
						this.xScale, this.yScale, names, values,
						this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Ticker".equals(element)) {
				Web2cTicker component = new Web2cTicker(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Trend".equals(element)) {
				// Trend, Histo and Video also take the session name, and Chat takes the user name.
				Web2cTrend component = new Web2cTrend(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel,
						this.web2cSession);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Histo".equals(element)) {
				Web2cHisto component = new Web2cHisto(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel,
						this.web2cSession);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Video".equals(element)) {
				Web2cVideo component = new Web2cVideo(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, this.commonVideoConnector,
						this.chatChannel, this.web2cSession);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Time".equals(element)) {
				Web2cTime component = new Web2cTime(this.referenceId,
						this.homeDir, this.language, this.xScale, this.yScale,
						names, values, this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			if ("Chat".equals(element)) {
				Web2cChat component = new Web2cChat(this.referenceId, this.homeDir,
						this.language, this.xScale, this.yScale, names, values,
						this.simulation, this.userPrivilege,
						this.commonDeviceAccess, null, this.chatChannel,
						this.userName);
				this.sectionsElements.add(component);
				this.sectionsElementsHTML.add(component.getHTML());
				this.sectionsElementsJavaScript.add(component.getJavaScript());
				this.error += component.getError();
			}

			/*
			 * Progress equals number of built components.
			 */
			numberOfElements++;
			/*
			 * Calculate progress indicator.
			 */
			progressCounter = (numberOfElements / elementsAttributeNames.size()) * 100;
			/*
			 * Transform progress value to thread environment.
			 */
			this.constructionProgress[0] = progressCounter;

		}

	}

	@Override
	public String getSimulatedData() {

		String str = "";
		String identifier = "";
		String value = "";

		// A section carries no value of its own, so the simulated update holds only its id and an
		// empty value.
		identifier = "<id>" + this.id + "</id>";
		value = "<value></value>";

		str = "<update>" + identifier + value + "</update>";

		return str;
	}

	@Override
	public String getRealData() {

		String str = "";
		String identifier = "";
		String value = "";
		String style = "";
		String blinking = "";

		String[] act = null;

		/*
		 * Execute actions for this component if a manifest is declared and
		 * the user is not a layman.
		 */
		if (!this.extensionManifest.equals("")) {
			// Actions run only when a manifest is declared and the privilege is anything other
			// than "layman".
			if (!this.userPrivilege.equals("layman")) {
				// A null action array means nothing to execute. The array is fetched again below.
				if (this.extensionExecutor.getActions() != null) {
					/*
					 * Get the declared actions.
					 */
					act = this.extensionExecutor.getActions();
					/*
					 * For all actions call the common device access execution
					 * command.
					 */
					for (int i = 0; i < act.length; i++) {
						// Actions are executed one after another, in array order.
						this.commonDeviceAccess.execute(act[i], true);
					} // for
				}
			}
		}

		identifier = "<id>" + this.id + "</id>";
		value = "<value></value>";
		// The update holds the id, an empty value, the style update and the blinking state, in
		// that order.
		style = this.getStyleUpdate();
		blinking = this.getBlinking(0);

		str = "<update>" + identifier + value + style + blinking + "</update>";

		return str;
	}

}
