/*
 * 替身（stand-in）：隐私服务器与 H5 地址服务器无法取得，这里用 JDK 自带的 com.sun.net.httpserver 代替，只监听 127.0.0.1。
 * 启动（在项目根目录）：java stubs/com/pp/stub/PrivServer.java <端口>；测试里用 PrivServer.start(0)。
 *  - /babyServer/service/iappversion.asp?operator=getPriv&pkg=P&version=V：stubs/privversion.properties 中 P 的隐私版本，未列出时为空
 *  - 其它路径（/apppriv/privapi/htmpriv_00.txt、/conf/add.txt 等）：stubs/www 下同名文件的内容，按 UTF-8 做 URL 编码；没有该文件时 404
 */
package com.pp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PrivServer {
    private static final Path DIR = Paths.get("stubs");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("PrivServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PrivServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body = "";
        if (path.endsWith("/iappversion.asp")) {
            Properties versions = new Properties();
            try (Reader reader = Files.newBufferedReader(DIR.resolve("privversion.properties"), UTF_8)) {
                versions.load(reader);
            }
            body = versions.getProperty(param(exchange.getRequestURI().getRawQuery(), "pkg"), "");
        } else {
            Path file = DIR.resolve("www" + path);
            if (Files.isRegularFile(file)) {
                body = URLEncoder.encode(Files.readString(file, UTF_8), UTF_8);
            } else {
                code = 404;
            }
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], UTF_8);
            }
        }
        return "";
    }
}
