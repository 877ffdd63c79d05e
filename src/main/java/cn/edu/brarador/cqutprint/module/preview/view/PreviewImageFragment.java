/*
 * Shows one image full-screen in a dialog, loaded with Glide from the "url" argument into a
 * zoomable PhotoView. onCreate sets a fullscreen theme. onCreateDialog builds the dialog window
 * with its own style and animation. onCreateView starts the image load, and onResume stretches the
 * window to the screen's pixel size.
 */
package cn.edu.brarador.cqutprint.module.preview.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.photoView.PhotoView;
import cn.edu.brarador.cqutprint.utils.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class PreviewImageFragment extends DialogFragment {
    PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_preview_image,null);
        photoView=view.findViewById(R.id.previewImage);
        Bundle args=getArguments();
        // getArguments() must be non-null here. TextUtils.isEmpty is true for both null and "", so
        // a missing url shows the failure image at once and makes no request.
        if(TextUtils.isEmpty(args.getString("url"))) {
            Glide.with(getActivity()).load(R.mipmap.ic_image_preview_failed).into(photoView);
        }else {
            // Shows the loading image until the request ends and the failure image if it fails,
            // cross-fading into the result; DiskCacheStrategy.ALL keeps both the source and the
            // transformed image on disk.
            Glide.with(getActivity())
                    .load(args.getString("url"))
                    .placeholder(R.mipmap.ic_img_loading)
                    .error(R.mipmap.ic_image_preview_failed)
                    .transition(DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder().build()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog= new Dialog(getActivity(),R.style.PhotoPreviewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getAttributes() returns the window's live parameters, so setting windowAnimations here
        // sets the dialog's enter and exit animation style.
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.windowAnimations=R.style.PhotoPreviewAnimation;
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set here rather than at creation, once the dialog and its window exist;
        // getDialog() is non-null only while the fragment is shown as a dialog.
        Window window = getDialog().getWindow();
        //设置弹出窗口全屏显示(宽、高)
        window.setLayout(ScreenUtils.widthPixels(getContext()), ScreenUtils.heightPixels(getContext()));
    }
}
