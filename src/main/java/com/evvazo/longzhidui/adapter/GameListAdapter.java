/*
 * Lists matches, one row per GameList.Game. Each row shows both teams' logos and names, the match
 * time and a ticket-sale label. Rows are recycled through a ViewHolder held in the view tag, and
 * the logos are fetched through the shared ImageLoader.
 */
package com.evvazo.longzhidui.adapter;

import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.GameList;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

	private Context mContext;
	List<GameList.Game> mList;
	
	public GameListAdapter(Context ctx, List<GameList.Game> list) {
		this.mContext = ctx;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 
				: mList.size();
	}

	/**
	 * Returns the position itself, not the Game at that position.
	 */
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
		ViewHolder hodler;
		if(convertView == null) {
			hodler = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.game_list_item, null);
			
			hodler.teamImg1 = (ImageView) convertView.findViewById(R.id.teamImg1);
			hodler.teamImg2 = (ImageView) convertView.findViewById(R.id.teamImg2);
			
			hodler.teamName1 = (TextView) convertView.findViewById(R.id.teamName1);
			hodler.teamName2 = (TextView) convertView.findViewById(R.id.teamName2);
			
			hodler.ticketState = (TextView) convertView.findViewById(R.id.ticket_state);
			hodler.time = (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		
		GameList.Game game = mList.get(position);
		// Logo values that already start with http are used as they are; any other value is
		// appended to AsyncHttpRequestUtils.HEAD_URL. Both logo fields must be non-null, because
		// startsWith is called on them.
		String url1 = game.mainTeamImg.startsWith("http") ? game.mainTeamImg :
			AsyncHttpRequestUtils.HEAD_URL + game.mainTeamImg;
		ImageLoader.getInstance().displayImage(url1, hodler.teamImg1);
		
		String url2 = game.guestTeamImg.startsWith("http") ? game.guestTeamImg : 
			AsyncHttpRequestUtils.HEAD_URL + game.guestTeamImg;
		ImageLoader.getInstance().displayImage(url2, hodler.teamImg2);
		
		// Maps the sale-state code to a label: -1 is pre-sale warm-up, 0 is on sale, 1 is sales
		// stopped and 2 is sold out. Any other code leaves whatever label text the row already
		// had.
		switch(game.ticketState) {
		case -1:
			hodler.ticketState.setText("预热");
			break;
		case 0:
			hodler.ticketState.setText("售票中");
			break;
		case 1:
			hodler.ticketState.setText("停止售票");
			break;
		case 2:
			hodler.ticketState.setText("已售罄");
			break;
		}
		hodler.teamName1.setText(game.mainTeamTitle);
		hodler.teamName2.setText(game.guestTeamTitle);
		hodler.time.setText(game.matchTime);
		return convertView;
	}

	class ViewHolder {
		ImageView teamImg1;
		ImageView teamImg2;
		TextView teamName1;
		TextView teamName2;
		TextView ticketState;
		TextView time;
	}
}
