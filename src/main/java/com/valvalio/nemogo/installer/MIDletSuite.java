package com.valvalio.nemogo.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * A MIDlet suite as its JAD describes it. This is the one JAD parser: Control, MIDletSuiteDetail
 * and PushRegistry read suites through it.
 */
public class MIDletSuite {
	private final String mRoot;
	private final HashMap<String, String> mAttributes = new HashMap<String, String>();

	/**
	 * @param root the storage name: the suite's JAD and JAR are stored as root.jad and root.jar
	 * @throws DetailParseException when MIDlet-Name, MIDlet-Vendor or MIDlet-1 is missing
	 */
	public MIDletSuite(String root, InputStream jad) throws IOException, DetailParseException {
		mRoot = root;
		BufferedReader in = new BufferedReader(new InputStreamReader(jad, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				mAttributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		for (String key : new String[] {"MIDlet-Name", "MIDlet-Vendor", "MIDlet-1"}) {
			if (getAttribute(key) == null) {
				throw new DetailParseException(root + ": no " + key);
			}
		}
	}

	public String getRoot() {
		return mRoot;
	}

	/** The value of a JAD attribute, or null. */
	public String getAttribute(String key) {
		return mAttributes.get(key);
	}

	public String getName() {
		return getAttribute("MIDlet-Name");
	}

	public String getVendor() {
		return getAttribute("MIDlet-Vendor");
	}

	/** The name in MIDlet-n ("name, icon, class"), or null. */
	public String getMIDletName(int n) {
		String midlet = getAttribute("MIDlet-" + n);
		return midlet == null ? null : midlet.split(",")[0].trim();
	}

	/** The name of the MIDlet whose class this is, or null. */
	public String getMIDletNameByClass(String className) {
		String midlet;
		for (int n = 1; (midlet = getAttribute("MIDlet-" + n)) != null; n++) {
			String[] fields = midlet.split(",");
			if (fields.length > 2 && fields[2].trim().equals(className)) {
				return fields[0].trim();
			}
		}
		return null;
	}
}
