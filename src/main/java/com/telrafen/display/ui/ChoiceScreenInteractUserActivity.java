/*
 * Screen that lists remote hosts a screen image can be sent to, and starts the screen interaction
 * with the one tapped. onCreate reads the filePath extra, binds the views, then builds m_userList
 * from the service's userList. Only hosts that are not local, whose hex platformType is 0x2000 or
 * 0x2001 and whose version check fails are kept. The activity also joins the service's ehList, so
 * onAddOrModifyHostInfo keeps the list in step until onDestroy removes it. Tapping a row stores
 * the host in g_hostInforScreenInteract, calls screenInteract with Global.Screen.begin and leaves
 * the screen.
 */
package com.telrafen.display.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrafen.R;
import com.telrafen.common.Global;
import com.telrafen.common.HostInformation;
import com.telrafen.common.Public_Tools;
import com.telrafen.display.data.ChoiceScreenInteractUserAdpter;
import com.telrafen.display.data.IpmsgApplication;
import com.telrafen.display.data.MsgRecord;
import com.telrafen.protocol.IProtocol;
import com.telrafen.protocol.Protocol;
import com.telrafen.service.IpmsgService;

import java.util.ArrayList;

public class ChoiceScreenInteractUserActivity extends Activity implements IpmsgService.EventHandler {
	
	private ListView m_listVUser;
	
	private Button m_btnBack;
	
	private ArrayList<HostInformation> m_userList = new ArrayList<HostInformation>();
	
	private String m_strFilePath;
	
	private ChoiceScreenInteractUserAdpter m_choiceScreenInteractUserAdpter;

	
	private TextView m_textVNotifyContent;
	private IpmsgApplication m_ipmsgApp;
	private IProtocol m_iProtocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicescreeninteractuserlist);
		m_ipmsgApp = (IpmsgApplication) this.getApplication();
		m_iProtocol =  Protocol.getInstance();
		// getExtras() returns null when the starting Intent carries no extras, so the caller must
		// supply a filePath extra or this line throws.
		m_strFilePath = this.getIntent().getExtras().getString("filePath");
		// initControl must run first because initData uses m_textVNotifyContent and m_listVUser.
		initControl();
		initData();
	}
	
	private void initData(){
		try{
			// Without a service nothing is registered and no adapter is set, so the list stays
			// blank.
			if(m_ipmsgApp.ipmsgService != null){
				m_ipmsgApp.ipmsgService.ehList.add(this);
				for (int i = 0; i < m_ipmsgApp.ipmsgService.userList.size(); i++) {
					HostInformation hostInfor = m_ipmsgApp.ipmsgService.userList.get(i);
					// Hosts with no platform type are skipped, and so is the local host, found by
					// comparing textual IP addresses.
					if(hostInfor.platformType == null ||  
								Public_Tools.getLocalHostInfo().IpAddr.netAddr.getHostAddress().equals(
										hostInfor.IpAddr.netAddr.getHostAddress())){
						continue;
					}
					boolean bVersion = false;
					try{
						// platformType is parsed as hexadecimal: "2001" gives 0x2001 and is
						// accepted, while "1000" gives 0x1000 and is dropped. A malformed value
						// throws, and that host is skipped.
						int platformType = Integer.parseInt(m_ipmsgApp.ipmsgService.userList.get(i).platformType,16);
						
						String version = hostInfor.version;
						
						// A null version leaves bVersion false, so such a host still passes the
						// version test.
						if(version != null){
							bVersion = Public_Tools.compareVersion(version.trim());
						}

						// only remote hosts of these platform types whose version check fails are listed
						if(platformType == 0x2000 || platformType == 0x2001){
							if(!bVersion){
								m_userList.add(m_ipmsgApp.ipmsgService.userList.get(i));
							}
						}
					}catch(NumberFormatException e){
						
					}catch(Exception e){
						
					}

				}
				// The empty notice is only made visible here; onAddOrModifyHostInfo toggles it
				// afterwards.
				if(m_userList.size() == 0){
					m_textVNotifyContent.setVisibility(View.VISIBLE);
				}
				m_choiceScreenInteractUserAdpter = new ChoiceScreenInteractUserAdpter(this,R.layout.choicescreeninteractuseritem, m_userList);
				m_listVUser.setAdapter(m_choiceScreenInteractUserAdpter);
				// Clears any host left from an earlier choice, so leaving without a tap leaves no
				// host selected.
				m_ipmsgApp.g_hostInforScreenInteract = null;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initControl(){
		m_btnBack = findViewById(R.id.btn_back_choiceuser);
		m_btnBack.setOnClickListener(new BtnBackOnClickListener());
		m_listVUser = findViewById(R.id.listv_choiceuser);
		m_listVUser.setOnItemClickListener(new ListVUserItemClickListener());
		m_textVNotifyContent = findViewById(R.id.textview_notifycontent);
		
	}
	
	private class BtnBackOnClickListener implements View.OnClickListener{
	
		@Override
		public void onClick(View v) {
			ChoiceScreenInteractUserActivity.this.onBackPressed();
		}
		
	}
	
	private class ListVUserItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// For an ArrayAdapter the row id equals the position, so it serves as the list index.
			HostInformation hostInfo = m_userList.get((int)id);
			m_ipmsgApp.g_hostInforScreenInteract = hostInfo;
			if(hostInfo != null){
				m_iProtocol.screenInteract(Global.Screen.begin, m_strFilePath, hostInfo);
				ChoiceScreenInteractUserActivity.this.onBackPressed();
				m_choiceScreenInteractUserAdpter.notifyDataSetChanged();
			}
		}
		
	}
	
	

	@Override
	protected void onDestroy() {
		// Unregistering stops host events from being delivered to this destroyed activity.
		if(m_ipmsgApp.ipmsgService != null){
			m_ipmsgApp.ipmsgService.ehList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onAddOrModifyHostInfo(HostInformation hostInfo, Global.UserHandleType type) {
		boolean bVersion = false;
		int platformType;
		try{
			// Same filter as initData. A missing or malformed platformType makes parseInt throw,
			// and the event is ignored without refreshing the list.
			platformType = Integer.parseInt(hostInfo.platformType,16);
			
			String version = hostInfo.version;
			if(version != null){
				bVersion = Public_Tools.compareVersion(version.trim());
			}
			
		}catch(NumberFormatException e){
			return;
		}catch(Exception e){
			return;
		}
		// Events for hosts outside the filter change nothing, but they still reach the refresh
		// below.
		if((platformType == 0x2000 || platformType == 0x2001) && !bVersion
				&& !Public_Tools.getLocalHostInfo().IpAddr.netAddr.getHostAddress().equals(
							hostInfo.IpAddr.netAddr.getHostAddress())){
			switch (type) {
			case addUser:
				// addUser appends without checking for an existing entry with the same IP.
				m_userList.add(hostInfo);
				break;
			case modifyUser:
				// Entries are matched by textual IP address and updated in place, so the adapter
				// keeps the same objects.
				for (int i = 0; i < m_userList.size(); i++) {
					if (m_userList.get(i).IpAddr.netAddr.getHostAddress()
							.equals(hostInfo.IpAddr.netAddr.getHostAddress())) {
						m_userList.get(i).groupName = hostInfo.groupName;
						m_userList.get(i).IpAddr = hostInfo.IpAddr;
						m_userList.get(i).pszHostName = hostInfo.pszHostName;
						m_userList.get(i).pszUserName = hostInfo.pszUserName;
						m_userList.get(i).strMacAddr = hostInfo.strMacAddr;
						m_userList.get(i).headImage = hostInfo.headImage;
					}
				}
				break;
			case removeUser:
				for (int i = 0; i < m_userList.size(); i++) {
					if (m_userList.get(i).IpAddr.netAddr.getHostAddress()
							.equals(hostInfo.IpAddr.netAddr.getHostAddress())) {
						// i-- steps back after a removal so the element that shifted into slot i
						// is checked too. With matches at 0 and 1, both are removed.
						m_userList.remove(i--);
					}
				}
				break;
			default:
				break;
			}
		}
		// After the refresh, the empty notice is visible only when no host remains.
		m_choiceScreenInteractUserAdpter.notifyDataSetChanged();
		if(m_userList.size()==0){
			m_textVNotifyContent.setVisibility(View.VISIBLE);
		}else{
			m_textVNotifyContent.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onAddMessage(HostInformation hostInfo, MsgRecord msgRecord) {

	}

	@Override
	public void onModifyFileList(String string) {

	}

	@Override
	public void onModifyMessage(HostInformation hostInfo, MsgRecord msgRecord) {
		
	}

	@Override
	public void onModifyFileMessage(HostInformation hostInfor, MsgRecord msgRecord) {
		
	}

	@Override
	public void onModifyFileList(String fileList, boolean isOnModify) {
		
	}

}
