/*
 * Extends Smack's MultiUserChat to remember the arguments of the last join, so performJoinAction
 * can join the room again with them. A join with the same nickname while already in the room is
 * skipped. Each listener kind keeps at most one registration made through these overrides.
 * getHistoryMessage sends a custom history IQ over the stored connection and waits for its reply.
 * leave and destroy also call cleanup.
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import android.util.Log;

import java.util.Date;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.sytavik.wbpalmstar.base.BDebug;

public class MyMultiUserChat extends MultiUserChat {

    public static final String TAG = "MyMultiUserChat";

    /**
     * Holds the arguments of the latest join call so they can be replayed later.
     */
    public static class GroupJoinInfo {
        private String nickname;
        private String psw;
        private DiscussionHistory history;
        private long timeOut;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPsw() {
            return psw;
        }

        public void setPsw(String psw) {
            this.psw = psw;
        }

        public DiscussionHistory getHistory() {
            return history;
        }

        public void setHistory(DiscussionHistory history) {
            this.history = history;
        }

        public long getTimeOut() {
            return timeOut;
        }

        public void setTimeOut(long timeOut) {
            this.timeOut = timeOut;
        }

        public String toString(){
            // the password is masked so it never ends up in logs
            return " nickName:"+nickname+" pwd:"+(psw == null ? null : "***") +"  history:" + history+" timeOut:"+timeOut;
        }

    }

    /**
     * Stays null until the first join or setGroupJoinInfo. Until then, performJoinAction does
     * nothing.
     */
    private GroupJoinInfo groupJoinInfo = null;
    /**
     * Kept for the history request and for isConnected.
     */
    private Connection conn = null;
    /**
     * The listener most recently added through the override. A replacement removes it first, so
     * the two never stay registered together.
     */
    private PacketListener listener = null;
    private PacketListener presencePacketListener = null;

    public void setGroupJoinInfo(GroupJoinInfo groupJoinInfo) {
        this.groupJoinInfo = groupJoinInfo;
    }

    public GroupJoinInfo getGroupJoinInfo() {
        return groupJoinInfo;
    }
    
    
	public MyMultiUserChat(Connection connection, String room) {
		super(connection, room);
		this.conn=connection;
	}
	
	/**
	 * The arguments are stored before super.join runs, so a join that fails is still replayed by
	 * performJoinAction.
	 */
	@Override
	public synchronized void join(String nickname, String password, DiscussionHistory history, long timeout) throws XMPPException{
		if(groupJoinInfo==null){
			groupJoinInfo=new GroupJoinInfo(); 
		}else{
			// The early return needs both conditions: the room is joined and the nickname matches.
			// A different nickname, or a room that is not joined, goes on to join again.
			if(isJoined()){
				String oldNickName=groupJoinInfo.getNickname();
				if(oldNickName!=null&&oldNickName.equals(nickname)){
					Log.i("uexIM_MyMultiUserChat", "isJoined -- > "+ getRoom());
                    return;
				}
			}
		}
		groupJoinInfo.setNickname(nickname);
		groupJoinInfo.setPsw(password);
		groupJoinInfo.setHistory(history);
		groupJoinInfo.setTimeOut(timeout);
		BDebug.i(TAG,"join(): nickName"+nickname+" group:"+getRoom());
		super.join(nickname, password, history, timeout);
	}




    /**
     * Becomes true once any message listener has been added, and nothing here sets it back to
     * false.
     */
    public boolean isAddMeesageListener() {
        return listener != null;
    }

    @Override
    public void addMessageListener(PacketListener packetListener) {
        // For example, adding listener A and then listener B leaves only B registered. Adding A
        // twice removes A and adds it again, so it is still registered once.
        if (listener == null) {
            super.addMessageListener(packetListener);
            listener = packetListener;
        } else {
            super.removeMessageListener(listener);
            super.addMessageListener(packetListener);
            listener = packetListener;
        }
    }

    @Override
    public void addParticipantListener(PacketListener packetListener) {
        // Works the same way as addMessageListener, for participant (presence) listeners.
        if (presencePacketListener == null) {
            super.addParticipantListener(packetListener);
            presencePacketListener = packetListener;
        } else {
            super.removeParticipantListener(presencePacketListener);
            super.addParticipantListener(packetListener);
            presencePacketListener = packetListener;
        }
    }

    /**
     * Replays the stored join. While the room is still joined under the same nickname, join
     * returns without sending anything. Failures are printed rather than thrown.
     */
    public void performJoinAction() {
        if (groupJoinInfo != null)
            try {
                join(groupJoinInfo.getNickname(), groupJoinInfo.getPsw(), groupJoinInfo.getHistory(), groupJoinInfo.getTimeOut());
                BDebug.e(TAG, "performJoinAction()--------->"+groupJoinInfo);
            } catch (XMPPException e) {
                e.printStackTrace();
            }
    }

    public boolean isConnected() {
        return conn != null && conn.isConnected();
    }

    /**
     * time is in milliseconds since the epoch and becomes the history's forward start; num caps
     * the number of stanzas. Throws on a timeout or an error reply, and otherwise returns the
     * reply IQ.
     */
    public IQ getHistoryMessage(long time,int num) throws XMPPException {
        IQ iq = new MUCHistoryMessage();
        iq.setTo(getRoom());
        iq.setType(IQ.Type.GET);

        MUCHistoryMessage.History extension = new MUCHistoryMessage.History();
        Date fromTime = new Date(time);
        extension.setForward(fromTime);
        extension.setMaxStanzas(num);
        iq.addExtension(extension);

        // The reply is matched by the request's packet ID, so other traffic on the connection is
        // not collected.
        PacketFilter responseFilter = new PacketIDFilter(iq.getPacketID());
        PacketCollector response = conn.createPacketCollector(responseFilter);
        IQ answer;
        try {
            conn.sendPacket(iq);
            // Wait up to a certain number of seconds for a response from the server.
            answer = (IQ) response.nextResult(10 * 1000);
        } finally {
            // The collector is cancelled before any exception leaves, even one from sending, so
            // it does not stay attached to the connection.
            response.cancel();
        }
        // nextResult returns null once 10 seconds pass with no reply.
        if (answer == null) {
            throw new XMPPException("No response from server.");
        }
        else if (answer.getError() != null) {
            throw new XMPPException(answer.getError());
        }
        Log.i("uexIM_MyMultiUserChat", ""+answer.toXML());
        return answer;
    }
    
    @Override
    public void destroy(String reason, String alternateJID) throws XMPPException{
    	// If destroy throws, cleanup is skipped.
    	super.destroy(reason, alternateJID);
    	super.cleanup();
    }
    
    @Override
    public synchronized void leave(){
    	super.leave();
    	super.cleanup();
    }

	/**
	 * Runs cleanup without leaving or destroying the room.
	 */
	public void clear() {
		super.cleanup();
	}
}
