// Stand-in for the app's backend, which can't be had: a small JDK-only server keeping its state in
// memory and answering every path the app posts to, on every host name, over https :443 only: like
// Android at the app's target SDK, it takes no cleartext http.
// Run it from the project folder with `java stubs/backend/Backend.java` (as root).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final String BAD_LOGIN = "Invalid User ID or Password", BAD_CPIN = "Transaction Password Incorrect";
    static final int GOLD_PRICE = 100;
    static final String[] STATUS = {"Registered", "Activated", "Gold"};

    static class Member {
        String id, name, mobile, mpass, cpin, nric, email, sponsor, mtype = "2", jdate = now(), adate = "", pdate = "";
        int entry, points, sumwith, sumcom, spent;
        Member(String id, String name, String mobile, String mpass, String nric, String email, String sponsor) {
            this.id = id; this.name = name; this.mobile = mobile; this.mpass = cpin = mpass;
            this.nric = nric; this.email = email; this.sponsor = sponsor;
        }
    }
    static class Pin {
        String pinno, owner, jdate = now(), usedBy = "", usedDate = "";
        int amount = 28;
        boolean used;
        Pin(String pinno, String owner) { this.pinno = pinno; this.owner = owner; }
    }
    record Entry(String userid, int epoints, String source, String jdate, int balance, boolean payment) {}
    record Transfer(String jdate, String pinno, String fromid, String transferto) {}
    record Product(String name, String serial, int price, String pdetails, int rgb) {}
    record Book(String name, String link) {}
    /** A failure sentence, sent as the reply. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }
    /** Form fields; a missing field reads as "". */
    static class F extends HashMap<String, String> {
        @Override public String get(Object k) { return getOrDefault(k, ""); }
    }

    static final Map<String, Member> members = new LinkedHashMap<>();
    static final List<Pin> pins = new ArrayList<>();
    static final List<Transfer> transfers = new ArrayList<>();
    static final List<Entry> entries = new ArrayList<>();
    static final Map<String, Integer> forgotUses = new HashMap<>();
    static final List<Product> products = List.of(
            new Product("Magic Lamp", "P1", 100, "Brass oil lamp, polished", 0xC62828),
            new Product("Flying Carpet", "P2", 250, "Hand-woven carpet, 2 x 3 m", 0x2E7D32),
            new Product("Genie Tea Set", "P3", 50, "Six cups and a pot", 0x1565C0));
    static final List<Book> books = List.of(
            new Book("Member Guide", "https://www.shop-backend.example/books/1.html"),
            new Book("Points Handbook", "https://www.shop-backend.example/books/2.html"));
    static final Map<String, Function<F, String>> H = new HashMap<>();
    static HttpsServer https;

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
    static int version() { return Integer.getInteger("stub.version", 1); }

    public static synchronized void seed() {
        members.clear(); pins.clear(); transfers.clear(); entries.clear(); forgotUses.clear();
        Member r = new Member("aladdin", "Aladdin Root", "0123456789", "secret1", "800101-01-0101", "root@aladdin.example", "");
        r.entry = 2; r.adate = r.pdate = r.jdate;
        members.put(r.id, r);
        post(r, 1000, "Opening Balance", false);
        for (int i = 1; i <= 10; i++) pins.add(new Pin("EP" + (1000 + i), r.id));
    }

    // ---- helpers

    static Member auth(F f) {
        Member m = members.get(f.get("userid"));
        return m != null && m.mpass.equals(f.get("mpass")) ? m : null;
    }
    static Member login(F f) { Member m = auth(f); if (m == null) throw new Fail(BAD_LOGIN); return m; }
    static Member cpin(Member m, F f) { if (!m.cpin.equals(f.get("cpin"))) throw new Fail(BAD_CPIN); return m; }
    static Member target(F f, String k) {
        Member t = members.get(f.get(k));
        if (t == null) throw new Fail("Invalid ID Number");
        return t;
    }
    static int whole(String s) { return s.matches("[0-9]{1,9}") ? Integer.parseInt(s) : 0; }
    /** A positive whole amount that m can pay. */
    static int debit(String s, Member m) {
        int a = whole(s);
        if (a < 1) throw new Fail("Invalid Amount");
        if (a > m.points) throw new Fail("Insufficient Balance");
        return a;
    }
    static void post(Member m, int d, String source, boolean payment) {
        m.points += d;
        if (payment) m.spent -= d;
        entries.add(new Entry(m.id, d, source, now(), m.points, payment));
    }
    static List<Pin> pinsOf(Member m, boolean used) {
        List<Pin> l = new ArrayList<>();
        for (Pin p : pins) if (m != null && p.owner.equals(m.id) && p.used == used) l.add(p);
        return l;
    }
    static Product product(String serial) {
        for (Product p : products) if (p.serial.equals(serial)) return p;
        return null;
    }
    static String q(Object v) {
        if (v instanceof Integer) return v.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
    static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(q(kv[i]) + ":" + q(kv[i + 1]));
        return j.toString();
    }
    static String list(String key, List<String> rows) { return "{" + q(key) + ":[" + String.join(",", rows) + "]}"; }
    static String accounts(F f, boolean paymentsOnly) {
        Member m = auth(f);
        List<String> rows = new ArrayList<>();
        for (Entry e : entries)
            if (m != null && e.userid.equals(m.id) && (e.payment || !paymentsOnly))
                rows.add(obj("epoints", e.epoints, "source", e.source, "jdate", e.jdate, "balance", e.balance));
        return list("accounts", rows);
    }
    static String pinList(F f, boolean used) {
        List<String> rows = new ArrayList<>();
        for (Pin p : pinsOf(auth(f), used)) rows.add(obj("jdate", used ? p.usedDate : p.jdate, "pinno", p.pinno, "amount", p.amount));
        return list("activepins", rows);
    }
    static String pay(F f, String what, String sentence, String source) {
        Member m = cpin(login(f), f);
        if (f.get(what).isBlank()) throw new Fail(sentence);
        post(m, -debit(f.get("amount"), m), source, true);
        return "0";
    }

    // ---- one handler per path

    static {
        H.put("/android/registerlatest.php", f -> {
            Member s = members.get(f.get("sponsor"));
            if (s == null) return "0";
            if (s.entry == 0) return "1";
            String id = f.get("idno");
            for (String k : new String[]{"name", "mobile", "mpass", "nric", "email", "sponsor", "idno"})
                if (f.get(k).contains("'")) return "2";
            if (id.isBlank()) return "2";
            if (members.containsKey(id)) return "3";
            if (id.length() > 20) return "4";
            members.put(id, new Member(id, f.get("name"), f.get("mobile"), f.get("mpass"), f.get("nric"), f.get("email"), s.id));
            return id;
        });
        H.put("/android/checksponsor.php", f -> {
            Member m = members.get(f.get("userid"));
            return m == null ? "Invalid Sponsor ID" : m.entry == 0 ? "Sponsor ID not Activated" : "OK";
        });
        H.put("/android/checkavailable.php", f -> {
            String id = f.get("userid");
            if (id.isBlank() || id.contains("'") || id.length() > 20) return "User ID not allowed";
            return "User ID " + id + (members.containsKey(id) ? " is already taken" : " is available");
        });
        H.put("/android/login.php", f -> { login(f); return "0"; });
        H.put("/master/forgot.php", f -> {
            String mobile = f.get("mobile");
            if (members.values().stream().noneMatch(m -> m.mobile.equals(mobile))) return "no";
            int n = forgotUses.getOrDefault(mobile, 0);
            if (n >= 10) return "10";
            forgotUses.put(mobile, n + 1);
            return "sms";
        });
        H.put("/android/getbalance.php", f -> {
            Member m = auth(f);
            return list("details", m == null ? List.of() : List.of(obj("cwallet", m.points, "name", m.name, "idno", m.id,
                    "email", m.email, "version", version(), "status", STATUS[m.entry], "entry", m.entry, "mtype", m.mtype,
                    "mobile", m.mobile, "sumwith", m.sumwith, "sumcom", m.sumcom, "spent", m.spent,
                    "jdate", m.jdate, "adate", m.adate, "pdate", m.pdate)));
        });
        H.put("/android/getrmbalance.php", f -> { Member m = auth(f); return m == null ? "0" : "" + m.points; });
        H.put("/android/getname.php", f -> target(f, "userid").name);
        H.put("/android/transfer.php", f -> {
            Member m = members.get(f.get("userid"));
            if (m == null) throw new Fail(BAD_LOGIN);
            cpin(m, f);
            Member t = target(f, "transferto");
            if (t == m) throw new Fail("Invalid ID Number");
            int a = debit(f.get("amount"), m);
            post(m, -a, "Transfer to " + t.id, false);
            post(t, a, "Transfer from " + m.id, false);
            return "0";
        });
        H.put("/android/paymobile.php", f -> pay(f, "mobileno", "Invalid Mobile Number",
                "Top Up " + f.get("company") + " " + f.get("mobileno")));
        H.put("/android/paybill.php", f -> pay(f, "accountno", "Invalid Account Number",
                "Bill " + f.get("company") + " " + f.get("accountno") + " " + f.get("name")));
        H.put("/android/rechargehistory.php", f -> accounts(f, true));
        H.put("/android/accounts.php", f -> accounts(f, false));
        H.put("/android/getnumbers.php", f -> "" + pinsOf(auth(f), false).size());
        H.put("/android/transferpins.php", f -> {
            Member m = auth(f);
            if (m == null) return "2";
            if (!f.get("pintype").equals("0")) return "1";
            if (!m.cpin.equals(f.get("cpin"))) return "3";
            int n = whole(f.get("numbers"));
            if (n < 1) return "6";
            Member t = members.get(f.get("transferto"));
            if (t == null || t == m) return "5";
            List<Pin> own = pinsOf(m, false);
            if (own.size() < n) return "4";
            for (Pin p : own.subList(0, n)) {
                p.owner = t.id;
                p.jdate = now();
                transfers.add(new Transfer(p.jdate, p.pinno, m.id, t.id));
            }
            return "0";
        });
        H.put("/android/trhistory.php", f -> {
            String id = f.get("userid");
            List<String> rows = new ArrayList<>();
            for (Transfer t : transfers)
                if (t.fromid.equals(id) || t.transferto.equals(id))
                    rows.add(obj("jdate", t.jdate, "pinno", t.pinno, "fromid", t.fromid, "transferto", t.transferto));
            return list("trhistory", rows);
        });
        H.put("/android/activepins.php", f -> pinList(f, false));
        H.put("/android/usedpins.php", f -> pinList(f, true));
        H.put("/android/activate.php", f -> {
            Member m = cpin(login(f), f), t = target(f, "idno");
            if (t.entry > 0) throw new Fail("Member Already Activated");
            List<Pin> own = pinsOf(m, false);
            if (own.isEmpty()) throw new Fail("No E-Pin Available");
            Pin p = own.get(0);
            p.used = true; p.usedBy = t.id; p.usedDate = now();
            t.entry = 1; t.adate = p.usedDate;
            return "0";
        });
        H.put("/android/upgradegold.php", f -> {
            Member m = cpin(login(f), f), t = target(f, "idno");
            if (t.entry == 0) throw new Fail("Member Not Activated");
            if (t.entry == 2) throw new Fail("Member Already Gold");
            post(m, -debit("" + GOLD_PRICE, m), "Upgrade Gold " + t.id, false);
            t.entry = 2; t.pdate = now();
            return "0";
        });
        H.put("/android/members.php", f -> {
            Member m = members.get(f.get("userid"));
            int level = whole(f.get("level"));
            Set<String> ids = new LinkedHashSet<>();
            if (m != null && level > 0) ids.add(m.id);
            for (int i = 0; i < level; i++) {
                Set<String> next = new LinkedHashSet<>();
                for (Member x : members.values()) if (ids.contains(x.sponsor)) next.add(x.id);
                ids = next;
            }
            List<String> rows = new ArrayList<>();
            for (String id : ids) { Member x = members.get(id); rows.add(obj("name", x.name, "idno", x.id, "level", level, "sponsor", x.sponsor)); }
            return list("members", rows);
        });
        H.put("/android/showproducts.php", f -> {
            List<String> rows = new ArrayList<>();
            for (Product p : products) rows.add(obj("name", p.name, "serial", p.serial, "price", p.price, "pdetails", p.pdetails));
            return list("allproducts", rows);
        });
        H.put("/android/orderproduct.php", f -> {
            Member m = cpin(login(f), f);
            Product p = product(f.get("team"));
            if (p == null) throw new Fail("Invalid Product");
            if (!f.get("price").equals("" + p.price)) throw new Fail("Invalid Amount");
            post(m, -debit(f.get("price"), m), "Order " + p.name, true);
            return "0";
        });
        H.put("/android/withdraw.php", f -> {
            Member m = cpin(login(f), f);
            int a = debit(f.get("amount"), m);
            post(m, -a, "Withdrawal", false);
            m.sumwith += a;
            return "0";
        });
        H.put("/android/changepass.php", f -> {
            Member m = login(f);
            String p = f.get("newpass");
            if (p.isBlank() || p.contains("'")) throw new Fail("Invalid New Password");
            m.mpass = p;
            return "0";
        });
        H.put("/android/books.php", f -> {
            List<String> rows = new ArrayList<>();
            for (Book b : books) rows.add(obj("name", b.name, "link", b.link));
            return list("books", rows);
        });
    }

    // ---- server

    static void parse(F f, String s) {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "text/plain; charset=utf-8", path = x.getRequestURI().getPath();
        byte[] out;
        try {
            F f = new F();
            parse(f, x.getRequestURI().getRawQuery());
            parse(f, new String(x.getRequestBody().readAllBytes(), UTF_8));
            synchronized (Backend.class) {
                Function<F, String> h = H.get(path);
                Product p = path.matches("/products/[^/]+\\.png") ? product(path.substring(10, path.length() - 4)) : null;
                if (p != null) { out = png(p.rgb); type = "image/png"; }
                else if (h == null) { code = 404; out = "Not Found".getBytes(UTF_8); }
                else {
                    String r;
                    try { r = h.apply(f); } catch (Fail e) { r = e.getMessage(); }
                    if (r.startsWith("{")) type = "application/json; charset=utf-8";
                    out = r.getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) { code = 400; out = "Bad Request".getBytes(UTF_8); }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** Binds https :443 on this machine once; throws when it can't. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Backend::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        https = s;
    }

    public static void main(String[] args) throws Exception {
        seed();
        start();
        System.out.println("Backend stand-in serving https :443 (version " + version() + ")");
    }
}
