/*
 * Shows a set of reload-amount buttons for one telco. Tapping a button starts EnterPhoneNumber
 * with the chosen amount, its product id and the telco details as intent extras. onCreateView
 * hard-codes the telco fields, passes a display name and an image address to BaseActivity's static
 * setters, and restyles the page when the telco code is "5". It then wires the button listeners,
 * which read those same fields, so they rely on onCreateView having set them first. The host
 * activity must implement OnFragmentInteractionListener; onAttach enforces this and onDetach
 * releases the reference.
 */
package com.pelneno.mobilereload.mycelcom.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.A_MainGlobalV;
import com.pelneno.mobilereload.mycelcom.BaseActivity;
import com.pelneno.mobilereload.mycelcom.EnterPhoneNumber;

public class SelectReloadAmountFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Telco code that the styling branch and the first four click handlers compare with "5"; it
     * stays null until onCreateView assigns it.
     */
    private String ProductTelco;
    private String ProductTelcoId;
    private String ProductTelcoName;
    /**
     * Kept as the string "false", not a boolean, and sent to EnterPhoneNumber under the "TelcoSuB"
     * extra.
     */
    private String ProductTelcoSub;
    private ImageView icontop, linebtm;
    private TextView selectTopup, tvShowTelco;
    private LinearLayout pagelayout;
    /**
     * Buttons 1 to 5 map to layout ids imageView2, imageView6, imageView3, imageView02 and
     * imageView06, in that order.
     */
    private ImageView topupBTN1, topupBTN2, topupBTN3, topupBTN4, topupBTN5;
    private String mParam1;
    private String mParam2;
    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SelectReloadAmountFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the parameters in the arguments bundle rather than in fields, so the framework can
     * restore them when it recreates the fragment through the empty constructor.
     */
    public static SelectReloadAmountFragment newInstance(String param1, String param2) {
        SelectReloadAmountFragment fragment = new SelectReloadAmountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mr_alltelcofirstpage, container, false);

        icontop = view.findViewById(R.id.imageViewd);
        linebtm = view.findViewById(R.id.imageViewc);
        selectTopup = view.findViewById(R.id.TextView01);
        pagelayout = view.findViewById(R.id.LinearView01);
        topupBTN1 = view.findViewById(R.id.imageView2);
        topupBTN2 = view.findViewById(R.id.imageView6);
        topupBTN3 = view.findViewById(R.id.imageView3);
        topupBTN4 = view.findViewById(R.id.imageView02);
        topupBTN5 = view.findViewById(R.id.imageView06);
        // Buttons 1 to 4 start visible, and the code-"5" branch below hides 4 and 5. With code "5"
        // the result is three visible buttons showing the 10, 30 and 50 amount images.
        topupBTN1.setVisibility(android.view.View.VISIBLE);
        topupBTN2.setVisibility(android.view.View.VISIBLE);
        topupBTN3.setVisibility(android.view.View.VISIBLE);
        topupBTN4.setVisibility(android.view.View.VISIBLE);
        // These values are fixed, so the "5" branches below and in the click handlers are the ones
        // taken.
        ProductTelco = "5";
        ProductTelcoName = "CELCOM";
        ProductTelcoId = "3";
        ProductTelcoSub = "false";

        // ActivityChoice, later in the flow, redirects the user away if BaseActivity's reload name
        // or image is null.
        BaseActivity.setReloadImage("http://203.0.113.10/mobile_app/mobile_reload/mr_xpax.png");
        BaseActivity.setReloadName("CELCOM");

        tvShowTelco = view.findViewById(R.id.tv1);

        tvShowTelco.setText(ProductTelcoName);

        // Case-insensitive comparison; any other code keeps the layout's default images and
        // visibilities.
        if (ProductTelco.equalsIgnoreCase("5")) {
            icontop.setImageResource(R.drawable.logo_bgc);
            linebtm.setImageResource(R.drawable.line_celcom);
            pagelayout.setBackgroundResource(R.drawable.bgpage);
            selectTopup.setTextColor(getResources().getColor(R.color.black));
            topupBTN1.setImageResource(R.drawable.rm10celcom);
            topupBTN2.setImageResource(R.drawable.rm30celcom);
            topupBTN3.setImageResource(R.drawable.rm50celcom);
            topupBTN3.setVisibility(android.view.View.VISIBLE);
            topupBTN4.setVisibility(android.view.View.GONE);
            topupBTN5.setVisibility(android.view.View.GONE);
        }
        topupBTN1 = view.findViewById(R.id.imageView2);
        // The first four listeners build the same intent and differ only in the amount value and
        // product id taken from A_MainGlobalV.
        topupBTN1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Without this match the tap does nothing.
                if (ProductTelco.equalsIgnoreCase("5")) {
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    intent.putExtra("YourKeyName", A_MainGlobalV.celcom10);
                    intent.putExtra("ProducttelcO", ProductTelco);
                    intent.putExtra("TelcoID", ProductTelcoId);
                    intent.putExtra("TelcoName", ProductTelcoName);
                    intent.putExtra("TelcoSuB", ProductTelcoSub);
                    intent.putExtra("product", A_MainGlobalV.celcomid10);
                    // If EnterPhoneNumber is already in the task, the activities above it are
                    // finished and it receives this intent instead of a new copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }

            }
        });
        topupBTN2 = view.findViewById(R.id.imageView6);
        topupBTN2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductTelco.equalsIgnoreCase("5")) {
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // The 30 amount and its product id; extra order does not matter because extras
                    // are looked up by key.
                    intent.putExtra("YourKeyName", A_MainGlobalV.celcom30);
                    intent.putExtra("product", A_MainGlobalV.celcomid30);
                    intent.putExtra("ProducttelcO", ProductTelco);
                    intent.putExtra("TelcoID", ProductTelcoId);
                    intent.putExtra("TelcoName", ProductTelcoName);
                    intent.putExtra("TelcoSuB", ProductTelcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });
        topupBTN3 = view.findViewById(R.id.imageView3);
        topupBTN3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductTelco.equalsIgnoreCase("5")) {
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // The 50 amount and its product id.
                    intent.putExtra("YourKeyName", A_MainGlobalV.celcom50);
                    intent.putExtra("product", A_MainGlobalV.celcomid50);
                    intent.putExtra("ProducttelcO", ProductTelco);
                    intent.putExtra("TelcoID", ProductTelcoId);
                    intent.putExtra("TelcoName", ProductTelcoName);
                    intent.putExtra("TelcoSuB", ProductTelcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }

            }
        });
        topupBTN4 = view.findViewById(R.id.imageView02);
        topupBTN4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductTelco.equalsIgnoreCase("5")) {
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // The 100 amount and its product id. With code "5" this button is GONE, so it
                    // cannot be tapped.
                    intent.putExtra("YourKeyName", A_MainGlobalV.celcom100);
                    intent.putExtra("product", A_MainGlobalV.celcomid100);
                    intent.putExtra("ProducttelcO", ProductTelco);
                    intent.putExtra("TelcoID", ProductTelcoId);
                    intent.putExtra("TelcoName", ProductTelcoName);
                    intent.putExtra("TelcoSuB", ProductTelcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });
        topupBTN5 = view.findViewById(R.id.imageView06);
        topupBTN5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }


    /**
     * Forwards the URI to the host only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting a host that does not implement the interface makes the failure happen at
        // attach time, not at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding onto a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
