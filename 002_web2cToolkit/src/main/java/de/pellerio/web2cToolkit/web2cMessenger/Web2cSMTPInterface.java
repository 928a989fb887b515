package de.pellerio.web2cToolkit.web2cMessenger;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Initializing, starting, running, and stopping the SMTP messaging interface of the web2c SMTP messaging
 * service based on a configuration file of a given name read from the web2c XML registry directory.
 * Configuration parameters are id, password, host, and logging option.
 * (See also IWeb2cConstants interface).
 * If the SMTP service is requested (armService), a mail session is created and, if an id is configured,
 * a connection to the host is established with the configured credentials.
 * If the SMTP service is no longer requested, resources are released again (disarmService).
 * Failures while sending a message are added to the error logger in case the SMTP service is running
 * in debug mode, i.e. the logging option is set to yes.
 *
 * <br>Comments:
 * <br>--- Client shall check the public status of the SMTP service.
 */
public class Web2cSMTPInterface implements IWeb2cConstants {

   // Core items

   private Session smtpSession = null;
   private MimeMessage smtpMessage = null;
   private Transport transport = null;
   private Properties properties = null;
   private String id = "";
   private String password = "";
   private String host = "";
   private String logging = "no";
   private boolean useCredentials = true;

   // Administrative items

   private boolean serviceAvailable = false;
   private boolean loggingEnabled = false;
   private String initFileName = "";

   // Error logging
   private Web2cFileLogger smtpLogger = null;

   // Good initialization
   private boolean iniFileRead = false;

   // SMTP status
   private String status = "Status: Undefined";

   // Status

   /**
    * Access SMTP status.
    *
    * @return : status message [String]
    */
   public String getMessageSendingStatus() {

      // The status stays "Undefined" until the first sendMessage call.
      return status;
   }

   // Service

   /**
    * Access availability of service.
    *
    * @return  : true if SMTP service is available, false if not [boolean]
    */
   public boolean getServiceAvailable() {

      return serviceAvailable;
   }

   // Initialization

   /**
    * Create SMTP interface.
    *
    * @param name  : name of the configuration file [String]
    * @param log   : error logger (if debug mode through logging option) [Web2cFileLogger]
    */
   public Web2cSMTPInterface(String name, Web2cFileLogger log) {

      initFileName = name;


       // Set error logger

      smtpLogger = log;

      // initFileName and the logger must be set before this call, because reading depends on the
      // file name.
      readInitializationFile();
   }

   // Access methods

   /**
    * Access service id.
    *
    * @return  : email id string [String]
    */
   public String getServiceId() {

       return id;
   }

   /**
    * Modify service id.
    *
    * @param  text : email id string [String]
    */
   public void setServiceId(String text) {

       id = text;
   }

   /**
    * Modify service id and save it in configuration file.
    *
    * @param  text : email id string [String]
    */
   public void saveServiceId(String text) {

      id = text;
      writeInitializationFile();
   }

   /**
    * Access service password.
    *
    * @return  : password string [String]
    */
   public String getServicePassword() {

       return password;
   }

   /**
    * Modify service password.
    *
    * @param  text : password string [String]
    */
   public void setServicePassword(String text) {

       password = text;
   }

   /**
    * Modify service password and save it in configuration file.
    *
    * @param  text : password string [String]
    */
   public void saveServicePassword(String text) {

      password = text;
      writeInitializationFile();
   }

   /**
    * Access service host name.
    *
    * @return  : host name string [String]
    */
   public String getServiceHostName() {

       return host;
   }

   /**
    * Modify service host name.
    *
    * @param  text : host name string [String]
    */
   public void setServiceHostName(String text) {

       host = text;
   }

   /**
    * Modify service host name and save it in configuration file.
    *
    * @param  text : host name string [String]
    */
   public void saveServiceHostName(String text) {

      host = text;
      writeInitializationFile();
   }

   /**
    * Access debug mode option.
    *
    * @return  : debug mode option string [String]
    */
   public String getServiceLoggingOption() {

       return logging;
   }

   /**
    * Modify debug mode option.
    *
    * @param  text : debug mode option string [String]
    */
   public void setServiceLoggingOption(String text) {

       logging = text;
   }

   /**
    * Modify debug mode option and save it in configuration file.
    *
    * @param  text : debug mode option string [String]
    */
   public void saveServiceLoggingOption(String text) {

      logging = text;
      writeInitializationFile();
   }

   // Service control

   /**
    * Method to arm SMTP service.
    */
   public void armService() {

      // disarmService clears iniFileRead, so a service armed again reads its init file anew
      if (!iniFileRead) {
         readInitializationFile();
      }
      initializeService();
   }

   /**
    * Method to disarm SMTP service.
    */
   public void disarmService() {

      try {

         // No transport is opened when the service runs without credentials
         if (transport != null) {
            transport.close();
         }

      } catch (MessagingException me) {

         // If close throws, the resets below still take place.
         System.out.println("Error disarming SMTP service.");
      } finally {
         smtpSession = null;
         smtpMessage = null;
         transport = null;
         // A later armService reads the configuration file again.
         iniFileRead = false;
         serviceAvailable = false;
      }
   }

   // Configuration file

   /**
    * Private method to escape XML markup characters in a configuration value.
    */
   private static String escapeXml(String text) {

      if (text == null) {
         // A null value is written as the literal text "null", and is read back later as that
         // string rather than as null.
         return "null";
      }
      // The ampersand must be replaced first. Otherwise the ampersands of the entities inserted
      // afterwards would be escaped a second time.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   /**
    * Private method to write configuration file.
    */
   private void writeInitializationFile() {

      BufferedWriter out = null;

      try {

          // Every save rewrites the whole file from the current fields, so values changed earlier
          // through the plain setters are persisted too.
          out = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(registryDir + File.separator + initFileName), "UTF-8"));

          out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          out.newLine();
          out.write("<messenger>");
          out.newLine();
          out.write("   <interface>smtp</interface>");
          out.newLine();
          out.write("   <id>" + escapeXml(id) + "</id>");
          out.newLine();
          out.write("   <password>" + escapeXml(password) + "</password>");
          out.newLine();
          out.write("   <host>" + escapeXml(host) + "</host>");
          out.newLine();
          out.write("   <logging>" + escapeXml(logging) + "</logging>");
          out.newLine();
          out.write("</messenger>");
          out.newLine();

          out.flush();
          out.close();

      } catch (IOException ioe) {

          System.out.println("Error writing Web2cSMTPInit file.");
      } finally {
          if (out != null) {
             try {
                out.close();
             } catch (IOException ioe) {
                System.out.println("Error writing Web2cSMTPInit file.");
             }
          }
      }
   }

   /**
    * Private method to read configuration file.
    */
   private void readInitializationFile() {

      SAXBuilder builder = null;

      Document profile = null;
      Element messenger = null;
      List messengerAttributeList = null;

      Element messengerAttribute = null;

      try {

          // Init variables
          id = "";
          // These fields are cleared first so that no value from an earlier configuration survives
          // when the file lacks an element.
          password = "";
          host = "";
          // Logging is reset to an empty string, so a file without a logging element leaves debug
          // mode off.
          logging = "";

          builder = new SAXBuilder();
          // Do not resolve external entities or DTDs
          builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
          builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          profile = builder.build(new File(registryDir + File.separator + initFileName));

          messenger = profile.getRootElement();
          messengerAttributeList = messenger.getChildren();

          Iterator i = messengerAttributeList.iterator();

          while (i.hasNext()) {

              messengerAttribute = (Element) i.next();

              if (messengerAttribute.getName().equals("id")) {

                  id = messengerAttribute.getValue();

              } else if (messengerAttribute.getName().equals("password")) {

                  password = messengerAttribute.getValue();

              } else if (messengerAttribute.getName().equals("host")) {

                  host = messengerAttribute.getValue();

              } else if (messengerAttribute.getName().equals("logging")) {

                  logging = messengerAttribute.getValue();
              }
          }

              // Initialize properties

              properties = System.getProperties();
              // These properties are the JVM-wide system properties, so the host and auth settings
              // written here are visible to every other mail user in the same process.
              properties.put("mail.host", host);
              properties.put("mail.transport.protocol", "smtp");

              // A single space counts as no id, and so does an empty string. Any other value,
              // including two spaces or the text "null", turns authentication on.
              if (!id.equals("") && !id.equals(" ")) {

                properties.put("mail.smtp.auth", "true");
                useCredentials = true;
              } else {

                properties.put("mail.smtp.auth", "false");
                useCredentials = false;
              }

              // Set logging option

              if (logging.equals("yes")) {

                // Only the exact, case-sensitive value "yes" enables logging.
                loggingEnabled = true;
              } else {

                loggingEnabled = false;
              }

              // Successful initialization

              iniFileRead = true;

      } catch (JDOMException jdome) {

          iniFileRead = false;

          System.out.println("Error parsing SMTP profile file! SMTP service not available!");

      } catch (IOException ioe) {

          // On any read or parse failure, the fields keep whatever values were reached, and arming
          // will refuse to start.
          iniFileRead = false;

          System.out.println("Error reading SMTP profile file! SMTP service not available!");
      }
   }

   /**
    * Private method to initialize SMTP service.
    */
   private void initializeService() {

       // The setters change only the fields. The session properties keep the host read at
       // construction, while connect below uses the current host, id and password fields.
       if (iniFileRead) {

          // Initialize session and message

          smtpSession = Session.getDefaultInstance(properties, null);
          smtpMessage = new MimeMessage(smtpSession);

          try {

             // Establish connection for authentication

             if (useCredentials) {

                if (transport != null) {
                   try {
                      transport.close();
                   } catch (MessagingException me) {
                      System.out.println("Error closing previous SMTP transport.");
                   }
                }
                transport = smtpSession.getTransport("smtp");
                // The connection opened here stays open and is reused for every send, reconnected
                // when dropped, until disarmService closes it.
                transport.connect(host, id, password);
                smtpMessage.saveChanges();
       
                serviceAvailable = true;

             } else {

                serviceAvailable = true;
             }

          } catch (Exception e) {

              serviceAvailable = false;

              System.err.println(e.toString());
              e.printStackTrace();

              System.out.println("SMTP service not available!");
          }

       } else {

          serviceAvailable = false;

          System.out.println("SMTP service not available!");
       }
   }

   // Messages

   /**
    * Method to send a message via the SMTP service.
    *
    * @param from    : email account of sender [String]
    * @param to      : email account of recipient [String]
    * @param subject : subject of email [String]
    * @param message : message to be sent [String]
    *
    * @return        : status message [String]
    */
   public String sendMessage(String from, String to, String subject, String message) {

      // Exactly one TO recipient is supported per call.
      InternetAddress[] recipientAddress = new InternetAddress[1];
      Date date = new Date();

      // One message object is reused for all sends. Each call overwrites its sender, recipient,
      // subject, date and text.
      if (serviceAvailable) {

          try {

              // Populate message

              smtpMessage.setFrom(new InternetAddress(from));
              recipientAddress[0] = new InternetAddress(to);
              smtpMessage.setRecipients(Message.RecipientType.TO, recipientAddress);
              smtpMessage.setSubject(subject);
              smtpMessage.setSentDate(date);
              smtpMessage.setText(message);

              // Initialize status

              status = "Status: Undefined";

              // Transport message

              if (useCredentials) {

                  try {

                     // Send the message with credentials active; unlike Transport.send, sendMessage
                     // does not update the MIME headers (charset, encoding) to the new content itself

                     smtpMessage.saveChanges();
                     if (!transport.isConnected()) {
                        transport.connect(host, id, password);
                     }
                     transport.sendMessage(smtpMessage, smtpMessage.getAllRecipients());

                     status = "Status: SMTP Message sent";

                  } catch (Exception e) {

                     status = "Status: SMTP Message not sent";

                     // The logger is only touched in debug mode. A failed send with credentials is
                     // logged together with its date.
                     if (loggingEnabled) 
                       smtpLogger.appendLog("Error sending SMTP message! date: " + date.toString() + 
                                                                       " from: " + from +
                                                                       " to: " + to +
                                                                       " subject: " + subject +
                                                                       " message: " + message); 
                  }
            
              } else {

                  // Transport the mail message

                  Transport.send(smtpMessage, smtpMessage.getAllRecipients());

                  status = "Status: SMTP Message sent";

              }

          } catch (Exception e) { 

              // This catch covers invalid sender or recipient addresses, failures while populating
              // the message, and failed sends without credentials.
              status = "Status: SMTP Message not sent";

              if (loggingEnabled)   
                smtpLogger.appendLog("Error sending SMTP message! from: " + from +
                                                                     " to: " + to +
                                                                     " subject: " + subject +
                                                                     " message: " + message);
          }
      } else { 

          // Nothing is sent while the service is unarmed or failed to arm. Only the status reports
          // it.
          status = "Status: SMTP Message not sent";

          if (loggingEnabled)  
              smtpLogger.appendLog("Error sending SMTP message! " + "SMTP service not available!");
      }

      return status;
  }
}
