/*
 * Shows a list of two-string entries, each a telco name and its credit value, one row per entry.
 * It reuses recycled row views when the list supplies them.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvetra.gero.R;

import java.util.ArrayList;

public final class CreditsAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    /**
     * The same list object that is passed to the superclass constructor.
     */
    ArrayList credits;

    public CreditsAdapter(final Context context, final ArrayList creditsList) {
        super(context, R.layout.item_credits, creditsList);

        credits = creditsList;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        // Each item must be a String array with at least two elements. Index 0 is the telco label
        // and index 1 is the credit text.
        String[] telcoCreditPair = (String[]) getItem(position);

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_credits, null);
        }

        TextView telco = (TextView) view.findViewById(R.id.tv_telco);
        // Inside getView this local TextView hides the credits field.
        TextView credits = (TextView) view.findViewById(R.id.tv_credit);

        telco.setText(telcoCreditPair[0]);
        credits.setText(telcoCreditPair[1]);

        return view;
    }

}
