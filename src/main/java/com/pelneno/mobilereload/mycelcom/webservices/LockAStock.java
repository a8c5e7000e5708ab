/*
 * Locks a number of stock units of a product at a price through a SOAP service, and tries up to
 * three times. getLock builds a new request into the request field on each attempt. SetEnvelope
 * then wraps that request in a new envelope and transport, which are also kept in fields. The
 * method returns the response text. It returns an empty string when a call succeeds with no
 * response, and null when every attempt throws.
 */
package com.pelneno.mobilereload.mycelcom.webservices;

import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LockAStock {

	SoapSerializationEnvelope envelope;
	String namespace = "http://www.provider-b.example/";
	String MethodName = "LockAStock";
	String SOAP_ACTION;
	private String url = "http://203.0.113.10/MobileAppsReload/MobileReload_WS.asmx?op=LockAStock";
	SoapObject request = null;
	SoapObject objMessages = null;
	HttpTransportSE androidHttpTransport;

	
	/**
	 * Wraps the current request in a SOAP 1.1 envelope in the .NET form, with a transport to url,
	 * a 60-second timeout and debug dumps. An exception here is only printed.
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


	public String getLock(String sTelcoID,String sProdID,String dblPrice,String iNoOfStockToLock) 
	{

		// This is a JVM-wide setting, so keep-alive stays off for every later connection in the
		// process.
		System.setProperty("http.keepAlive", "false");
		String res = "";
		boolean bSuccess = true;

		for (int iLoop = 0; iLoop < 3; iLoop++)
		{
			try
			{
				if (iLoop < 3)
				{
					SOAP_ACTION = "http://www.provider-b.example/LockAStock";

					// On the third attempt this object is built but not attached to the envelope.
					// Because SetEnvelope is skipped, the envelope still carries the second
					// attempt's request, which holds the same values.
					request = new SoapObject(namespace, MethodName);
					PropertyInfo stelcoid = new PropertyInfo();
					stelcoid.setName("sTelcoID");
					stelcoid.setValue(sTelcoID);
					PropertyInfo sprod = new PropertyInfo();
					sprod.setName("sProdID");
					sprod.setValue(sProdID);
					PropertyInfo sprice = new PropertyInfo();
					sprice.setName("dblPrice");
					sprice.setValue(dblPrice);
					// The price is declared as a double and the count below as an int, while the
					// values passed are the caller's strings as given.
					sprice.setType(double.class);
					PropertyInfo snoofstock = new PropertyInfo();
					snoofstock.setName("iNoOfStockToLock");
					snoofstock.setValue(iNoOfStockToLock);
					snoofstock.setType(int.class);
					request.addProperty(stelcoid);
					request.addProperty(sprod);
					request.addProperty(sprice);
					request.addProperty(snoofstock);

					// the third attempt reuses the previous envelope and transport
					if (iLoop != 2)
					{
						SetEnvelope();
					}

					ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
					// An exception here or from getResponse makes the catch set bSuccess false, so
					// the loop tries again until iLoop reaches 3.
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

		// all attempts failed: report null, as the callers read a failed call
		if (!bSuccess)
		{
			res = null;
		}

		return res;
	}
}
