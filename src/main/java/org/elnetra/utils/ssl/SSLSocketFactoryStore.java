/*
 * Keeps SSLSocketFactory instances in one static map shared by every caller, looked up by string
 * key.
 */
package org.elnetra.utils.ssl;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/** SSL Socket 保存容器 */
public class SSLSocketFactoryStore {

	public static String SSL_STORE_KEY = "store_key";
	public static Map<String, SSLSocketFactory> datas = new HashMap<String, SSLSocketFactory>();

}
