/*
 * Backend stand-in: the recipe service, the image store, the subscriber check and the
 * subscription service, which can't be reached here. Every answer is computed from recipes.json
 * beside this file and the request. The app keeps its own URLs: start() sets the JVM's proxy
 * properties to two local servers, one for http and one that tunnels https (CONNECT) with a
 * certificate made at run time for the app's https hosts. The subscription side is a billing
 * stand-in: it answers "0" (unpaid) for every number that a test has not marked with subscribe().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class Backend extends Dispatcher {
    private static final String[] HTTPS_HOSTS =
            {"recipes.example", "cookbook.example", "recipes-media.example", "food-service.example"};
    private static Backend backend;

    private final JsonObject data;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private volatile boolean online = true;
    private volatile int status = 200;
    private volatile boolean stocked = true;

    private Backend() {
        data = new Gson().fromJson(new InputStreamReader(
                Backend.class.getResourceAsStream("recipes.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Starts the stand-in once per class loader and points the JVM's proxies at it. */
    public static synchronized Backend start() throws Exception {
        if (backend != null) return backend;
        Backend started = new Backend();
        HeldCertificate.Builder certificate = new HeldCertificate.Builder();
        for (String host : HTTPS_HOSTS) certificate.addSubjectAlternativeName(host);
        HeldCertificate held = certificate.build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(held).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(held.certificate()).build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());

        MockWebServer http = new MockWebServer();
        MockWebServer https = new MockWebServer();
        https.useHttps(server.sslSocketFactory(), true);
        http.setDispatcher(started);
        // The tunnel opens TLS after the CONNECT whose policy peek() names.
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return started.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
        https.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        backend = started;
        return backend;
    }

    /** A test's own call: the subscriber check and the subscription service answer "1" for it. */
    public void subscribe(String phone) {
        subscribed.add(phone);
    }

    /** Switched off, every connection is dropped, as when the servers can't be reached. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Any status but 200 answers every request, with no body, as a failing server does. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Unstocked, the service holds no foods yet: every list of foods comes back empty. */
    public void setStocked(boolean stocked) {
        this.stocked = stocked;
    }

    /** Back to a fresh stand-in: online, answering, stocked, nobody subscribed. */
    public void reset() {
        subscribed.clear();
        online = true;
        status = 200;
        stocked = true;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!online) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        if ("CONNECT".equals(request.getMethod()))
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        if (status != 200) return new MockResponse().setResponseCode(status);
        // A proxied request names the whole URL; a tunnelled one only the path.
        String target = request.getRequestLine().split(" ")[1].replaceFirst("^https?://[^/]+", "");
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String[] path = target.replaceFirst("\\?.*", "").replaceFirst("^/", "").split("/");
        try {
            return answer(path, query);
        } catch (RuntimeException badRequest) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private MockResponse answer(String[] p, String query) {
        String route = p.length > 1 ? p[0] + "/" + p[1] : p[0];
        switch (route) {
            case "api/latest":
                return json(page(language(number(p[4])), number(p[2]), number(p[3])));
            case "api/foodmenutime": {
                String flag = new String[]{"breakfast", "lunch", "super", "dinner"}[number(p[2])];
                return json(page(language(number(p[5])).and(f -> f.get(flag).getAsInt() == 1),
                        number(p[3]), number(p[4])));
            }
            case "api/foodcat": {
                String field = number(p[2]) == 0 ? "category_id" : "subcategory_id";
                int id = number(p[3]);
                return json(page(language(number(p[4])).and(f -> f.get(field).getAsInt() == id), 0, Integer.MAX_VALUE));
            }
            case "api/foodsearch": {
                String text = decode(p[2]).toLowerCase();
                return json(page(f -> f.get("food_name").getAsString().toLowerCase().contains(text), 0, Integer.MAX_VALUE));
            }
            case "api/videos":
                return json(page(f -> !f.get("food_video").isJsonNull(), 0, Integer.MAX_VALUE));
            case "api/getfood": {
                int id = number(p[2]);
                JsonArray found = page(f -> f.get("id").getAsInt() == id, 0, 1);
                return found.size() == 0 ? new MockResponse().setResponseCode(404) : json(found.get(0));
            }
            case "api/getNotificationByLanguage":
                return json(page(language(number(p[2])), 0, 3));
            case "api/cat": {
                JsonObject all = new JsonObject();
                all.add("maincat", data.get("maincat"));
                all.add("subcat", data.get("subcat"));
                return json(all);
            }
            case "storage/app": {
                String name = decode(p[p.length - 1]);
                JsonElement image = data.getAsJsonObject("images").get(name);
                if (p.length != 4 || !"public".equals(p[2]) || image == null)
                    return new MockResponse().setResponseCode(404);
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Base64.getDecoder().decode(image.getAsString())));
            }
            case "api/issubscriber":
                return new MockResponse().setBody(status(decode(p[2])));
            case "service/application":
                if (p.length == 4 && "customer_login.php".equals(p[3]) && query.startsWith("phone="))
                    return json(new Gson().toJsonTree(status(decode(query.substring(6)))));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private String status(String phone) {
        return subscribed.contains(phone) ? "1" : "0";
    }

    private static Predicate<JsonObject> language(int language) {
        return f -> f.get("language").getAsInt() == language;
    }

    /** The matching foods, newest (highest id) first, count of them from index on. */
    private JsonArray page(Predicate<JsonObject> filter, int index, int count) {
        List<JsonObject> foods = new ArrayList<>();
        for (JsonElement food : data.getAsJsonArray("foods")) {
            if (stocked && filter.test(food.getAsJsonObject())) foods.add(food.getAsJsonObject());
        }
        foods.sort(Comparator.comparingInt((JsonObject f) -> f.get("id").getAsInt()).reversed());
        JsonArray page = new JsonArray();
        for (int i = index; i < foods.size() && i - index < count; i++) page.add(foods.get(i));
        return page;
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static int number(String text) {
        return Integer.parseInt(text);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
