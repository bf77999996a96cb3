/*
 * Renders a doctor's evaluations as rows of reviewer name, answer date and text, reusing inflated
 * rows through a ViewHolder kept in the view tag. Null fields become display defaults: a missing
 * nickname shows 匿名, and a missing date or content shows empty. A name that
 * CommonUtils.isMobileNumber accepts is masked before display.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.BigDoctorDetailsEvaluateListInfo;
import com.melnoza.bj114.utils.CommonUtils;
import com.melnoza.bj114.utils.TimeUtils;

import java.util.List;

public class BigDoctorDetailsEvaluateListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<BigDoctorDetailsEvaluateListInfo> mList;
	/**
	 * Reassigned on every getView call; it only carries the holder of the row being bound.
	 */
	private ViewHolder holder;

	public BigDoctorDetailsEvaluateListAdapter(Context context, List<BigDoctorDetailsEvaluateListInfo> list)
	{
		super();
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_big_doctor_details_evaluate_item, null);

			holder = new ViewHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_view_big_doctor_details_evaluate_item_name);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_view_big_doctor_details_evaluate_item_time);
			holder.tvNote = (TextView)convertView.findViewById(R.id.tv_view_big_doctor_details_evaluate_item_note);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		BigDoctorDetailsEvaluateListInfo info = mList.get(position);
		String name;
		if (info.getNickname() != null) {
			name = info.getNickname();
		} else {
			name = "匿名";
		}
		if (CommonUtils.isMobileNumber(name)) {
			// Keeps the first four characters and appends seven asterisks, so an 11-digit number
			// shows its first four digits then *******. The name needs at least four characters or
			// substring throws.
			name = name.substring(0, 4) + "*******";
		}
		holder.tvName.setText(name);

		String answerTime;
		if (info.getAnswerdate() != null) {
			answerTime = info.getAnswerdate();
		} else {
			answerTime = "";
		}
		// a missing answer date leaves the time empty instead of failing to parse
		String createat = "";
		if (!answerTime.isEmpty()) {
			// The date string is read as a long timestamp; a non-numeric value throws
			// NumberFormatException here.
			createat = TimeUtils.getTime(Long.parseLong(answerTime), TimeUtils.DATE_TEMPLATE_DATE);
		}
		holder.tvTime.setText(createat);

		String content;
		if (info.getContent() != null) {
			content = info.getContent();
		} else {
			content = "";
		}
		holder.tvNote.setText(content);
		return convertView;
	}

	class ViewHolder
	{
		TextView tvName, tvTime, tvNote;
	}

}
