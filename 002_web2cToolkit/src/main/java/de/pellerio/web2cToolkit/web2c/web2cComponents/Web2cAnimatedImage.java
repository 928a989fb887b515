package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Random;

/**
 * Web2cAnimatedImage represents a graphical object on a dedicated
 * Web2cPage with the purpose of detailing the state of a Web2cPage
 * visual by changing between a high and a low image. HTML is generated
 * that implements this feature and the values for its screen update
 * are provided.
 *
 */

public class Web2cAnimatedImage extends Web2cComponent {

  private Random randomGenerator;

  /**
   * Creates a Web2cAnimatedImage object instance
   *
   * @param refId String holding the component id
   * @param home String holding the path of the Web2c Root Directory
   * @param lang int holding the language index
   * @param x double holding the screen x location of the component
   * @param y double holding the screen y location of the component
   * @param names ArrayList of Strings holding the symbolic names
   * for the component
   * @param values ArrayList of Strings holding symbolic values
   * for symbolic names for the component
   * @param simulatedData boolean holding data usage flag
   * @param privilege String holding user privilege flag
   * @param cda Web2cCommonDeviceAccess access to control system communications
   * @param cvc Web2cCommonVideoConnector holding connector to
   * video utilities
   * @param ch Web2cChatChannel holding chat communications
   */

  public Web2cAnimatedImage(String refId, String home, int lang,
   double x, double y, ArrayList<String> names, ArrayList<String> values,
   boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
   Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {

    super(refId, home, lang, x, y, names, values, simulatedData,
     privilege, cda, cvc, ch);

    randomGenerator = new Random();

    // One data value is read and compared per update.
    componentDataSize = 1;
    registerMonitors(false);
    initSoundAndBlinking(1);
    initLegendList();
  }


  /**
   * Generates and returns the client side production of HTML
   * for the display of the Animated Image Object
   *
   * @return animated image HTML ArrayList
   */

  public ArrayList<String> getHTML() {

    ArrayList<String> componentHTML = new ArrayList<String>();

    // Layman users get an empty entry instead of an expert component.
    if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes"))) {
      componentHTML.add("");
    } else {
    // Without established property links, no image is produced.
    if (propertyLinksEstablished) {
      componentHTML.add("\t" + "\t" + "\t"
      + "<img id=\"" + id + "\""
      + " src=\"" + highIcon + "\""
      + " title=\"" + toolTipText + "\"" +
      " alt=\"Image temporarily unavailable\"" +
      " onclick=\"localHistory(\'" + extensionManifest + "\',\'" + propertyList + "\',\'" + legendList + "\')\" " +
      " style=\"position:absolute;" + " left:"
       + marginLeft + ";" +
      " top:" + marginTop + ";" +
      " width:" + width + ";" +
      " height:" + height +
      "\">");
    } else {
      componentHTML.add("");
    }
    }

    return componentHTML;
  }


  /**
   * Returns the client side production of javascript
   * for the Animated Image Object
   *
   * @return Animated Image java script ArrayList
   */

  public ArrayList<String> getJavaScript() {
    ArrayList<String> componentJavaScript = new ArrayList<String>();
    if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes"))) {
      componentJavaScript.add("");
    } else {
    if (propertyLinksEstablished) {
      componentJavaScript.add(
       "\t" + "//AnimatedIcon: " + id);
    } else {
      componentJavaScript.add("");
    }
    }
    return componentJavaScript;
  }


  /**
   * Returns simulated Web2cComponent S.Q.L. like data values sent by
   * Web2cPage to screen Web2cBrowser. The messaging with the Web2cBrowser
   * is performed with an Abstract XML S.Q.L. like structure.
   *
   * @return String holding Abstract XML S.Q.L. encoded data
   */

  public String getSimulatedData() {

    String update = "";
    String value = "";
    String componentId = "";
    String updateBlinking = "";

    double derivedValue = 0.0;

    // This assigns the alarmThreshold field itself, so the fixed 5.0 also applies to any later
    // getRealData comparison.
    alarmThreshold = "5.0";

    // nextInt(10) gives 0 to 9; only 6 to 9 exceed 5.0, so the high icon appears in about 4 of 10
    // updates.
    derivedValue = randomGenerator.nextInt(10);

    componentId = "<id>" + id + "</id>";

    // The comparison is strict, so a value equal to the threshold shows the low icon.
    if (derivedValue > Double.valueOf(alarmThreshold)) {
      value = "<value>" + highIcon + "</value>";

      // The high state asks for conditioned sound and blinking on data index 0; the low state
      // turns them off.
      updateBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);

    } else {
      value = "<value>" + lowIcon + "</value>";

      updateBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);
    }

    String updateStyle = getStyleUpdate();

    update = "<update>" + componentId + value +
     updateStyle + updateBlinking + "</update>";

    return update;
  }


  /**
   * Returns Web2cComponent S.Q.L. like data values sent by Web2cPage to
   * screen Web2cBrowser. The messaging with the Web2cBrowser is
   * performed with an Abstract XML S.Q.L. like structure.
   *
   * @return String holding Abstract XML S.Q.L. encoded data
   */

  public String getRealData() {

    String update = "";
    String value = "";
    String componentId = "";
    String derivedValue[] = new String[componentDataSize];
    String updateBlinking = "";
    String updateStyle = "";
    String [] actionElement = null;

    if (!extensionManifest.equals("")) {
      if (extensionPropertyLinksEstablished) {
        extensionExecutor.executeExtensionCode("live");
        // Keeps the text between the first '>' and the following '<'; for example
        // "<value>3.2</value>" gives "3.2".
        derivedValue[0] =
         ((String)(extensionExecutor.getData()[0])).
         split(">")[1].split("<")[0];
      }

      // Extension actions run against the control system only for users who are not laymen.
      if (!userPrivilege.equals("layman")) {
        if (extensionExecutor.getActions() != null) {
          actionElement = extensionExecutor.getActions();
          for (int i = 0; i < actionElement.length; i++) {
            commonDeviceAccess.execute(actionElement[i], true);
          }
        }
      }

    } else {

      if (propertyLinksEstablished) {
        derivedValue[0] =
         commonDeviceAccess.getMonitorData(property.get(0)).
         split(">")[1].split("<")[0];
      }
    }

    // If the link the data is read from is not established, an empty string is returned and no update is sent.
    if (extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished) {
      componentId = "<id>" + id + "</id>";

      // The decoded value must parse as a number, or Double.valueOf throws NumberFormatException.
      if (Double.valueOf(characterEscaper.decodeString(derivedValue[0])) >
       Double.valueOf(alarmThreshold)) {
        value = "<value>" + highIcon + "</value>";

        updateBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);

      } else {
        value = "<value>" + lowIcon + "</value>";

        updateBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);
      }

      updateStyle = getStyleUpdate();

      update = "<update>" + componentId + value + updateStyle +
       updateBlinking + "</update>";
    }

    return update;
  }
}
