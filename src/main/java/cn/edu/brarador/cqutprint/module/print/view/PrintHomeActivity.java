/*
 * Shows the print hub for one service, chosen by the "support" extra, and sends each card tap to
 * the screen that carries on from it. initView reads the extra, sets the titles, hides the image
 * card, wires the throttled click streams and then asks the model for the school's print
 * functions. One of onSuccess or onError then decides which cards are shown, and onSuccess closes
 * the screen when the service is not offered. Image printing runs through a permission check, an
 * album pick, a jpg copy of each picture and one upload per picture. uploadNum and anyUploaded
 * count the answers until the last one opens the to-print list.
 */
package cn.edu.brarador.cqutprint.module.print.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrinterFunction;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrinterFunctionItem;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.base.RxPermissionUtils;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.mylibrary.view.MyLibraryActivity;
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader;
import cn.edu.brarador.cqutprint.module.print.model.PrintHomeModel;
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel;
import cn.edu.brarador.cqutprint.module.searchlibrary.view.SearchLibActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.ChoosePrintActivity;
import cn.edu.brarador.cqutprint.uilib.TopBar;
import cn.edu.brarador.cqutprint.uilib.dialog.AlertDialog;
import cn.edu.brarador.cqutprint.utils.BitmapUtils;
import cn.edu.brarador.cqutprint.utils.MD5Util;

import com.jakewharton.rxbinding.view.RxView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.BindView;
import butterknife.Unbinder;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The print hub the home buttons open. The "support" extra names the service asked for, by its
 * print service type code: FILE_PRINT (documents), IDCARD_PRINT (copy and ID card) or
 * PIC_PHTOT_PRINT (photo paper). The school's print functions (getPrinterfunctionAll) decide whether
 * that service and image printing are offered. An optional "machine_name" extra (a terminal
 * scanned before) is passed on to every screen that leads to the to-print list.
 */
public class PrintHomeActivity extends BaseActivity implements PrintHomeModel.NormalListener {
    /**
     * These codes are matched against each item's print service id in offers(), so they must agree
     * with the ids the server returns for the school's functions.
     */
    public static final int FILE_PRINT = 1;
    public static final int IDCARD_PRINT = 2;
    public static final int PIC_PHTOT_PRINT = 4;
    /** Pictures printed like documents, offered on the file print hub. */
    private static final int IMAGE_PRINT = 5;

    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.btn_img_print)
    Button btnImgPrint;
    @BindView(R.id.btn_my_library)
    Button btnMyLibrary;
    @BindView(R.id.btn_school_library)
    Button btnSchoolLibrary;
    @BindView(R.id.btn_local_files)
    Button btnLocalFiles;
    @BindView(R.id.btn_phone_print)
    Button btn_phone_print;
    @BindView(R.id.tv_office)
    TextView tvOffice;
    @BindView(R.id.tv_wps)
    TextView tvWps;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_more)
    TextView tv_more;
    @BindView(R.id.cardview_image_print)
    CardView cardviewImagePrint;
    @BindView(R.id.cardview_may_library)
    CardView cardviewMayLibrary;
    @BindView(R.id.cardview_school_library)
    CardView cardviewSchoolLibrary;
    @BindView(R.id.cardview_local_file)
    CardView cardviewLocalFile;
    @BindView(R.id.cardview_phone_print)
    CardView cardview_phone_print;

    private Unbinder unbinder;
    /**
     * Read once in initView and then used by the click handlers, showCards and onSuccess; it stays
     * FILE_PRINT when the extra is missing.
     */
    private int support = FILE_PRINT;
    /**
     * Uploads of the current pick that have not answered yet. It is set to the number of usable
     * paths and counted down by uploaded().
     */
    private int uploadNum = 0;

    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_print_home;
    }

    @Override
    protected void initView() {
        // The @BindView fields stay null until this binding runs, so it must come before topBar
        // and the buttons are used below; onDestroy releases it.
        unbinder = new PrintHomeActivity_ViewBinding(this);
        // Any value other than IDCARD_PRINT or PIC_PHTOT_PRINT gets the file title and the file
        // behaviour for the image button. onSuccess still checks the raw value against the
        // school's functions.
        support = getIntent().getIntExtra("support", FILE_PRINT);
        if (support == IDCARD_PRINT) {
            topBar.setTitle(getString(R.string.print_home_copy));
            btnImgPrint.setText(R.string.print_home_copy);
        } else if (support == PIC_PHTOT_PRINT) {
            topBar.setTitle(getString(R.string.print_home_photo));
            btnImgPrint.setText(R.string.print_home_photo);
        } else {
            topBar.setTitle(getString(R.string.print_home_file));
        }
        topBar.setonLeftBtnClickListener(this::finish);
        // Until the school's functions are known the image card stays hidden; if they can't be
        // had, onError shows the cards of the asked service.
        showCards(false);

        // The button and its card are merged into one stream before throttleFirst, so they share a
        // single 2-second window. A tap on the card right after a tap on the button is dropped,
        // and no screen is started twice.
        RxView.clicks(btnImgPrint).mergeWith(RxView.clicks(cardviewImagePrint)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> {
                    // What the image button does depends on support. Copy opens the copy screen
                    // and photo opens the registration screen, both with the terminal name
                    // forwarded; file print picks pictures from the album.
                    if (support == IDCARD_PRINT) {
                        startWithMachine(CopyHomeActivity.class);
                    } else if (support == PIC_PHTOT_PRINT) {
                        startWithMachine(RegistrationActivity.class);
                    } else {
                        pickImages();
                    }
                    MobclickAgent.onEvent(mContext, getString(R.string.image_print));
                });
        RxView.clicks(btnLocalFiles).mergeWith(RxView.clicks(cardviewLocalFile)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> startWithMachine(SelectFileActivity.class));
        RxView.clicks(btnMyLibrary).mergeWith(RxView.clicks(cardviewMayLibrary)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> startWithMachine(MyLibraryActivity.class));
        RxView.clicks(btnSchoolLibrary).mergeWith(RxView.clicks(cardviewSchoolLibrary)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> startWithMachine(SearchLibActivity.class));
        RxView.clicks(btn_phone_print).mergeWith(RxView.clicks(cardview_phone_print)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> startWithMachine(ChoosePrintActivity.class));
        // Unlike the cards, the email entry starts its screen without forwarding machine_name.
        tvEmail.setOnClickListener(v -> startActivity(new Intent(this, OtherActivity.class)));
        tvOffice.setOnClickListener(v -> showTips(getString(R.string.print_home_office), getString(R.string.print_home_office_tips)));
        tvWps.setOnClickListener(v -> showTips(getString(R.string.print_home_wps), getString(R.string.print_home_wps_tips)));
        tv_more.setOnClickListener(v -> showTips(getString(R.string.print_home_more), getString(R.string.print_home_more_tips)));

        // The progress dialog is closed only in onSuccess or onError, so the model must call back
        // one of them.
        showProgressDialog();
        // This activity is the model's listener; the school id comes from the stored system
        // config.
        new PrintHomeModel(retrofit.create(ApiService.class))
                .getFunctionInfoSchool(apiContentManager.getSystemCofig().getSchool_id(), this);
    }

    @Override
    public void onSuccess(PrinterFunction printerFunction) {
        closeProgressDialog();
        // If the requested service is not among the school's functions, no cards are shown: a
        // toast appears and the screen closes.
        if (!offers(printerFunction, support)) {
            showShortToast(getString(R.string.print_home_not_supported));
            finish();
            return;
        }
        // Copy and photo print always show their image card here, because it is their only entry.
        // File print shows it only when the school also offers IMAGE_PRINT. For example, with
        // functions {1, 5} and support 1 the card is shown; with {1} alone it stays hidden.
        showCards(support != FILE_PRINT || offers(printerFunction, IMAGE_PRINT));
    }

    @Override
    public void onError(String message) {
        closeProgressDialog();
        // When the functions can't be loaded, copy and photo still get their one card, so the
        // screen stays usable. File print shows its file cards without the image card.
        showCards(support != FILE_PRINT);
        showShortToast(message);
    }

    /**
     * A linear scan over the school's function items; an empty list gives false.
     */
    private static boolean offers(PrinterFunction functions, int printServiceId) {
        for (PrinterFunctionItem item : functions) {
            if (item.getPrint_service_id() == printServiceId) return true;
        }
        return false;
    }

    /**
     * Documents can come from the phone, my library, the school library (when the school has one)
     * or a small terminal (not when this screen was opened from one); copy and photo print have
     * the one image card.
     */
    private void showCards(boolean imagePrint) {
        boolean files = support == FILE_PRINT;
        boolean schoolLibrary = false;
        // The whole menu list is scanned, and any item with this key turns the school library card
        // on.
        for (MenuItem item : apiContentManager.getSystemCofig().getFunctionItems()) {
            if ("SCHOOLSHAREDDOCUMENT".equals(item.getName_key())) schoolLibrary = true;
        }
        cardviewImagePrint.setVisibility(imagePrint ? View.VISIBLE : View.GONE);
        cardviewLocalFile.setVisibility(files ? View.VISIBLE : View.GONE);
        cardviewMayLibrary.setVisibility(files ? View.VISIBLE : View.GONE);
        cardviewSchoolLibrary.setVisibility(files && schoolLibrary ? View.VISIBLE : View.GONE);
        // isEmpty treats an empty extra the same as a missing one here. startWithMachine and
        // uploaded, however, forward any non-null value.
        cardview_phone_print.setVisibility(files && TextUtils.isEmpty(getIntent().getStringExtra("machine_name"))
                ? View.VISIBLE : View.GONE);
        // The office, WPS, email and more tips only make sense for document printing, so they
        // share the file cards' visibility.
        int tips = files ? View.VISIBLE : View.GONE;
        tvOffice.setVisibility(tips);
        tvWps.setVisibility(tips);
        tvEmail.setVisibility(tips);
        tv_more.setVisibility(tips);
    }

    private void startWithMachine(Class<?> target) {
        Intent intent = new Intent(this, target);
        // The terminal name is passed on only when this screen received one, so the next screen
        // can reach the to-print list with the same terminal.
        if (getIntent().getStringExtra("machine_name") != null) {
            intent.putExtra("machine_name", getIntent().getStringExtra("machine_name"));
        }
        startActivity(intent);
    }

    private void showTips(String title, String content) {
        AlertDialog dialog = AlertDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("confirm", "确定");
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        dialog.setPositiveClickListener(v -> dialog.dismiss());
        FragmentTransaction ft = fm.beginTransaction();
        // Any earlier tips dialog under the same tag is removed in the same transaction, so at
        // most one tips dialog is shown at a time.
        Fragment prev = fm.findFragmentByTag("TipsDialog");
        if (prev != null) ft.remove(prev);
        dialog.show(ft, "TipsDialog");
    }

    /** Image print: up to 5 pictures from the album, each uploaded as an image to the to-print list. */
    private void pickImages() {
        // take(1) handles only the first permission result. A null result is treated like a
        // granted one and goes on to the picker.
        RxPermissionUtils.getSDCardPermission(this).take(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(permission -> {
                    if (permission != null && !permission.granted) {
                        showShortToast(getString(R.string.warn_storage_permission, getString(R.string.app_name)));
                        return;
                    }
                    // The picker is a shared instance, so the limit is set again before each pick;
                    // its completion callback is removed in onDestroy.
                    AndroidImagePicker.getInstance().setSelectLimit(5);
                    AndroidImagePicker.getInstance().pickMulti(this, false, this::uploadImages);
                }, e -> showShortToast(new ApiException(e).getMessage()));
    }

    private void uploadImages(List<ImageItem> items) {
        // A null selection, or one with no usable paths, ends quietly before any progress dialog
        // is shown.
        if (items == null) return;
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items) {
            if (!TextUtils.isEmpty(item.path)) paths.add(item.path);
        }
        if (paths.isEmpty()) return;
        showProgressDialog("正在上传", false);
        // The model is built without its other collaborators and is used here only for
        // uploadFileToOss.
        SelectFileModel selectFileModel = new SelectFileModel(null, null);
        // The counter is set before any path is emitted, so every later answer counts down from
        // the full number.
        uploadNum = paths.size();
        // Each path is copied to a jpg and hashed on the io thread. Each result then starts its
        // own upload from the main thread, so the uploads overlap. For example, with 3 paths where
        // one copy fails, one uploaded(false) comes at once and two uploads follow, bringing the
        // counter from 3 to 0.
        Observable.from(paths)
                .map(this::imageLocalFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localFile -> {
                    // A picture that could not be copied still counts as an answer, so the counter
                    // can reach zero.
                    if (localFile == null) {
                        uploaded(false, getString(R.string.print_home_image_failed));
                        return;
                    }
                    selectFileModel.uploadFileToOss(localFile, RxOssUploader.UploadType.image, this, retrofit)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<FileItem2>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // onCompleted does not count down. The counter relies on each
                                    // upload answering through exactly one of onNext or onError.
                                    uploaded(false, new ApiException(e).getMessage());
                                }

                                @Override
                                public void onNext(FileItem2 fileItem2) {
                                    uploaded(true, null);
                                }
                            });
                }, e -> uploaded(false, new ApiException(e).getMessage()));
    }

    /** Once the last upload of a pick has answered, the to-print list opens if any of them went up. */
    private boolean anyUploaded = false;

    /**
     * ok is ORed into anyUploaded, and failures with a message are toasted. The method returns
     * until the counter reaches zero. For example, for 3 pictures with the results ok, fail, ok,
     * the counter goes 3, 2, 1, 0 and anyUploaded ends true, so the dialog closes and the main
     * screen opens. If all three fail, only the dialog closes.
     */
    private void uploaded(boolean ok, String error) {
        anyUploaded |= ok;
        if (!ok && error != null) showShortToast(error);
        if (--uploadNum > 0) return;
        closeProgressDialog();
        if (anyUploaded) {
            // The flag is reset so that the next pick starts with no success recorded.
            anyUploaded = false;
            Intent intent = new Intent(this, MainNewActivity.class);
            intent.putExtra("to_pay", 0);
            if (getIntent().getStringExtra("machine_name") != null) {
                intent.putExtra("machine_name", getIntent().getStringExtra("machine_name"));
            }
            startActivity(intent);
        }
    }

    /** A jpg copy of the picture in the temp folder, described for upload under the picture's name; null when it cannot be made. */
    private LocalFile imageLocalFile(String path) {
        try {
            // A new time-based temp path is made for each picture, so the copies of one pick do
            // not overwrite each other.
            String tmpPath = CommonUtil.generateTempFilePathByTime("jpg");
            // A false result from the bitmap copy means no file to upload, and null makes the
            // caller count a failure.
            if (!BitmapUtils.getBitmap(path, tmpPath)) return null;
            File file = new File(path);
            LocalFile localFile = new LocalFile();
            // The hash and path are those of the temp copy, because that copy is the file that
            // gets uploaded.
            localFile.setFile_md5(MD5Util.getFileMD5String(tmpPath));
            localFile.setFile_path(tmpPath);
            localFile.setFile_type("jpg");
            localFile.setFile_name(file.getName());
            // The same IMAGE_PRINT code that offers() looks for among the school's functions.
            localFile.setPrint_service_type_code(IMAGE_PRINT);
            return localFile;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's pick callback from the shared picker instance before the views are
        // unbound.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener();
        // The null check covers a destroy that happens before initView has run.
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }
}
