package de.pellerio.web2cToolkit.web2c.web2cChatUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Web2cChatChannel represents a single chat channel used for chat
 * communications
 *
 */

public class Web2cChatChannel implements IWeb2cConstants {

  /**
   * chatConversation holds entries oldest first; chatOut is the copy handed to readers and is
   * rebuilt from it after every append.
   */
  private ArrayList<String> chatConversation;
  private ArrayList<String> chatOut;

  /**
   * Creates a Web2cChatChannel object instance
   *
   */
  public Web2cChatChannel() {
    chatConversation = null;
    chatOut = null;

    chatConversation = new ArrayList<String>();
    chatOut = new ArrayList<String>();
  }

  /**
   * Gets the whole conversation on a chat channel
   *
   * @return ArrayList of conversations on a channel
   */

  public synchronized ArrayList<String> getChat() {
    // Returns a snapshot of the list, so a caller holding it is not affected by later rebuilds and clears.
    return new ArrayList<String>(chatOut);
  }

  /**
   * Appends an entry to the shared chat area of a chat channel
   *
   * @param name user name
   * @param entry user input to the shared chat area
   * @param prompt message or other such as a user logged on notification
   */

  public synchronized void appendChat(String name, String entry, String prompt) {

    Calendar cal = Calendar.getInstance();
    String item = null;

    // keep at most 20 lines of conversation
    if (chatConversation.toArray().length >= 20) {
      // Dropping the oldest entry before adding keeps the conversation at no more than 20 entries
      // after the add.
      chatConversation.remove(0);
    }

    // A null prompt throws here, and any prompt other than "message" is stored without a
    // timestamp.
    if (prompt.equals("message")) {

      item = cal.getTime().toString() + " " + name + ": " + entry;
      chatConversation.add(item);

      //reverse the chats
      chatOut.clear();
      // Message appends rebuild chatOut newest first, while other appends rebuild it oldest first,
      // so the order depends on the last append's prompt.
      for (int i = chatConversation.toArray().length - 1; i >= 0; i--) {
        chatOut.add((String)chatConversation.toArray()[i]);
      }

    } else {

      item = name + ": " + entry;
      chatConversation.add(item);

      chatOut.clear();
      for (int i = 0; i < chatConversation.toArray().length; i++) {
        chatOut.add((String)chatConversation.toArray()[i]);
      }

    }
    return;
  }

  /**
   * Clears a chat channel
   *
   */

  public synchronized void clearChat() {
    chatConversation.clear();
    chatOut.clear();

    return;
  }
}
