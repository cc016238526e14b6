/*
 * Shows either the locally stored notification list or the customer's feedback list in a
 * RecyclerView, depending on the type argument: 0 means notifications and any other value means
 * feedback. onCreateView binds the views and then calls getList, which loads the JSON array cached
 * in default shared preferences. When there is no cached feedback, getFeedback fetches it from the
 * server instead. Both paths fill jsonObjectList, order it with sortList and pass it to
 * populateRecyclerView, so those two steps must run only after the list is filled.
 */
package com.example.habib.metermarkcustomer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.adapters.NotificationAdapter;
import com.example.habib.metermarkcustomer.appUtils.APIRequest;
import com.example.habib.metermarkcustomer.appUtils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNotificationFragment extends Fragment {

    private static String itemType;
    private int type; // notification list or feedback
    private Context context;
    private View view;
    private RecyclerView rVNotification;
    /**
     * Holds the entries being shown. It is replaced with a new list on each load, and each adapter
     * gets the list current at the time populateRecyclerView runs.
     */
    private List<JSONObject> jsonObjectList;
    private LinearLayout lLInfo;
    private TextView tVInfo;
    private FloatingActionButton fabFeedback;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    /**
     * The type is stored in the fragment arguments so it survives re-creation, and onCreate reads
     * it back under the same key.
     */
    public static InfoNotificationFragment newInstance(int type) {
        InfoNotificationFragment fragment = new InfoNotificationFragment();
        Bundle args = new Bundle();
        args.putInt(itemType, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type keeps its default of 0, so the notification list is shown.
            type = getArguments().getInt(itemType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_notification, container, false);
        context = view.getContext();
        // init must run before getList, because getList touches fabFeedback, tVInfo and lLInfo.
        init();
        getList();
        return view;
    }

    public void init() {
        rVNotification = view.findViewById(R.id.rVNotification);
        lLInfo = view.findViewById(R.id.lLInfo);
        tVInfo = view.findViewById(R.id.tVInfo);

        fabFeedback = view.findViewById(R.id.fabFeedback);
        // The button always re-fetches feedback from the server, which also overwrites the cached
        // copy.
        fabFeedback.setOnClickListener(view -> getFeedback());
    }

    public void populateRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        // A new adapter is built on every call, so each reload simply replaces what the
        // RecyclerView shows.
        NotificationAdapter adapter = new NotificationAdapter(context, jsonObjectList, type);
        rVNotification.setLayoutManager(llm);
        rVNotification.setAdapter(adapter);
    }

    //get saved notifications or feedback
    private void getList() {
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String savedList;
        try {
            if (type == 0)
                savedList = "savedNotification";
            else {
                savedList = "savedFeedback";
                // The feedback button is made visible only on the feedback list.
                fabFeedback.setVisibility(View.VISIBLE);
            }

            // A cached array is used without any network call. For example, a stored value of
            // "[{...},{...}]" gives two entries.
            if (defaultPreference.contains(savedList)) {
                // The stored string must be a JSON array. If parsing fails, control jumps to the
                // catch, and neither a list nor a message is shown.
                JSONArray jsonArray = new JSONArray(defaultPreference.getString(savedList, ""));
                System.out.println("savedArray:: " + jsonArray);
                jsonObjectList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjectList.add(jsonArray.getJSONObject(i));
                }

                sortList();
                populateRecyclerView();

            } else if (type == 0) {
                tVInfo.setText(getString(R.string.no_notifications));
                lLInfo.setVisibility(View.VISIBLE);
            } else {
                // Feedback that has never been cached is loaded from the server.
                getFeedback();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFeedback() {
        String url;
        // Stored in a field because feedbackResponse uses it later to cache the result.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.fetching_data));
        // The dialog cannot be dismissed by the user, so both the success and the error listener
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The customerId is appended as is, so -1 ends up in the path when no id has been stored.
        url = "https://tariff-portal.example/WaterTariffSystem-web/webresources/customer/feedback/"
                + preferences.getInt("customerId", -1);
        System.out.println("url:: " + url);
        APIRequest request = new APIRequest(getContext(), Request.Method.GET, url, false,
                feedbackResponse(), activityErrorResponse());
        AppUtils.customizeRequest(request);
        // A new Volley queue is created on every call.
        Volley.newRequestQueue(context).add(request);
    }

    private Response.Listener<JSONObject> feedbackResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                // The dialog is dismissed before the isAdded check so it never stays on screen.
                // The check is still needed, because getString and the views require an attached
                // fragment.
                progressDialog.dismiss();
                if (!isAdded()) return;
                try {
                    JSONArray jsonArray;
                    // Only status 1 counts as success; for any other status, the server's
                    // "message" text is shown in an alert.
                    if (response.getInt("status") == 1) {
                        jsonArray = response.getJSONArray("complaint");
                        if (jsonArray.length() > 0) {
                            jsonObjectList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObjectList.add(jsonArray.getJSONObject(i));
                            }
                            // Written under the same key that getList reads, so the next time this
                            // screen opens it uses this copy without fetching.
                            preferences.edit().putString("savedFeedback", jsonArray.toString()).apply();
                            sortList();
                            populateRecyclerView();
                        } else {
                            tVInfo.setText(getString(R.string.not_posted_feedback));
                            lLInfo.setVisibility(View.VISIBLE);
                            // The list is hidden so that only the "no feedback posted" message
                            // shows.
                            rVNotification.setVisibility(View.GONE);
                        }

                    } else {
                        AppUtils.showAlertBox(context, getString(R.string.error), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener activityErrorResponse() {
        return error -> {
            error.printStackTrace();
            // Guards against a dialog that was never created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!isAdded()) return;
            AppUtils.showAlertBox(context, getString(R.string.error), getString(R.string.something_wrong));
        };
    }

    public void sortList() {
        // sorting feedback by the id part after the dash
        if (type == 1) Collections.sort(jsonObjectList, (first, second) -> {
            String firstId = null, secondId = null;
            try {
                firstId = first.getString("notification_id");
                secondId = second.getString("notification_id");
                int idIndFirst = firstId.indexOf("-");
                int idIndSecond = secondId.indexOf("-");

                // If an id has no dash, indexOf returns -1, so substring(0) keeps the whole id.
                firstId = firstId.substring(idIndFirst + 1);
                secondId = secondId.substring(idIndSecond + 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //ascending order
            if (firstId != null && secondId != null) {
                System.out.println("comparing");
                return firstId.compareTo(secondId);
            } else return 0;
        });

        // The reverse makes feedback descending. Notifications are not sorted and are stored in
        // arrival order, so reversing puts the newest first.
        Collections.reverse(jsonObjectList);
    }


}
