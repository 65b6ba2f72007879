/* Stand-in for the Hyphenate IM SDK's message body base (com.hyphenate.chat.EMMessageBody). */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
