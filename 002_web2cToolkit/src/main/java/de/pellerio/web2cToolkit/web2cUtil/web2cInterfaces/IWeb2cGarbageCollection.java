package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

/**
 * A shared resource that counts its requesters and is released by the garbage collector.
 */
public interface IWeb2cGarbageCollection {

	/** @return the number of requesters of the resource, -1 when the id is not registered */
	int getNumberOfRequesters(String id);

	/** Removes one requester; the resource goes when none is left. */
	void removeRequester(String id);

	/** Closes and removes the resource. */
	void removeResource(String id);
}
