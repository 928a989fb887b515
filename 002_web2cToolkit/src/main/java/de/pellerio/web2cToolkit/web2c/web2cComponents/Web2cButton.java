/*
 * Renders a clickable button for a generated web page and carries out the device action it stands
 * for. The constructor parses the first property entry into protocol, address and parameters;
 * getHTML and getJavaScript then read those fields to choose the markup and the click handler. The
 * "http" protocol opens a link. The "local" protocol handles login, logout, language switching and
 * page replacement. Any other protocol posts each property entry to the server as an action, but
 * only for privileged users. Data updates and incoming actions go through getRealData and
 * doRealAction, which hand work to the common device access object.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

//======================================================================//

public class Web2cButton extends Web2cComponent {

//- object attributes ----------------------------------------------------------
	
	private String protocol = null;
	/**
	 * The text after "://" up to the first "(", or the whole remainder when there is no "(" past
	 * position 0; getHTML and getJavaScript compare it against names such as "login", "logout",
	 * "superLogout", "switchLanguage" and "replace".
	 */
	private String address = null;
	/**
	 * The text between the first "(" and the last ")", or "" for empty or missing parentheses; for
	 * "replace" it has the form "target;language".
	 */
	private String parameters = null;
	
//- constructors ---------------------------------------------------------------

	public Web2cButton(String refId, String home, int lang, double x, double y,
			  		   ArrayList<String> names, ArrayList<String> values, boolean simulatedData,
			  		   String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc,
			  		   Web2cChatChannel ch, String access) {
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
	
		// Stored before initComponent runs; getJavaScript later uses "open" to choose between the
		// "(open)" and "(load)[...]" URL forms.
		accessMode = access;
		componentDataSize = 0;
		
		// A button carries no data of its own, so its data size is zero; the monitor and blink
		// setup follow with fixed arguments.
		registerMonitors(true);
		initSoundAndBlinking(1);
		// Must run after super, because it reads the property list that the base constructor
		// fills.
		initComponent();
	}
	
//- object methods -------------------------------------------------------------

	public void initComponent() {
		protocol = property.get(0).split("://")[0];
		String str = property.get(0).substring(protocol.length() + 3);		
		
			// A "(" at index 0 also counts as "no parameters", because the test is > 0 rather than
			// >= 0.
			if (str.indexOf("(") > 0) {
				address = str.substring(0, str.indexOf("("));
				if (str.substring(str.indexOf("("), str.lastIndexOf(")") + 1).length() != 2) {
					parameters = str.substring(str.indexOf("(") + 1, str.lastIndexOf(")"));
					// A replace target given without a language gets ";-1", which the generated
					// click handler reads as "keep the current language". For example "page2"
					// becomes "page2;-1".
					if (address.equals("replace") && (parameters.indexOf(";") < 0)) {
						parameters = parameters + ";-1";
					}							
				}
				else parameters = "";
			}
			else {
				address = str;
				parameters = "";
			}				
	}
	

	@Override
	public ArrayList<String> getHTML() {
		ArrayList<String> componentHTML = new ArrayList<String>();
	    String buttonHTML = "";	
		String html = "";											 					 		
         	 
			// An empty or single-space caption gives a <button> that shows the image scaled to the
			// button size. Any other caption gives a plain <input> that shows the caption text.
			if ((caption.get(0).equals("")) || (caption.get(0).equals(" "))) {
				buttonHTML = "\t\t\t<button type=\"button\" id=\"" + id + "\" value=\"" + caption.get(0) + "\" title=\"" + toolTipText + "\"";
				buttonHTML += " onclick=\"" + id + "_click()\"";
				buttonHTML += " style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "; border-style:outset; color:" + color + "; background-color:" + backgroundColor;
				buttonHTML += "; font-size:" + fontSize + "; font-weight:" + fontThickness + "\">";
				buttonHTML += "<div><img src=\"" + image + "\" style=\"width:" + width + "; height:" + height + ";\"></div>";
				buttonHTML += "</button>";			
			}
			else {
				buttonHTML = "\t\t\t<input type=\"button\" id=\"" + id + "\" value=\"" + caption.get(0) + "\" title=\"" + toolTipText + "\"";
				buttonHTML += " onclick=\"" + id + "_click()\"";
				buttonHTML += " style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "; border-style:outset; color:" + color + "; background-color:" + backgroundColor;
				buttonHTML += "; font-size:" + fontSize + "; font-weight:" + fontThickness + "\">";
			}			

       // Link buttons are always emitted. The local actions other than superLogout are also always
       // emitted.
       if (protocol.equals("http")) {
       		html = buttonHTML;
			componentHTML.add(html);
       }
       else if (protocol.equals("local")) {
       		if (address.equals("superLogout")) {
				// superLogout and every non-local protocol use the same rule: only a supervisor,
				// or an expert whose superComponent is "no", gets the markup. Otherwise the
				// returned list stays empty.
				if (userPrivilege.equals("layman"))
					html = "";
				else if (userPrivilege.equals("expert") && (superComponent.equals("yes")))
					html = "";
				else if (userPrivilege.equals("supervisor") || (userPrivilege.equals("expert") && (superComponent.equals("no")))) {
					html = buttonHTML;
					componentHTML.add(html);
				}
				else html = "";
       		}
       		else {
       			html = buttonHTML;
				componentHTML.add(html);
       		}			      		
       }
       else {
			if (userPrivilege.equals("layman"))
				html = "";
			else if (userPrivilege.equals("expert") && (superComponent.equals("yes")))
				html = "";
			else if (userPrivilege.equals("supervisor") || (userPrivilege.equals("expert") && (superComponent.equals("no")))) {
				html = buttonHTML;
				componentHTML.add(html);
			}
			else html = "";
       }
		// Only the list is returned; the html variable has no effect on the result.
		return componentHTML;
	}

	
	@Override
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		// Opens property.get(0) in a new window. When keepHistory is false, the handler also posts
		// a logout action for this session and closes the current window.
		if (protocol.equals("http")) {						
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			componentJavaScript.add("		newWindow = window.open(\"" + property.get(0) + "\");");
			if (!keepHistory) {
				componentJavaScript.add("		var xhraction;");
				componentJavaScript.add("		try {");
				componentJavaScript.add("			xhraction = new ActiveXObject(\"Msxml2.XMLHTTP\");");
				componentJavaScript.add("		} catch (event1) {");
				componentJavaScript.add("			try {");
				componentJavaScript.add("				xhraction = new ActiveXObject(\"Microsoft.XMLHTTP\");");
				componentJavaScript.add("			} catch (event2) {");
				componentJavaScript.add("				xhraction = false;");
				componentJavaScript.add("			}");
				componentJavaScript.add("		}");
				componentJavaScript.add("		if (!xhraction && typeof XMLHttpRequest !=\"undefined\") {");
				componentJavaScript.add("			xhraction = new XMLHttpRequest();");
				componentJavaScript.add("		}");
				componentJavaScript.add("		var now = new Date();");
				componentJavaScript.add("		xhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId" +
										" + \"</sessionId><value>logout\" + \"</value><id>\" + \"" +
										id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
				componentJavaScript.add("		xhraction.onreadystatechange = function() {};");
				componentJavaScript.add("		xhraction.send(null);");			
														
				componentJavaScript.add("		document.clear();");
				componentJavaScript.add("		window.close();");
			}
			componentJavaScript.add("	}");
		}		
		else if ((protocol.equals("local")) && (address.equals("login"))) {
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			componentJavaScript.add("		var language = " + language  + ";");
			componentJavaScript.add("		var uri = location.href.split(\"=\")[0] + \"=(file)\" + location.href.split(\"]\")[1].split(\",\")[0] + \",\" + Number(language).toString();");
			componentJavaScript.add("		location.replace(uri);");						
			componentJavaScript.add("	}");		
		}
		else if ((protocol.equals("local")) && ((address.equals("logout")) || (address.equals("superLogout")))) {
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			componentJavaScript.add("		var xhraction;");
			componentJavaScript.add("		try {");
			componentJavaScript.add("			xhraction = new ActiveXObject(\"Msxml2.XMLHTTP\");");
			componentJavaScript.add("		} catch (event1) {");
			componentJavaScript.add("			try {");
			componentJavaScript.add("				xhraction = new ActiveXObject(\"Microsoft.XMLHTTP\");");
			componentJavaScript.add("			} catch (event2) {");
			componentJavaScript.add("				xhraction = false;");
			componentJavaScript.add("			}");
			componentJavaScript.add("		}");
			componentJavaScript.add("		if (!xhraction && typeof XMLHttpRequest !=\"undefined\") {");
			componentJavaScript.add("			xhraction = new XMLHttpRequest();");
			componentJavaScript.add("		}");
			componentJavaScript.add("		var now = new Date();");
			componentJavaScript.add("		xhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId" +
									" + \"</sessionId><value>logout\" + \"</value><id>\" + \"" +
									id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
			componentJavaScript.add("		xhraction.onreadystatechange = function() {};");
			componentJavaScript.add("		xhraction.send(null);");
															
			componentJavaScript.add("		document.clear();");
			componentJavaScript.add("		window.close();");
			componentJavaScript.add("	}");
		}
		else if ((protocol.equals("local")) && (address.equals("switchLanguage"))) {
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			componentJavaScript.add("		var nextLanguage = 0;");
			componentJavaScript.add("		var implementedLanguages = " + implementedLanguages + ";");
			componentJavaScript.add("		var language = " + language  + ";");
			// Steps to the next language and wraps to 0 at the end. For example, with language 2
			// and 3 implemented languages, 2+1 equals 3, so nextLanguage is 0. If language+1 is
			// greater than the count, neither test matches and nextLanguage stays 0.
			componentJavaScript.add("		if ((language + 1) < implementedLanguages) nextLanguage = language + 1;");
			componentJavaScript.add("		if ((language + 1) == implementedLanguages) nextLanguage = 0;");
				// The "open" form drops the bracketed segment of the current URL. The other form
				// copies the text between the first "[" and the first "]" into a "(load)[...]"
				// prefix.
				if (accessMode.equals("open"))				
					componentJavaScript.add("		var uri = location.href.split(\"=\")[0] + \"=(open)\" + location.href.split(\"]\")[1].split(\",\")[0] + \",\" + Number(nextLanguage).toString();");
				else
					componentJavaScript.add("		var uri = location.href.split(\"=\")[0] + \"=(load)[\" + location.href.split(\"]\")[0].split(\"[\")[1] + \"]\" + location.href.split(\"]\")[1].split(\",\")[0] + \",\" + Number(nextLanguage).toString();");						
			componentJavaScript.add("		location.replace(uri);");						
			componentJavaScript.add("	}");
		}
		else if ((protocol.equals("local")) && (address.equals("replace"))) {
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			componentJavaScript.add("		var nextLanguage = 0;");
			componentJavaScript.add("		var nextLanguageString = \"\";");
			componentJavaScript.add("		var language = " + language  + ";");
			// Takes the language part of "target;language". A value of "-1" keeps the current
			// language; any other value is parsed as the new language number.
			componentJavaScript.add("		nextLanguageString = \"" + parameters.split(";")[1] + "\";");
			componentJavaScript.add("		if (nextLanguageString == \"-1\") nextLanguage = language;");
			componentJavaScript.add("		else nextLanguage = parseInt(nextLanguageString);");
				// The target part of the parameters takes the place of the page part of the
				// current URL, which switchLanguage keeps.
				if (accessMode.equals("open"))				
					componentJavaScript.add("		var uri = location.href.split(\"=\")[0] + \"=(open)" + parameters.split(";")[0] + ",\" + Number(nextLanguage).toString();");
				else
					componentJavaScript.add("		var uri = location.href.split(\"=\")[0] + \"=(load)[\" + location.href.split(\"]\")[0].split(\"[\")[1] + \"]" + parameters.split(";")[0] + ",\" + Number(nextLanguage).toString();");						
			componentJavaScript.add("		location.replace(uri);");						
			componentJavaScript.add("	}");
		}
		else if (!(userPrivilege.equals("layman")) && !((userPrivilege.equals("expert")) && (superComponent.equals("yes"))) &&
				 ((userPrivilege.equals("supervisor")) || ((userPrivilege.equals("expert")) && (superComponent.equals("no"))))) {
			componentJavaScript.add("	//Button: " + id);
			componentJavaScript.add("	function "+ id + "_click() {");
			
			// Emits one separately named request per property entry, with the suffix _i keeping
			// the variables apart. Each request posts that entry as the action value, so a single
			// click sends all entries in list order, without waiting for responses.
			for (int i = 0; i < property.size(); i++) {
				componentJavaScript.add("		var xhraction_" + i + ";");
				componentJavaScript.add("		try {");
				componentJavaScript.add("			xhraction_" + i + " = new ActiveXObject(\"Msxml2.XMLHTTP\");");
				componentJavaScript.add("		} catch (event1_" + i +") {");
				componentJavaScript.add("			try {");
				componentJavaScript.add("				xhraction_" + i + " = new ActiveXObject(\"Microsoft.XMLHTTP\");");
				componentJavaScript.add("			} catch (event2_" + i + ") {");
				componentJavaScript.add("				xhraction_" + i + " = false;");
				componentJavaScript.add("			}");
				componentJavaScript.add("		}");
				componentJavaScript.add("		if (!xhraction_" + i + " && typeof XMLHttpRequest !=\"undefined\") {");
				componentJavaScript.add("			xhraction_" + i + " = new XMLHttpRequest();");
				componentJavaScript.add("		}");					
				componentJavaScript.add("		var now_" + i + " = new Date();");
				componentJavaScript.add("		xhraction_" + i + ".open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId" +
										" + \"</sessionId><value>" + property.get(i) + "\" + \"" +
										"</value><id>\" + \"" + id + "\" + \"</id><timeStamp>\" + String(now_" + i +
										".getTime()) + \"</timeStamp></action>\", true);");
				componentJavaScript.add("		xhraction_" + i + ".onreadystatechange = function() {};");
				componentJavaScript.add("		xhraction_" + i + ".send(null);");
			}				
			componentJavaScript.add("	}");
		}
		return componentJavaScript;		
	}


	@Override
	public String getSimulatedData() {
		// In simulated mode the update reports only the id and caption, with no style or blinking
		// data.
		String str = null;
		String identifier = "";
		String value = "";
	
		identifier = "<id>" + id + "</id>";
		value = "<value>" + caption.get(0) + "</value>";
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
		
		// Extension actions run only when a manifest is set and the user is not a layman. Each
		// action is passed to the device access in order before the update string is built.
		if ((!extensionManifest.equals("")) && (!userPrivilege.equals("layman")))
			 if (extensionExecutor.getActions() != null) {
				act = extensionExecutor.getActions();
				for (int i = 0; i < act.length; i++) {
					commonDeviceAccess.execute(act[i], true);
				}
			}
		identifier = "<id>" + id + "</id>";
		value = "<value>" + caption.get(0) + "</value>";
		style = getStyleUpdate();
		blinking = getBlinking(0);
		// The result has the form <update><id>…</id><value>caption</value> followed by the style
		// and blinking parts, and then </update>.
		str = "<update>" + identifier + value + style + blinking + "</update>";
		return str;
	}


	@Override
	public void doSimulatedAction(String action) {
	}


	@Override
	public void doRealAction(String action) {
		// Expects "name(param)". Everything before the first "(" is the command name, and the
		// parameter ends at the first ")", unlike initComponent, which uses the last ")". For
		// example "set(a)" yields prop "set" and param "a", while "set()" yields an empty param.
		// An action without "(" makes indexOf return -1, so the substring call throws.
		String prop = action.substring(0, action.indexOf("("));
		String param = "";

		if (action.substring(action.indexOf("("), action.indexOf(")") + 1).length() != 2)
			 param = action.substring(action.indexOf("(") + 1, action.indexOf(")"));
		else param = "";
		// Only the parameter is encoded before the rebuilt call is executed; the command name is
		// passed on as received.
		commonDeviceAccess.execute(prop + "(" + characterEscaper.encodeString(param) + ")", true);
	}
}

//======================================================================//
