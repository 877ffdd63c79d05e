/*
 * Shows chat messages stored as maps that hold "content" and "time" entries. It inflates
 * layout_chat_message for each new row and caches that row's two text views in a tagged
 * ViewHolder, so recycled rows skip the lookups.
 */
package cn.edu.brarador.cqutprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;

import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {
	private List<Map<String, Object>> mListChatMessage;
	private LayoutInflater mInflater;


	public ChatMessageAdapter(Context context,
			List<Map<String, Object>> listChatMessage) {
		mListChatMessage = listChatMessage;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mListChatMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return mListChatMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout_chat_message, null);
			viewHolder.tvContentShow = (TextView) convertView.findViewById(R.id.tvContentShow);
			viewHolder.tvTimeShow = (TextView) convertView.findViewById(R.id.tvTimeShow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each map must hold non-null "content" and "time" values. A missing key makes toString
		// throw a NullPointerException while the row is being built.
		String content = mListChatMessage.get(position).get("content").toString();
		String time = mListChatMessage.get(position).get("time").toString();
		viewHolder.tvContentShow.setText(mListChatMessage.get(position).get("content").toString());
		viewHolder.tvTimeShow.setText(mListChatMessage.get(position).get("time").toString());
		return convertView;
	}



	/**
	 * Keeps the row's two text views, found once at inflation.
	 */
	class ViewHolder {
		TextView tvContentShow;
		TextView tvTimeShow;
	}
}
