/*
 * Feeds a RecyclerView with regional coordinator rows inflated from row_regional_cordinators, one
 * row per RegionalCoordinatorsDTO. Each row shows name, area and contact number as given, plus an
 * image chosen by row position from a fixed array of eight drawables. ViewHolder finds the row's
 * four views once so binding only assigns values.
 */
package com.example.habib.metermarkcustomer.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.dto.RegionalCoordinatorsDTO;

import java.util.List;

public class CoordinatorAdapter extends RecyclerView.Adapter<CoordinatorAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount always reports this list's current size.
     */
    private List<RegionalCoordinatorsDTO> coordinatorsDTOList;
    private LayoutInflater inflater;

    //CoordinatorAdapter constructor
    public CoordinatorAdapter(Context context, List<RegionalCoordinatorsDTO> coordinatorsDTOList){
        this.coordinatorsDTOList = coordinatorsDTOList;
        this.inflater = LayoutInflater.from(context);
    }

    //inflate ViewHolder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_regional_cordinators,viewGroup,false);
        return new ViewHolder(view);
    }

    //bind coordinator data to the row
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Text fields are copied straight from the DTO with no fallback for empty values.
        viewHolder.tVCoordinatorName.setText(coordinatorsDTOList.get(position).getName());
        viewHolder.tVCoordinatorArea.setText(coordinatorsDTOList.get(position).getArea());
        viewHolder.tVCoordinatorNumber.setText(coordinatorsDTOList.get(position).getContactNum());
        // The image follows the row position, not the coordinator: position 0 gets area_1 and
        // position 7 gets area_8, so the list is expected to hold at most eight entries.
        viewHolder.imageViewCoordinators.setImageResource(images[position]);
    }

    //return list size
    @Override
    public int getItemCount() {
        return coordinatorsDTOList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageViewCoordinators;
        TextView tVCoordinatorName,tVCoordinatorArea,tVCoordinatorNumber;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewCoordinators = itemView.findViewById(R.id.imageViewCoordinators);
            tVCoordinatorName = itemView.findViewById(R.id.tVCoordinatorName);
            tVCoordinatorArea = itemView.findViewById(R.id.tVCoordinatorArea);
            tVCoordinatorNumber = itemView.findViewById(R.id.tVCoordinatorNumber);
        }
    }

    /**
     * Order matters here, since the array index is the row position.
     */
    private int[] images = new int[]{
            R.drawable.area_1,
            R.drawable.area_2,
            R.drawable.area_3,
            R.drawable.area_4,
            R.drawable.area_5,
            R.drawable.area_6,
            R.drawable.area_7,
            R.drawable.area_8,
    };
}
