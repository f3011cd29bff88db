/*
 * Downloads one resource on a background thread and keeps its body, content type, last-modified
 * time and a status text in fields. startFetch resets those fields, passes this object to
 * DirectorMovie.addNetFetch and returns its result as the handle, then starts the worker. run fills the
 * results, and its finally block sets finished and clears worker whether the fetch succeeded or
 * failed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkFetch implements Runnable
{
  protected String location;
  protected boolean finished;
  protected String content;
  protected String status;
  protected String contentType;
  protected long lastModified;

  protected Thread worker;
  protected int handle;
  protected DirectorMovie movie;

  /**
   * Stopping the worker makes run catch ThreadDeath and record "Aborted"; finished is set here as
   * well, so it is true even when no worker was running.
   */
  protected void stopFetch()
  {
    if(worker != null)
    {
      worker.stop(); // Thread.stop is deprecated
      worker = null;
    }
    finished = true;
  }

  /**
   * Result fields are reset before the worker starts, so a reused object does not report the
   * previous fetch's content or status.
   */
  protected int startFetch(String loc, DirectorMovie movie)
  {
    location = loc;
    finished = false;
    content = "";
    status = "";
    contentType = "";
    lastModified = 0;
    this.movie = movie;

    handle = DirectorMovie.addNetFetch(this);

    worker = new Thread(this);
    worker.start();
    return(handle);
  }

  protected NetworkFetch()
  {
  }

  public void run()
  {
    URL url = null;
    URLConnection conn = null;
    InputStream i = null;
    try
    {
      // Text containing ":/" or starting with one of the listed schemes is taken as absolute;
      // anything else is resolved against the movie's code base.
      if(location.indexOf(":/") != -1
      || location.startsWith("javascript:")
      || location.startsWith("mailto:")
      || location.startsWith("news:"))
        url = new URL(location);
      else
        url = new URL(movie.getCodeBase(), location);
      conn = url.openConnection();
      conn.setAllowUserInteraction(true);
      i = conn.getInputStream();
      byte[] buf = readAll(i);
      lastModified = conn.getLastModified();
      String type = conn.getContentType();
      if (type != null)
        contentType = new String(type);
      // The hibyte constructor maps each byte straight to the char with the same low 8 bits, with
      // no charset decoding.
      content = new String(buf, 0);
      status = "OK";
    }
    catch(MalformedURLException e)
    {
      status = "Bad Url";
    }
    catch(IOException e)
    {
      status = "IO Error";
    }
    catch (ThreadDeath e)
    {
      status = "Aborted";
    }
    catch (Exception e)
    { status = e.getMessage();
        if (status == null)
        status = e.toString();
        if (status == null)
            status = "unknown error 1!!";
    }
    finally
    {
      if(i != null)
      {
        try { i.close(); } catch (IOException e2) {}
      }
      finished = true;
      worker=null;
    if (status == null)
        status = "unknown error 2!!";
    }
    
  }

  protected static byte[] readAll(InputStream inStream) throws IOException
  {
    // Starts with 100000 bytes and doubles when full, so a 250000-byte body grows the buffer to
    // 400000 and is returned trimmed to 250000.
    int space = 100000;
    int pos = 0;
    int num = 0;
    byte buf[] = new byte[space];

    for(;;)
    {
      if(pos == buf.length)
      {
        byte[] bigger = new byte[buf.length * 2];
        System.arraycopy(buf, 0, bigger, 0, pos);
        buf = bigger;
      }
      num = inStream.read(buf, pos, buf.length - pos);
      if(num < 0)
      {
        byte[] temp = new byte[pos];
        System.arraycopy(buf, 0, temp, 0, pos);
        return(temp);
      }
      pos += num;
      Thread.currentThread().yield();
    }
  }

}
