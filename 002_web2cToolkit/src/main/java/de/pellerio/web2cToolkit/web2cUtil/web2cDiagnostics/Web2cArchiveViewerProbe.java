package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.util.ArrayList;

/**
 * Builds the Web2cArchiveViewer status page as a list of HTML fragments for the caller to join.
 */
public class Web2cArchiveViewerProbe extends Web2cSessionProbe {

	public Web2cArchiveViewerProbe(ArrayList<Web2cSessionHandler> sessionHandlerList, Web2cGarbageCollector gc) {

		super(sessionHandlerList, gc, "Web2cArchiveViewer", 720, 600);
	}
}
