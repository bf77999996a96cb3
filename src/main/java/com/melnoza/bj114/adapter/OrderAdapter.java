/*
 * Shows the user's appointment orders in a ListView and turns each row's status control and rebook
 * link into navigation. getView compares the slot's cut-off time with the current clock to pick
 * one of four states: commented, awaiting comment, cancelled or awaiting visit. The same cut-off
 * decides what a status tap does: a past slot without a comment opens CommentActivity, and a
 * future slot opens OrderDetailActivity. The rebook link opens either a doctor page or a
 * department's duty schedule, depending on the order's type flag.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.CommentActivity;
import com.melnoza.bj114.activity.DoctorDetailActivity;
import com.melnoza.bj114.activity.DutySourcesActivity;
import com.melnoza.bj114.activity.OrderDetailActivity;
import com.melnoza.bj114.activity.YuyueActivity;
import com.melnoza.bj114.bean.Order;
import com.melnoza.bj114.bean.OtherResult;
import com.melnoza.bj114.utils.Utils;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<Order> mList;

    public OrderAdapter(Context context, List<Order> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);
            holder = new ViewHolder();
            holder.hospitalTv = (TextView) convertView.findViewById(R.id.hospital_tv);
            holder.departmentTv = (TextView) convertView.findViewById(R.id.department_tv);
            holder.patientTv = (TextView) convertView.findViewById(R.id.patient_tv);
            holder.dutyTv = (TextView) convertView.findViewById(R.id.duty_tv);
            holder.stateBtn = (TextView) convertView.findViewById(R.id.btn_status);
            holder.againstTv = (TextView) convertView.findViewById(R.id.againstTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listeners below can capture this row's order; each
        // bind installs new listeners, replacing any left on a recycled row.
        final Order order = mList.get(position);
        holder.patientTv.setText("就诊人：" + order.getPatientName() + "      预约号：" + order.getRecognitionCode());
        holder.hospitalTv.setText(order.getHospitalName());
        holder.departmentTv.setText(order.getDepartmentName());
        // The duty line joins the date, the weekday that Utils.getWeekOfDate derives from the same
        // date string, and the morning or afternoon label.
        holder.dutyTv.setText(order.getDutyDate() + "    " + Utils.getWeekOfDate(order.getDutyDate()) + "    " + order.getAmpm());
        // setOnClickListener also marks the view clickable, so branches further down that disable
        // the button must call setClickable(false) after this point; the 评价 branch stays clickable
        // only because of this call.
        holder.stateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset from the duty date's midnight: 11:30 for morning slots, 18:00 otherwise
                long extraTimeMills = "上午".equals(order.getAmpm()) ? 41400000L : 64800000L;
                long orderTimeMills = Utils.stringToDate(order.getDutyDate()).getTime() + extraTimeMills;
                long nowTimeMills = new Date().getTime();
                // For a past slot only an order with commented equal to 0 reacts, so an already
                // rated order does nothing on tap; for a future slot the order's details open
                // whatever its cancel state.
                if (orderTimeMills < nowTimeMills) {
                    if (order.getCommented().equals(0)) {
                        pushActivity(order);
                    }
                } else {
                    cancelOrder(order);
                }
            }
        });
        holder.againstTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAgainst(order);
            }
        });
        // Repeats the click handler's cut-off so the label matches what a tap does. Example: an
        // afternoon slot viewed at 17:00 on its own date is still before 18:00, so it takes the
        // future branch.
        boolean canCancel = order.isCanCancel();
        long extraTimeMills = "上午".equals(order.getAmpm()) ? 41400000L : 64800000L;
        long orderTimeMills = Utils.stringToDate(order.getDutyDate()).getTime() + extraTimeMills;
        long nowTimeMills = new Date().getTime();
        if (orderTimeMills < nowTimeMills) {

            // Every branch sets the text, colour and background and the rebook link's visibility,
            // so a recycled row does not keep another order's look.
            if (order.getCommented().equals(1)) {
                holder.stateBtn.setBackgroundResource(R.drawable.yuyue_await_bg);
                holder.stateBtn.setClickable(false);
                holder.stateBtn.setText("已评价");
                holder.stateBtn.setTextColor(mContext.getResources().getColor(R.color.await_color));
            } else {
                holder.stateBtn.setText("评价");
                holder.stateBtn.setTextColor(mContext.getResources().getColor(R.color.comment_color));
                holder.stateBtn.setBackgroundResource(R.drawable.yuyue_btn_bg);
            }
            holder.againstTv.setVisibility(View.VISIBLE);
        } else {
            // Before the cut-off, an order that can no longer be cancelled is shown as cancelled
            // with rebooking offered; a cancellable one waits for its visit and hides the rebook
            // link.
            if (!canCancel) {
                holder.stateBtn.setBackgroundResource(R.drawable.yuyue_await_bg);
                holder.stateBtn.setText("已取消");
                holder.stateBtn.setTextColor(mContext.getResources().getColor(R.color.await_color));
                holder.stateBtn.setClickable(false);
                holder.againstTv.setVisibility(View.VISIBLE);
            } else {
                holder.stateBtn.setText("待就诊");
                holder.stateBtn.setClickable(true);
                holder.stateBtn.setBackgroundResource(R.drawable.yuyue_await_bg);
                holder.stateBtn.setTextColor(mContext.getResources().getColor(R.color.await_color));
                holder.againstTv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Makes no request itself: it only opens OrderDetailActivity with the order and an empty
     * "hidden" extra.
     */
    private void cancelOrder(Order order) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("hidden", "");
        mContext.startActivity(intent);
    }

    private void cancelAction(Order order, String is114) {
        final YuyueActivity yue = (YuyueActivity) mContext;
        yue.dialog.show();
        RequestParams params = new RequestParams("https://api.example/cancelMyOrder");
        params.addBodyParameter("token", Utils.getToken());
        params.addBodyParameter("hospitalId", order.getHospitalId());
        params.addBodyParameter("orderId", order.getOrderId());
        params.addBodyParameter("is114", is114);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                OtherResult otherResult = JSON.parseObject(result, OtherResult.class);
                if (otherResult.getCode() == 1) {
                    Utils.showShortText(mContext, "取消成功");
                    yue.requestData();
                } else {
                    Toast.makeText(mContext, otherResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                yue.dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                yue.dialog.dismiss();
            }

            @Override
            public void onFinished() {
                yue.dialog.dismiss();
            }
        });
    }

    /**
     * Opens CommentActivity for the order; it is reached only from a past slot whose commented
     * value is 0.
     */
    private void pushActivity(Order order) {
        Intent intent = new Intent(mContext, CommentActivity.class);
        intent.putExtra("order", order);
        mContext.startActivity(intent);

    }

    /**
     * Orders flagged by getIs_gua_hao rebook on the doctor's page, keyed by docid sent as yid;
     * other orders rebook through the department's duty schedule, with the hospital ID sent as
     * both localHospitalId and hospitalId. IDs prefixed with "" travel as String extras.
     */
    private void orderAgainst(Order order) {
        if (order.getIs_gua_hao()) {
            Intent intent = new Intent(mContext, DoctorDetailActivity.class);
            intent.putExtra("yid", "" + order.getDocid());
            intent.putExtra("hospitalName", order.getHospitalName());
            intent.putExtra("departmentName", order.getDepartmentName());
            intent.putExtra("hospitalId", order.getHospitalId());
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, DutySourcesActivity.class);
            intent.putExtra("localHospitalId", "" + order.getHospitalId());
            intent.putExtra("hospitalId", "" + order.getHospitalId());
            intent.putExtra("departmentName", order.getDepartmentName());
            intent.putExtra("departmentId", "" + order.getDepartmentId());
            intent.putExtra("hospitalName", order.getHospitalName());
            mContext.startActivity(intent);
        }

    }

    /**
     * Caches the six row views; stateBtn is the status control and againstTv the rebook link.
     */
    class ViewHolder {
        TextView hospitalTv;
        TextView departmentTv;
        TextView patientTv;
        TextView dutyTv;
        TextView againstTv;
        TextView stateBtn;
    }
}
