/*
 * Inflates fragement_check_update and fills three text views with the values stored under
 * "username", "phone" and "schoolname". It sets no listeners and makes no network calls.
 */
package cn.edu.brarador.cqutprint.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.util.LogUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;

public class CheckUpdateFragement extends BaseFragement {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from the XML are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragement_check_update,null,false);
		TextView tvUsername = (TextView) view.findViewById(R.id.tvUsername);
		TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		TextView tvSchool = (TextView) view.findViewById(R.id.tvSchool);
		tvUsername.setText(SharedPreferencesUtil.getString("username"));
		tvPhone.setText(SharedPreferencesUtil.getString("phone"));
		tvSchool.setText(SharedPreferencesUtil.getString("schoolname"));
		LogUtil.error("InfoFragement");
		return view;

	}



}
