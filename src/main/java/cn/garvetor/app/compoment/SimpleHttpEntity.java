/*
 * Carries one request's operation name and form params, and after the reply its error_code and
 * msg; the params stay in memory only and reach the request through getParams.
 */
package cn.garvetor.app.compoment;

import java.util.HashMap;

/**
 * 简单请求结构: op is the path after index.php, error_code and msg come from the reply. The params
 * are sent as the request's form; being transient, Gson neither writes nor fills them.
 */
public class SimpleHttpEntity extends BaseEntity {
	public String op;
	public int error_code;
	public String msg;
	private transient HashMap<String, Object> params = new HashMap<String, Object>();

	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * The params as "?k=v&k2=v2", for the request log.
	 */
	public String toUrlString() {
		StringBuilder sb = new StringBuilder();
		// Keys come out in HashMap order, with '?' before the first and '&' before the rest, and
		// each value is appended in its string form. So {k=1} gives "?k=1", and no params give an
		// empty string.
		for (String key : params.keySet()) {
			sb.append(sb.length() == 0 ? "?" : "&").append(key).append("=").append(params.get(key));
		}
		return sb.toString();
	}
}
