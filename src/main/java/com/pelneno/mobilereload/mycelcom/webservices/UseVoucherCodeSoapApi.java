/*
 * Redeems a voucher code for a top-up through a SOAP service, in a single attempt. callAPI relaxes
 * the calling thread's policy, then builds a request with six string properties. It sends that
 * request in a SOAP 1.1 .NET-form envelope and returns the response text, or an empty string on
 * any failure. The request, envelope and transport are locals, so calls share no state through
 * fields.
 */
package com.pelneno.mobilereload.mycelcom.webservices;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UseVoucherCodeSoapApi {

    String soapNameSpace = "http://provider-b.example/";
    String useVoucherCodeSoapAction = "http://provider-b.example/UseVoucher";
    String useVoucherCodeSoapMethodName = "UseVoucher";
    String soapUrlVoucher = "http://203.0.113.10:100/AppUser/UserAcc.asmx";

    public String callAPI(String email, String voucherCode, String topupAmount, String orderId,String mobileNo, String transactionNumber){
        // Allowing all operations lets the network call below run on the calling thread, even the
        // main thread, without StrictMode throwing. The policy stays on that thread after this
        // method returns.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject(soapNameSpace,  useVoucherCodeSoapMethodName);
        PropertyInfo email_property=new PropertyInfo();
        // Element names here start with an underscore and go out in the order they are added.
        email_property.setName("_email");
        email_property.setValue(email);
        email_property.setType(String.class);
        request.addProperty(email_property);

        PropertyInfo voucher_property=new PropertyInfo();
        voucher_property.setName("_voucherCode");
        voucher_property.setValue(voucherCode);
        voucher_property.setType(String.class);
        request.addProperty(voucher_property);

        PropertyInfo topupAmount_property=new PropertyInfo();
        topupAmount_property.setName("_topupAmount");
        topupAmount_property.setValue(topupAmount);
        topupAmount_property.setType(String.class);
        request.addProperty(topupAmount_property);

        PropertyInfo orderID_property=new PropertyInfo();
        orderID_property.setName("_orderID");
        orderID_property.setValue(orderId);
        orderID_property.setType(String.class);
        request.addProperty(orderID_property);

        PropertyInfo mobileNo_property=new PropertyInfo();
        mobileNo_property.setName("_mobileNo");
        mobileNo_property.setValue(mobileNo);
        mobileNo_property.setType(String.class);
        request.addProperty(mobileNo_property);

        PropertyInfo transactionNumber_property=new PropertyInfo();
        // The element name _txnID differs from the Java name transactionNumber, and the service
        // receives only the element name.
        transactionNumber_property.setName("_txnID");
        transactionNumber_property.setValue(transactionNumber);
        transactionNumber_property.setType(String.class);
        request.addProperty(transactionNumber_property);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // dotNet is read when the envelope is serialized during the call, so setting it after
        // setOutputSoapObject still takes effect.
        envelope.dotNet=true;

        //Web method call
        HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrlVoucher);
        // No timeout is passed to the transport, so it uses the library's default.
        String s="";


        try {
            androidHttpTransport.call(useVoucherCodeSoapAction, envelope);
            // If the response is null or is not a primitive value, the exception is caught below
            // and the method returns "".
            SoapPrimitive resultRequestSOAP = (SoapPrimitive) envelope.getResponse();
            s = resultRequestSOAP.toString();


            Log.d("Converter", s);

        } catch (Exception e) {
            // The exception is only printed, so the caller sees an empty string and gets no cause.
            e.printStackTrace();
        }
        return s;
    }
}
