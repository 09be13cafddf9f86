/*
 * Builds signed JSON requests to a remote v3 API and runs them as Android AsyncTasks. The
 * ResponseData each one produces goes to a ResponseListener. Each request method fills a HashMap,
 * calls signRequest to add common fields and a signature and to serialise jsonBody, sets mode and
 * url, and then starts the task on one of two static executors. doInBackground picks the exchange
 * by mode: a plain JSON post, a JSON post whose reply carries a file, or a multipart upload built
 * from uploadForm with or without a file in the reply. Every connection first passes its url
 * through resolveUrl. AsyncTask runs an instance only once, so each request needs a new object.
 */
package com.cysaren.app.utilitis;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cysaren.cz.application.MainApp;

import androidx.transition.DialogShowerTask;

import app.listeners.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class ErrorBookRequest extends AsyncTask {
	/**
	 * Target endpoint, set by each request method just before execution and rewritten through
	 * resolveUrl inside doInBackground.
	 */
	public String url;
	/**
	 * Serialised map produced by signRequest; every mode sends it as the JsonData form part, so it
	 * must be set before the task starts.
	 */
	public String jsonBody;
	/**
	 * Any value outside 1 to 4, including the default 0, makes doInBackground do nothing and
	 * leaves result unset for onPostExecute.
	 */
	public int mode; // 1-->普通, 2-->下载文件, 3-->上传, 4-->上传并下载文件
	/**
	 * Replaced with a random UUID by configureMultipart for each connection; every part delimiter
	 * written afterwards must use this same value.
	 */
	public String boundary;
	/**
	 * Filled by setUploadData; mode 2 reads its owner path, and modes 3 and 4 also read holder and
	 * its content disposition, so those modes need it set first.
	 */
	public DialogShowerTask uploadForm;
	/**
	 * Written on the worker thread at the end of doInBackground and read by onPostExecute on the
	 * main thread.
	 */
	public ResponseData result;
	/**
	 * Six random characters fixed per instance; signRequest sends it, and several request methods
	 * return it so the caller can tie a reply to its call.
	 */
	public final String nonce = MiscUtils.generateRandomString(6);
	public final ResponseListener listener;
	/**
	 * singleExecutor runs its tasks one at a time in submission order. login and
	 * fetchAppInfo use it, and every other request uses cachedExecutor.
	 */
	public static final ExecutorService singleExecutor;
	/**
	 * Starts threads as needed, so unrelated requests placed here can run at the same time.
	 */
	public static final ExecutorService cachedExecutor;

	static {
		singleExecutor = Executors.newSingleThreadExecutor();
		Executors.newFixedThreadPool(7);
		cachedExecutor = Executors.newCachedThreadPool();
	}

	/**
	 * The listener gets onResponse after the background work, or onReset if the task is cancelled.
	 */
	public ErrorBookRequest(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the server base from the preferences (file WSQSBXGNYYFiles, key ServerBase, e.g.
	 * http://127.0.0.1:8765) in place of the scheme and host of url. Without that setting, or for
	 * a url with no host part, url is returned as it is.
	 */
	public static String resolveUrl(String url) {
		if (url == null || MainApp.application == null) {
			return url;
		}
		String base = MainApp.application.getSharedPreferences(MainApp.PUBLIC_SP_NAME, 0).getString("ServerBase", "");
		int hostStart = url.indexOf("://");
		if (base == null || base.length() == 0 || hostStart < 0) {
			return url;
		}
		// The search starts after the scheme separator so that the slashes in :// are skipped;
		// with no later slash the url is host-only and the result is the bare base.
		int pathStart = url.indexOf('/', hostStart + 3);
		String path = pathStart < 0 ? "" : url.substring(pathStart);
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
	}

	/**
	 * Fetches url (GET) into the file at path, which it creates or replaces. Returns true when a
	 * non-empty file was written; a failed or empty download leaves no file behind.
	 */
	public static boolean downloadFile(String url, String path) {
		if (url == null || url.length() == 0 || path == null) {
			return false;
		}
		File target = new File(path);
		try {
			// Passing through resolveUrl means a stored server base also redirects downloads.
			HttpURLConnection conn = (HttpURLConnection) (new URL(resolveUrl(url))).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			// A non-200 status returns here without reaching the delete below, so a file already
			// at path stays as it was.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return false;
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The body is unzipped only when the server labels it gzip, which the Accept-Encoding
			// header allows.
			InputStream in = wrapGzip(conn.getInputStream(), conn.getHeaderField("Content-Encoding"));
			FileOutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long total = 0L;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
			}
			out.close();
			in.close();
			conn.disconnect();
			// A zero-byte body counts as failure and falls through to delete the empty file, as
			// does any exception from connecting, reading or writing.
			if (total > 0L) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		target.delete();
		return false;
	}

	/**
	 * Reads inputStream to its end in 1 KB chunks and returns all the bytes; the input is closed
	 * only when the read completes, and an IOException mid-read propagates to the caller.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		final int bufLen = 1024;
		byte[] buf = new byte[bufLen];
		byte[] readBytes;

		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

			int readLen;
			while ((readLen = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, readLen);
			}

			readBytes = outputStream.toByteArray();

			outputStream.close();
			inputStream.close();
		}

		return readBytes;
	}

	/**
	 * Returns a GZIPInputStream over inputStream when contentEncoding mentions gzip, otherwise the
	 * stream itself; if the gzip stream cannot be created the error is printed and the plain
	 * stream is returned.
	 */
	public static InputStream wrapGzip(InputStream inputStream, String contentEncoding) {
		GZIPInputStream gzIn = null;
		// The contains test accepts any header value that includes gzip, not only an exact match.
		if (contentEncoding != null && !contentEncoding.equals("") && contentEncoding.contains("gzip")) {
			try {
				gzIn = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gzIn == null ? inputStream : gzIn;
	}

	/**
	 * Reads up to length bytes, the size of the JSON prefix in a combined reply, and leaves the
	 * stream at the start of the file data. A stream that ends early yields fewer bytes instead of
	 * an error, and a negative length throws. For example, length 2500 reads 1024, 1024 and then
	 * 452 bytes.
	 */
	private static byte[] readJsonPart(InputStream inputStream, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Json-Length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int remaining = length;
		while (remaining > 0) {
			// Capping each read at remaining keeps any file bytes from being pulled into the JSON.
			int readCount = inputStream.read(buf, 0, Math.min(buf.length, remaining));
			if (readCount == -1) {
				break;
			}
			out.write(buf, 0, readCount);
			remaining -= readCount;
		}
		return out.toByteArray();
	}

	/**
	 * Decodes the whole response as UTF-8, unzipping first when contentEncoding mentions gzip. Any
	 * read failure is printed and yields an empty string, so a caller cannot tell an error from an
	 * empty body.
	 */
	public static String readResponseText(InputStream inputStream, String contentEncoding) {
		GZIPInputStream gzIn = null;
		if (contentEncoding != null && !contentEncoding.equals("") && contentEncoding.contains("gzip")) {
			try {
				gzIn = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String out = "";
		try {
			if (gzIn == null) {
				out = new String(readAllBytes(inputStream), StandardCharsets.UTF_8);
			} else {
				out = new String(readAllBytes(gzIn), StandardCharsets.UTF_8);
				gzIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * The arguments go out under funcid, word and hanz, so unitId is sent as word and word as
	 * hanz; the returned nonce identifies this request.
	 */
	public final String lookupWord(String bookId, String unitId, String word) {
		HashMap map = AppUtils.mapOfPairs("funcid", bookId, "word", unitId);
		map.put("hanz", word);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Ufiles2/newdict";
		executeOnExecutor(cachedExecutor, new String[0]);
		return nonce;
	}

	/**
	 * Prepares conn for a POST with 20-second connect and read timeouts and stores a fresh
	 * boundary; it must run before any part is written, and each call replaces the boundary used
	 * by the caller.
	 */
	public final void configureMultipart(HttpURLConnection conn) throws ProtocolException {
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
		boundary = UUID.randomUUID().toString();
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		conn.setDoOutput(true);
		conn.setDoInput(true);
	}

	/**
	 * Requests videos for book str1 and unit str2, with videoonly fixed at 0 and mediatype at -1.
	 */
	public final void fetchVideoList(String str, String str1, String str2) {
		HashMap map = AppUtils.mapOfPairs("funcid", str, "bookid", str1);
		map.put("unitid", str2);
		map.put("videoonly", "0");
		map.put("mediatype", "-1");
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Lesson/videolist";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Stores funcId in key, unit in host, title in holder (sent as FileText when non-empty) and
	 * filePath in owner (the file uploaded by modes 3 and 4 and the name prefix for a downloaded
	 * file). It sets neither mode nor url, so those fields must be assigned directly before
	 * execution.
	 */
	public final void setUploadData(String funcId, String unit, String title, String filePath) {
		DialogShowerTask uploadForm = new DialogShowerTask(6);
		uploadForm.key = funcId;
		uploadForm.host = unit;
		uploadForm.holder = title;
		uploadForm.owner = filePath;
		this.uploadForm = uploadForm;
	}

	public final void submitWordResult(String str, String unitId, String str2, String excount, String s3, String s4, String ex1score, String ex2score) {
		HashMap map = AppUtils.singletonMap("funcid", str);
		// The unit id comes from MainApp.adManager.lastUnit rather than from an argument; the
		// unitId argument is passed with it to putIntAndPair.
		AppUtils.putIntAndPair(MainApp.adManager.lastUnit._id, map, "unitid", "allcount", unitId);
		map.put("wordid", str2);
		map.put("excount", excount);
		map.put("readscore", s3);
		map.put("writescore", s4);
		map.put("ex1score", ex1score);
		map.put("ex2score", ex2score);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/userdata/submitword";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * The book comes from MainApp.adManager and the market id is fixed at E.
	 */
	public final void fetchAllUnits(String funcId) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "marketid", "E");
		map.put("bookid", String.valueOf(MainApp.adManager.bookId));
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/allunit";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	@Override
	public final Object doInBackground(Object[] voids) {
		int controlId;
		int len;
		InputStream inputStream;
		String key;
		ResponseData result;
		switch (mode) {
			case 1: {
				result = new ResponseData();
				try {
					HttpURLConnection urlBuilder = (HttpURLConnection) (new URL(resolveUrl(url))).openConnection();
					configureMultipart(urlBuilder);
					urlBuilder.connect();

					// Mode 1 writes only the JsonData part and reads the reply whatever the
					// status; a failing status shows up as an IOException from getInputStream,
					// caught below.
					key = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" + jsonBody + "\r\n";
					DataOutputStream stream = new DataOutputStream(urlBuilder.getOutputStream());
					stream.write(key.getBytes());
					stream.flush();
					stream.close();

					inputStream = urlBuilder.getInputStream();
					String contentEncoding = urlBuilder.getHeaderField("Content-Encoding");
					key = readResponseText(inputStream, contentEncoding);
					result.body = key;
					urlBuilder.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// content takes the exception message, which may be null.
					result.content = e.getMessage();
				}
				this.result = result;
				break;
			}
			case 2: {
				result = new ResponseData();
				try {
					String filePath;
					HttpURLConnection urlBuilder = (HttpURLConnection) (new URL(resolveUrl(url))).openConnection();
					configureMultipart(urlBuilder);
					urlBuilder.connect();

					String jsonPart = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" + jsonBody + "\r\n";
					DataOutputStream os = new DataOutputStream(urlBuilder.getOutputStream());
					os.write(jsonPart.getBytes());
					os.flush();
					os.close();

					// response: JSON of Json-Length bytes, then a file of File-Length bytes
					inputStream = wrapGzip(urlBuilder.getInputStream(), urlBuilder.getHeaderField("Content-Encoding"));
					String jsonLenStr = urlBuilder.getHeaderField("Json-Length");
					String fileLenStr = urlBuilder.getHeaderField("File-Length");
					// A missing or non-numeric length header throws NumberFormatException, which
					// the catch turns into the content message.
					controlId = Integer.parseInt(jsonLenStr);
					len = Integer.parseInt(fileLenStr);
					byte[] jsonBytes = readJsonPart(inputStream, controlId);

					String jsonText = new String(jsonBytes, StandardCharsets.UTF_8);
					result.body = jsonText;
					// len only decides whether a file follows; the file is read to the end of the
					// stream, not to exactly len bytes.
					if (len > 0) {
						// The file name is the owner path with eight random characters appended
						// directly, with no separator.
						filePath = (String) uploadForm.owner + MiscUtils.generateRandomString(8);
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);
						byte[] buffer = new byte[1024];
						long totalWritten = 0L;

						int chunk;
						while ((chunk = inputStream.read(buffer)) != -1) {
							totalWritten += chunk;
							fileOutputStream.write(buffer, 0, chunk);
						}

						fileOutputStream.close();
						inputStream.close();
						// An empty file stream leaves content as an empty string, not a path.
						if (totalWritten > 0L) {
							result.content = filePath;
						} else {
							result.content = "";
						}
					}

					urlBuilder.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					result.content = e.getMessage();
				}
				this.result = result;
				break;
			}
			case 3: {
				result = new ResponseData();
				// Built before the try, so an unset uploadForm throws out of doInBackground
				// instead of being caught into content.
				key = uploadForm.buildContentDisposition();

				try {
					HttpURLConnection urlBuilder = (HttpURLConnection) (new URL(resolveUrl(url))).openConnection();
					configureMultipart(urlBuilder);
					urlBuilder.connect();

					String jsonPart = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" + jsonBody + "\r\n";
					DataOutputStream stream = new DataOutputStream(urlBuilder.getOutputStream());
					stream.write(jsonPart.getBytes());
					// The FileText part is written only when the holder text is non-empty.
					if (((String) uploadForm.holder).length() > 0) {
						String videoPart = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"FileText\"\r\n\r\n" + (String) uploadForm.holder + "\r\n";
						stream.write(videoPart.getBytes());
					}

					// The name and filename of the file part come from buildContentDisposition;
					// with an empty owner the part header is still written, with no file bytes.
					String partHeader = "--" + boundary + "\r\n" + "Content-Disposition: form-data; " + key + "\r\n\r\n";
					stream.write(partHeader.getBytes());
					if (!((String) uploadForm.owner).equals("")) {
						FileInputStream inputStream2 = new FileInputStream((String) uploadForm.owner);
						byte[] chunk = new byte[1024];

						int count;
						while ((count = inputStream2.read(chunk)) != -1) {
							stream.write(chunk, 0, count);
						}

						inputStream2.close();
					}

					// The CRLF ends the file part and the boundary with trailing dashes ends the
					// body; the server splits parts on these exact delimiters.
					stream.write("\r\n".getBytes());
					stream.write(("--" + boundary + "--\r\n").getBytes());
					stream.flush();
					stream.close();

					// Unlike mode 1, only status 200 reads a body; any other code leaves body
					// unset and puts the code into content.
					len = urlBuilder.getResponseCode();
					if (len == 200) {
						result.body = readResponseText(urlBuilder.getInputStream(), urlBuilder.getHeaderField("Content-Encoding"));
					} else {
						result.content = "上传失败：code=" + len;
					}

					urlBuilder.disconnect();
				} catch (Exception e) {
					result.content = e.getMessage();
				}
				this.result = result;
				break;
			}
			case 4: {
				result = new ResponseData();
				// Mode 4 sends the same body as mode 3, and on status 200 reads the same
				// JSON-plus-file reply as mode 2.
				key = uploadForm.buildContentDisposition();

				try {
					HttpURLConnection urlBuilder = (HttpURLConnection) (new URL(resolveUrl(url))).openConnection();
					configureMultipart(urlBuilder);
					urlBuilder.connect();

					String jsonPart = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" + jsonBody + "\r\n";
					DataOutputStream stream = new DataOutputStream(urlBuilder.getOutputStream());
					stream.write(jsonPart.getBytes());
					if (((String) uploadForm.holder).length() > 0) {
						String videoPart = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"FileText\"\r\n\r\n" + (String) uploadForm.holder + "\r\n";
						stream.write(videoPart.getBytes());
					}

					String fileHeader = "--" + boundary + "\r\n" + "Content-Disposition: form-data; " + key + "\r\n\r\n";
					stream.write(fileHeader.getBytes());
					if (!((String) uploadForm.owner).equals("")) {
						FileInputStream inputStream2 = new FileInputStream((String) uploadForm.owner);
						byte[] chunk = new byte[1024];

						int count;
						while ((count = inputStream2.read(chunk)) != -1) {
							stream.write(chunk, 0, count);
						}

						inputStream2.close();
					}

					stream.write("\r\n".getBytes());
					stream.write(("--" + boundary + "--\r\n").getBytes());
					stream.flush();
					stream.close();

					// A non-200 status skips the length headers entirely, so no file is created.
					int responseCode = urlBuilder.getResponseCode();
					if (responseCode == 200) {
						// response: JSON of Json-Length bytes, then a file of File-Length bytes
						inputStream = wrapGzip(urlBuilder.getInputStream(), urlBuilder.getHeaderField("Content-Encoding"));
						String jsonLenStr = urlBuilder.getHeaderField("Json-Length");
						String fileLenStr = urlBuilder.getHeaderField("File-Length");
						controlId = Integer.parseInt(jsonLenStr);
						len = Integer.parseInt(fileLenStr);
						byte[] jsonBytes = readJsonPart(inputStream, controlId);

						result.body = new String(jsonBytes, StandardCharsets.UTF_8);
						if (len > 0) {
							String filePath = (String) uploadForm.owner + MiscUtils.generateRandomString(8);
							FileOutputStream fileOutputStream = new FileOutputStream(filePath);
							byte[] buffer = new byte[1024];
							long totalWritten = 0L;

							int chunk;
							while ((chunk = inputStream.read(buffer)) != -1) {
								totalWritten += chunk;
								fileOutputStream.write(buffer, 0, chunk);
							}

							fileOutputStream.close();
							inputStream.close();
							if (totalWritten > 0L) {
								result.content = filePath;
							} else {
								result.content = "";
							}
						}
					} else {
						result.content = "上传失败：code=" + responseCode;
					}

					urlBuilder.disconnect();
				} catch (Exception e) {
					result.content = e.getMessage();
				}
				this.result = result;
				break;
			}
		}

		return null;
	}

	public final void fetchLastDevice(String funcId, String userIndex) {
		// A plain HashMap is used here, so funcid and userindex are the only fields before
		// signing.
		HashMap map = new HashMap();
		map.put("funcid", funcId);
		map.put("userindex", userIndex);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Serve/getlastdevice2";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * The filename argument names a server-side HTML file; the reply text arrives in body.
	 */
	public final void fetchHtmlFile(String funcId, String fileName) {
		HashMap map = new HashMap();
		map.put("funcid", funcId);
		map.put("filename", fileName);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Ufiles/gethtml";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * filePath is sent under the key word and title under from.
	 */
	public final void translatePicture(String funcId, String filePath, String title) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "word", filePath);
		map.put("from", title);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Picturedict/dicttranslate";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	public final void submitExercise(String bookId, String unitId, String exerciseId, String title, String userIndex, String json) {
		// The unit comes from MainApp.adManager.lastUnit; title goes out as score5, userIndex as
		// score100 and json as answer.
		HashMap map = AppUtils.singletonMap("funcid", bookId);
		AppUtils.putIntAndPair(MainApp.adManager.lastUnit._id, map, "unitid", "exerindex", unitId);
		map.put("exerid", exerciseId);
		map.put("score5", title);
		map.put("score100", userIndex);
		map.put("answer", json);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/exerdata/submitexer";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	public final void fetchWordList(String funcId, String unitId, String exerciseId) {
		// The book comes from MainApp.adManager; type, count and random are fixed at (1,2), 2 and
		// 1.
		HashMap map = AppUtils.singletonMap("funcid", funcId);
		AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "unitid", unitId);
		map.put("exercise", exerciseId);
		map.put("type", "(1,2)");
		map.put("count", "2");
		map.put("random", "1");
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/wordlist3";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Returns the nonce so the caller can match the reply; title is sent as unitid.
	 */
	public final String addExercise(String funcId, String exerciseId, String title) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "exerid", exerciseId);
		map.put("unitid", title);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/exerdata/addexercise";
		executeOnExecutor(cachedExecutor, new String[0]);
		return nonce;
	}

	@Override
	public final void onCancelled(Object o) {
		listener.onReset();
	}

	@Override
	public final void onPostExecute(Object o) {
		listener.onResponse(result);
	}

	@Override
	public final void onPreExecute() {
		listener.getClass();
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		Integer progress = ((Integer[]) values)[0];
		progress.getClass();
		listener.getClass();
	}

	/**
	 * taskId is sent as times, bookId as rate and unitId2 as gametype, with the book taken from
	 * MainApp.adManager.
	 */
	public final void submitGameResult(String funcId, String unitId, String taskId, String bookId, String unitId2) {
		HashMap map = AppUtils.singletonMap("funcid", funcId);
		AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "unitid", unitId);
		map.put("times", taskId);
		map.put("rate", bookId);
		map.put("gametype", unitId2);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/game/gamelinkfinish";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * The argument names do not match the keys: content becomes wordtype, unitId wordid, bookId
	 * unitid and wordId bookid.
	 */
	public final String addWordToBook(String funcId, String content, String unitId, String bookId, String wordId) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "wordtype", content);
		map.put("wordid", unitId);
		map.put("unitid", bookId);
		map.put("bookid", wordId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/wordbook/addword";
		executeOnExecutor(cachedExecutor, new String[0]);
		return nonce;
	}

	public final void fetchUnitWords(String funcId, String unitId) {
		HashMap map = AppUtils.singletonMap("funcid", funcId);
		AppUtils.putIntAndPair(MainApp.adManager.bookId, map, "bookid", "unitid", unitId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/dictationword";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Queued on singleExecutor, so a login and any appinfo request finish in the order they were
	 * submitted. Device details from MiscUtils.getSystemInfo and a fixed innerversion go with the
	 * user index.
	 */
	public final void login(String funcId, String userIndex) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "marketid", "E");
		map.put("mobileinfo", MiscUtils.getSystemInfo());
		map.put("userindex", userIndex);
		map.put("advs", "1");
		map.put("innerversion", "10003200");
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Serve/userlogin3";
		executeOnExecutor(singleExecutor, new String[0]);
	}

	/**
	 * Only funcid and videoid are sent besides the common signed fields.
	 */
	public final void reportVideoTrack(String funcId, String videoId) {
		HashMap map = new HashMap();
		map.put("funcid", funcId);
		map.put("videoid", videoId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Lesson/videotrack";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * bookId comes from the argument here, unlike the methods that read it from MainApp.adManager.
	 */
	public final void fetchSmallUnits(String funcId, String bookId) {
		HashMap map = new HashMap();
		map.put("funcid", funcId);
		map.put("bookid", bookId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/smallunit";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Every value comes from the arguments: userIndex goes out as exerindex, json as exerid,
	 * bookId as score5, taskId as score100 and userText as answer.
	 */
	public final void submitListenResult(String funcId, String unitId, String userIndex, String json, String bookId, String taskId, String userText) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "unitid", unitId);
		map.put("exerindex", userIndex);
		map.put("exerid", json);
		map.put("score5", bookId);
		map.put("score100", taskId);
		map.put("answer", userText);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/userdata/submitlisten";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Sends the code together with the app device id from MainApp.getAppDeviceId.
	 */
	public final void findPayment(String funcId, String code) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "code", code);
		map.put("deviceid", MainApp.getAppDeviceId());
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/WXpay/findpay";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * The bookId argument is sent as funcid.
	 */
	public final void fetchSimpleWords(String bookId, String unitId) {
		HashMap map = new HashMap();
		map.put("funcid", bookId);
		map.put("unitid", unitId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/simplewords";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * unitId is sent under the key bookid, together with the word type.
	 */
	public final void fetchHbWords(String funcId, String unitId, String wordType) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "bookid", unitId);
		map.put("wordtype", wordType);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Transform/hbwords";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	// Adds the common fields and the signature, then serialises the request as JSON
	public final void signRequest(HashMap map) {
		map.put("appid", "YOUR_APP_ID");
		map.put("userid", String.valueOf(MainApp.settings.userId));
		map.put("appversion", MainApp.appId);
		map.put("api", "3");
		// Seconds since the epoch, truncated: for example, 5999 ms gives 5.
		map.put("time", String.valueOf((int)(System.currentTimeMillis() / (long)1000)));
		map.put("nonce", nonce);

		String signal;
		try {
			// The signature covers every field already in the map, so anything added after this
			// call is unsigned; a failure sends an empty signal instead of stopping the request.
			signal = MiscUtils.buildSignedQuery(map, 0);
		} catch (Exception e) {
			e.printStackTrace();
			signal = "";
		}
		map.put("signal", signal);
		// Gson writes the HashMap in its iteration order, so the key order in jsonBody follows
		// hashing, not insertion.
		this.jsonBody = new Gson().toJson(map);
	}

	/**
	 * Uses singleExecutor, so this call queues behind any login still waiting there.
	 */
	public final void fetchAppInfo(String funcId) {
		HashMap map = new HashMap();
		map.put("funcid", funcId);
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/Serve/appinfo";
		executeOnExecutor(singleExecutor, new String[0]);
	}

	/**
	 * phonetic is fixed at 1.
	 */
	public final void fetchOneWord(String funcId, String wordId) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "wordid", wordId);
		map.put("phonetic", "1");
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/bookdata/oneword";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * The unit id is read from MainApp.adManager.lastUnit at call time, so it must be set before
	 * this runs.
	 */
	public final void fetchDictationText(String bookId) {
		HashMap map = AppUtils.singletonMap("funcid", bookId);
		map.put("unitid", String.valueOf(MainApp.adManager.lastUnit._id));
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/diandu2/dictationtext";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Queries the order id stored in MainApp.settings for the current book; queryAliPay sends the
	 * same fields to the ALIpay endpoint.
	 */
	public final void queryWxPay(String funcId) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "marketid", "E");
		map.put("tradeno", MainApp.settings.orderId);
		map.put("bookid", String.valueOf(MainApp.adManager.bookId));
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/WXpay/querypay";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Only the current book from MainApp.adManager is sent besides funcid.
	 */
	public final void fetchUnitScore(String funcId) {
		HashMap map = AppUtils.singletonMap("funcid", funcId);
		map.put("bookid", String.valueOf(MainApp.adManager.bookId));
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/exerdata/unitscore";
		executeOnExecutor(cachedExecutor, new String[0]);
	}

	/**
	 * Mirrors queryWxPay field for field; only the endpoint differs.
	 */
	public final void queryAliPay(String funcId) {
		HashMap map = AppUtils.mapOfPairs("funcid", funcId, "marketid", "E");
		map.put("tradeno", MainApp.settings.orderId);
		map.put("bookid", String.valueOf(MainApp.adManager.bookId));
		signRequest(map);
		mode = 1;
		url = "https://api.example/v3/ALIpay/querypay";
		executeOnExecutor(cachedExecutor, new String[0]);
	}
}
