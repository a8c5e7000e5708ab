/*
 * Sends a voucher code, order number and discount type to a SOAP 1.1 web service and returns the
 * reply as a string. getVoucher builds the request object. SetEnvelope then wraps that request in
 * an envelope with .NET encoding and creates the HTTP transport, so the shared request field must
 * be set before SetEnvelope runs. Any exception yields the string "false", and a null result
 * yields an empty string.
 */
package com.pelneno.mobilereload.mycelcom.webservices;

import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VoucherCodeWS {
    String namespace="http://voucher-service.example/";
    String SOAP_ACTION;
    String MethodName="voucher_mobile";
    private String url = "http://203.0.113.10/VoucherWS/voucher.asmx?op=voucher_mobile";

    HttpTransportSE androidHttpTransport;
    SoapSerializationEnvelope envelope;
    SoapObject request = null;
    SoapObject objMessages = null;


    /**
     * Reads the shared request field, so it must run after getVoucher has built the request. The
     * transport timeout is 30*1000 = 30000 ms.
     */
    protected void SetEnvelope() {

        try {

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(url, 30*1000);
            androidHttpTransport.debug = true;

        } catch (Exception e) {
            System.out.println("Soap Exception---->>>" + e.toString());
        }
    }

    public String getVoucher(String voucherCode, String orderId, String discountType) {

     String soap_response;
        try {
            SOAP_ACTION="http://voucher-service.example/voucher_mobile";
            request = new SoapObject(namespace, MethodName);
            PropertyInfo voucherNo = new PropertyInfo();
            voucherNo.setName("voucherCode");
            voucherNo.setValue(voucherCode);

            PropertyInfo ponumber = new PropertyInfo();
            ponumber.setName("orderNo");
            ponumber.setValue(orderId);

            PropertyInfo discountType1 = new PropertyInfo();
            discountType1.setName("discountType");
            discountType1.setValue(discountType);

            // Properties are added in this order, which sets their order in the request body.
            request.addProperty(voucherNo);
            request.addProperty(ponumber);
            request.addProperty(discountType1);

            SetEnvelope();

            ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            // Asks the server to close the connection after replying instead of keeping it open.
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope, headerPropertyArrayList);
                // An empty string marks a call that completed with no result, apart from "false",
                // which marks an exception.
                soap_response = "";
                if (envelope.getResponse() != null) {
                    soap_response = envelope.getResponse().toString();
                }
            } catch (Exception e) {
                soap_response = "false";
            }
        } catch (Exception e) {
            // Catches failures while building the request or envelope, before any network call is
            // made.
            soap_response = "false";
        }
        return soap_response;
    }
}
