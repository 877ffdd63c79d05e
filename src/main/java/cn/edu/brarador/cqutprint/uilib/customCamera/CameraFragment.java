/*
 * Opens the device camera when the view is created and turns both preview and saved picture 90
 * degrees for portrait. It stacks CameraPreview under CameraCover and registers both this fragment
 * and the cover on the event bus. The shutter round trip runs over bus events. onTakePictrueClick
 * disables the button through TakePicEvent, and the JPEG callback writes the file and posts the
 * result. onDestroyView stops and releases the camera.
 */
package cn.edu.brarador.cqutprint.uilib.customCamera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.base.Constants;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The ID-card camera: the camera preview under CameraCover's frame and shutter button. A press
 * of the button takes a picture, writes it to Constants.TEMP_FILE_PATH, posts TakePictrueFinish
 * with the file and closes the screen. Without a camera, it closes at once.
 */
public class CameraFragment extends Fragment {

    /** Posted by CameraCover when its shutter button is pressed. */
    @BusEvent
    public static class TakePictrueClickEvent {
    }

    /**
     * The event carries no data, so one shared instance can be posted again and again.
     */
    public static final TakePictrueClickEvent takePictrueClickEvent = new TakePictrueClickEvent();

    /** Posted with the picture taken. */
    @BusEvent
    public static class TakePictrueFinish {
        private final LocalFile localFile;

        public TakePictrueFinish(LocalFile localFile) {
            this.localFile = localFile;
        }

        public LocalFile getLocalFile() {
            return localFile;
        }
    }

    private Camera camera;
    private CameraCover cameraCover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(requireContext());
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is in use or not permitted; both end in the null branch.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            // The empty layout is still returned, since onCreateView must give a view even while
            // the activity closes.
            requireActivity().finish();
            return layout;
        }
        // Display orientation only turns the preview. setRotation asks the camera to turn the
        // JPEG. If setting parameters fails it is ignored, and the picture keeps the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(90);
            camera.setParameters(parameters);
        } catch (RuntimeException ignore) {
        }
        layout.addView(new CameraPreview(requireContext(), camera));
        cameraCover = new CameraCover(requireContext());
        layout.addView(cameraCover);
        Bus.getDefault().register(cameraCover);
        Bus.getDefault().register(this);
        return layout;
    }

    @BusReceiver
    public void onTakePictrueClick(TakePictrueClickEvent event) {
        if (camera == null) {
            return;
        }
        // Disabling the shutter first keeps a second press from calling takePicture before this
        // picture's callback has run.
        setShutterClickable(false);
        // Only the JPEG callback is given, so data holds the encoded JPEG bytes.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                File dir = new File(Constants.TEMP_FILE_PATH);
                if (!dir.exists()) {
                    // The mkdirs result is not checked; if it fails, opening the stream throws and
                    // the IOException branch runs.
                    dir.mkdirs();
                }
                File file = new File(dir, "IDCard_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    // The camera stops its preview after taking a picture, so it is restarted here
                    // along with the button to allow another try.
                    setShutterClickable(true);
                    c.startPreview();
                    return;
                }
                LocalFile localFile = new LocalFile();
                localFile.setFile_path(file.getAbsolutePath());
                localFile.setFile_name(file.getName());
                Bus.getDefault().post(new TakePictrueFinish(localFile));
                // getActivity is null if the fragment was detached while the picture was being
                // taken.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The cover is told through the bus rather than by a direct call.
     */
    private void setShutterClickable(boolean clickable) {
        CameraCover.TakePicEvent event = new CameraCover.TakePicEvent();
        event.setClickable(clickable);
        Bus.getDefault().post(event);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops late click events reaching this fragment. Releasing lets other
        // apps open the camera. The field is nulled so any remaining click returns early.
        Bus.getDefault().unregister(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroyView();
    }
}
