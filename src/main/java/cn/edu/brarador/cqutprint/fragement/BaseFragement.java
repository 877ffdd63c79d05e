/*
 * Base class for fragments. onActivityCreated sets the context, a main-thread Handler and a
 * loading dialog. Subclasses call send to run a BaseThreadCallBack request on a new worker thread,
 * and its results are posted back through that Handler. Those three fields are set only in
 * onActivityCreated, so the dialog methods and send need it to have run first. The params map is
 * shared with subclasses for building requests.
 */
package cn.edu.brarador.cqutprint.fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.View;

import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * fragement基类，封装了加载对话框、网络请求等
 * 
 */
public class BaseFragement extends Fragment {

	/**
	 * Compared with the resultCode string in server replies. Subclasses also test other codes
	 * directly.
	 */
	protected static final String SUCCESS = "200";
	protected static final String FAIL = "400";
	
	protected Context mContext;
	/**
	 * One map per fragment instance, shared by every request that instance sends.
	 */
	protected Map<String, Object> params = new HashMap<String, Object>();

	protected Handler baseHandler;// 用于切回主线程
	
	protected View loadView;
	private LoadingDialog progressDialog = null;// 进度条

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// A Handler built with no looper binds to the calling thread's looper. This runs on the
		// main thread, so posted callbacks run there too.
		baseHandler = new Handler();
		progressDialog = new LoadingDialog();// 初始化进度条
	}
	
	public void setProgressDialogMessage(String msg) {
		progressDialog.setMsg(msg);
	}
	public void showProgressDialog() {
		progressDialog.show(getActivity().getFragmentManager(), "loading");
	}
	public void showProgressDialog(String msg) {
		setProgressDialogMessage(msg);
		progressDialog.show(getActivity().getFragmentManager(), "loading");
		// Commits the show transaction now. Otherwise getDialog stays null until the commit
		// happens, and a closeProgressDialog called before then does nothing.
		getActivity().getFragmentManager().executePendingTransactions();
	}
	public void closeProgressDialog() {
		// Dismisses only a dialog that is actually showing, so calling this before show, or twice,
		// does nothing.
		if (progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
			progressDialog.dismiss();
	}
	

	
	/*
	 * 在子线程中发送网络请求
	 */
	public void send(BaseThreadCallBack callBack) {
		// Each call starts its own thread with no queue, so overlapping sends run at the same
		// time.
		new BaseThread(callBack).start();
	}

	class BaseThread extends Thread {
		private BaseThreadCallBack callBack = null;
		private String result = null;

		public BaseThread(BaseThreadCallBack callBack) {
			this.callBack = callBack;
		}

		/**
		 * handleEmpty is posted before the request starts. sendData runs on this worker thread,
		 * and every other callback is posted to the main thread. If sendData throws, handleError
		 * is posted once with the exception message; the fixed text below is used when sendData
		 * returns null.
		 */
		public void run() {
			baseHandler.post(new Runnable() {
				public void run() {
					callBack.handleEmpty();
				}
			});
			try {
				result = callBack.sendData();
			} catch (Exception e) {
				// getMessage can be null, in which case handleError receives null.
				final String errorMessage = e.getMessage();
				baseHandler.post(new Runnable() {
					public void run() {
						
						callBack.handleError(errorMessage);
					}
				});
				return;
			}
			if (result != null) {
				baseHandler.post(new Runnable() {
					public void run() {
						// Any exception from handleSuccess, such as a JSON parse error or a bad
						// substring, is caught here and shown as a long toast that includes the
						// raw reply.
						try {
							callBack.handleSuccess(result.toString());
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showLongToast("解析数据失败!数据："
									+ result.toString());
						}
					}
				});
			} else {
				baseHandler.post(new Runnable() {
					public void run() {
						try {
								callBack.handleError("服务器罢工了!");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		}
	}
	
	/**
	 * Keeps the first three characters and everything from index 7 onward, e.g. "12345678901"
	 * becomes "123****8901". Input shorter than 7 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String getPhoneNum(String phone) {
		
		return phone.substring(0, 3) + "****"
				+ phone.substring(7, phone.length());
	}

	/**
	 * 网络请求回调
	 */
	public interface BaseThreadCallBack {
		/**
		 * Runs on the worker thread. A non-null return value becomes handleSuccess's argument, and
		 * null leads to handleError.
		 */
		public abstract String sendData() throws Exception;

		public abstract void handleSuccess(final String result) throws Exception;

		public abstract void handleError(final String errorMessage);

		public abstract void handleEmpty();
	}
}
