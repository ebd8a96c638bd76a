/*
 * Stand-in for the reader account service that ImportThread calls: the sign-in
 * (POST /accounts/ClientLogin with service, Email and Passwd: 200 and SID=, LSID=, Auth= lines, or
 * 403) and the subscription list (GET /reader/api/0/subscription/list with the header
 * "Authorization: GoogleLogin auth=<token>": {"subscriptions":[{"id":"feed/<address>","title":…}]},
 * or 401). Served over TLS with a certificate of its own for www.google.com. Accounts come from a
 * plain data file, read at each sign-in:
 *   account <login> <password>
 *   feed <address> <title>        (a subscription of the account above it)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ReaderAccount {

    /** The signed-in accounts' subscription lists, by token. */
    private static final Map<String, String> SUBSCRIPTIONS = new ConcurrentHashMap<String, String>();

    private ReaderAccount() {
    }

    static void start(int port, String accountsFile, String keyStoreFile) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/accounts/ClientLogin", exchange -> signIn(exchange, accountsFile));
        server.createContext("/reader/api/0/subscription/list", ReaderAccount::subscriptions);
        server.start();
    }

    private static void signIn(HttpExchange exchange, String accountsFile) throws IOException {
        Map<String, String> form = StandIns.form(exchange);
        String subscriptions = null;
        boolean inAccount = false;
        for (String line : Files.readAllLines(Paths.get(accountsFile))) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("account")) {
                inAccount = words.length == 3 && words[1].equals(form.get("Email")) && words[2].equals(form.get("Passwd"));
                if (inAccount) {
                    subscriptions = "";
                }
            } else if (words[0].equals("feed") && inAccount && words.length >= 2) {
                String title = words.length == 3 ? words[2] : words[1];
                subscriptions += (subscriptions.isEmpty() ? "" : ",") + "{\"id\":" + StandIns.json("feed/" + words[1])
                        + ",\"title\":" + StandIns.json(title) + "}";
            }
        }
        if (subscriptions == null || !"reader".equals(form.get("service"))) {
            StandIns.send(exchange, 403, "text/plain", "Error=BadAuthentication\n");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        SUBSCRIPTIONS.put(token, "{\"subscriptions\":[" + subscriptions + "]}");
        StandIns.send(exchange, 200, "text/plain", "SID=" + UUID.randomUUID() + "\nLSID=" + UUID.randomUUID() + "\nAuth=" + token + "\n");
    }

    private static void subscriptions(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String prefix = "GoogleLogin auth=";
        String list = authorization != null && authorization.startsWith(prefix)
                ? SUBSCRIPTIONS.get(authorization.substring(prefix.length())) : null;
        if (list == null) {
            StandIns.send(exchange, 401, "text/plain", "Unauthorized\n");
        } else {
            StandIns.send(exchange, 200, "application/json", list);
        }
    }
}
