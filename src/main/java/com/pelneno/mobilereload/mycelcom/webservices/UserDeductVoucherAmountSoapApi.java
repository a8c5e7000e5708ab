/*
 * Deducts a top-up amount from a voucher through a SOAP service, in a single attempt. callAPI
 * relaxes the calling thread's policy, then builds a request with five string properties. It sends
 * that request in a SOAP 1.1 .NET-form envelope and returns the response text, or an empty string
 * on any failure. Nothing is kept in fields between calls, because the request, envelope and
 * transport are all locals.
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

public class UserDeductVoucherAmountSoapApi {

    String soapNameSpace = "http://provider-b.example/";
    String userDeductVoucherAmountSoapMethodName = "DeductVoucherAmount";
    String soapUrlVoucher = "http://203.0.113.10:100/AppUser/UserAcc.asmx";
    String userDeductVoucherAmountSoapAction = "http://provider-b.example/DeductVoucherAmount";

    public String callAPI(String emailId, String mobileNo, String voucherCode, String topupAmount, String orderID){
        // permitAll lets the network call below run on whichever thread calls this method, without
        // StrictMode throwing. The policy remains set on that thread afterwards.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject(soapNameSpace,  userDeductVoucherAmountSoapMethodName);
        PropertyInfo email_property=new PropertyInfo();
        // Here email and orderID have no leading underscore while the other three names do. Each
        // name must stay exactly as written, since it is the element name sent to the service.
        email_property.setName("email");
        email_property.setValue(emailId);
        email_property.setType(String.class);
        request.addProperty(email_property);

        PropertyInfo mobileNo_property=new PropertyInfo();
        mobileNo_property.setName("_mobileNo");
        mobileNo_property.setValue(mobileNo);
        mobileNo_property.setType(String.class);
        request.addProperty(mobileNo_property);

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
        orderID_property.setName("orderID");
        orderID_property.setValue(orderID);
        orderID_property.setType(String.class);
        request.addProperty(orderID_property);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Because dotNet is applied when the envelope is serialized in call, setting it after
        // setOutputSoapObject still works.
        envelope.dotNet=true;

        //Web method call
        HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrlVoucher);
        // The transport above has no explicit timeout, so the library default applies. s stays ""
        // unless the response is read.
        String s="";
        try {
            androidHttpTransport.call(userDeductVoucherAmountSoapAction, envelope);
            // A null response or a non-primitive one throws here, and the catch leaves s as "".
            SoapPrimitive resultRequestSOAP = (SoapPrimitive) envelope.getResponse();
            s = resultRequestSOAP.toString();

            Log.d("Converter", s);

        } catch (Exception e) {
            // Failures are only printed, so an empty return is the caller's only sign that the
            // deduction call did not complete.
            e.printStackTrace();
        }
        return s;
    }
}
