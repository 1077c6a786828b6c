/*
 * Stand-in for the web client class of the outside web test library (package
 * org.welvelix.test.web), which no registry serves. It sends the request of a web unit over real
 * HTTP (java.net.http, one cookie store per client, so one client is one web session), keeps the
 * response text, checks the response when validation is on and counts the run in the unit's monitor.
 */
package org.welvelix.test.web;

import java.io.IOException;
import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.xml.parsers.SAXParserFactory;

import org.welvelix.test.web.unit.WebUnit;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Plays web units against a web application whose pages lie under a home page URL.
 */
public class ExoWebClient {

  private String mName;

  private String mHomePageURL;

  private boolean mValidateWebUnit;

  private boolean mValidateWellFormedXhtml;

  private long mInterval;

  private TestSuites mSuites;

  private String mResponseText = "";

  private HttpClient mHttpClient;

  /**
   * @param pName the name the client gives itself in the User-Agent header of its requests
   * @param pHomePageURL the URL the paths of the units are relative to
   */
  public ExoWebClient(String pName, String pHomePageURL) {
    mName = pName;
    mHomePageURL = pHomePageURL;
    mHttpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
        .followRedirects(HttpClient.Redirect.NORMAL).cookieHandler(new CookieManager()).build();
  }

  /**
   * A new client (so a new web session) with the same URL, validations, interval and suites.
   */
  ExoWebClient newSession() {
    ExoWebClient client = new ExoWebClient(mName, mHomePageURL);
    client.setValidateWebUnit(mValidateWebUnit);
    client.setValidateWellFormedXhtml(mValidateWellFormedXhtml);
    client.setInterval(mInterval);
    client.setSuites(mSuites);
    return client;
  }

  public void setHomePageURL(String pHomePageURL) {
    mHomePageURL = pHomePageURL;
  }

  /** When true, a unit fails on an HTTP error status or when its expected text is missing. */
  public void setValidateWebUnit(boolean pValidate) {
    mValidateWebUnit = pValidate;
  }

  /** When true, a unit fails when its response is not well-formed XML. */
  public void setValidateWellFormedXhtml(boolean pValidate) {
    mValidateWellFormedXhtml = pValidate;
  }

  /** The pause in milliseconds the player makes between two units. */
  public void setInterval(long pInterval) {
    mInterval = pInterval;
  }

  public long getInterval() {
    return mInterval;
  }

  public void setSuites(TestSuites pSuites) {
    mSuites = pSuites;
  }

  TestSuites getSuites() {
    return mSuites;
  }

  /** The body of the last response; empty before the first and after a failed request. */
  public String getResponseText() {
    return mResponseText;
  }

  /**
   * Sends a GET request for the unit, keeps the response text and records the run in the unit's
   * monitor, as an error when a check that is turned on fails. A request that cannot be made is
   * recorded as an error and its exception thrown.
   */
  public void executeUnit(WebUnit pUnit) throws IOException, InterruptedException {
    mResponseText = "";
    long start = System.currentTimeMillis();
    HttpResponse<String> response;
    try {
      HttpRequest request = HttpRequest.newBuilder(URI.create(resolve(pUnit.getPath())))
          .header("User-Agent", mName).GET().build();
      response = mHttpClient.send(request, HttpResponse.BodyHandlers.ofString());
    } catch (IOException ex) {
      pUnit.getMonitor().addRun(System.currentTimeMillis() - start, ex.toString());
      throw ex;
    } catch (RuntimeException ex) {
      pUnit.getMonitor().addRun(System.currentTimeMillis() - start, ex.toString());
      throw ex;
    }
    mResponseText = response.body();
    String error = null;
    if (mValidateWebUnit) {
      error = pUnit.validate(response.statusCode(), mResponseText);
    }
    if (error == null && mValidateWellFormedXhtml) {
      error = checkWellFormed(mResponseText);
    }
    pUnit.getMonitor().addRun(System.currentTimeMillis() - start, error);
  }

  /**
   * A full http(s) URL is kept; any other path is appended to the home page URL with one slash
   * between them.
   */
  private String resolve(String pPath) {
    if (pPath.startsWith("http://") || pPath.startsWith("https://")) {
      return pPath;
    }
    String home = mHomePageURL.endsWith("/") ? mHomePageURL.substring(0, mHomePageURL.length() - 1) : mHomePageURL;
    return home + (pPath.startsWith("/") ? pPath : "/" + pPath);
  }

  /**
   * Parses the text as XML. External DTDs (the XHTML doctype) are read as empty, so nothing is
   * fetched from the network, and errors are not printed. Returns the first well-formedness error,
   * or null.
   */
  private String checkWellFormed(String pText) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      reader.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String pPublicId, String pSystemId) {
          return new InputSource(new StringReader(""));
        }
      });
      reader.setErrorHandler(new DefaultHandler());
      reader.parse(new InputSource(new StringReader(pText)));
      return null;
    } catch (SAXParseException ex) {
      return "Not well-formed at line " + ex.getLineNumber() + ", column " + ex.getColumnNumber() + ": " + ex.getMessage();
    } catch (Exception ex) {
      return "Not well-formed: " + ex;
    }
  }
}
