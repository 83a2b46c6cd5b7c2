/*
 * Static, mutable connection settings; SocketHandler's config methods overwrite them for every
 * handler.
 */
package org.elnetra.utils.net.socket;

class Configuration {
	public static String HOST = "";
	public static int PORT = 0;
	public static int HEART_BEAT_CYCLE = 30000;

}
