/*
 * Asks a SOAP web service for the fee on an order, payment and service, and tries up to three
 * times. Each attempt in getFee builds a new request into the request field. SetEnvelope or
 * SetEnvelope2 then wraps that request in a new envelope and transport, which are also held in
 * fields. The request must therefore be assigned before either setup method runs. The method
 * returns the response text, or "false" when every attempt throws or the service answers with
 * nothing.
 */
package com.pelneno.mobilereload.mycelcom.webservices;

import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetServiceFee {

	SoapSerializationEnvelope envelope;
	String namespace = "http://provider-a.example/";
	String MethodName = "getserviceFee";
	String SOAP_ACTION;
	private String url = "http://203.0.113.10/ConvenienceFeeWS/Service.asmx?op=getserviceFee";
	private String url2 = "http://203.0.113.10/ConvenienceFeeWS/Service.asmx?op=getserviceFee";
	SoapObject request = null;
	SoapObject objMessages = null;
	HttpTransportSE androidHttpTransport;

	
	/**
	 * Puts the current request into a SOAP 1.1 envelope in the .NET form and opens a transport to
	 * url with a 60-second timeout. debug keeps the raw request and response text on the
	 * transport. A failure here is only printed, so the call that follows uses whatever transport
	 * the field already holds.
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
	
	/**
	 * Same setup as SetEnvelope but with url2; getFee uses it only on the third attempt.
	 */
	protected void SetEnvelope2()
	{
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(url2, 60000);
			androidHttpTransport.debug = true;
		}
		catch (Exception ex)
		{
			System.out.println("Soap Exception---->>>"
					+ ex.toString());
		}
	}


	public String getFee( String orderID,String paymentId,String serviceId) 
	{

		// This sets a JVM-wide property, so keep-alive is switched off for every later HTTP
		// connection in the process, not only this one.
		System.setProperty("http.keepAlive", "false");
		// res changes only after a call succeeds with a non-null response, so total failure and an
		// empty answer both return "false".
		String res = "false";
		// The catch sets this false, so the loop goes on to the next attempt; success sets it true
		// and the check below breaks out. Example: if attempts 0 and 1 throw and attempt 2
		// succeeds, the result comes from the SetEnvelope2 transport.
		boolean bSuccess = true;

		// up to three attempts; the last one goes through the second endpoint
		for (int iLoop = 0; iLoop < 3; iLoop++)
		{
			try
			{
				if (iLoop < 3)
				{
					SOAP_ACTION = "http://provider-a.example/getserviceFee";

					// A new request object on each attempt keeps the properties from being added
					// twice.
					request = new SoapObject(namespace, MethodName);
					PropertyInfo order_id = new PropertyInfo();
					order_id.setName("order_id");
					order_id.setValue(orderID);
					PropertyInfo payment_id = new PropertyInfo();
					payment_id.setName("payment_id");
					payment_id.setValue(paymentId);
					PropertyInfo service_id = new PropertyInfo();
					service_id.setName("service_id");
					service_id.setValue(serviceId);
					request.addProperty(order_id);
					request.addProperty(payment_id);
					request.addProperty(service_id);


					if (iLoop == 2)
					{
						SetEnvelope2();
					}
					else
					{
						SetEnvelope();
					}

					ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
					// An exception from the call or from getResponse jumps to the catch and leaves
					// res unchanged.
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

		return res;
	}
}
