package de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl;

import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.jfree.chart.ChartUtilities;

/**
 * Web2cImageCache holds chart and video images for buffering.
 */
public class Web2cImageCache implements IWeb2cConstants
{
  /**
   * cache list of any charts.
   */
  private ArrayList<ImageCache> chartCacheList = new ArrayList<ImageCache>();
  /**
   * cache list of any images.
   */
  private ArrayList<ImageCache> videoCacheList = new ArrayList<ImageCache>();
  /**
   * timeout when cache should be removed.
   */
  private long timeout = 120000; // 2 minutes in msec
  /**
   * use image cache handling.
   */
  private boolean cacheIsEnabled = true;

  /**
   * Default constructor.
   */
  public Web2cImageCache ()
  {
    return;
  }

  /**
   * Returns the chart cache list.
   *
   * @return the chart cache list
   */
  public ArrayList<ImageCache> getChartCacheList ()
  {
    return (chartCacheList);
  }

  /**
   * Clears the chart cache.
   */
  public synchronized void clearChartCache ()
  {
    // Expiry runs under the same list lock that getChartFromCache takes, so a lookup or insert
    // never interleaves with removal. When caching is disabled nothing is removed.
    synchronized (chartCacheList)
    {
      if (cacheIsEnabled)
      {
        ArrayList<ImageCache> chartCacheToDeleteList = new ArrayList<ImageCache>();
        Iterator<ImageCache> it = chartCacheList.iterator();
        while (it.hasNext())
        {
          ImageCache cache = it.next();
          // An entry is removed only when more than timeout ms have passed since its last add or
          // read. With the 120000 ms default, an entry read at t is still kept at exactly t +
          // 120000.
          if ((System.currentTimeMillis() - cache.getMostRecentUpdate()) > timeout)
          {
            chartCacheToDeleteList.add(cache);
          }
        }
        // Removal happens in a second pass because removing from chartCacheList while iterating it
        // would throw ConcurrentModificationException.
        Iterator<ImageCache> deleteIterator = chartCacheToDeleteList.iterator();
        while (deleteIterator.hasNext())
        {
          ImageCache chartCacheToDelete = deleteIterator.next();
          // clear() comes before remove() so the entry's updater threads are stopped and detached.
          // Otherwise they would keep rendering for a cache nobody can reach.
          chartCacheToDelete.clear();
          chartCacheList.remove(chartCacheToDelete);
        }
      }
    }
  }

  /**
   * Returns the video cache list.
   *
   * @return the video cache list
   */
  public ArrayList<ImageCache> getVideoCacheList ()
  {
    return (videoCacheList);
  }

  /**
   * Clears the video cache.
   */
  public synchronized void clearVideoCache ()
  {
    // Same expiry rule and lock as clearChartCache, applied to the video list.
    synchronized (videoCacheList)
    {
      if (cacheIsEnabled)
      {
        ArrayList<ImageCache> videoCacheToDeleteList = new ArrayList<ImageCache>();
        Iterator<ImageCache> it = videoCacheList.iterator();
        while (it.hasNext())
        {
          ImageCache cache = it.next();
          if ((System.currentTimeMillis() - cache.getMostRecentUpdate()) > timeout)
          {
            videoCacheToDeleteList.add(cache);
          }
        }
        Iterator<ImageCache> deleteIterator = videoCacheToDeleteList.iterator();
        while (deleteIterator.hasNext())
        {
          ImageCache videoCacheToDelete = deleteIterator.next();
          videoCacheToDelete.clear();
          videoCacheList.remove(videoCacheToDelete);
        }
      }
    }
  }

  /**
   * Returns the chart for the given id.
   *
   * @param sessionHandler session handler object
   * @param id chart id
   *
   * @return chart byte array
   */
  public synchronized ByteArrayOutputStream getChartFromCache (Web2cSessionHandler sessionHandler, String id)
  {
    String file = ""; // config file name of page in cache
    int language = 0; // language of page in cache
    String dataMode = ""; // datamode of page in cache
    int interval = 0; // default update interval of page in cache
    Web2cPage page = null; // page of page in cache
    ImageCache chartCache = null; // chart cache
    ByteArrayOutputStream chartStream = null; // chart
    int index = 0;
    int itemIndex = 0;

    if (cacheIsEnabled)
    {
      file = sessionHandler.getAttribute("loadedConfigFileName");
      // The language attribute must be integer text, or Integer.valueOf throws
      // NumberFormatException before any lock is taken.
      language = Integer.valueOf(sessionHandler.getAttribute("language")).intValue();
      dataMode = sessionHandler.getAttribute("dataSource");
      page = sessionHandler.getWeb2cPage();
      interval = page.getUpdateTime();
      synchronized (chartCacheList)
      {
        // A cache is keyed by config file, language and data source. If several entries match, the
        // last one in the list wins, because index is overwritten.
        index = -1; // cache not found yet
        itemIndex = -1;
        Iterator<ImageCache> it = chartCacheList.iterator();
        while (it.hasNext())
        {
          ImageCache item = it.next();
          itemIndex++;
          if ((file.equals(item.getConfigFileName())) && (language == item.getPageLanguage()) && (dataMode.equals(item.getDataSource())))
          {
            index = itemIndex; // cache found
          }
        }
        if (index == -1)
        {
          // For a new cache, the stream returned is the placeholder created by addToCache.
          // Rendered images later replace that list entry and are served by later calls.
          chartCache = new ImageCache("chart", file, language, dataMode, interval); // create chart cache
          chartStream = chartCache.addToCache(page, id);
          chartCacheList.add(chartCache); // add chart cache
        }
        else
        {
          chartCache = chartCacheList.get(index);
          if (!chartCache.exists(id)) // not existing
          {
            chartStream = chartCache.addToCache(page, id); // add chart
          }
          // After addToCache the id exists, so this branch runs for a freshly added id too. The
          // result then comes from getFromCache, which also refreshes the entry's access time.
          if (chartCache.exists(id))
          {
            chartStream = chartCache.getFromCache(page, id); // get chart
          }
        }
        return (chartStream);
      } // synchronized
    }
    else
    {
      try
      {
        ChartUtilities.writeChartAsPNG(chartStream, sessionHandler.getWeb2cPage().getChart(id), sessionHandler.getWeb2cPage().getChartWidth(id), sessionHandler.getWeb2cPage().getChartHeight(id));
      }
      catch (IOException e)
      {
      }
    }
    return (chartStream);
  }

  /**
   * Returns the video image for the given id.
   *
   * @param sessionHandler session handler object
   * @param id video image id
   *
   * @return video image byte array
   */
  public synchronized ByteArrayOutputStream getVideoFromCache (Web2cSessionHandler sessionHandler, String id)
  {
    String file = ""; // config file name of page in cache
    int language = 0; // language of page in cache
    String dataMode = ""; // datamode of page in cache
    int interval = 0; // default update interval of page in cache
    Web2cPage page = null; // page of page in cache
    ImageCache videoCache = null; // video cache
    ByteArrayOutputStream videoStream = null; // video image
    int index = 0;
    int itemIndex = 0;
    if (cacheIsEnabled)
    {
      file = sessionHandler.getAttribute("loadedConfigFileName");
      // Same key and lookup rules as getChartFromCache, against the video list and its lock.
      language = Integer.valueOf(sessionHandler.getAttribute("language")).intValue();
      dataMode = sessionHandler.getAttribute("dataSource");
      interval = sessionHandler.getWeb2cPage().getUpdateTime();
      page = sessionHandler.getWeb2cPage();
      synchronized (videoCacheList)
      {
        index = -1; // cache not found yet
        itemIndex = -1;
        Iterator<ImageCache> it = videoCacheList.iterator();
        while (it.hasNext())
        {
          ImageCache item = it.next();
          itemIndex++;
          if ((file.equals(item.getConfigFileName())) && (language == item.getPageLanguage()) && (dataMode.equals(item.getDataSource())))
          {
            index = itemIndex; // cache found
          }
        }
        if (index == -1)
        {
          videoCache = new ImageCache("video", file, language, dataMode, interval); // create video cache
          videoStream = videoCache.addToCache(page, id);
          videoCacheList.add(videoCache); // add video cache
        }
        else
        {
          videoCache = videoCacheList.get(index);
          if (!videoCache.exists(id)) // not existing
          {
            videoStream = videoCache.addToCache(page, id); // add video image
          }
          if (videoCache.exists(id))
          {
            videoStream = videoCache.getFromCache(page, id); // get video image
          }
        }
        return (videoStream);
      } // synchronized
    }
    else
    {
      sessionHandler.getWeb2cPage().getVideoImage(id, videoStream);
    }
    return (videoStream);
  }

  /**
   * ImageCache provides shared access to image resources.
   */
  public class ImageCache implements Observer
  {
    /**
     * type of cache: chart or video.
     */
    private String cacheType = "";
    /**
     * config file of page in cache.
     */
    private String configFileName = "";
    /**
     * data source of page in cache.
     */
    private String dataSource = "";
    /**
     * language of page in cache.
     */
    private int pageLanguage = 0;
    /**
     * update interval of page in cache.
     */
    private int updateTime = 0;
    /**
     * time of most recent cache update (i.e. load).
     */
    private long mostRecentUpdate = 0;
    /**
     * time list of image cache update (i.e. load). There is one time for each cacheData entry.
     */
    private ArrayList<Long> lastUpdate = new ArrayList<Long>();
    /**
     * list of image byte arrays.
     */
    private ArrayList<ByteArrayOutputStream> cacheData = new ArrayList<ByteArrayOutputStream>();
    /**
     * component id list, i.e. internal reference list.
     */
    private ArrayList<String> componentId = new ArrayList<String>();
    /**
     * object of image cache updater list.
     */
    private ArrayList<ImageCacheUpdater> cacheUpdater = new ArrayList<ImageCacheUpdater>();

    /**
     * constructor, stores the cache settings.
     *
     * @param type type of cache
     * @param file config file name of cache
     * @param language selected language of cache
     * @param dataMode data source of cache
     * @param interval update interval of cache
     */
    public ImageCache (String type, String file, int language, String dataMode, int interval)
    {
      // cacheData, lastUpdate, componentId and cacheUpdater are parallel lists: index i in each
      // belongs to the same component id. They are only appended together and cleared together.
      this.cacheType = type;
      this.configFileName = file;
      this.pageLanguage = language;
      this.dataSource = dataMode;
      this.updateTime = interval;
    }

    /**
     * @return the configFileName
     */
    public String getConfigFileName ()
    {
      return (configFileName);
    }

    /**
     * @return the pageLanguage
     */
    public int getPageLanguage ()
    {
      return (pageLanguage);
    }

    /**
     * @return the cache type
     */
    public String getCacheType ()
    {
      return (cacheType);
    }

    /**
     * @return the dataSource
     */
    public String getDataSource ()
    {
      return (dataSource);
    }

    /**
     * @return the cache component id list
     */
    public ArrayList<String> getComponentId ()
    {
      return (componentId);
    }

    /**
     * @return the image cache update time list
     */
    public ArrayList<Long> getLastUpdate ()
    {
      return (lastUpdate);
    }

    /**
     * @return the most recent update time
     */
    public long getMostRecentUpdate ()
    {
      return (mostRecentUpdate);
    }

    /**
     * add image byte array to the cache. Creates cache entry object with given id.
     *
     * @param page web2c page
     * @param id id
     *
     * @return image byte array or null if cache is not added (exists already)
     */
    public ByteArrayOutputStream addToCache (Web2cPage page, String id)
    {
      ByteArrayOutputStream cacheDataToAdd = null;
      long now = 0;

      // A duplicate id adds nothing and returns null, so every id has one entry and one updater
      // thread.
      if (!exists(id))
      {
        now = System.currentTimeMillis();
        cacheDataToAdd = new ByteArrayOutputStream(); // create cache entry
        cacheData.add(cacheDataToAdd); // add it to cache
        lastUpdate.add(now); // set update time
        // mostRecentUpdate is the value the outer clear methods compare against timeout.
        mostRecentUpdate = now;
        componentId.add(id); // add id
        // Each id gets its own thread, started by the constructor, that re-renders every
        // updateTime ms.
        ImageCacheUpdater updater = new ImageCacheUpdater(page, id, updateTime, cacheType);
        cacheUpdater.add(updater);
        updater.addObserver(this);
      }
      return (cacheDataToAdd);
    }

    /**
     * Returns the cache.
     *
     * @param page web2c page
     * @param id cache id
     *
     * @return cache data or null if chart does not exist
     */
    public ByteArrayOutputStream getFromCache (Web2cPage page, String id)
    {
      ByteArrayOutputStream cacheDataToGet = null;
      int index = -1;
      long now = 0;

      if (this.exists(id)) // cache exists
      {
        index = componentId.indexOf(id); // find cache entry
        now = System.currentTimeMillis();
        cacheDataToGet = cacheData.get(index); // get cache byte array
        // A read counts as an update, so every access keeps this cache alive for another timeout
        // period.
        lastUpdate.set(index, now); // set update time
        mostRecentUpdate = now;
        // start cache updater
        ImageCacheUpdater oldCacheUpdater = cacheUpdater.get(index);
        // The updater is replaced only when its page reports a false updater status. The old
        // thread is stopped and detached so it no longer delivers images here.
        if (!oldCacheUpdater.getUpdaterPage().getUpdaterStatus())
        {
          // stop the (old) page updater / cache updater
          oldCacheUpdater.stopUpdate();
          // delete the observer for the (old) page updater / cache updater
          oldCacheUpdater.deleteObserver(this);
          // create the new page updater / cache updater
          ImageCacheUpdater updater = new ImageCacheUpdater(page, id, updateTime, cacheType);
          // add to actual cache updater list
          cacheUpdater.set(index, updater);
          // add observer
          updater.addObserver(this);
        }
      }
      return (cacheDataToGet);
    }

    /**
     * receives messages from the updaters.
     *
     * @param updater updater
     * @param dataToAdd data byte array
     */
    @Override
    public void update (Observable updater, Object dataToAdd)
    {
      int index = -1;
      String id = "";

      // This runs on the updater thread and takes the outer cache lock held by the clear and get
      // methods. The entry is found by the updater's position in cacheUpdater.
      synchronized (Web2cImageCache.this)
      {
        index = cacheUpdater.indexOf(updater); // find the corresponding updater
        if (index == -1)
        {
          return;
        }
        id = componentId.get(index); // get the image id from the list
        // The stream object is replaced, not written into, so streams already returned to callers
        // keep their bytes.
        cacheData.set(index, (ByteArrayOutputStream) dataToAdd); // update the image cached in this object
      }
    }

    /**
     * checks the id.
     *
     * @param id cache id
     *
     * @return true if cache exists
     */
    public boolean exists (String id)
    {
      boolean existFlag = false;

      existFlag = componentId.contains(id);

      return (existFlag);
    }

    /**
     * clear the cache data.
     */
    public void clear ()
    {
      // The four parallel lists are emptied together to keep their indexes aligned.
      cacheData.clear();
      lastUpdate.clear();
      componentId.clear();
      Iterator<ImageCacheUpdater> it = cacheUpdater.iterator();
      while (it.hasNext())
      {
        ImageCacheUpdater updater = it.next();
        updater.deleteObserver(this);
        // stopUpdate only clears a flag, so each thread ends after its current render and sleep.
        updater.stopUpdate();
      }
      cacheUpdater.clear();
    }
  } // end ImageCache class

  /**
   *
   *
   * <h3>ImageCacheUpdater</h3>
   * <p>provides cyclic update of image caches.
   */
  public class ImageCacheUpdater extends Observable implements Runnable
  {
    /**
     * updater thread.
     */
    private Thread updater = null;
    /**
     * true if updater is running.
     */
    volatile boolean updaterStarted = false;
    /**
     * type of cache: chart or video.
     */
    private String cacheType = "";
    /**
     * update time interval.
     */
    private int updateInterval = 0;
    /**
     * component id to be updated.
     */
    private String componentId = "";
    /**
     * web2c page where (chart) component is located.
     */
    private Web2cPage updatePage = null;

    /**
     * constructor.
     *
     * @param page web2c page
     * @param id id
     * @param interval update interval
     * @param type type of image to be updated ("chart", "video")
     */
    public ImageCacheUpdater (Web2cPage page, String id, int interval, String type)
    {
      this.updatePage = page;
      this.componentId = id;
      this.updateInterval = interval;
      this.cacheType = type;
      // updater is always null here on a new instance, so every construction starts one thread.
      if (updater == null)
      {
        updater = new Thread(this);
        // The flag is set before start() so that run() enters its loop.
        updaterStarted = true;
        updater.start();
      }
    }

    /**
     * executed by updater thread start.
     */
    @Override
    public void run ()
    {
      // The loop ends only after stopUpdate. That takes effect at the next check, up to one render
      // plus updateInterval ms later; with an interval of 5000 that is about 5 s.
      while (updaterStarted)
      {
        // A fresh stream each cycle means a stream handed to observers is never written again.
        ByteArrayOutputStream cacheDataToAdd = new ByteArrayOutputStream();
        try
        {
          // Only "chart" and "video" render anything; any other type notifies an empty stream
          // every cycle.
          if (cacheType.equals("chart"))
          {
            ChartUtilities.writeChartAsPNG(cacheDataToAdd, updatePage.getChart(componentId), updatePage.getChartWidth(componentId), updatePage.getChartHeight(componentId));
          }
          if (cacheType.equals("video"))
          {
            updatePage.getVideoImage(componentId, cacheDataToAdd);
          }
        }
        catch (IOException e)
        {
        }
        // Without setChanged, java.util.Observable.notifyObservers does nothing.
        setChanged();
        // Observers are notified even after an IOException, with whatever was written so far.
        notifyObservers(cacheDataToAdd);
        try
        {
          // The interval is in ms; zero means no pause. An interrupt is swallowed and only
          // shortens this one sleep.
          Thread.sleep(updateInterval);
        }
        catch (InterruptedException e)
        {
        }
      }
      updater.interrupt();
    }

    /**
     * stop the updater thread when page changed.
     */
    public void stopUpdate ()
    {
      // run() notices this at its next loop check, not immediately.
      updaterStarted = false;
    }

    /**
     * @return the corresponding updater page (url request source page)
     */
    public Web2cPage getUpdaterPage ()
    {
      return (updatePage);
    }
  } // end ImageCacheUpdater class
} // end Web2cImageCache class
