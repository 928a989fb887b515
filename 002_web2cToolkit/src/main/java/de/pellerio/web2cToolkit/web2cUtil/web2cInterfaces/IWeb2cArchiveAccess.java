package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

/**
 * Access to the archive of a control system.
 */
public interface IWeb2cArchiveAccess {

	String getArchiveData(String address);
}
