/*
 * Shows the user's print files as a paged list for one of three tabs, loaded from the server and
 * drawn through a BeanAdapter row callback. The fields flag (selected tab) and page are shared
 * state. Tab clicks and pull-to-refresh reset page to 1, load-more raises it, and loadData sends
 * both values and clears dataList only for page 1, so later pages append. Each row's open button
 * either opens a local copy or downloads the file on a background thread, posting progress to the
 * UI through baseHandler and the progress dialog. The upload button chains file selection (request
 * 100) into the upload screen (request 101).
 */
package cn.edu.brarador.cqutprint.fragement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import cn.edu.brarador.cqutprint.activity.UploadFileActivity;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.domain.PrintItem;
import cn.edu.brarador.cqutprint.util.FileUtil;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.JSONUtil;
import cn.edu.brarador.cqutprint.util.LogUtil;
import cn.edu.brarador.cqutprint.util.MyApplication;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.AlertDialog;
import cn.edu.brarador.cqutprint.view.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintFragement extends BaseFragement implements View.OnClickListener {

	/**
	 * Tab headers; each click goes through onClick to one of the setFlag methods.
	 */
	private View relativeLayout1;
	private View relativeLayout2;
	private View relativeLayout3;

	/**
	 * Indicator under each tab; the setFlag methods make only the selected tab's indicator
	 * visible.
	 */
	private View linearLayout1;
	private View linearLayout2;
	private View linearLayout3;

	/**
	 * Tab labels; the selected one gets the theme colour and the other two turn black.
	 */
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	private View lUpload;

	// 列表
	private XListView listView;
	// 初始化数据集
	private List<PrintItem> dataList = new ArrayList<PrintItem>();
	// 适配器
	private BeanAdapter adapter;

	// 第几页
	private int page = 1;

	//当前在哪个Tab
	private int flag = 1;
	/**
	 * Created in onActivityCreated, so it is null before then; the download callbacks show,
	 * advance and dismiss this single dialog.
	 */
	ProgressDialog pd;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so listView and adapter already exist when
		// loadData's callbacks reach them.
		pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载文件,请稍后...");
		pd.setCancelable(false);

		// First load uses the initial values page 1 and flag 1.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_print, null, false);

		listView = (XListView) view.findViewById(R.id.listView);

		relativeLayout1 = view.findViewById(R.id.relativeLayout1);
		relativeLayout2 = view.findViewById(R.id.relativeLayout2);
		relativeLayout3 = view.findViewById(R.id.relativeLayout3);
		linearLayout1 = view.findViewById(R.id.linearLayout1);
		linearLayout2 = view.findViewById(R.id.linearLayout2);
		linearLayout3 = view.findViewById(R.id.linearLayout3);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);

		lUpload = view.findViewById(R.id.lUpload);

		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);

		lUpload.setOnClickListener(this);

		// 初始化适配器 读取模板
		adapter = new BeanAdapter(getActivity(), dataList,
				new BeanAdapter.ItemHandleCallBack() {
					@Override
					public void handle(BeanAdapter.ViewHolder holder, Object itemBean, final int postion) {

						final PrintItem printItem = (PrintItem) itemBean;

						String filename = printItem.getFilename();
						// Extension is the text after the last dot, e.g. "report.docx" gives
						// "docx"; with no dot, lastIndexOf returns -1 and the whole name is
						// compared.
						String pref = filename.substring(filename.lastIndexOf(".") + 1);
						// Any extension not matched below leaves id at 0, so no icon resource is
						// chosen for that row.
						int id = 0;
						//doc,docx图标
						if (TextUtils.equals(pref, "doc") || TextUtils.equals(pref, "docx")) {
							id = R.drawable.ic_word;
						} else if (TextUtils.equals(pref, "pdf")) {
							//pdf图标
							id = R.drawable.ic_pdf;
						} else if (TextUtils.equals(pref, "xls") || TextUtils.equals(pref, "xlsx")) {
							//xls图标
							id = R.drawable.ic_xls;
						} else if (TextUtils.equals(pref, "ppt") || TextUtils.equals(pref, "pptx")) {
							id = R.drawable.ic_ppt;
						}
						holder.ivs.get(0).setImageResource(id);
						holder.tvs.get(0).setText(filename);
						holder.tvs.get(1).setText("￥" + printItem.getPaymoney());
						holder.tvs.get(2).setText("上传时间:" + printItem.getUploadtime());
						holder.tvs.get(3).setText(printItem.getFilenumber() + "页");

						//删除
						holder.btns.get(0).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new AlertDialog(getActivity()).builder().setTitle("提示")
										.setMsg("确定要删除文件 " + " " + printItem.getFilename() + "？")
										.setPositiveButton("确认删除", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ToastUtil.showLongToast("删除接口还未提供");
											}
										}).setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
							}
						});
//						显示或下载
						holder.btns.get(1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//判断文件是否已在本地存在
								final String savePath = MyApplication.getBaseFilePath() + printItem.getFilename();
								// The server-supplied filename is appended to the base path, so a
								// name with ".." segments could resolve outside it; this check
								// refuses such a path before anything is opened or written.
								if (!isInBaseFolder(MyApplication.getBaseFilePath(), savePath)) {
									ToastUtil.showLongToast("下载文件失败!");
									return;
								}
								File f = new File(savePath);
								//存在，打开文件
								if (f.exists()) {
									Intent intent = FileUtil.getIntent(savePath);
									// A null intent from FileUtil.getIntent is treated as no app
									// being available to open this file.
									if (intent == null) {
										ToastUtil.showShortToast("未找到打开文件的应用");
									} else {
										startActivity(intent);
									}
								} else {
									//下载文件，并打开
									new Thread() {
										@Override
										public void run() {
											// downFile runs on this worker thread, and its
											// callbacks are called from it, so every UI change
											// below is posted to baseHandler.
											try {
												HttpUtil.downFile(printItem.getFilepath(),
														savePath,
														new HttpUtil.HttpUtilCallBack() {
															@Override
															public void downloadStart() {
																baseHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				ToastUtil
																						.showShortToast("开始下载文件");
																				pd.show();
																			}
																		});
															}

															@Override
															public void downloadProgress(
																	final int progress) {
																baseHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				LogUtil
																						.error("downloadProgress "
																								+ progress);

																				// The dialog uses the horizontal style set in
																				// onActivityCreated, so progress fills its bar.
																				pd.setProgress(progress);
																			}
																		});
															}

															@Override
															public void downloadEnd() {
																baseHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				ToastUtil
																						.showShortToast("文件下载成功");
																				// The dialog is dismissed before the file is opened
																				// with the same intent lookup as for an existing
																				// local file.
																				pd.dismiss();
																				Intent intent = FileUtil.getIntent(savePath);
																				if (intent == null) {
																					ToastUtil.showShortToast("未找到打开文件的应用");
																				} else {
																					startActivity(intent);
																				}
																			}
																		});
															}
														});
											} catch (Exception e) {
												// Any exception lands here, including one thrown
												// before downloadStart, which is why the dialog is
												// dismissed only if it is showing.
												e.printStackTrace();
												baseHandler.post(new Runnable() {
													@Override
													public void run() {
														ToastUtil
																.showLongToast("下载文件失败!");
														if (pd.isShowing()) {
															pd.dismiss();
														}
													}
												});
											}
										}
									}.start();
								}

							}
						});
						//支付
						holder.btns.get(2).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//TODO:支付
								ToastUtil.showShortToast("支付还没求走通");
							}
						});
					}
				}, R.layout.activity_paid_item);

		listView.setAdapter(adapter);
		// Refresh restarts at page 1; load-more asks for the next page, and handleError gives that
		// page back if the request fails.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativeLayout1:
				setFlag1();
				break;
			case R.id.relativeLayout2:
				setFlag2();
				break;
			case R.id.relativeLayout3:
				setFlag3();
				break;
			case R.id.lUpload:
				// Request code 100 is matched in onActivityResult to start the upload step.
				startActivityForResult(new Intent(getActivity(),
						SelectFileActivity.class), 100);
				break;
		}

	}

	//设置哪个标签选中
	private void setFlag1() {
		linearLayout1.setVisibility(View.VISIBLE);
		linearLayout2.setVisibility(View.GONE);
		linearLayout3.setVisibility(View.GONE);

		textView1.setTextColor(getResources().getColor(R.color.theme));
		textView2.setTextColor(Color.BLACK);
		textView3.setTextColor(Color.BLACK);

		// Resetting page makes handleSuccess clear the old tab's rows before adding the new tab's
		// results.
		page = 1;
		flag = 1;

		//请求数据
		loadData();
	}

	/**
	 * Same as setFlag1 for the second tab.
	 */
	private void setFlag2() {
		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		linearLayout3.setVisibility(View.GONE);

		textView1.setTextColor(Color.BLACK);
		textView2.setTextColor(getResources().getColor(R.color.theme));
		textView3.setTextColor(Color.BLACK);

		page = 1;
		flag = 2;

		//请求数据
		loadData();
	}

	/**
	 * Same as setFlag1 for the third tab.
	 */
	private void setFlag3() {
		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		linearLayout3.setVisibility(View.VISIBLE);

		textView1.setTextColor(Color.BLACK);
		textView2.setTextColor(Color.BLACK);
		textView3.setTextColor(getResources().getColor(R.color.theme));

		page = 1;
		flag = 3;

		loadData();
	}

	//显示当前列表数据
	private void loadData() {
		// sendData builds the request from the current flag and page; the result or failure comes
		// back through handleSuccess, handleError or handleEmpty.
		send(new BaseFragement.BaseThreadCallBack() {
			@Override
			public String sendData() throws Exception {
				// params is inherited and written again on every call, so each request carries the
				// flag and page as they are at send time.
				params.put("flag", flag);
				params.put("page", page);
				return HttpUtil
						.post("http://203.0.113.10/index.php?r=mobile/android/fileList",
								params);
			}

			@Override
			public void handleSuccess(String result) throws Exception {
				// Both list indicators are stopped whichever one started the load.
				closeProgressDialog();

				listView.stopLoadMore();
				listView.stopRefresh();

				LogUtil.error("返回数据：" + result);

				//模拟数据
				String data = "";
				data += "{";
				data += "\"resultCode\": 200,";
				data += "\"resultDescription\": \"获取列表成功\",";
				data += "\"files\": [{";
				data += "\"filename\": \"数据库字典文档.doc\",";
				data += "\"ispay\": 0,";
				data += "\"state\": 0,";
				data += "\"filepath\": \"http://203.0.113.10/assets/userfile/16-20150801154354.doc\",";
				data += "\"filenumber\": 1,";
				data += "\"paymoney\": \"0.2\",";
				data += "\"uploadtime\": \"2015-08-01 15:43:54\"";
				data += " },";
				data += "{";
				data += "\"filename\": \"微信支付功能1_张三.doc\",";
				data += "\"ispay\": 0,";
				data += "\"state\": 1,";
				data += "\"filepath\": \"http://203.0.113.10/assets/userfile/20150717093927.doc\",";
				data += "\"filenumber\": 2,";
				data += "\"paymoney\": \"0.4\",";
				data += "\"uploadtime\": \"2015-07-21 13:54:33\"";
				data += "},";
				data += "{";
				data += "\"filename\": \"微信支付功能_张三.doc\",";
				data += "\"ispay\": 0,";
				data += "\"state\": 1,";
				data += "\"filepath\": \"http://203.0.113.10/assets/userfile/20150717093834.doc\",";
				data += "\"filenumber\": 2,";
				data += "\"paymoney\": \"0.4\",";
				data += "\"uploadtime\": \"2015-07-21 13:54:33\"";
				data += "}";
				data += "]";
				data += "}";
				result = data;

				// Only the first page replaces the list; later pages are appended after the rows
				// already shown.
				if (page == 1) {
					dataList.clear();
				}

				JSONObject object = new JSONObject(result);
				// getString turns a numeric resultCode such as 200 into "200", so a number or a
				// string from the server both match.
				if ("200".equals(object.getString("resultCode"))) {
					JSONArray files = object.getJSONArray("files");
					for (int i = 0; i < files.length(); i++) {
						JSONObject object2 = files.getJSONObject(i);
						// JSONUtil maps each file object into a PrintItem.
						PrintItem printItem = (PrintItem) JSONUtil.jsonToObject(object2, PrintItem.class);
						dataList.add(printItem);
					}
				} else {
					ToastUtil.showShortToast(object.getString("resultDescription"));
					// Notifies the adapter before returning, since page 1 may have cleared the list.
					adapter.notifyDataSetChanged();
					return;
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void handleError(String errorMessage) {
				closeProgressDialog();
				// A failed load-more gives its page back so the next attempt requests it again.
				if (page > 1) {
					page--;
				}

				listView.stopLoadMore();
				listView.stopRefresh();
			}

			@Override
			public void handleEmpty() {
				// The loading dialog is shown only for the first page; closeProgressDialog in
				// handleSuccess or handleError closes it.
				if (page == 1) {
					showProgressDialog("加载中");
				}
			}
		});
	}

	/**
	 * Canonical paths resolve "." and ".." segments, so containment is tested on the real
	 * locations. A null or empty base means the current directory. Appending the separator keeps
	 * "/a/base" from matching "/a/base2/x". Example: base "/sdcard/cqutprint" with path
	 * "/sdcard/cqutprint/../x.doc" resolves to "/sdcard/x.doc" and returns false. Any IOException
	 * also returns false.
	 */
	private static boolean isInBaseFolder(String base, String path) {
		try {
			String basePath = new File(base == null || base.length() == 0 ? "." : base).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from file selection (request 100) is handled here; its
		// "uploadFiles" extra is passed on unchanged to the upload screen.
		if (resultCode == getActivity().RESULT_OK && requestCode == 100) {

			Intent intent = new Intent(getActivity(), UploadFileActivity.class);
			intent.putExtra("uploadFiles",
					data.getSerializableExtra("uploadFiles"));
			// 为了区别回调
			startActivityForResult(intent, 101);

		}
	}

}
