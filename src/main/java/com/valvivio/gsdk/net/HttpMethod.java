/*
 * Picks the request verb in HttpClient; any non-POST value sends GET.
 */
package com.valvivio.gsdk.net;

public enum  HttpMethod{
	 HTTP_METHOD_GET,
     HTTP_METHOD_POST
}
