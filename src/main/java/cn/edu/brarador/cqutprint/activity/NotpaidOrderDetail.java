/*
 * Shows an unpaid order's files, lets the user change each file's page range and copy count, and
 * starts payment. Each onResume posts the business id to the server and rebuilds three lists from
 * the reply. fileList1 keeps the values as loaded, fileList2 holds editable copies bound to the
 * adapter, and moneys keeps each file's price at the same index as fileList2. Dialogs opened from
 * each row update fileList2 and moneys together and then redraw the list. On pay,
 * checkWhetherModify compares the two file lists to choose between sending the edits for a
 * server-computed amount and paying the local sum.
 */
package cn.edu.brarador.cqutprint.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.api.domain.FileItem;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.EditAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotpaidOrderDetail extends BaseActivity {
	private ImageView loading;
	private AnimationDrawable animationDrawable;
	private ListView listView;
	private TextView totalMoney;
	private Button pay;
	private BeanAdapter adapter;
	/**
	 * Snapshot of the order as last loaded; it is rebuilt only in onResume and serves as the
	 * baseline in checkWhetherModify.
	 */
	private List<FileItem> fileList1 = new ArrayList<FileItem>();
	/**
	 * Working copy shown by the adapter; the dialog edits and the row deletion change this list
	 * only.
	 */
	private List<FileItem> fileList2 = new ArrayList<FileItem>();
	/**
	 * Per-file prices, index-aligned with fileList2, so every change to one list must be mirrored
	 * in the other.
	 */
	private List<Float> moneys = new ArrayList<Float>();
	private final int DELETEORDER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null && getIntent().getExtras() != null) {
			// The id arrives as a string extra and is parsed here, so a non-numeric value makes
			// Integer.valueOf throw NumberFormatException during creation.
			businessid = Integer.valueOf(getIntent().getStringExtra(
					"businessid"));
			orderID = getIntent().getStringExtra("orderID");
		}
		setContentView(R.layout.activity_notpaid_detail);

		// The list stays hidden and the loading animation runs until the server reply handled in
		// onResume fills the data.
		listView.setVisibility(View.INVISIBLE);
		loading.setBackgroundResource(R.drawable.shalou_loading_anim);
		animationDrawable = (AnimationDrawable) loading.getBackground();
		animationDrawable.start();

		setBackButton();
		setTitleMessage("订单详情");

		adapter = new BeanAdapter(mContext, fileList2,
				new BeanAdapter.ItemHandleCallBack() {

					@Override
					public void handle(BeanAdapter.ViewHolder holder, Object item,
							int postion) {
						final FileItem fileItem = (FileItem) item;
						// Captured so the dialog listeners below edit the row that was bound,
						// indexing fileList2 and moneys by the same position.
						final int pos = postion;
						String name = fileItem.getFilename();
						holder.tvs.get(0).setText(name);
						// Takes the text after the last dot; with no dot lastIndexOf gives -1, so
						// the whole name is used, e.g. "report" stays "report" and matches no
						// icon.
						String suffix = name.substring(name.lastIndexOf(".")+1);
						// Stays 0 for any suffix other than doc, docx and pdf, so those rows get
						// no file-type icon.
						int image = 0;
						if (TextUtils.equals(suffix, "doc")
								|| TextUtils.equals(suffix, "docx")) {
							image = R.drawable.ic_word;
						} else if (TextUtils.equals(suffix, "pdf")) {
							image = R.drawable.ic_pdf;
						} 
						holder.ivs.get(0).setImageResource(image);
						holder.tvs.get(1).setText(
								"总页数：" + fileItem.getPageNum() + "");
						holder.tvs.get(2).setText(
								fileItem.getPrintSet());
						holder.tvs.get(3).setText(
								df.format(fileItem.getMoney()) + "元");
						holder.edts.get(0)
								.setText(fileItem.getPrintNumbers() + "");
						holder.tvs.get(2).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										final EditAlertDialog alertDialog = new EditAlertDialog(
												mContext);
										alertDialog.builder();
										alertDialog
												.setTitle("输入打印范围，如：1-4,1，2，3");

										alertDialog.setNegativeButton(
												"确认",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// Empty input is ignored silently; non-empty input
														// is accepted only if match accepts it against the
														// file's page count, otherwise a toast reports a bad
														// format.
														if (!"".equals(alertDialog
																.getText())
																&& match(
																		alertDialog
																				.getText(),
																		fileList2
																				.get(pos)
																				.getPageNum())) {
															fileList2
																	.get(pos)
																	.setPrintSet(
																			alertDialog
																					.getText());
															// Price is 0.2 times the pages countPage derives
															// from the range, times the copy count; e.g. a range
															// counting 4 pages with 3 copies gives 0.2 × 4 × 3 =
															// 2.4.
															fileList2
																	.get(pos)
																	.setMoney(
																			0.2f
																					* countPage(
																							fileList2
																									.get(pos)
																									.getPrintSet(),
																							fileList2
																									.get(pos)
																									.getPageNum())
																					* fileList2
																							.get(pos)
																							.getPrintNumbers());
															// Keeps moneys in step with the edited item so that
															// the total summed during binding reflects the
															// change.
															moneys.set(
																	pos,
																	fileList2
																			.get(pos)
																			.getMoney());
															adapter.notifyDataSetChanged();
														} else if (!"".equals(alertDialog
																.getText())) {
															ToastUtil
																	.showShortToast("输入的格式有误！");
														}
													}
												});
										alertDialog.show();
									}
								});
						holder.edts
						.get(0)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										final EditAlertDialog alertDialog = new EditAlertDialog(
												mContext);
										alertDialog.builder();
										alertDialog.setTitle("输入打印份数");
										alertDialog.setNegativeButton(
												"确认",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// Integer.valueOf throws on non-numeric text such as
														// "two", which lands in the catch and shows the
														// input-error toast without changing the item.
														try {
															if (!"".equals(alertDialog
																	.getText())) {
																fileList2
																		.get(pos)
																		.setPrintNumbers(
																				Integer.valueOf(alertDialog
																						.getText()));
																// Same price formula as for the range edit, using
																// the new copy count with the file's current print
																// range.
																fileList2
																		.get(pos)
																		.setMoney(
																				fileList2
																						.get(pos)
																						.getPrintNumbers()
																						* (0.2f
																						* countPage(
																								fileList2
																										.get(pos)
																										.getPrintSet(),
																								fileList2
																										.get(pos)
																										.getPageNum())));
																moneys.set(
																		pos,
																		fileList2
																				.get(pos)
																				.getMoney());
																adapter.notifyDataSetChanged();
															} else if ("".equals(alertDialog
																	.getText())) {
															}
														} catch (Exception e) {
															ToastUtil
																	.showShortToast("输入有误！");
														}
													}
												});
										alertDialog.show();
									}
								});
						float money = 0;
						// Recomputed on every row bind by summing moneys over fileList2's size, so
						// the label follows each edit once notifyDataSetChanged rebinds the rows.
						for (int i = 0; i < fileList2.size(); i++) {
							money += moneys.get(i);
						}
						totalMoney.setText(df.format(money) + "元");
					}
				}, R.layout.activity_notpaid_detail_item);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchanged order skips the server round trip.
				if (checkWhetherModify()) {
					// One entry per remaining file with its attachment id, range, copy count and
					// page count; a JSONException on one item drops only that item.
					final JSONArray jsonArray = new JSONArray();
					for (FileItem fileItem : fileList2) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("_attachmentId",
									fileItem.getAttachmentId());
							jsonObject.put("printSet", fileItem.getPrintSet());
							jsonObject.put("printNumbers",
									fileItem.getPrintNumbers());
							jsonObject.put("filenumber", fileItem.getPageNum());
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					send(new BaseThreadCallBack() {

						@Override
						public String sendData() throws Exception {
							// The array is wrapped in an object under "files" and sent as a string
							// form parameter together with the business id.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("files", jsonArray);
							params.clear();
							params.put("files", jsonObject.toString());
							params.put("businessid", businessid);
							String result = HttpUtil
									.post("https://203.0.113.10/index.php?r=mobile/android/editOrder",
											params);
							return result;
						}

						@Override
						public void handleSuccess(String result)
								throws Exception {
							if (result.length() > 0) {
								// Keeps only the text from the first "{" to the last "}", so any
								// characters the server sends around the JSON object are dropped
								// before parsing.
								String s = result.substring(
										result.indexOf("{"),
										result.lastIndexOf("}") + 1);
								JSONObject jsonObject = new JSONObject(s);
								if ("200".equals(jsonObject
										.getString("resultCode"))) {
									// After an edit, the amount to pay comes from the server's
									// reply rather than from the local moneys sum.
									float money = Float.valueOf(jsonObject
											.getString("paidMoney"));
									selectPay(money, NotpaidOrderDetail.this);
								}
							}
						}

						@Override
						public void handleError(String errorMessage) {

						}

						@Override
						public void handleEmpty() {

						}
					});
				} else {
					// With no edits, the per-file prices loaded from the server are summed and
					// paid directly.
					float money = 0;
					for (float m : moneys) {
						money += m;
					}
					selectPay(money, NotpaidOrderDetail.this);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the order and discards edits
		// that were never sent.
		send(new BaseThreadCallBack() {

			@Override
			public void handleSuccess(String result) throws Exception {
				if (result.length() > 0) {
					String s = result.substring(result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					JSONObject jsonObject = new JSONObject(s);

					if ("200".equals(jsonObject.getString("resultCode"))) {
						float total = 0;
						// Cleared first so repeated reloads don't append duplicates; moneys,
						// fileList1 and fileList2 are then refilled in lockstep, one entry per
						// file.
						moneys.clear();
						fileList1.clear();
						fileList2.clear();
						JSONArray jsonArray = jsonObject
								.getJSONArray("fileList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray
									.getJSONObject(i);
							String filename = jsonObject2
									.getString("filename");
							final int pages = jsonObject2.getInt("filenum");
							String printSet = jsonObject2.getString("printSet");
							float money = Float.valueOf(jsonObject2
									.getString("paidMoney"));
							total += money;
							moneys.add(money);
							int printNumbers = Integer.valueOf(jsonObject2
									.getString("copy"));
							final FileItem fileItem = new FileItem();
							// Two separate objects with equal values, so editing the fileList2
							// copy leaves the fileList1 baseline intact for checkWhetherModify.
							final FileItem fileItem2 = new FileItem();
							fileItem.setPrintNumbers(printNumbers);
							fileItem.setFilename(filename);
							fileItem.setPageNum(pages);
							fileItem.setPrintSet(printSet);
							fileItem.setMoney(money);
							fileItem.setAttachmentId(Integer
									.valueOf(jsonObject2.getString("fileId")));
							fileItem2.setPrintNumbers(printNumbers);
							fileItem2.setFilename(filename);
							fileItem2.setPageNum(pages);
							fileItem2.setPrintSet(printSet);
							fileItem2.setMoney(money);
							fileItem2.setAttachmentId(Integer
									.valueOf(jsonObject2.getString("fileId")));
							fileList1.add(fileItem);
							fileList2.add(fileItem2);
						}
						totalMoney.setText(df.format(total) + "元");
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						loading.setVisibility(View.GONE);
						animationDrawable.stop();
						listView.setVisibility(View.VISIBLE);

					} else {
						// On any result other than "200" the server's description is shown and the
						// animation stops, but the list stays invisible.
						ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
						loading.setVisibility(View.GONE);
						animationDrawable.stop();
					}
				}
			}

			@Override
			public void handleError(String errorMessage) {

			}

			@Override
			public String sendData() throws Exception {
				params.clear();
				params.put("businessid", businessid);
				String result = HttpUtil
						.post("https://203.0.113.10/index.php?r=mobile/android/orderDetail",
								params);
				return result;
			}

			@Override
			public void handleEmpty() {

			}
		});
	}

	private void showPopupWindow(View anchor, int attachmentId, final int position) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(this);
		final int pos = position;
		contentView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes from fileList2 and moneys at the same index to keep them
						// aligned; fileList1 keeps its size, so checkWhetherModify reports a
						// change afterwards.
						fileList2.remove(pos);
						moneys.remove(pos);
						popupWindow.dismiss();
						adapter.notifyDataSetChanged();
					}
				});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		popupWindow.setContentView(contentView);
		// Drops down below the anchor, shifted 100 pixels to the right.
		popupWindow.showAsDropDown(anchor, 100, 0);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 表示继续传递，如果为true，则表示不会继续传递，应该设置为false
			}
		});
	}

	private boolean checkWhetherModify() {
		// A size difference, as after a deletion, counts as a change without further checks.
		if (fileList1.size() == fileList2.size()) {
			for (int i = 0; i < fileList1.size(); i++) {
				// Only copy count and print range are compared, not money, since money is derived
				// from them; e.g. a baseline of 2 copies against an edited 3 copies returns true
				// at that index.
				if (fileList1.get(i).getPrintNumbers() != fileList2.get(i)
						.getPrintNumbers()) {
					return true;
				} else if (!fileList1.get(i).getPrintSet()
						.equals(fileList2.get(i).getPrintSet())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
}
