/*
 * Presenter for the scan flow's payment step, holding a SubmitPayModel and a MyPurseModel and
 * implementing the contract's start hook.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.presenter;

import cn.edu.brarador.cqutprint.module.personalCenter.model.MyPurseModel;
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract;
import cn.edu.brarador.cqutprint.module.scanQRCode.model.SubmitPayModel;

public class SubmitPayPresenter implements ScanContract.ISubmitPayPresenter {

    private SubmitPayModel mSubmitPayModel;
    private MyPurseModel mMyPurseModel;


    @Override
    public void start() {

    }
}
