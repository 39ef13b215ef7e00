package com.valvalio.nemogo.jsr120;

/**
 * A data SMS made of its PDUs (GSM SMS-DELIVER), with the destination port that the user data
 * header of the PDU gives (0 when it has none).
 */
public class ModifiedSmsMessage {
	/** user data header elements: application port, 8 and 16 bit */
	private static final int IEI_PORT_8 = 0x04;
	private static final int IEI_PORT_16 = 0x05;

	/** the sender and the message body, for the MIDP engine */
	String mAddress = null;
	byte[] mData = new byte[0];
	private int mPort = 0;

	public ModifiedSmsMessage(Object[] pdus) {
		for (Object pdu : pdus) {
			parse((byte[])pdu);
		}
	}

	private void parse(byte[] pdu) {
		int i = (pdu[0] & 0xff) + 1;            // skip the service centre address
		boolean hasHeader = (pdu[i++] & 0x40) != 0;
		int digits = pdu[i++] & 0xff;
		i++;                                   // type of address
		StringBuilder address = new StringBuilder();
		for (int d = 0; d < digits; d++) {
			int nibble = (d % 2 == 0) ? pdu[i + d / 2] & 0x0f : (pdu[i + d / 2] >> 4) & 0x0f;
			address.append(nibble);
		}
		mAddress = address.toString();
		i += (digits + 1) / 2 + 2 + 7;         // address, protocol id, coding scheme, time stamp
		int length = pdu[i++] & 0xff;
		int end = i + length;
		if (hasHeader) {
			int headerEnd = i + 1 + (pdu[i] & 0xff);
			for (int e = i + 1; e < headerEnd; e += 2 + (pdu[e + 1] & 0xff)) {
				if (pdu[e] == IEI_PORT_16) {
					mPort = ((pdu[e + 2] & 0xff) << 8) | (pdu[e + 3] & 0xff);
				} else if (pdu[e] == IEI_PORT_8) {
					mPort = pdu[e + 2] & 0xff;
				}
			}
			i = headerEnd;
		}
		byte[] data = new byte[mData.length + end - i];
		System.arraycopy(mData, 0, data, 0, mData.length);
		System.arraycopy(pdu, i, data, mData.length, end - i);
		mData = data;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public int getPort() {
		return mPort;
	}
}
