/* Stand-in for a Yiimp-style mining pool, as none can be reached here; README.md tells its use. */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PoolServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/api/wallet", exchange -> {
            String body = "{}";
            for (String line : Files.readAllLines(Paths.get(args[1]))) {
                String[] f = line.split(" ");
                if (("address=" + f[0]).equals(exchange.getRequestURI().getQuery())) {
                    double unpaid = Double.parseDouble(f[2]) + Double.parseDouble(f[3]);
                    body = String.format("{\"currency\":\"%s\",\"balance\":%s,\"unsold\":%s,"
                            + "\"unpaid\":%s,\"paid24h\":%s,\"total\":%s}",
                            f[1], f[2], f[3], unpaid, f[4], unpaid + Double.parseDouble(f[4]));
                }
            }
            exchange.sendResponseHeaders(body.length() > 2 ? 200 : 404, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
    }
}
