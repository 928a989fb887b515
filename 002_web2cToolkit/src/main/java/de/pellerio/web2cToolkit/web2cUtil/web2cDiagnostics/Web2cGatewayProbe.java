package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the Web2cGateway status page as a list of HTML fragments for the caller to join.
 * After the session details, the device access details list the monitors that the gateway
 * sessions hold.
 */
public class Web2cGatewayProbe extends Web2cSessionProbe {

	private Web2cCommonDeviceAccess	commonDeviceAccess	= null;

	public Web2cGatewayProbe(ArrayList<Web2cSessionHandler> sessionHandlerList, Web2cCommonDeviceAccess cda, Web2cGarbageCollector gc) {

		super(sessionHandlerList, gc, "Web2cGateway", 300, 180);
		this.commonDeviceAccess = cda;
	}

	@Override
	public ArrayList<String> getStatus() {

		ArrayList<String> statusList = super.getStatus();

		statusList.add("<div><b><h2>Device Access Details:</h2></b></div>");
		statusList.add("<div>\tTotal Number of monitors: " + this.commonDeviceAccess.getPropertyList().size() + "</div>");
		int numberOfRequesters = 0;
		Iterator<Integer> requesterIterator = this.commonDeviceAccess.getNumberOfRequesterList().iterator();
		while (requesterIterator.hasNext()) numberOfRequesters += requesterIterator.next();
		statusList.add("<div>\tTotal Number of requesters: " + numberOfRequesters + "</div>");
		statusList.add("<br>");
		// Properties and requester counts are paired by position.
		Iterator<Integer> requesterNumberIterator = this.commonDeviceAccess.getNumberOfRequesterList().iterator();
		Iterator<String> propertyIterator = this.commonDeviceAccess.getPropertyList().iterator();
		while (propertyIterator.hasNext()) {
			String property = propertyIterator.next();
			int number = requesterNumberIterator.next();
			statusList.add("<div>\tMonitor established for: " + escapeHtml(property) + ", Number of requesters: " + number + "</div>");
		}
		return statusList;
	}
}
