package com.talnonor.businessobject.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Sends and receives serializable objects over socket streams. A message is the length of the
 * serialized object (an int) followed by its bytes; the streams stay open.
 */
public final class SocketUtil {

	/** The classes of the messages that AppNotifier sends: a list of strings, and a Boolean answer. */
	private static final ObjectInputFilter MESSAGE_CLASSES =
		ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Boolean;java.lang.Object;!*");

	private SocketUtil() {
	}

	public static void sendMessage(OutputStream out, Object message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream objects = new ObjectOutputStream(bytes);
		objects.writeObject(message);
		objects.close();

		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(bytes.size());
		bytes.writeTo(data);
		data.flush();
	}

	/**
	 * Waits as long as it takes for a message.
	 */
	public static Object listenForMessage(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int length = data.readInt();
		if (length < 0) {
			throw new IOException("Invalid message length: " + length);
		}
		// read as the bytes arrive, so a false length can't claim memory the message doesn't fill
		byte[] bytes = data.readNBytes(length);
		if (bytes.length < length) {
			throw new EOFException("Message ended after " + bytes.length + " of " + length + " bytes");
		}
		try {
			ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// an array can't hold more items than the message has bytes
			objects.setObjectInputFilter(info -> info.arrayLength() > bytes.length
				? ObjectInputFilter.Status.REJECTED : MESSAGE_CLASSES.checkInput(info));
			return objects.readObject();
		}
		catch (ClassNotFoundException e) {
			throw new IOException("Unknown class in message: " + e.getMessage(), e);
		}
	}

	/**
	 * @throws InterruptedIOException when no message starts within timeoutMillis
	 */
	public static Object listenForMessage(InputStream in, int timeoutMillis) throws IOException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (in.available() < 4) {
			if (System.currentTimeMillis() >= deadline) {
				throw new InterruptedIOException("No message within " + timeoutMillis + " ms");
			}
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new InterruptedIOException("Interrupted while waiting for a message");
			}
		}
		return listenForMessage(in);
	}
}
