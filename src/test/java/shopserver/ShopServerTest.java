package shopserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class ShopServerTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void badSigIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getHost()
                + "/index.php?g=App&m=Dealerv3&a=Guestbook").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user_id=1&user_msg=hi&timestamp=" + System.currentTimeMillis() / 1000
                    + "&sig=0123456789abcdef0123456789abcdef").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(403, connection.getResponseCode());
        assertEquals(0, server.table("guestbook").length());
    }
}
