/*
 * Mutable holder for server settings and an outcome code, passed through handler messages. Every
 * string starts empty rather than null, and resultCode starts at 0.
 */
package com.melralin.apps.xmpp.service;

final class ConnectionConfig
{
  public String registerUrl;
  public String bot;
  public String host;
  public String port;
  public String message;
  public String username;
  public int resultCode;
  final AndroidPushService service;

  ConnectionConfig(AndroidPushService pservice )
  {
	service = pservice;
    resultCode = 0;
    username = "";
    host = "";
    port = "";
    message = "";
    registerUrl = "";
    bot = "";
  }
}
