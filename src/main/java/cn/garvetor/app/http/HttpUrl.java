package cn.garvetor.app.http;

public class HttpUrl {
	// 正式服务器地址; the system property mtp.server points the app at another server
	public static final String HTTP_URL = System.getProperty("mtp.server", "http://interface.example/");
}
