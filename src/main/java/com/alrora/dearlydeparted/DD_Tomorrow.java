/*
 * A fragment with no arguments or state that only inflates the tomorrow layout, so every instance
 * newInstance returns is alike.
 */
package com.alrora.dearlydeparted;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The pager's last page: tomorrow's record is still to come. */
public class DD_Tomorrow extends Fragment {

    public static DD_Tomorrow newInstance() {
        return new DD_Tomorrow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dd_tomorrow, container, false);
    }
}
