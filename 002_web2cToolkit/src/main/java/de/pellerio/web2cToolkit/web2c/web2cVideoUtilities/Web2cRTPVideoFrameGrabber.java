package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;

/**
 * Class for infinite capture and synchronized storage of a random video frame (codec for RTP video client)
 */
public class Web2cRTPVideoFrameGrabber implements Codec, IWeb2cConstants  {

	/**
	 * Only defaultVideoFormat is offered for input and output.
	 */
	private Format[] supportedVideoFormatIn = { defaultVideoFormat };
	private Format[] supportedVideoFormatOut = { defaultVideoFormat };
	private Format videoFormatIn = null;
	private Format videoFormatOut = null;
	private Buffer videoBuffer = null;
	private final Object videoBufferLock = new Object();



	/**
	 * Constructor
	 */
	public Web2cRTPVideoFrameGrabber() {
		//Initialize video frame buffer
		videoBuffer = new Buffer();
	}



	/**
	 * Get data from video frame buffer
	 */
	public void assignFrame(ByteArrayOutputStream frame) {
		ByteArrayOutputStream stream = null;
		ObjectOutputStream object = null;

		try {

			//Convert video frame buffer into byte array
			stream = new ByteArrayOutputStream();
			object = new ObjectOutputStream(stream);
			// The buffer data is written with Java object serialization, which adds header bytes.
			// The marker scan below cuts them off.
			synchronized (videoBufferLock) {
				object.writeObject(videoBuffer.getData());
			}
			object.flush();
			object.close();
			stream.close();
			byte[] data = stream.toByteArray();

			//Cut extra bytes (keep the part between the JPEG start and end markers)
			int start=0;
			int end=0;
			// 0xFF 0xD8 (-1, -40) is the JPEG start marker and 0xFF 0xD9 (-1, -39) the end marker.
			// The last occurrence of each wins. Without an end marker after the start marker,
			// nothing is written.
			for (int i=0; i<data.length-1; i++) {
				if (data[i]==-1) {
					if (data[i+1]==-40) {
						start = i;
					}
					if (data[i+1]==-39) {
						end = i;
					}
				}
			}

			//Write byte array to the ByteArrayOutputStream passed as parameter
			if (end > start) {
				synchronized (frame) {
					// end+2 keeps both end-marker bytes. Example: start 10, end 500 writes 492 bytes.
					// Readers locking the same stream see a complete write.
					frame.write(data, start, end+2-start);
				}
			}

		} catch (IOException e) {
			System.out.println("Error converting video frame buffer to byte stream !");
		}
	}



	/**
	 * Get supported formats
	 */
	public Format[] getSupportedInputFormats() {
		return supportedVideoFormatIn;
	}



	/**
	 * Set output format to input format
	 */
	public Format[] getSupportedOutputFormats(Format format) {
		Format[] supportedFormat = null;

		// A null format means the default; otherwise output mirrors input, because the data passes
		// through unchanged.
		if (format == null) {
			supportedFormat = supportedVideoFormatOut;
		}
		else {
			supportedFormat = new Format[1];
			supportedFormat[0] = format;
		}
		return supportedFormat;
	}



	/**
	 * Return supported input format
	 */
	public Format setInputFormat(Format format) {

		videoFormatIn = format;
		return videoFormatIn;
	}



	/**
	 * Return supported output format
	 */
	public Format setOutputFormat(Format format) {

		videoFormatOut = format;
		return videoFormatOut;
	}



	/**
	 * Process input data and write to output buffer, keep it as the latest frame
	 */
	public int process(Buffer in, Buffer out) {

		Object data = null;

		//Get buffer data
		data = in.getData();

		//Copy input data to output
		out.setData(data);
		out.setFormat(in.getFormat());
		out.setLength(in.getLength());
		out.setOffset(in.getOffset());

		Buffer copy = (Buffer) out.clone();
		synchronized (videoBufferLock) {
			// A copy of the output buffer is kept as the latest frame that assignFrame reads.
			videoBuffer = copy;
		}

		// Every frame is reported as processed, so the processor never stalls on this codec.
		return Codec.BUFFER_PROCESSED_OK;
	}



	public String getName() {
		return "Web2cRTPClientFrameGrabber";
	}

	public void open() {
	}

	public void close() {
	}

	public void reset() {
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Object getControl(String type) {
		return null;
	}

}
