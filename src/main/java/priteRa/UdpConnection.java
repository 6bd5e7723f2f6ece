package priteRa;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Wraps one datagram socket with two worker threads: SendThread drains sendQueue and ReceiveThread
 * fills receiveQueue, so callers exchange byte arrays through the queues instead of the socket.
 */
public class UdpConnection {
	/**
	 * @category FIELDS
	 */
	public DatagramSocket socket;

	/** The current address connected to */
	public String address = null;
	/** The queue of data not yet pulled for sending */
	public Vector<byte[]> sendQueue = new Vector<byte[]>();
	/** The queue of data received but not yet collected */
	public Vector<byte[]> receiveQueue = new Vector<byte[]>();

	public ReceiveThread receiveThread;
	public SendThread sendThread;

	/** The size of the receive buffer */
	public int bufferSize = 1024 * 10;

	public int state;
	/**
	 * @category CONSTRUCTORS
	 */

	public UdpConnection(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * @category METHODS_PUBLIC
	 */

	/**
	 * Close the connection and stop the send and receive threads.
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The socket is closed before the flags are cleared, so a thread blocked in receive() gets
		// an exception and reaches its next running check; each thread exits only at that check.
		if (null != sendThread) {
			sendThread.running = false;
			sendThread = null;
		}
		if (null != receiveThread) {
			receiveThread.running = false;
			receiveThread = null;
		}
	}

	/**
	 * Returns -1 when there is no socket, 0 when it is connected, and 1 when it exists but is not
	 * connected.
	 */
	public int getConnectionState() {

		if (socket == null) {
			return -1;
		}
		if (socket.isConnected()) {
			return 0;
		}
		return 1;
	}

	public String getAddress() {
		return address;
	}

	public int getErrorCode() {
		return state;

	}

	/**
	 * Takes at most the count seen on entry, oldest first; packets arriving during the drain stay
	 * for the next call. Returns null rather than an empty array when nothing is queued.
	 */
	public byte[][] drainReceived() {
		int length = receiveQueue.size();

		if (length <= 0) {
			return null;
		}

		byte[][] retVal = new byte[length][];
		int index = 0;

		while (length > 0) {
			retVal[index++] = receiveQueue.elementAt(0);
			receiveQueue.remove(0);
			length--;
		}
		return retVal;
	}

	public boolean connect(String host, int port) {
		boolean returnValue = false;

		if (host == null)
			return false;

		try {
			InetAddress inHostAddress = InetAddress.getByName(host);
			// if connection already exists, reset everything
			close();

			// Binds a free local port chosen by the system.
			socket = new DatagramSocket();

			socket.setBroadcast(false);

			socket.setReceiveBufferSize(65536);
			socket.setSendBufferSize(1024 * 16);

			socket.setReuseAddress(true);

			// Create the send thread
			sendThread = new SendThread(socket);
			sendThread.start();

			// Create the receive thread
			receiveThread = new ReceiveThread(socket);
			receiveThread.start();

			// Both threads were started before this connect; each one skips work while
			// isConnected() is false.
			socket.connect(inHostAddress, port);
			address = host;

			returnValue = true;
		} catch (Exception e) {
			e.printStackTrace();
			// it failed, let's get rid of it so we know
			// we're dealing with a fresh socket
			try {
				if (socket != null) {
					// stops the threads started above as well
					close();
					socket = null;
					address = null;
					state = 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Attempts to send a UDP packet to the last connected server
	 */
	public void sendDirect(byte[] data) {

		try {
			// Bypasses the queue and goes to the connected address; failures are only printed.
			DatagramPacket packet = new DatagramPacket(data, data.length);
			try {
				socket.send(packet);
			} catch (InterruptedIOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @category METHODS_SOCKET_OPERATIONS
	 */
	public void queueSend(byte[] p) {
		sendQueue.add(p);
	}

	/** Whether there are packets waiting to be received */
	public boolean hasReceived() {
		int length = receiveQueue.size();

		// Return whether there is any
		return (length > 0);
	}

	/**
	 * @category THREAD_CLASSES
	 */
	public class ReceiveThread extends Thread {

		public DatagramSocket socket;
		public volatile boolean running;

		public ReceiveThread(DatagramSocket socket) {
			super("ReceiveThread");
			this.socket = socket;
			this.running = true;

		}

		@Override
		public void run() {
			// Read once at thread start; changing bufferSize later does not affect a running
			// thread.
			int rcvBufSize = bufferSize;
			byte[] buffer = new byte[rcvBufSize];

			// Run while we're still running
			while (running) {
				try {
					if (socket == null || socket.isConnected() == false) {
						ThreadUtil.sleep(50L);
						continue;
					}
					// Create a datagram from the buffer and then receive to
					// it.
					DatagramPacket packet = new DatagramPacket(buffer,
							rcvBufSize);

					socket.receive(packet);

					int off = packet.getOffset();
					int len = packet.getLength();
					// The buffer is reused by the next receive, so each datagram is copied out
					// first.
					byte[] outBuf = new byte[len];
					System.arraycopy(buffer, off, outBuf, 0, len);
					receiveQueue.add(outBuf);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}
	}

	public class SendThread extends Thread {

		public DatagramSocket socket;
		public volatile boolean running;

		public SendThread(DatagramSocket socket) {
			super("sendThread");
			this.socket = socket;
			this.running = true;
		}

		@Override
		public void run() {

			// Run this, while we're still supposed to be running
			while (running) {
				try {
					// Waits 50 ms while offline, while the queue is empty or while the socket is
					// not connected.
					if (!NetworkState.isConnected() || sendQueue.size() == 0
							|| socket == null || !socket.isConnected()) {
						ThreadUtil.sleep(50L);
						continue;
					}
					// Get the length of the send queue and loop that long
					int queueLength = sendQueue.size();
					while (queueLength > 0) {
						// Get the packet at the top of the queue and create a
						// datagram to send it
						byte[] queueElement = sendQueue.elementAt(0);
						DatagramPacket packet = new DatagramPacket(
								queueElement, queueElement.length);
						try {
							socket.send(packet);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Remove the element, sent or failed, and recheck the queue
						sendQueue.remove(0);
						queueLength = sendQueue.size();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
