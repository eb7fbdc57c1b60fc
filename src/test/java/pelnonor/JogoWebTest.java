/*
 * Plays one web game from start to finish. A URL handler factory lets javascript: URLs be built, a
 * proxied AppletContext records the text of each call's first argument as an alert, and a proxied
 * AppletStub answers player1 with Ana and any other parameter with Bruno. Setup is not called
 * here. Once the board is packed into a window, the test waits for a piece to appear at (9,9).
 * Player 1 moves by dispatched clicks and player 2 only through doWebMove. After each web move the
 * newest alert is checked.
 */
package pelnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The web game as a page hosts it: the applet in a window, its parameters and alerts through an
 * AppletStub, its own render thread, and player 2's moves through doWebMove.
 */
@SuppressWarnings("removal")
public class JogoWebTest {

    /**
     * Every call on the page context appends here, and alerta returns the newest entry, so it
     * throws if nothing has been recorded yet.
     */
    private final List<String> alertas = new CopyOnWriteArrayList<>();
    private Tabuleiro t;

    private void clicarCasa(int linha, int coluna) {
        // Rows map to y and columns to x at 50 pixels each, so (7,3) is a click at x=150, y=350,
        // with a click count of 1.
        t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 50 * coluna, 50 * linha, 1, false));
    }

    private Peca peca(int linha, int coluna) {
        Casa casa = Tabuleiro.getCasa(Casa.calcularHash(linha, coluna));
        return casa == null ? null : casa.getPeca();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a timeout
     * fails the test.
     */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, condicao.getAsBoolean());
    }

    private String alerta() {
        return alertas.get(alertas.size() - 1);
    }

    @Test
    public void paginaJogaPeloJogador2() throws InterruptedException {
        // Without a handler for the javascript protocol, building a javascript: URL throws
        // MalformedURLException. Returning null for other protocols keeps the JDK defaults. The
        // factory can only be set once per JVM.
        URL.setURLStreamHandlerFactory(protocolo -> !"javascript".equals(protocolo) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                throw new UnsupportedOperationException();
            }
        });
        // Whatever method is called, the string of its first argument is recorded; for
        // showDocument that is the javascript: alert URL.
        AppletContext pagina = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppletContext.class}, (p, m, a) -> {
                    alertas.add(a[0].toString());
                    return null;
                });
        // Any parameter other than player1 answers Bruno, so player 2 is Bruno. Every other stub
        // method returns null.
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppletStub.class}, (p, m, a) -> m.getName().equals("getAppletContext") ? pagina
                        : m.getName().equals("getParameter") ? ("player1".equals(a[0]) ? "Ana" : "Bruno") : null);

        t = new Tabuleiro();
        t.setStub(stub);
        t.setPreferredSize(t.getSize());
        JFrame janela = new JFrame();
        janela.add(t);
        janela.pack();
        // Setup runs off the test thread, so the board is read only after the corner square holds
        // a piece.
        esperar(() -> peca(9, 9) != null);
        assertEquals("Ana", t.getJogadorDaVez().toString());

        // A web move during player 1's turn is refused with an alert.
        t.doWebMove(3, 3, 4, 3);
        assertEquals("javascript:alert('Vez do Jogador 1');", alerta());

        clicarCasa(7, 3);
        clicarCasa(6, 3);
        // The turn passes some time after the second click, not at once, so this waits for it.
        esperar(() -> t.getJogadorDaVez() == t.getJogador2());
        // Clicking player 2's piece on the board only reports that the page's player must move.
        clicarCasa(3, 3);
        assertEquals("Aguardando Movimendo do Jogador Bruno", t.getMensagem());

        // Each refusal names the first failing check: origin off the board, destination off the
        // board, empty origin, then the piece's own rule.
        t.doWebMove(0, 1, 4, 3);
        assertEquals("javascript:alert('Casa de Origem Inválida: (0,1)');", alerta());
        t.doWebMove(3, 3, 4, 10);
        assertEquals("javascript:alert('Casa de Destino Inválida: (4,10)');", alerta());
        t.doWebMove(4, 4, 5, 4);
        assertEquals("javascript:alert('Casa de Origem Vazia: (4,4)');", alerta());
        t.doWebMove(3, 3, 5, 3);
        assertEquals("javascript:alert('Problema ao Mover a Peça:PEÃO -> Bruno\n<br/> ->O Peão move apenas uma casa por vez');", alerta());
        t.doWebMove(2, 2, 3, 2);
        assertEquals("javascript:alert('Problema ao Mover a Peça:TORRE -> Bruno\n<br/> ->Há uma peça sua nessa casa');", alerta());

        // An accepted web move keeps the same piece object and returns the turn to player 1.
        // Nothing is captured, so both counts stay at 20.
        Peca peao = peca(3, 3);
        t.doWebMove(3, 3, 4, 3);
        esperar(() -> t.getJogadorDaVez() == t.getJogador1());
        assertSame(peao, peca(4, 3));
        assertEquals("JOG1: 20 JOG2:20", t.getMensagem());
        janela.dispose();
    }
}
