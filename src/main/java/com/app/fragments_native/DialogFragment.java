/*
 * Country picker dialog. prepareData builds a position-keyed map from the parallel FunctionStack
 * country name, flag and code arrays, marking the entry whose code matches the saved
 * "SELECTED_COUNTRY" preference. DataAdapter shows the map as rows with radio buttons. A tap on a
 * row's name or radio button saves the new code to that preference and rebuilds the map with only
 * that entry selected. It then passes the entry to the DialogCommunicator and closes the dialog.
 */
package com.app.fragments_native;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.custom_classes.CountryEntity;
import com.app.storage.FunctionStack;
import com.app.trendis.R;

import java.util.HashMap;
import java.util.Map;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Set only by newInstance; a fragment made through the empty constructor has it null, and its
     * selections are then saved but no callback runs.
     */
    DialogCommunicator dialogCommunicator;
    private String preSelectedCountry;

    public DialogFragment() {

    }

    public static DialogFragment newInstance(DialogCommunicator dialogCommunicator) {
        DialogFragment dialogFragment = new DialogFragment();
        dialogFragment.dialogCommunicator = dialogCommunicator;
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);

        // Read before initViews because prepareData compares each country code with it.
        preSelectedCountry = FunctionStack.getSharedString(getActivity(), "SELECTED_COUNTRY");

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // Keys run from 0 to n-1, so the adapter reads the map by position like a list.
        Map<Integer, CountryEntity> listMap = prepareData();
        DataAdapter adapter = new DataAdapter(getActivity(), listMap);
        recyclerView.setAdapter(adapter);
    }

    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        private Context context;
        /**
         * Set by itemCheckChanged from the tapped view's tag just before it is read.
         */
        private Integer selectedPosition;
        private Map<Integer, CountryEntity> listMap;

        DataAdapter(Context context, Map<Integer, CountryEntity> listMap) {
            this.listMap = listMap;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.txtCountryName.setText(listMap.get(position).countryName);
            holder.txtCountryId.setText(listMap.get(position).countryId);
            holder.imgCountryFlag.setImageDrawable(getResources().getDrawable(listMap.get(position).countryFlag));
            holder.radioButton.setChecked(listMap.get(position).isSelected);
            // The position is stored as a tag on both clickable views, so either listener can read
            // back which row was tapped.
            holder.radioButton.setTag(position);
            holder.txtCountryName.setTag(position);
            // Both listeners run the same steps: save the choice, redraw the rows, report the
            // entry, then close.
            holder.txtCountryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                    markSelectedPosition(selectedPosition);
                    // Read after markSelectedPosition, so the callback gets the rebuilt entry with
                    // isSelected true.
                    CountryEntity listItem = listMap.get(selectedPosition);
                    if (dialogCommunicator != null) {
                        dialogCommunicator.onDialogDismiss(listItem);
                    }
                    getDialog().dismiss();
                }
            });

            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                    markSelectedPosition(selectedPosition);
                    CountryEntity listItem = listMap.get(selectedPosition);
                    if (dialogCommunicator != null) {
                        dialogCommunicator.onDialogDismiss(listItem);
                    }
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return listMap.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView txtCountryName;
            private final TextView txtCountryId;
            private ImageView imgCountryFlag;
            private RadioButton radioButton;

            public ViewHolder(View view) {
                super(view);
                txtCountryId = (TextView) view.findViewById(R.id.txtCountryId);
                txtCountryName = (TextView) view.findViewById(R.id.txtCountryName);
                imgCountryFlag = (ImageView) view.findViewById(R.id.imgCountryFlag);
                radioButton = (RadioButton) view.findViewById(R.id.radioButton);

            }
        }

        /**
         * The tag is the row position, and the same index into countryCodes gives the code saved
         * to the preference.
         */
        private void itemCheckChanged(View v) {
            selectedPosition = (Integer) v.getTag();
            FunctionStack.setSharedString(getActivity(), "SELECTED_COUNTRY", FunctionStack.countryCodes[selectedPosition]);

        }

        /**
         * Every entry is replaced with a new one built from the arrays rather than toggled.
         * Tapping row 2 of 5 leaves isSelected true only at key 2, and notifyDataSetChanged then
         * redraws all rows.
         */
        void markSelectedPosition(int selectedPosition) {
            for (int i = 0; i < listMap.size(); i++) {
                CountryEntity countryEntity = new CountryEntity();
                countryEntity.countryName = FunctionStack.countryNames[i];
                countryEntity.countryFlag = FunctionStack.countryFlags[i];
                countryEntity.countryId = FunctionStack.countryCodes[i];
                countryEntity.isSelected = selectedPosition == i;
                listMap.put(i, countryEntity);
            }
            notifyDataSetChanged();
        }
    }

    private Map<Integer, CountryEntity> prepareData() {
        Map<Integer, CountryEntity> listMap = new HashMap<>();
        // countryFlags and countryCodes are indexed by the same i, so each needs at least as many
        // entries as countryNames.
        for (int i = 0; i < FunctionStack.countryNames.length; i++) {
            CountryEntity countryEntity = new CountryEntity();
            countryEntity.countryName = FunctionStack.countryNames[i];
            countryEntity.countryFlag = FunctionStack.countryFlags[i];
            countryEntity.countryId = FunctionStack.countryCodes[i];
            // Matching ignores case, so a saved code that differs from the array entry only in
            // letter case still marks that row.
            countryEntity.isSelected = preSelectedCountry.equalsIgnoreCase(FunctionStack.countryCodes[i]);
            listMap.put(i, countryEntity);
        }

        return listMap;
    }

    /**
     * Callback for the chosen country; it runs before the dialog is dismissed.
     */
    public interface DialogCommunicator {
        void onDialogDismiss(CountryEntity countryEntity);
    }

}
