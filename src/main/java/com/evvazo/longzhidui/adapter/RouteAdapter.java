/*
 * Feeds a grid of seat routes, with each cell showing the title, price and remaining count. It
 * tracks one selected cell in currentPosition, where -1 means none. A tap on a cell with tickets
 * left makes it the selection, tells the registered OnItemClickListener, then calls
 * notifyDataSetChanged so every cell redraws its background. Callers read or change the selection
 * through getCurrentPosition, setCurrentPosition and getCurrenttItem.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.SeatRouteList;

import java.util.List;

public class RouteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SeatRouteList.SeatRoute> list;
	/**
	 * Index of the selected cell. It starts at -1, meaning no cell is selected.
	 */
	private int currentPosition = -1;
	public OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(SeatRouteList.SeatRoute seat, int position);
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Needs a selection first: while currentPosition is -1 or past the end of the list, list.get
	 * throws IndexOutOfBoundsException.
	 */
	public SeatRouteList.SeatRoute getCurrenttItem() {
		return list == null ? null : list.get(currentPosition);
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	public RouteAdapter(List<SeatRouteList.SeatRoute> list, Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	/**
	 * Does not call notifyDataSetChanged, so the new selection only appears when the grid next
	 * redraws.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.seat_gridview_item, null);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.seat = (TextView) convertView.findViewById(R.id.seat);
			holder.count = (TextView) convertView.findViewById(R.id.count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SeatRouteList.SeatRoute seatRoute = list.get(position);
		// A cell with no tickets takes the unavailable background even if it is the selected
		// index. Among the other cells, only currentPosition gets the focused background.
		if (seatRoute.ticketCount == 0) {
			convertView.setBackgroundResource(R.drawable.bg_seat_inavailable);
		} else if(position == currentPosition) {
			convertView.setBackgroundResource(R.drawable.bg_seat_focused);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_seat_normal);
		}
		holder.seat.setText(seatRoute.title);
		holder.money.setText("¥" + seatRoute.price);
		holder.count.setText((seatRoute.ticketCount + "个"));
		// 为每个view设置点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on a sold-out cell does nothing, so touch can never make it the selection.
				if (seatRoute.ticketCount == 0) {
					return;
				}
				currentPosition = position;
				if (itemClickListener != null) {
					itemClickListener.onItemClick(seatRoute, position);
				}
				// Redraws every cell so the earlier selection loses its focused background. For
				// example, selecting 3 after 1 leaves cell 1 normal and cell 3 focused.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView seat;
		public TextView count;
		public TextView money;
	}
}
