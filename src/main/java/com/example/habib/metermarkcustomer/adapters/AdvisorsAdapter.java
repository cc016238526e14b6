/*
 * Feeds a RecyclerView with advisor rows inflated from row_advisor, one row per AdviserDTO in the
 * list. Each row shows the name, the status as the position, the contact number or "N/A", and an
 * image picked by row position from a fixed array. ViewHolder looks up the row's four views once,
 * so binding only sets values.
 */
package com.example.habib.metermarkcustomer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.dto.AdviserDTO;

import java.util.List;

public class AdvisorsAdapter extends RecyclerView.Adapter<AdvisorsAdapter.ViewHolder> {
    /**
     * Held by reference, so the item count follows the list's current size.
     */
    private List<AdviserDTO> adviserDTOList;
    private LayoutInflater inflater;

    //AdvisorsAdapter constructor
    public AdvisorsAdapter(Context context, List<AdviserDTO> adviserDTOList){
        this.adviserDTOList = adviserDTOList;
        this.inflater = LayoutInflater.from(context);
    }

    //inflate ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_advisor,viewGroup,false);
        return new ViewHolder(view);
    }

    //bind advisor data to the row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.tVAdvisorName.setText(adviserDTOList.get(position).getName());
        viewHolder.tVPosition.setText(adviserDTOList.get(position).getStatus());
        // The image is chosen by position, not by advisor: position 2 shows advisor_3, and rows
        // past the fifth get the generic picture.
        viewHolder.iVAdvisors.setImageResource(position < images.length ? images[position] : R.drawable.employee);

        String contact = adviserDTOList.get(position).getContactNum();
        // An empty contact string is shown as N/A so the row never displays a blank number.
        if(!contact.isEmpty()){
            viewHolder.tVAdvisorNumber.setText(contact);
        }else{
            viewHolder.tVAdvisorNumber.setText("N/A");
        }
    }

    //return list size
    @Override
    public int getItemCount() {
        return adviserDTOList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iVAdvisors;
        TextView tVAdvisorName,tVPosition,tVAdvisorNumber;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iVAdvisors = itemView.findViewById(R.id.iVAdvisors);
            tVAdvisorName = itemView.findViewById(R.id.tVAdvisorName);
            tVPosition = itemView.findViewById(R.id.tVPosition);
            tVAdvisorNumber = itemView.findViewById(R.id.tVAdvisorNumber);

        }
    }

    /**
     * The order here decides which picture goes with which row position.
     */
    private int[] images = new int[]{
            R.drawable.advisor_1,
            R.drawable.advisor_2,
            R.drawable.advisor_3,
            R.drawable.advisor_4,
            R.drawable.advisor_5
    };
}
