/*
 * Turns a list of JSON objects into notification rows in one of two modes chosen by type. Type 0
 * reads "title" and "body"; any other value reads "complaint_type" and "detail" plus a "solved"
 * flag that shows or hides a status label. Every row also shows "date", and tapping a row opens an
 * AlertDialog with that row's title and body through viewNotification. A missing key makes the
 * getter throw; the exception is printed and the rest of that row's binding is skipped.
 */
package com.example.habib.metermarkcustomer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.habib.metermarkcustomer.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private Context context;
    private List<JSONObject> jsonObjectList;
    /**
     * Set once in the constructor, so every row of one adapter uses the same mode.
     */
    private int type;
    private LayoutInflater inflater;

    public NotificationAdapter(Context context, List<JSONObject> jsonObjectList,int type){
        this.context = context;
        this.jsonObjectList = jsonObjectList;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_notification,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.ViewHolder holder, int position) {
        try {
            // Final so the click listener below can capture this row's values.
            final String title;
            final String body;

            if(type == 0){
                title = jsonObjectList.get(position).getString("title");
                body = jsonObjectList.get(position).getString("body");
            }else {
                title = jsonObjectList.get(position).getString("complaint_type");
                body = jsonObjectList.get(position).getString("detail");
                // org.json also accepts the strings "true" and "false" here, not only a JSON
                // boolean.
                final boolean status = jsonObjectList.get(position).getBoolean("solved");
                // Visibility is set in both branches because holders are recycled; a row reused
                // from a solved item would otherwise keep the label visible.
                if(status){
                    holder.feedbackStatus.setVisibility(View.VISIBLE);
                }else holder.feedbackStatus.setVisibility(View.GONE);
            }
            holder.tVTitle.setText(title);
            holder.tVMessage.setText(body);
            // The date is read from the same key in both modes.
            holder.feedbackDate.setText(jsonObjectList.get(position).getString("date"));

            // The listener is replaced on every bind, so a recycled row opens the dialog for its
            // current item, not its previous one.
            holder.lLMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewNotification(title,body);
                }
            });


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonObjectList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tVTitle, tVMessage, feedbackStatus,feedbackDate;
        LinearLayout lLMain;

        private ViewHolder(View itemView) {
            super(itemView);
            tVTitle = itemView.findViewById(R.id.tVTitle);
            tVMessage = itemView.findViewById(R.id.tVMessage);
            feedbackStatus = itemView.findViewById(R.id.feedbackStatus);
            feedbackDate = itemView.findViewById(R.id.feedbackDate);
            lLMain = itemView.findViewById(R.id.lLMain);
        }
    }

    /**
     * The dialog is built on the adapter's context, so that context must be able to host a dialog,
     * such as the showing activity.
     */
    public void viewNotification(String title,String body){
        AlertDialog.Builder  builder= new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The close button only dismisses the dialog; nothing else changes.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
