/*
 * Builds the client-side parts of a numeric entry widget: a signed five-digit mantissa with a
 * fixed decimal point and a signed two-digit exponent, each digit and sign with up/down or
 * plus/minus buttons, plus a caption and a button that sends the composed number. The constructor
 * shrinks width and height by a solid border, and getHTML positions every element as a percentage
 * of that inner size. getJavaScript emits the id-prefixed handlers those buttons call, and the set
 * value handler reads the digits back by element id and posts the number. getSimulatedData and
 * getRealData list one update per element under the same ids, and doRealAction forwards a value to
 * the device access.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines a WheelSwitch widget, a subclass of Web2cComponent. Each
 * component of this type shows a mantissa and an exponent made of single digits
 * and signs, each equipped with up/down or plus/minus buttons, and a set value
 * button sending the composed numerical value.
 *
 */
public class Web2cWheelSwitch extends Web2cComponent {
	
	/** Constructor of a new WheelSwitch component, a subclass of component with the implementation of
	 * specific level 0 and 1 methods. Modified elements are the WheelSwitch's div, the caption, the set
	 * value button, and blocks for each digit (up, down, text) and for each sign (plus, minus, text).
	 * In case of a solid border of the WheelSwitch, the command area is considered as the rest of the
	 * width and height minus the border dimensions. No Real Data is needed for this component, only
	 * sound and blinking modifications.
	 * @param refId The reference identification of the WheelSwitch
	 * @param home Content remote location
	 * @param lang Language indexing used for all the components
	 * @param x X coordinate for the left top positioning
	 * @param y Y coordinate for the left top positioning
	 * @param names Attribute names (web2c tool internal use).
	 * @param values Attribute values (web2c tool internal use).
	 * @param simulatedData Simulated device data to be used on client side when connection is not available (mode true)
	 * @param userPrivilege WheelSwitch user access permission (visibility level)
	 * @param commonDeviceAccess Web2c administrator allowing server side execution
	 * @param commonVideoConnector video connector
	 * @param chatChannel chat channel
	 */
	public Web2cWheelSwitch (String refId, String home, int lang, double x, double y, ArrayList<String> names,
			  ArrayList<String> values, boolean simulatedData, String userPrivilege, Web2cCommonDeviceAccess commonDeviceAccess,
			  Web2cCommonVideoConnector commonVideoConnector, Web2cChatChannel chatChannel) {
		//call to super constructor for default initialization
		super(refId, home, lang, x, y, names, values, simulatedData, userPrivilege, commonDeviceAccess, commonVideoConnector, chatChannel);
		//no data necessary from server other than sound or blinking or style update
		componentDataSize = 0;
		registerMonitors(true);
		// The argument 1 is the only value this class passes here, while getRealData reads
		// blinking with index 0 and attaches it to the outer element alone.
		initSoundAndBlinking(1);
		//adjust original command area considering the border width
		initComponent();
	}
	
	/**
	 * adjust the wheelSwitch command area considering the border width
	 */
	public void initComponent() {
		// Only the literal style "solid" shrinks the area; any other border style keeps the
		// configured size. Width and height become the inner size, which getHTML later uses as the
		// base for every percentage offset. So this must run once and before any getHTML call: a
		// second call would subtract the border a second time.
		if (borderStyle.equals("solid")) {
			// split("p")[0] keeps the text before the first 'p', so "104px" gives 104 and a "2px"
			// border gives 2. The new width is 104 - 2*2 = 100, stored back as "100px". A value
			// with another unit or a fraction, such as "2em" or "1.5px", makes Integer.valueOf
			// throw NumberFormatException, and that propagates out of the constructor.
			width = ""+(Integer.valueOf(width.split("p")[0])-2*Integer.valueOf(borderWidth.split("p")[0]))+"px";
			// Height is reduced the same way, by the top and bottom border together; for example,
			// "60px" with a "5px" border becomes "50px".
			height = ""+(Integer.valueOf(height.split("p")[0])-2*Integer.valueOf(borderWidth.split("p")[0]))+"px";
		}
	}

	/** Initial HTML code of component, to be sent to Client part. The Component appears as
	 * a div (with or without a border) containing the digits, signs and their buttons,
	 * a caption and a set value button. If user privilege is not allowed, an empty string will be returned.
	 * @return return the corresponding HTML code on a String array form
	 */
	@Override
	public ArrayList<String> getHTML() {
		//geometrical parameter initialization
		int componentWidth = 0;
		int componentHeight = 0;
		// The four sub* strings are reused for every child element. Each block below reassigns all
		// four before emitting its tag, so no value carries over from one child into the next.
		String subComponentLeft = "";
		String subComponentTop = "";
		String subComponentWidth = "";
		String subComponentHeight = "";
		// Cutting off the last two characters assumes a two-letter unit such as "px", so "100px"
		// gives 100. This parse runs before the privilege check, so a malformed width throws even
		// for users who receive no markup.
		componentWidth = Integer.valueOf(width.substring(0, width.length() - 2));
		// Height is parsed the same way and is the base for every vertical percentage below.
		componentHeight = Integer.valueOf(height.substring(0, height.length() - 2));
		//HTML code string array
		ArrayList<String> componentHTML = new ArrayList<String>();
		// Layman users, and experts on a super component, get a one-element list holding an empty
		// string. Supervisors, and experts on a non-super component, get the full markup. Any
		// other privilege string reaches the last branch and also gets a single empty string, so
		// the returned list is never empty. getJavaScript repeats the same case split, so markup
		// and script are emitted together or not at all.
		if (userPrivilege.equals("layman")) {
			componentHTML.add("");
		} else if (userPrivilege.equals("expert") && superComponent.equals("yes")) {
			componentHTML.add("");
		} else if (userPrivilege.equals("supervisor")
				|| (userPrivilege.equals("expert") && superComponent.equals("no"))) {
			//WheelSwitch
			componentHTML.add("				<div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:"
								+ marginLeft + "; top:" + marginTop + "; " + "width:" + width + "; height:" + height
								+ "; " + "color:" + color + "; background-color:" + backgroundColor
								+ "; " + "border-style:" + borderStyle + "; border-width:" + borderWidth
								+ "; border-color:" + borderColor + "\">");
			//Y sign initialization
			subComponentLeft = "" + (int)(0.24 * componentWidth) + "px";
			// Display row: top is half the height minus half the font size in pixels, which
			// centres the text line vertically. With componentHeight 100 and fontSize "20px" this
			// gives 50 - 20/2 = 40px. Integer division drops the half pixel for odd font sizes, so
			// "15px" gives 50 - 7 = 43px. The font size also loses its last two characters, so it
			// needs a two-letter unit.
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			// Each display column is 5% of the width wide, and columns start 7% apart from 24%
			// onwards, leaving a 2% gap between them. With componentWidth 100 the mantissa sign
			// spans 24px to 29px.
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			// Row height is 30% of the component. The button rows use the same height at 2% and at
			// 68%, leaving the middle band of the height for this display row.
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Each element id is the component id plus a fixed suffix. The same suffixed ids are
			// looked up by the generated setValue script and listed in the updates of
			// getSimulatedData and getRealData, so renaming a suffix here requires the same change
			// in all of them. The sign starts as "+".
			componentHTML.add("					<div id=\"" + id + "_mantissaSign" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "+" + "</div>");
			//digit initialization
			subComponentLeft = "" + (int)(0.31 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// First mantissa digit, left of the decimal point; with width 100 it starts at 31px.
			// Its initial text "0" is what the up and down handlers later read and change.
			componentHTML.add("					<div id=\"" + id + "_mantissa0" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			//separator initialization
			subComponentLeft = "" + (int)(0.38 * componentWidth) + "px";
			// The separator uses the same centring formula as the digits, so the "." sits on their
			// text line.
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			// The separator is narrower, 4% instead of 5%. With width 100 it is 4px wide at 38px,
			// and the next digit starts at 44px, a 6% step instead of the usual 7%.
			subComponentWidth = "" + (int)(0.04 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The separator is static text: no button targets it, and setValue inserts its own "."
			// rather than reading this element.
			componentHTML.add("					<div id=\"" + id + "_mantissaSeparator" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "." + "</div>");
			//digit initialization
			subComponentLeft = "" + (int)(0.44 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Second mantissa digit, the first one after the point, at 44% of the width (44px for
			// width 100).
			componentHTML.add("					<div id=\"" + id + "_mantissa1" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			subComponentLeft = "" + (int)(0.51 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Third mantissa digit, at 51% of the width.
			componentHTML.add("					<div id=\"" + id + "_mantissa2" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			// The (int) cast truncates rather than rounds. In double arithmetic 0.58 * 100
			// evaluates to just under 58, so with width 100 this column starts at 57px, not 58px.
			subComponentLeft = "" + (int)(0.58 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Fourth mantissa digit; together with the next digit it gives the mantissa four
			// fractional places.
			componentHTML.add("					<div id=\"" + id + "_mantissa3" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			subComponentLeft = "" + (int)(0.65 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Fifth and last mantissa digit, at 65% of the width. The mantissa therefore reads as
			// one digit, a point and four digits, for example 1.2345.
			componentHTML.add("					<div id=\"" + id + "_mantissa4" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			//exponent marker initialization
			subComponentLeft = "" + (int)(0.72 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The "E" marker is static, like the separator; setValue writes its own "E" when it
			// composes the number.
			componentHTML.add("					<div id=\"" + id + "_exponent" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "E" + "</div>");
			//Z sign initialization
			subComponentLeft = "" + (int)(0.79 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The exponent sign starts as "+". It is the second of the two sign elements that the
			// plus and minus handlers set.
			componentHTML.add("					<div id=\"" + id + "_exponentSign" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "+" + "</div>");
			//digit initialization
			subComponentLeft = "" + (int)(0.86 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// First exponent digit, at 86% of the width. Two digits allow exponent magnitudes from
			// 00 to 99.
			componentHTML.add("					<div id=\"" + id + "_exponent0" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			// The last column starts at 93% and ends at 98% of the width (93px + 5px for width
			// 100). This leaves a 2% right margin, matching the caption's 2% left offset.
			subComponentLeft = "" + (int)(0.93 * componentWidth) + "px";
			subComponentTop = "" + ((int)(0.5 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<div id=\"" + id + "_exponent1" + "\" title=\"\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; color:" + color + "; background-color:" + backgroundColor
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">" + "0" + "</div>");
			//caption
			subComponentLeft = "" + (int)(0.02 * componentWidth) + "px";
			// The caption row is centred on 17% of the height rather than 50%: 17 - 20/2 = 7px for
			// height 100 and fontSize "20px". Its 2% left offset and 20% width keep it clear of
			// the first column at 24%.
			subComponentTop = "" + ((int)(0.17 * componentHeight) - Integer.valueOf(fontSize.substring(0, fontSize.length() - 2)) / 2) + "px";
			subComponentWidth = "" + (int)(0.2 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// caption.get(0) throws IndexOutOfBoundsException if no caption was configured. Its
			// text goes into the markup unescaped.
			componentHTML.add("					<div id=\"" + id + "_caption" + "\" title=\"\" style=\"position:absolute"
						+ "; left:" + subComponentLeft + "; top:" + subComponentTop
						+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
						+ "; color:" + color + "; background-color:" + backgroundColor
						+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
						+ "; text-align:center" + "\">" + caption.get(0) + "</div>");
			//set value button
			subComponentLeft = "" + (int)(0.02 * componentWidth) + "px";
			// The set value button uses a fixed top at 68%, like the lower button row, instead of
			// the font-based centring used for text elements.
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.2 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// onclick names the function <id>_setValue that getJavaScript defines, so the two
			// strings must stay identical. The button label "set Value" is a literal and does not
			// depend on the lang index.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_setValue" + "\" title=\"\""
								+ " value=\"set Value\" onclick=\""  + id + "_setValue()"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Plus sign initialization
			subComponentLeft = "" + (int)(0.24 * componentWidth) + "px";
			// The top button row starts at 2% of the height. With height 100 it covers 2px to 32px
			// and ends before the display row's 40px top.
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The handler argument is the bare name <id>_mantissaSign, not a quoted string.
			// Browsers resolve such a name in an inline handler to the element carrying that id
			// through the window's named-element lookup, so id must form a valid JavaScript
			// identifier for these buttons to work.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissaPlus" + "\" title=\"\""
								+ " value=\"+\" onclick=\"" + id + "_plus(" + id + "_mantissaSign)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Minus sign initialization
			subComponentLeft = "" + (int)(0.24 * componentWidth) + "px";
			// The bottom button row starts at 68% of the height, in the same column as the plus
			// button, so each sign has plus above it and minus below it.
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The minus button calls <id>_minus on the mantissa sign. The handler sets the text
			// rather than toggling it, so pressing it again leaves "-".
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissaMinus" + "\" title=\"\""
								+ " value=\"-\" onclick=\"" + id + "_minus(" + id + "_mantissaSign)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.31 * componentWidth) + "px";
			// Each up button shares the column offset of the digit it controls (31% here), so
			// every digit has its up button above and its down button below.
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The up button is labelled ">" and passes the digit element to <id>_up, which stops
			// at 9.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa0Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_mantissa0)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.31 * componentWidth) + "px";
			// The down button sits in the same column in the lower row.
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// The down button is labelled "<" and calls <id>_down, which stops at 0.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa0Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_mantissa0)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.44 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Button pair for the second mantissa digit. The offset 0.44 appears in the digit
			// display and in both of its buttons, so moving this column means changing all three.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa1Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_mantissa1)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.44 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa1Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_mantissa1)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.51 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Button pair for the third mantissa digit, at 51% of the width.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa2Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_mantissa2)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.51 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa2Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_mantissa2)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.58 * componentWidth) + "px";
			// Column 58% goes through the same truncation as the matching display, so the button
			// and the digit land on the same pixel offset.
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa3Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_mantissa3)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.58 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa3Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_mantissa3)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.65 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Button pair for the fifth mantissa digit, the last one before the "E" marker.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa4Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_mantissa4)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.65 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_mantissa4Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_mantissa4)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Plus sign initialization
			subComponentLeft = "" + (int)(0.79 * componentWidth) + "px";
			// The exponent sign buttons reuse the 79% column of the exponent sign display.
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Same plus handler as for the mantissa, pointed at the exponent sign element.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponentPlus" + "\" title=\"\""
								+ " value=\"+\" onclick=\"" + id + "_plus(" + id + "_exponentSign)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Minus sign initialization
			subComponentLeft = "" + (int)(0.79 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Sets the exponent sign to "-", which makes the composed value a negative power of
			// ten.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponentMinus" + "\" title=\"\""
								+ " value=\"-\" onclick=\"" + id + "_minus(" + id + "_exponentSign)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.86 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Exponent digits use the same up and down handlers as the mantissa digits, so the
			// same 0..9 limits apply.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponent0Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_exponent0)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.86 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponent0Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_exponent0)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Up digit initialization
			subComponentLeft = "" + (int)(0.93 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.02 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			// Last button pair, at the 93% column of the second exponent digit.
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponent1Up" + "\" title=\"\"" 
								+ " value=\">\" onclick=\""  + id + "_up(" + id + "_exponent1)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//Down digit initialization
			subComponentLeft = "" + (int)(0.93 * componentWidth) + "px";
			subComponentTop = "" + (int)(0.68 * componentHeight) + "px";
			subComponentWidth = "" + (int)(0.05 * componentWidth) + "px";
			subComponentHeight = "" + (int)(0.3 * componentHeight) + "px";
			componentHTML.add("					<input type=\"button\" id=\"" + id + "_exponent1Down" + "\" title=\"\"" 
								+ " value=\"<\" onclick=\""  + id + "_down(" + id + "_exponent1)"
								+ "\" style=\"position:absolute"
								+ "; left:" + subComponentLeft + "; top:" + subComponentTop
								+ "; width:" + subComponentWidth + "; height:" + subComponentHeight
								+ "; border-style:outset; color:" + color + "; background-color:gray"
								+ "; font-size:" + fontSize + "; font-weight:" + fontThickness
								+ "; text-align:center" + "\">");
			//WheelSwitch
			componentHTML.add("				</div>");
		} else {
			// Any privilege string other than the three recognised ones lands here.
			componentHTML.add("");
		}
		// The list holds one string per element in emission order: the outer div, eleven display
		// texts, the caption, the set value button and eighteen digit and sign buttons, followed
		// by the closing tag.
		return componentHTML;
	}
	
	/** Initial JavaScript code of component, to be sent to Client part. The Component
	 * is characterized by all needed methods and variables: function up/down numerical locations
	 * mantissa and exponent, sign arrows and a final action caller for setting value to device.
	 * If the prescribed privilege is not adapted, an empty string will be returned.
	 * @return return the corresponding JavaScript code on a String array form
	 */
	@Override
	public ArrayList<String> getJavaScript() {
		//JavaScript code string array
		ArrayList<String> componentJavaScript = new ArrayList<String>();
		// Same privilege split as getHTML. When the markup is withheld the script is too, so the
		// buttons never exist without the functions their onclick attributes name.
		if (userPrivilege.equals("layman")) {
			componentJavaScript.add("");
		} else if (userPrivilege.equals("expert") && superComponent.equals("yes")) {
			componentJavaScript.add("");
		} else if (userPrivilege.equals("supervisor")
				|| (userPrivilege.equals("expert") && superComponent.equals("no"))) {
			// Every function name is prefixed with the component id, so several wheel switches on
			// one page do not overwrite one another's handlers.
			componentJavaScript.add("	//WheelSwitch: " + id);
			//digits are clamped between 0 and 9
			componentJavaScript.add("	function " + id + "_up(digit) {");
			// Up stops at 9 by stepping a "9" back to "8" before adding one: "9" becomes "8" and
			// then "9", while "3" becomes "4". parseInt reads the current text, so the element
			// must hold a numeric string.
			componentJavaScript.add("		if (digit.innerHTML==\"9\") {");
			componentJavaScript.add("			digit.innerHTML=\"8\";");
			componentJavaScript.add("		}");
			// String(...) writes the number back as text, which stays one character for any value
			// from 0 to 9.
			componentJavaScript.add("		digit.innerHTML=String(parseInt(digit.innerHTML) + 1 );");
			componentJavaScript.add("	}");
			componentJavaScript.add("	function " + id + "_down(digit) {");
			// Down mirrors up: a "0" is first raised to "1" and then decremented back to "0", so a
			// digit never goes below 0.
			componentJavaScript.add("		if (digit.innerHTML==\"0\") {");
			componentJavaScript.add("			digit.innerHTML=\"1\";");
			componentJavaScript.add("		}");
			componentJavaScript.add("		digit.innerHTML=String(parseInt(digit.innerHTML) - 1 );");
			componentJavaScript.add("	}");
			// Plus and minus assign the sign text outright, so repeated presses give the same
			// result.
			componentJavaScript.add("	function " + id + "_plus(sign) {");
			componentJavaScript.add("		sign.innerHTML=\"+\";");
			componentJavaScript.add("	}");
			componentJavaScript.add("	function " + id + "_minus(sign) {");
			componentJavaScript.add("		sign.innerHTML=\"-\";");
			componentJavaScript.add("	}");
			//set value action sending the composed value to the server
			componentJavaScript.add("	function " + id + "_setValue() {");
			// The request object is built inside the function on each click, so every press sends
			// its own request.
			componentJavaScript.add("		var xhraction;");
			// The two ActiveX objects are tried first. Each failure is caught and the next option
			// is tried.
			componentJavaScript.add("		try {");
			componentJavaScript.add("			xhraction = new ActiveXObject(\"Msxml2.XMLHTTP\");");
			componentJavaScript.add("		} catch (event1) {");
			componentJavaScript.add("			try {");
			componentJavaScript.add("				xhraction = new ActiveXObject(\"Microsoft.XMLHTTP\");");
			componentJavaScript.add("			} catch (event2) {");
			componentJavaScript.add("				xhraction = false;");
			componentJavaScript.add("			}");
			componentJavaScript.add("		}");
			// Standard XMLHttpRequest is used when both ActiveX attempts fail. If it is also
			// unavailable, xhraction stays false and the open call below throws.
			componentJavaScript.add("		if (!xhraction && typeof XMLHttpRequest !=\"undefined\") {");
			componentJavaScript.add("			xhraction = new XMLHttpRequest();");
			componentJavaScript.add("		}");
			// now supplies the millisecond timestamp that is sent with the action.
			componentJavaScript.add("		var now = new Date();");
			// These locals are looked up explicitly with getElementById. They shadow the
			// window-level named elements that the inline onclick handlers rely on.
			componentJavaScript.add("		var " + id + "_mantissaSign = document.getElementById(\"" + id + "_mantissaSign\");");
			componentJavaScript.add("		var " + id + "_mantissa0 = document.getElementById(\"" + id + "_mantissa0\");");
			componentJavaScript.add("	 	var " + id + "_mantissa1 = document.getElementById(\"" + id + "_mantissa1\");");
			componentJavaScript.add("		var " + id + "_mantissa2 = document.getElementById(\"" + id + "_mantissa2\");");
			componentJavaScript.add("		var " + id + "_mantissa3 = document.getElementById(\"" + id + "_mantissa3\");");
			componentJavaScript.add("		var " + id + "_mantissa4 = document.getElementById(\"" + id + "_mantissa4\");");
			componentJavaScript.add("		var " + id + "_exponentSign = document.getElementById(\"" + id + "_exponentSign\");");
			componentJavaScript.add("		var " + id + "_exponent0 = document.getElementById(\"" + id + "_exponent0\");");
			componentJavaScript.add("		var " + id + "_exponent1= document.getElementById(\"" + id + "_exponent1\");");
			// The number is assembled as text: sign, digit, ".", four digits, "E", sign, two
			// digits, and then parsed with parseFloat. For example, "-", 1, 2, 3, 4, 5, "+", 0, 3
			// gives "-1.2345E+03", which parses to -1234.5. Leading zeros do no harm:
			// "+0.0000E+00" parses to 0.
			componentJavaScript.add("		var actualValue = parseFloat(" + id + "_mantissaSign.innerHTML + " + id + "_mantissa0.innerHTML + \".\" + " + id + "_mantissa1.innerHTML + " + id + "_mantissa2.innerHTML + " + id + "_mantissa3.innerHTML + " + id + "_mantissa4.innerHTML + \"E\" + " + id + "_exponentSign.innerHTML + " + id + "_exponent0.innerHTML + " + id + "_exponent1.innerHTML);");
			// The action goes as XML-like text in the param query argument of a POST with an empty
			// body. Only the value passes through encodeURIComponent, and String(-1234.5) gives
			// "-1234.5"; the id and timestamp are inserted as they are. sessionId is not declared
			// in this function and must exist in the page scope.
			componentJavaScript.add("		xhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId + \"</sessionId><value>\" + encodeURIComponent(String(actualValue)) + \"</value><id>\" + \"" + id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
			// The request is asynchronous and the empty onreadystatechange handler means nothing
			// on the page reacts to the reply.
			componentJavaScript.add("		xhraction.onreadystatechange = function() {};");
			componentJavaScript.add("		xhraction.send(null);");
			componentJavaScript.add("	}");
		} else {
			componentJavaScript.add("");
		}
		// As with getHTML, the list always has at least one entry.
		return componentJavaScript;
	}
	
	/** Simulated Data consisting of the series of identifiers and captions and texts. Only the
	 * caption carries a value.
	 * @return a String sequence of simulated value data
	 */
	@Override
	public String getSimulatedData() {
		// updates starts as null and the first entry replaces it by plain assignment, so the later
		// += never meets null.
		String updates = null;
		String identifier = "";
		String value = "";
		//all simulated so no value nor special mode
		value = "<value></value>";
		//WheelSwitch
		identifier = "<id>" + id + "</id>";
		// Each entry has the form <update><id>…</id><value>…</value></update>; with id "ws1" the
		// first is <update><id>ws1</id><value></value></update>. Every element gets an empty value
		// tag except the caption.
		updates = "<update>" + identifier + value + "</update>";
		//Y sign initialization
		identifier = "<id>" + id + "_mantissaSign" + "</id>";
		// Entries follow the same element order as getHTML and cover all 32 elements, ending with
		// the exponent buttons.
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa0" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//separator initialization
		identifier = "<id>" + id + "_mantissaSeparator" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa1" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa2" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa3" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa4" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//exponent marker initialization
		identifier = "<id>" + id + "_exponent" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Z sign initialization
		identifier = "<id>" + id + "_exponentSign" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_exponent0" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_exponent1" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//caption
		value = "<value>" + caption.get(0) + "</value>";
		// The caption is the only entry with content. Its text from caption.get(0) is placed
		// between the value tags unescaped, and an empty caption list throws.
		identifier = "<id>" + id + "_caption" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//buttons carry no value
		value = "<value></value>";
		// value is reset to an empty tag so the caption text does not carry into the button
		// entries that follow.
		identifier = "<id>" + id + "_setValue" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Plus sign initialization
		identifier = "<id>" + id + "_mantissaPlus" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Minus sign initialization
		identifier = "<id>" + id + "_mantissaMinus" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa0Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa0Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa1Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa1Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa2Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa2Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa3Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa3Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa4Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa4Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Plus sign initialization
		identifier = "<id>" + id + "_exponentPlus" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Minus sign initialization
		identifier = "<id>" + id + "_exponentMinus" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_exponent0Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_exponent0Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_exponent1Up" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_exponent1Down" + "</id>";
		updates += "<update>" + identifier + value + "</update>";
		// The result is one string with no separators between the updates.
		return updates;
	}
	
	/** Real Data value consisting of the series of identifiers and captions and texts (nothing
	 * is to be updated for a WheelSwitch). The method will consist only of the real device accesses
	 * if there are for any chain attribute. Blinking and style update elements are also
	 * added; the buttons get the style without background color.
	 * @return a String sequence of real value data
	 */ 
	@Override
	public String getRealData() {
		// Builds the same 32 entries as getSimulatedData, but first runs any configured device
		// actions and attaches style and blinking data to the entries.
		String updates = null;
		String identifier = "";
		String value = "";
		String style = "";
		String blinking = "";
		String[] actions = null;
		//accesses the device if a chain attribute has been defined (though privileges)
		if (!extensionManifest.equals("") && !userPrivilege.equals("layman") && extensionExecutor.getActions() != null) {
			actions = extensionExecutor.getActions();
			for (int i = 0; i < actions.length; i++) {
				// Each action is passed to the device access in array order with true as the
				// second argument, and the return values are not used. An empty array runs
				// nothing.
				commonDeviceAccess.execute(actions[i], true);
			}
		}
		//get blinking
		blinking = getBlinking(0);
		//style updates generation if necessary
		style = getStyleUpdate();
		//WheelSwitch
		value = "<value></value>";
		identifier = "<id>" + id + "</id>";
		// style is appended to the outer div and to every display element. Only this outer entry
		// also carries the blinking data, placed after the style. If the style update is an empty
		// string, the entries carry only id and value.
		updates = "<update>" + identifier + value + style + blinking + "</update>";
		//Y sign initialization
		identifier = "<id>" + id + "_mantissaSign" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa0" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//separator initialization
		identifier = "<id>" + id + "_mantissaSeparator" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa1" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa2" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa3" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_mantissa4" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//exponent marker initialization
		identifier = "<id>" + id + "_exponent" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Z sign initialization
		identifier = "<id>" + id + "_exponentSign" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_exponent0" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//digit initialization
		identifier = "<id>" + id + "_exponent1" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//caption
		value = "<value>" + caption.get(0) + "</value>";
		// The caption gets its text value plus the full style, as in getSimulatedData.
		identifier = "<id>" + id + "_caption" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//remove background color from the style
		String[] styleArray = style.split("</style>");
		// The filter must run after the caption entry, because the display elements and the
		// caption still need the unfiltered style.
		style = "";
		// An empty style splits into a single empty piece, which is skipped, so style stays empty.
		// A piece that sets background-color together with other properties is dropped entirely.
		for (int i = 0; i < styleArray.length; i++) {
			if (!styleArray[i].equals("") && !styleArray[i].contains("background-color")) {
				style += styleArray[i] + "</style>";
			}
		}
		//buttons carry no value
		value = "<value></value>";
		// value is reset to an empty tag before the buttons, for the same reason as in
		// getSimulatedData.
		identifier = "<id>" + id + "_setValue" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Plus sign initialization
		identifier = "<id>" + id + "_mantissaPlus" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Minus sign initialization
		identifier = "<id>" + id + "_mantissaMinus" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa0Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa0Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa1Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa1Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa2Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa2Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa3Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa3Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_mantissa4Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_mantissa4Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Plus sign initialization
		identifier = "<id>" + id + "_exponentPlus" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Minus sign initialization
		identifier = "<id>" + id + "_exponentMinus" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_exponent0Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_exponent0Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Up digit initialization
		identifier = "<id>" + id + "_exponent1Up" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		//Down digit initialization
		identifier = "<id>" + id + "_exponent1Down" + "</id>";
		updates += "<update>" + identifier + value + style + "</update>";
		// The device actions above have already run by this point, whatever the caller does with
		// the returned updates.
		return updates;
	}
	
	/** Generates the necessary actions to be Simulated for a given command value. Nothing is to be
	 * done at all.
	 * @param value command as String
	 */
	@Override
	public void doSimulatedAction(String value) {
	}

	/** Generates the necessary actions to be sent to device for a given command value. The
	 * escaped value is passed to the device access as argument of the controlled property.
	 * @param value command as String
	 */
	@Override
	public void doRealAction(String value) {
		// The command is the first controlled property with its last two characters removed,
		// followed by the escaped value in parentheses. For a property "P()" and value "1.5", the
		// command is "P(" plus the escaped value plus ")". property.get(0) throws if no property
		// is configured, and a property shorter than two characters makes substring throw.
		commonDeviceAccess.execute(property.get(0).substring(0, property.get(0).length() - 2) + "(" + characterEscaper.encodeString(value) + ")", true);
	}
}
