/*
 * Shows the files of one order. onCreate reads the businessid and orderID extras, starts the
 * loading animation, builds an adapter over fileList2 and posts businessid to the order detail
 * request. On a "200" reply, each fileList entry becomes a FileItem with name, page count, print
 * settings, copies, price and file id. The list is then attached and shown, and each price is also
 * kept in moneys.
 */
package cn.edu.brarador.cqutprint.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.api.domain.FileItem;
import cn.edu.brarador.cqutprint.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class NotPrintOrderDetailActivity extends BaseActivity {
	private List<FileItem> fileList2 = new ArrayList<FileItem>();
	private List<Float> moneys = new ArrayList<Float>();
	private BeanAdapter adapter;
	private ImageView loading;
	private ListView listView;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The businessid extra is read as a string and parsed to an int; a missing or
			// non-numeric value throws here.
			businessid = Integer.valueOf(getIntent().getStringExtra(
					"businessid"));
			orderID = getIntent().getStringExtra("orderID");
		}
		setContentView(R.layout.activity_notprint_detail);
		setBackButton();
		setTitleMessage("订单详情");
		listView.setVisibility(View.INVISIBLE);
		loading.setBackgroundResource(R.drawable.shalou_loading_anim);
		animationDrawable = (AnimationDrawable) loading.getBackground();
		animationDrawable.start();

		// 设置listView适配器
		adapter = new BeanAdapter(
				mContext,
				fileList2,
				new BeanAdapter.ItemHandleCallBack() {
					@Override
					public void handle(
							final BeanAdapter.ViewHolder holder,
							Object item,
							final int pos) {
						// Binds one file row: name, type icon, page count, print settings,
						// formatted price and copy count.
						FileItem fileItem = (FileItem) item;
						String name = fileItem
								.getFilename();
						holder.tvs.get(0)
								.setText(name);
						int iconResourceId = 0;
						// The extension is the text after the last dot, so "report.docx" gives
						// "docx". A name with no dot uses the whole name. doc and docx pick the
						// Word icon, pdf the PDF icon, and anything else leaves 0, which sets no
						// image.
						String ext = name.substring(name
								.lastIndexOf(".") + 1);
						if (TextUtils.equals(ext,
								"doc")
								|| TextUtils.equals(ext,
										"docx")) {
							iconResourceId = R.drawable.ic_word;
						} else if (TextUtils.equals(
								ext, "pdf")) {
							iconResourceId = R.drawable.ic_pdf;
						}
						holder.ivs.get(0)
								.setImageResource(
										iconResourceId);
						holder.tvs
								.get(1)
								.setText(
										"总页数："
												+ fileItem
														.getPageNum());
						holder.tvs
								.get(2)
								.setText(
										fileItem.getPrintSet());
						holder.tvs
								.get(3)
								.setText(
										df.format(
												fileItem.getMoney())
												+ "元");
						// The copy count is turned into text with + "" because setText with a bare
						// int would be read as a resource id.
						holder.edts
								.get(0)
								.setText(
										fileItem.getPrintNumbers()
												+ "");
					}
				}, R.layout.activity_notprint_detail_item);

		// 请求订单详情列表
		send(new BaseThreadCallBack() {
			@Override
			public String sendData() throws Exception {
				// 向服务器传递订单businessID
				params.clear();
				params.put("businessid", businessid);
				return HttpUtil
						.post("http://203.0.113.1/index.php?r=mobile/android/orderDetail", params);
			}

			@Override
			public void handleSuccess(String result)
					throws Exception {
				if (result.length() > 0) {
					// The reply is cut to its outer JSON object before parsing.
					result = result.substring(
							result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					JSONObject jsonObject = new JSONObject(
							result);
					String resultCode = jsonObject
							.getString("resultCode");
					if ("200".equals(resultCode)) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("fileList");
						for (int i = 0; i < jsonArray
								.length(); i++) {
							// 批量添加订单详情
							JSONObject jsonObject2 = jsonArray
									.getJSONObject(i);
							String filename2 = jsonObject2
									.getString("filename");
							int filenum = jsonObject2
									.getInt("filenum");
							String printSet = jsonObject2
									.getString("printSet");
							// paidMoney, copy and fileId arrive as strings and are parsed; filenum
							// is read directly as a JSON int.
							float price = Float
									.valueOf(jsonObject2
											.getString("paidMoney"));
							moneys.add(price);
							int copy = Integer
									.valueOf(jsonObject2
											.getString("copy"));
							FileItem fileItem2 = new FileItem();
							fileItem2
									.setPrintNumbers(copy);
							fileItem2
									.setFilename(filename2);
							fileItem2
									.setPageNum(filenum);
							fileItem2
									.setPrintSet(printSet);
							fileItem2.setMoney(price);
							fileItem2
									.setAttachmentId(Integer.valueOf(jsonObject2
											.getString("fileId")));
							fileList2.add(fileItem2);

						}
						// The adapter is attached only after fileList2 is filled, and then the
						// loading image is swapped for the list.
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						loading.setVisibility(View.GONE);
						animationDrawable
								.stop();
						listView.setVisibility(View.VISIBLE);
					} else {
						// On a non-200 code the server's resultDescription is shown and the list
						// stays hidden.
						showShortToast(jsonObject.getString("resultDescription"));
						loading.setVisibility(View.GONE);
						animationDrawable.stop();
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

	}
}
