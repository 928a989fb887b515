package de.pellerio.web2cToolkit.web2c.web2cChatUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cGarbageCollection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Web2cChatHandler creates and manages chat channels
 *
 */

public class Web2cChatHandler implements IWeb2cGarbageCollection {
  /**
   * The three lists are parallel: index i of each belongs to the same channel id, so every add and
   * remove must touch all three.
   */
  private ArrayList<Web2cChatChannel> chatChannelList;
  private ArrayList<String> idList;
  private ArrayList<Integer> numberChatChannelRequesters;

  /**
   * Creates a Web2cChatHandler object instance
   *
   */

  public Web2cChatHandler() {

    chatChannelList = null;
    idList = null;
    numberChatChannelRequesters= null;

    chatChannelList = new ArrayList<Web2cChatChannel>();
    idList = new ArrayList<String>();
    numberChatChannelRequesters = new ArrayList<Integer>();
  }


  /**
   * Returns a chat channel referenced by a dedicated name
   *
   * @param id requested chat channel id
   * @return chat channel
   */

  public synchronized Web2cChatChannel getChatChannel(String id) {

    Web2cChatChannel aChannel = null;
    int numberOfRequesters = 0;

    // An unknown id gets a new channel with one requester, appended at the same index in all three
    // lists.
    if (!idList.contains(id)) {
      synchronized(idList) {
        idList.add(id);
      }
      aChannel = new Web2cChatChannel();
      synchronized(chatChannelList) {
        chatChannelList.add(aChannel);
      }
      synchronized(numberChatChannelRequesters) {
        numberChatChannelRequesters.add(Integer.valueOf(1));
      }

    } else {

      synchronized(idList) {
        synchronized(chatChannelList) {
          synchronized(numberChatChannelRequesters) {

            Iterator<Integer> numbers =
             numberChatChannelRequesters.iterator();
            Iterator<Web2cChatChannel> channels =
             chatChannelList.iterator();
            Iterator<String> ids = idList.iterator();
            // Walks the three lists in step; the matching id yields its channel and its stored
            // count plus one.
            while (ids.hasNext()) {
              String anId = ids.next();
              Web2cChatChannel aChan = channels.next();
              int aNum = numbers.next().intValue();
              if (id.equals(anId)) {
                aChannel = aChan;
                numberOfRequesters = aNum + 1;
              }
            }
          }
        }
      }

      // Writes the incremented count back at the id's index; for example a count of 2 becomes 3.
      numberChatChannelRequesters.set(idList.indexOf(id),
       numberOfRequesters);
    }
    return aChannel;
  }


  /**
   * Returns the total number of requesters registered with a
   * chat channel. A -1 is returned for unregistered chat channels
   *
   * @param id chat channel reference id
   * @return number of total requesters registered with a
   * chat channel, -1 for unregistered chat channels
   */

  public int getNumberOfRequesters(String id) {
    int num = 0;
    int idIndex = 0;
    idIndex = idList.indexOf(id);
    if (idIndex >= 0) {
      num = numberChatChannelRequesters.get(idList.indexOf(id)).intValue();
    } else {
      num = -1;
    }
    return num;
  }


  /**
   * Reduces the number of requesters by one. If the
   * number of requesters for a particular chat channel
   * drops to zero, it is automatically removed by calling
   * removeResource
   *
   * @param id designates the particular chat channel to be updated
   */

  public synchronized void removeRequester(String id) {
    int num = 0;
    int idIndex = 0;

    idIndex = idList.indexOf(id);
    if (idIndex >= 0) {
      // An unknown id leaves num at 0, so the check below still calls removeResource, which then
      // finds nothing to remove.
      num = getNumberOfRequesters(id);
      numberChatChannelRequesters.set(idList.indexOf(id), num - 1);
    }

    // A count that falls to zero or below removes the channel.
    if (num - 1 <= 0) {
      removeResource(id);
    }
  }


  /**
   * Removes a chat channel from further update
   *
   * @param id designates the particular chat channel to be removed
   */

  public synchronized void removeResource(String id) {
    int idIndex = 0;
    idIndex = idList.indexOf(id);
    if (idIndex >= 0) {
      (chatChannelList.get(idIndex)).clearChat();
      // Removes the same index from all three lists to keep them aligned; the chat is cleared
      // first, so anyone still holding the channel sees it empty.
      chatChannelList.remove(idIndex);
      idList.remove(idIndex);
      numberChatChannelRequesters.remove(idIndex);
    }
  }
}
