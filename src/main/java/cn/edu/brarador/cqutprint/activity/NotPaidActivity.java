/*
 * Shows a list of print orders for one category, taken from the intent's "type" extra (0, 1 or 2),
 * which also sets the is_pay value sent to the server, the row icon and the title. onCreate starts
 * a loading animation, builds the adapter and posts the list request through send. On a "200"
 * result it fills list and a parallel isChecks list and shows the list. For types 0 and 2 the
 * title button switches between edit and delete modes through collapse, whose listener al flips
 * editSwitch when the slide ends. Tapping a row opens a detail screen with request code 1, and
 * onActivityResult drops the row whose business id comes back.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.domain.OrderInfo;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表（未支付、已支付、已打印）
 */
public class NotPaidActivity extends BaseActivity {
	/**
	 * Orders shown by the adapter; each index matches the same index in isChecks, so both lists
	 * must be added to and removed from together.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private ListView listView;
	private BeanAdapter adapter;
	private ImageView loading;
	private AnimationDrawable animationDrawable;
	private TextView tvRight;
	private boolean editSwitch = false;// false为编辑状态，true为删除状态
	private boolean startAnim = false;// 在动画播放过程中控制按钮的点击事件，防止误操作

	private List<Boolean> isChecks = new ArrayList<Boolean>();// 保存按钮的状态

	/**
	 * Order category from the intent: 0, 1 or 2, or -1 when the extra is missing or unknown. It
	 * decides the request parameter, the amount colour, whether the edit button appears and which
	 * detail screen opens.
	 */
	private int is_pay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the adapter callback can read it; it stays 0 for an unknown type, and a
		// resource id of 0 sets no icon.
		final int orderIcon;
		setContentView(R.layout.activity_notpaid);
		if (getIntent() != null) {// 根据未支付已支付已打印订单的请求进行相关设置
			switch (getIntent().getIntExtra("type", -1)) {
			case 0:
				orderIcon = R.drawable.notpaid64_64;
				is_pay = 0;
				setTitleMessage("未支付订单");// 未支付订单
				break;
			case 1:
				orderIcon = R.drawable.already_print64_64;
				is_pay = 1;
				setTitleMessage("已支付订单");// 已支付订单
				break;
			case 2:
				orderIcon = R.drawable.paid64_64;
				is_pay = 2;
				setTitleMessage("已打印订单");// 已打印订单
				break;
			default:
				orderIcon = 0;
				break;
			}
		} else {
			orderIcon = 0;
		}
		// Copy of is_pay captured for the request callback below.
		final int ispay = is_pay;
		// The list stays hidden behind the running loading animation until the order request
		// succeeds.
		listView.setVisibility(View.INVISIBLE);
		loading.setBackgroundResource(R.drawable.shalou_loading_anim);
		animationDrawable = (AnimationDrawable) loading.getBackground();
		animationDrawable.start();
		setBackButton();// 返回
		if (is_pay == 0 || is_pay == 2) {
			tvRight = (TextView) findViewById(R.id.tvRight);
			// 编辑按钮，未支付订单和已打印订单使用
			setTitleButton("编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks an animation as in progress so the transformation in collapse moves
					// the list; al clears the flag when the slide ends.
					startAnim = true;
					// editSwitch true means the checkboxes are already shown, so this click is a
					// delete request.
					if (editSwitch) {
						// 当所选按钮所对应的状态都是false时，则什么都不做
						boolean all = false;
						for (Boolean ischeck : isChecks) {
							if (ischeck) {
								all = true;
								break;
							}
						}
						// Nothing is checked: slide the checkboxes back and return to edit mode
						// without asking the server.
						if (!all) {
							tvRight.setText("编辑");
							collapse(listView, al);
							return;
						}
						// 删除订单
						final AlertDialog alertDialog = new AlertDialog(
								mContext);
						alertDialog.builder();
						alertDialog.setTitle("确认删除所选订单吗？");
						alertDialog.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						alertDialog.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								send(new BaseThreadCallBack() {
									@Override
									public String sendData() throws Exception {
										params.clear();
										// deleteIDs joins the checked business ids with commas;
										// for example, rows 0 and 2 checked with ids 11 and 13
										// give "11,13".
										params.put("businessid", deleteIDs());
										return HttpUtil
												.post("http://203.0.113.1/index.php?r=mobile/android/delOrder", params);
									}

									@Override
									public void handleSuccess(String result)
											throws Exception {
										if (result.length() > 0) {
											// The body is cut to the text from the first { to the
											// last }, so anything around the JSON object is
											// dropped before parsing.
											result = result
													.substring(
															result.indexOf("{"),
															result.lastIndexOf("}") + 1);
											JSONObject jsonObject = new JSONObject(
													result);
											String resultCode = jsonObject
													.getString("resultCode");
											if ("200".equals(resultCode)) {
												ToastUtil.showShortToast("删除成功");
												// Local rows are removed only after the server
												// answers 200. The remaining flags are then cleared
												// and the checkboxes are slid away.
												deleteOrderInfo();
												for (int i = 0; i < isChecks
														.size(); i++) {
													isChecks.set(i, false);
												}
												collapse(listView, al);
												tvRight.setText("编辑");
											}
										}
									}

									@Override
									public void handleError(String errorMessage) {
										ToastUtil.showShortToast("删除失败");
									}

									@Override
									public void handleEmpty() {
									}
								});
							}
						});
						alertDialog.show();
					} else {
						// Entering delete mode: the slide reveals the checkboxes, and al sets
						// editSwitch to true only when it finishes.
						tvRight.setText("删除");
						// 选定项出现复选框
						collapse(listView, al);
					}
				}
			});
		}
		adapter = new BeanAdapter(mContext, list,
				new BeanAdapter.ItemHandleCallBack() {
					@Override
					public void handle(
							final BeanAdapter.ViewHolder holder,
							Object item,
							final int pos) {
						// Binds one row: the icon for the type, the order id, the date, and the
						// amount coloured by type.
						holder.ivs
								.get(1)
								.setBackgroundResource(
										orderIcon);
						holder.tvs
								.get(0)
								.setText(
										list.get(
												pos)
												.getOrderId());
						holder.tvs
								.get(1)
								.setText(
										list.get(pos)
												.getDate());
						if (is_pay == 1) {
							holder.tvs
									.get(2)
									.setTextColor(
											getResources()
													.getColor(
															R.color.theme));
						} else if (is_pay == 2) {
							holder.tvs
									.get(2)
									.setTextColor(
											getResources()
													.getColor(
															R.color.green));
						}
						holder.tvs
								.get(2)
								.setText(
										list.get(
												pos)
												.getMoney()
												+ "元");
						// Requires one flag per row in isChecks, which the list request keeps by
						// adding a false flag for each order.
						if (isChecks.get(pos)) {
							holder.ivs.get(0)
									.setImageResource(R.drawable.btn_select_yellow);
						} else {
							holder.ivs.get(0)
									.setImageResource(R.drawable.image_uncheck);
						}
						holder.ivs
								.get(0)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												// Toggling the flag redraws the rows, so the
												// checkbox image follows the new state.
												if (isChecks
														.get(pos)) {
													isChecks.set(
															pos,
															false);
												} else {
													isChecks.set(
															pos,
															true);
												}
												adapter.notifyDataSetChanged();
											}
										});
						// Only paid orders show the extra view holding the order's code.
						if (is_pay == 1) {
							holder.views
									.get(0)
									.setVisibility(
											View.VISIBLE);
							holder.tvs
									.get(3)
									.setText(
											list.get(
													pos)
													.getCode());
						}
					}
				}, R.layout.activity_notpaid_item);
		send(new BaseThreadCallBack() {
			@Override
			public String sendData() throws Exception {
				params.clear();
				// ispay selects which category of orders the server returns.
				params.put("ispay", ispay);
				return HttpUtil.post("http://203.0.113.1/index.php?r=mobile/android/orderList",
						params);
			}

			@Override
			public void handleSuccess(String result) throws Exception {
				if (result.length() > 0) {
					// Same trimming of the body to its outer JSON object as in the delete reply.
					result = result.substring(result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject
							.getString("resultCode");
					if ("200".equals(resultCode)) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("orderList");
						for (int i = 0; i < jsonArray
								.length(); i++) {
							JSONObject jsonObject2 = jsonArray
									.getJSONObject(i);
							OrderInfo orderInfo = new OrderInfo();
							orderInfo.setDate(jsonObject2
									.getString("placeOrdertime"));
							// paidMoney arrives as a string and is parsed to a float; a value that
							// is not a number throws out of handleSuccess.
							orderInfo.setMoney(Float
									.valueOf(jsonObject2
											.getString("paidMoney")));
							orderInfo.setOrderId(jsonObject2
									.getString("orderId"));
							orderInfo.setBusinessId(jsonObject2
									.getString("businessid"));
							// The code field is read only for paid orders, matching the row view
							// that shows it.
							if (is_pay == 1) {
								orderInfo.setCode(jsonObject2
										.getString("code"));
							}
							list.add(orderInfo);
						}
						// Adds one unchecked flag per loaded order, so isChecks has the same
						// length as list.
						for (int i = 0; i < list.size(); i++) {
							isChecks.add(false);
						}
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						loading.setVisibility(View.GONE);
						animationDrawable
								.stop();
						listView.setVisibility(View.VISIBLE);
					} else {
						// On a non-200 code the server's resultDescription is shown and the list
						// stays hidden.
						ToastUtil.showShortToast(jsonObject
								.getString("resultDescription"));
						loading.setVisibility(View.GONE);
						animationDrawable.stop();
					}
				}
			}

			@Override
			public void handleError(String errorMessage) {
				showShortToast("加载订单失败...");
				loading.setVisibility(View.GONE);
				animationDrawable.stop();
			}

			@Override
			public void handleEmpty() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Type 0 opens the unpaid detail. Types 1 and 2 open the print detail with type
				// extra 0 or 1, and the type 2 block replaces the intent built just before it. For
				// any other type the intent stays null and nothing opens.
				Intent intent = null;
				if (is_pay == 0) {
					intent = new Intent(mContext,
							NotpaidOrderDetail.class);
					intent.putExtra("businessid",
							list.get(arg2).getBusinessId());
					intent.putExtra("orderID", list.get(arg2).getOrderId());
				}
				if (is_pay == 1 || is_pay == 2) {
					intent = new Intent(mContext,
							NotPrintOrderDetailActivity.class);
					intent.putExtra("businessid",
							list.get(arg2).getBusinessId());
					intent.putExtra("orderID", list.get(arg2).getOrderId());
					intent.putExtra("type", 0);
				}
				if (is_pay == 2) {
					intent = new Intent(mContext,
							NotPrintOrderDetailActivity.class);
					intent.putExtra("businessid",
							list.get(arg2).getBusinessId());
					intent.putExtra("orderID", list.get(arg2).getOrderId());
					intent.putExtra("type", 1);
				}
				if (intent != null)
					startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页返回后移除对应的订单
		if (data == null || !(resultCode == 1) || !(requestCode == 1))
			return;
		// The detail screen returns an int businessid. Rows whose business id string parses to
		// that number are removed, together with their flags.
		int businessID = data.getIntExtra("businessid", -1);
		for (int i = 0; i < list.size(); i++) {
			if (Integer.valueOf(list.get(i).getBusinessId()) == businessID) {
				isChecks.remove(i);
				list.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 动画监听
	private final Animation.AnimationListener al = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// When the slide ends the mode flips and startAnim is cleared, so editSwitch changes after
		// the animation rather than on the click.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (editSwitch) {
				startAnim = false;
				editSwitch = false;
			} else {
				startAnim = false;
				editSwitch = true;
			}

		}
	};

	/**
	 * 列表项中选择框的动画
	 */
	private void collapse(final View view, Animation.AnimationListener al) {
		// originPadding is 35dp in pixels, rounded; at density 2.0 it is (int) 70.5 = 70.
		float density = mContext.getResources().getDisplayMetrics().density;
		final int originPadding = (int) (35 * density + 0.5f);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// When leaving delete mode the left padding goes from 0 to -originPadding. When
				// entering it, the padding goes from -originPadding back to 0. With startAnim
				// false nothing moves. For example, halfway through at density 2 the padding is
				// -35.
				if (editSwitch && startAnim) {
					view.setPadding((int) (-originPadding * interpolatedTime),
							0, 0, 0);
					view.requestLayout();
					// Each frame also redraws the rows, so checkbox images stay in step with the
					// slide.
					adapter.notifyDataSetChanged();
				} else if (!editSwitch && startAnim) {
					view.setPadding((int) (-originPadding * (1 - interpolatedTime)),
							0, 0, 0);
					view.requestLayout();
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(300);
		if (al != null) {
			animation.setAnimationListener(al);
		}
		view.startAnimation(animation);
	}

	/**
	 * 获取要删除的ID
	 */
	public String deleteIDs() {
		String IDs = "";
		for (int i = 0; i < isChecks.size(); i++) {
			if (isChecks.get(i)) {
				IDs += list.get(i).getBusinessId() + ",";
			}
		}
		// Cuts the trailing comma. The click handler confirms at least one flag is set before this
		// runs, so IDs holds at least one id there.
		return IDs.substring(0, IDs.length() - 1);
	}

	/**
	 * 删除所选订单
	 */
	public void deleteOrderInfo() {
		for (int i = 0; i < isChecks.size(); i++) {
			if (isChecks.get(i)) {
				isChecks.remove(i);
				list.remove(i);
				// After a removal the index restarts at -1, so the next pass begins at 0 and no
				// row is skipped because of the shifted indices. For example, flags [true, true]
				// remove index 0 and then the new index 0.
				i = -1;
			}
		}
	}

}
