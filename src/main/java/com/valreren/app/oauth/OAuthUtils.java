/*
 * Builds and sends OAuth2 token and resource requests over Apache HttpClient, then turns the
 * response bodies into strings, Maps or Token objects. getAccessToken and refreshAccessToken post
 * a form to the token endpoint and retry with Basic Authorization headers when the server answers
 * 400 or above. They hand the final response to handleResponse, which picks a JSON, form-encoded
 * or XML parser from the Content-Type. The protected-resource methods add a Bearer header taken
 * from a Token and map error status codes to exceptions. The POST variants resolve relative URLs
 * against the client's site and wrap their bodies in CountingOutputStream to report upload
 * percentage to an ApiTaskListener.
 */
package com.valreren.app.oauth;

import android.util.Base64;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.ClassUtils;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OAuthUtils {

	/**
	 * Passes every write through to the wrapped stream and keeps a running byte count. Progress is
	 * computed only when totalSize is non-null, and the listener hears of it only when listener,
	 * totalSize and message are all set.
	 */
	static class CountingOutputStream extends FilterOutputStream {

		ApiTaskListener	listener;
		Long	totalSize;
		String message;
		/**
		 * Starts at zero for each stream, and the entities below build a new stream on every
		 * writeTo call, so each body write counts from scratch.
		 */
		long written = 0;

		CountingOutputStream(OutputStream out, ApiTaskListener listener,
				Long totalSize, String message) {
			super(out);
			this.listener = listener;
			this.totalSize = totalSize;
			this.message = message;
		}

		/**
		 * Appends the percent to the caller's message; for example a message of "Uploading" and 40
		 * produce "Uploading 40%".
		 */
		private void updateProgress(Integer i) {
			if (listener != null && totalSize != null && message != null) {
				listener.setMessage(message+" "+i+"%");
			}
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			// Writes to out directly instead of calling super, because FilterOutputStream's array
			// write loops over write(int), which here would count every byte a second time.
			out.write(buffer, offset, length);
			written += length;
			if (null != totalSize) {
				// Progress comes from the bytes written so far against the whole body. For
				// example, 512 bytes of 2048 reports 25.
				Integer percent = ClassUtils.safeLongToInt(written * 100 / totalSize);
				updateProgress(percent);
			}
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			// Counts buffer.length exactly once; the array writes must not route through each
			// other or through write(int), or written would grow twice per byte.
			out.write(buffer);
			written += buffer.length;
			if (null != totalSize)
				updateProgress(ClassUtils.safeLongToInt(written * 100 / totalSize));
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			written++;
			if (null != totalSize)
				updateProgress(ClassUtils.safeLongToInt(written * 100 / totalSize));
		}
	}

	// encode credentials
	public static String encodeCredentials(String id, String secret) {
		// Joins id and secret with a colon and Base64-encodes the bytes of the platform default
		// charset. NO_WRAP keeps the result on one line, as a header value needs; for example id
		// "app" and secret "s" encode the text "app:s".
		byte[] encodedBytes = Base64.encode((id + ":" + secret).getBytes(),
				Base64.NO_WRAP);
		String s = new String(encodedBytes);

		return s;
	}

	/**
	 * Posts the configured grant as a UTF-8 form and builds a Token from the reply. The first
	 * attempt carries no Authorization header. On a status of 400 or more it retries with Basic
	 * credentials from the username and password, then from the client id and secret, and throws
	 * RetrieveAccessTokenException if the third answer is still an error. Checked exceptions leave
	 * through sneakyThrow without being declared.
	 */
	public static Token getAccessToken(OAuth2Config config) {
		try {

			HttpPost postRequest = new HttpPost(config.getTokenEndPointUrl());
			String scope = config.getScope();
			String clientId = config.getClientId();
			String clientSecret = config.getClientSecret();
			String globalPassword = config.getGlobalPassword();
			String grantType = config.getGrantType();
			String attendeeId = config.getAttendeeId();
			String otherServiceType = config.getOtherServiceType();
			String otherServiceHash = config.getOtherServiceHash();

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("grant_type", grantType));

			String u = config.getUsername();
			String p = config.getPassword();

			// Encode login parameters
			u = base64encode(u);
			// Username and password travel Base64-encoded under ehu and ehp. base64encode calls
			// getBytes on its argument, so a null username or password throws
			// NullPointerException, which is rethrown from the outer catch.
			p = base64encode(p);

			data.add(new BasicNameValuePair("ehu", u));
			data.add(new BasicNameValuePair("ehp", p));

			// Unlike the isValid checks below, only null is skipped here, so an empty application
			// password is still sent.
			if (globalPassword != null) {
				data.add(new BasicNameValuePair("application_password",
						globalPassword));
			}

			// grantType must be non-null or equals throws. The attendee, type and hash fields are
			// added only for this one grant type.
			if (grantType.equals("http://vendor.example/grants/other_service")) {
				data.add(new BasicNameValuePair("attendee_id", attendeeId));
				data.add(new BasicNameValuePair("type", otherServiceType));
				data.add(new BasicNameValuePair("hash", otherServiceHash));
			}

			// Blank or whitespace-only client id, secret and scope are left out of the form.
			if (isValid(clientId)) {
				data.add(new BasicNameValuePair("client_id", clientId));
			}

			if (isValid(clientSecret)) {
				data.add(new BasicNameValuePair("client_secret", clientSecret));
			}

			if (isValid(scope)) {
				data.add(new BasicNameValuePair("scope", scope));
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			Token tok = null;

			try {
				// The same form entity is resent on each retry. UrlEncodedFormEntity is
				// string-backed and can be written more than once.
				postRequest.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(postRequest);

				if (response.getStatusLine().getStatusCode() >= 400) {
					// retry with login credentials
					System.out
							.println("Authorization server expects Basic authentication");
					postRequest
							.addHeader(
									"Authorization",
									getBasicAuthorizationHeader(
											config.getUsername(),
											config.getPassword()));
					System.out.println("Retry with login credentials");
					try {
						// Consuming the failed response's body releases its connection so the same
						// DefaultHttpClient can execute the request again.
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
					response = httpClient.execute(postRequest);
					if (response.getStatusLine().getStatusCode() >= 400) {
						// retry with client credentials
						System.out.println("Retry with client credentials");
						// Removes the user Basic header first so the retry carries exactly one
						// Authorization header.
						postRequest.removeHeaders("Authorization");
						postRequest.addHeader("Authorization",
								getBasicAuthorizationHeader(config.getClientId(),
										config.getClientSecret()));
						try {
							response.getEntity().consumeContent();
						} catch (IOException e) {
							e.printStackTrace();
						}
						response = httpClient.execute(postRequest);
						if (response.getStatusLine().getStatusCode() >= 400) {

							throw new RetrieveAccessTokenException(
									"Could not retrieve access token for user: "
											+ config.getUsername());
						}
					}
				}
				// The parser is chosen from the response Content-Type, so a JSON, form-encoded or
				// XML token reply gives the same keys.
				Map params = handleResponse(response);
				// expires_in may arrive as a number or as a String. A missing or non-numeric
				// value makes this line throw.
				Integer expiration = Integer.valueOf(String.valueOf(params.get("expires_in")));
				// For example an expires_in of 3600, number or string, becomes 3600L; a number
				// beyond the int range also throws in valueOf.
				Long expiresIn = new Long(expiration.intValue());
				// access_token, token_type and refresh_token must be strings or absent, or the
				// cast fails; an absent key leaves that Token field null.
				String rawAccessToken = (String) params.get("access_token");
				String tokenType = (String) params.get("token_type");
				String refreshToken = (String) params.get("refresh_token");

				tok = new Token(expiresIn, tokenType, refreshToken,
						rawAccessToken);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			if(tok==null) {
				throw new ApiException("No se ha podido recuperar token de acceso");
			}

			return tok;
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}
	}

	public static String getBasicAuthorizationHeader(String username, String password) {
		return "Basic " + encodeCredentials(username, password);
	}

	/**
	 * Sends the POST with no progress listener, no message and no method override.
	 */
	public static String getProtectedPostResource(OAuth2Client client,
			Token token, String resourceUrl, List<NameValuePair> params) {
		return getProtectedPostResource(client, token, resourceUrl, params,
				null, null, null);

	}
	
	/**
	 * Sends an authenticated POST and returns the body as a UTF-8 string. A 401 also forces a
	 * logout through ValrerenContext before throwing NotAuthorizedException. A 403 throws the same
	 * exception without logging out, and any other status of 400 or more throws ApiException
	 * carrying the code.
	 */
	public static String getProtectedPostResource(OAuth2Client client,
			Token token, String resourceUrl, List<NameValuePair> params, final ApiTaskListener listener, final String message, String methodOverride) {
		try {
			// URLs beginning with http, https or ftp are used as given. Anything else, such as
			// "/events", is appended to client.getSite().
			if (!resourceUrl.matches("^(http|https|ftp)://.*$")) {
				resourceUrl = client.getSite() + resourceUrl;
			}
			HttpPost postRequest = new HttpPost(resourceUrl);
			Tools.logMessage("Request -> " + resourceUrl);
			postRequest
					.addHeader(
							"Authorization",
							getAuthorizationHeaderForAccessToken(token
									.getAccessToken()));
			if(methodOverride!=null) {
				// The value, for example "PUT", is passed through as given; the request line
				// itself stays POST.
				postRequest.addHeader("X-HTTP-METHOD-OVERRIDE", methodOverride);
			}
			if (params != null) {
				try {
					// Wrapping the output stream in writeTo reports progress against
					// getContentLength, the byte length of the encoded form. When params is null,
					// no entity is set and the POST goes out without a body.
					postRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8) {

						@Override
						public void writeTo(OutputStream outstream) throws IOException {

							super.writeTo(new CountingOutputStream(outstream,
									listener, getContentLength(), message));
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			// Stays empty when there is no entity.
			String body = "";
			// Stays -1 when execute throws, which is the code the finally block then logs.
			int code=-1;
			try {

				response = httpClient.execute(postRequest);

				code=response.getStatusLine()
						.getStatusCode();
				if (code >= 400) {
					if(code==401){
						ValrerenContext valrerenContext=ValrerenContext.getInstance();
						valrerenContext.forceLogout(true);
						throw new NotAuthorizedException("Acceso no autorizado");
					}else if(code==403){
						throw new NotAuthorizedException("Acceso no autorizado");
					}else{
						throw new ApiException(
								"Could not access protected resource. Server returned http code: "
										+ code);
					}
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					body = EntityUtils.toString(entity, HTTP.UTF_8);
					System.out.println(body);
				}

			}
			catch (HttpHostConnectException e) {
				// This catch must stay ahead of the IOException one, because
				// HttpHostConnectException is a subclass of it. A refused connection gets this
				// message instead of the generic one.
				throw new ApiException("No se pudo conectar con el servidor");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} catch (IOException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} finally {
				// Runs after success and after every error, releasing the connection. A response
				// with no entity makes consumeContent throw NullPointerException, which is caught
				// here and logged with the status code.
				if (response != null)
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						e.printStackTrace();
						Tools.logErrorMessage("codigo "+code);
					}
						
			}

			return body;
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}

	}

	/**
	 * Unlike the POST variants, this GET always prefixes client.getSite(), even to absolute URLs.
	 * Any status of 400 or more throws a plain RuntimeException, with no separate handling of 401
	 * or 403.
	 */
	public static String getProtectedResource(OAuth2Client client, Token token,
			String resourceUrl) {
		try {
			resourceUrl = client.getSite() + resourceUrl;
			HttpGet getRequest = new HttpGet(resourceUrl);
			getRequest
					.addHeader(
							"Authorization",
							getAuthorizationHeaderForAccessToken(token
									.getAccessToken()));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			String body = "";
			try {

				response = httpClient.execute(getRequest);

				final int code = response.getStatusLine().getStatusCode();
				if (code >= 400) {
					throw new RuntimeException(
							"Could not access protected resource. Server returned http code: "
									+ code);
				}

				// Here the entity is read without a null check, unlike the POST variant, which
				// returns an empty string when there is none.
				body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				System.out.println(body);
			}
			catch (HttpHostConnectException e) {
				throw new ApiException("No se pudo conectar con el servidor");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} catch (IOException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} finally {
				if (response != null)
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return body;
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}
	}


	/**
	 * Sends the same authenticated POST as the seven-argument variant, without a method override,
	 * but parses the JSON body with Gson into a Map. It returns null when the response has no
	 * entity. A 401 here throws NotAuthorizedException without forcing a logout.
	 */
	public static Map getProtectedPostResource2(OAuth2Client client,
			Token token, String resourceUrl, List<NameValuePair> params,final ApiTaskListener listener, final String message) {
		try {
			if (!resourceUrl.matches("^(http|https|ftp)://.*$")) {
				resourceUrl = client.getSite() + resourceUrl;
			}
			HttpPost postRequest = new HttpPost(resourceUrl);
			Tools.logMessage("Request -> " + resourceUrl);
			postRequest
			.addHeader(
					"Authorization",
					getAuthorizationHeaderForAccessToken(token
							.getAccessToken()));
			if (params != null) {
				try {
					postRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8) {
					
						@Override
						public void writeTo(OutputStream outstream) throws IOException {
						
							// Reports progress to the caller's listener with its message.
							super.writeTo(new CountingOutputStream(outstream,
									listener, getContentLength(), message));
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			int code=-1;
			try {

				response = httpClient.execute(postRequest);

				code=response.getStatusLine()
						.getStatusCode();
				if (code >= 400) {
					if(code==401){
						throw new NotAuthorizedException("Acceso no autorizado");
					}else if(code==403){
						throw new NotAuthorizedException("Acceso no autorizado");
					}else{
						throw new ApiException(
								"Could not access protected resource. Server returned http code: "
										+ code);
					}
				}
				final HttpEntity entity = response.getEntity();
				if(entity != null) {
					Gson gson = new Gson();
					Reader r = new InputStreamReader(entity.getContent(), HTTP.UTF_8);
					JsonReader reader = new JsonReader(r);
					// Gson parses JSON numbers as Double and nested objects as Maps. The return
					// value is computed from the open stream before the finally block consumes
					// what is left.
					return (Map)gson.fromJson(reader, Map.class);
				} else {
					return null;
				}
			}
			catch (HttpHostConnectException e) {
				throw new ApiException("No se pudo conectar con el servidor");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} catch (IOException e) {
				e.printStackTrace();
				throw new ApiException("Could not access protected resource");
			} finally {
				if (response != null)
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
						Tools.logErrorMessage("codigo "+code);
					}
			}
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}

	}
	/**
	 * Uses the default charset and NO_WRAP, so the result holds no line breaks; a null argument
	 * throws NullPointerException.
	 */
	private static String base64encode(String string) {
		String enc = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);

		return enc;

	}
	
	/**
	 * Reads the whole entity as text and parses it as one JSON object. Each top-level key is
	 * copied into a HashMap, and nested objects and arrays stay as JSONObject or JSONArray values.
	 * Text that is not a JSON object throws RuntimeException.
	 */
	public static Map handleJsonResponse(HttpResponse response) {
		if (response.getEntity().getContentType() != null)
			response.getEntity().getContentType()
					.getValue();
		JSONObject json = null;
		try {

			json = new JSONObject(EntityUtils.toString(response
					.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Could not parse JSON Response");
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println();
		System.out
				.println("********** JSON Response Received **********");

		Map ret = new HashMap<String, Object>();

		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = null;
			try {
				value = json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret.put(key, value);
			// Prints key names only; values such as the access token are not written to standard
			// output.
			System.out.println(String.format("  %s", key));

		}
		return ret;
	}
	/**
	 * Defaults to JSON when the response has no Content-Type header. Otherwise it matches by
	 * substring, so "application/json; charset=utf-8" still picks the JSON parser. Other types,
	 * such as text/html, throw ApiException, which is rethrown unchanged.
	 */
	public static Map handleResponse(HttpResponse response) {
		try {
			String contentType = "application/json";
			if (response.getEntity().getContentType() != null) {
				contentType = response.getEntity().getContentType()
						.getValue();
				System.out.println(response.getEntity().getContentType()
						.getValue());
			}
			if (contentType.contains("application/json")) {
				return handleJsonResponse(response);
			} else if (contentType.contains("application/x-www-form-urlencoded")) {
				return handleURLEncodedResponse(response);
			} else if (contentType.contains("application/xml")) {
				return handleXMLResponse(response);

			} else {
				throw new ApiException("content type not supported");
			}
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}
	}
	/**
	 * Parses the body as name=value pairs with URLEncodedUtils and returns them in a HashMap of
	 * names to values. A parse IOException becomes RuntimeException.
	 */
	public static Map handleURLEncodedResponse(HttpResponse response) {
		Map<String, Charset> map = Charset.availableCharsets();

		Map res = new HashMap<String, Object>();

		Set ts = map.entrySet();
		Iterator it = ts.iterator();
		HttpEntity entity = response.getEntity();

		System.out.println();
		System.out
				.println("********** URL Encoded Response Received **********");

		String charset = HTTP.UTF_8;

		while (it.hasNext()) {
			Map.Entry m = (Map.Entry) it.next();
			System.out.println(String.format("  %s = %s", m.getKey(),
					m.getValue()));

			if (((String) m.getKey()).equalsIgnoreCase(charset)) {
				Charset cs = (Charset) m.getValue();
			}
		}

		try {
			List<NameValuePair> formparams = URLEncodedUtils.parse(entity);
			for (NameValuePair nameValuePair : formparams) {
				System.out.println(String.format("  %s", nameValuePair.getName()));
				// A name that appears twice keeps only its last value, since put replaces the
				// earlier entry.
				res.put(nameValuePair.getName(), nameValuePair.getValue());

			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Could not parse URLEncoded Response");
		}
		return res;
	}
	/**
	 * Reads the body into a string, parses it into a DOM document and flattens it into a map keyed
	 * by tag name. Any I/O, configuration or parse failure becomes a RuntimeException.
	 */
	public static Map handleXMLResponse(HttpResponse response) {
		Map xmlParams = new HashMap();
		String xml;
		try {
			xml = EntityUtils.toString(response.getEntity());

			DocumentBuilderFactory documentBuilderFactory = null;
			DocumentBuilder documentBuilder = null;

			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so external entities are never resolved
			try {
				documentBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}

			documentBuilder = documentBuilderFactory.newDocumentBuilder();

			InputSource is = new InputSource();
			// Parsing from the already-decoded text means the bytes are not decoded again from the
			// XML's own encoding declaration.
			is.setCharacterStream(new StringReader(xml));

			Document xmlDoc = documentBuilder.parse(is);

			System.out.println("********** XML Response Received **********");

			parseXMLDoc(null, xmlDoc, xmlParams);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(
					"Exception occurred while parsing XML response");
		}
		return xmlParams;
	}
	/**
	 * Walks the tree depth-first, starting from the document's children when currentElement is
	 * null and from the element's children otherwise. Each element with any child node, text
	 * included, is stored as its tag name mapped to its full text content. For a parent that text
	 * joins all descendant text, so <r><access_token>x</access_token></r> yields r=x and
	 * access_token=x. A later element with the same tag overwrites an earlier one, and empty
	 * elements are skipped.
	 */
	public static void parseXMLDoc(Element currentElement, Document xmlDoc,
			Map<String, String> container) {

		NodeList childNodes;

		if (currentElement == null) // first run, nothing is set
		{
			childNodes = xmlDoc.getChildNodes();
		} else {
			childNodes = currentElement.getChildNodes();
		}

		for (int i = 0; i < childNodes.getLength(); i++) {
			if (Node.ELEMENT_NODE != childNodes.item(i).getNodeType()) {
				continue;
			}

			Element curNode = (Element) childNodes.item(i);

			if (curNode.hasChildNodes()) {
				System.out.println(curNode.getTagName());
				container.put(curNode.getTagName(), curNode.getTextContent());
				// Deeper levels read only currentElement, so the document is passed as null.
				parseXMLDoc(curNode, null, container);
			}
		}
	}

	/**
	 * Posts a refresh_token grant with the token's refresh token and builds a new Token the same
	 * way getAccessToken does. On a status of 400 or more it retries once with Basic client
	 * credentials and throws ApiException if that also fails. A ClientProtocolException or
	 * IOException during the exchange returns null instead of throwing.
	 */
	public static Token refreshAccessToken(Token oAuthToken,
			OAuth2Config config) {
		try {

			HttpPost postRequest = new HttpPost(config.getTokenEndPointUrl());

			String clientId = config.getClientId();
			String clientSecret = config.getClientSecret();

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("grant_type", "refresh_token"));
			data.add(new BasicNameValuePair("refresh_token", oAuthToken
					.getRefreshToken()));

			if (isValid(clientId)) {
				data.add(new BasicNameValuePair("client_id", clientId));
			}

			if (isValid(clientSecret)) {
				data.add(new BasicNameValuePair("client_secret", clientSecret));
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			Token tok = null;
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(postRequest);
				System.out.println(response.getStatusLine().getStatusCode());

				if (response.getStatusLine().getStatusCode() >= 400) {
					// retry with client credentials
					System.out.println("Retry with client credentials");
					postRequest.removeHeaders("Authorization");
					postRequest.addHeader("Authorization",
							getBasicAuthorizationHeader(config.getClientId(),
									config.getClientSecret()));
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
					response = httpClient.execute(postRequest);
					if (response.getStatusLine().getStatusCode() >= 400) {

						throw new ApiException(
								"Could not retrieve access token for user: "
										+ config.getUsername());
					}
				}
				Map params = handleResponse(response);
				Integer expiration = Integer.valueOf(String.valueOf(params.get("expires_in")));
				Long expiresIn = new Long(expiration.intValue());
				String rawAccessToken = (String) params.get("access_token");
				String tokenType = (String) params.get("token_type");
				String refreshToken = (String) params.get("refresh_token");

				tok = new Token(expiresIn, tokenType, refreshToken,
						rawAccessToken);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return tok;
		} catch (Throwable t) {
			throw OAuthUtils.<RuntimeException>sneakyThrow(t);
		}

	}

	/**
	 * Bearer scheme for protected-resource calls, as opposed to the Basic header used at the token
	 * endpoint.
	 */
	public static String getAuthorizationHeaderForAccessToken(String accessToken) {
		return "Bearer " + accessToken;
	}

	/**
	 * Returns true if a given string is a non-empty non-null string
	 * 
	 * @param string
	 *            some string
	 * @return true if it is a valid string and false if null or empty
	 * 
	 */
	public static boolean isValid(String string) {
		// Because of trim, whitespace-only strings such as "  " count as empty too.
		return string != null && string.trim().length() > 0;
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// Generic erasure removes the cast at run time, and T is inferred as RuntimeException at
		// each call. The original throwable, checked or not, therefore propagates unchanged
		// without a throws clause. Callers write throw sneakyThrow(t) so the compiler sees the
		// branch end.
		throw (T) thrown;
	}

}
