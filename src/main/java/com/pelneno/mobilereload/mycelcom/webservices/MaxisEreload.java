/*
 * Sends a reload for a product, amount and mobile number to a SOAP service over HTTPS, together
 * with the paid amount and a payment transaction reference. It tries up to three times. Each
 * attempt builds a new request into the request field, and SetEnvelope wraps it in a new envelope
 * and transport, also held in fields. Every retry sends the same values again, even when an
 * attempt threw only after the server had received it. The method returns the response text, or an
 * empty string when a call succeeds with no response.
 */
package com.pelneno.mobilereload.mycelcom.webservices;

import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MaxisEreload {

	SoapSerializationEnvelope envelope;
	String namespace = "http://www.provider-b.example/";
	String MethodName = "MaxisEReload";
	String SOAP_ACTION;
	/**
	 * This is the only endpoint in these files given as https, so its calls go through the
	 * platform's TLS handling.
	 */
	private String url = "https://203.0.113.10/MobileAppsReload/MobileReload_WS.asmx?op=MaxisEReload";
	SoapObject request = null;
	SoapObject objMessages = null;
	HttpTransportSE androidHttpTransport;

	
	/**
	 * Wraps the current request in a SOAP 1.1 envelope in the .NET form, with a transport to url,
	 * a 60-second timeout and debug dumps. A failure here is only printed, and the call that
	 * follows then uses whatever transport the field holds.
	 */
	protected void SetEnvelope()
	{
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(url, 60000);
			androidHttpTransport.debug = true;
		}
		catch (Exception ex)
		{
			System.out.println("Soap Exception---->>>"
					+ ex.toString());
		}
	}


		public String getereload(String ProductID,String reloadAmt,String MobileNumber,String PaidAmt,String fpxtransaction) 
		{

			// JVM-wide: this turns off keep-alive for every later HTTP connection, not only this
			// call.
			System.setProperty("http.keepAlive", "false");
			String res = "";
			boolean bSuccess = true;

			for (int iLoop = 0; iLoop < 3; iLoop++)
			{
				try
				{
					if (iLoop < 3)
					{
						SOAP_ACTION = "http://www.provider-b.example/MaxisEReload";

						// The request is rebuilt on each attempt, so the five properties are never
						// added twice to one object.
						request = new SoapObject(namespace, MethodName);
						PropertyInfo sProductID = new PropertyInfo();
						sProductID.setName("ProductID");
						sProductID.setValue(ProductID);
						PropertyInfo sreloadAmt = new PropertyInfo();
						sreloadAmt.setName("reloadAmt");
						sreloadAmt.setValue(reloadAmt);
						PropertyInfo dMobileNumber = new PropertyInfo();
						dMobileNumber.setName("MobileNumber");
						dMobileNumber.setValue(MobileNumber);
						PropertyInfo PaidAmt1 = new PropertyInfo();
						PaidAmt1.setName("PaidAmt");
						PaidAmt1.setValue(PaidAmt);
						PropertyInfo fpxtransaction1 = new PropertyInfo();
						fpxtransaction1.setName("fpxtransaction");
						fpxtransaction1.setValue(fpxtransaction);


						request.addProperty(sProductID);
						request.addProperty(sreloadAmt);
						request.addProperty(dMobileNumber);
						request.addProperty(PaidAmt1);
						request.addProperty(fpxtransaction1);


						// the third attempt reuses the previous envelope and transport
						if (iLoop != 2)
						{
							SetEnvelope();
						}

						ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
						headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
						// If this call or getResponse throws, the catch sets bSuccess false and
						// the loop sends again. Example: a timeout on attempt 0 leads to attempt 1
						// with a new envelope.
						androidHttpTransport.call(SOAP_ACTION, envelope, headerPropertyArrayList);
						if (envelope.getResponse() != null) {
							res = envelope.getResponse().toString();
						}
						bSuccess = true;
						iLoop = 0;
					}

				} catch (Exception e) {
					bSuccess = false;
				}

				if (bSuccess)
				{
					break;
				}

				if (iLoop == 2)
				{
					bSuccess = false;
				}

			}

			// all attempts failed: report "false"
			if (!bSuccess)
			{
				res = "" + bSuccess;
			}

			return res;
		
	}
}
