package de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl;

import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerPage;
import de.pellerio.web2cToolkit.web2cEditor.Web2cEditorPage;
import de.pellerio.web2cToolkit.web2cGateway.Web2cGatewayPage;
import de.pellerio.web2cToolkit.web2cLogbook.Web2cLogbookPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * This is the service object handling the web2c life cycle control resp. the object transport from page generation through to page delivery.
 *
 * <p>
 * Included are:
 * <li>web2cPage</li>
 * <li>loadedConfigFileName</li>
 * <li>requestedConfigFileName</li>
 * <li>encryptionKey</li>
 * <li>dataSource</li>
 * <li>userName = name of connected user</li>
 */
public class Web2cSessionHandler implements IWeb2cConstants
{
  /** 
   * session id.
   */
  private String id = "";
  /**
   * Web2c page object.
   */
  private Web2cPage web2cPage = null;
  /**
   * Web2c editor page object.
   */
  private Web2cEditorPage web2cEditorPage = null;
  /**
   * Web2c ArchiveViewer page object.
   */
  private Web2cArchiveViewerPage web2cArchiveViewerPage = null;
  /**
   * Web2c gateway page object.
   */
  private Web2cGatewayPage web2cGatewayPage = null;
  /**
   * Web2c logbook page object.
   */
  private Web2cLogbookPage web2cLogbookPage = null;
  /**
   * Web2c login status
   */
  private String loginStatus = "";
  /*
   * Web2c data source
   */
  private String dataSource = "";
  /**
   * user name.
   */
  private String userName = "";
  /**
   * Config filename loaded.
   */
  private String loadedConfigFileName = "";
  /**
   * config filename requested.
   */
  private String requestedConfigFileName = "";
  /**
   * encryption key.
   */
  private String encryptionKey = "";
  /**
   * time stamp in msec of last client poll.
   */
  private long lastPoll = 0;
  /**
   * start time for data retrieval.
   */
  private String fromTime = "";
  /**
   * end time for data retrieval.
   */
  private String toTime = "";
  /**
   * Web2c language setting
   */
  private String language = "";
  /**
   * Web2c client info, containing the IP address of client
   */
  private String clientInfo = "";
  /**
   * Web2c HTTP session info of client
   */
  private String httpSessionInfo = "";
  /**
   * Web2c page generator
   */
  private Web2cServletHandler.Web2cPageGenerator web2cPageGenerator = null;
  /**
   * Web2c ArchiveViewer page generator
   */
  private Web2cServletHandler.Web2cArchiveViewerPageGenerator web2cArchiveViewerPageGenerator = null;
  /**
   * Web2c logbook page generator
   */
  private Web2cServletHandler.Web2cLogbookPageGenerator web2cLogbookPageGenerator = null;

  /**
   * Constructs a Web2c session handler with id.
   *
   * @param identifier id
   */
  public Web2cSessionHandler (String identifier)
  {
    id = identifier;
    return;
  }

  /**
   * Returns the web2c page.
   *
   * @return the web2cPage.
   */
  public Web2cPage getWeb2cPage ()
  {
    return (web2cPage);
  }

  /**
   * Sets the web2c page.
   *
   * @param page the web2cPage to set
   */
  public void setWeb2cPage (Web2cPage page)
  {
    this.web2cPage = page;
  }

  /**
   * @return the web2cEditorPage
   */
  public Web2cEditorPage getWeb2cEditorPage ()
  {
    return (web2cEditorPage);
  }

  /**
   * @param page the web2cEditorPage to set
   */
  public void setWeb2cEditorPage (Web2cEditorPage page)
  {
    this.web2cEditorPage = page;
  }

  /**
   * @return the web2cArchiveViewerPage
   */
  public Web2cArchiveViewerPage getWeb2cArchiveViewerPage ()
  {
    return (web2cArchiveViewerPage);
  }

  /**
   * @param page the web2cArchiveViewerPage to set
   */
  public void setWeb2cArchiveViewerPage (Web2cArchiveViewerPage page)
  {
    this.web2cArchiveViewerPage = page;
  }

  /**
   * @return the web2cGatewayPage
   */
  public Web2cGatewayPage getWeb2cGatewayPage ()
  {
    return (web2cGatewayPage);
  }

  /**
   * @param page the web2cGatewayPage to set
   */
  public void setWeb2cGatewayPage (Web2cGatewayPage page)
  {
    this.web2cGatewayPage = page;
  }

  /**
   * @return the web2cLogbookPage
   */
  public Web2cLogbookPage getWeb2cLogbookPage ()
  {
    return (web2cLogbookPage);
  }

  /**
   * @param page the web2cLogbookPage to set
   */
  public void setWeb2cLogbookPage (Web2cLogbookPage page)
  {
    this.web2cLogbookPage = page;
  }

  /**
   * Returns a Web2c session handler attribute
   *
   * @param requestedAttributeName attribute name
   * 
   * @return the value of the corresponding session handler object
   */
  public String getAttribute (String requestedAttributeName)
  {
    // Names are matched case-sensitively and every check runs. An unknown name returns the empty
    // string; a null name throws NullPointerException.
    String attribute = "";
    if (requestedAttributeName.equals("id")) attribute = id;
    if (requestedAttributeName.equals("loginStatus")) attribute = loginStatus;
    if (requestedAttributeName.equals("encryptionKey")) attribute = encryptionKey;
    if (requestedAttributeName.equals("dataSource")) attribute = dataSource;
    if (requestedAttributeName.equals("userName")) attribute = userName;
    if (requestedAttributeName.equals("loadedConfigFileName")) attribute = loadedConfigFileName;
    if (requestedAttributeName.equals("requestedConfigFileName")) attribute = requestedConfigFileName;
    // lastPoll is rendered as decimal text, the same form setAttribute parses back.
    if (requestedAttributeName.equals("lastPoll")) attribute = String.valueOf(lastPoll);
    if (requestedAttributeName.equals("fromTime")) attribute = fromTime;
    if (requestedAttributeName.equals("toTime")) attribute = toTime;
    if (requestedAttributeName.equals("language")) attribute = language;
    if (requestedAttributeName.equals("clientInfo")) attribute = clientInfo;
    if (requestedAttributeName.equals("httpSessionInfo")) attribute = httpSessionInfo;
    return (attribute);
  }

  /**
   * Sets a Web2c session handler attribute.
   *
   * @param requestedAttributeName attribute name
   * @param attributeValueToSet attribute value
   */
  public void setAttribute (String requestedAttributeName, String attributeValueToSet)
  {
    // Unknown names are ignored without any error, and nothing changes.
    if (requestedAttributeName.equals("id")) id = attributeValueToSet;
    if (requestedAttributeName.equals("loginStatus")) loginStatus = attributeValueToSet;
    if (requestedAttributeName.equals("encryptionKey")) encryptionKey = attributeValueToSet;
    if (requestedAttributeName.equals("dataSource")) dataSource = attributeValueToSet;
    if (requestedAttributeName.equals("userName")) userName = attributeValueToSet;
    if (requestedAttributeName.equals("loadedConfigFileName")) loadedConfigFileName = attributeValueToSet;
    if (requestedAttributeName.equals("requestedConfigFileName")) requestedConfigFileName = attributeValueToSet;
    // The value must be decimal long text, or NumberFormatException is thrown and lastPoll stays
    // unchanged.
    if (requestedAttributeName.equals("lastPoll")) lastPoll = Long.valueOf(attributeValueToSet).longValue();
    if (requestedAttributeName.equals("fromTime")) fromTime = attributeValueToSet;
    if (requestedAttributeName.equals("toTime")) toTime = attributeValueToSet;
    // Language is kept as text, but Web2cImageCache parses it with Integer.valueOf, so it must
    // hold integer text when image caching is used.
    if (requestedAttributeName.equals("language")) language = attributeValueToSet;
    if (requestedAttributeName.equals("clientInfo")) clientInfo = attributeValueToSet;
    if (requestedAttributeName.equals("httpSessionInfo")) httpSessionInfo = attributeValueToSet;
  }

  /**
   * @return the web2cPageGenerator
   */
  public Web2cServletHandler.Web2cPageGenerator getWeb2cPageGenerator ()
  {
    return (web2cPageGenerator);
  }

  /**
   * @param generator the web2cPageGenerator to set
   */
  public void setWeb2cPageGenerator (Web2cServletHandler.Web2cPageGenerator generator)
  {
    this.web2cPageGenerator = generator;
  }

  /**
   * @return the web2cArchiveViewerPageGenerator
   */
  public Web2cServletHandler.Web2cArchiveViewerPageGenerator getWeb2cArchiveViewerPageGenerator ()
  {
    return (web2cArchiveViewerPageGenerator);
  }

  /**
   * @param generator the web2cArchiveViewerPageGenerator to set
   */
  public void setWeb2cArchiveViewerPageGenerator (Web2cServletHandler.Web2cArchiveViewerPageGenerator generator)
  {
    this.web2cArchiveViewerPageGenerator = generator;
  }

  /**
   * @return the web2cLogbookPageGenerator
   */
  public Web2cServletHandler.Web2cLogbookPageGenerator getWeb2cLogbookPageGenerator ()
  {
    return (web2cLogbookPageGenerator);
  }

  /**
   * @param generator the web2cLogbookPageGenerator to set
   */
  public void setWeb2cLogbookPageGenerator (Web2cServletHandler.Web2cLogbookPageGenerator generator)
  {
    this.web2cLogbookPageGenerator = generator;
  }

  /**
   * Helper method to obtain the IP address from the clientInfo string
   * by removing its &quot;Client IP address: &quot; prefix.
   * 
   * @return the clientInfo string without prefix
   */
  public String getClientIPAddress ()
  {
    // replace removes every occurrence of the prefix, not only a leading one. A string without the
    // prefix is returned unchanged.
    return (clientInfo.replace("Client IP address: " ,""));
  }

  /**
   * Helper method to split up the httpSessionInfo string in order to obtain the HTTP session id exclusively.
   * The first comma separated part of httpSessionInfo starts with &quot;HTTPSession id: &quot;.
   * 
   * @return the HTTP session id exclusively
   */
  public String getClientHTTPSessionId ()
  {
    // With no ", " in the text, the whole string is taken as the first part. For example,
    // "HTTPSession id: abc, HTTPSession creation time: ..." yields "abc".
    return (httpSessionInfo.split(", ")[0].replace("HTTPSession id: ", ""));
  }

  /**
   * Helper method to split up the httpSessionInfo string in order to obtain the HTTP session creation time.
   * The second comma separated part of httpSessionInfo starts with &quot;HTTPSession creation time: &quot;.
   * 
   * @return the HTTP session creation time in msec
   */
  public long getClientHTTPSessionCreationTime ()
  {
    // The calendar starts at the current time, so on a ParseException the current time is returned
    // instead of the creation time.
    Calendar calendar = Calendar.getInstance();
    try
    {
      // The second part must exist, or ArrayIndexOutOfBoundsException is thrown uncaught. It must
      // match the SHORT date and SHORT time style of localSettings, and the result is only as
      // precise as that format.
      calendar.setTime(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localSettings).parse(httpSessionInfo.split(", ")[1].replace("HTTPSession creation time: ", "")));
    }
    catch (ParseException e)
    {
      System.err.println(e.toString());
      e.printStackTrace();
    }
    return (calendar.getTimeInMillis());
  }
}
