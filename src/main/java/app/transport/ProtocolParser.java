/*
 * Builds protocol messages from stream bytes, one at a time, and exposes their headers and bodies.
 * readPacket reads from a Connection into feed, which appends the bytes to a growable buffer and
 * parses either a text header that starts with "LT\n" or an 8-byte binary header; a message is
 * complete once its whole body is buffered. The body getters call unpackBody to decrypt and
 * inflate in place on first use. readNext then moves any bytes of the following message to the
 * front so that message can be parsed.
 */
package app.transport;

import android.os.SystemClock;

import app.codec.SecureChannel;
import app.codec.Verifier;
import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.collections.TriggerList;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ProtocolParser {

	/**
	 * Bytes [0, written) are valid; the header ends at bodyOffset, the body spans bodySize bytes
	 * after it, and any bytes of the next message follow.
	 */
	private byte[] data;
	/**
	 * Copy of the body as received, saved by unpackBody for signed messages so verify can still
	 * check the original bytes.
	 */
	private byte[] decryptedBody;
	private int written;
	private int bodyOffset;
	private int bodySize;
	private boolean complete;
	private boolean error;
	private int type = -1;
	/**
	 * The usable part of the body span: it becomes decryptedSize or inflatedSize after unpacking,
	 * and 0 after a failed unpack.
	 */
	private int bodyLength;
	private int decryptedSize;
	private int inflatedSize;
	private int messageId;
	private int pageId;
	private int duration;
	private String userName;
	private String network;
	private String route;
	private String token;
	private String encryptionKey;
	private String resource;
	private String signature;
	private String channelId;
	private String requestId;
	private boolean compressed;

	/**
	 * Appends the bytes, parses the header while none is parsed yet, and sets complete once header
	 * plus body are buffered; readNext passes a zero length to reparse bytes already in the
	 * buffer.
	 */
	public void feed(byte[] data, int offset, int length) {
		if (error) {
			AppLog.log("ProtocolParser: Incorrect parser state", "entry", "ProtocolParser: Incorrect parser state", (Throwable) null);
			return;
		}
		if (data != null) {
			// Bad bounds are only logged: nothing is appended, but the completion check at the end
			// still runs.
			if ((offset < 0) || (length < 0) || ((offset + length) > data.length)) {
				AppLog.log("ProtocolParser: An attempt to write invalid data", "entry", "ProtocolParser: An attempt to write invalid data", (Throwable) null);
			} else {
				int existing = (this.data == null) ? 0 : this.data.length;
				if ((written + length) > existing) {
					// Rounds up to a multiple of BLOCK_SIZE; for example, 700 bytes written plus
					// 400 new ones need 1100, which becomes 1536.
					int newBlockSize = (written + length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
					byte[] bytes = BufferPool.allocate(newBlockSize);
					if ((existing > 0) && (this.written > 0) && (this.data != null)) {
						System.arraycopy(this.data, 0, bytes, 0, this.written);
					}
					this.data = bytes;
				}
				if (this.data != null) {
					System.arraycopy(data, offset, this.data, written, length);
				}
				written += length;
				// Reruns on every feed until bodyOffset is set, so a header split across reads is
				// parsed once its end arrives; reset first clears fields left by an earlier
				// partial scan.
				if ((bodyOffset < 1) && (written > 2)) {
					bodyOffset = 0;
					bodySize = 0;
					reset();
					if ((this.data[0] == 'L') && (this.data[1] == 'T') && (this.data[2] == '\n')) {
						byte prev = this.data[2];
						for (int i = 3; i < written; i++) {
							byte b = this.data[i];
							// Two newlines in a row end the header. Example: "LT\ncl:5\n\nhello"
							// ends the header at index 8, so bodyOffset is 9; the cl line gives
							// bodySize 5, and the message is complete at 14 buffered bytes.
							if ((b == '\n') && (prev == '\n')) {
								int k = i + 1;
								bodyOffset = k;

								// header lines start right after "LT\n"
								int nameStart = 3;
								int valueStart = -1;
								k = 4;
								int bodySize = -1;

								try {
									// Stops on the first of the two closing newlines, so the last
									// header line is handled like the others; a line without ':'
									// or with an empty value is skipped, and only its first ':'
									// splits it.
									for (; k < (bodyOffset - 1); k++) {
										b = this.data[k];
										if ((b == ':') && (valueStart < 0)) {
											valueStart = k;
										}
										if (b == '\n') {
											if (valueStart >= 0) {
												int valueLen = k - valueStart - 1;
												if (valueLen > 0) {
													int nameLen = valueStart - nameStart;
													String name = new String(this.data, nameStart, nameLen, StringUtils.charsetName);
													valueStart++;
													String value = new String(this.data, valueStart, valueLen, StringUtils.charsetName);
													if (nameLen == 1) {
														if (name.equals("c")) {
															compressed = !value.equals("0");
														}
													} else if (nameLen == 2) {
														switch (name) {
															case "ct":
																type = parseType(value);
																break;
															case "cl":
																bodySize = Integer.parseInt(value);
																break;
															case "un":
																userName = value;
																break;
															case "nw":
																network = value;
																break;
															case "rt":
																route = value;
																break;
															case "to":
																token = value;
																break;
														}
													} else if (nameLen == 3) {
														switch (name) {
															case "ocl":
																decryptedSize = Integer.parseInt(value);
																break;
															case "icl":
																inflatedSize = Integer.parseInt(value);
																break;
															case "key":
																encryptionKey = value;
																break;
															case "res":
																resource = value;
																break;
															case "cid":
																channelId = value;
																break;
															case "rid":
																requestId = value;
																break;
															case "dur":
																duration = Integer.parseInt(value);
																break;
															case "pid":
																pageId = Integer.parseInt(value);
																break;
															case "mid":
																messageId = Integer.parseInt(value);
																break;
														}
													} else if (nameLen == 4) {
														if (name.equals("sign")) {
															signature = value;
														}
													}
												}
											}
											nameStart = k + 1;
											valueStart = -1;
										}
									}
								} catch (NumberFormatException | UnsupportedEncodingException ex) {
									error = true;
								}
								if (error) {
									AppLog.log("ProtocolParser: Failed to parse packet header", "entry", "ProtocolParser: Failed to parse packet header", (Throwable) null);
								} else {
									// A missing cl header leaves bodySize at -1 and fails here, as
									// does a body over 4120576 bytes; error then blocks further
									// feeds until readNext.
									if ((bodySize < 0) || (bodySize > 4120576)) {
										error = true;
									} else {
										this.bodySize = bodySize;
										this.bodyLength = bodySize;
									}
								}
								break;
							}
							prev = b;
						}
					} else {
						// Binary header of 8 bytes: a little-endian 16-bit body length, a 32-bit
						// message id and a 16-bit page id; with fewer than 8 bytes it waits for
						// more.
						if (written >= RECEIVE_HEADER_SIZE) {
							bodyOffset = RECEIVE_HEADER_SIZE;
							// Example: header bytes 05 00 01 00 00 00 02 00 give bodyLength 5,
							// messageId 1 and pageId 2.
							bodyLength = (int) (this.data[0] & 0xFF) + ((int) (this.data[1] & 0xFF) << 8);
							bodySize = bodyLength;
							messageId = (int) (this.data[2] & 0xFF) + ((int) (this.data[3] & 0xFF) << 8) + ((int) (this.data[4] & 0xFF) << 16) + ((int) (this.data[5] & 0xFF) << 24);
							pageId = (int) (this.data[6] & 0xFF) + ((int) (this.data[7] & 0xFF) << 8);
							// The 16-bit fields can never be negative, so only a length of 4096 or
							// more, or a message id whose top bit is set, fails; up to 64 buffered
							// bytes are logged as text.
							if ((bodySize < 0) || (bodySize >= 4096) || (messageId < 0) || (pageId < 0)) {
								error = true;
								int n = written;
								if (n > 64) {
									n = 64;
								}
								String s = StringUtils.decodeUtf8Range(this.data, 0, n);
								if (s != null) {
									s = s.replace('\r', ' ').replace('\n', ' ');
								}
								Logger.logWarning("ProtocolParser: Failed to parse packet (" + s + ")");
							} else {
								type = 1;
							}
						}
					}
				}
			}
		}
		if ((bodyOffset > 0) && (!error) && (written >= (bodyOffset + bodySize))) {
			complete = true;
		}
	}

	/**
	 * Returns a snapshot built by copyFrom, so the caller can keep this message while the parser
	 * moves on.
	 */
	public ProtocolParser isOpen() {
		ProtocolParser res = new ProtocolParser();
		res.copyFrom(this);
		return res;
	}

	/**
	 * For a complete source it first unpacks the source's body, which changes the source too, then
	 * copies only its header and body; an incomplete source leaves data null. decryptedBody is
	 * shared by reference.
	 */
	public void copyFrom(ProtocolParser other) {
		byte[] bytes = null;
		if (other.complete) {
			other.unpackBody();
			int size = other.bodyOffset + other.bodyLength;
			if (size > 0) {
				bytes = BufferPool.allocate(size);
				System.arraycopy(other.data, 0, bytes, 0, size);
			}
		}
		this.data = bytes;
		this.decryptedBody = other.decryptedBody;
		this.written = other.written;
		this.bodyOffset = other.bodyOffset;
		this.bodySize = other.bodySize;
		this.complete = other.complete;
		this.error = other.error;
		this.type = other.type;
		this.bodyLength = other.bodyLength;
		this.decryptedSize = other.decryptedSize;
		this.inflatedSize = other.inflatedSize;
		this.messageId = other.messageId;
		this.pageId = other.pageId;
		this.duration = other.duration;
		this.userName = other.userName;
		this.network = other.network;
		this.route = other.route;
		this.token = other.token;
		this.encryptionKey = other.encryptionKey;
		this.resource = other.resource;
		this.signature = other.signature;
		this.channelId = other.channelId;
		this.requestId = other.requestId;
		this.compressed = other.compressed;
	}

	/**
	 * After an error, discards the whole buffer and returns false. After a complete message, moves
	 * the trailing bytes to the front and returns true only if they already hold another complete
	 * message. Otherwise it changes nothing and returns false.
	 */
	public boolean readNext() {
		if (error) {
			complete = false;
			error = false;
			written = 0;
			bodyOffset = 0;
			bodySize = 0;
			reset();
			return false;
		}
		if (complete) {
			// Example: written 30, bodyOffset 10 and bodySize 15 leave 5 bytes of the next
			// message, which move from index 25 to 0.
			int nextOffset = written - bodyOffset - bodySize;
			complete = false;
			if (nextOffset > 0) {
				System.arraycopy(data, bodyOffset + bodySize, data, 0, nextOffset);
				written = nextOffset;
				bodyOffset = 0;
				bodySize = 0;
				reset();
			} else {
				written = 0;
				bodyOffset = 0;
				bodySize = 0;
				reset();
				return false;
			}
			// Reparses the moved bytes without appending; a bad header there discards them.
			feed(data, 0, 0);
			if (error) {
				complete = false;
				error = false;
				written = 0;
				bodyOffset = 0;
				bodySize = 0;
				reset();
			}
			return complete;
		}
		return false;
	}

	/**
	 * Checks the signature against the body as received: the copy saved by unpackBody if the body
	 * was unpacked, otherwise the raw body still in the buffer.
	 */
	public boolean verify(Verifier verifier) {
		if ((verifier == null) || Strings.isEmpty(signature) || !complete) {
			return false;
		}
		if (decryptedBody != null) {
			return verifier.verify(decryptedBody, 0, decryptedBody.length, signature);
		}
		return verifier.verify(data, bodyOffset, bodySize, signature);
	}

	/**
	 * Unpacks at most once per message: it clears encryptionKey, decryptedSize and inflatedSize
	 * afterwards whether it succeeded or not. Any failure is logged and sets bodyLength to 0, so
	 * the body getters return null.
	 */
	private void unpackBody() {
		if (complete && ((encryptionKey != null) || (inflatedSize > 0))) {
			try {
				if (bodySize <= 0) {
					throw new Exception("Zero data size");
				}
				if ((decryptedBody == null) && !Strings.isEmpty(signature)) {
					decryptedBody = BufferPool.allocate(bodySize);
					System.arraycopy(data, bodyOffset, decryptedBody, 0, bodySize);
				}
				if (encryptionKey != null) {
					if (decryptedSize <= 0) {
						throw new Exception("Unknown decrypted data size");
					}
					// The key from the header is decoded, decrypted with the session signer and
					// used to build the transform for the body; with no ready session key this
					// step fails.
					byte[] remoteKey = ServiceLocator.getSettings().toBytes(encryptionKey);
					SecureChannel sc = ClientSession.getSigningKey();
					byte[] decrypted = (sc != null && sc.isReady()) ? ServiceLocator.getSettings().createTransform(sc.getSigner().decrypt(remoteKey)).decrypt(data, bodyOffset, bodyLength) : null;
					if (decrypted == null) {
						throw new Exception("Failed to decrypt data");
					} else if (decrypted.length < decryptedSize) {
						throw new Exception("Wrong decrypted data size");
					}
					System.arraycopy(decrypted, 0, data, bodyOffset, decryptedSize);
					bodyLength = decryptedSize;
				}
				if (inflatedSize > 0) {
					if (inflatedSize > 4120576) {
						throw new Exception("Wrong inflated data size: " + inflatedSize + " > 4120576");
					}
					byte[] decompressed = null;
					if ((data != null) && ((bodyOffset + bodyLength) <= data.length)) {
						Inflater inflater = new Inflater();
						inflater.setInput(data, bodyOffset, bodyLength);
						decompressed = BufferPool.allocate(inflatedSize);
						try {
							// Inflation must produce exactly inflatedSize bytes; any other count,
							// or corrupt input, is a failure.
							if (inflater.inflate(decompressed) != inflatedSize) {
								decompressed = null;
							}
						} catch (DataFormatException ex) {
							decompressed = null;
						}
						inflater.end();
					}
					if (decompressed == null) {
						throw new Exception("Failed to decompress data");
					}
					// A larger inflated body moves the next message's bytes right by the growth,
					// into a new block-rounded buffer if needed; written and bodySize grow with it
					// so readNext still finds those bytes. Example: bodyOffset 20, bodySize 100,
					// written 150 and inflatedSize 300 move 30 bytes from 120 to 320 and set
					// written to 350.
					if (inflatedSize > bodySize) {
						int shift = inflatedSize - bodySize;
						int len = written - bodyOffset - bodySize;
						if (bodyOffset + len + inflatedSize > data.length) {
							int newBlockCount = (bodyOffset + len + inflatedSize + BLOCK_SIZE - 1) / BLOCK_SIZE;
							byte[] buffer = BufferPool.allocate(newBlockCount * BLOCK_SIZE);
							System.arraycopy(data, 0, buffer, 0, bodyOffset);
							if (len > 0) {
								System.arraycopy(data, bodyOffset + bodySize, buffer, bodyOffset + inflatedSize, len);
							}
							data = buffer;
						} else if (len > 0) {
							System.arraycopy(data, bodyOffset + bodySize, data, bodyOffset + inflatedSize, len);
						}
						written += shift;
						bodySize = inflatedSize;
					}
					System.arraycopy(decompressed, 0, this.data, bodyOffset, inflatedSize);
					bodyLength = inflatedSize;
				}
			} catch (Throwable ex) {
				Logger.logWarning("ProtocolParser: Failed to extract (" + ex.getClass().getName() + "; " + ex.getMessage() + ")");
				bodyLength = 0;
			}
			encryptionKey = null;
			decryptedSize = 0;
			inflatedSize = 0;
		}
	}

	/**
	 * Clears only the per-message header fields; callers set written, bodyOffset, bodySize,
	 * complete and error themselves.
	 */
	private void reset() {
		type = -1;
		decryptedBody = null;
		bodyLength = 0;
		decryptedSize = 0;
		inflatedSize = 0;
		messageId = 0;
		pageId = 0;
		duration = 0;
		userName = null;
		network = null;
		route = null;
		token = null;
		encryptionKey = null;
		resource = null;
		signature = null;
		channelId = null;
		requestId = null;
		compressed = false;
	}

	/**
	 * Returns a new array with the unpacked body, or null when the message is incomplete, empty or
	 * failed to unpack.
	 */
	public byte[] getBodyBytes() {
		if (complete) {
			unpackBody();
			if (bodyLength > 0) {
				if ((this.data != null) && (this.data.length >= (bodyOffset + bodyLength))) {
					byte[] result = BufferPool.allocate(bodyLength);
					System.arraycopy(this.data, bodyOffset, result, 0, bodyLength);
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Decodes the unpacked body as UTF-8; returns null when incomplete, empty, failed to unpack or
	 * undecodable.
	 */
	public String getLength() {
		if (complete) {
			unpackBody();
			if (bodyLength > 0) {
				String s = StringUtils.decodeUtf8Range(data, bodyOffset, bodyLength);
				if (s == null) {
					AppLog.log("ProtocolParser: Failed to convert body data to string", "entry", "ProtocolParser: Failed to convert body data to string", (Throwable) null);
				}
				return s;
			}
		}
		return null;
	}

	/** The body as text (same as getLength). */
	public String getBodyString() {
		return getLength();
	}

	/** The body as text (same as getLength). */
	public String getContent() {
		return getLength();
	}

	// The same members under the names the requests call them.

	/** The body as text (same as getLength). */
	public String getText() {
		return getLength();
	}

	/** The body bytes (same as getBodyBytes). */
	public byte[] getBody() {
		return getBodyBytes();
	}

	/** The message type: 0 (TYPE_JSON) for a JSON reply the requests can read. */
	public int getErrorCode() {
		return getType();
	}

	/** The channel (subchannel) id the reply names. */
	public String getSubchannel() {
		return getChannelId();
	}

	/** Moves on to the next message already read into the buffer. */
	public boolean readMore() {
		return readNext();
	}

	public String getRequestId() {
		return requestId;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getType() {
		return type;
	}

	public String getRawText() {
		// Hex of the header plus body after the settings' encode; returns an empty string when the
		// hex conversion gives null.
		byte[] tmp = ServiceLocator.getSettings().encode(data, 0, bodyOffset + bodyLength);
		String s = StringUtils.toHex(tmp);
		return (s == null) ? "" : s;
	}

	public int getMessageId() {
		return messageId;
	}

	/**
	 * Drives readPacket's loop: 1 while no header is parsed, so the header is read byte by byte
	 * and no later message is consumed; then the body bytes still missing; 0 once complete or
	 * failed.
	 */
	public int getBytesRemaining() {
		if (!error && !complete) {
			if (bodyOffset > 0) {
				return (written < (bodyOffset + bodySize)) ? bodyOffset + bodySize - written : 0;
			}
			return 1;
		}
		return 0;
	}

	public String getNetwork() {
		return network;
	}

	public int getPageId() {
		return pageId;
	}

	/**
	 * The whole buffered text including the header; null when nothing is buffered or decoding
	 * throws.
	 */
	public String getRawString() {
		try {
			return (written <= 0) ? null : StringUtils.decodeUtf8Range(data, 0, written);
		} catch (Throwable ex) {
			return null;
		}
	}

	public String getRoute() {
		return route;
	}

	public String getSignature() {
		return signature;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isError() {
		return error;
	}

	public boolean isCompressed() {
		return compressed;
	}

	// message types
	public static final int TYPE_JSON = 0;
	public static final int TYPE_COMPACT_JSON = 1;
	public static final int TYPE_CONFIRM = 2;
	public static final int TYPE_SNKA = 3;
	public static final int TYPE_SNAL = 4;
	public static final int TYPE_CLKA = 5;

	/**
	 * Maps the ct header value to a TYPE_ constant; null or unknown values give -1.
	 */
	private static int parseType(String type) {
		if (type == null) {
			return -1;
		}
		if (type.equals("json") ){
			return TYPE_JSON;
		}
		if (type.equals("a")) {
			return TYPE_COMPACT_JSON;
		}
		if (type.equals("confirm")) {
			return TYPE_CONFIRM;
		}
		if (type.equals("snka")) {
			return TYPE_SNKA;
		}
		if (type.equals("snal")) {
			return TYPE_SNAL;
		}
		if (type.equals("clka")) {
			return TYPE_CLKA;
		}
		return -1;
	}

	// header and buffer sizes
	private static final int RECEIVE_HEADER_SIZE = 8;
	private static final int BLOCK_SIZE = 512;
	private static final int RECEIVE_BUFFER_SIZE = 1024;

	// reads packet into parser
	public static boolean readPacket(Connection cn, ProtocolParser parser, int timeout, boolean firstRead, FlagHolder usingWakeLock, TriggerList trigger, Refreshable r) {
		byte[] packet = BufferPool.allocate(RECEIVE_BUFFER_SIZE);
		long startTime = TimeUtils.getElapsedMillis();
		String error = null;
		InputStream inputStream = cn.getStream();
		if (inputStream == null) {
			cn.reportError("can't get input stream");
			return false;
		}
		int totalBytesRead = 0;
		StreamCloser streamCloser = null;
		if (trigger != null) {
			// The trigger list holds a StreamCloser for this stream and connection until it is
			// removed on either return path.
			streamCloser = new StreamCloser(inputStream, cn);
			trigger.addRunnable(streamCloser);
		}
		int bytesRemaining;
		while ((bytesRemaining = parser.getBytesRemaining()) > 0) {
			if ((trigger != null) && trigger.isTriggered()) {
				break;
			}
			int bytesRead;
			try {
				int toRead = (bytesRemaining >= RECEIVE_BUFFER_SIZE) ? RECEIVE_BUFFER_SIZE : bytesRemaining;
				bytesRead = inputStream.read(packet, 0, toRead);
			} catch (Throwable th) {
				bytesRead = -1;
				error = AppLog.describe(th, new StringBuilder(), "; ");
			} finally {
				// After the first read call returns, failed or not, sets the wake-lock flag and
				// acquires the power lock once.
				if (firstRead) {
					if (usingWakeLock != null) {
						usingWakeLock.setValue(true);
					}
					PowerManagerImpl.getInstance().acquire("tcp read");
					firstRead = false;
				}
			}
			if (error == null) {
				if (bytesRead > 0) {
					parser.feed(packet, 0, bytesRead);
					totalBytesRead += bytesRead;
					if (r != null) {
						r.refresh();
					}
				} else if (bytesRead == 0) {
					// The timeout is checked only when a read returns zero bytes.
					if ((timeout > 0) && (SystemClock.elapsedRealtime() >= (timeout + startTime))) {
						error = "read timeout";
						break;
					}
				} else {
					// End of stream before any byte is an error; after some bytes it only ends the
					// loop.
					if (totalBytesRead == 0) {
						error = "no data";
						break;
					}
					break;
				}
			} else {
				break;
			}
		}
		if (error != null) {
			cn.reportError(error);
			if (trigger != null) {
				trigger.removeRunnable(streamCloser);
			}
			return false;
		}
		if (trigger != null) {
			trigger.removeRunnable(streamCloser);
		}
		return true;
	}
}
