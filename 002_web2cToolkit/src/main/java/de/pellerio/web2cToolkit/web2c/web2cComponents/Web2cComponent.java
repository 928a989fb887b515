/*
 * Holds one display component's settings, decoded from parallel attribute name and value lists,
 * and turns live or simulated device data into style, sound and blinking update strings. The
 * constructor stores the scales, mode and device and video connectors, then runs decodeAttributes,
 * which fills defaults, applies each attribute and, when an extension manifest is named, registers
 * that manifest's monitors and receivers. Callers then run initSoundAndBlinking(size) before any
 * getSound, getBlinking or getConditionedSoundAndBlinkingUpdate call, since those index the
 * per-slot arrays it allocates. registerMonitors and registerReceivers link properties and
 * conditions to the device and video connectors in real-data mode and set the link flags that gate
 * condition evaluation.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cExtension.Web2cExtensionExecutor;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cExtensionManifestReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cComponent;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A component object decodes the component attributes in order to render the
 * component internally offering the appropriate value and behavior for either
 * the real data or the simulated data mode.
 *
 */
public class Web2cComponent implements IWeb2cConstants, IWeb2cComponent{

    /**
     * Prefix for id: decodeAttributes builds id as referenceId + "_" + the "id" attribute value.
     */
    public String referenceId = null;
    public String homeDir = null;
    /**
     * Full element id, compared by doAction against the id of the element that fired an action.
     */
    public String id = null;
    /**
     * Index into comma-separated multi-language texts such as caption, legend, headerCaption and
     * tooltipText; 1 picks the second entry of "de,en".
     */
    public int language = 0;
    /**
     * Multipliers for the "bounds" coordinates; a "scale" attribute replaces them, but only bounds
     * decoded after it use the new values.
     */
    public double xScale = 0;
    public double yScale = 0;
    /**
     * CSS pixel strings such as "199px", computed from the scaled bounds.
     */
    public String width = null;
    public String height = null;
    public String marginLeft = null;
    public String marginTop = null;
    public String toolTipText = null;
    public String textAlignment = null;
    public String color = null;
    public String fontSize = null;
    public String fontThickness = null;
    public String borderStyle = null;
    public String borderWidth = null;
    public String borderColor = null;
    public String headerCaption = null;
    public String headerColor = null;
    public String headerBackgroundColor = null;
    public ArrayList<String> property = null;
    /**
     * Condition strings: the first space-separated token is property=value, each later token is
     * tag=value applied when the property's current data equals value.
     */
    public ArrayList<String> condition = null;
    public String backgroundColor = null;
    public boolean scrollBarEnabled = false;
    public Web2cCommonDeviceAccess commonDeviceAccess = null;
    public Web2cCommonVideoConnector commonVideoConnector = null;
    public Web2cChatChannel chatChannel = null;
    /**
     * Per-slot arrays, allocated with one length by initSoundAndBlinking and indexed by the index
     * argument of the sound and blinking methods.
     */
    public String[] soundFile = null;
    public boolean[] soundEnabled = null;
    public String[] blinkingColor = null;
    public boolean[] blinkingEnabled = null;
    public String alarmThreshold = null;
    public String lowIcon = null;
    public String highIcon = null;
    public ArrayList<String> caption = null;
    public String image = null;
    public boolean keepHistory = true;
    public String userPrivilege = null;
    public String prompt = null;
    public ArrayList<String> legend = null;
    /**
     * Lists accumulate one entry per yMin or yMax attribute; decodeAttributes adds a single 0.0
     * when none is given, so index 0 always exists.
     */
    public ArrayList<Double> yMin = null;
    public ArrayList<Double> yMax = null;
    public String xmin = "";
    public String xmax = "";
    public String xLabel = null;
    public String functionType = null;
    public String functionParameter = null;
    public String plotAxis = null;
    public String plotType = null;
    public String plotOrder = null;
    /**
     * Ten trace colors, seeded from traceColor and overridden by position from a "plotColor"
     * attribute or condition tag.
     */
    public Color[] plotColor = null;
    public String timeIntervalInSeconds = null;
    public String file = null;
    public String[] trueValue = null;
    public String falseIcon = null;
    public String[] trueIcon = null;
    public String superComponent = null;
    public String expertComponent = null;
    public int maxInputTextLength = 0;
    public String minimumValue = null;
    public String maximumValue = null;
    public String offset = null;
    public String lowColor = null;
    public String highColor = null;
    public String format = null;
    public String max = null;
    public String min = null;
    public String extensionManifest = "";
    /**
     * Chooses between the simulated and real code paths in getUpdate and doAction; in simulation
     * no device or video links are made.
     */
    public boolean simulation = true;
    /**
     * Collects decoder messages and every getError text from the device access, appended and never
     * cleared after construction.
     */
    public String error = "";
    /**
     * Set by the register methods; getStyleUpdate, getBlinking and getSound read device data only
     * when conditionLinksEstablished is true.
     */
    public boolean propertyLinksEstablished = false;
    public boolean conditionLinksEstablished = false;
    public boolean extensionPropertyLinksEstablished = false;
    /**
     * Failure counter shared by every register method; each one resets it before counting, so it
     * only reflects the most recent pass.
     */
    private int failedLinkCount = 0;
    public String[] text = null;
    /**
     * First and second color of the current "a-b" blinking pair and the color last emitted for
     * each slot, which getBlinking flips between.
     */
    private String[] blinkingColor1 = null;
    private String[] blinkingColor2 = null;
    private String[] blinkingColorUpdate = null;
    /**
     * Per-slot debounce state for getConditionedSoundAndBlinkingUpdate: a flag per alarm direction
     * plus a count of consecutive calls in that direction.
     */
    public boolean[] stateChangedToAlarmTrue = null;
    public boolean[] stateChangedToAlarmFalse = null;
    public int[] stateChangedToAlarmCounterTrue = null;
    public int[] stateChangedToAlarmCounterFalse = null;
    /**
     * URIs registered successfully with the device or video connector; each register call appends,
     * so a repeated call adds entries again.
     */
    private ArrayList<String> monitorList = new ArrayList<String>();
    private ArrayList<String> receiverList = new ArrayList<String>();
    /**
     * Comma-joined forms of the property and legend lists, built by initLegendList.
     */
    public String propertyList = null;
    public String legendList = null;
    private ArrayList<String> componentAttributeNames = null;
    private ArrayList<String> componentAttributeValues = null;
    /**
     * Number of comma-separated language entries in the last "caption" attribute seen, 1 when it
     * holds no comma.
     */
    public int implementedLanguages = 0;
    public String accessMode = "";
    /**
     * Trace count read from the extension manifest; 0 when no manifest is set.
     */
    public int componentDataSize = 0;
    public String extensionClassName = "";
    /**
     * Replaced by the manifest reader's monitor and receiver URI lists when an extension manifest
     * is given.
     */
    public ArrayList<String> monitorURI = new ArrayList<String>();
    /**
     * Sized to the extension's monitor and receiver counts only when those lists are non-empty;
     * otherwise they stay null.
     */
    public String[] monitorData = null;
    public ArrayList<String> receiverURI = new ArrayList<String>();
    public ByteArrayOutputStream[] receiverData = null;
    /**
     * Raw attribute texts kept so initSoundAndBlinking and the per-call condition checks can
     * rebuild the per-slot arrays from them.
     */
    public String soundString = "";
    private String blinkingString = "";
    public String soundEnabledString = "";
    private String blinkingEnabledString = "";
    public Web2cExtensionExecutor extensionExecutor = null;
    public Web2cASCIICharacterEscaper characterEscaper = null;


    //-------------------------------------------------------------------------------   

    /**
     * Constructs a Web2cComponent implementing the IWeb2cComponent interface.
     *
     */
    public Web2cComponent() {
    }

    /**
     * Stores everything decodeAttributes needs, including homeDir for the manifest path and the
     * device access used during extension registration, before decoding at the end.
     */
    public Web2cComponent(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {
        referenceId = refId;
        homeDir = home;
        language = lang;
        xScale = x;
        yScale = y;
        componentAttributeNames = names;
        componentAttributeValues = values;
        simulation = simulatedData;
        error = "";
        // A missing privilege falls back to "layman".
        if (privilege == null) {
            userPrivilege = "layman";
        } else {
            userPrivilege = privilege;
        }
        commonDeviceAccess = cda;
        commonVideoConnector = cvc;
        chatChannel = ch;

        //intrinsic init
        componentDataSize = 0;
        // Created before decoding because text attributes and later condition values pass through
        // escaping helpers.
        characterEscaper = new Web2cASCIICharacterEscaper();

        //decode attributes and set default values
        decodeAttributes(componentAttributeNames, componentAttributeValues);
    }

    public String getID() {
        return id;
    }

    /**
     * Resets every list, sets defaults, then applies each name/value pair in order; names and
     * values are paired by index, so values needs at least as many entries as names. For scalar
     * fields a repeated attribute overwrites the earlier one, while caption, legend, yMin, yMax,
     * condition and uri entries accumulate. Afterwards it fills missing axis defaults and, for an
     * extension manifest, registers that manifest's monitors and receivers and builds the
     * executor.
     */
    private void decodeAttributes(ArrayList<String> names, ArrayList<String> values) {

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;


        // New lists on every decode, so entries from an earlier decode cannot carry over.
        property = new ArrayList<String>();
        condition = new ArrayList<String>();
        caption = new ArrayList<String>();
        legend = new ArrayList<String>();
        yMin = new ArrayList<Double>();
        yMax = new ArrayList<Double>();
        plotColor = new Color[10];

        //init default values
        toolTipText = "";
        // Defaults used whenever the matching attribute is absent; image and icon defaults point
        // under web2cdocs, while user-supplied ones are prefixed with userdocs/.
        textAlignment = "left";
        fontSize = "18px";
        fontThickness = "normal";
        textAlignment = "left";
        headerColor = "black";
        headerBackgroundColor = "gray";
        color = "black";
        backgroundColor = "transparent";
        borderStyle = "none";
        borderWidth = "1px";
        borderColor = "black";
        format = "0.000E00";
        alarmThreshold = "0.0";
        lowColor = "black";
        highColor = "black";
        lowIcon = "web2cdocs/redvalveicon.jpg";
        highIcon = "web2cdocs/greenvalveicon.jpg";
        image = "web2cdocs/button.jpg";
        superComponent = "no";
        expertComponent = "no";
        keepHistory = true;
        prompt = "chat";
        falseIcon = "web2cdocs/redicon.jpg";
        minimumValue = "0.00";
        maximumValue = "10.00";
        offset = " ";
        plotAxis = "multi";
        plotType = "linePlot";
        timeIntervalInSeconds = "3600";
        // Copies the ten default trace colors reached through the implemented interfaces, so
        // plotColor changes do not alter those shared constants.
        for (int i = 0; i < 10; i++) {
            plotColor[i] = traceColor[i];
        }
        functionType = " ";
        functionParameter = " ";
        max = "1.0E18";
        min = "0.0";
        plotOrder = "normal";
        xmin = "";
        xmax = "";
        xLabel = " ";
        scrollBarEnabled = false;
        file = "";
        extensionManifest = "";

        // Loops over the name count; each name is tested against every known attribute, and
        // unknown names are ignored.
        for (int i = 0; i < names.toArray().length; i++) {

            String name = names.get(i);
            String value = values.get(i);

            if (name.equals("id")) {
                // With referenceId "panel1" and value "btn", id becomes "panel1_btn"; a
                // placeholder or blank value still builds an id but records an error.
                id = referenceId + "_" + value;
                if (value.equals("enter Id") || value.equals("") || value.equals(" ")) {
                    error = error + "[Component Decoder] Missing or wrong component ID;";
                }
            }

            // Example: "10,20,109,69" with xScale 2 and yScale 1 gives left 20, top 20, right 218,
            // bottom 69, so width is 218-20+1=199px and height 69-20+1=50px.
            if (name.equals("bounds")) {
                left = (int) ((Integer.valueOf(value.split(",")[0])) * xScale);
                top = (int) ((Integer.valueOf(value.split(",")[1])) * yScale);
                right = (int) ((Integer.valueOf(value.split(",")[2])) * xScale);
                bottom = (int) ((Integer.valueOf(value.split(",")[3])) * yScale);
                marginLeft = Integer.valueOf(left).toString() + "px";
                marginTop = Integer.valueOf(top).toString() + "px";
                width = Integer.valueOf(right - left + 1).toString() + "px";
                height = Integer.valueOf(bottom - top + 1).toString() + "px";
            }

            // Blank scale values keep the constructor's scales; "1.5,0.5" sets x to 1.5 and y to
            // 0.5.
            if (name.equals("scale") && !value.equals("") && !value.equals(" ")) {
                xScale = Double.valueOf(value.split(",")[0]);
                yScale = Double.valueOf(value.split(",")[1]);
            }

            // "thin" draws a 1px solid border, "thick" a 3px solid one; any other value hides the
            // border and keeps the current width.
            if (name.equals("border")) {
                if (value.equals("thin")) {
                    borderWidth = "1px";
                    borderStyle = "solid";
                } else if (value.equals("thick")) {
                    borderStyle = "solid";
                    borderWidth = "3px";
                } else {
                    borderStyle = "none";
                }
            }

            if (name.equals("borderColor")) {
                borderColor = value;
            }

            if (name.equals("color")) {
                color = value;
            }

            if (name.equals("backgroundColor")) {
                backgroundColor = value;
            }

            if (name.equals("headerColor")) {
                headerColor = value;
            }

            if (name.equals("headerBackgroundColor")) {
                headerBackgroundColor = value;
            }

            // Named sizes map to 6px steps from "tiny" at 6px to "gigantic" at 48px; an unknown
            // name gives 24px.
            if (name.equals("fontSize")) {
                if (value.equals("tiny")) {
                    fontSize = "6px";
                } else if (value.equals("small")) {
                    fontSize = "12px";
                } else if (value.equals("medium")) {
                    fontSize = "18px";
                } else if (value.equals("large")) {
                    fontSize = "24px";
                } else if (value.equals("extraLarge")) {
                    fontSize = "30px";
                } else if (value.equals("huge")) {
                    fontSize = "36px";
                } else if (value.equals("extraHuge")) {
                    fontSize = "42px";
                } else if (value.equals("gigantic")) {
                    fontSize = "48px";
                } else {
                    fontSize = "24px";
                }
            }

            // Any value other than "normal" gives bold.
            if (name.equals("fontThickness")) {
                if (value.equals("normal")) {
                    fontThickness = "normal";
                } else {
                    fontThickness = "bold";
                }
            }

            // A comma-separated caption picks the entry at the language index after
            // special-character decoding; "Start,Run" with language 1 adds "Run" and sets
            // implementedLanguages to 2.
            if (name.equals("caption")) {
                if (value.split(",").length > 1) {
                    caption.add(getStringWithSpecialCharacters(value.split(",")[language]));
                    //to know how many languages are implemented
                    implementedLanguages = value.split(",").length;
                } else {
                    caption.add(getStringWithSpecialCharacters(value));
                    //to know how many languages are implemented
                    implementedLanguages = 1;
                }
            }

            if (name.equals("headerCaption")) {
                if (value.split(",").length > 1) {
                    headerCaption = getStringWithSpecialCharacters(value.split(",")[language]);
                } else {
                    headerCaption = getStringWithSpecialCharacters(value);
                }
            }

            if (name.equals("alignment")) {
                textAlignment = value;
            }

            if (name.equals("scrollBar")) {
                if (value.equals("yes")) {
                    scrollBarEnabled = true;
                } else {
                    scrollBarEnabled = false;
                }
            }

            if (name.equals("sound")) {
                soundString = value;
            }

            if (name.equals("soundEnabled")) {
                soundEnabledString = value;
            }

            if (name.equals("blinking")) {
                blinkingString = value;
            }

            if (name.equals("blinkingEnabled")) {
                blinkingEnabledString = value;
            }

            if (name.equals("plotAxis")) {
                plotAxis = value;
            }

            if (name.equals("plotType")) {
                plotType = value;
            }

            if (name.equals("plotOrder")) {
                plotOrder = value;
            }

            if (name.equals("plotColor")) {
                // Entries are applied by position, so "red,blue" changes only traces 0 and 1;
                // unknown names leave the default color for that slot.
                for (int j = 0; j < value.split(",").length; j++) {
                    if (value.split(",")[j].equals("red")) {
                        plotColor[j] = red;
                    }
                    if (value.split(",")[j].equals("blue")) {
                        plotColor[j] = blue;
                    }
                    if (value.split(",")[j].equals("magenta")) {
                        plotColor[j] = magenta;
                    }
                    if (value.split(",")[j].equals("green")) {
                        plotColor[j] = green;
                    }
                    if (value.split(",")[j].equals("darkRed")) {
                        plotColor[j] = darkRed;
                    }
                    if (value.split(",")[j].equals("yellow")) {
                        plotColor[j] = yellow;
                    }
                    if (value.split(",")[j].equals("orange")) {
                        plotColor[j] = orange;
                    }
                    if (value.split(",")[j].equals("cyan")) {
                        plotColor[j] = cyan;
                    }
                    if (value.split(",")[j].equals("darkGray")) {
                        plotColor[j] = darkGray;
                    }
                    if (value.split(",")[j].equals("black")) {
                        plotColor[j] = darkBlack;
                    }
                    // An entry written as r_g_b, such as "10_20_30", becomes new Color(10,20,30).
                    if (value.split(",")[j].contains("_")) {
                        plotColor[j] = new Color(Integer.valueOf(value.split(",")[j].split("_")[0]), Integer.valueOf(value.split(",")[j].split("_")[1]), Integer.valueOf(value.split(",")[j].split("_")[2]));
                    }
                }
            }

            // Each yMin or yMax attribute adds one axis limit, in attribute order.
            if (name.equals("yMin")) {
                yMin.add(Double.valueOf(value));
            }

            if (name.equals("yMax")) {
                yMax.add(Double.valueOf(value));
            }

            // Blank values reset the x range bound to the empty string.
            if (name.equals("xMin")) {
                if (!value.equals("") && !value.equals(" ")) {
                    xmin = value;
                } else {
                    xmin = "";
                }
            }

            if (name.equals("xMax")) {
                if (!value.equals("") && !value.equals(" ")) {
                    xmax = value;
                } else {
                    xmax = "";
                }
            }

            if (name.equals("xLabel")) {
                xLabel = getStringWithSpecialCharacters(value);
            }

            // Replaces the whole array with the comma-split value, so "1,2" gives two true values.
            if (name.equals("trueValue")) {
                trueValue = new String[value.split(",").length];
                trueValue = value.split(",");
            }

            // User icons and images are resolved under userdocs/.
            if (name.equals("falseIcon")) {
                falseIcon = "userdocs/" + value;
            }

            // Each comma-separated icon gets the userdocs/ prefix; "on.png,off.png" yields two
            // paths.
            if (name.equals("trueIcon")) {
                trueIcon = new String[value.split(",").length];
                for (int j = 0; j < value.split(",").length; j++) {
                    trueIcon[j] = "userdocs/" + value.split(",")[j];
                }
            }

            if (name.equals("alarmThreshold")) {
                alarmThreshold = value;
            }

            if (name.equals("lowIcon")) {
                lowIcon = "userdocs/" + value;
            }

            if (name.equals("highIcon")) {
                highIcon = "userdocs/" + value;
            }

            if (name.equals("lowColor")) {
                lowColor = value;
            }

            if (name.equals("highColor")) {
                highColor = value;
            }

            if (name.equals("format")) {
                format = value;
            }

            if (name.equals("maxLimit")) {
                max = value;
            }

            if (name.equals("minLimit")) {
                min = value;
            }

            if (name.equals("format")) {
                format = value;
            }

            // "sin(2,3)" gives functionType "sin" and functionParameter "2,3"; "rand()" gives an
            // empty parameter because "()" has length 2. A value without parentheses throws inside
            // the try, and both fields keep their defaults.
            if (name.equals("function") && !value.equals("") && !value.equals(" ")) {
                try {
                    functionType = value.substring(0, value.indexOf("("));
                    if (value.substring(value.indexOf("("), value.indexOf(")") + 1).length() != 2) {
                        functionParameter = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                    } else {
                        functionParameter = "";
                    }
                } catch (Exception ex) {
                }
            }

            // Blank conditions are dropped, so every stored condition has at least a
            // property=value token.
            if (name.equals("condition") && !value.equals("") && !value.equals(" ")) {
                condition.add(value);
            }

            if (name.equals("uri")) {
                if (value.contains("file://")) {
                    file = "userdocs/" + value.substring(7);
                } else {
                    property.add(value);
                }
            }

            // Picks the entry at the language index when the legend holds commas, otherwise uses
            // the whole text.
            if (name.equals("legend")) {
                if (value.split(",").length > 1) {
                    legend.add(getStringWithSpecialCharacters(value.split(",")[language]));
                } else {
                    legend.add(getStringWithSpecialCharacters(value));
                }
            }

            // Reads the manifest under homeDir to take the trace count, extension class name and
            // monitor and receiver URI lists; a blank value clears extensionManifest, so the
            // extension steps below are skipped.
            if (name.equals("extensionManifest")) {
                if (!value.equals("") && !value.equals(" ")) {
                    extensionManifest = value;
                    Web2cExtensionManifestReader reader = new Web2cExtensionManifestReader(new File(homeDir + File.separator + extensionManifest));
                    componentDataSize = reader.getComponentSize();
                    extensionClassName = reader.getClassName();
                    monitorURI = reader.getMonitors();
                    receiverURI = reader.getReceivers();
                } else {
                    extensionManifest = "";
                }
            }

            if (name.equals("minimum")) {
                minimumValue = value;
            }

            if (name.equals("maximum")) {
                maximumValue = value;
            }

            if (name.equals("offset")) {
                offset = value;
            }

            if (name.equals("timeInterval")) {
                timeIntervalInSeconds = value;
            }

            // Blank gives 0; any other text must parse as an integer.
            if (name.equals("fieldLength")) {
                if (!value.equals("") && !value.equals(" ")) {
                    maxInputTextLength = Integer.valueOf(value);
                } else {
                    maxInputTextLength = 0;
                }
            }

            // Only the exact text "true" keeps history; any other value turns it off.
            if (name.equals("keepHistory")) {
                if (value.equals("true")) {
                    keepHistory = true;
                } else {
                    keepHistory = false;
                }
            }

            if (name.equals("superComponent")) {
                superComponent = value;
            }

            if (name.equals("expertComponent")) {
                expertComponent = value;
            }

            if (name.equals("image")) {
                image = "userdocs/" + value;
            }

            // Same language selection as caption; registerMonitors and registerReceivers later
            // fill a blank tooltip from device descriptions.
            if (name.equals("tooltipText")) {
                if (value.split(",").length > 1) {
                    toolTipText = getStringWithSpecialCharacters(value.split(",")[language]);
                } else {
                    toolTipText = getStringWithSpecialCharacters(value);
                }
            }

            if (name.equals("prompt")) {
                prompt = value;
            }
        }

        // A blank x label is shown as "Index".
        if (xLabel.equals("") || xLabel.equals(" ")) {
            xLabel = "Index";
        }

        // Guarantees at least one axis limit so readers of index 0 always find a value.
        if (yMin.isEmpty()) {
            yMin.add(Double.valueOf(0));
        }

        if (yMax.isEmpty()) {
            yMax.add(Double.valueOf(0));
        }

        // Extension monitors and receivers are registered here, during construction, because they
        // come from the manifest rather than from uri attributes.
        if (!extensionManifest.equals("")) {
            if (!monitorURI.isEmpty()) {
                registerExtensionMonitors();
                monitorData = new String[monitorURI.size()];
            }
            if (!receiverURI.isEmpty()) {
                registerExtensionReceivers();
                receiverData = new ByteArrayOutputStream[receiverURI.size()];
            }
            // Built from the same manifest file with the device and video connectors, even in
            // simulation mode.
            extensionExecutor = new Web2cExtensionExecutor(new File(homeDir + File.separator + extensionManifest), commonDeviceAccess, commonVideoConnector);
        }
    }

    /**
     * Allocates every per-slot array at length size and fills it from the decoded attribute texts;
     * it must run before getSound, getBlinking or getConditionedSoundAndBlinkingUpdate, and their
     * index must stay below size.
     */
    public void initSoundAndBlinking(int size) {

        soundFile = new String[size];
        soundEnabled = new boolean[size];
        blinkingColor = new String[size];
        blinkingEnabled = new boolean[size];
        blinkingColor1 = new String[size];
        blinkingColor2 = new String[size];
        blinkingColorUpdate = new String[size];
        text = new String[size];
        stateChangedToAlarmTrue = new boolean[size];
        stateChangedToAlarmFalse = new boolean[size];
        stateChangedToAlarmCounterTrue = new int[size];
        stateChangedToAlarmCounterFalse = new int[size];

        //set default values
        for (int j = 0; j < text.length; j++) {
            text[j] = "";
        }
        // A blank sound attribute becomes "none"; sound is enabled only when soundEnabled is
        // exactly "yes".
        for (int j = 0; j < soundFile.length; j++) {
            if (!soundString.equals("") && !soundString.equals(" ")) {
                soundFile[j] = soundString;
            } else {
                soundFile[j] = "none";
            }
        }
        for (int j = 0; j < soundEnabled.length; j++) {
            if (soundEnabledString.equals("yes")) {
                soundEnabled[j] = true;

            } else {
                soundEnabled[j] = false;
            }
        }
        // Without a blinking attribute each slot blinks between the background color and itself,
        // which shows as a steady background.
        for (int j = 0; j < blinkingColor.length; j++) {
            if (!blinkingString.equals("") && !blinkingString.equals(" ")) {
                blinkingColor[j] = blinkingString;
            } else {
                blinkingColor[j] = backgroundColor + "-" + backgroundColor;
            }
            // Starting the emitted color at the background means the first enabled blink switches
            // to the pair's first color, unless that equals the background.
            blinkingColor1[j] = backgroundColor;
            blinkingColor2[j] = backgroundColor;
            blinkingColorUpdate[j] = backgroundColor;
        }
        for (int j = 0; j < blinkingEnabled.length; j++) {
            if (blinkingEnabledString.equals("yes")) {
                blinkingEnabled[j] = true;
            } else {
                blinkingEnabled[j] = false;
            }

        }
        // Slots start in the settled "not alarmed" state: alarmFalse true with its counter at 5,
        // so a false flag at once gives background and silence.
        for (int i = 0; i < stateChangedToAlarmTrue.length; i++) {
            stateChangedToAlarmTrue[i] = false;
        }
        for (int i = 0; i < stateChangedToAlarmFalse.length; i++) {
            stateChangedToAlarmFalse[i] = true;
        }
        for (int i = 0; i < stateChangedToAlarmCounterTrue.length; i++) {
            stateChangedToAlarmCounterTrue[i] = 0;
        }
        for (int i = 0; i < stateChangedToAlarmCounterFalse.length; i++) {
            stateChangedToAlarmCounterFalse[i] = 5;
        }
    }

    /**
     * Builds propertyList and legendList, filling blank legends from property URIs or, for
     * extensions, from generated trace names. Call it after decoding, since it reads property,
     * legend and componentDataSize.
     */
    public void initLegendList() {
        // Removes the trailing comma after joining; an empty property list leaves propertyList
        // empty.
        if (extensionManifest.equals("")) {
            propertyList = "";
            for (String p : property) {
                propertyList = propertyList + p + ",";
            }

            if (propertyList.length() > 0) {
                propertyList = propertyList.substring(0, propertyList.length() - 1);
            }

            legendList = "";
            // With no legend the field is set to the property list object itself, so the two names
            // share one list from then on.
            if (legend.isEmpty()) {
                legend = property;
                legendList = propertyList;
            } else {
                int i = -1;
                // Pads legend to the property count, then replaces blank entries by position:
                // properties [a,b,c] with legend ["L1"] give "L1,b,c".
                while (legend.size() < property.size()) {
                    legend.add("");
                }
                Iterator<String> it1 = legend.iterator();
                Iterator<String> it2 = property.iterator();
                while (it2.hasNext()) {
                    String nextLegend = it1.next();
                    String nextProperty = it2.next();
                    i++;

                    if (nextLegend.equals("") || nextLegend.equals(" ")) {
                        legend.set(i, nextProperty);
                    }

                    legendList = legendList + legend.get(i) + ",";
                }
                if (legendList.length() > 0) {
                    legendList = legendList.substring(0, legendList.length() - 1);
                }
            }
        } else {
            // For extensions only componentDataSize legends are joined; with size 3 and no legend
            // attribute the list becomes "Trace1,Trace2,Trace3".
            propertyList = "";
            legendList = "";
            if (legend.isEmpty()) {
                for (int i = 0; i < componentDataSize; i++) {
                    legend.add("Trace" + (i + 1));
                }
            }
            for (int i = 0; i < componentDataSize; i++) {
                legendList = legendList + legend.get(i) + ",";
            }

            if (legendList.length() > 0) {
                legendList = legendList.substring(0, legendList.length() - 1);
            }
        }
    }

    /**
     * Registers only in real-data mode; in simulation it marks the property links as established
     * (unless conditionLinksOnly). Only URIs whose scheme before the first ':' is tine, tango,
     * epics or doocs (any case) are registered. Others are skipped and do not count as failures.
     * With conditionLinksOnly true, properties are not registered and propertyLinksEstablished is
     * left unchanged.
     */
    public void registerMonitors(boolean conditionLinksOnly) {
        // The property pass and the condition pass each reset failedLinkCount, so property
        // failures do not affect conditionLinksEstablished.
        if (simulation == false) {

            String str = "";
            int i = 0;
            int ret = 0;
            failedLinkCount = 0;

            //register properties only when conditionLinksOnly == false
            Iterator<String> it = property.iterator();
            while (it.hasNext()) {
                String prop = it.next();
                // Counts every property, including skipped ones, so tooltip numbers match
                // positions in the property list.
                i++;

                // The scheme is the text before the first ':', such as "tine" in "tine:/a/b/c".
                if (prop.split(":")[0].equalsIgnoreCase("tine") || prop.split(":")[0].equalsIgnoreCase("tango") || prop.split(":")[0].equalsIgnoreCase("epics") || prop.split(":")[0].equalsIgnoreCase("doocs")) {

                    if (conditionLinksOnly == false) {
                        ret = commonDeviceAccess.registerMonitor(prop);
                        error = error + commonDeviceAccess.getError();

                        if (ret != 0) {
                            failedLinkCount++;
                        } else {
                            monitorList.add(prop);
                        }
                    }

                    //create tooltipText
                    String propertyDescription = commonDeviceAccess.getPropertyDescription(prop);
                    // Descriptions are gathered only when no tooltip text was configured; two
                    // descriptions give "(1)x; (2)y".
                    if (!propertyDescription.equals("")) {
                        if (toolTipText.equals("") || toolTipText.equals(" ")) {
                            str = str + "(" + i + ")" + propertyDescription + "; ";
                        }
                    }
                }
            }

            if (!str.equals("")) {
                // Drops the final "; " left by the last description.
                toolTipText = str.substring(0, str.length() - 2);
            }

            // Only a full property pass may change propertyLinksEstablished; a condition-only call
            // leaves the earlier result.
            if (conditionLinksOnly == false) {
                if (failedLinkCount == 0) {
                    propertyLinksEstablished = true;
                } else {
                    propertyLinksEstablished = false;
                }
            }

            //register conditions either when conditionLinksOnly == false or conditionLinksOnly == true
            failedLinkCount = 0;
            // Conditions are registered in both modes of the call; a condition whose scheme is not
            // listed is skipped and still counts as linked.
            Iterator<String> it1 = condition.iterator();
            while (it1.hasNext()) {
                // From "tine:/a/b/c=1 color=red" the registered URI is "tine:/a/b/c".
                String prop = it1.next().split(" ")[0].split("=")[0];

                if (prop.split(":")[0].equalsIgnoreCase("tine") || prop.split(":")[0].equalsIgnoreCase("tango") || prop.split(":")[0].equalsIgnoreCase("epics") || prop.split(":")[0].equalsIgnoreCase("doocs")) {

                    ret = commonDeviceAccess.registerMonitor(prop);
                    error = error + commonDeviceAccess.getError();

                    if (ret != 0) {
                        failedLinkCount++;
                    } else {
                        monitorList.add(prop);
                    }
                }
            }
            if (failedLinkCount == 0) {
                conditionLinksEstablished = true;
            } else {
                conditionLinksEstablished = false;
            }
        }
        else if (conditionLinksOnly == false) {
            // simulated data need no links; the data components show them
            propertyLinksEstablished = true;
        }
    }

    /**
     * Registers the manifest's monitor URIs with the same scheme filter and sets only
     * extensionPropertyLinksEstablished; in simulation it does nothing and leaves the flag false.
     */
    public void registerExtensionMonitors() {
        if (simulation == false) {
            int i = 0;
            int ret = 0;
            failedLinkCount = 0;
            Iterator<String> it = monitorURI.iterator();
            while (it.hasNext()) {
                String prop = it.next();
                i++;

                if (prop.split(":")[0].equalsIgnoreCase("tine") || prop.split(":")[0].equalsIgnoreCase("tango") || prop.split(":")[0].equalsIgnoreCase("epics") || prop.split(":")[0].equalsIgnoreCase("doocs")) {

                    ret = commonDeviceAccess.registerMonitor(prop);
                    error = error + commonDeviceAccess.getError();

                    if (ret != 0) {
                        failedLinkCount++;
                    } else {
                        monitorList.add(prop);
                    }
                }
            }
            if (failedLinkCount == 0) {
                extensionPropertyLinksEstablished = true;
            } else {
                extensionPropertyLinksEstablished = false;
            }
        }
    }

    /**
     * Real-data mode only: connects the first property URI as a video source and registers
     * condition monitors, setting conditionLinksEstablished from that pass. The property list
     * needs at least one entry here.
     */
    public void registerReceivers() {

        if (simulation == false) {
            failedLinkCount = 0;

            // Unlike the monitor methods, this connection is not filtered by scheme and does not
            // count toward failures.
            commonVideoConnector.connectToVideoSource(property.get(0));
            receiverList.add(property.get(0));
            String description = commonVideoConnector.getDescription(property.get(0));
            if (!description.equals("")) {
                if (toolTipText.equals("") || toolTipText.equals(" ")) {
                    // The connector's description replaces the tooltip only when no tooltip text
                    // was configured.
                    toolTipText = description;
                }
            }

            //register condition string components
            Iterator<String> it2 = condition.iterator();
            while (it2.hasNext()) {
                String prop = it2.next().split(" ")[0].split("=")[0];

                if (prop.split(":")[0].equalsIgnoreCase("tine") || prop.split(":")[0].equalsIgnoreCase("tango") || prop.split(":")[0].equalsIgnoreCase("epics") || prop.split(":")[0].equalsIgnoreCase("doocs")) {

                    int ret = 0;
                    ret = commonDeviceAccess.registerMonitor(prop);
                    error = error + commonDeviceAccess.getError();

                    if (ret != 0) {
                        failedLinkCount++;
                    } else {
                        monitorList.add(prop);
                    }
                }
            }

            if (failedLinkCount == 0) {
                conditionLinksEstablished = true;
            } else {
                conditionLinksEstablished = false;
            }
        }
    }

    /**
     * Connects each manifest receiver URI whose scheme passes the filter; failures are not counted
     * and no link flag changes.
     */
    public void registerExtensionReceivers() {

        if (simulation == false) {


            //connect to the video sources of the extension receivers
            Iterator<String> it2 = receiverURI.iterator();
            while (it2.hasNext()) {
                String prop = it2.next();

                if (prop.split(":")[0].equalsIgnoreCase("tine") || prop.split(":")[0].equalsIgnoreCase("tango") || prop.split(":")[0].equalsIgnoreCase("epics") || prop.split(":")[0].equalsIgnoreCase("doocs")) {
                    commonVideoConnector.connectToVideoSource(prop);
                    receiverList.add(prop);
                }
            }
        }
    }

    /**
     * Return the internal lists themselves, so a caller's changes show up in this component.
     */
    public ArrayList<String> getMonitors() {
        return monitorList;
    }

    public ArrayList<String> getReceivers() {
        return receiverList;
    }

    /**
     * Both return a one-element list holding an empty string, not an empty list.
     */
    @Override
    public ArrayList<String> getHTML() {
        ArrayList<String> componentHTML = new ArrayList<String>();
        componentHTML.add("");
        return componentHTML;
    }

    @Override
    public ArrayList<String> getJavaScript() {
        ArrayList<String> componentJavaScript = new ArrayList<String>();
        componentJavaScript.add("");
        return componentJavaScript;
    }

    public String getError() {
        return error;
    }

    /**
     * Dispatches on simulation; here both data methods return "", so the update is empty unless
     * they are overridden.
     */
    public String getUpdate() {
        String update = "";
        if (simulation) {
            update = getSimulatedData();
        } else {
            update = getRealData();
        }

        return update;
    }

    @Override
    public String getRealData() {
        return "";
    }

    @Override
    public String getSimulatedData() {
        return "";
    }

    /**
     * Ignores actions aimed at other elements; the action string is passed on unchanged to the
     * mode-specific handler, which does nothing here.
     */
    public void doAction(String elementAction, String elementId) {
        if (elementId.equals(id)) {
            if (simulation) {
                doSimulatedAction(elementAction);
            } else {
                doRealAction(elementAction);
            }
        }
    }

    public void doRealAction(String action) {
    }

    public void doSimulatedAction(String action) {
    }

    //color,xx tag for changing the color
    //background-color,xx tag for changing the backgroundColor
    //title,xx tag for changing the tooltipText
    //font-size,xx and font-weight,xx tags for changing the font
    public String getStyleUpdate() {

        // Returns "" unless condition links are established; otherwise it concatenates one
        // <style>name,value</style> segment per matching tag, for example
        // "<style>color,red</style><style>background-color,yellow</style>".
        String style = "";

        if (conditionLinksEstablished) {
            Iterator<String> it = condition.iterator();
            while (it.hasNext()) {
                String nextCondition = it.next();
                if (!nextCondition.equals("") && !nextCondition.equals(" ")) {

                    // Each condition needs an '=' in its first token; "tine:/a/b/c=1" gives
                    // property "tine:/a/b/c" and value "1".
                    String conditionProperty = nextCondition.split(" ")[0].split("=")[0];
                    String conditionValue = nextCondition.split(" ")[0].split("=")[1];

                    // Takes the text between the first '>' and the next '<' of the monitor data
                    // and decodes it; for data shaped like "<v>1</v>" this yields "1", which must
                    // equal the condition value exactly.
                    if (conditionValue.equals(characterEscaper.decodeString(commonDeviceAccess.getMonitorData(conditionProperty).split(">")[1].split("<")[0]))) {

                        // Tags start at token 1; every matching condition adds its segments, so a
                        // later condition's segment for the same name follows the earlier one.
                        for (int j = 1; j < nextCondition.split(" ").length; j++) {

                            String tag = nextCondition.split(" ")[j].split("=")[0];
                            String value = nextCondition.split(" ")[j].split("=")[1];

                            if (tag.equals("color")) {
                                style = style + "<style>" + "color" + "," + value + "</style>";
                            }

                            if (tag.equals("backgroundColor")) {
                                style = style + "<style>" + "background-color" + "," + value + "</style>";
                            }

                            if (tag.equals("tooltipText")) {
                                style = style + "<style>" + "title" + "," + getStringWithSpecialCharacters(value) + "</style>";
                            }

                            // Sets the fontSize field to the pixel size while the emitted style
                            // carries the tag's value as written.
                            if (tag.equals("fontSize")) {
                                if (value.equals("tiny")) {
                                    fontSize = "6px";
                                } else if (value.equals("small")) {
                                    fontSize = "12px";
                                } else if (value.equals("medium")) {
                                    fontSize = "18px";
                                } else if (value.equals("large")) {
                                    fontSize = "24px";
                                } else if (value.equals("extraLarge")) {
                                    fontSize = "30px";
                                } else if (value.equals("huge")) {
                                    fontSize = "36px";
                                } else if (value.equals("extraHuge")) {
                                    fontSize = "42px";
                                } else if (value.equals("gigantic")) {
                                    fontSize = "48px";
                                } else {
                                    fontSize = "24px";
                                }
                                style = style + "<style>" + "font-size" + "," + value + "</style>";
                            }

                            if (tag.equals("fontThickness")) {
                                if (value.equals("normal")) {
                                    fontThickness = "normal";
                                } else {
                                    fontThickness = "bold";
                                }
                                style = style + "<style>" + "font-weight" + "," + value + "</style>";
                            }

                            // Changes plotColor directly by position, so a matched condition's
                            // colors stay in effect after the condition stops matching.
                            if (tag.equals("plotColor")) {
                                for (int i = 0; i < value.split(",").length; i++) {
                                    if (value.split(",")[i].equals("red")) {
                                        plotColor[i] = red;
                                    }
                                    if (value.split(",")[i].equals("blue")) {
                                        plotColor[i] = blue;
                                    }
                                    if (value.split(",")[i].equals("magenta")) {
                                        plotColor[i] = magenta;
                                    }
                                    if (value.split(",")[i].equals("green")) {
                                        plotColor[i] = green;
                                    }
                                    if (value.split(",")[i].equals("darkRed")) {
                                        plotColor[i] = darkRed;
                                    }
                                    if (value.split(",")[i].equals("yellow")) {
                                        plotColor[i] = yellow;
                                    }
                                    if (value.split(",")[i].equals("orange")) {
                                        plotColor[i] = orange;
                                    }
                                    if (value.split(",")[i].equals("cyan")) {
                                        plotColor[i] = cyan;
                                    }
                                    if (value.split(",")[i].equals("darkGray")) {
                                        plotColor[i] = darkGray;
                                    }
                                    if (value.split(",")[i].equals("black")) {
                                        plotColor[i] = darkBlack;
                                    }
                                    if (value.split(",")[i].contains("_")) {
                                        plotColor[i] = new Color(Integer.valueOf(value.split(",")[i].split("_")[0]), Integer.valueOf(value.split(",")[i].split("_")[1]), Integer.valueOf(value.split(",")[i].split("_")[2]));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Both branches return the style text, which stays empty when no condition matched.
            return style;
        } else {
            return style;
        }
    }

    /**
     * Returns one background-color style for slot index, flipping between the two colors of the
     * active "a-b" pair on each call while blinking is enabled. Conditions are checked anew on
     * every call, and all slots are rebuilt from the result, so an override lasts only while its
     * condition matches.
     */
    public String getBlinking(int index) {

        String blinking = "";
        String blinkingString = "";
        String blinkingEnabledString = "";
        int i = index;

        //use diff. string which will be reset from the condition
        blinkingString = this.blinkingString;
        // Local copies shadow the fields, so a condition override never replaces the configured
        // defaults.
        blinkingEnabledString = this.blinkingEnabledString;

        // A matching condition may replace the blinking pair or the enabled switch; when several
        // match, the last one in the list wins.
        if (conditionLinksEstablished) {
            Iterator<String> it = condition.iterator();
            while (it.hasNext()) {
                String nextCondition = it.next();
                if (!nextCondition.equals("") && !nextCondition.equals(" ")) {

                    String conditionProperty = nextCondition.split(" ")[0].split("=")[0];
                    String conditionValue = nextCondition.split(" ")[0].split("=")[1];

                    if (conditionValue.equals(characterEscaper.decodeString(commonDeviceAccess.getMonitorData(conditionProperty).split(">")[1].split("<")[0]))) {

                        for (int j = 1; j < nextCondition.split(" ").length; j++) {

                            String tag = nextCondition.split(" ")[j].split("=")[0];
                            String value = nextCondition.split(" ")[j].split("=")[1];

                            if (tag.equals("blinking")) {
                                blinkingString = value;
                            }

                            if (tag.equals("blinkingEnabled")) {
                                blinkingEnabledString = value;
                            }
                        }
                    }
                }
            }
        }

        //reset always from either conditions or default definition
        for (int j = 0; j < blinkingColor.length; j++) {
            // Every slot is rewritten, not just slot index, from the override or the configured
            // text.
            if (!blinkingString.equals("") && !blinkingString.equals(" ")) {
                blinkingColor[j] = blinkingString;
            } else {
                blinkingColor[j] = backgroundColor + "-" + backgroundColor;
            }
        }

        for (int j = 0; j < blinkingEnabled.length; j++) {
            if (blinkingEnabledString.equals("yes")) {
                blinkingEnabled[j] = true;
            } else {
                blinkingEnabled[j] = false;
            }
        }

        // A disabled slot reports the plain background color.
        blinking = "<style>background-color,"+backgroundColor+"</style>";
        // With background "transparent" and pair "red-yellow", calls emit red, yellow, red and so
        // on, since each call switches away from the color last emitted.
        if (blinkingEnabled[i]) {
            blinkingColor1[i] = blinkingColor[i].split("-")[0];
            blinkingColor2[i] = blinkingColor[i].split("-")[1];
            if (blinkingColorUpdate[i].equals(blinkingColor1[i])) {
                blinkingColorUpdate[i] = blinkingColor2[i];
            } else {
                blinkingColorUpdate[i] = blinkingColor1[i];
            }
            blinking = "<style>background-color,"+blinkingColorUpdate[i]+"</style>";
        }
        return blinking;
    }

    /**
     * Returns "<style>sound,file</style>" for slot index when sound is enabled after condition
     * overrides, otherwise "<style>sound,none</style>"; like getBlinking it rebuilds every slot on
     * each call.
     */
    public String getSound(int index) {

        String sound = "";
        String soundString = "";
        String soundEnabledString = "";
        int i = index;

        //use diff. string which will be reset from the condition
        soundString = this.soundString;
        soundEnabledString = this.soundEnabledString;

        // Conditions can override the sound file and the enabled switch with "sound=" and
        // "soundEnabled=" tags; the last matching condition wins.
        if (conditionLinksEstablished) {
            Iterator<String> it = condition.iterator();
            while (it.hasNext()) {
                String nextCondition = it.next();
                if (!nextCondition.equals("") && !nextCondition.equals(" ")) {

                    String conditionProperty = nextCondition.split(" ")[0].split("=")[0];
                    String conditionValue = nextCondition.split(" ")[0].split("=")[1];

                    if (conditionValue.equals(characterEscaper.decodeString(commonDeviceAccess.getMonitorData(conditionProperty).split(">")[1].split("<")[0]))) {

                        for (int j = 1; j < nextCondition.split(" ").length; j++) {

                            String tag = nextCondition.split(" ")[j].split("=")[0];
                            String value = nextCondition.split(" ")[j].split("=")[1];

                            if (tag.equals("sound")) {
                                soundString = value;
                            }

                            if (tag.equals("soundEnabled")) {
                                soundEnabledString = value;
                            }
                        }
                    }
                }
            }
        }

        //reset always from either conditions or default definition        
        for (int j = 0; j < soundFile.length; j++) {
            if (!soundString.equals("") && !soundString.equals(" ")) {
                soundFile[j] = soundString;
            } else {
                soundFile[j] = "none";
            }
        }
        for (int j = 0; j < soundEnabled.length; j++) {
            if (soundEnabledString.equals("yes")) {
                soundEnabled[j] = true;
            } else {
                soundEnabled[j] = false;
            }
        }

        // Defaults to silence so a disabled slot still sends an explicit "none".
        sound = "<style>sound,none</style>";
        if (soundEnabled[i]) {
            sound = "<style>sound,"+soundFile[i]+"</style>";
        }
        return sound;
    }

    /**
     * Combines sound and blinking for slot index with a debounce driven by flag, the alarm state.
     * getSound and getBlinking always run first, so the blink color keeps flipping even when the
     * result is overridden below.
     */
    public String getConditionedSoundAndBlinkingUpdate(boolean flag, int index) {
        String sound = "";
        String blinking = "";
        String soundAndBlinking = "";

        sound = getSound(index);
        blinking = getBlinking(index);

        //avoid double triggering and set blinking=off when value=false
        if (flag) {
            // Entering alarm clears the release state, so the next false flag starts a fresh
            // release count.
            stateChangedToAlarmFalse[index] = false;
            stateChangedToAlarmCounterFalse[index] = 0;
            // From a fresh state, counts 0 to 5 pass through six true calls with sound; on the
            // sixth the counter equals 5, the flag is latched, and from the seventh call the sound
            // is silenced while blinking continues.
            if (!stateChangedToAlarmTrue[index]) {
                if (stateChangedToAlarmCounterTrue[index] == 5) {
                    stateChangedToAlarmTrue[index] = true;
                }
                stateChangedToAlarmCounterTrue[index] = stateChangedToAlarmCounterTrue[index] + 1;
            } else {
                //overwrite sound in order to switch off
                sound = "<style>sound,none</style>";
            }

        } else {
            // Leaving alarm resets the alarm counter, so a later alarm again gets six calls of
            // sound.
            stateChangedToAlarmTrue[index] = false;
            stateChangedToAlarmCounterTrue[index] = 0;
            // After an alarm, the next six false calls keep the blinking from getBlinking but stay
            // silent; from the seventh call the background color is shown.
            if (!stateChangedToAlarmFalse[index]) {
                if (stateChangedToAlarmCounterFalse[index] == 5) {
                    stateChangedToAlarmFalse[index] = true;
                }
                stateChangedToAlarmCounterFalse[index] = stateChangedToAlarmCounterFalse[index] + 1;
                //overwrite sound in order to switch off
                sound = "<style>sound,none</style>";
            } else {
                // Settled release state, which is also where slots start: steady background and no
                // sound.
                blinking = "<style>background-color,"+backgroundColor+"</style>";
                //overwrite sound in order to switch off
                sound = "<style>sound,none</style>";
            }
        }

        // Sound segment first, then blinking segment.
        soundAndBlinking = sound + blinking;
        return soundAndBlinking;
    }

    /**
     * Replaces each ASCIIC(n) marker with the character of code n and keeps the text around it;
     * "xASCIIC(65)y" becomes "xAy". Text without the marker is returned as is.
     */
    private String getStringWithSpecialCharacters(String value) {
        String str = null;

        if (value.contains("ASCIIC")) {
            // A value starting with "ASCIIC(" has no leading text, so the result starts empty;
            // otherwise the part before the first marker is kept.
            if (value.substring(0, 7).contains("ASCIIC(")) {
                str = "";
            } else {
                str = value.split("ASCIIC")[0];
            }
            // Each later split part starts with "(n)"; the number between the parentheses becomes
            // one character and the rest of that part is appended.
            for (int j = 1; j < value.split("ASCIIC").length; j++) {
                String string = value.split("ASCIIC")[j];
                str = str + String.valueOf((char) Integer.valueOf(string.substring(string.indexOf("(") + 1, string.indexOf(")"))).intValue()) + string.substring(string.indexOf(")") + 1);
            }
            return str;
        } else {
            return value;
        }
    }
}
