/*
 * A dialog whose only view is an ImageView. It shows the drawable named in the arguments, closes
 * on a tap, and has a transparent window so only the picture shows.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/**
 * A one-time hint picture (the "img" argument, a drawable id) shown over the screen; a tap
 * anywhere closes it.
 */
public class LeftSlideTipsDialog extends DialogFragment {

    public static LeftSlideTipsDialog newInstance() {
        return new LeftSlideTipsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        // With no arguments or an id of 0 no picture is set, and the view can still be tapped to
        // close.
        if (getArguments() != null && getArguments().getInt("img") != 0) {
            imageView.setImageResource(getArguments().getInt("img"));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return imageView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart because the dialog's window exists by then. It replaces the default
            // dialog frame so only the picture is seen.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
