/*
 * Adapter that fills each row of a host list with the host's user name, its IP address as text and
 * a head picture. Rows are reused through a ViewHolder kept as the view's tag. The picture is
 * looked up in the application's g_headMap by the host's headImage key, and head_01 is used when
 * there is no key or the lookup fails.
 */
package com.telrafen.display.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrafen.R;
import com.telrafen.common.HostInformation;

import java.util.List;

public class ChoiceScreenInteractUserAdpter extends ArrayAdapter<HostInformation> {

private IpmsgApplication m_ipmsgApp;
	
	private HostInformation m_HostInformation = null;

	public ChoiceScreenInteractUserAdpter(Context context, int textViewResourceId,
			List<HostInformation> objects) {
		super(context, textViewResourceId, objects);
		// The context must be an Activity, because its Application is cast to IpmsgApplication so
		// getView can reach g_headMap.
		m_ipmsgApp = (IpmsgApplication) ((Activity)context).getApplication();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		m_HostInformation = getItem(position);
		
		// Only a fresh row inflates the layout and finds its views; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.choicescreeninteractuseritem, null);
			viewHolder = new ViewHolder();
			viewHolder.userName = convertView.findViewById(R.id.textv_username);
			viewHolder.imageVHead = convertView.findViewById(R.id.imagev_head);
			viewHolder.ipTextView = convertView.findViewById(R.id.textv_userip);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.userName.setText(m_HostInformation.pszUserName);
		viewHolder.ipTextView.setText(m_HostInformation.IpAddr.netAddr.getHostAddress());
		if(m_HostInformation.headImage != null){
			// Any exception from the lookup, such as a key missing from g_headMap, falls back to
			// head_01.
			try{
				viewHolder.imageVHead.setImageResource(m_ipmsgApp.g_headMap.get(m_HostInformation.headImage));
			}catch(Exception e){
				viewHolder.imageVHead.setImageResource(R.drawable.head_01);
			}
		}else{
			viewHolder.imageVHead.setImageResource(R.drawable.head_01);
		}
		
		return convertView;
	}
	
	
	
	private class ViewHolder{
		TextView userName;
		ImageView imageVHead;
		TextView ipTextView;
	}
}
