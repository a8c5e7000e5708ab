package com.pelneno.mobilereload.mycelcom.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.controller.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The history tab: lists the orders stored in DBHelper. Each row's view-status and delete buttons
 * carry the row's order id as their tag and are handed to the host activity, which must implement
 * HistoryInteractionListener or onAttach throws.
 */
public class ReloadHistoryFragment extends Fragment {
    private ListView listHistory;
    private SimpleAdapter historyAdapter;
    /**
     * The adapter keeps this list; updateAdapter refills it in place.
     */
    private ArrayList<HashMap<String, String>> orders = new ArrayList<>();
    private HistoryInteractionListener mListener;

    private View.OnClickListener viewStatusClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.viewStatusOnClickListener(v);
        }
    };

    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.deleteStatusOnClickListener(v);
        }
    };

    public ReloadHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reload_history, container, false);
        listHistory = view.findViewById(R.id.lv_reload_history);

        historyAdapter = new SimpleAdapter(getContext(), orders, R.layout.reload_history_item,
                new String[]{DBHelper.KEY_ORDER_ID, DBHelper.KEY_DATE, DBHelper.KEY_AMOUNT, DBHelper.KEY_STATUS},
                new int[]{R.id.tv_history_order_id, R.id.tv_history_date, R.id.tv_history_amount, R.id.tv_history_status}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows are reused, so the tags are set again on every call.
                String orderId = orders.get(position).get(DBHelper.KEY_ORDER_ID);
                View btnViewStatus = row.findViewById(R.id.btn_history_view_status);
                View btnDelete = row.findViewById(R.id.btn_history_delete);
                btnViewStatus.setTag(orderId);
                btnDelete.setTag(orderId);
                btnViewStatus.setOnClickListener(viewStatusClick);
                btnDelete.setOnClickListener(deleteClick);
                return row;
            }
        };
        listHistory.setAdapter(historyAdapter);

        return view;
    }

    /**
     * Reloads on every return to the home screen, so orders stored by A_tq meanwhile show.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAdapter();
    }

    /**
     * Reloads the stored orders into the list. Needs the fragment's view to exist.
     */
    public void updateAdapter() {
        orders.clear();
        orders.addAll(new DBHelper(getContext()).getAllOrders());
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HistoryInteractionListener) {
            mListener = (HistoryInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HistoryInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity; each view passed in carries its order id as the tag.
     */
    public interface HistoryInteractionListener {
        void viewStatusOnClickListener(View view);

        void deleteStatusOnClickListener(View view);
    }
}
