// Stand-in for the ksoap2 library's SoapEnvelope (not served by any registry here): the SOAP
// version constant and the request and reply bodies that HttpTransportSE writes and reads.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
