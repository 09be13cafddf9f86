package com.cysaren.app.utilitis;

/**
 * What one ErrorBookRequest hands its listener: the reply text, and either the path of a
 * downloaded file or the text of the error that stopped the request.
 */
public final class ResponseData {
	/** The reply body: the JSON text of the 5-slot answer. */
	public String body;
	/** The path of the file a mode 2/4 request saved, or the exception message on failure. */
	public String content;
	/** The message shown to the user; "" until a handler sets it. */
	public String message = "";
}
