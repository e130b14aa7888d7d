/*
 * Checks the SMS catalogue and the gold purchase. Before any test, the emulator's sms connection
 * scheme is replaced so that each sent message is recorded in sent. Both tests share one midlet
 * and return to the main menu when they end.
 */
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SMS catalogues and buying gold (jobs 10, 11). */
public class SmsTest {
    /** Each message the messaging layer was given to send: its address, a space and its text. */
    private static final Vector<String> sent = new Vector<>();
    private static AlibabaMidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Handset.toMenu(240, 320);
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            // Each open call gets its own one-slot text holder. The TextMessage proxy stores the
            // payload on setPayloadText and returns it for any other call. The connection proxy
            // hands that message out on newMessage and, on send, records the connection name, a
            // space and the text.
            public Connection open(String name, int mode, boolean timeouts) {
                String[] text = new String[1];
                Object message = Proxy.newProxyInstance(SmsTest.class.getClassLoader(), new Class<?>[] {TextMessage.class},
                        (proxy, method, args) -> method.getName().equals("setPayloadText") ? text[0] = (String) args[0] : text[0]);
                return (Connection) Proxy.newProxyInstance(SmsTest.class.getClassLoader(), new Class<?>[] {MessageConnection.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("send")) {
                                sent.add(name + " " + text[0]);
                            }
                            return method.getName().equals("newMessage") ? message : null;
                        });
            }
        });
    }

    private static Alert alert() {
        Handset.waitFor(() -> Handset.current() instanceof Alert, 3000);
        return (Alert) Handset.current();
    }

    @Test
    public void aCatalogueScrollsWrapsAndOrdersTheSelectedItemBySms() {
        Handset.menu(midlet, 3);
        Handset.waitFor(() -> Handset.current() instanceof MenuCanvas2, 3000);
        MenuCanvas2 games = (MenuCanvas2) Handset.current();
        // UP from row 0 wraps to row 48, the last of 49 items, with the five-row window starting
        // at 44.
        Handset.press(Handset.UP);
        assertEquals(48, Handset.get(games, "selected"));
        assertEquals(44, Handset.get(games, "scrollTop"));
        Handset.press(Handset.DOWN);
        assertEquals(0, Handset.get(games, "selected"));
        Handset.press(Handset.FIRE);
        assertTrue(alert().getString().endsWith("1. Audition"));
        Handset.waitFor(() -> sent.contains("sms://8733 BM9 Audition"), 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == games, 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
    }

    @Test
    public void buyingGoldSendsTheRequestAndCreditsNothing() {
        GameWorld game = (GameWorld) Handset.get(midlet, "game");
        int score = game.score;
        Handset.menu(midlet, 2);
        assertEquals(GameStore.getMenuStrings()[13], alert().getString());
        // During the purchase sunnetCanvas is the main menu itself.
        assertSame(midlet.menu, midlet.sunnetCanvas);
        Handset.waitFor(() -> sent.contains("sms://8733 VANG"), 3000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitFor(() -> Handset.current() == midlet.menu, 3000);
        Handset.pause(500);
        // Half a second after the alert closes the score is still unchanged, so the request alone
        // credits nothing.
        assertEquals(score, game.score);
    }
}
