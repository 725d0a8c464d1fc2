// Stand-in for the ksoap2 library's SoapSerializationEnvelope (not served by any registry here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * This stub never reads dotNet, whereas ksoap2 uses it to qualify request properties.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Request properties are always written in the method's namespace, as a .NET service wants. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first child of the reply's response element, or null when it has none. */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}
}
