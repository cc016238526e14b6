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
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means no recycled row is available, so a new one is inflated; otherwise the
        // old row is refilled.
        if(view == null){
            view = inflater.inflate(R.layout.row_customer_detail_item,viewGroup,false);
        }

        TextView tv1 = view.findViewById(R.id.textViewUnit);
        TextView tv2 = view.findViewById(R.id.textViewTitle);
        TextView tv3 = view.findViewById(R.id.textViewAmount);
        TextView tv4 = view.findViewById(R.id.textViewUnitTitle);

        if(checker == 0){
            tv1.setText(statementBeanList.get(i).getDate());
            tv2.setText(statementBeanList.get(i).getDesc());
            // The amount is printed with two decimals after the currency string, e.g. 1234.5
            // becomes "<rs> 1234.50", with the decimal mark of the default locale.
            tv3.setText(String.format(Locale.getDefault(),context.getString(R.string.rs)+" %.2f",statementBeanList.get(i).getAmt()));
            tv4.setText(context.getString(R.string.date)+" :");
        }else {
            // The description is prefixed with "# ".
            tv2.setText(String.format("# %s", detailBeanList.get(i).getDescription()));
            tv1.setText(String.valueOf(detailBeanList.get(i).getUnit()));
            tv3.setText(String.format(Locale.getDefault(), context.getString(R.string.rs)+" %.2f", detailBeanList.get(i).getAmount()));
        }

        return view;
    }
}
