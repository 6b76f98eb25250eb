/*
 * Checks HttpManager's URL building, GET and POST handling and signing against a loopback HTTP
 * server started on a free port before each test and stopped after it. The server echoes what it
 * received as query|body, so each assertion sees exactly what the client sent.
 */
package com.solravik.jm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest
{
	private HttpServer server;
	private String base;

	/** 本机的 PMS 替身：/ok 返回 200 并回显查询串和请求体，其他路径返回 404 */
	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the OS pick a free port; base is built from the real one after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = exchange.getRequestURI().getQuery() + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// Status depends only on the path, so a 404 still carries the echo body, which lets
			// the tests show the client discards the body on non-200.
			exchange.sendResponseHeaders("/ok".equals(exchange.getRequestURI().getPath()) ? 200 : 404, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void fullUrlCarriesActionAndMobileFlag()
	{
		Map<String, String> map = HttpManager.GetActionMap(RuntimeEnvironment.getApplication(), "login");
		map.put("name", "a b&c=d");
		String url = HttpManager.GetFullUrl(map);
		// Form encoding turns space into +, & into %26 and = into %3D, so the value cannot split
		// into extra pairs.
		assertTrue(url, url.contains("name=a+b%26c%3Dd&"));
		assertTrue(url, url.startsWith(HttpManager.BASE_URL + "?"));
		assertTrue(url, url.contains("action=login&"));
		assertTrue(url, url.contains("ismobile=1&"));
	}

	@Test
	public void requestsReturnBodyOnOkElseNull() throws Exception
	{
		assertNull(HttpManager.getRequest(base + "/missing"));
		assertEquals("room=101|", HttpManager.getRequest(base + "/ok?room=101"));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", "login");
		assertNull(HttpManager.postRequest(base + "/missing", params));
		// A POST has no query, so getQuery() is null and the echo's first half is the text null,
		// followed by the form body.
		assertEquals("null|action=login", HttpManager.postRequest(base + "/ok", params));
	}

	@Test
	public void signSkipsSignAndIgnoresOrder()
	{
		Map<String, String> forward = new LinkedHashMap<String, String>();
		forward.put("action", "login");
		forward.put("ismobile", "1");
		Map<String, String> backward = new LinkedHashMap<String, String>();
		backward.put("sign", "stale");
		backward.put("ismobile", "1");
		backward.put("action", "login");
		// The stale sign entry and the reversed order must not change the result.
		assertEquals(HttpManager.getSign(forward), HttpManager.getSign(backward));
		assertEquals(32, HttpManager.getSign(forward).length());

		forward.put("action", "logout");
		assertNotEquals(HttpManager.getSign(forward), HttpManager.getSign(backward));
	}
}
