package de.pellerio.web2cToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import twitterstub.TwitterStandIn;

/**
 * The web application in an embedded Jetty 9.4 for the tests: one server per test JVM, on a free loopback port, serving a
 * temporary copy of src/main/webapp at /web2cToolkit with the module's compiled classes; the registry folder of the copy is
 * the toolkit's registry directory.
 */
public class Web2cTestServer
{
	private static Server server  = null;
	private static String baseURL = null;
	private static WebAppContext webApp = null;
	private static TwitterStandIn twitterStandIn = null;

	/**
	 * Starts the server on the first call; every call returns the base URL, e.g. http://127.0.0.1:PORT/web2cToolkit.
	 */
	public static synchronized String start()
	{
		if (server != null)
			return baseURL;
		try
		{
			Path webappCopy = Files.createTempDirectory("web2cToolkitTest");
			copyFolder(Paths.get("src", "main", "webapp"), webappCopy);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteFolder(webappCopy)));
			// the constant IWeb2cConstants.registryDir takes the property when it is first loaded: set it before the webapp starts
			System.setProperty("web2cToolkit.registryDir", webappCopy.resolve("WEB-INF").resolve("registry").toString());

			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);

			webApp = new WebAppContext();
			webApp.setContextPath("/web2cToolkit");
			webApp.setResourceBase(webappCopy.toString());
			// the servlets come from the test class path (the module's compiled classes), not from WEB-INF/classes
			webApp.setParentLoaderPriority(true);
			server.setHandler(webApp);
			server.start();
			if (webApp.getUnavailableException() != null)
				throw new IllegalStateException(webApp.getUnavailableException());

			// the requests keep the HTTP session cookie, as a browser does (GET (simu) and the following POST login share it)
			if (CookieHandler.getDefault() == null)
				CookieHandler.setDefault(new CookieManager());
			baseURL = "http://127.0.0.1:" + connector.getLocalPort() + "/web2cToolkit";
			return baseURL;
		}
		catch (Exception e)
		{
			try
			{
				if (server != null)
					server.stop();
			}
			catch (Exception stopException)
			{
				e.addSuppressed(stopException);
			}
			server = null;
			throw new IllegalStateException("Web2cTestServer did not start: " + e, e);
		}
	}

	/**
	 * The deployed instance of a servlet, by its name in web.xml (e.g. a GWT remote service).
	 */
	public static Servlet getServlet(String servletName)
	{
		start();
		try
		{
			Servlet servlet = webApp.getServletHandler().getServlet(servletName).getServlet();
			// Jetty wraps a servlet that does not support asynchronous requests
			while (servlet instanceof ServletHolder.Wrapper)
				servlet = ((ServletHolder.Wrapper) servlet).getWrapped();
			return servlet;
		}
		catch (ServletException e)
		{
			throw new IllegalStateException(servletName + ": " + e, e);
		}
	}

	/**
	 * The Twitter stand-in of all tests, started on the first call: twitter4j reads its settings (pointed at the stand-in here)
	 * once per JVM, when it is first used.
	 */
	public static synchronized TwitterStandIn getTwitterStandIn()
	{
		if (twitterStandIn == null)
		{
			try
			{
				twitterStandIn = new TwitterStandIn(0);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Twitter stand-in did not start: " + e, e);
			}
			Properties settings = twitterStandIn.getTwitter4jProperties();
			for (String name : settings.stringPropertyNames())
				System.setProperty(name, settings.getProperty(name));
		}
		return twitterStandIn;
	}

	/**
	 * GET servlet?param=... and returns the body as text.
	 */
	public static String get(String servlet, String param)
	{
		return new String(getBytes(servlet, param), StandardCharsets.ISO_8859_1);
	}

	/**
	 * GET servlet?param=... and returns the body.
	 */
	public static byte[] getBytes(String servlet, String param)
	{
		return request("GET", servlet, param);
	}

	/**
	 * POST servlet?param=... with an empty body, as the pages send it, and returns the body as text.
	 */
	public static String post(String servlet, String param)
	{
		return new String(request("POST", servlet, param), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Logs in through POST login and &lt;elogin&gt; and returns the session id (null when the login is refused).
	 */
	public static String login(String servlet, String userName, String password)
	{
		String loginReply = post(servlet, "login");
		String sessionId = loginReply.replaceAll("(?s).*<sessionId>(.*)</sessionId>.*", "$1");
		String reply = post(servlet, "<elogin><sessionId>" + sessionId + "</sessionId><userName>" + encode(userName)
				+ "</userName><password>" + encode(password) + "</password></elogin>");
		return reply.equals("<return>in</return>") ? sessionId : null;
	}

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] request(String method, String servlet, String param)
	{
		String base = start();
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + servlet + "?param=" + encode(param)).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			if (method.equals("POST"))
			{
				connection.setDoOutput(true);
				connection.getOutputStream().close();
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null)
			{
				in.transferTo(body);
				in.close();
			}
			return body.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(method + " " + servlet + " " + param + ": " + e, e);
		}
	}

	private static void deleteFolder(Path folder)
	{
		try (Stream<Path> paths = Files.walk(folder))
		{
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		catch (IOException e)
		{
			// a copy left in the temporary folder does no harm
		}
	}

	private static void copyFolder(Path source, Path target) throws IOException
	{
		try (Stream<Path> paths = Files.walk(source))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Path copy = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(copy);
				else
					Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
