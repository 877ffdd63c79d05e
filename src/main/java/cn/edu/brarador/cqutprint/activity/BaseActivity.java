package cn.edu.brarador.cqutprint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;

import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.LoadingDialog;

import com.alipay.sdk.app.PayTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the older screens: after setContentView each View field of the screen is bound to the
 * view whose id has the field's name (or the name given by @ID), and each bound Button clicks to
 * onClick; a title bar (title, lBack, tvTitle, tvRight); requests on a worker thread (send); the
 * loading dialog; the page range rules and the payment of an order.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * The id name of the view a field is bound to, when it differs from the field's name.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ID {
		String value();
	}

	protected Context mContext;
	protected Map<String, Object> params = new HashMap<String, Object>();
	protected Handler baseHandler;// 用于切回主线程
	protected DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * The order being edited or paid: its id and its number.
	 */
	protected int businessid;
	protected String orderID;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		baseHandler = new Handler();
		progressDialog = new LoadingDialog();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	private void bindViews() {
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!View.class.isAssignableFrom(field.getType())) {
					continue;
				}
				ID id = field.getAnnotation(ID.class);
				String name = id == null ? field.getName() : id.value();
				int resId = getResources().getIdentifier(name, "id", getPackageName());
				View view = resId == 0 ? null : findViewById(resId);
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	private View titleBar() {
		return findViewById(R.id.title);
	}

	public void setTitleMessage(String title) {
		((TextView) titleBar().findViewById(R.id.tvTitle)).setText(title);
	}

	/**
	 * Shows the title bar's back button, which closes the screen.
	 */
	public void setBackButton() {
		View back = titleBar().findViewById(R.id.lBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the title bar's right button with the text and listener.
	 */
	public void setTitleButton(String text, View.OnClickListener listener) {
		TextView right = (TextView) titleBar().findViewById(R.id.tvRight);
		right.setVisibility(View.VISIBLE);
		right.setText(text);
		right.setOnClickListener(listener);
	}

	public void showShortToast(String msg) {
		ToastUtil.showShortToast(msg);
	}

	public void showLongToast(String msg) {
		ToastUtil.showLongToast(msg);
	}

	public void showProgressDialog(String msg) {
		progressDialog.setMsg(msg);
		if (!progressDialog.isAdded()) {
			progressDialog.show(getFragmentManager(), "loading");
			getFragmentManager().executePendingTransactions();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog.isAdded()) {
			progressDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Whether the device is on Wi-Fi.
	 */
	public boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Pages printed once by the range, e.g. "1-4,6" gives 5 (pages counted once each).
	 */
	public int countPage(String printSet, int pageNum) {
		boolean[] pages = new boolean[pageNum + 1];
		for (String part : printSet.split("[,，]")) {
			String[] ab = part.trim().split("-");
			int from = Integer.parseInt(ab[0].trim());
			int to = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : from;
			for (int p = Math.max(1, from); p <= Math.min(pageNum, to); p++) {
				pages[p] = true;
			}
		}
		int n = 0;
		for (boolean b : pages) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Whether the range is pages and page spans ("1-4,1，2，3") within 1..pageNum.
	 */
	public boolean match(String printSet, int pageNum) {
		if (TextUtils.isEmpty(printSet) || !printSet.matches("\\d+(-\\d+)?([,，]\\d+(-\\d+)?)*")) {
			return false;
		}
		for (String part : printSet.split("[,，]")) {
			String[] ab = part.split("-");
			int from = Integer.parseInt(ab[0]);
			int to = ab.length > 1 ? Integer.parseInt(ab[1]) : from;
			if (from < 1 || to < from || to > pageNum) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pays the order orderID of the money with Alipay on a worker thread, then shows the result
	 * screen (PaidNotify).
	 */
	public void selectPay(final float money, final Activity activity) {
		final String orderInfo = "out_trade_no=" + orderID + "&total_fee=" + df.format(money);
		new Thread() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				baseHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity, PaidNotify.class);
						intent.putExtra("payresult", "9000".equals(result.get("resultStatus")));
						activity.startActivity(intent);
					}
				});
			}
		}.start();
	}

	/*
	 * 在子线程中发送网络请求
	 */
	public void send(BaseThreadCallBack callBack) {
		new BaseThread(callBack).start();
	}

	class BaseThread extends Thread {
		private final BaseThreadCallBack callBack;

		BaseThread(BaseThreadCallBack callBack) {
			this.callBack = callBack;
		}

		/**
		 * handleEmpty is posted before the request; sendData runs here; handleSuccess (or
		 * handleError when the request failed) is posted to the main thread.
		 */
		public void run() {
			baseHandler.post(new Runnable() {
				public void run() {
					callBack.handleEmpty();
				}
			});
			String result = null;
			String error = "服务器罢工了!";
			try {
				result = callBack.sendData();
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					error = e.getMessage();
				}
			}
			final String answer = result;
			final String errorMessage = error;
			baseHandler.post(new Runnable() {
				public void run() {
					if (answer == null) {
						callBack.handleError(errorMessage);
						return;
					}
					try {
						callBack.handleSuccess(answer);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLongToast("解析数据失败!数据：" + answer);
					}
				}
			});
		}
	}

	/**
	 * 网络请求回调
	 */
	public interface BaseThreadCallBack {
		/**
		 * Runs on the worker thread. The other three methods run on the main thread.
		 */
		String sendData() throws Exception;

		void handleSuccess(String result) throws Exception;

		void handleError(String errorMessage);

		void handleEmpty();
	}
}
