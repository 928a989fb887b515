package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

import java.io.ByteArrayOutputStream;

/**
 * A receiver of video frames from a video source.
 */
public interface IWeb2cVideoClient {

	void closeReceiver(String id);

	void connectToVideoSource(String url);

	void getVideo(ByteArrayOutputStream frame, String id);

	String getError(String id);

	String getDescription(String id);
}
