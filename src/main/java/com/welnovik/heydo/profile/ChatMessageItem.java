package com.welnovik.heydo.profile;

/**
 * One message of a chat screen's list; the chat screen declares a list of these but fills its
 * list from table a04 instead, so nothing is kept here.
 */
public class ChatMessageItem {
}
