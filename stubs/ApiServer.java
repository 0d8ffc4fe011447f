/*
 * Stand-in for the app's API (the paths moba/...), whose real server can't be had here. It runs on
 * this machine with the JDK's own HTTP server, keeps accounts in memory, reads the form that
 * postRequest sends and answers JSON {"data": ...} with the HTTP status as the code the app reads.
 * The e-mails it would send (validation links, password codes) are printed instead.
 * Alone: java stubs/ApiServer.java [port]   (port 8080 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    static class Account {
        String password;
        boolean validated;
        String passcode;
        boolean passcodeChecked;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** Validation token of each link printed, to the id it validates. */
    private final Map<String, String> validations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final PrintStream out;

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
        System.out.println("API stand-in listening on " + api.url());
    }

    /** Port 0 takes a free port. What would be e-mailed is printed to out. */
    public ApiServer(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/moba/", this::api);
        server.createContext("/validate", this::validate);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        String id = form.getOrDefault("id", "");
        String password = form.getOrDefault("password", "");
        Account account = accounts.get(id);
        boolean known = account != null && account.password.equals(password);
        switch (exchange.getRequestURI().getPath().substring("/moba/".length())) {
            case "signup":
                if (account != null) {
                    reply(exchange, 409, "Un compte existe déjà avec cet identifiant");
                    return;
                }
                account = new Account();
                account.password = password;
                accounts.put(id, account);
                sendValidationLink(id);
                reply(exchange, 200, "Compte créé");
                return;
            case "signin":
                if (!known) reply(exchange, 403, "Identifiant ou mot de passe incorrect");
                else if (!account.validated) reply(exchange, 401, "Votre compte n'est pas encore validé");
                else reply(exchange, 200, UUID.randomUUID().toString());
                return;
            case "resend-validation":
                if (!known) reply(exchange, 403, "Identifiant ou mot de passe incorrect");
                else if (account.validated) reply(exchange, 400, "Votre compte est déjà validé");
                else {
                    sendValidationLink(id);
                    reply(exchange, 200, "Lien de validation renvoyé");
                }
                return;
            case "social-signin":
                if (account == null) {
                    account = new Account();
                    account.password = password;
                    account.validated = true;
                    accounts.put(id, account);
                    out.println("Nouveau compte " + form.get("provider") + " : " + id);
                } else if (!known) {
                    reply(exchange, 403, "Identifiant ou mot de passe incorrect");
                    return;
                }
                reply(exchange, 200, UUID.randomUUID().toString());
                return;
            case "forget-password":
                if (account == null) {
                    reply(exchange, 404, "Aucun compte ne correspond à cet identifiant");
                    return;
                }
                account.passcode = String.format("%06d", random.nextInt(1_000_000));
                account.passcodeChecked = false;
                out.println("Code de réinitialisation pour " + id + " : " + account.passcode);
                reply(exchange, 200, "Code envoyé");
                return;
            case "verif-passcode":
                if (account == null || account.passcode == null || !account.passcode.equals(form.get("passcode"))) {
                    reply(exchange, 400, "Code non valide");
                    return;
                }
                account.passcodeChecked = true;
                reply(exchange, 200, "Code valide");
                return;
            case "change-password":
                if (account == null || !account.passcodeChecked) {
                    reply(exchange, 403, "Veuillez d'abord valider le code reçu");
                } else if (!password.equals(form.get("password_confirm"))) {
                    reply(exchange, 400, "Les mots de passe ne correspondent pas");
                } else {
                    account.password = password;
                    account.passcode = null;
                    account.passcodeChecked = false;
                    reply(exchange, 200, "Mot de passe modifié");
                }
                return;
            default:
                reply(exchange, 404, "Introuvable");
        }
    }

    private void sendValidationLink(String id) {
        String token = UUID.randomUUID().toString();
        validations.put(token, id);
        out.println("Lien de validation pour " + id + " : " + url() + "validate?token=" + token);
    }

    /** Opening a printed validation link validates its account. */
    private synchronized void validate(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query == null ? null : validations.remove(query.replaceFirst("^token=", ""));
        if (id == null) {
            reply(exchange, 404, "Lien de validation non valide");
            return;
        }
        accounts.get(id).validated = true;
        reply(exchange, 200, "Compte validé");
    }

    private static void reply(HttpExchange exchange, int code, String data) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\": \"");
        for (char c : data.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        byte[] body = json.append("\"}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }
}
