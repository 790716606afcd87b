package cn.garvetor.app.http;

public class HttpUrl {
	// 正式服务器地址
	public static final String HTTP_URL = "http://interface.example/";
}
