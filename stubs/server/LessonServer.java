// Stand-in for the app's own server (hosts client.app.example, api.example and video.example, ports 80
// and 443), which can't be had here. It answers /v/vkt.php and /user/user.php from the lessons in
// lessons.txt beside it and from the users registered while it runs, and a small PNG for each lesson
// image. It takes passwords (login, ex_register) over HTTPS only, with the key that the build makes.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class LessonServer {
    static final String BASE = "http://video.example";
    static final int PAGE_SIZE = 5;
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)\\.png");
    private static final Pattern LEADING_DIGITS = Pattern.compile("^\\d{1,9}");

    private final List<Map<String, Object>> lessons = new ArrayList<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Random random = new Random();

    /**
     * Starts the stand-in on 127.0.0.1:80 and, with the JVM's javax.net.ssl.keyStore, on 127.0.0.1:443;
     * a server already bound there (started earlier in this JVM) is kept.
     */
    public static void start() throws Exception {
        LessonServer stub = new LessonServer(Paths.get("stubs/server/lessons.txt").toString());
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", stub::handle);
        server.start();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/", stub::handle);
        tls.start();
    }

    LessonServer(String dataFile) throws IOException {
        // show_id, xueduan (2 middle school, 3 high school), xueke, zhuti, click_month, director, title, title_g
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 8) {
                continue;
            }
            Map<String, Object> lesson = new LinkedHashMap<>();
            String image = BASE + "/img/" + f[0] + ".png";
            lesson.put("show_id", f[0]);
            lesson.put("xueduan", f[1]);
            lesson.put("xueke", f[2]);
            lesson.put("zhuti", f[3]);
            lesson.put("click_month", f[4]);
            lesson.put("director", f[5]);
            lesson.put("title", f[6]);
            lesson.put("title_g", f[7]);
            lesson.put("url", BASE + "/video/" + f[0] + ".mp4");
            lesson.put("xg_url", BASE + "/v/vkt.php?act=xg&show_id=" + f[0]);
            for (String key : new String[] {"image_android_z_image", "image_android_t_image",
                    "image_iphone_z_image", "image_iphone_t_image", "log"}) {
                lesson.put(key, image);
            }
            lessons.add(lesson);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        byte[] body;
        String type = "application/json;charset=UTF-8";
        Matcher image = IMAGE.matcher(path);
        if (image.matches() && find(image.group(1)) != null) {
            body = png(Integer.parseInt(image.group(1)));
            type = "image/png";
        } else if (path.equals("/v/vkt.php")) {
            body = new Gson().toJson(lessonAct(params)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/user/user.php")) {
            body = new Gson().toJson(userAct(params, exchange instanceof HttpsExchange)).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Query string and form body alike; a name given twice keeps its last value. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    Map<String, Object> lessonAct(Map<String, String> p) {
        String act = String.valueOf(p.get("act"));
        if (act.equals("index")) {
            Map<String, Object> reply = reply("1", "成功");
            reply.put("show_xh", slice(sorted(l -> true, "1"), 0, 3));
            reply.put("show_gz", slice(sorted(l -> l.get("xueduan").equals("3"), "1"), 0, 6));
            reply.put("show_cz", slice(sorted(l -> l.get("xueduan").equals("2"), "1"), 0, 6));
            reply.put("show_tj", slice(sorted(l -> true, "2"), 0, 4));
            return reply;
        }
        if (act.equals("list")) {
            String zhuti = p.get("zhuti");
            return page(l -> l.get("xueduan").equals(p.get("xueduan")) && l.get("xueke").equals(p.get("xueke"))
                    && (zhuti == null || zhuti.isEmpty() || l.get("zhuti").equals(zhuti)),
                    p.get("paixu"), number(p.get("page"), 1), PAGE_SIZE, "10004", "视频正在录制中，暂时没有数据", "10007");
        }
        if (act.equals("query")) {
            String title = p.getOrDefault("title", "");
            return page(l -> ((String) l.get("title")).contains(title) || ((String) l.get("title_g")).contains(title),
                    "1", number(p.get("page"), 1), number(p.get("num"), 10), "10002", "没有找到相关课程", "10003");
        }
        if (act.equals("xg")) {
            Map<String, Object> lesson = find(p.get("show_id"));
            if (lesson != null) {
                return page(l -> l != lesson && l.get("xueduan").equals(lesson.get("xueduan"))
                        && l.get("xueke").equals(lesson.get("xueke")), "2", 1, lessons.size(), "10004", "暂时没有相关课程", "10007");
            }
        }
        return reply("10001", "非法请求");
    }

    /** One page of the matching lessons: "2" orders by plays, anything else newest first. */
    private Map<String, Object> page(Predicate<Map<String, Object>> filter, String order, int page, int size,
            String noneState, String noneMsg, String pastState) {
        List<Map<String, Object>> all = sorted(filter, order);
        int pages = (all.size() + size - 1) / size;
        if (all.isEmpty()) {
            return reply(noneState, noneMsg);
        }
        if (page < 1 || page > pages) {
            return reply(pastState, "已经到最底部，没有更多数据");
        }
        Map<String, Object> reply = reply("1", "成功");
        reply.put("count_page", String.valueOf(pages));
        reply.put("data", slice(all, (page - 1) * size, size));
        return reply;
    }

    private List<Map<String, Object>> sorted(Predicate<Map<String, Object>> filter, String order) {
        String key = number(order, 1) == 2 ? "click_month" : "show_id";
        Comparator<Map<String, Object>> by = Comparator.comparingInt(l -> number((String) l.get(key), 0));
        return lessons.stream().filter(filter).sorted(by.reversed()).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> slice(List<Map<String, Object>> list, int from, int count) {
        return list.subList(from, Math.min(list.size(), from + count));
    }

    Map<String, Object> userAct(Map<String, String> p, boolean secure) {
        String act = String.valueOf(p.get("act"));
        if (!secure && (act.equals("login") || act.equals("ex_register"))) {
            return reply("10001", "密码只收HTTPS请求");
        }
        String user = p.getOrDefault("user", "");
        String pass = p.getOrDefault("pass", "");
        String phone = p.getOrDefault("phone", "");
        if (act.equals("login")) {
            if (user.isEmpty()) {
                return reply("10004", "用户名为空");
            }
            if (pass.isEmpty()) {
                return reply("10005", "密码为空");
            }
            if (!users.containsKey(user)) {
                return reply("10002", "用户不存在");
            }
            if (!users.get(user).equals(pass)) {
                return reply("10003", "密码错误");
            }
            Map<String, Object> reply = reply("1", "登录成功");
            reply.put("data", userData(user));
            return reply;
        }
        if (act.equals("register") || act.equals("send_information")) {
            String number = act.equals("register") ? user : phone;
            if (!number.matches("1[3-9]\\d{9}")) {
                return act.equals("register") ? reply("10007", "手机号格式不正确") : reply("10002", "无法向该号码发送验证码");
            }
            if (act.equals("register") && users.containsKey(number)) {
                return reply("10003", "该手机号已经注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            System.out.println("SMS to " + number + ": verification code " + code);
            Map<String, Object> reply = reply("1", "验证码已发送");
            reply.put("data", code);
            return reply;
        }
        if (act.equals("ex_register")) {
            if (users.containsKey(phone)) {
                return reply("10007", "该用户已经存在");
            }
            users.put(phone, pass);
            Map<String, Object> reply = reply("1", "注册成功");
            reply.put("data", userData(phone));
            return reply;
        }
        return reply("10001", "非法请求");
    }

    private Map<String, Object> userData(String user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(new ArrayList<>(users.keySet()).indexOf(user) + 1));
        data.put("user", user);
        data.put("pass", users.get(user));
        return data;
    }

    private Map<String, Object> find(String showId) {
        return lessons.stream().filter(l -> l.get("show_id").equals(showId)).findFirst().orElse(null);
    }

    private static Map<String, Object> reply(String state, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("state", state);
        reply.put("msg", msg);
        return reply;
    }

    /** The leading digits of a parameter, read as PHP reads them. */
    private static int number(String text, int fallback) {
        Matcher digits = LEADING_DIGITS.matcher(text == null ? "" : text);
        return digits.find() ? Integer.parseInt(digits.group()) : fallback;
    }

    /** A small solid PNG whose colour follows the lesson's id. */
    static byte[] png(int showId) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((showId * 0.13f) % 1f, 0.6f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
