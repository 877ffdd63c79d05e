/*
 * Turns a list of items into list rows, with the binding done by caller code. When a row is first
 * inflated, it collects numbered child views into a ViewHolder, looked up by resource names such
 * as imageView1, imageView2 and so on. The kinds are searched in a fixed order: images, text
 * views, buttons, radio buttons, check boxes, edit texts, then plain views. The holder is stored
 * as the row's tag, and recycled rows reuse it without a new search. Binding is handed to an
 * ItemHandleCallBack, which gets the holder, the item and its position.
 */
package cn.edu.brarador.cqutprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通用Adapter，按编号查找item中的控件
 * 
 */
public class BeanAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Every constructor replaces this with the caller's list, and the field keeps that list by
	 * reference. Callers change their list and then call refresh.
	 */
	private List data = new ArrayList();

	private ItemHandleCallBack handle = null;
	private Context context;
	/**
	 * The layout id inflated for each new row. It stays null with the two-argument and
	 * handler-only constructors.
	 */
	private Integer itemResource;

	public BeanAdapter(Context context, List data) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	public BeanAdapter(Context context, List data, ItemHandleCallBack handle,
			Integer itemResource) {
		// Chains through the handler constructor to the base one, so the inflater, context and
		// handler are all set before itemResource.
		this(context, data, handle);
		this.itemResource = itemResource;
	}

	public BeanAdapter(Context context, List data, Integer itemResource) {
		this(context, data);
		this.itemResource = itemResource;
	}

	public BeanAdapter(Context context, List data, ItemHandleCallBack handler) {
		this(context, data);
		this.handle = handler;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids follow the position rather than the item.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null) {
			if (itemResource == null) {
				view = inflater.inflate(0, null);
			} else {
				view = inflater.inflate(itemResource, null);
			}
			holder = new ViewHolder();

			// 依次收集imageView1、imageView2...直到找不到为止，其余控件类型同理
			for (int i = 1; true; i++) {
				ImageView iv = (ImageView) view.findViewById(getId("imageView"
						+ i));
				holder.ivs.add(iv);
				if (iv == null) {
					for (int j = 1; true; j++) {
						TextView tv = (TextView) view.findViewById(getId("textView"
								+ j));
						holder.tvs.add(tv);
						if (tv == null) {
							for (int k = 1; true; k++) {
								Button b = (Button) view.findViewById(getId("button"
										+ k));
								holder.btns.add(b);
								if (b == null) {
									for (int l = 1; true; l++) {
										RadioButton rb = (RadioButton) view.findViewById(getId("radioButton"
												+ l));
										holder.rbs.add(rb);
										if (rb == null) {
											for (int m = 1; true; m++) {
												CheckBox cb = (CheckBox) view.findViewById(getId("checkBox"
														+ m));
												holder.cbs.add(cb);
												if (cb == null) {
													for (int n = 1; true; n++) {
														EditText edt = (EditText) view.findViewById(getId("editText"
																+ n));
														holder.edts.add(edt);
														if (edt == null) {
															for (int o = 1; true; o++) {
																View vv = (View) view.findViewById(getId("view"
																		+ o));
																holder.views.add(vv);
																if (vv != null) {
																} else {
																	break;
																}
															}
															break;
														}
													}
													break;
												}
											}
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
					break;
				}
			}

			// Keeping the holder in the tag lets recycled rows skip the whole name search.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Object item = data.get(position);
		// Runs for both new and recycled rows. The callback must set every widget it uses, or a
		// recycled row keeps the values of its earlier item.
		if (handle != null)
			handle.handle(holder, item, position);
		return view;
	}

	public interface ItemHandleCallBack {
		/**
		 * item数据处理
		 */
		public abstract void handle(ViewHolder holder, Object data,
				int position);
	}

	/**
	 * Index i of each list holds the widget whose name ends in i + 1, followed by one trailing
	 * null.
	 */
	public class ViewHolder {
		public List<ImageView> ivs = new ArrayList<ImageView>();
		public List<TextView> tvs = new ArrayList<TextView>();
		public List<Button> btns = new ArrayList<Button>();
		public List<RadioButton> rbs = new ArrayList<RadioButton>();
		public List<CheckBox> cbs = new ArrayList<CheckBox>();
		public List<EditText> edts = new ArrayList<EditText>();
		public List<View> views = new ArrayList<View>();

	}

	/**
	 * Resolves an id by name at run time in the app's own package. getIdentifier returns 0 when no
	 * resource has that name.
	 */
	private int getId(String idName) {
		return context.getResources().getIdentifier(idName, "id",
				context.getPackageName());
	}

}
