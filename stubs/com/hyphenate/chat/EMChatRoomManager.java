/* Stand-in for the Hyphenate IM SDK's chat room manager (com.hyphenate.chat.EMChatRoomManager): every room can be joined. */
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public class EMChatRoomManager {
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onSuccess(new EMChatRoom(roomId));
    }
}
