/*
 * Lists the user's orders. Each row shows the order number, creation time, the match's teams,
 * league title, time and full venue, plus a state label and a button. Tapping the button opens
 * OrderDetailsActivity with the order's id as the "id" extra. Rows whose order state is 5 are
 * collapsed with View.GONE rather than left out, so getCount still counts them.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.OrderDetailsActivity;
import com.evvazo.longzhidui.bean.GameList;
import com.evvazo.longzhidui.bean.Order;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; a null list counts as empty.
	 */
	List<Order> mOrders;

	public OrderListAdapter(Context ctx, List<Order> orders) {
		this.mContext = ctx;
		this.mOrders = orders;
	}

	@Override
	public int getCount() {
		return mOrders == null ? 0 : mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_item, null);

			hodler.orderNo = (TextView) convertView.findViewById(R.id.order_id);
			hodler.orderTime = (TextView) convertView
					.findViewById(R.id.create_time);
			hodler.vsTeam = (TextView) convertView.findViewById(R.id.vs_team);
			hodler.league = (TextView) convertView
					.findViewById(R.id.league_match);
			hodler.gameTime = (TextView) convertView
					.findViewById(R.id.game_time);
			hodler.address = (TextView) convertView.findViewById(R.id.location);
			hodler.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			hodler.stateBtn = (Button) convertView.findViewById(R.id.state_btn);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		final Order order = mOrders.get(position);
		// A cancelled order (state 5) is not shown: its row is hidden.
		if(order.state == 5) {
			convertView.setVisibility(View.GONE);
		} else {
			// A recycled row may have been hidden for an earlier order, so visibility is set back
			// explicitly before binding.
			convertView.setVisibility(View.VISIBLE);
			// The listener is set on each bind, so the order it captures is the one this row
			// currently shows.
			hodler.stateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							OrderDetailsActivity.class);
					intent.putExtra("id", order.id);
					mContext.startActivity(intent);
				}
			});

			// State 1 means unpaid, and the button reads "go pay". States 2 (paid), 3 (shipped)
			// and 4 (tickets exchanged) all read "go view". In every case the button opens the
			// same details screen.
			switch (order.state) {
			case 1:
				hodler.stateBtn.setText("去付款");
				hodler.orderState.setText("未付款");
				break;
			case 2:
				hodler.stateBtn.setText("去查看");
				hodler.orderState.setText("已付款");
				break;
			case 3:
				hodler.stateBtn.setText("去查看");
				hodler.orderState.setText("已发货");
				break;
			case 4:
				hodler.stateBtn.setText("去查看");
				hodler.orderState.setText("已换票");
				break;
			}

			// The order's match must not be null, because its fields fill the team, league, time
			// and location lines.
			GameList.Game match = order.match;
			hodler.orderNo.setText("订单号：" + order.orderNo);
			hodler.orderTime.setText(order.createDateStr);
			hodler.vsTeam.setText("队伍：" + match.mainTeamTitle + " VS "
					+ match.guestTeamTitle);
			hodler.league.setText(match.title);
			hodler.gameTime.setText("时间：" + match.matchTime);
			// Province, city, area and street address are joined with no separator between them.
			hodler.address.setText("地点：" + match.province + match.city
					+ match.area + match.address);
		}

		return convertView;
	}

	class ViewHodler {
		TextView orderNo;
		TextView orderTime;
		TextView orderState;
		TextView vsTeam;
		TextView league;
		TextView gameTime;
		TextView address;
		Button stateBtn;
	}

}
