package de.pellerio.web2cToolkit.web2c.web2cDeviceAccess;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cGarbageCollection;

import java.util.ArrayList;
import java.util.Calendar;

/**   
 =================================================================================

*  This class provides the interface of the Web2cToolkit to the csi systems.
*  It abstracts all necessary functions to interact with different  
<P>  
*              o  control systems                                                 
<P>  
*              o  access of data and status information                           
<P>  
*              o  Setting of ("remote-")devices                                   
<P>  
*              o  Abstract handling of parameterized device structures            
<P>  
*  all this different systems.          


*/
public class Web2cCommonDeviceAccess implements IWeb2cDeviceAccess, IWeb2cConstants, IWeb2cGarbageCollection {

  /*
    List of all interfaces to control systems which are supported by the 
    Web2cToolkit. Do NOT interact directly with one of them directly, use
    Web2cCommonDeviceAccess as unique access point to control system data.
   */
  private Web2cTINEDeviceAccess web2cTINE = null;
  /**
   * Only TINE has its own access class. DOOCS, TANGO and EPICS all use Web2cDOOCSDeviceAccess and
   * are told apart only by the name given to the constructor.
   */
  private Web2cDOOCSDeviceAccess web2cDOOCS = null;
  private Web2cDOOCSDeviceAccess web2cTANGO = null;
  private Web2cDOOCSDeviceAccess web2cEPICS = null;
  
  /** Logger which handles the debug information */
  private Web2cFileLogger debugLogger = null;
  
  /** Logger which protocols web2c action requests */
  private Web2cFileLogger actionLogger = null;
  
  /** Reference to obtain the debug on/off command on keyboard requests */
  private Web2cKeyBoardListener debugFlagListener=null;
  
  /** 
   * List of currently active properties which are currently monitored
   * by any client. Once a client registers to a property and this 
   * property was not yet registered, it will be registered 
   * to receive monitor data and will be added to this list. If a property 
   * is already in this list, it will not be registered again and the reqester 
   * counter is increased. Only once a requester unregisters, the counter will 
   * be decrease and when reaching 0 the monitoring will be stopped for this 
   * property. Lock mechanism to assure proper synchronization has to be 
   * obtained be the caller.
   */
  private ArrayList<String> propertyList = null;
 
  /** 
   * Parallel array to propertyList which holds the number of requesters
   * of the property at the position of propertyList. An increase of
   * this reference means any client which registers to the property
   * is blocking the access to this property. Only if all clients 
   * have released their request for this property (level is 0) the
   * access is freed again. Lock mechanism to assure proper synchronization has to be 
   * obtained be the caller.
   */
  private ArrayList<Integer> numberDeviceAccessRequesters = new ArrayList<Integer>(); 
  
  /** Collected bus error messages */
  private String error = "";
 
  /**
   * The Constructor creates the Web2cCommonDeviceAccess object.
   */ 
  public Web2cCommonDeviceAccess(Web2cKeyBoardListener listener, Web2cFileLogger dLogger, Web2cFileLogger aLogger) {
    
	// create and initialize control system interfaces
    web2cTINE = new Web2cTINEDeviceAccess(null);
    // The names passed here select the control system for each Web2cDOOCSDeviceAccess instance, so
    // they must stay paired with the fields they are assigned to.
    web2cDOOCS = new Web2cDOOCSDeviceAccess("doocs");
    web2cTANGO = new Web2cDOOCSDeviceAccess("tango");
    web2cEPICS = new Web2cDOOCSDeviceAccess("epics");
    
	// create the device access list
	propertyList = new ArrayList<String>();
	
	// store the debug flag and the loggers
	debugFlagListener = listener;
	// The loggers are stored as given. They are used without null checks when logging or debugging
	// is on.
	debugLogger = dLogger;
	actionLogger = aLogger;
    
  } // Web2cCommonDeviceAccess
  
  /**
   * This functions checks if the given property is already monitored by any 
   * instance of the web2cToolkit. This is necessary to avoid several monitor
   * links to the same device property. The correctness of the atomic access
   * behavior to the global lists has to be assured by the caller of method.
   * the atomic access behavior has to be injected be the calling method.
   */
  private synchronized boolean monitorIsRegistered(String property) {
    
    // variable to hold return state
    boolean isRegistered=false;
    
  	// global lock for atomic action
  	synchronized (propertyList) {
  	  // An empty list gives the same answer as contains() would. The explicit check only skips the
  	  // search.
  	  synchronized (numberDeviceAccessRequesters) {
  	    	  		
  	    // if the list is empty, obviously the device property is not registered
        if (propertyList.isEmpty())
          isRegistered=false;
        else
          // the list is not empty, is the property within the list
          if (propertyList.contains(property)) {
            // property already in list, it is registered !!
            isRegistered=true;
          }
  	  } // synchronized  	  
  	} // synchronized
  	  		
  return isRegistered;
  } // monitorIsRegistered
  
  /**
   * This method returns the string with communication errors.
   *
   * @return String with Bus Error Messages
   */
  @Override
  public synchronized String getError() {
	  // Reading the error also clears it, so each collected message is returned once.
	  String lastError = this.error;
	  error = "";
	  return lastError;
  } // getError
  
  /** 
   * This method executes the given command. 
   *
   * @param property - Name of the controll system device property
   * @param logMessageEnabled - true if the action should be logged, else logging of action suppressed
   */
  @Override
  public void execute(String property,boolean logMessageEnabled) {
  
	// this are in any case the control system
	String protocol = "";
	String address = "";
    protocol = property.split("://")[0];
    address = property.split("://")[1];
    
    // log protocol message
    if (logMessageEnabled) {
    	// The full property, including the protocol, is logged. actionLogger must be non-null
    	// whenever logging is enabled.
    	actionLogger.appendLog(property);
    }
    
    // tine
    if (protocol.equalsIgnoreCase("tine")) {
      
      /* IMPORTANT: 
       * the calling Java class executes the execute and takes care about 
       * error handling. Therefor no exception should happen within execute. 
       * However since all error handling is executed within the calling 
       * execute method, no bus error should be set here. Otherwise the 
       * error message may be rendered twice!
       */
      web2cTINE.execute(address,false);
      
    } // if tine

    // doocs
    if (protocol.equalsIgnoreCase("doocs")) {
        
      /* IMPORTANT: 
       * the calling Java class executes the execute and takes care about 
       * error handling. Therefor no exception should happen within execute. 
       * However since all error handling is executed within the calling 
       * execute method, no bus error should be set here. Otherwise the 
       * error message may be rendered twice!
       */
      web2cDOOCS.execute(address,false);
      
    } // if doocs

    // tango
    if (protocol.equalsIgnoreCase("tango")) {
        
      /* IMPORTANT: 
       * the calling Java class executes the execute and takes care about 
       * error handling. Therefor no exception should happen within execute. 
       * However since all error handling is executed within the calling 
       * execute method, no bus error should be set here. Otherwise the 
       * error message may be rendered twice!
       */
      web2cTANGO.execute(address,false);
      
    } // if tango

    // epics
    if (protocol.equalsIgnoreCase("epics")) {
        
      /* IMPORTANT: 
       * the calling Java class executes the execute and takes care about 
       * error handling. Therefor no exception should happen within execute. 
       * However since all error handling is executed within the calling 
       * execute method, no bus error should be set here. Otherwise the 
       * error message may be rendered twice!
       */
      web2cEPICS.execute(address,false);
      
    } // if epics


  } // execute
  
  /** 
   * This method returns the monitor data of the given property. 
   *
   * @param property - Name of the controll system device property
   */
  @Override
  public synchronized String getMonitorData(String property) {
  
	// pre set the default
	String ret = "";
	
	// this are in any case the control system
	String protocol = "";
	String address = "";
    
    // The protocol is compared ignoring case. An unmatched protocol dispatches nothing and returns
    // the default "".
    protocol = property.split("://")[0];
    address = property.split("://")[1];
    
    // tine
    if (protocol.equalsIgnoreCase("tine")) {
      ret = web2cTINE.getMonitorData(address);
    } // if tine
    
    // doocs
    if (protocol.equalsIgnoreCase("doocs")) {
      ret = web2cDOOCS.getMonitorData(address);
    } // if doocs

    // tango
    if (protocol.equalsIgnoreCase("tango")) {
      ret = web2cTANGO.getMonitorData(address);
    } // if tango

    // epics
    if (protocol.equalsIgnoreCase("epics")) {
      ret = web2cEPICS.getMonitorData(address);
    } // if epics

    // debug information ?
    if (debugFlagListener.getDebugControlSystemCommunication()) {
      debugLogger.appendLog("from property "+property+": "+ret);
    } // if

    return ret;
  } // getMonitorData

  /** 
   * This method registers a monitor link to the given property
   *
   * @param property - Name of the controll system device property
   */
  @Override
  @SuppressWarnings("boxing")
public synchronized int registerMonitor(String property) {
  
	// status info to caller. Positive ID if everything is ok, else here negative ID shown
	int status=0;
	
	// the number of requesters
	int numberRequesters=0;
	
	// this are in any case the control system
	String protocol = "";
	String address = "";
    
    // access lock
    synchronized (propertyList) {
      // The nested monitorIsRegistered call takes these same locks again, which reentrant monitors
      // allow. Keep the lock order the same everywhere so two threads cannot deadlock.
      synchronized (numberDeviceAccessRequesters) {
      
        // monitor already registered ?
        if (!monitorIsRegistered(property.substring(0,property.indexOf("(")))) {
          
	      // no, get the protocol and address
    	  protocol = property.split("://")[0];
	      address = property.split("://")[1];
    	    
	      // tine
	      if (protocol.equalsIgnoreCase("tine")) {
	        status = web2cTINE.registerMonitor(address);
	        // after execution of action a bus error may be set
	        error+=web2cTINE.getError();
	      } // if tine
    	    
	      // doocs
	      if (protocol.equalsIgnoreCase("doocs")) {
	        status = web2cDOOCS.registerMonitor(address);
	        // after execution of action a bus error may be set
	        error+=web2cDOOCS.getError();
	      } // if doocs

	      // tango
	      if (protocol.equalsIgnoreCase("tango")) {
	        status = web2cTANGO.registerMonitor(address);
	        // after execution of action a bus error may be set
	        error+=web2cTANGO.getError();
	      } // if tango

	      // epics
	      if (protocol.equalsIgnoreCase("epics")) {
	        status = web2cEPICS.registerMonitor(address);
	        // after execution of action a bus error may be set
	        error+=web2cEPICS.getError();
	      } // if epic

	      // register it in this toolkit
	      if (status==0) {

            // Check again whether the property was added to the list in the
            // meantime, so that it is added only once and otherwise just the
            // requester counter is increased.
            
	        // property is not yet in the list 
            if (!monitorIsRegistered(property.substring(0,property.indexOf("(")))) {
	            
	        	// add the property to the monitored list
	        	propertyList.add(property.substring(0,property.indexOf("(")));

	        	// add one more requester of this property
	        	numberDeviceAccessRequesters.add(1);
	        	  
	        	// some debug information
	        	System.out.println(Calendar.getInstance().getTime().toString()+": monitor link for property "+property+" sucessfully registered");
	        	
	        // property already in in the list
	        } else {
	        
	        	// the property name without parameters is used here
	        	int index = propertyList.indexOf(property.substring(0,property.indexOf("(")));
	          
                // get and increment requester counter
	        	numberRequesters = numberDeviceAccessRequesters.get(index)+1;
	          
	        	// update the information in the list
	        	numberDeviceAccessRequesters.set(index,numberRequesters);
	        	  
	        } // if 
	      } // if status ok
	        
        // monitor already registered, just increment requester counter by one
        } else {
          
          // number of monitor requesters of the index
    	  int index = propertyList.indexOf(property.substring(0,property.indexOf("(")));
    	  // The property is already monitored, so only the counter rises. Status stays 0 and the
    	  // control system is not contacted again.
    	  numberRequesters = numberDeviceAccessRequesters.get(index)+1;
          numberDeviceAccessRequesters.set(index,numberRequesters);
          
        } // if
      } // synchronized
    } // synchronized

    // This is 0 on success or when the property was already registered, and otherwise the value
    // the matched interface returned. With an unmatched protocol status stays 0, so the key is
    // still added to the list.
    return status;
  } // registerMonitor
  
  /** 
   * This method closes a monitor link to the given property
   *
   * @param property - Name of the controll system device property
   */
  @Override
  public void closeMonitorLink(String property) {
  
	// this are in any case the control system
	String protocol = "";
	String address = "";
    
    protocol = property.split("://")[0];
    address = property.split("://")[1];
    
    // tine
    if (protocol.equalsIgnoreCase("tine")) {
      // This only closes the link in the matched interface. The requester lists are not touched,
      // which is left to removeResource.
      web2cTINE.closeMonitorLink(address);
    } // if tine
    
    // doocs
    if (protocol.equalsIgnoreCase("doocs")) {
      web2cDOOCS.closeMonitorLink(address);
    } // if doocs

    // tango
    if (protocol.equalsIgnoreCase("tango")) {
      web2cTANGO.closeMonitorLink(address);
    } // if tango

    // epics
    if (protocol.equalsIgnoreCase("epics")) {
      web2cEPICS.closeMonitorLink(address);
    } // if epic

  } // closeMonitorLink

  /** 
   * This method returns the history for the given property
   *
   * @param property - Name of the controll system device property
   */
  @Override
  public String getHistory(String property) {
  
	// set default value of history
	String ret = "";
	
	// this are in any case the control system
	String protocol = "";
	String address = "";
    
    // The same "://" split rule applies. An unmatched protocol returns an empty history.
    protocol = property.split("://")[0];
    address = property.split("://")[1];
    
    // tine
    if (protocol.equalsIgnoreCase("tine")) {
      ret = web2cTINE.getHistory(address);
    } // if tine        
    
    // doocs
    if (protocol.equalsIgnoreCase("doocs")) {
      ret = web2cDOOCS.getHistory(address);
    } // if doocs        

    // tango
    if (protocol.equalsIgnoreCase("tango")) {
      ret = web2cTANGO.getHistory(address);
    } // if tango        

    // epics
    if (protocol.equalsIgnoreCase("epics")) {
      ret = web2cEPICS.getHistory(address);
    } // if epics        

    // debug information ?
    if (debugFlagListener.getDebugControlSystemCommunication()) {
      debugLogger.appendLog("from property "+property+": "+ret);
    } // if
    
    return ret;
  } // getHistory  
      
  /**
   * This function returns some information to the last activity of a device. This includes
   * especially cycle stamps and time or alarm informations.
   * 
   * @return String with activity information
   */
  @Override
  public String getActivityCounter() {
    // Each interface's counter is queried twice, and the non-empty ones are appended in the order
    // TINE, DOOCS, TANGO, EPICS with no separator.
    String activityCounter = new String("Last Device Update:");
    
    // this is a general function here over all interfaces to the control systems
    if (!web2cTINE.getActivityCounter().equals("")) activityCounter += web2cTINE.getActivityCounter();
    if (!web2cDOOCS.getActivityCounter().equals("")) activityCounter += web2cDOOCS.getActivityCounter();
    if (!web2cTANGO.getActivityCounter().equals("")) activityCounter += web2cTANGO.getActivityCounter();
    if (!web2cEPICS.getActivityCounter().equals("")) activityCounter += web2cEPICS.getActivityCounter();
    
    return activityCounter;
    
  } // getActivityCounter
      
  /** 
   * This method returns the description of the given property. 
   *
   * @param property - Name of the controll system device property
   */
  @Override
  public String getPropertyDescription(String property) {
  
	// pre set the default
	String ret = "";
	
	// this are in any case the control system
	String protocol = "";
	String address = "";
    
    // The same "://" split rule applies. An unmatched protocol returns "".
    protocol = property.split("://")[0];
    address = property.split("://")[1];
    
    // tine
    if (protocol.equalsIgnoreCase("tine")) {
      ret = web2cTINE.getPropertyDescription(address);
    } // if tine
    
    // doocs
    if (protocol.equalsIgnoreCase("doocs")) {
      ret = web2cDOOCS.getPropertyDescription(address);
    } // if doocs

    // tango
    if (protocol.equalsIgnoreCase("tango")) {
      ret = web2cTANGO.getPropertyDescription(address);
    } // if tango

    // epics
    if (protocol.equalsIgnoreCase("epics")) {
      ret = web2cEPICS.getPropertyDescription(address);
    } // if epic

    return ret;
  } // getPropertyDescription

  /**
   * Simple getter method to systems internal access list to control systems.
   */
  public ArrayList<String> getPropertyList() {
    
    // return the reference of this access list
    return propertyList;
  } // getPropertyList
  
  /**
   * Simple getter method to systems internal access list to control systems.
   */
  public ArrayList<Integer> getNumberOfRequesterList() {
    
    // return the reference of this access list
    return numberDeviceAccessRequesters;
  } // getNumberOfRequesterList
  
  /**
   * This function returns the number of requesters of the given address
   * from the toolkit. Definition within this list is that any access of 
   * another session to the same property of the control system is blocked 
   * until all other requesters released their request. The calling method 
   * has to assure the correctness of the atomic access behavior to the global lists. 
   * the atomic access behavior has to be injected be the calling method. 
   * 
   * @param id id of the device which is checked
   * @return number of current requesters of the device, -1 if control system device is not in list
   */
  @Override
  @SuppressWarnings("boxing")
public int getNumberOfRequesters(String id) {
    
    // The id must contain "(" because only the text before it is looked up.
    int index=0;
    int number=0;
    
    // global locks for thread atomic access
    synchronized (propertyList) {
      synchronized (numberDeviceAccessRequesters) {
    
        // check first if the given device is in list
        index = propertyList.indexOf(id.substring(0,id.indexOf("(")));

        // is given device in list ?
        if (index >= 0) {
          // yes, it is in the list, therefore get number
          number = numberDeviceAccessRequesters.get(propertyList.indexOf(id.substring(0,id.indexOf("("))));
          
        // given device not in list
        } else {
          // -1 marks an absent device. A present entry is removed by removeRequester once its
          // count reaches 0, so 0 is not normally seen.
          number = -1;
        } // if

      } // synchronized
    } // synchronized
    
    return number;
    
  } // getNumberOfRequesters

  /**
   * Function removes one request to a device and updates the requester counter
   * for that device. If the counter is 0 afterwards this device is removed from
   * the list with all its internal information and all action and monitor link related 
   * information. The calling method has to assure the correctness of the atomic access
   * behavior to the global lists. 
   * the atomic access behavior has to be injected be the calling method.
   * 
   * @param id id of the requester that a device is not requested anymore
   */
  @Override
  @SuppressWarnings("boxing")
public void removeRequester(String id) {
    
    // The id must contain "(" or the substring calls throw. An id not in the list is ignored. When
    // the count drops to 0 or below, the entry is removed and its monitor link is closed.
    int index=0;
    int number=0;
    
    // global locks for thread atomic access
    synchronized (propertyList) {
      // The locks are always taken in the order propertyList, then numberDeviceAccessRequesters,
      // as in every other method here. getNumberOfRequesters and removeResource take them again,
      // which is allowed because Java monitors are reentrant.
      synchronized (numberDeviceAccessRequesters) {
      
        // check first if the given device is in list
        index = propertyList.indexOf(id.substring(0,id.indexOf("(")));

        // is given device in list ?
        if (index >= 0) {
          // yes, it is in the list, therefore get the number of requesters
          number = getNumberOfRequesters(id);
        
          // the number is decreased because this requester does not need the device anymore
          numberDeviceAccessRequesters.set(propertyList.indexOf(id.substring(0,id.indexOf("("))),number-1);
        
          // no requester needs this device, the removable is now done
          if (number-1 <= 0) removeResource(id);

        } // if

      } // synchronized
    
    } // synchronized
    
  } // removeRequester
  
  /**
   * This function removes a device. It is removed from the list with all its 
   * internal information and all action and monitor link related information. The
   * correctness of the calling method is expected by the method.
   * It is assumed that a device which exceeded its requester 
   * counter to 0 was already removed from the list of control system
   * devices.
   * 
   * @param id id of the device that it is not in the list anymore
   */
  @Override
  public void removeResource(String id) {
    int index=0;

    // global locks for thread atomic access
    synchronized (propertyList) {
      // The key without parameters is used both as the list key and as the argument to
      // closeMonitorLink, so it must still contain "://".
      synchronized (numberDeviceAccessRequesters) {
        
        // check first if the given device is in list
        index = propertyList.indexOf(id.substring(0,id.indexOf("(")));

        // is given device in list ?
        if (index >= 0) {
        
          // if a monitor link was opened, close it. Not the correct device ID must be given.
          closeMonitorLink(id.substring(0,id.indexOf("(")));

          // remove requesters and monitor information of this property
          propertyList.remove(index);
          // Both lists are removed at the same position so they stay parallel. Because index is an
          // int, this calls remove(int) by position, not remove(Object) by Integer value.
          numberDeviceAccessRequesters.remove(index);

        } // if
      } // synchronized
    } // synchronized
  }

} // Web2cCommonDeviceAccess
