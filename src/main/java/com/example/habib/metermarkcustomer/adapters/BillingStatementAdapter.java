/*
 * Drives a ListView in one of two modes that share the row_customer_detail_item layout. The
 * two-argument constructor shows StatementBean rows with date, description, amount and a "date :"
 * label. The constructor that takes checker shows DetailBean rows with description, unit and
 * amount. getView reuses a recycled row when given one and fills it according to checker.
 */
package com.example.habib.metermarkcustomer.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.habib.metermarkcustomer.R;
import com.example.habib.metermarkcustomer.dto.DetailBean;
import com.example.habib.metermarkcustomer.dto.StatementBean;

import java.util.List;
import java.util.Locale;

public class BillingStatementAdapter extends BaseAdapter {
    private Context context;
    private List<StatementBean> statementBeanList;
    private List<DetailBean> detailBeanList;
    private LayoutInflater inflater;
    /**
     * checker 0 makes getView read statementBeanList; any other value makes it read
     * detailBeanList.
     */
    private int listSize,checker;


    public BillingStatementAdapter(Context context,List<StatementBean> statementBeanList){
        this.context = context;
        this.checker = 0;
        this.statementBeanList = statementBeanList;
        // The count is captured once here, so later changes to the list are not reflected in
        // getCount.
        this.listSize = statementBeanList.size();
        this.inflater = LayoutInflater.from(context);
    }

    public BillingStatementAdapter(Context context,List<DetailBean> detailBeanList,int checker){
        this.context = context;
        this.checker = checker;
        this.detailBeanList = detailBeanList;
        this.listSize = detailBeanList.size();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means no recycled row is available, so a new one is inflated; otherwise the
        // old row is refilled.
        if(view == null){
            view = inflater.inflate(R.layout.row_customer_detail_item,viewGroup,false);
        }

        TextView textViewUnit = view.findViewById(R.id.textViewUnit);
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        TextView textViewAmount = view.findViewById(R.id.textViewAmount);
        TextView textViewUnitTitle = view.findViewById(R.id.textViewUnitTitle);

        if(checker == 0){
            textViewUnit.setText(statementBeanList.get(position).getDate());
            textViewTitle.setText(statementBeanList.get(position).getDesc());
            // The amount is printed with two decimals after the currency string, e.g. 1234.5
            // becomes "<rs> 1234.50", with the decimal mark of the default locale.
            textViewAmount.setText(String.format(Locale.getDefault(),context.getString(R.string.rs)+" %.2f",statementBeanList.get(position).getAmt()));
            textViewUnitTitle.setText(context.getString(R.string.date)+" :");
        }else {
            // The description is prefixed with "# ".
            textViewTitle.setText(String.format("# %s", detailBeanList.get(position).getDescription()));
            textViewUnit.setText(String.valueOf(detailBeanList.get(position).getUnit()));
            textViewAmount.setText(String.format(Locale.getDefault(), context.getString(R.string.rs)+" %.2f", detailBeanList.get(position).getAmount()));
        }

        return view;
    }
}
