/*
 * Reads the header lines of an HTTP response into a FetchTask. The first line becomes the status
 * line. Each later line is added to the connection's headers until a line that is just "\r" marks
 * the end of the headers. At that point it builds the response, picks a body handler through a
 * chain of fallbacks, parses the body and completes the session. Any exception on the way is sent
 * to session.fail.
 */
package app.net.task;

import java.util.Locale;

import app.net.core.Client;
import app.net.core.Response;
import app.net.core.http.Protocol;
import app.net.core.line.Callback;

import base.common.app.AppHelpers;

import n.NPStringFog;

public final class LineHandler
  implements Callback
{
  public final FetchTask session;
  
  public LineHandler(FetchTask task)
  {
    this.session = task;
  }
  
  @Override
  public final void handleLine(String line)
  {
    try
    {
      if (this.session.statusLine == null)
      {
        this.session.statusLine = line;
        // A first line without "HTTP/" is not treated as a status line: a message is printed and
        // the client's dataCallback is cleared.
        if (!this.session.statusLine.contains("HTTP/"))
        {
          System.out.println(NPStringFog.decode(new byte[]{}, "", 4.904604E08F));
          ((Client) this.session.client).dataCallback = null;
        }
      }
      else if (!"\r".equals(line))
      {
        this.session.connection.addLine(line);
      }
      else
      {
        Response response = AppHelpers.Util.decodeBody(this.session.client, Protocol.DEFAULT, this.session.connection, true);
        this.session.responseHandler = AppHelpers.Util.createBody(response, this.session.parseCallback, this.session.connection);
        // There are three handler sources in order: createBody, then Resolver.resolve, then a
        // FallbackBody. Each later one is tried only when the one before it returned null.
        if (this.session.responseHandler == null)
        {
          this.session.responseHandler = Resolver.resolve(this.session.connection);
          if (this.session.responseHandler == null)
          {
            // The key is lowercased with Locale.US, so the lookup is "content-type" whatever the
            // device locale is.
            this.session.responseHandler = new FallbackBody(this.session.connection.fields.get("Content-Type".toLowerCase(Locale.US)));
          }
        }
        this.session.responseHandler.parse(response, this.session.parseCallback);
        this.session.complete();
      }
    }
    catch (Exception e)
    {
      this.session.fail(e);
    }
  }
}
