/*
 * Shows only the fragment_empty layout, inflated without attaching it to the container, which the
 * framework adds itself.
 */
package com.app.fragments_native;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.trendis.R;

public class EmptyFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

        return inflate.inflate(R.layout.fragment_empty, container, false);
    }
}
