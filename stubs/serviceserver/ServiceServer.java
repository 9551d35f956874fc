// Stand-in for the service's servers, which can't be had here: the API at https://consult.example,
// the update check (StaticValue.HTTP_URL.CONNECT), the cross-promotion server at
// http://gamehub.example and the images they name. It answers every request the app makes from its
// own state: accounts, sessions by cookie, posts and photos, unread counts, push settings, points.
// It listens on 127.0.0.1:443 (HTTPS, key from stubs/keystore.sh) and 127.0.0.1:80; the hosts file
// stubs/hosts points the app's host names there.
package serviceserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceServer {
    private static final String API = "https://consult.example";

    public static class Account {
        public final int guid;
        public String username, password, nickname, email, profileText = "", profileURL, coverURL;
        public boolean isAuth;
        public int points, notificationCount, messageCount;
        public final Set<String> leftConversations = new HashSet<>();

        Account(int guid, String username) {
            this.guid = guid;
            this.username = username;
        }
    }

    public static class Post {
        public final int guid, owner;
        public String content, title;
        public final List<Integer> photos = new ArrayList<>();

        Post(int guid, int owner, String content) {
            this.guid = guid;
            this.owner = owner;
            this.content = content;
            this.title = "album_" + guid;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<Integer, byte[]> files = new HashMap<>();
    public final Map<String, Boolean> pushByDevice = new HashMap<>();
    public final Map<String, String> transactions = new HashMap<>();
    public final List<String[]> popups = new ArrayList<>();
    public String currentVersion = "2.0.0";
    public boolean attachAds, attachDownloadAds;
    private final Map<String, Account> sessions = new HashMap<>();
    private int nextGuid = 100;
    private HttpsServer https;
    private HttpServer http;

    /**
     * Starts both listeners with the key in keystorePath (password "changeit").
     */
    public ServiceServer start(String keystorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /**
     * Adds unread notifications and messages for a user, as other users' actions would.
     */
    public synchronized void addUnread(String username, int notifications, int messages) {
        Account account = accounts.get(username);
        account.notificationCount += notifications;
        account.messageCount += messages;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> upload = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, upload);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            }
            if (ex.getRequestURI().getRawQuery() != null) {
                parseQuery(ex.getRequestURI().getRawQuery(), form);
            }
            synchronized (this) {
                route(ex, ex.getRequestURI().getPath(), form, upload);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> form, Map<String, byte[]> upload) throws IOException {
        Account me = sessionAccount(ex);
        String[] part = path.split("/");
        JsonObject out = new JsonObject();
        switch (path) {
            case "/action/mobile/user/login": {
                Account account = accounts.get(form.get("username"));
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    out.addProperty("success", false);
                    out.addProperty("message", "아이디 또는 비밀번호가 맞지 않습니다.");
                    json(ex, 200, out);
                } else {
                    login(ex, account);
                }
                return;
            }
            case "/action/mobile/user/register": {
                String username = form.getOrDefault("username", "");
                if (username.isEmpty() || form.getOrDefault("password", "").isEmpty() || accounts.containsKey(username)) {
                    out.addProperty("success", false);
                    out.addProperty("message", username.isEmpty() ? "아이디를 입력해 주세요." : "이미 사용 중인 아이디입니다.");
                    json(ex, 200, out);
                    return;
                }
                Account account = newAccount(username, form.get("nickname"));
                account.password = form.get("password");
                account.email = form.get("email");
                account.profileText = form.getOrDefault("profile_text", "");
                login(ex, account);
                return;
            }
            case "/action/mobile/facebook/callback":
                providerLogin(ex, "facebook", "페이스북회원", form);
                return;
            case "/action/mobile/kakaotalk/callback":
                providerLogin(ex, "kakao", "카카오회원", form);
                return;
            case "/action/mobile/naver/callback":
                providerLogin(ex, "naver", "네이버회원", form);
                return;
            case "/google/fetchedmobilecallback":
                providerLogin(ex, "google", "구글회원", form);
                return;
            case "/mobile/checklogin":
                out.addProperty("isLogin", me != null);
                out.addProperty("isAuth", me != null && me.isAuth);
                json(ex, 200, out);
                return;
            case "/mobile/connect":
                JsonObject data = new JsonObject();
                data.addProperty("CurrentVersion", currentVersion);
                data.addProperty("AttachAds", attachAds);
                data.addProperty("AttachDownloadAds", attachDownloadAds);
                out.addProperty("result", form.containsKey("head"));
                out.add("data", data);
                json(ex, 200, out);
                return;
            case "/cross_popup/popup_info.php": {
                boolean valid = form.containsKey("data") && checkSum(form.get("data")).equals(form.get("check"));
                out.addProperty("status", valid ? 1 : 0);
                JsonArray list = new JsonArray();
                for (int i = 0; valid && i < popups.size(); i++) {
                    JsonObject popup = new JsonObject();
                    popup.addProperty("PopUpIndex", i + 1);
                    popup.addProperty("ImageURL", popups.get(i)[0]);
                    popup.addProperty("LinkURL", popups.get(i)[1]);
                    list.add(popup);
                }
                out.add("PopUpList", valid ? list : null);
                json(ex, 200, out);
                return;
            }
        }
        if (part.length == 4 && path.startsWith("/mobile/user/")) {
            Account account = accounts.get(part[3]);
            if (account == null) account = byGuid(part[3]);
            if (account == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                json(ex, 200, userInfo(account));
            }
            return;
        }
        if (part.length == 3 && (part[1].equals("files") || part[1].equals("images") || part[1].equals("cross_popup"))) {
            // Any name under images or cross_popup gets the same generated 64 by 64 teal square,
            // rather than the picture that name stands for.
            byte[] file = part[1].equals("files") ? files.get(Integer.valueOf(part[2])) : placeholderImage();
            send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            return;
        }
        if (me == null) {
            out.addProperty("success", false);
            out.addProperty("message", "로그인이 필요합니다.");
            json(ex, 401, out);
            return;
        }
        switch (path) {
            case "/action/mobile/user/logout":
                sessions.values().removeIf(account -> account == me);
                break;
            case "/action/mobile/user/withdrawal":
                sessions.values().removeIf(account -> account == me);
                accounts.remove(me.username);
                break;
            case "/mobile/profile":
                json(ex, 200, userInfo(me));
                return;
            case "/action/profile/edit":
                if (form.getOrDefault("nickname", "").isEmpty()) {
                    out.addProperty("success", false);
                    out.addProperty("message", "닉네임을 입력해 주세요.");
                    json(ex, 200, out);
                    return;
                }
                me.nickname = form.get("nickname");
                me.email = form.get("email");
                me.profileText = form.getOrDefault("profile_text", "");
                if (form.containsKey("password")) me.password = form.get("password");
                break;
            case "/action/profile/photo/upload":
            case "/action/profile/cover/upload": {
                byte[] photo = upload.get(path.contains("photo") ? "userphoto" : "coverphoto");
                if (photo == null) {
                    json(ex, 400, out);
                    return;
                }
                String url = API + "/files/" + store(photo);
                if (path.contains("photo")) me.profileURL = url; else me.coverURL = url;
                break;
            }
            case "/action/message/delete":
                me.leftConversations.add(form.get("to"));
                break;
            case "/mobile/notification":
                out.addProperty("notification_cnt", me.notificationCount);
                out.addProperty("message_cnt", me.messageCount);
                json(ex, 200, out);
                return;
            case "/action/mobile/messagecheck":
                me.messageCount = 0;
                break;
            case "/action/mobile/checkpush":
                out.addProperty("onoff", pushByDevice.getOrDefault(form.get("deviceid"), true) ? 1 : 0);
                json(ex, 200, out);
                return;
            case "/action/mobile/push":
                pushByDevice.put(form.get("deviceid"), "1".equals(form.get("onoff")));
                break;
            case "/action/wall/post/add": {
                Post post = new Post(nextGuid++, me.guid, form.getOrDefault("post", ""));
                posts.put(post.guid, post);
                out.addProperty("guid", String.valueOf(post.guid));
                out.addProperty("title", post.title);
                break;
            }
            case "/action/wall/post/edit": {
                Post post = ownPost(me, form.get("guid"));
                if (post == null) {
                    json(ex, 403, out);
                    return;
                }
                post.content = form.getOrDefault("post", "");
                break;
            }
            case "/action/photo/delete": {
                Integer photo = Integer.valueOf(form.get("id"));
                Post post = null;
                for (Post candidate : posts.values()) {
                    if (candidate.photos.contains(photo)) post = candidate;
                }
                if (post == null || post.owner != me.guid) {
                    json(ex, 403, out);
                    return;
                }
                post.photos.remove(photo);
                files.remove(photo);
                break;
            }
            case "/action/ossn/photos/add": {
                Post post = ownPost(me, form.get("guid"));
                if (post == null || !upload.containsKey("ossnphoto")) {
                    json(ex, 400, out);
                    return;
                }
                post.photos.add(store(upload.get("ossnphoto")));
                break;
            }
            case "/action/points/create": {
                int points = pointsOf(form.getOrDefault("product_id", ""));
                String transaction = form.getOrDefault("transaction_id", "");
                if (points == 0 || transaction.isEmpty() || transactions.containsKey(transaction)) {
                    out.addProperty("success", false);
                    out.addProperty("message", points == 0 ? "알 수 없는 상품입니다." : "이미 처리된 결제입니다.");
                    json(ex, points == 0 ? 400 : 409, out);
                    return;
                }
                transactions.put(transaction, form.get("product_id"));
                me.points += points;
                out.addProperty("points", me.points);
                break;
            }
            default:
                if (part.length == 4 && path.startsWith("/mobile/post/") && posts.containsKey(Integer.valueOf(part[3]))) {
                    json(ex, 200, photosInfo(posts.get(Integer.valueOf(part[3]))));
                    return;
                }
                if (part.length == 4 && path.startsWith("/mobile/album/") && posts.containsKey(Integer.valueOf(part[3]))) {
                    json(ex, 200, photosInfo(posts.get(Integer.valueOf(part[3]))).get("photos_info"));
                    return;
                }
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        out.addProperty("success", true);
        json(ex, 200, out);
    }

    private Account newAccount(String username, String nickname) {
        Account account = new Account(nextGuid++, username);
        account.nickname = nickname;
        accounts.put(username, account);
        return account;
    }

    /**
     * Finds or makes the provider's account for this access token; the stand-in can't ask the
     * provider who the token belongs to.
     */
    private void providerLogin(HttpExchange ex, String provider, String nickname, Map<String, String> form) throws IOException {
        String token = form.getOrDefault("access_token", "");
        if (token.isEmpty()) {
            JsonObject out = new JsonObject();
            out.addProperty("success", false);
            out.addProperty("message", "토큰이 없습니다.");
            json(ex, 200, out);
            return;
        }
        String username = provider + "_" + Integer.toHexString(token.hashCode());
        Account account = accounts.get(username);
        login(ex, account != null ? account : newAccount(username, nickname));
    }

    private void login(HttpExchange ex, Account account) throws IOException {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        ex.getResponseHeaders().add("Set-Cookie", "n301_session=" + session + "; Path=/");
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("user_info", userInfo(account));
        json(ex, 200, out);
    }

    private Account sessionAccount(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String pair : cookie.split(";\\s*")) {
            if (pair.startsWith("n301_session=")) return sessions.get(pair.substring(13));
        }
        return null;
    }

    private Account byGuid(String guid) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.guid).equals(guid)) return account;
        }
        return null;
    }

    private Post ownPost(Account me, String guid) {
        Post post = guid == null ? null : posts.get(Integer.valueOf(guid));
        return post != null && post.owner == me.guid ? post : null;
    }

    private int store(byte[] file) {
        int id = nextGuid++;
        files.put(id, file);
        return id;
    }

    private static int pointsOf(String productId) {
        switch (productId.substring(productId.lastIndexOf('.') + 1)) {
            case "50p": return 50;
            case "250p": return 250;
            case "500p": return 525;
            case "2500p": return 2750;
            default: return 0;
        }
    }

    private JsonObject userInfo(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("guid", String.valueOf(account.guid));
        user.addProperty("username", account.username);
        user.addProperty("nickname", account.nickname);
        user.addProperty("email", account.email);
        user.addProperty("profile_text", account.profileText);
        user.addProperty("profileURL", account.profileURL);
        user.addProperty("coverURL", account.coverURL);
        user.addProperty("is_auth", account.isAuth);
        return user;
    }

    private JsonObject photosInfo(Post post) {
        JsonObject postInfo = new JsonObject();
        postInfo.addProperty("guid", String.valueOf(post.guid));
        postInfo.addProperty("owner_guid", String.valueOf(post.owner));
        postInfo.addProperty("content", post.content);
        postInfo.addProperty("title", post.title);
        JsonArray photos = new JsonArray();
        for (int photo : post.photos) {
            JsonObject photoInfo = new JsonObject();
            photoInfo.addProperty("guid", String.valueOf(photo));
            photoInfo.addProperty("owner_guid", String.valueOf(post.owner));
            photoInfo.addProperty("coverURL", API + "/files/" + photo);
            photos.add(photoInfo);
        }
        JsonObject out = new JsonObject();
        out.add("post_info", postInfo);
        out.add("photos_info", photos);
        return out;
    }

    /**
     * The checksum the popup server expects: MD5 of the data and the salt, as PanUtil.getCheckSum.
     */
    static String checkSum(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + "CHECKSUM_SALT").getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0, 150, 136));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> form) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> upload) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : raw.split("--" + boundary)) {
            int headerEnd = section.indexOf("\r\n\r\n");
            int nameStart = section.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) continue;
            String name = section.substring(nameStart + 6, section.indexOf('"', nameStart + 6));
            String value = section.substring(headerEnd + 4, section.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (section.substring(0, headerEnd).contains("filename=")) {
                upload.put(name, bytes);
            } else {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void json(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
